# CSD example: three triangles sharing points; sample1/sample2 add their centroids
root1,triangles,3,@triangle1,@triangle2,@triangle3,gravity
triangle1,points,3,@point1,@point2,@point3
triangle2,points,3,@point2,@point4,@point3
triangle3,points,3,@point2,@point5,@point4
point1,0,0
point2,3,0
point3,0,3
point4,3,3
point5,6,3

/*
 * Holds a segment as two Delaunay point references and reads and writes them in the item text
 * format of HComment. parseItem builds both endpoints with newStubItem from a "d-points" entry,
 * overwriteStubItemsWith later replaces each with what extractRealItem returns for it and a
 * key-to-item map, and toString writes the entry back in the same "d-points = a b;" form.
 * getInnerItems appends the endpoints to the superclass's inner items.
 */
package hpkg.tk.delaunay2;

import hpkg.fund.debug.HDebug;
import hpkg.fund.item10.HComment;
import hpkg.fund.item10.HInvalidItemFormatException;
import hpkg.fund.item10.HItem;
import hpkg.fund.item10.HItemTokenizer;
import hpkg.tk.Stdlib.HMath;

import java.util.HashMap;
import java.util.List;

public
class HDelaunaySegmentImpl 
extends HComment 
implements HDelaunaySegment{
   private HDelaunayPoint dp0=null, dp1=null;

   public void setDPoints(HDelaunayPoint dp0, HDelaunayPoint dp1){
      this.dp0 = dp0;
      this.dp1 = dp1;
   }

   public
   HDelaunayPoint getDPoint(int ab){
      if(ab==0)return dp0;
      else     return dp1;
   }
   
   /**
    * Compares endpoint references, not coordinates, in either order: a segment (a,b) equals (b,a)
    * but not a segment built from copies of a and b.
    */
   public boolean equals(HDelaunaySegment segment){
      HDelaunayPoint dp0 = segment.getDPoint(0);
      HDelaunayPoint dp1 = segment.getDPoint(1);

      return (this.dp0==dp0&&this.dp1==dp1)
             ||(this.dp0==dp1&&this.dp1==dp0);
   }
   
   public double length(){
      HDelaunayPoint p0 = getDPoint(0);
      HDelaunayPoint p1 = getDPoint(1);
      // Only the first endpoint's dimension is checked before three coordinates are read from
      // both.
      if(p0.dimension()==3){
         return HMath.length3(p0.getXYZ(0),p0.getXYZ(1),p0.getXYZ(2)
                                ,p1.getXYZ(0),p1.getXYZ(1),p1.getXYZ(2));
         
      }
      else{
         HDebug.println("とりあえずめんどくさい");
         return -1;
      }
   }
   
   public HDelaunaySegment newDSegment(){
      return new HDelaunaySegmentImpl();
   }

   public String iclass(){
      return "delaunay-segment";
   }
   
   public
   void parseItem(HItemTokenizer tokenizer) 
   throws HInvalidItemFormatException,
          ClassNotFoundException,
          InstantiationException,
          IllegalAccessException{
      super.parseItem(tokenizer);
      
      // Clears both endpoints so text with no d-points entry leaves them null instead of holding
      // an earlier parse's points.
      dp0=dp1=null;
      // Reads words up to a semicolon; any word other than d-points is skipped.
      while(true){
         String word=tokenizer.nextWord();
         // Interning lets the == tests below compare word content.
         word=word.intern();
         
         // 他のアイテムをd-pointsで指定する場合
         if(word=="d-points".intern()){
            dp0 = (HDelaunayPoint)newStubItem(dp0,tokenizer);
            dp1 = (HDelaunayPoint)newStubItem(dp1,tokenizer);
         }
         else if(word==";".intern()){
            break;
         }
      }
   }
   
   public
   String toString(){
      StringBuffer sb=new StringBuffer(super.toString());
      sb.append(LSEP+"\t"+"d-points = "
                         +toIKeyString(dp0)+" "
                         +toIKeyString(dp1)+";");
      return sb.toString();
   }

   public
   List<HItem> getInnerItems(List<HItem> resultstorage){
      List<HItem> iitems=super.getInnerItems(resultstorage);
      iitems.add(dp0);iitems.add(dp1);
      return iitems;
   }

   public
   void overwriteStubItemsWith(HashMap<String,HItem> map){
      super.overwriteStubItemsWith(map);
      // Both endpoints are rebuilt from their current values and the map, after the superclass
      // does the same for its own items.
      dp0=(HDelaunayPoint)extractRealItem(dp0,map);
      dp1=(HDelaunayPoint)extractRealItem(dp1,map);
   }
}

/* Native part of hpkg.tk.ParlLib.HParlLib. */
#include <jni.h>
#include <stdlib.h>

/*
 * Connected components of the nonzero voxels of src (index x + xsize*(y + ysize*z)) in the
 * neighbourhood param[0] (6, 18 or 26), written into dest as offset+1, offset+2, ... in raster
 * order of each component's first voxel, 0 elsewhere. The number of components goes into
 * param[1], the voxel count of the n-th component into table[n-1][0]. Returns dest.
 */
JNIEXPORT jshortArray JNICALL Java_hpkg_tk_ParlLib_HParlLib_labeling3D(JNIEnv *env, jclass cls,
    jshortArray src, jshortArray dest, jint xsize, jint ysize, jint zsize,
    jintArray param, jobjectArray table, jint offset)
{
  jint nei[26][3], nnei = 0, neighbor, count = 0, n, k;
  jsize len = xsize * ysize * zsize, i, head, tail;
  jint *label, *queue, *sizes;
  jshort *s, *d;
  int dx, dy, dz;

  (*env)->GetIntArrayRegion(env, param, 0, 1, &neighbor);
  for (dz = -1; dz <= 1; dz++)
    for (dy = -1; dy <= 1; dy++)
      for (dx = -1; dx <= 1; dx++) {
        int m = abs(dx) + abs(dy) + abs(dz);
        if (m == 0 || (neighbor == 6 && m > 1) || (neighbor == 18 && m > 2)) continue;
        nei[nnei][0] = dx; nei[nnei][1] = dy; nei[nnei][2] = dz; nnei++;
      }

  label = calloc(len > 0 ? len : 1, sizeof(jint));
  queue = malloc((len > 0 ? len : 1) * sizeof(jint));
  sizes = malloc((len > 0 ? len : 1) * sizeof(jint));
  s = (*env)->GetShortArrayElements(env, src, NULL);
  for (i = 0; i < len; i++) {
    if (s[i] == 0 || label[i] != 0) continue;
    label[i] = ++count;
    sizes[count - 1] = 0;
    head = tail = 0;
    queue[tail++] = i;
    while (head < tail) {
      jsize c = queue[head++];
      int cx = c % xsize, cy = (c / xsize) % ysize, cz = c / (xsize * ysize);
      sizes[count - 1]++;
      for (k = 0; k < nnei; k++) {
        int nx = cx + nei[k][0], ny = cy + nei[k][1], nz = cz + nei[k][2];
        jsize j;
        if (nx < 0 || nx >= xsize || ny < 0 || ny >= ysize || nz < 0 || nz >= zsize) continue;
        j = nx + xsize * (ny + ysize * nz);
        if (s[j] != 0 && label[j] == 0) {
          label[j] = count;
          queue[tail++] = j;
        }
      }
    }
  }
  (*env)->ReleaseShortArrayElements(env, src, s, JNI_ABORT);

  d = (*env)->GetShortArrayElements(env, dest, NULL);
  for (i = 0; i < len; i++) d[i] = (jshort)(label[i] == 0 ? 0 : offset + label[i]);
  (*env)->ReleaseShortArrayElements(env, dest, d, 0);
  (*env)->SetIntArrayRegion(env, param, 1, 1, &count);
  for (n = 0; n < count; n++) {
    jintArray row = (jintArray)(*env)->GetObjectArrayElement(env, table, n);
    if (row == NULL) break;
    (*env)->SetIntArrayRegion(env, row, 0, 1, &sizes[n]);
    (*env)->DeleteLocalRef(env, row);
  }
  free(sizes);
  free(queue);
  free(label);
  return dest;
}

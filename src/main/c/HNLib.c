/* Native part of hpkg.tk.Stdlib.HNLib. */
#include <jni.h>

/* Sum over i of (b1[i] - b2[i])^2, over the length of b1. */
JNIEXPORT jlong JNICALL Java_hpkg_tk_Stdlib_HNLib_ssd(JNIEnv *env, jclass cls,
                                                       jshortArray b1, jshortArray b2)
{
  jsize n = (*env)->GetArrayLength(env, b1);
  jshort *p1 = (*env)->GetShortArrayElements(env, b1, NULL);
  jshort *p2 = (*env)->GetShortArrayElements(env, b2, NULL);
  jlong s = 0;
  jsize i;
  for (i = 0; i < n; i++) {
    jlong d = (jlong)p1[i] - p2[i];
    s += d * d;
  }
  (*env)->ReleaseShortArrayElements(env, b2, p2, JNI_ABORT);
  (*env)->ReleaseShortArrayElements(env, b1, p1, JNI_ABORT);
  return s;
}

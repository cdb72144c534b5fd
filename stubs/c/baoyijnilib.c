/* Stand-in for libbaoyijnilib, the native helper of com.wellelor.jni.BaoyiJniLib, which can't be had.
 * It holds no key: getExternalKey returns an empty string, so the hidden resource stays undecoded;
 * JniReload reloads nothing and returns 0. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_wellelor_jni_BaoyiJniLib_getExternalKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_wellelor_jni_BaoyiJniLib_JniReload(JNIEnv *env, jclass cls) {
    return 0;
}

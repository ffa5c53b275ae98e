/* Stand-in for the native library libencrypt.so (not available): E4AHelper's RSA natives. The
 * keys are not here, so neither call gives any text: both answer an empty byte array. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_e4a_runtime_android_E4AHelper_encodeByRSAPubKey(JNIEnv *env,
        jclass self, jobject context, jbyteArray data)
{
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_e4a_runtime_android_E4AHelper_decodeByRSA(JNIEnv *env,
        jclass self, jbyteArray data)
{
    return (*env)->NewByteArray(env, 0);
}

/* Stand-in for the native download engine libdownengine.so (not available): E4AHelper's download
 * natives, each handed on to the same-named static method of the Java class downengine.DownEngine
 * (stubs/java/downengine), which runs the Xunlei library stand-in. */
#include <jni.h>

#define STR "Ljava/lang/String;"

static jclass engine(JNIEnv *env, jmethodID *method, const char *name, const char *sig)
{
    jclass cls = (*env)->FindClass(env, "downengine/DownEngine");
    *method = cls ? (*env)->GetStaticMethodID(env, cls, name, sig) : NULL;
    return *method ? cls : NULL;
}

JNIEXPORT jint JNICALL Java_com_e4a_runtime_android_E4AHelper_init(JNIEnv *env, jclass self,
        jstring cid, jstring gcid, jstring deviceName, jstring version)
{
    return 0;
}

JNIEXPORT jint JNICALL Java_com_e4a_runtime_android_E4AHelper_addHttpTask(JNIEnv *env, jclass self,
        jstring url, jstring refUrl, jstring savePath, jstring saveName, jboolean useNative,
        jint threadCount, jstring cookies)
{
    jmethodID m;
    jclass c = engine(env, &m, "addHttpTask", "(" STR STR STR STR "ZI" STR ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, url, refUrl, savePath, saveName, useNative,
            threadCount, cookies) : -1;
}

JNIEXPORT jint JNICALL Java_com_e4a_runtime_android_E4AHelper_addMagnetTask(JNIEnv *env, jclass self,
        jstring magnetUrl, jstring resolvedUrl, jstring infoHash, jstring savePath)
{
    jmethodID m;
    jclass c = engine(env, &m, "addMagnetTask", "(" STR STR STR STR ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, magnetUrl, resolvedUrl, infoHash, savePath) : -1;
}

JNIEXPORT jint JNICALL Java_com_e4a_runtime_android_E4AHelper_addTorrentTask(JNIEnv *env, jclass self,
        jstring torrentPath, jstring resolvedUrl, jintArray selectedIndices, jstring savePath)
{
    jmethodID m;
    jclass c = engine(env, &m, "addTorrentTask", "(" STR STR "[I" STR ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, torrentPath, resolvedUrl, selectedIndices,
            savePath) : -1;
}

JNIEXPORT jint JNICALL Java_com_e4a_runtime_android_E4AHelper_addEd2kTask(JNIEnv *env, jclass self,
        jstring ed2kUrl, jstring resolvedUrl, jstring savePath, jstring saveName)
{
    jmethodID m;
    jclass c = engine(env, &m, "addEd2kTask", "(" STR STR STR STR ")I");
    return c ? (*env)->CallStaticIntMethod(env, c, m, ed2kUrl, resolvedUrl, savePath, saveName) : -1;
}

JNIEXPORT jstring JNICALL Java_com_e4a_runtime_android_E4AHelper_getTaskInfo(JNIEnv *env, jclass self,
        jint taskId)
{
    jmethodID m;
    jclass c = engine(env, &m, "getTaskInfo", "(I)" STR);
    return c ? (*env)->CallStaticObjectMethod(env, c, m, taskId) : NULL;
}

JNIEXPORT void JNICALL Java_com_e4a_runtime_android_E4AHelper_stopTask(JNIEnv *env, jclass self,
        jint taskId)
{
    jmethodID m;
    jclass c = engine(env, &m, "stopTask", "(I)V");
    if (c) {
        (*env)->CallStaticVoidMethod(env, c, m, taskId);
    }
}

JNIEXPORT jstring JNICALL Java_com_e4a_runtime_android_E4AHelper_getInfoFromTorrentFile(JNIEnv *env,
        jclass self, jstring torrentPath)
{
    jmethodID m;
    jclass c = engine(env, &m, "getInfoFromTorrentFile", "(" STR ")" STR);
    return c ? (*env)->CallStaticObjectMethod(env, c, m, torrentPath) : NULL;
}

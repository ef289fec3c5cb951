/*
 * Stand-in for the game's native library libbnsmNative (stubs/): the real library can't be had
 * here. The build compiles this file with gcc onto the test JVM's library path, so that
 * MainNativeManager loads and its native calls run.
 */
#include <jni.h>

/* Init(text) calls back testCallback(text) on the same object, then the static testCB2(). */
JNIEXPORT void JNICALL Java_com_tencent_tmgp_bnsm_MainNativeManager_Init(JNIEnv *env, jobject self, jstring str)
{
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID callback = (*env)->GetMethodID(env, cls, "testCallback", "(Ljava/lang/String;)V");
    jmethodID cb2 = (*env)->GetStaticMethodID(env, cls, "testCB2", "()V");

    if (callback == NULL || cb2 == NULL)
        return;
    (*env)->CallVoidMethod(env, self, callback, str);
    if ((*env)->ExceptionCheck(env))
        return;
    (*env)->CallStaticVoidMethod(env, cls, cb2);
}

JNIEXPORT jstring JNICALL Java_com_tencent_tmgp_bnsm_MainNativeManager_HelloWorld(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "Hello from bnsmNative");
}

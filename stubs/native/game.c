/*
 * Stand-in for the native side of the cocos2d-x game (the game library is not rebuilt here):
 * the natives that the app's Java code calls, each accepting the call and returning.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_base_ConnectManager_natvieDispatchChange(JNIEnv *env, jobject self, jboolean available)
{
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_base_SharedPreferencesManager_nativeDipatchChange(JNIEnv *env, jobject self, jstring key)
{
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_imgloader_ImageLoaderHelper_loaderFinish(JNIEnv *env, jclass cls, jlong object, jstring path)
{
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_imgloader_ImageLoaderHelper_destory(JNIEnv *env, jclass cls, jlong object)
{
}

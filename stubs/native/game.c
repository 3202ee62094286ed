/*
 * Stand-in for the native side of the cocos2d-x game (the game library is not rebuilt here):
 * the natives that the app's Java code calls, each accepting the call and returning. Each records
 * the call it got as text through org.cocos2dx.lib.GameLibrary.called (e.g. "loaderFinish 7 /path"):
 * what reached the native side.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *call, jstring text)
{
	char line[4096];
	const char *chars = text == NULL ? "" : (*env)->GetStringUTFChars(env, text, NULL);
	snprintf(line, sizeof line, "%s%s", call, chars);
	if (text != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
	jclass cls = (*env)->FindClass(env, "org/cocos2dx/lib/GameLibrary");
	jmethodID called = (*env)->GetStaticMethodID(env, cls, "called", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, cls, called, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_base_ConnectManager_natvieDispatchChange(JNIEnv *env, jobject self, jboolean available)
{
	record(env, available ? "natvieDispatchChange true" : "natvieDispatchChange false", NULL);
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_base_SharedPreferencesManager_nativeDipatchChange(JNIEnv *env, jobject self, jstring key)
{
	record(env, "nativeDipatchChange ", key);
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_imgloader_ImageLoaderHelper_loaderFinish(JNIEnv *env, jclass cls, jlong object, jstring path)
{
	char call[64];
	snprintf(call, sizeof call, "loaderFinish %lld ", (long long) object);
	record(env, call, path);
}

JNIEXPORT void JNICALL Java_com_belvodex_tvbox_imgloader_ImageLoaderHelper_destory(JNIEnv *env, jclass cls, jlong object)
{
	char call[64];
	snprintf(call, sizeof call, "destory %lld", (long long) object);
	record(env, call, NULL);
}

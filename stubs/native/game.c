/*
 * Stand-in for the game's C++ library (libgame.so): only the callback that TapJoyActivity
 * declares. It logs the state through android.util.Log (tag "game") and returns it as 1 or 0.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_jp_co_velsavex_Human_TapJoyActivity_continueToGame(JNIEnv *env, jclass cls, jboolean state)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"),
			(*env)->NewStringUTF(env, state ? "continueToGame: true" : "continueToGame: false"));
	return state ? 1 : 0;
}

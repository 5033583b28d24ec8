/*
 * Stand-in for the game's native code: the JNI side of KnLoadingProgress's three native callbacks.
 * A real game acts on the values; this one prints each call to stderr (stdout belongs to the test
 * runner) and keeps it in the system property "knloadingprogress.game", where the host can read
 * what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void reachGame(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID setProperty = (*env)->GetStaticMethodID(env, system, "setProperty",
		"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");

	fprintf(stderr, "game: %s\n", line);
	(*env)->CallStaticObjectMethod(env, system, setProperty,
		(*env)->NewStringUTF(env, "knloadingprogress.game"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_dorrorix_loadingprogress_KnLoadingProgress_getResourceTipValue(JNIEnv *env, jclass cls, jint value)
{
	char line[64];
	snprintf(line, sizeof line, "getResourceTipValue(%d)", value);
	reachGame(env, line);
}

JNIEXPORT void JNICALL Java_com_dorrorix_loadingprogress_KnLoadingProgress_getSwitchNotifyValue(JNIEnv *env, jclass cls, jint value, jint tag)
{
	char line[64];
	snprintf(line, sizeof line, "getSwitchNotifyValue(%d, %d)", value, tag);
	reachGame(env, line);
}

JNIEXPORT void JNICALL Java_com_dorrorix_loadingprogress_KnLoadingProgress_getSwitchValue(JNIEnv *env, jclass cls, jint value)
{
	char line[64];
	snprintf(line, sizeof line, "getSwitchValue(%d)", value);
	reachGame(env, line);
}

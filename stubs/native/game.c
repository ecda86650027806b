/*
 * Stand-in for the native game and engine libraries (libcocos2d.so, libextension.so, libkogame.so):
 * the game's native side is not part of this project. Built with -DKOGAME it is libkogame.so and
 * implements PlatformFunc's natives: each logs "<method> <argument>" through android.util.Log.i with
 * the tag PlatformFunc. transformExtDataJ2C answers the notification with id n a plain list of n
 * delays a minute apart (60, 120, ... seconds), where the real game computes the delays.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifdef KOGAME

static void logLine(JNIEnv *env, const char *method, const char *argument) {
    size_t size = strlen(method) + strlen(argument) + 2;
    char *line = malloc(size);
    snprintf(line, size, "%s %s", method, argument);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "PlatformFunc"),
                                (*env)->NewStringUTF(env, line));
    free(line);
}

static void logString(JNIEnv *env, const char *method, jstring argument) {
    const char *chars = (*env)->GetStringUTFChars(env, argument, NULL);
    logLine(env, method, chars);
    (*env)->ReleaseStringUTFChars(env, argument, chars);
}

JNIEXPORT void JNICALL Java_com_raldador_ko_PlatformFunc_onPlatformViewClose(JNIEnv *env, jclass cls, jint type) {
    char number[16];
    snprintf(number, sizeof number, "%d", (int) type);
    logLine(env, "onPlatformViewClose", number);
}

JNIEXPORT void JNICALL Java_com_raldador_ko_PlatformFunc_onPlatformInitSuccess(JNIEnv *env, jclass cls, jstring argv) {
    logString(env, "onPlatformInitSuccess", argv);
}

JNIEXPORT void JNICALL Java_com_raldador_ko_PlatformFunc_onPlatformLoginSuccess(JNIEnv *env, jclass cls, jstring argv) {
    logString(env, "onPlatformLoginSuccess", argv);
}

JNIEXPORT void JNICALL Java_com_raldador_ko_PlatformFunc_onPlatformLoginFailed(JNIEnv *env, jclass cls, jstring argv) {
    logString(env, "onPlatformLoginFailed", argv);
}

JNIEXPORT void JNICALL Java_com_raldador_ko_PlatformFunc_onPlatformLoginOut(JNIEnv *env, jclass cls, jstring argv) {
    logString(env, "onPlatformLoginOut", argv);
}

JNIEXPORT jstring JNICALL Java_com_raldador_ko_PlatformFunc_transformExtDataJ2C(JNIEnv *env, jclass cls, jint funcId, jstring argv) {
    const char *chars = (*env)->GetStringUTFChars(env, argv, NULL);
    size_t size = strlen(chars) + 16;
    char *line = malloc(size);
    snprintf(line, size, "%d %s", (int) funcId, chars);
    logLine(env, "transformExtDataJ2C", line);
    free(line);
    int id = 0;
    sscanf(chars, "{\"id\":%d", &id);
    (*env)->ReleaseStringUTFChars(env, argv, chars);
    char times[256] = "{\"time\":[";
    for (int i = 1; i <= id && strlen(times) < sizeof times - 16; i++) {
        snprintf(times + strlen(times), sizeof times - strlen(times), i > 1 ? ",%d" : "%d", 60 * i);
    }
    strcat(times, "]}");
    return (*env)->NewStringUTF(env, times);
}

#else

/* libcocos2d.so and libextension.so: the engine's libraries, with nothing the Java side calls. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}

#endif

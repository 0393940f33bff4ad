/*
 * Stand-in for the game's native library (libgame.so): a plain replacement for the Cocos2d-x C++
 * side, with only the two JNI functions that JniBridge declares. It is not the game.
 *
 * Settings are system properties of the JVM that loads it:
 *   game.channel   the channel ID that getChannelID answers; when unset, the environment variable
 *                  GAME_CHANNEL, else "vgp"
 *   game.cpp.log   a file that receives each JSON given to jsonToCpp, one line each (also on stderr)
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring property(JNIEnv *env, const char *name, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring def = fallback ? (*env)->NewStringUTF(env, fallback) : NULL;
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name), def);
}

JNIEXPORT jstring JNICALL Java_com_jalvalia_utilities_JniBridge_getChannelID(JNIEnv *env, jclass cls) {
    const char *channel = getenv("GAME_CHANNEL");
    return property(env, "game.channel", channel != NULL ? channel : "vgp");
}

JNIEXPORT void JNICALL Java_com_jalvalia_utilities_JniBridge_jsonToCpp(JNIEnv *env, jclass cls, jstring json) {
    const char *text = (*env)->GetStringUTFChars(env, json, NULL);
    fprintf(stderr, "jsonToCpp: %s\n", text);
    jstring path = property(env, "game.cpp.log", NULL);
    if (path != NULL) {
        const char *name = (*env)->GetStringUTFChars(env, path, NULL);
        FILE *log = fopen(name, "a");
        if (log != NULL) {
            fprintf(log, "%s\n", text);
            fclose(log);
        }
        (*env)->ReleaseStringUTFChars(env, path, name);
    }
    (*env)->ReleaseStringUTFChars(env, json, text);
}

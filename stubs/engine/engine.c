/*
 * Stand-in for the game's native engine (libgame): a whole C++ engine with its scripts, which is
 * not part of this project. It implements every `native` method of the Java layer so that the
 * game can be started and tested: each prints one line "engine: Class.method(args)" to stdout,
 * so a run shows what reached the engine, and returns a plain value. It computes nothing of the
 * game. Where the environment names a file in ENGINE_LOG, each line is appended there too, for the
 * tests to read.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TEXT_MAX 512

static void say(const char *fmt, ...)
{
    char line[4 * TEXT_MAX];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    printf("engine: %s\n", line);
    fflush(stdout);
    const char *log = getenv("ENGINE_LOG");
    FILE *f = log == NULL ? NULL : fopen(log, "a");
    if (f != NULL) {
        fprintf(f, "%s\n", line);
        fclose(f);
    }
}

/* The object's toString() copied into buf, or "null". */
static const char *text(JNIEnv *env, jobject obj, char *buf)
{
    if (obj == NULL) {
        return strcpy(buf, "null");
    }
    jclass cls = (*env)->FindClass(env, "java/lang/Object");
    jmethodID toString = (*env)->GetMethodID(env, cls, "toString", "()Ljava/lang/String;");
    jstring s = (jstring) (*env)->CallObjectMethod(env, obj, toString);
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, TEXT_MAX, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

#define BOOL(b) ((b) ? "true" : "false")
#define GL(name) Java_com_minelor_engine_utils_gl_GL2JNILib_##name
#define COMMON(name) Java_com_minelor_engine_utils_common_CommonUtils_##name
#define INPUT(name) Java_com_minelor_engine_utils_input_TextInput_##name
#define NOTIFY(name) Java_com_minelor_engine_utils_notification_NotificationUtils_##name

/* GL2JNILib */
JNIEXPORT jint JNICALL GL(getNumExtraContext)(JNIEnv *env, jclass c) { say("GL2JNILib.getNumExtraContext()"); return 0; }
JNIEXPORT void JNICALL GL(setNumExtraContext)(JNIEnv *env, jclass c, jint num) { say("GL2JNILib.setNumExtraContext(%d)", num); }
JNIEXPORT void JNICALL GL(getViewSettings)(JNIEnv *env, jclass c) { say("GL2JNILib.getViewSettings()"); }
JNIEXPORT void JNICALL GL(init)(JNIEnv *env, jclass c) { say("GL2JNILib.init()"); }
JNIEXPORT void JNICALL GL(destroy)(JNIEnv *env, jclass c) { say("GL2JNILib.destroy()"); }
JNIEXPORT void JNICALL GL(initGL)(JNIEnv *env, jclass c) { say("GL2JNILib.initGL()"); }
JNIEXPORT void JNICALL GL(step)(JNIEnv *env, jclass c) { say("GL2JNILib.step()"); }
JNIEXPORT void JNICALL GL(touchEvent)(JNIEnv *env, jclass c, jint mode, jint idx, jint x, jint y)
{
    say("GL2JNILib.touchEvent(%d, %d, %d, %d)", mode, idx, x, y);
}
JNIEXPORT void JNICALL GL(resize)(JNIEnv *env, jclass c, jint w, jint h) { say("GL2JNILib.resize(%d, %d)", w, h); }
JNIEXPORT void JNICALL GL(setPaths)(JNIEnv *env, jclass c, jstring app, jstring docs, jstring cache)
{
    char a[TEXT_MAX], d[TEXT_MAX], k[TEXT_MAX];
    say("GL2JNILib.setPaths(%s, %s, %s)", text(env, app, a), text(env, docs, d), text(env, cache, k));
}
JNIEXPORT void JNICALL GL(stateChanged)(JNIEnv *env, jclass c, jboolean resume) { say("GL2JNILib.stateChanged(%s)", BOOL(resume)); }
JNIEXPORT void JNICALL GL(orientationChanged)(JNIEnv *env, jclass c, jint o) { say("GL2JNILib.orientationChanged(%d)", o); }
JNIEXPORT void JNICALL GL(accelerometerEvent)(JNIEnv *env, jclass c, jfloat pitch, jfloat rotation, jfloat elevation)
{
    say("GL2JNILib.accelerometerEvent(%g, %g, %g)", pitch, rotation, elevation);
}

/* NotificationUtils */
JNIEXPORT void JNICALL NOTIFY(initJNI)(JNIEnv *env, jclass c) { say("NotificationUtils.initJNI()"); }
JNIEXPORT void JNICALL NOTIFY(releaseJNI)(JNIEnv *env, jclass c) { say("NotificationUtils.releaseJNI()"); }

/* CommonUtils */
JNIEXPORT void JNICALL COMMON(onGplayConnected)(JNIEnv *env, jclass c, jboolean con) { say("CommonUtils.onGplayConnected(%s)", BOOL(con)); }
JNIEXPORT void JNICALL COMMON(onDownBitMapEnd)(JNIEnv *env, jclass c, jstring fileName, jboolean ok)
{
    char f[TEXT_MAX];
    say("CommonUtils.onDownBitMapEnd(%s, %s)", text(env, fileName, f), BOOL(ok));
}
JNIEXPORT void JNICALL COMMON(callLuaOnPause)(JNIEnv *env, jclass c) { say("CommonUtils.callLuaOnPause()"); }
JNIEXPORT void JNICALL COMMON(callLuaOnResume)(JNIEnv *env, jclass c) { say("CommonUtils.callLuaOnResume()"); }
JNIEXPORT void JNICALL COMMON(callLuaOnAlertViewCanceled)(JNIEnv *env, jclass c, jint tag) { say("CommonUtils.callLuaOnAlertViewCanceled(%d)", tag); }
JNIEXPORT void JNICALL COMMON(restartGame)(JNIEnv *env, jclass c) { say("CommonUtils.restartGame()"); }
JNIEXPORT jboolean JNICALL COMMON(backKeyPressed)(JNIEnv *env, jclass c) { say("CommonUtils.backKeyPressed()"); return JNI_FALSE; }
JNIEXPORT void JNICALL COMMON(initJNI)(JNIEnv *env, jclass c) { say("CommonUtils.initJNI()"); }
JNIEXPORT void JNICALL COMMON(releaseJNI)(JNIEnv *env, jclass c) { say("CommonUtils.releaseJNI()"); }
JNIEXPORT void JNICALL COMMON(initSysmailJNI)(JNIEnv *env, jclass c) { say("CommonUtils.initSysmailJNI()"); }
JNIEXPORT void JNICALL COMMON(releaseSysmailJNI)(JNIEnv *env, jclass c) { say("CommonUtils.releaseSysmailJNI()"); }
JNIEXPORT void JNICALL COMMON(callLuaHandleWebViewURL)(JNIEnv *env, jclass c, jstring url)
{
    char u[TEXT_MAX];
    say("CommonUtils.callLuaHandleWebViewURL(%s)", text(env, url, u));
}
JNIEXPORT void JNICALL COMMON(setGCMToken)(JNIEnv *env, jclass c, jstring token)
{
    char t[TEXT_MAX];
    say("CommonUtils.setGCMToken(%s)", text(env, token, t));
}

/* TextInput */
JNIEXPORT void JNICALL INPUT(initJNI)(JNIEnv *env, jclass c) { say("TextInput.initJNI()"); }
JNIEXPORT void JNICALL INPUT(releaseJNI)(JNIEnv *env, jclass c) { say("TextInput.releaseJNI()"); }
JNIEXPORT void JNICALL INPUT(jniNotifyKeyboardShown)(JNIEnv *env, jclass c, jint keyboardHeight, jint screenHeight)
{
    say("TextInput.jniNotifyKeyboardShown(%d, %d)", keyboardHeight, screenHeight);
}
JNIEXPORT void JNICALL INPUT(jniNotifyKeyboardHidden)(JNIEnv *env, jobject self) { say("TextInput.jniNotifyKeyboardHidden()"); }
JNIEXPORT jboolean JNICALL INPUT(jniTextActionUp)(JNIEnv *env, jobject self) { say("TextInput.jniTextActionUp()"); return JNI_TRUE; }
JNIEXPORT void JNICALL INPUT(jniBeginEditing)(JNIEnv *env, jobject self) { say("TextInput.jniBeginEditing()"); }
JNIEXPORT jboolean JNICALL INPUT(jniChangeCharacter)(JNIEnv *env, jobject self, jstring s, jint start, jint count)
{
    char t[TEXT_MAX];
    say("TextInput.jniChangeCharacter(%s, %d, %d)", text(env, s, t), start, count);
    return JNI_TRUE;
}
JNIEXPORT void JNICALL INPUT(jniDidChange)(JNIEnv *env, jobject self) { say("TextInput.jniDidChange()"); }
JNIEXPORT void JNICALL INPUT(jniEndEditing)(JNIEnv *env, jobject self) { say("TextInput.jniEndEditing()"); }

/* FacebookInterface */
JNIEXPORT void JNICALL Java_com_minelor_facebook_FacebookInterface_handleFacebookResult(JNIEnv *env, jclass c,
        jstring action, jint errorCode, jobject result)
{
    char a[TEXT_MAX], r[TEXT_MAX];
    say("FacebookInterface.handleFacebookResult(%s, %d, %s)", text(env, action, a), errorCode, text(env, result, r));
}

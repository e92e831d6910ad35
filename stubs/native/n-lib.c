/*
 * Stand-in for the app's missing native library n-lib (System.loadLibrary("n-lib") in
 * swin.com.iapp.MainActivity). It answers MainActivity's four static natives, each taking a Context:
 * a() the AES key of the requests made under AppConfig.key (a value of our own, the one the
 * server stand-in stubs/server holds as NLIB_KEY), v() the app's version code as its package
 * manager reports it, q() and t() plain values that nothing reads. Built by the pom with gcc.
 */
#include <jni.h>
#include <stdio.h>

#define NLIB_KEY "nlib-standin-key" /* 16 bytes: AES-128 */

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

JNIEXPORT jstring JNICALL Java_swin_com_iapp_MainActivity_a(JNIEnv *env, jclass cls, jobject ctx) {
    return str(env, NLIB_KEY);
}

/* context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode */
JNIEXPORT jstring JNICALL Java_swin_com_iapp_MainActivity_v(JNIEnv *env, jclass cls, jobject ctx) {
    jclass c = (*env)->GetObjectClass(env, ctx);
    jobject pm = (*env)->CallObjectMethod(env, ctx,
        (*env)->GetMethodID(env, c, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jobject name = (*env)->CallObjectMethod(env, ctx,
        (*env)->GetMethodID(env, c, "getPackageName", "()Ljava/lang/String;"));
    jobject info = (*env)->CallObjectMethod(env, pm,
        (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pm), "getPackageInfo",
                            "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"), name, 0);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    jint code = (*env)->GetIntField(env, info,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info), "versionCode", "I"));
    char buf[16];
    snprintf(buf, sizeof buf, "%d", (int) code);
    return str(env, buf);
}

JNIEXPORT jstring JNICALL Java_swin_com_iapp_MainActivity_q(JNIEnv *env, jclass cls, jobject ctx) {
    return str(env, "0");
}

JNIEXPORT jstring JNICALL Java_swin_com_iapp_MainActivity_t(JNIEnv *env, jclass cls, jobject ctx) {
    return str(env, "0");
}

/* Stands in for the native StarLogger library that com.starmicronics.starlogger.StarLogger loads:
 * initFromJni makes the folder it is given, logFromJni appends each line to log.txt in it. */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

static char path[4096];

JNIEXPORT void JNICALL Java_com_starmicronics_starlogger_StarLogger_initFromJni(JNIEnv *env, jobject self, jstring dir) {
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    mkdir(d, 0700);
    snprintf(path, sizeof path, "%s/log.txt", d);
    (*env)->ReleaseStringUTFChars(env, dir, d);
}

JNIEXPORT void JNICALL Java_com_starmicronics_starlogger_StarLogger_logFromJni(JNIEnv *env, jobject self, jstring message) {
    FILE *f = path[0] ? fopen(path, "a") : NULL;
    if (f == NULL) return;
    const char *m = (*env)->GetStringUTFChars(env, message, NULL);
    fprintf(f, "%s\n", m);
    (*env)->ReleaseStringUTFChars(env, message, m);
    fclose(f);
}

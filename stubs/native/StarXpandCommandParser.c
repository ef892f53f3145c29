/* Stands in for the native StarXpandCommandParser library that
 * com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser loads: the document compiler is
 * not rebuilt, parseFromJni hands back the UTF-8 bytes of the command text it is given. */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL Java_com_starmicronics_stario10_starxpandcommand_StarXpandCommandParser_parseFromJni(
        JNIEnv *env, jobject self, jstring command, jstring emulation, jstring model) {
    jclass string = (*env)->GetObjectClass(env, command);
    jmethodID getBytes = (*env)->GetMethodID(env, string, "getBytes", "(Ljava/lang/String;)[B");
    return (jbyteArray) (*env)->CallObjectMethod(env, command, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
}

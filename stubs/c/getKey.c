/*
 * Stand-in for the app's native getKey library (not the owner's library or key). It returns a
 * fixed word that is not a valid AES key, so FlickrHelper.Decode and Encode return null and the
 * hidden values stay hidden.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_eldalia_util_Utils_getKey(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, "stand-in");
}

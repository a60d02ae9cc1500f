#include <jni.h>

// API_BASE_URL is a build setting: the build passes it to the compiler (-DAPI_BASE_URL="...").

JNIEXPORT jstring JNICALL
Java_com_calvolia_samrajya_assamesestatus_activity_MainActivity_stringFromJNI(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, API_BASE_URL);
}

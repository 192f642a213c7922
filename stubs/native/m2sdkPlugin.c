/*
 * Stand-in for the SDK's native library libm2sdkPlugin (com.m2.motusdk.utils.M2Native).
 * The mask is reversible: each UTF-8 byte is XORed with the repeating key "m2sdk" and written as
 * two lower-case hex digits; nativeMaskDown undoes it. The stand-in server (stubs/java/.../StubServer)
 * reverses the same mask.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static const char KEY[] = "m2sdk";
static const char HEX[] = "0123456789abcdef";

static int hexval(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jstring JNICALL Java_com_m2_motusdk_utils_M2Native_nativeMaskUp(JNIEnv *env, jclass cls, jstring s) {
    if (s == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, s, NULL);
    size_t n = strlen(in);
    char *out = malloc(n * 2 + 1);
    for (size_t i = 0; i < n; i++) {
        unsigned char b = (unsigned char) in[i] ^ (unsigned char) KEY[i % (sizeof(KEY) - 1)];
        out[2 * i] = HEX[b >> 4];
        out[2 * i + 1] = HEX[b & 15];
    }
    out[n * 2] = 0;
    (*env)->ReleaseStringUTFChars(env, s, in);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_m2_motusdk_utils_M2Native_nativeMaskDown(JNIEnv *env, jclass cls, jstring s) {
    if (s == NULL) return NULL;
    const char *in = (*env)->GetStringUTFChars(env, s, NULL);
    size_t n = strlen(in) / 2, k = 0;
    char *out = malloc(n + 1);
    for (size_t i = 0; i < n; i++) {
        int hi = hexval(in[2 * i]), lo = hexval(in[2 * i + 1]);
        if (hi < 0 || lo < 0) break;
        out[k++] = (char) (((hi << 4) | lo) ^ (unsigned char) KEY[i % (sizeof(KEY) - 1)]);
    }
    out[k] = 0;
    (*env)->ReleaseStringUTFChars(env, s, in);
    jstring r = (*env)->NewStringUTF(env, out);
    free(out);
    return r;
}

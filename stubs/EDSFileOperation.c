/*
 * Stand-in for the native EDS library (libEDSFileOperation), which can't be had here.
 * It implements the JNI methods of com.beldevio.edsfile.EDSFileOperation that the plug-in calls
 * (SetKey, IsFileEncryptedAll, GetFileInfoAll, DecodeFile) and EncodeFile, over a plain format
 * of its own, not the real library's:
 *   "EDSSTUB1", userOID, orgOID, securityId, fileId, a check of the key (five 32-bit big-endian
 *   words), then the content XORed with a stream drawn from the key.
 * The key is the one last given to SetKey, shared by all instances as the static methods need.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define MAGIC "EDSSTUB1"
#define MAGIC_LEN 8
#define HEADER_LEN (MAGIC_LEN + 5 * 4)

static uint32_t current_key = 0;

typedef struct {
    int readable;
    int encoded;
    int32_t ids[4];
    uint32_t check;
} header_t;

static uint32_t key_check(uint32_t key) {
    uint32_t x = key ^ 0x5bd1e995u;
    x ^= x >> 16; x *= 0x7feb352du;
    x ^= x >> 15; x *= 0x846ca68bu;
    return x ^ (x >> 16);
}

static uint8_t stream_next(uint32_t *state) {
    uint32_t x = *state;
    x ^= x << 13; x ^= x >> 17; x ^= x << 5;
    *state = x;
    return (uint8_t) (x >> 24);
}

static uint32_t stream_start(uint32_t key) {
    uint32_t state = key ^ 0x9e3779b9u;
    return state ? state : 1;
}

static void put_word(uint8_t *p, uint32_t v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static uint32_t get_word(const uint8_t *p) {
    return ((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 8) | p[3];
}

static header_t read_header(const char *path) {
    header_t h;
    uint8_t buf[HEADER_LEN];
    memset(&h, 0, sizeof h);
    FILE *f = fopen(path, "rb");
    if (f == NULL) return h;
    h.readable = 1;
    if (fread(buf, 1, HEADER_LEN, f) == HEADER_LEN && memcmp(buf, MAGIC, MAGIC_LEN) == 0) {
        h.encoded = 1;
        for (int i = 0; i < 4; i++) h.ids[i] = (int32_t) get_word(buf + MAGIC_LEN + 4 * i);
        h.check = get_word(buf + MAGIC_LEN + 16);
    }
    fclose(f);
    return h;
}

/* Copies from in to out, XORing each byte with the key's stream; 0 on success. */
static int transform(FILE *in, FILE *out, uint32_t key) {
    uint8_t buf[8192];
    uint32_t state = stream_start(key);
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        for (size_t i = 0; i < n; i++) buf[i] ^= stream_next(&state);
        if (fwrite(buf, 1, n, out) != n) return -1;
    }
    return ferror(in) ? -1 : 0;
}

static jobject make_result(JNIEnv *env, int ok, const header_t *h, const char *message) {
    jclass cls = (*env)->FindClass(env, "com/beldevio/edsfile/Result");
    jobject r = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    static const char *id_fields[4] = {"Result_userOID", "Result_orgOID", "Result_securityId", "Result_fileId"};
    (*env)->SetBooleanField(env, r, (*env)->GetFieldID(env, cls, "result", "Z"), ok ? JNI_TRUE : JNI_FALSE);
    if (h != NULL && h->encoded) {
        (*env)->SetBooleanField(env, r, (*env)->GetFieldID(env, cls, "Result_encrypted", "Z"), JNI_TRUE);
        for (int i = 0; i < 4; i++)
            (*env)->SetIntField(env, r, (*env)->GetFieldID(env, cls, id_fields[i], "I"), h->ids[i]);
    }
    if (message != NULL)
        (*env)->SetObjectField(env, r, (*env)->GetFieldID(env, cls, "message", "Ljava/lang/String;"),
                               (*env)->NewStringUTF(env, message));
    return r;
}

/* The file's info; with need_key, an encoded file counts only when the current key opens it. */
static jobject file_info(JNIEnv *env, jstring jpath, int need_key) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    header_t h = read_header(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!h.readable) return make_result(env, 0, &h, "the file cannot be read");
    if (need_key && h.encoded && h.check != key_check(current_key))
        return make_result(env, 0, &h, "the key does not open the file");
    return make_result(env, 1, &h, NULL);
}

JNIEXPORT void JNICALL
Java_com_beldevio_edsfile_EDSFileOperation_SetKey(JNIEnv *env, jobject self, jint key) {
    current_key = (uint32_t) key;
}

JNIEXPORT jobject JNICALL
Java_com_beldevio_edsfile_EDSFileOperation_IsFileEncryptedAll(JNIEnv *env, jclass cls, jstring path) {
    return file_info(env, path, 0);
}

JNIEXPORT jobject JNICALL
Java_com_beldevio_edsfile_EDSFileOperation_GetFileInfoAll(JNIEnv *env, jclass cls, jstring path) {
    return file_info(env, path, 1);
}

JNIEXPORT jobject JNICALL
Java_com_beldevio_edsfile_EDSFileOperation_DecodeFile(JNIEnv *env, jobject self, jstring jin, jstring jout) {
    const char *in_path = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, jout, NULL);
    header_t h = read_header(in_path);
    const char *error = NULL;
    if (!h.readable) error = "the file cannot be read";
    else if (!h.encoded) error = "the file is not encoded";
    else if (h.check != key_check(current_key)) error = "the key does not open the file";
    else {
        FILE *in = fopen(in_path, "rb");
        FILE *out = fopen(out_path, "wb");
        if (in == NULL || out == NULL || fseek(in, HEADER_LEN, SEEK_SET) != 0
                || transform(in, out, current_key) != 0) error = "the file could not be decoded";
        if (in != NULL) fclose(in);
        if (out != NULL && fclose(out) != 0 && error == NULL) error = "the file could not be decoded";
    }
    (*env)->ReleaseStringUTFChars(env, jin, in_path);
    (*env)->ReleaseStringUTFChars(env, jout, out_path);
    return make_result(env, error == NULL, &h, error);
}

JNIEXPORT jobject JNICALL
Java_com_beldevio_edsfile_EDSFileOperation_EncodeFile(JNIEnv *env, jobject self, jstring jin, jstring jout,
                                                      jint user_oid, jint org_oid, jint security_id, jint file_id) {
    const char *in_path = (*env)->GetStringUTFChars(env, jin, NULL);
    const char *out_path = (*env)->GetStringUTFChars(env, jout, NULL);
    header_t h = {1, 1, {user_oid, org_oid, security_id, file_id}, key_check(current_key)};
    uint8_t buf[HEADER_LEN];
    memcpy(buf, MAGIC, MAGIC_LEN);
    for (int i = 0; i < 4; i++) put_word(buf + MAGIC_LEN + 4 * i, (uint32_t) h.ids[i]);
    put_word(buf + MAGIC_LEN + 16, h.check);
    FILE *in = fopen(in_path, "rb");
    FILE *out = fopen(out_path, "wb");
    int ok = in != NULL && out != NULL && fwrite(buf, 1, HEADER_LEN, out) == HEADER_LEN
             && transform(in, out, current_key) == 0;
    if (in != NULL) fclose(in);
    if (out != NULL && fclose(out) != 0) ok = 0;
    (*env)->ReleaseStringUTFChars(env, jin, in_path);
    (*env)->ReleaseStringUTFChars(env, jout, out_path);
    return make_result(env, ok, &h, ok ? NULL : "the file could not be encoded");
}

/*
 * csmp-lib: the native side of com.mimero.crypviser.Utils.CryptoCore, on OpenSSL.
 *
 * Byte layouts shared with the Java callers:
 *  - private key: 48-byte big-endian P-384 scalar.
 *  - public key:  98 bytes [48][X, 48 bytes][48][Y, 48 bytes] (AuthPublicKey, ABCProtocol).
 *  - signature:   98 bytes [48][R, 48 bytes][48][S, 48 bytes] (CryptoHelper.getSignHalf),
 *                 ECDSA P-384 over SHA-384.
 *  - ABC context: 70 bytes [1: version][1: role, 0 initiator / 1 responder]
 *                 [32: key initiator->responder][32: key responder->initiator][4: send counter].
 *  - ABC cipher text: [12: GCM nonce][AES-256-GCM cipher text][16: tag].
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/crypto.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/kdf.h>
#include <openssl/obj_mac.h>
#include <openssl/param_build.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define JF(name) Java_com_mimero_crypviser_Utils_CryptoCore_##name
#define CL "com/mimero/crypviser/"
#define COORD 48
#define PUBLEN 98
#define CURVE_P384 2
#define PBKDF2_ITER 10000
#define CTX_LEN 70
#define GCM_IV 12
#define GCM_TAG 16

typedef unsigned char u8;

/* ---------- JNI helpers ---------- */

static jbyteArray out_bytes(JNIEnv *env, const u8 *p, int n)
{
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL && n > 0)
        (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)p);
    return a;
}

/* Copies a Java array into malloc'd memory (at least one byte); NULL for a null array. */
static u8 *in_bytes(JNIEnv *env, jbyteArray a, int *n)
{
    u8 *p;
    if (a == NULL)
        return NULL;
    *n = (*env)->GetArrayLength(env, a);
    p = OPENSSL_malloc(*n > 0 ? *n : 1);
    if (p != NULL && *n > 0)
        (*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *)p);
    return p;
}

static void wipe(u8 *p, int n)
{
    if (p != NULL)
        OPENSSL_clear_free(p, n > 0 ? n : 1);
}

/* ---------- P-384 ---------- */

static EC_GROUP *p384(void)
{
    return EC_GROUP_new_by_curve_name(NID_secp384r1);
}

/* Point from big-endian X and Y of at most 48 bytes each; NULL if not on the curve. */
static EC_POINT *point_xy(const EC_GROUP *g, const u8 *x, int xl, const u8 *y, int yl)
{
    EC_POINT *pt = NULL;
    BIGNUM *bx, *by;
    if (x == NULL || y == NULL || xl <= 0 || yl <= 0 || xl > COORD || yl > COORD)
        return NULL;
    bx = BN_bin2bn(x, xl, NULL);
    by = BN_bin2bn(y, yl, NULL);
    pt = EC_POINT_new(g);
    if (bx == NULL || by == NULL || pt == NULL
            || !EC_POINT_set_affine_coordinates(g, pt, bx, by, NULL)
            || EC_POINT_is_on_curve(g, pt, NULL) != 1) {
        EC_POINT_free(pt);
        pt = NULL;
    }
    BN_free(bx);
    BN_free(by);
    return pt;
}

/* Scalar from a private key, NULL unless 0 < d < n. */
static BIGNUM *scalar(const EC_GROUP *g, const u8 *priv, int len)
{
    BIGNUM *d;
    if (priv == NULL || len <= 0 || len > COORD)
        return NULL;
    d = BN_bin2bn(priv, len, NULL);
    if (d != NULL && (BN_is_zero(d) || BN_cmp(d, EC_GROUP_get0_order(g)) >= 0)) {
        BN_clear_free(d);
        d = NULL;
    }
    return d;
}

/* Writes the 98-byte layout of point pt. */
static int point_out(const EC_GROUP *g, const EC_POINT *pt, u8 *out)
{
    int ok = 0;
    BIGNUM *x = BN_new(), *y = BN_new();
    if (x != NULL && y != NULL && EC_POINT_get_affine_coordinates(g, pt, x, y, NULL)) {
        out[0] = COORD;
        out[COORD + 1] = COORD;
        ok = BN_bn2binpad(x, out + 1, COORD) == COORD && BN_bn2binpad(y, out + COORD + 2, COORD) == COORD;
    }
    BN_free(x);
    BN_free(y);
    return ok;
}

static int pub_from_priv(const u8 *priv, int len, u8 *out)
{
    int ok = 0;
    EC_GROUP *g = p384();
    BIGNUM *d = g ? scalar(g, priv, len) : NULL;
    EC_POINT *pt = g ? EC_POINT_new(g) : NULL;
    if (d != NULL && pt != NULL && EC_POINT_mul(g, pt, d, NULL, NULL, NULL))
        ok = point_out(g, pt, out);
    EC_POINT_free(pt);
    BN_clear_free(d);
    EC_GROUP_free(g);
    return ok;
}

/* ECDH: the 48-byte X coordinate of priv * (X, Y). */
static int ecdh(const u8 *priv, int pl, const u8 *x, int xl, const u8 *y, int yl, u8 *z)
{
    int ok = 0;
    EC_GROUP *g = p384();
    BIGNUM *d = g ? scalar(g, priv, pl) : NULL;
    EC_POINT *peer = g ? point_xy(g, x, xl, y, yl) : NULL;
    EC_POINT *s = g ? EC_POINT_new(g) : NULL;
    BIGNUM *sx = BN_new();
    if (d != NULL && peer != NULL && s != NULL && sx != NULL
            && EC_POINT_mul(g, s, NULL, peer, d, NULL) && !EC_POINT_is_at_infinity(g, s)
            && EC_POINT_get_affine_coordinates(g, s, sx, NULL, NULL))
        ok = BN_bn2binpad(sx, z, COORD) == COORD;
    BN_clear_free(sx);
    EC_POINT_free(s);
    EC_POINT_free(peer);
    BN_clear_free(d);
    EC_GROUP_free(g);
    return ok;
}

/* EVP key from X, Y (48 bytes each) and, for signing, the private scalar. */
static EVP_PKEY *make_pkey(const u8 *priv, int pl, const u8 *x, const u8 *y)
{
    EVP_PKEY *pk = NULL;
    EVP_PKEY_CTX *c = NULL;
    OSSL_PARAM *params = NULL;
    BIGNUM *d = NULL;
    u8 pub[1 + 2 * COORD];
    OSSL_PARAM_BLD *b = OSSL_PARAM_BLD_new();
    pub[0] = 0x04;
    memcpy(pub + 1, x, COORD);
    memcpy(pub + 1 + COORD, y, COORD);
    if (b == NULL || !OSSL_PARAM_BLD_push_utf8_string(b, OSSL_PKEY_PARAM_GROUP_NAME, "P-384", 0)
            || !OSSL_PARAM_BLD_push_octet_string(b, OSSL_PKEY_PARAM_PUB_KEY, pub, sizeof(pub)))
        goto end;
    if (priv != NULL && ((d = BN_bin2bn(priv, pl, NULL)) == NULL
            || !OSSL_PARAM_BLD_push_BN(b, OSSL_PKEY_PARAM_PRIV_KEY, d)))
        goto end;
    if ((params = OSSL_PARAM_BLD_to_param(b)) == NULL
            || (c = EVP_PKEY_CTX_new_from_name(NULL, "EC", NULL)) == NULL
            || EVP_PKEY_fromdata_init(c) <= 0
            || EVP_PKEY_fromdata(c, &pk, priv ? EVP_PKEY_KEYPAIR : EVP_PKEY_PUBLIC_KEY, params) <= 0)
        pk = NULL;
end:
    EVP_PKEY_CTX_free(c);
    OSSL_PARAM_free(params);
    OSSL_PARAM_BLD_free(b);
    BN_clear_free(d);
    return pk;
}

/* ---------- symmetric helpers ---------- */

static int hkdf(const u8 *ikm, int il, const u8 *salt, int sl, const u8 *info, int nl, u8 *out, size_t ol)
{
    int ok;
    EVP_PKEY_CTX *c = EVP_PKEY_CTX_new_id(EVP_PKEY_HKDF, NULL);
    ok = c != NULL && EVP_PKEY_derive_init(c) > 0
            && EVP_PKEY_CTX_set_hkdf_md(c, EVP_sha256()) > 0
            && EVP_PKEY_CTX_set1_hkdf_salt(c, salt, sl) > 0
            && EVP_PKEY_CTX_set1_hkdf_key(c, ikm, il) > 0
            && EVP_PKEY_CTX_add1_hkdf_info(c, info, nl) > 0
            && EVP_PKEY_derive(c, out, &ol) > 0;
    EVP_PKEY_CTX_free(c);
    return ok;
}

static const EVP_CIPHER *aes(int keylen, int cbc)
{
    switch (keylen) {
    case 16: return cbc ? EVP_aes_128_cbc() : EVP_aes_128_ctr();
    case 24: return cbc ? EVP_aes_192_cbc() : EVP_aes_192_ctr();
    case 32: return cbc ? EVP_aes_256_cbc() : EVP_aes_256_ctr();
    default: return NULL;
    }
}

/* One-shot cipher without padding; returns the output length or -1. */
static int run_cipher(const EVP_CIPHER *ci, int enc, const u8 *key, const u8 *iv,
                      const u8 *in, int n, u8 *out)
{
    int l1 = 0, l2 = 0, ok;
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();
    ok = c != NULL && EVP_CipherInit_ex(c, ci, NULL, key, iv, enc)
            && EVP_CIPHER_CTX_set_padding(c, 0)
            && EVP_CipherUpdate(c, out, &l1, in, n)
            && EVP_CipherFinal_ex(c, out + l1, &l2);
    EVP_CIPHER_CTX_free(c);
    return ok ? l1 + l2 : -1;
}

/* ---------- JNI: init, random, keys ---------- */

JNIEXPORT jint JNICALL JF(csmpInitJni)(JNIEnv *env, jclass cls)
{
    return OPENSSL_init_crypto(0, NULL) == 1 ? 0 : 1;
}

JNIEXPORT jbyteArray JNICALL JF(getRandom)(JNIEnv *env, jclass cls, jint n)
{
    jbyteArray r = NULL;
    u8 *p;
    if (n < 0 || (p = OPENSSL_malloc(n > 0 ? n : 1)) == NULL)
        return NULL;
    if (RAND_bytes(p, n) == 1)
        r = out_bytes(env, p, n);
    wipe(p, n);
    return r;
}

/* The seed is mixed into OpenSSL's generator before the bytes are drawn. */
static void add_seed(JNIEnv *env, jbyteArray seed, jint seedLen)
{
    int n = 0;
    u8 *s = in_bytes(env, seed, &n);
    if (s != NULL && seedLen > 0)
        RAND_seed(s, seedLen < n ? seedLen : n);
    wipe(s, n);
}

JNIEXPORT jbyteArray JNICALL JF(getRandom2)(JNIEnv *env, jclass cls, jint n, jbyteArray seed, jint seedLen)
{
    add_seed(env, seed, seedLen);
    return JF(getRandom)(env, cls, n);
}

static jobject new_pair(JNIEnv *env, int alg)
{
    jobject r = NULL;
    u8 priv[COORD], pub[PUBLEN];
    EC_GROUP *g;
    BIGNUM *d;
    jclass k;
    jmethodID m;
    if (alg != CURVE_P384 || (g = p384()) == NULL)
        return NULL;
    d = BN_new();
    do {
        if (d == NULL || !BN_priv_rand_range(d, EC_GROUP_get0_order(g)))
            goto end;
    } while (BN_is_zero(d));
    if (BN_bn2binpad(d, priv, COORD) != COORD || !pub_from_priv(priv, COORD, pub))
        goto end;
    k = (*env)->FindClass(env, CL "model/PublicPrivateKeyPair");
    if (k == NULL || (m = (*env)->GetMethodID(env, k, "<init>", "([B[B)V")) == NULL)
        goto end;
    r = (*env)->NewObject(env, k, m, out_bytes(env, pub, PUBLEN), out_bytes(env, priv, COORD));
end:
    OPENSSL_cleanse(priv, sizeof(priv));
    BN_clear_free(d);
    EC_GROUP_free(g);
    return r;
}

JNIEXPORT jobject JNICALL JF(generationPubPrivKey)(JNIEnv *env, jclass cls, jint alg, jbyteArray seed, jint seedLen)
{
    add_seed(env, seed, seedLen);
    return new_pair(env, alg);
}

JNIEXPORT jobject JNICALL JF(generationPubPrivKeyNoSeen)(JNIEnv *env, jclass cls, jint alg)
{
    return new_pair(env, alg);
}

JNIEXPORT jbyteArray JNICALL JF(getPubKeyFromPrivate)(JNIEnv *env, jclass cls, jbyteArray priv)
{
    int n = 0;
    jbyteArray r = NULL;
    u8 pub[PUBLEN], *d = in_bytes(env, priv, &n);
    if (d != NULL && pub_from_priv(d, n, pub))
        r = out_bytes(env, pub, PUBLEN);
    wipe(d, n);
    return r;
}

/* HMAC-SHA-384 keyed with inputData[0..len) over outData[0..maxOutLen): 48 bytes. */
JNIEXPORT jbyteArray JNICALL JF(generateHashForLocalFile)(JNIEnv *env, jclass cls, jbyteArray key,
        jint keyLen, jbyteArray data, jint dataLen)
{
    int kn = 0, dn = 0;
    unsigned int ol = 0;
    jbyteArray r = NULL;
    u8 out[EVP_MAX_MD_SIZE], *k = in_bytes(env, key, &kn), *d = in_bytes(env, data, &dn);
    if (k != NULL && d != NULL && keyLen >= 0 && keyLen <= kn && dataLen >= 0 && dataLen <= dn
            && HMAC(EVP_sha384(), k, keyLen, d, dataLen, out, &ol) != NULL)
        r = out_bytes(env, out, ol);
    wipe(k, kn);
    wipe(d, dn);
    return r;
}

/* ---------- JNI: AES ---------- */

/* encAes(data, key): [16: IV][AES-CTR(data)], key of 16, 24 or 32 bytes. */
JNIEXPORT jbyteArray JNICALL JF(encAes)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray key)
{
    int dn = 0, kn = 0;
    jbyteArray r = NULL;
    u8 *d = in_bytes(env, data, &dn), *k = in_bytes(env, key, &kn), *o = NULL;
    const EVP_CIPHER *ci = aes(kn, 0);
    if (d != NULL && k != NULL && ci != NULL && (o = OPENSSL_malloc(16 + dn)) != NULL
            && RAND_bytes(o, 16) == 1 && run_cipher(ci, 1, k, o, d, dn, o + 16) == dn)
        r = out_bytes(env, o, 16 + dn);
    wipe(d, dn);
    wipe(k, kn);
    wipe(o, 16 + dn);
    return r;
}

/* decAes(encData, key): the reverse of encAes. A wrong key is not detected. */
JNIEXPORT jbyteArray JNICALL JF(decAes)(JNIEnv *env, jclass cls, jbyteArray enc, jbyteArray key)
{
    int en = 0, kn = 0;
    jbyteArray r = NULL;
    u8 *e = in_bytes(env, enc, &en), *k = in_bytes(env, key, &kn), *o = NULL;
    const EVP_CIPHER *ci = aes(kn, 0);
    if (e != NULL && k != NULL && ci != NULL && en >= 16 && (o = OPENSSL_malloc(en)) != NULL
            && run_cipher(ci, 0, k, e, e + 16, en - 16, o) == en - 16)
        r = out_bytes(env, o, en - 16);
    wipe(e, en);
    wipe(k, kn);
    wipe(o, en);
    return r;
}

/* encAesCbc(data, iv, key) / decAesCbc(data, iv, key): AES-CBC without padding (the callers pad),
 * data a multiple of 16 bytes, IV its first 16 bytes, key of 16, 24 or 32 bytes. */
static jbyteArray aes_cbc(JNIEnv *env, int enc, jbyteArray data, jbyteArray iv, jbyteArray key)
{
    int dn = 0, vn = 0, kn = 0;
    jbyteArray r = NULL;
    u8 *d = in_bytes(env, data, &dn), *v = in_bytes(env, iv, &vn), *k = in_bytes(env, key, &kn), *o = NULL;
    const EVP_CIPHER *ci = aes(kn, 1);
    if (d != NULL && v != NULL && k != NULL && ci != NULL && vn >= 16 && dn % 16 == 0
            && (o = OPENSSL_malloc(dn + 16)) != NULL && run_cipher(ci, enc, k, v, d, dn, o) == dn)
        r = out_bytes(env, o, dn);
    wipe(d, dn);
    wipe(v, vn);
    wipe(k, kn);
    wipe(o, dn + 16);
    return r;
}

JNIEXPORT jbyteArray JNICALL JF(encAesCbc)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray iv, jbyteArray key)
{
    return aes_cbc(env, 1, data, iv, key);
}

JNIEXPORT jbyteArray JNICALL JF(decAesCbc)(JNIEnv *env, jclass cls, jbyteArray data, jbyteArray iv, jbyteArray key)
{
    return aes_cbc(env, 0, data, iv, key);
}

/* PBKDF2-HMAC-SHA-256 of the password's UTF-8 with the salt: a 32-byte key. */
JNIEXPORT jbyteArray JNICALL JF(makeKeyFromPass)(JNIEnv *env, jclass cls, jstring pass, jbyteArray salt)
{
    int sn = 0;
    jbyteArray r = NULL;
    u8 key[32], *s;
    const char *p;
    if (pass == NULL || (p = (*env)->GetStringUTFChars(env, pass, NULL)) == NULL)
        return NULL;
    s = in_bytes(env, salt, &sn);
    if (s != NULL && PKCS5_PBKDF2_HMAC(p, strlen(p), s, sn, PBKDF2_ITER, EVP_sha256(), sizeof(key), key) == 1)
        r = out_bytes(env, key, sizeof(key));
    OPENSSL_cleanse(key, sizeof(key));
    (*env)->ReleaseStringUTFChars(env, pass, p);
    wipe(s, sn);
    return r;
}

/* ---------- JNI: key agreement ---------- */

/* abcCreateServerKey(privKey, peerX, peerY): HKDF-SHA-256 of the ECDH secret, 64 bytes
 * (32 AES key, 32 HMAC key), the same on both ends. */
JNIEXPORT jbyteArray JNICALL JF(abcCreateServerKey)(JNIEnv *env, jclass cls, jbyteArray priv, jbyteArray px, jbyteArray py)
{
    static const char label[] = "csmp server key", salt[] = "csmp abc v1";
    int pn = 0, xn = 0, yn = 0;
    jbyteArray r = NULL;
    u8 z[COORD], key[64];
    u8 *d = in_bytes(env, priv, &pn), *x = in_bytes(env, px, &xn), *y = in_bytes(env, py, &yn);
    if (d != NULL && x != NULL && y != NULL && ecdh(d, pn, x, xn, y, yn, z)
            && hkdf(z, COORD, (const u8 *)salt, sizeof(salt) - 1, (const u8 *)label, sizeof(label) - 1, key, sizeof(key)))
        r = out_bytes(env, key, sizeof(key));
    OPENSSL_cleanse(z, sizeof(z));
    OPENSSL_cleanse(key, sizeof(key));
    wipe(d, pn);
    wipe(x, xn);
    wipe(y, yn);
    return r;
}

static void put_coord(u8 *dst, const u8 *src, int n)
{
    memset(dst, 0, COORD - n);
    memcpy(dst + COORD - n, src, n);
}

/* Both ends: ECDH of the two session (nonce) keys, the peer's account key checked to be a point,
 * then HKDF over the transcript initiator || responder || initiator nonce || responder nonce. */
static jbyteArray abc_context(JNIEnv *env, int role, jstring initiator, jstring responder,
        jbyteArray peerX, jbyteArray peerY, jbyteArray peerNX, jbyteArray peerNY,
        jbyteArray myNX, jbyteArray myNY, jbyteArray myPriv)
{
    static const char salt[] = "csmp abc v1";
    jbyteArray r = NULL;
    jbyteArray arr[7] = { peerX, peerY, peerNX, peerNY, myNX, myNY, myPriv };
    u8 *b[7] = { 0 }, z[COORD], ctx[CTX_LEN], th[SHA256_DIGEST_LENGTH], nonces[4 * COORD];
    int n[7] = { 0 }, i, ok = 1;
    const char *ua = NULL, *ub = NULL;
    EC_GROUP *g = p384();
    EC_POINT *peer = NULL;
    EVP_MD_CTX *md = NULL;
    for (i = 0; i < 7; i++) {
        b[i] = in_bytes(env, arr[i], &n[i]);
        ok = ok && b[i] != NULL && (i == 6 || (n[i] > 0 && n[i] <= COORD));
    }
    if (!ok || g == NULL || initiator == NULL || responder == NULL
            || (peer = point_xy(g, b[0], n[0], b[1], n[1])) == NULL
            || !ecdh(b[6], n[6], b[2], n[2], b[3], n[3], z))
        goto end;
    /* initiator nonce first */
    put_coord(nonces + (role ? 0 : 2) * COORD, b[2], n[2]);
    put_coord(nonces + (role ? 1 : 3) * COORD, b[3], n[3]);
    put_coord(nonces + (role ? 2 : 0) * COORD, b[4], n[4]);
    put_coord(nonces + (role ? 3 : 1) * COORD, b[5], n[5]);
    ua = (*env)->GetStringUTFChars(env, initiator, NULL);
    ub = (*env)->GetStringUTFChars(env, responder, NULL);
    if (ua == NULL || ub == NULL)
        goto end;
    if ((md = EVP_MD_CTX_new()) == NULL || !EVP_DigestInit_ex(md, EVP_sha256(), NULL)
            || !EVP_DigestUpdate(md, ua, strlen(ua) + 1) || !EVP_DigestUpdate(md, ub, strlen(ub) + 1)
            || !EVP_DigestUpdate(md, nonces, sizeof(nonces)) || !EVP_DigestFinal_ex(md, th, NULL))
        goto end;
    ctx[0] = 1;
    ctx[1] = (u8)role;
    memset(ctx + 66, 0, 4);
    if (hkdf(z, COORD, (const u8 *)salt, sizeof(salt) - 1, th, sizeof(th), ctx + 2, 64))
        r = out_bytes(env, ctx, CTX_LEN);
end:
    if (ua != NULL)
        (*env)->ReleaseStringUTFChars(env, initiator, ua);
    if (ub != NULL)
        (*env)->ReleaseStringUTFChars(env, responder, ub);
    for (i = 0; i < 7; i++)
        wipe(b[i], n[i]);
    OPENSSL_cleanse(z, sizeof(z));
    OPENSSL_cleanse(ctx, sizeof(ctx));
    EVP_MD_CTX_free(md);
    EC_POINT_free(peer);
    EC_GROUP_free(g);
    return r;
}

/* Responder's side (the one that got the request): the peer is the initiator. */
JNIEXPORT jbyteArray JNICALL JF(abcGetConfirmPk)(JNIEnv *env, jclass cls, jstring initiator, jstring responder,
        jbyteArray peerX, jbyteArray peerY, jbyteArray peerNX, jbyteArray peerNY,
        jbyteArray myNX, jbyteArray myNY, jbyteArray myPriv)
{
    return abc_context(env, 1, initiator, responder, peerX, peerY, peerNX, peerNY, myNX, myNY, myPriv);
}

/* Initiator's side: the peer is the responder. */
JNIEXPORT jbyteArray JNICALL JF(abcGetResponcePk)(JNIEnv *env, jclass cls, jstring initiator, jstring responder,
        jbyteArray peerX, jbyteArray peerY, jbyteArray peerNX, jbyteArray peerNY,
        jbyteArray myNX, jbyteArray myNY, jbyteArray myPriv)
{
    return abc_context(env, 0, initiator, responder, peerX, peerY, peerNX, peerNY, myNX, myNY, myPriv);
}

/* ---------- JNI: signatures ---------- */

/* csmpSignData(data, size, privKey): ECDSA P-384/SHA-384 over data[0..size), 98-byte layout. */
JNIEXPORT jbyteArray JNICALL JF(csmpSignData)(JNIEnv *env, jclass cls, jbyteArray data, jint size, jbyteArray priv)
{
    int dn = 0, pn = 0;
    size_t sl = 0;
    jbyteArray r = NULL;
    u8 pub[PUBLEN], out[PUBLEN], *der = NULL;
    const u8 *q;
    const BIGNUM *br, *bs;
    ECDSA_SIG *sig = NULL;
    EVP_PKEY *pk = NULL;
    EVP_MD_CTX *mc = NULL;
    u8 *d = in_bytes(env, data, &dn), *p = in_bytes(env, priv, &pn);
    if (d == NULL || p == NULL || size < 0 || size > dn || !pub_from_priv(p, pn, pub)
            || (pk = make_pkey(p, pn, pub + 1, pub + COORD + 2)) == NULL
            || (mc = EVP_MD_CTX_new()) == NULL
            || EVP_DigestSignInit(mc, NULL, EVP_sha384(), NULL, pk) != 1
            || EVP_DigestSign(mc, NULL, &sl, d, size) != 1
            || (der = OPENSSL_malloc(sl)) == NULL
            || EVP_DigestSign(mc, der, &sl, d, size) != 1)
        goto end;
    q = der;
    if ((sig = d2i_ECDSA_SIG(NULL, &q, sl)) == NULL)
        goto end;
    ECDSA_SIG_get0(sig, &br, &bs);
    out[0] = COORD;
    out[COORD + 1] = COORD;
    if (BN_bn2binpad(br, out + 1, COORD) == COORD && BN_bn2binpad(bs, out + COORD + 2, COORD) == COORD)
        r = out_bytes(env, out, PUBLEN);
end:
    ECDSA_SIG_free(sig);
    OPENSSL_free(der);
    EVP_MD_CTX_free(mc);
    EVP_PKEY_free(pk);
    wipe(d, dn);
    wipe(p, pn);
    return r;
}

/* csmpSignVerify(data, size, R, S, X, Y): 1 if valid, 0 if not, -1 on bad input. */
JNIEXPORT jint JNICALL JF(csmpSignVerify)(JNIEnv *env, jclass cls, jbyteArray data, jint size,
        jbyteArray jr, jbyteArray js, jbyteArray jx, jbyteArray jy)
{
    int dn = 0, rn = 0, sn = 0, xn = 0, yn = 0, dl, ret = -1;
    u8 *der = NULL, x[COORD], y[COORD];
    ECDSA_SIG *sig = NULL;
    BIGNUM *br = NULL, *bs = NULL;
    EVP_PKEY *pk = NULL;
    EVP_MD_CTX *mc = NULL;
    u8 *d = in_bytes(env, data, &dn), *rb = in_bytes(env, jr, &rn), *sb = in_bytes(env, js, &sn);
    u8 *xb = in_bytes(env, jx, &xn), *yb = in_bytes(env, jy, &yn);
    if (d == NULL || rb == NULL || sb == NULL || xb == NULL || yb == NULL || size < 0 || size > dn
            || xn <= 0 || xn > COORD || yn <= 0 || yn > COORD || rn <= 0 || sn <= 0)
        goto end;
    put_coord(x, xb, xn);
    put_coord(y, yb, yn);
    br = BN_bin2bn(rb, rn, NULL);
    bs = BN_bin2bn(sb, sn, NULL);
    if ((sig = ECDSA_SIG_new()) == NULL || br == NULL || bs == NULL || !ECDSA_SIG_set0(sig, br, bs))
        goto end;
    br = bs = NULL;
    if ((dl = i2d_ECDSA_SIG(sig, &der)) <= 0 || (pk = make_pkey(NULL, 0, x, y)) == NULL
            || (mc = EVP_MD_CTX_new()) == NULL
            || EVP_DigestVerifyInit(mc, NULL, EVP_sha384(), NULL, pk) != 1)
        goto end;
    ret = EVP_DigestVerify(mc, der, dl, d, size) == 1 ? 1 : 0;
end:
    BN_free(br);
    BN_free(bs);
    ECDSA_SIG_free(sig);
    OPENSSL_free(der);
    EVP_MD_CTX_free(mc);
    EVP_PKEY_free(pk);
    wipe(d, dn);
    wipe(rb, rn);
    wipe(sb, sn);
    wipe(xb, xn);
    wipe(yb, yn);
    return ret;
}

/* ---------- JNI: message encryption ---------- */

/* Message key for a direction and a 16-bit key index: HMAC-SHA-256(direction key, index). */
static void msg_key(const u8 *ctx, int fromInitiator, unsigned idx, u8 *key)
{
    u8 ib[2] = { (u8)(idx >> 8), (u8)idx };
    unsigned int l = 32;
    HMAC(EVP_sha256(), ctx + (fromInitiator ? 2 : 34), 32, ib, 2, key, &l);
}

static jobject new_message(JNIEnv *env, const u8 *ctx, const u8 *text, int tl, unsigned idx)
{
    jmethodID m;
    jclass k = (*env)->FindClass(env, CL "model/ABCMessage");
    if (k == NULL || (m = (*env)->GetMethodID(env, k, "<init>", "([B[BSI)V")) == NULL)
        return NULL;
    return (*env)->NewObject(env, k, m, out_bytes(env, ctx, CTX_LEN), out_bytes(env, text, tl),
                             (jshort)idx, (jint)tl);
}

static int ctx_ok(const u8 *c, int n)
{
    return c != NULL && n == CTX_LEN && c[0] == 1 && c[1] <= 1;
}

/* abcMessageEncrypt(ctx, data): AES-256-GCM under the next sending key. The result holds the
 * context with its counter advanced, the cipher text, the 16-bit key index and the cipher length. */
JNIEXPORT jobject JNICALL JF(abcMessageEncrypt)(JNIEnv *env, jclass cls, jbyteArray jctx, jbyteArray data)
{
    int cn = 0, dn = 0, l = 0, l2 = 0, ol = 0;
    unsigned long cnt;
    unsigned idx;
    jobject r = NULL;
    u8 key[32], aad[2], *o = NULL;
    EVP_CIPHER_CTX *c = NULL;
    u8 *ctx = in_bytes(env, jctx, &cn), *d = in_bytes(env, data, &dn);
    if (!ctx_ok(ctx, cn) || d == NULL || (o = OPENSSL_malloc(GCM_IV + dn + GCM_TAG)) == NULL)
        goto end;
    cnt = ((unsigned long)ctx[66] << 24) | ((unsigned long)ctx[67] << 16) | (ctx[68] << 8) | ctx[69];
    idx = cnt & 0xffff;
    msg_key(ctx, ctx[1] == 0, idx, key);
    aad[0] = (u8)(idx >> 8);
    aad[1] = (u8)idx;
    if (RAND_bytes(o, GCM_IV) != 1 || (c = EVP_CIPHER_CTX_new()) == NULL
            || !EVP_EncryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, o)
            || !EVP_EncryptUpdate(c, NULL, &l, aad, 2)
            || !EVP_EncryptUpdate(c, o + GCM_IV, &l, d, dn)
            || !EVP_EncryptFinal_ex(c, o + GCM_IV + l, &l2)
            || !EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_GET_TAG, GCM_TAG, o + GCM_IV + l + l2))
        goto end;
    ol = GCM_IV + l + l2 + GCM_TAG;
    cnt = (cnt + 1) & 0xffffffffUL;
    ctx[66] = (u8)(cnt >> 24);
    ctx[67] = (u8)(cnt >> 16);
    ctx[68] = (u8)(cnt >> 8);
    ctx[69] = (u8)cnt;
    r = new_message(env, ctx, o, ol, idx);
end:
    OPENSSL_cleanse(key, sizeof(key));
    EVP_CIPHER_CTX_free(c);
    wipe(ctx, cn);
    wipe(d, dn);
    wipe(o, GCM_IV + dn + GCM_TAG);
    return r;
}

/* abcMsgDecrypt(ctx, data, keyIndex, cipherLen): opens data[0..cipherLen) with the peer's key for
 * that index. Null if the tag does not match (other key, changed text). The result holds the
 * context unchanged, the plain text in cipherText and its length. */
JNIEXPORT jobject JNICALL JF(abcMsgDecrypt)(JNIEnv *env, jclass cls, jbyteArray jctx, jbyteArray data,
        jshort keyIndex, jint cipherLen)
{
    int cn = 0, dn = 0, l = 0, l2 = 0, pl;
    unsigned idx = (unsigned)keyIndex & 0xffff;
    jobject r = NULL;
    u8 key[32], tag[GCM_TAG], aad[2] = { (u8)(idx >> 8), (u8)idx }, *o = NULL;
    EVP_CIPHER_CTX *c = NULL;
    u8 *ctx = in_bytes(env, jctx, &cn), *d = in_bytes(env, data, &dn);
    if (!ctx_ok(ctx, cn) || d == NULL || cipherLen < GCM_IV + GCM_TAG || cipherLen > dn
            || (o = OPENSSL_malloc(cipherLen)) == NULL)
        goto end;
    pl = cipherLen - GCM_IV - GCM_TAG;
    memcpy(tag, d + cipherLen - GCM_TAG, GCM_TAG);
    msg_key(ctx, ctx[1] == 1, idx, key);
    if ((c = EVP_CIPHER_CTX_new()) != NULL
            && EVP_DecryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, d)
            && EVP_DecryptUpdate(c, NULL, &l, aad, 2)
            && EVP_DecryptUpdate(c, o, &l, d + GCM_IV, pl)
            && EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_SET_TAG, GCM_TAG, tag)
            && EVP_DecryptFinal_ex(c, o + l, &l2) > 0)
        r = new_message(env, ctx, o, l + l2, idx);
end:
    OPENSSL_cleanse(key, sizeof(key));
    EVP_CIPHER_CTX_free(c);
    wipe(ctx, cn);
    wipe(d, dn);
    wipe(o, cipherLen > 0 ? cipherLen : 1);
    return r;
}

/* ---------- JNI: base58 (Bitcoin alphabet) ---------- */

static const char B58[] = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

JNIEXPORT jbyteArray JNICALL JF(base58encodingBytes)(JNIEnv *env, jclass cls, jbyteArray data)
{
    int n = 0, zeros = 0, size, i, j, high, carry, k;
    jbyteArray r = NULL;
    u8 *d = in_bytes(env, data, &n), *buf = NULL;
    char *out = NULL;
    if (d == NULL)
        return NULL;
    while (zeros < n && d[zeros] == 0)
        zeros++;
    size = (n - zeros) * 138 / 100 + 1;
    buf = calloc(size, 1);
    out = malloc(zeros + size + 1);
    if (buf == NULL || out == NULL)
        goto end;
    for (i = zeros, high = size - 1; i < n; i++, high = j) {
        for (carry = d[i], j = size - 1; j > high || carry != 0; j--) {
            carry += 256 * buf[j];
            buf[j] = carry % 58;
            carry /= 58;
        }
    }
    for (j = 0; j < size && buf[j] == 0; j++)
        ;
    memset(out, '1', zeros);
    for (k = zeros; j < size; j++)
        out[k++] = B58[buf[j]];
    r = out_bytes(env, (const u8 *)out, k);
end:
    free(buf);
    free(out);
    wipe(d, n);
    return r;
}

/* Null for a character outside the alphabet. */
JNIEXPORT jbyteArray JNICALL JF(base58decoding)(JNIEnv *env, jclass cls, jstring text)
{
    const char *s, *pos;
    int n, zeros = 0, size, i, j, high, carry;
    jbyteArray r = NULL;
    u8 *buf = NULL;
    if (text == NULL || (s = (*env)->GetStringUTFChars(env, text, NULL)) == NULL)
        return NULL;
    n = strlen(s);
    while (zeros < n && s[zeros] == '1')
        zeros++;
    size = (n - zeros) * 733 / 1000 + 1;
    if ((buf = calloc(zeros + size, 1)) == NULL)
        goto end;
    for (i = zeros, high = size - 1; i < n; i++, high = j) {
        if ((pos = strchr(B58, s[i])) == NULL)
            goto end;
        for (carry = pos - B58, j = size - 1; j > high || carry != 0; j--) {
            carry += 58 * buf[zeros + j];
            buf[zeros + j] = carry & 0xff;
            carry >>= 8;
        }
    }
    for (j = 0; j < size && buf[zeros + j] == 0; j++)
        ;
    memmove(buf + zeros, buf + zeros + j, size - j);
    r = out_bytes(env, buf, zeros + size - j);
end:
    free(buf);
    (*env)->ReleaseStringUTFChars(env, text, s);
    return r;
}

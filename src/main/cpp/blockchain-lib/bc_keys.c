/*
 * blockchain-lib: account (admin) keys, made and used only on the device.
 *  - brain key: 16 random upper-case words; private key = SHA-256(SHA-512(brain key + " 0")).
 *  - private key: a prime256v1 scalar; WIF = Base58(0x80 | priv32 | first 4 bytes of SHA-256(SHA-256(0x80 | priv32))).
 *  - public key: "CVT" + Base58(compressed point, 33 bytes | first 4 bytes of SHA-256(point)).
 *  - signature: ECDSA over SHA-256 of the UTF-8 text, DER, as hex; the server checks it against
 *    the public key registered for the account.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/core_names.h>
#include <openssl/ec.h>
#include <openssl/evp.h>
#include <openssl/obj_mac.h>
#include <openssl/param_build.h>
#include <openssl/rand.h>
#include <openssl/sha.h>
#include "bc.h"

static const char B58[] = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";

static char *b58enc(const unsigned char *in, size_t n) {
    size_t zeros = 0, sz, j = 0, k = 0;
    while (zeros < n && !in[zeros]) zeros++;
    sz = (n - zeros) * 138 / 100 + 1;
    unsigned char *b = calloc(sz, 1);
    for (size_t i = zeros; i < n; i++) {
        int carry = in[i];
        for (size_t x = sz; x-- > 0;) { carry += 256 * b[x]; b[x] = carry % 58; carry /= 58; }
    }
    while (j < sz && !b[j]) j++;
    char *out = malloc(zeros + sz - j + 1);
    while (k < zeros) out[k++] = '1';
    while (j < sz) out[k++] = B58[b[j++]];
    out[k] = 0;
    free(b);
    return out;
}

/* decodes exactly n bytes; 1 ok */
static int b58dec(const char *s, unsigned char *out, size_t n) {
    memset(out, 0, n);
    for (; *s; s++) {
        const char *q = strchr(B58, *s);
        if (!q) return 0;
        int carry = q - B58;
        for (size_t x = n; x-- > 0;) { carry += 58 * out[x]; out[x] = carry & 0xFF; carry >>= 8; }
        if (carry) return 0;
    }
    return 1;
}

static int pub_from_priv(const unsigned char priv[32], unsigned char pub[33]) {
    EC_GROUP *g = EC_GROUP_new_by_curve_name(NID_X9_62_prime256v1);
    BIGNUM *k = BN_bin2bn(priv, 32, NULL);
    EC_POINT *p = g ? EC_POINT_new(g) : NULL;
    int ok = p && k && !BN_is_zero(k) && BN_cmp(k, EC_GROUP_get0_order(g)) < 0
             && EC_POINT_mul(g, p, k, NULL, NULL, NULL)
             && EC_POINT_point2oct(g, p, POINT_CONVERSION_COMPRESSED, pub, 33, NULL) == 33;
    EC_POINT_free(p);
    BN_free(k);
    EC_GROUP_free(g);
    return ok;
}

static void sha256d(const unsigned char *in, size_t n, unsigned char out[32]) {
    SHA256(in, n, out);
    SHA256(out, 32, out);
}

int bc_wif_decode(const char *wif, unsigned char priv[32]) {
    unsigned char raw[37], chk[32], pub[33];
    if (!wif || !b58dec(wif, raw, sizeof raw) || raw[0] != 0x80) return 0;
    sha256d(raw, 33, chk);
    if (memcmp(chk, raw + 33, 4)) return 0;
    memcpy(priv, raw + 1, 32);
    return pub_from_priv(priv, pub);
}

static char *wif_encode(const unsigned char priv[32]) {
    unsigned char raw[37], h[32];
    raw[0] = 0x80;
    memcpy(raw + 1, priv, 32);
    sha256d(raw, 33, h);
    memcpy(raw + 33, h, 4);
    return b58enc(raw, sizeof raw);
}

static char *pub_encode(const unsigned char pub[33]) {
    unsigned char raw[37], h[32];
    memcpy(raw, pub, 33);
    SHA256(pub, 33, h);
    memcpy(raw + 33, h, 4);
    char *b = b58enc(raw, sizeof raw), *out = malloc(strlen(b) + 4);
    sprintf(out, "CVT%s", b);
    free(b);
    return out;
}

int bc_suggest_brain_key(char **brain, char **wif, char **pub) {
    static const char *cons = "BCDFGHJKLMNPRSTVWXYZ", *vow = "AEIOU";
    unsigned char r[64], h[64], priv[32], p[33];
    char words[16 * 7 + 3];
    size_t k = 0;
    do {
        if (RAND_bytes(r, sizeof r) != 1) return 0;
        k = 0;
        for (int w = 0; w < 16; w++) {          /* each word: three consonant-vowel syllables */
            for (int s = 0; s < 3; s++) {
                unsigned v = r[w * 4 + s] | (r[w * 4 + 3] >> (2 * s) & 3) << 8;
                words[k++] = cons[v % 20];
                words[k++] = vow[v / 20 % 5];
            }
            words[k++] = w < 15 ? ' ' : 0;
        }
        char seeded[sizeof words + 2];
        snprintf(seeded, sizeof seeded, "%s 0", words);
        SHA512((unsigned char *)seeded, strlen(seeded), h);
        SHA256(h, 64, priv);
    } while (!pub_from_priv(priv, p));
    *brain = strdup(words);
    *wif = wif_encode(priv);
    *pub = pub_encode(p);
    return 1;
}

char *bc_sign_hex(const unsigned char priv[32], const char *text) {
    unsigned char pub[33], sig[128];
    size_t sl = sizeof sig;
    char *hex = NULL;
    if (!pub_from_priv(priv, pub)) return NULL;
    BIGNUM *k = BN_bin2bn(priv, 32, NULL);
    OSSL_PARAM_BLD *bld = OSSL_PARAM_BLD_new();
    OSSL_PARAM_BLD_push_utf8_string(bld, OSSL_PKEY_PARAM_GROUP_NAME, "prime256v1", 0);
    OSSL_PARAM_BLD_push_BN(bld, OSSL_PKEY_PARAM_PRIV_KEY, k);
    OSSL_PARAM_BLD_push_octet_string(bld, OSSL_PKEY_PARAM_PUB_KEY, pub, 33);
    OSSL_PARAM *prm = OSSL_PARAM_BLD_to_param(bld);
    EVP_PKEY_CTX *pc = EVP_PKEY_CTX_new_from_name(NULL, "EC", NULL);
    EVP_PKEY *pk = NULL;
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    if (prm && pc && md && EVP_PKEY_fromdata_init(pc) > 0 && EVP_PKEY_fromdata(pc, &pk, EVP_PKEY_KEYPAIR, prm) > 0
        && EVP_DigestSignInit(md, NULL, EVP_sha256(), NULL, pk) > 0
        && EVP_DigestSign(md, sig, &sl, (const unsigned char *)text, strlen(text)) > 0) {
        hex = malloc(sl * 2 + 1);
        for (size_t i = 0; i < sl; i++) sprintf(hex + 2 * i, "%02x", sig[i]);
    }
    EVP_MD_CTX_free(md);
    EVP_PKEY_free(pk);
    EVP_PKEY_CTX_free(pc);
    OSSL_PARAM_free(prm);
    OSSL_PARAM_BLD_free(bld);
    BN_free(k);
    return hex;
}

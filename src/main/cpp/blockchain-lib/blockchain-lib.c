/*
 * blockchain-lib: the native side of com.mimero.crypviser.BlockchainImpl, a client of the
 * blockchain node's JSON-RPC 2.0 API over HTTP (libcurl). Parameters are positional strings.
 *
 * Peers: "ws://host:port" entries (BuildConfig.BLOCK_CHAIN_SERVER, passed by setInitialPeers or
 * read by initialize when it gets no server) are reached as http://host:port/rpc; a call tries
 * them in turn, starting with the last one that answered.
 *
 * Every call sets getLastError() to a BCConstants.BlockchainError value: 0 success, 1 no peer
 * answered, 3 a null or rejected argument, 8 a reply that is not JSON-RPC, 12 a WIF that does not
 * decode; the node's own error codes (5, 6, 7, 10, 11, ...) are passed through.
 *
 * Calls that act for an account (validKey, transfer, transferMsg, exchange, subscribeAccount,
 * setAccountPublicKey) add a last parameter: the hex ECDSA signature, made with the WIF's key,
 * of the method name and the other parameters joined by "\n" (see bc_keys.c).
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>
#include "bc.h"

#define JF(ret, name) JNIEXPORT ret JNICALL Java_com_mimero_crypviser_BlockchainImpl_##name
#define CL "com/mimero/crypviser/"

enum { OK = 0, CONNECTION = 1, INVALID_PARAM = 3, INTERNAL = 8, BAD_WIF = 12 };

static volatile int g_error = OK;
static char **g_peers;
static int g_npeers, g_cur;
static pthread_mutex_t g_mx = PTHREAD_MUTEX_INITIALIZER;

typedef struct { bc_sb body; const char *result, *data; } reply;

/* ---------- peers ---------- */

static char *to_http(const char *peer) {
    const char *rest = strstr(peer, "://") ? strstr(peer, "://") + 3 : peer;
    int tls = !strncmp(peer, "wss:", 4) || !strncmp(peer, "https:", 6);
    char *url = malloc(strlen(rest) + 16);
    sprintf(url, "%s://%s%s", tls ? "https" : "http", rest, strchr(rest, '/') ? "" : "/rpc");
    return url;
}

static void set_peers(JNIEnv *e, jobjectArray arr) {
    pthread_mutex_lock(&g_mx);
    for (int i = 0; i < g_npeers; i++) free(g_peers[i]);
    free(g_peers);
    g_npeers = arr ? (*e)->GetArrayLength(e, arr) : 0;
    g_peers = calloc(g_npeers + 1, sizeof *g_peers);
    g_cur = 0;
    for (int i = 0; i < g_npeers; i++) {
        jstring s = (*e)->GetObjectArrayElement(e, arr, i);
        const char *c = s ? (*e)->GetStringUTFChars(e, s, NULL) : NULL;
        g_peers[i] = to_http(c ? c : "");
        if (c) (*e)->ReleaseStringUTFChars(e, s, c);
    }
    pthread_mutex_unlock(&g_mx);
}

/* ---------- JSON-RPC over HTTP ---------- */

static size_t on_data(char *p, size_t sz, size_t n, void *b) {
    bc_sb_add(b, p, sz * n);
    return sz * n;
}

static int post(const char *url, const char *body, bc_sb *out) {
    CURL *c = curl_easy_init();
    struct curl_slist *h = curl_slist_append(NULL, "Content-Type: application/json");
    long code = 0;
    out->n = 0;
    bc_sb_add(out, "", 0);
    curl_easy_setopt(c, CURLOPT_URL, url);
    curl_easy_setopt(c, CURLOPT_PROXY, "");
    curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
    curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 5L);
    curl_easy_setopt(c, CURLOPT_TIMEOUT, 30L);
    curl_easy_setopt(c, CURLOPT_HTTPHEADER, h);
    curl_easy_setopt(c, CURLOPT_POSTFIELDS, body);
    curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, on_data);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, out);
    int ok = curl_easy_perform(c) == CURLE_OK && curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &code) == CURLE_OK && code == 200;
    curl_slist_free_all(h);
    curl_easy_cleanup(c);
    return ok;
}

/* Sends method(params) to url, or to the peers when url is NULL; fills r and returns the error. */
static int send_rpc(reply *r, const char *url, const char *method, const char *params) {
    bc_sb req = {0};
    int sent = 0;
    memset(r, 0, sizeof *r);
    bc_sb_str(&req, "{\"jsonrpc\":\"2.0\",\"id\":1,\"method\":");
    bc_sb_json(&req, method);
    bc_sb_str(&req, ",\"params\":");
    bc_sb_str(&req, params);
    bc_sb_str(&req, "}");
    if (url) {
        sent = post(url, req.s, &r->body);
    } else {
        pthread_mutex_lock(&g_mx);
        for (int i = 0; i < g_npeers && !sent; i++)
            if ((sent = post(g_peers[(g_cur + i) % g_npeers], req.s, &r->body))) g_cur = (g_cur + i) % g_npeers;
        pthread_mutex_unlock(&g_mx);
    }
    free(req.s);
    if (!sent) return g_error = CONNECTION;
    const char *err = bc_js_get(r->body.s, "error");
    r->result = bc_js_get(r->body.s, "result");
    if (err && strncmp(err, "null", 4)) {
        char *code = bc_js_str(bc_js_get(err, "code"));
        int c = code ? atoi(code) : 0;
        free(code);
        r->data = bc_js_get(err, "data");
        return g_error = c > 0 && c <= BAD_WIF ? c : INTERNAL;
    }
    return g_error = r->result ? OK : INTERNAL;
}

static char *jstr(JNIEnv *e, jstring s) {
    if (!s) return NULL;
    const jchar *c = (*e)->GetStringChars(e, s, NULL);
    char *u = bc_utf16_to_utf8(c, (*e)->GetStringLength(e, s));
    (*e)->ReleaseStringChars(e, s, c);
    return u;
}

static jstring newstr(JNIEnv *e, const char *utf8) {
    size_t n;
    unsigned short *u = bc_utf8_to_utf16(utf8 ? utf8 : "", &n);
    jstring s = (*e)->NewString(e, u, n);
    free(u);
    return s;
}

/*
 * Calls method with n jstring parameters (varargs). With a WIF (signed != 0), the WIF must
 * decode and the signature is appended. Returns the error, also kept for getLastError.
 */
static int call(JNIEnv *e, reply *r, const char *url, const char *method, int signed_, jstring wif, int n, ...) {
    bc_sb params = {0}, text = {0};
    unsigned char priv[32];
    int err = OK;
    va_list ap;
    memset(r, 0, sizeof *r);
    bc_sb_str(&params, "[");
    bc_sb_str(&text, method);
    va_start(ap, n);
    for (int i = 0; i < n; i++) {
        char *a = jstr(e, va_arg(ap, jstring));
        if (!a) err = INVALID_PARAM;
        if (i) bc_sb_str(&params, ",");
        bc_sb_json(&params, a ? a : "");
        bc_sb_str(&text, "\n");
        bc_sb_str(&text, a ? a : "");
        free(a);
    }
    va_end(ap);
    if (signed_ && err == OK) {
        char *w = jstr(e, wif), *sig = NULL;
        if (!w || !bc_wif_decode(w, priv) || !(sig = bc_sign_hex(priv, text.s))) err = BAD_WIF;
        else {
            bc_sb_str(&params, n ? "," : "");
            bc_sb_json(&params, sig);
        }
        free(w);
        free(sig);
    }
    bc_sb_str(&params, "]");
    err = err == OK ? send_rpc(r, url, method, params.s) : (g_error = err);
    free(params.s);
    free(text.s);
    return err;
}

static jstring result_string(JNIEnv *e, reply *r, int err) {
    char *s = bc_js_str(err == OK ? r->result : r->data);
    jstring j = newstr(e, s);
    free(s);
    free(r->body.s);
    return j;
}

static jstring result_raw(JNIEnv *e, reply *r, int err) {
    char *s = err == OK ? bc_js_raw(r->result) : NULL;
    jstring j = newstr(e, s);
    free(s);
    free(r->body.s);
    return j;
}

static int str_int(const char *v, int dflt) {
    char *s = bc_js_str(v);
    int i = s ? atoi(s) : dflt;
    free(s);
    return i;
}

/* ---------- BlockchainImpl ---------- */

/* strServer: a peer ("ws://host:port") or ""; with "" the peers are BuildConfig.BLOCK_CHAIN_SERVER. */
JF(void, initialize)(JNIEnv *e, jclass c, jstring server, jboolean testnet) {
    static int curl_ready;
    (void)c; (void)testnet;
    if (!curl_ready) curl_ready = curl_global_init(CURL_GLOBAL_DEFAULT) == CURLE_OK;
    char *s = jstr(e, server);
    if (s && *s) {
        jobjectArray a = (*e)->NewObjectArray(e, 1, (*e)->FindClass(e, "java/lang/String"), server);
        set_peers(e, a);
    } else {
        jclass bc = (*e)->FindClass(e, CL "cvcore/BuildConfig");
        jfieldID f = bc ? (*e)->GetStaticFieldID(e, bc, "BLOCK_CHAIN_SERVER", "[Ljava/lang/String;") : NULL;
        if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
        set_peers(e, f ? (*e)->GetStaticObjectField(e, bc, f) : NULL);
    }
    free(s);
    g_error = curl_ready ? OK : INTERNAL;
}

JF(jint, unInitialize)(JNIEnv *e, jclass c) {
    (void)c;
    set_peers(e, NULL);
    return g_error = OK;
}

JF(void, setInitialPeers)(JNIEnv *e, jclass c, jobjectArray peers) {
    (void)c;
    set_peers(e, peers);
    g_error = OK;
}

JF(jint, getLastError)(JNIEnv *e, jclass c) {
    (void)e; (void)c;
    return g_error;
}

JF(jobject, getSuggestedBrainKey)(JNIEnv *e, jclass c) {
    char *brain, *wif, *pub;
    (void)c;
    if (!bc_suggest_brain_key(&brain, &wif, &pub)) { g_error = INTERNAL; return NULL; }
    jclass k = (*e)->FindClass(e, CL "AccountBrainKeys");
    jmethodID m = (*e)->GetMethodID(e, k, "<init>", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    jobject o = (*e)->NewObject(e, k, m, newstr(e, brain), newstr(e, wif), newstr(e, pub));
    free(brain); free(wif); free(pub);
    g_error = OK;
    return o;
}

/* EUR per CVT, from the EUR asset's core exchange rate (base EUR / quote CVT), e.g. "0.50000" */
JF(jstring, cvt2eur)(JNIEnv *e, jclass c) {
    reply r;
    char out[32] = "";
    (void)c;
    if (call(e, &r, NULL, "list_assets", 0, NULL, 2, newstr(e, "EUR"), newstr(e, "1")) == OK) {
        const char *rate = bc_js_get(bc_js_get(bc_js_at(r.result, 0), "options"), "core_exchange_rate");
        char *b = bc_js_str(bc_js_get(bc_js_get(rate, "base"), "amount")), *q = bc_js_str(bc_js_get(bc_js_get(rate, "quote"), "amount"));
        if (b && q && atof(q) > 0) snprintf(out, sizeof out, "%.5f", atof(b) / atof(q));
        else g_error = INTERNAL;
        free(b); free(q);
    }
    free(r.body.s);
    return newstr(e, out);
}

/* transfer(from, to, amount, wif): moves amount CVT from -> to */
JF(void, transfer)(JNIEnv *e, jclass c, jstring from, jstring to, jstring amount, jstring wif) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_transfer", 1, wif, 4, from, to, amount, newstr(e, ""));
    free(r.body.s);
}

/* transferMsg(from, to, amount, message, wif): the same with a message kept in both histories */
JF(void, transferMsg)(JNIEnv *e, jclass c, jstring from, jstring to, jstring amount, jstring msg, jstring wif) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_transfer", 1, wif, 4, from, to, amount, msg);
    free(r.body.s);
}

/* exchange(from, exchangeAccount, amount, wif): a transfer to the exchange's account */
JF(void, exchange)(JNIEnv *e, jclass c, jstring from, jstring to, jstring amount, jstring wif) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_transfer", 1, wif, 4, from, to, amount, newstr(e, "exchange"));
    free(r.body.s);
}

/* validKey(account, wif): 0 when the WIF is the account's key, 12 when it does not decode, 7 when it is another key */
JF(void, validKey)(JNIEnv *e, jclass c, jstring account, jstring wif) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_valid_key", 1, wif, 1, account);
    free(r.body.s);
}

/* registerAccountWithRegistrarServer(registrarAddress, account, activePublicKey) */
JF(void, registerAccountWithRegistrarServer)(JNIEnv *e, jclass c, jstring registrar, jstring account, jstring pub) {
    reply r;
    char *reg = jstr(e, registrar), *url = reg && *reg ? to_http(reg) : NULL;
    (void)c;
    call(e, &r, url, "cv_register_account", 0, NULL, 2, account, pub);
    free(r.body.s); free(url); free(reg);
}

/* setAccountPublicKey(account, accountKey, amount, assetSymbol, wif): stores the key, paying amount */
JF(void, setAccountPublicKey)(JNIEnv *e, jclass c, jstring account, jstring key, jstring amount, jstring asset, jstring wif) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_set_public_key", 1, wif, 4, account, key, amount, asset);
    free(r.body.s);
}

/* subscribeAccount(account, accountKey, planId, amount, assetSymbol, wif) */
JF(void, subscribeAccount)(JNIEnv *e, jclass c, jstring account, jstring key, jint plan, jstring amount, jstring asset, jstring wif) {
    reply r;
    char p[16];
    (void)c;
    snprintf(p, sizeof p, "%d", (int)plan);
    call(e, &r, NULL, "cv_subscribe", 1, wif, 5, account, key, newstr(e, p), amount, asset);
    free(r.body.s);
}

JF(jobject, getAccountPublicKeyInfo)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    jobject o = NULL;
    (void)c;
    if (call(e, &r, NULL, "cv_key_info", 0, NULL, 1, account) == OK) {
        char *w = bc_js_str(bc_js_get(r.result, "witness")), *t = bc_js_str(bc_js_get(r.result, "timestamp"));
        jclass k = (*e)->FindClass(e, CL "AccountPublicKeyInfo");
        jmethodID m = (*e)->GetMethodID(e, k, "<init>", "(IILjava/lang/String;Ljava/lang/String;)V");
        o = (*e)->NewObject(e, k, m, str_int(bc_js_get(r.result, "block"), -1), str_int(bc_js_get(r.result, "trx"), -1), newstr(e, w), newstr(e, t));
        free(w); free(t);
    }
    free(r.body.s);
    return o;
}

/* the account's 64-character key for the ABC exchange; "" and 6 when none is set */
JF(jstring, getAccountPublicKey)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    return result_string(e, &r, call(e, &r, NULL, "cv_get_public_key", 0, NULL, 1, account));
}

JF(void, isAccount)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    call(e, &r, NULL, "cv_is_account", 0, NULL, 1, account);
    free(r.body.s);
}

/*
 * getAccountTransactionHistory(account, wif, known): the entries newer than the `known` oldest
 * ones, newest first. The WIF must decode (12 otherwise).
 */
JF(jobject, getAccountTransactionHistory)(JNIEnv *e, jclass c, jstring account, jstring wif, jint known) {
    reply r;
    unsigned char priv[32];
    char n[16], *w = jstr(e, wif);
    jobject list = NULL;
    int ok = w && bc_wif_decode(w, priv);
    (void)c;
    free(w);
    if (!ok) { g_error = BAD_WIF; return NULL; }
    snprintf(n, sizeof n, "%d", (int)known);
    if (call(e, &r, NULL, "cv_history", 0, NULL, 2, account, newstr(e, n)) == OK) {
        jclass al = (*e)->FindClass(e, "java/util/ArrayList"), tc = (*e)->FindClass(e, CL "AccountTransaction");
        jmethodID init = (*e)->GetMethodID(e, al, "<init>", "()V"), add = (*e)->GetMethodID(e, al, "add", "(Ljava/lang/Object;)Z");
        jmethodID tinit = (*e)->GetMethodID(e, tc, "<init>", "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        const char *t;
        list = (*e)->NewObject(e, al, init);
        for (int i = 0; (t = bc_js_at(r.result, i)); i++) {
            char *f[5];
            const char *keys[5] = {"amount", "account", "asset_id", "timestamp", "message"};
            jstring j[5];
            for (int k = 0; k < 5; k++) { f[k] = bc_js_str(bc_js_get(t, keys[k])); j[k] = newstr(e, f[k]); free(f[k]); }
            jobject tx = (*e)->NewObject(e, tc, tinit, str_int(bc_js_get(t, "block"), 0), j[0], j[1], j[2], j[3], j[4]);
            (*e)->CallBooleanMethod(e, list, add, tx);
            for (int k = 0; k < 5; k++) (*e)->DeleteLocalRef(e, j[k]);
            (*e)->DeleteLocalRef(e, tx);
        }
    }
    free(r.body.s);
    return list;
}

/* CVT balance, e.g. "30.00000" */
JF(jstring, getAccountBalance)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    return result_string(e, &r, call(e, &r, NULL, "cv_get_balance", 0, NULL, 1, account));
}

/* the account's whole history as JSON text */
JF(jstring, getTransactionHistory)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    return result_raw(e, &r, call(e, &r, NULL, "cv_history", 0, NULL, 2, account, newstr(e, "0")));
}

/* the chain's global properties as JSON text */
JF(jstring, getGlobalProperties)(JNIEnv *e, jclass c) {
    reply r;
    (void)c;
    return result_raw(e, &r, call(e, &r, NULL, "get_global_properties", 0, NULL, 1, newstr(e, "")));
}

/*
 * End of the paid or trial period, "yyyy-MM-ddTHH:mm:ss" UTC, "1970-01-01T00:00:00" with 6 when
 * no key is registered. The checked form also reports 11 once the period has ended.
 */
JF(jstring, getKeyExpiration)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    return result_string(e, &r, call(e, &r, NULL, "cv_get_key_expiration", 0, NULL, 2, account, newstr(e, "checked")));
}

JF(jstring, getKeyExpirationUnsecure)(JNIEnv *e, jclass c, jstring account) {
    reply r;
    (void)c;
    return result_string(e, &r, call(e, &r, NULL, "cv_get_key_expiration", 0, NULL, 2, account, newstr(e, "")));
}

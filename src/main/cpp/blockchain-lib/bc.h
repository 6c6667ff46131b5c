/* blockchain-lib: shared declarations of its three parts (util, keys, JNI client). */
#ifndef BC_H
#define BC_H
#include <stddef.h>

/* growable byte string, always NUL-terminated */
typedef struct { char *s; size_t n, cap; } bc_sb;
void bc_sb_add(bc_sb *b, const char *s, size_t n);
void bc_sb_str(bc_sb *b, const char *s);
void bc_sb_json(bc_sb *b, const char *utf8);   /* appends a quoted, escaped JSON string */

/* minimal JSON reader over text: each returns a pointer to a value inside the text, or NULL */
const char *bc_js_get(const char *obj, const char *key);
const char *bc_js_at(const char *arr, int i);
char *bc_js_str(const char *v);                /* malloc'd: string unescaped to UTF-8, other values as text; NULL for null/absent */
char *bc_js_raw(const char *v);                /* malloc'd raw JSON text of the value */

/* UTF-16 <-> UTF-8 (jstrings cross as UTF-16, JSON and signed text are UTF-8) */
char *bc_utf16_to_utf8(const unsigned short *s, size_t n);
unsigned short *bc_utf8_to_utf16(const char *s, size_t *n);

/* keys (prime256v1): WIF = Base58Check(0x80|priv32), public key = "CVT" + Base58(compressed33|sha256[0..4]) */
int bc_suggest_brain_key(char **brain, char **wif, char **pub);   /* 1 ok */
int bc_wif_decode(const char *wif, unsigned char priv[32]);       /* 1 ok */
char *bc_sign_hex(const unsigned char priv[32], const char *text); /* hex DER ECDSA-SHA256, NULL on failure */
#endif

/* blockchain-lib: string buffer, a minimal JSON reader/writer and UTF-8/UTF-16 conversion. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include "bc.h"

void bc_sb_add(bc_sb *b, const char *s, size_t n) {
    if (b->n + n + 1 > b->cap) {
        b->cap = (b->n + n + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    memcpy(b->s + b->n, s, n);
    b->n += n;
    b->s[b->n] = 0;
}

void bc_sb_str(bc_sb *b, const char *s) { bc_sb_add(b, s, strlen(s)); }

void bc_sb_json(bc_sb *b, const char *s) {
    char esc[8];
    bc_sb_add(b, "\"", 1);
    for (; *s; s++) {
        unsigned char c = (unsigned char)*s;
        if (c == '"' || c == '\\') { esc[0] = '\\'; esc[1] = c; bc_sb_add(b, esc, 2); }
        else if (c < 0x20) { snprintf(esc, sizeof esc, "\\u%04x", c); bc_sb_add(b, esc, 6); }
        else bc_sb_add(b, s, 1);
    }
    bc_sb_add(b, "\"", 1);
}

/* ---------- reader ---------- */

static const char *ws(const char *p) {
    while (p && (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r')) p++;
    return p;
}

static const char *skip_str(const char *p) {
    for (p++; *p && *p != '"'; p++)
        if (*p == '\\' && p[1]) p++;
    return *p ? p + 1 : NULL;
}

static const char *skip(const char *p) {
    p = ws(p);
    if (!p || !*p) return NULL;
    if (*p == '"') return skip_str(p);
    if (*p == '{' || *p == '[') {
        char close = *p == '{' ? '}' : ']';
        p = ws(p + 1);
        if (*p == close) return p + 1;
        for (;;) {
            if (close == '}') {
                if (*p != '"' || !(p = ws(skip_str(p))) || *p != ':') return NULL;
                p++;
            }
            if (!(p = ws(skip(p)))) return NULL;
            if (*p == ',') { p = ws(p + 1); continue; }
            return *p == close ? p + 1 : NULL;
        }
    }
    while (*p && !strchr(",}] \t\r\n", *p)) p++;
    return p;
}

const char *bc_js_get(const char *o, const char *key) {
    size_t kl = strlen(key);
    o = ws(o);
    if (!o || *o != '{') return NULL;
    o = ws(o + 1);
    while (o && *o == '"') {
        const char *k = o + 1, *e = skip_str(o), *v;
        if (!e || *(v = ws(e)) != ':') return NULL;
        v = ws(v + 1);
        if ((size_t)(e - 1 - k) == kl && !memcmp(k, key, kl)) return v;
        o = ws(skip(v));
        if (!o || *o != ',') return NULL;
        o = ws(o + 1);
    }
    return NULL;
}

const char *bc_js_at(const char *a, int i) {
    a = ws(a);
    if (!a || *a != '[') return NULL;
    a = ws(a + 1);
    if (*a == ']') return NULL;
    for (; i > 0; i--) {
        a = ws(skip(a));
        if (!a || *a != ',') return NULL;
        a = ws(a + 1);
    }
    return a;
}

char *bc_js_raw(const char *v) {
    const char *e = skip(v);
    if (!v || !e) return NULL;
    v = ws(v);
    char *r = malloc(e - v + 1);
    memcpy(r, v, e - v);
    r[e - v] = 0;
    return r;
}

static int hex4(const char *p) {
    int v = 0;
    for (int i = 0; i < 4; i++) {
        char c = p[i];
        v = v * 16 + (c >= '0' && c <= '9' ? c - '0' : c >= 'a' && c <= 'f' ? c - 'a' + 10 : c >= 'A' && c <= 'F' ? c - 'A' + 10 : -1000);
    }
    return v < 0 ? 0xFFFD : v;
}

static void put_utf8(bc_sb *b, unsigned cp) {
    char u[4];
    if (cp < 0x80) { u[0] = cp; bc_sb_add(b, u, 1); }
    else if (cp < 0x800) { u[0] = 0xC0 | cp >> 6; u[1] = 0x80 | (cp & 63); bc_sb_add(b, u, 2); }
    else if (cp < 0x10000) { u[0] = 0xE0 | cp >> 12; u[1] = 0x80 | (cp >> 6 & 63); u[2] = 0x80 | (cp & 63); bc_sb_add(b, u, 3); }
    else { u[0] = 0xF0 | cp >> 18; u[1] = 0x80 | (cp >> 12 & 63); u[2] = 0x80 | (cp >> 6 & 63); u[3] = 0x80 | (cp & 63); bc_sb_add(b, u, 4); }
}

char *bc_js_str(const char *v) {
    v = ws(v);
    if (!v || !*v || !strncmp(v, "null", 4)) return NULL;
    if (*v != '"') return bc_js_raw(v);
    bc_sb b = {0};
    bc_sb_add(&b, "", 0);
    for (v++; *v && *v != '"'; v++) {
        if (*v != '\\') { bc_sb_add(&b, v, 1); continue; }
        switch (*++v) {
        case 'b': bc_sb_add(&b, "\b", 1); break;
        case 'f': bc_sb_add(&b, "\f", 1); break;
        case 'n': bc_sb_add(&b, "\n", 1); break;
        case 'r': bc_sb_add(&b, "\r", 1); break;
        case 't': bc_sb_add(&b, "\t", 1); break;
        case 'u': {
            unsigned cp = hex4(v + 1);
            v += 4;
            if (cp >= 0xD800 && cp < 0xDC00 && v[1] == '\\' && v[2] == 'u') {
                unsigned lo = hex4(v + 3);
                if (lo >= 0xDC00 && lo < 0xE000) { cp = 0x10000 + ((cp - 0xD800) << 10) + (lo - 0xDC00); v += 6; }
            }
            put_utf8(&b, cp);
            break;
        }
        case 0: v--; break;
        default: bc_sb_add(&b, v, 1);
        }
    }
    return b.s;
}

/* ---------- UTF-16 <-> UTF-8 ---------- */

char *bc_utf16_to_utf8(const unsigned short *s, size_t n) {
    bc_sb b = {0};
    bc_sb_add(&b, "", 0);
    for (size_t i = 0; i < n; i++) {
        unsigned cp = s[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] < 0xE000)
            cp = 0x10000 + ((cp - 0xD800) << 10) + (s[++i] - 0xDC00);
        put_utf8(&b, cp);
    }
    return b.s;
}

unsigned short *bc_utf8_to_utf16(const char *str, size_t *n) {
    const unsigned char *s = (const unsigned char *)str;
    unsigned short *out = malloc((strlen(str) + 1) * sizeof *out);
    size_t k = 0;
    while (*s) {
        unsigned cp = *s++, more = cp >= 0xF0 ? 3 : cp >= 0xE0 ? 2 : cp >= 0xC0 ? 1 : 0;
        if (more) cp &= 0x3F >> more;
        for (; more && (*s & 0xC0) == 0x80; more--) cp = cp << 6 | (*s++ & 63);
        if (more) cp = 0xFFFD;
        if (cp >= 0x10000) { out[k++] = 0xD800 + ((cp - 0x10000) >> 10); cp = 0xDC00 + ((cp - 0x10000) & 0x3FF); }
        out[k++] = cp;
    }
    *n = k;
    return out;
}

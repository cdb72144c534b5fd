/* Stand-in for libsogouime, the native input engine behind com.sohu.inputmethod.engine.IMEInterface,
 * which can't be had. Only the 13 natives the app reaches are here. It keeps the typed keys as the
 * composing text and looks words up in Debian's rime-data tables: pinyin_simp (word, pinyin, weight)
 * for full pinyin letters and phone keypad digits (whose matching spellings are the code candidates),
 * stroke (character, h/s/p/n/z codes) for the stroke keys '1'-'5' and the wildcard '6'. English mode
 * offers the words of Debian's wamerican list that start with the typed letters, or whose first
 * letters match the typed keypad digits, shorter words first. Pages hold 32 words. It has no key,
 * so native_setup returns false.
 * With parameter 3 (prediction) set since native_setup, a word selection that uses up the keys
 * leaves as candidates the rest of each pinyin_simp word that starts with the committed word, by
 * weight (association).
 * Double-pinyin schemes, other parameters and the user dictionary save are accepted and ignored. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <ctype.h>

#define RIME "/usr/share/rime-data/"
#define WORDS "/usr/share/dict/american-english"
#define PAGE 32
#define MAXKEYS 64
#define MAXRES 1024
#define MAXCODES 64
/* status bits read by IMEInterface */
#define COMPOSING 1
#define WORD 2
#define CODE 4
#define COMMITTED 8
#define PAGED 16
#define LAST 32
#define FIRST 64

typedef struct { jchar *word; int wlen; char *code; int clen; int weight; } Entry;
typedef struct { Entry *e; int n; } Table;
typedef struct { Entry *e; int used; } Match;

static Table pinyin, stroke, english;
static int charWeight[65536];
static char *syllables[1024];
static int nsyl;
static int loaded;

static int type = 2;                 /* 1 English, 2 pinyin, 3 stroke */
static char keys[MAXKEYS + 1];
static int nkeys, page, nres, ncodes, codeAt, predict;
static Match res[MAXRES], all[200000];
static char *codes[MAXCODES];
static const char *pad[] = { "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };

static int utf16(const char *s, jchar *out) {
    int n = 0;
    const unsigned char *p = (const unsigned char *) s;
    while (*p) {
        unsigned c = *p++;
        if (c >= 0xF0) { c = (c & 7) << 18; c |= (*p++ & 0x3F) << 12; c |= (*p++ & 0x3F) << 6; c |= *p++ & 0x3F; }
        else if (c >= 0xE0) { c = (c & 15) << 12; c |= (*p++ & 0x3F) << 6; c |= *p++ & 0x3F; }
        else if (c >= 0xC0) { c = (c & 31) << 6; c |= *p++ & 0x3F; }
        if (c >= 0x10000) { c -= 0x10000; out[n++] = 0xD800 + (c >> 10); out[n++] = 0xDC00 + (c & 0x3FF); }
        else out[n++] = c;
    }
    return n;
}

/* Reads "word<TAB>code[<TAB>weight]" lines after the "..." header end; spaces in codes are dropped. */
static void readTable(const char *path, Table *t) {
    FILE *f = fopen(path, "r");
    char line[512], *word, *code, *w;
    int body = 0, cap = 0;
    jchar buf[128];
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        if (!body) { body = !strcmp(line, "..."); continue; }
        if (!line[0] || line[0] == '#' || !(code = strchr(line, '\t'))) continue;
        *code++ = 0;
        word = line;
        if ((w = strchr(code, '\t'))) *w++ = 0;
        if (t->n == cap) t->e = realloc(t->e, (cap = cap ? cap * 2 : 65536) * sizeof(Entry));
        Entry *e = &t->e[t->n++];
        e->wlen = utf16(word, buf);
        e->word = malloc(e->wlen * sizeof(jchar));
        memcpy(e->word, buf, e->wlen * sizeof(jchar));
        e->weight = w ? atoi(w) : 0;
        if (t == &pinyin && e->wlen == 1) {
            if (e->weight > charWeight[buf[0]]) charWeight[buf[0]] = e->weight;
            int i;
            for (i = 0; i < nsyl && strcmp(syllables[i], code); i++);
            if (i == nsyl && nsyl < 1024) syllables[nsyl++] = strdup(code);
        }
        char *c = e->code = malloc(strlen(code) + 1);
        for (w = code; *w; w++) if (*w != ' ') *c++ = *w;
        *c = 0;
        e->clen = c - e->code;
    }
    fclose(f);
}

/* One word a line; words with other than the letters a-z are left out. The code is the word in
 * lower case, the weight its length, negated, so that shorter words come first. */
static void readWords(const char *path, Table *t) {
    FILE *f = fopen(path, "r");
    char line[128], code[128];
    jchar buf[128];
    int cap = 0, i;
    if (!f) return;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        for (i = 0; line[i] && isalpha((unsigned char) line[i]); i++) code[i] = tolower((unsigned char) line[i]);
        if (line[i] || !i) continue;
        code[i] = 0;
        if (t->n == cap) t->e = realloc(t->e, (cap = cap ? cap * 2 : 65536) * sizeof(Entry));
        Entry *e = &t->e[t->n++];
        e->wlen = utf16(line, buf);
        e->word = malloc(e->wlen * sizeof(jchar));
        memcpy(e->word, buf, e->wlen * sizeof(jchar));
        e->code = strdup(code);
        e->clen = i;
        e->weight = -e->clen;
    }
    fclose(f);
}

static void load(void) {
    if (loaded) return;
    loaded = 1;
    readTable(RIME "pinyin_simp.dict.yaml", &pinyin);
    readTable(RIME "stroke.dict.yaml", &stroke);
    readWords(WORDS, &english);
    for (int i = 0; i < stroke.n; i++)
        stroke.e[i].weight = stroke.e[i].wlen == 1 ? charWeight[stroke.e[i].word[0]] : 0;
}

/* Does typed key k stand for code letter c? */
static int matches(char k, char c) {
    if (type == 3) return k == '6' || "hspnz"[k - '1'] == c;
    if (k >= '2' && k <= '9') return strchr(pad[k - '2'], c) != NULL;
    return tolower(k) == c;
}

/* Full matches (all keys used) come first, exact length before longer codes, then by weight;
 * then words using a leading part of the keys, the most keys first. */
static int rank(const void *a, const void *b) {
    const Match *x = a, *y = b;
    int fx = x->used == nkeys, fy = y->used == nkeys;
    if (fx != fy) return fy - fx;
    if (!fx && x->used != y->used) return y->used - x->used;
    if (fx && (x->e->clen == nkeys) != (y->e->clen == nkeys)) return (y->e->clen == nkeys) - (x->e->clen == nkeys);
    if (x->e->weight != y->e->weight) return y->e->weight - x->e->weight;
    return x->e < y->e ? -1 : x->e > y->e;
}

/* Sorts the first n of all into res, each word once. */
static void keep(int n) {
    qsort(all, n, sizeof(Match), rank);
    for (int i = 0, k; i < n && nres < MAXRES; i++) {
        for (k = 0; k < nres; k++)
            if (res[k].e->wlen == all[i].e->wlen && !memcmp(res[k].e->word, all[i].e->word, all[i].e->wlen * sizeof(jchar))) break;
        if (k == nres) res[nres++] = all[i];
    }
}

static void search(void) {
    int n = 0, i, j;
    nres = ncodes = 0;
    page = 0;
    if (!nkeys) return;
    Table *t = type == 3 ? &stroke : type == 1 ? &english : &pinyin;
    for (i = 0; i < t->n && n < 200000; i++) {
        Entry *e = &t->e[i];
        int len = e->clen < nkeys ? e->clen : nkeys;
        for (j = 0; j < len && matches(keys[j], e->code[j]); j++);
        if (j < len || (type != 2 && e->clen < nkeys)) continue;
        all[n].e = e; all[n++].used = len;
    }
    keep(n);
    /* Spellings for the first keypad digit: the syllables the keys from there cover, longest
     * first, then that digit's letters. */
    for (codeAt = 0; codeAt < nkeys && (keys[codeAt] < '2' || keys[codeAt] > '9'); codeAt++);
    if (type != 2 || codeAt == nkeys) return;
    for (int len = nkeys - codeAt; len > 1; len--)
        for (i = 0; i < nsyl && ncodes < MAXCODES; i++) {
            if ((int) strlen(syllables[i]) != len) continue;
            for (j = 0; j < len && matches(keys[codeAt + j], syllables[i][j]); j++);
            if (j == len) codes[ncodes++] = syllables[i];
        }
    static char letters[4][2];
    for (i = 0; pad[keys[codeAt] - '2'][i] && ncodes < MAXCODES; i++) {
        letters[i][0] = pad[keys[codeAt] - '2'][i];
        codes[ncodes++] = letters[i];
    }
}

/* With no keys left: the words after w in the table words that start with it. */
static void associate(const jchar *w, int len) {
    static Entry tails[MAXRES];
    int n = 0, i;
    for (i = 0; i < pinyin.n && n < 200000; i++)
        if (pinyin.e[i].wlen > len && !memcmp(pinyin.e[i].word, w, len * sizeof(jchar))) {
            all[n].e = &pinyin.e[i]; all[n++].used = len;
        }
    keep(n);
    for (i = 0; i < nres; i++) {
        tails[i] = *res[i].e;
        tails[i].word += len; tails[i].wlen -= len;
        res[i].e = &tails[i]; res[i].used = 0;
    }
}

static int status(void) {
    int st = 0, left = nres - page * PAGE;
    if (nkeys) st |= COMPOSING;
    if (left > 0) st |= WORD | PAGED;
    if (ncodes) st |= CODE;
    if (page == 0) st |= FIRST;
    /* only a short page is marked last: a full last page is left open, and the page-down after it
     * finds nothing */
    if (left > 0 && left < PAGE) st |= LAST;
    return st;
}

JNIEXPORT jboolean JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_native_1setup(JNIEnv *env, jobject o, jobject ctx) {
    load();
    predict = 0;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_native_1finalize(JNIEnv *env, jobject o) {
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_open(JNIEnv *env, jobject o, jstring u, jstring d, jstring r) {
    load();
    return 0;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_resetNative(JNIEnv *env, jobject o) {
    nkeys = 0;
    search();
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_setModeNative(JNIEnv *env, jobject o, jint mode) {
    load();
    if ((mode & 255) != type) {
        type = mode & 255;
        nkeys = 0;
        search();
    }
    return 0;
}

/* Keys come with type 0. -255 selects: type 0x1000000|pos a spelling, 0x10000|index a word (its
 * keys are dropped; an association word has none). -221 goes back to the first page, -222 pages
 * down (0 when there is no next). */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_handleInputNative__III(JNIEnv *env, jobject o, jint action, jint input, jint t) {
    load();
    if (action == -222) {
        if ((page + 1) * PAGE >= nres) return 0;
        page++;
        return status();
    }
    if (action == -221) page = 0;
    else if (action == -255 && (t & 0x1000000)) {
        int pos = t & 0xFFFF;
        if (pos >= ncodes) return status();
        memcpy(keys + codeAt, codes[pos], strlen(codes[pos]));
        search();
    } else if (action == -255 && (t & 0x10000)) {
        int i = t & 0xFFFF;
        if (i >= nres) return status();
        Entry *e = res[i].e;
        nkeys -= res[i].used;
        memmove(keys, keys + res[i].used, nkeys);
        search();
        if (!nkeys && predict) associate(e->word, e->wlen);
        if (!nkeys) return nres ? COMMITTED | status() : COMMITTED;
    } else if (action >= 0 && t == 0 && nkeys < MAXKEYS) {
        char k = action;
        int ok = type == 3 ? k >= '1' && k <= '6'
                : (k >= 'a' && k <= 'z') || (k >= '2' && k <= '9') || (type == 1 && k >= 'A' && k <= 'Z');
        if (ok) {
            keys[nkeys++] = k;
            search();
        }
    }
    return status();
}

/* Words: [len][chars][info][count][d_hi][d_lo][g_hi][g_lo]; codes: [len][chars]. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_getCandidatesNative(JNIEnv *env, jobject o, jcharArray out, jint oldNew, jint limit, jint kind) {
    int cap = (*env)->GetArrayLength(env, out), at = 0, n = 0;
    jchar *b = (*env)->GetCharArrayElements(env, out, NULL);
    if (kind == WORD) {
        for (int i = page * PAGE; i < nres && n < limit && n < PAGE; i++, n++) {
            Entry *e = res[i].e;
            if (at + e->wlen + 7 > cap) break;
            b[at++] = e->wlen;
            memcpy(b + at, e->word, e->wlen * sizeof(jchar));
            at += e->wlen;
            memset(b + at, 0, 6 * sizeof(jchar));
            at += 6;
        }
    } else if (kind == CODE) {
        for (; n < ncodes && n < limit; n++) {
            int len = strlen(codes[n]);
            if (at + len + 1 > cap) break;
            b[at++] = len;
            for (int j = 0; j < len; j++) b[at++] = codes[n][j];
        }
    }
    (*env)->ReleaseCharArrayElements(env, out, b, 0);
    return n;
}

/* NUL-terminated: digits show as the letters of the best word's spelling, strokes as their shapes,
 * letters as typed. */
JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_getComposingTextNative(JNIEnv *env, jobject o, jcharArray out, jint limit) {
    static const jchar shapes[] = { 0x4E00, 0x4E28, 0x4E3F, 0x4E36, 0x3125, '*' };
    int cap = (*env)->GetArrayLength(env, out), n = nkeys;
    if (n > limit - 1) n = limit - 1;
    if (n > cap - 1) n = cap - 1;
    if (n < 0) return 0;
    jchar *b = (*env)->GetCharArrayElements(env, out, NULL);
    for (int i = 0; i < n; i++) {
        char k = keys[i];
        if (type == 3) b[i] = shapes[k - '1'];
        else if (k >= '2' && k <= '9') {
            Entry *e = nres && res[0].used == nkeys ? res[0].e : NULL;
            b[i] = e && i < e->clen ? e->code[i] : pad[k - '2'][0];
        } else b[i] = k;
    }
    b[n] = 0;
    (*env)->ReleaseCharArrayElements(env, out, b, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_setParameter(JNIEnv *env, jobject o, jint param, jint value) {
    if (param == 3) predict = value;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_getCandidateInfo(JNIEnv *env, jobject o, jint index, jint info) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_setHardHBEnable(JNIEnv *env, jobject o, jboolean enable) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_saveUserDict(JNIEnv *env, jobject o) {
}

JNIEXPORT void JNICALL Java_com_sohu_inputmethod_engine_IMEInterface_selectDoubleInputSchemeNative(JNIEnv *env, jobject o, jint scheme) {
}

/*
 * Plain stand-in for the REPCoder library (the maker's repcoder64 DLL), which can't be had here.
 * It is not the reporting engine: there are no report windows, no designer and no database.
 * A report that is "shown" is a line on stdout, the explorer lists a folder's *.sfm files,
 * a report's description is the text of its file, a result file is the report's text
 * followed by the blob text, and the calculator (rcalc_*) runs a plain script of `name = value`
 * lines, not the maker's script language. The library is an unlicensed copy: the demo flag stays on.
 * The Maven build compiles it into target/librepcoder64.so, which Repcoder_lib loads through JNA.
 *
 * How JNA hands the arguments over: a WString as const wchar_t*, a WString[] as wchar_t**,
 * a Java char[] buffer as 16-bit units, a Java long as int64_t, booleans as int 0/1.
 */
#define _DEFAULT_SOURCE
#include <ctype.h>
#include <dirent.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <time.h>
#include <wchar.h>

/* the last error, read through rcalc_get_error_text_len and rcalc_copy_error_text */
static char last_error[2048];

/* the session's settings */
static char *user, *pass, *role, *charset, *logo, *bde_netdir;
static int logo_type, fbclient_thread_safe, ibclient_thread_safe, dialog_fonts, user_interface_lang;

static int open_count;

static void set_error(const char *format, ...)
{
    va_list args;
    va_start(args, format);
    vsnprintf(last_error, sizeof last_error, format, args);
    va_end(args);
}

/* a wide string from Java as UTF-8, to be freed */
static char *utf8(const wchar_t *w)
{
    char *s = malloc(4 * (w ? wcslen(w) : 0) + 1), *p = s;
    for (; w && *w; w++) {
        uint32_t c = (uint32_t)*w;
        if (c >= 0xD800 && c < 0xDC00 && w[1] >= 0xDC00 && w[1] < 0xE000)
            c = 0x10000 + ((c - 0xD800) << 10) + ((uint32_t)*++w - 0xDC00);
        if (c < 0x80) *p++ = (char)c;
        else {
            int more = c < 0x800 ? 1 : c < 0x10000 ? 2 : 3;
            *p++ = (char)(((0xF80 >> more) & 0xFF) | (c >> (6 * more)));
            while (more--) *p++ = (char)(0x80 | ((c >> (6 * more)) & 0x3F));
        }
    }
    *p = 0;
    return s;
}

/* writes UTF-8 text as UTF-16 into a Java char[] buffer, at most len units with the closing 0;
   without a buffer it only counts. Returns the length of the text in UTF-16 units. */
static int utf16(const char *s, uint16_t *buffer, int len)
{
    const unsigned char *p = (const unsigned char *)s;
    int n = 0;
    while (*p) {
        uint32_t c = *p++;
        int more = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
        if (more) c &= 0x3F >> more;
        while (more-- && (*p & 0xC0) == 0x80) c = (c << 6) | (*p++ & 0x3F);
        if (c >= 0x10000) {
            if (buffer && n < len - 1) buffer[n] = (uint16_t)(0xD800 + ((c - 0x10000) >> 10));
            n++;
            c = 0xDC00 + (c & 0x3FF);
        }
        if (buffer && n < len - 1) buffer[n] = (uint16_t)c;
        n++;
    }
    if (buffer && len > 0) buffer[n < len ? n : len - 1] = 0;
    return n;
}

/* copies a text into a Java char[] buffer; returns 1 when it copied */
static int copy_text(const char *s, uint16_t *buffer, int len)
{
    if (!s || !buffer || len <= 0) return 0;
    utf16(s, buffer, len);
    return 1;
}

/* a file's whole text, to be freed; NULL with the last error when it can't be read */
static char *read_file(const char *name)
{
    FILE *f = fopen(name, "rb");
    char *s = NULL;
    size_t n = 0, got = 0;
    if (f) {
        do {
            s = realloc(s, n + 4097);
            got = fread(s + n, 1, 4096, f);
            n += got;
        } while (got == 4096);
        if (ferror(f)) {
            free(s);
            s = NULL;
        } else s[n] = 0;
        fclose(f);
    }
    if (!s) set_error("cannot read %s", name);
    return s;
}

/* a report's text; a report call starts here, so the last error is cleared first */
static char *report_text(const wchar_t *report_file)
{
    char *name = utf8(report_file), *text;
    last_error[0] = 0;
    text = read_file(name);
    free(name);
    return text;
}

static void put_params(FILE *out, const char *format, int count, const int *indexes, const wchar_t **values)
{
    int i;
    for (i = 0; i < count && indexes && values; i++) {
        char *value = utf8(values[i]);
        fprintf(out, format, indexes[i], value);
        free(value);
    }
}

/* "shows" a report as a line on stdout; 0 with the last error when its file can't be read */
static int show(const char *call, const wchar_t *report_file, int count, const int *indexes,
                const wchar_t **values, const wchar_t *parameters)
{
    char *text = report_text(report_file), *name = utf8(report_file), *p = utf8(parameters);
    int ok = text != NULL;
    if (ok) {
        printf("%s: %s", call, name);
        put_params(stdout, " %d=%s", count, indexes, values);
        if (*p) printf(" %s", p);
        if (user && *user) printf(" user=%s", user);
        if (role && *role) printf(" role=%s", role);
        printf("\n");
        fflush(stdout);
        open_count++;
    }
    free(p);
    free(name);
    free(text);
    return ok;
}

static int is_report(const struct dirent *entry)
{
    size_t n = strlen(entry->d_name);
    return n > 4 && strcasecmp(entry->d_name + n - 4, ".sfm") == 0;
}

/* lists the folder's report files on stdout; the last error when it can't be read */
static void explore(const char *call, const wchar_t *dir, int count, const int *indexes, const wchar_t **values)
{
    char *name = utf8(dir);
    struct dirent **list;
    int n, i;
    last_error[0] = 0;
    n = scandir(name, &list, is_report, alphasort);
    if (n < 0) set_error("cannot read folder %s", name);
    else {
        printf("%s: %s\n", call, name);
        for (i = 0; i < n; i++) {
            printf("  %s", list[i]->d_name);
            put_params(stdout, " %d=%s", count, indexes, values);
            printf("\n");
            free(list[i]);
        }
        free(list);
        fflush(stdout);
    }
    free(name);
}

/* writes the result file: the report's text, the parameters and the blob text */
static int create(const wchar_t *report_file, const wchar_t *result_file, const wchar_t *blob_text, int count,
                  const int *indexes, const wchar_t **values, uint16_t *error_message, int error_message_len)
{
    char *text = report_text(report_file), *name = utf8(result_file), *blob = utf8(blob_text);
    FILE *f = text ? fopen(name, "wb") : NULL;
    int ok = 0;
    if (f) {
        fputs(text, f);
        put_params(f, "%d=%s\n", count, indexes, values);
        fputs(blob, f);
        ok = fclose(f) == 0;
    }
    if (text && !ok) set_error("cannot write %s", name);
    if (!ok) copy_text(last_error, error_message, error_message_len);
    free(blob);
    free(name);
    free(text);
    return ok;
}

static void keep(char **setting, const wchar_t *value)
{
    free(*setting);
    *setting = utf8(value);
}

int repc_init(void)
{
    return 1;
}

void repc_exit(void)
{
    open_count = 0;
}

int repc_open_report(int parent_window, int show_data, const wchar_t *report_file, int preview, int parameter_count,
                     const int *parameter_indexes, const wchar_t **parameter_values, int graphic_mode,
                     int enable_sorting, int enable_filtering, int modal, int reopen_report)
{
    return show("repc_open_report", report_file, parameter_count, parameter_indexes, parameter_values, NULL);
}

int repc_open_report2(int parent_window, int show_data, const wchar_t *report_file, int preview, const wchar_t *parameters,
                      int graphic_mode, int enable_sorting, int enable_filtering, int modal, int reopen_report)
{
    return show("repc_open_report2", report_file, 0, NULL, NULL, parameters);
}

int repc_call_report(int parent_window, int allow_database_selection, const wchar_t *report_file, int modal)
{
    return show("repc_call_report", report_file, 0, NULL, NULL, NULL);
}

int repc_call_report_param(int parent_window, int allow_database_selection, const wchar_t *report_file, int modal,
                           int parameter_count, const int *parameter_indexes, const wchar_t **parameter_values,
                           int exit_on_input_error)
{
    return show("repc_call_report_param", report_file, parameter_count, parameter_indexes, parameter_values, NULL);
}

int repc_call_report_param2(int parent_window, int allow_database_selection, const wchar_t *report_file, int modal,
                            const wchar_t *parameters, int exit_on_input_error)
{
    return show("repc_call_report_param2", report_file, 0, NULL, NULL, parameters);
}

void repc_explorer(int parent_window, int free_browsing, const wchar_t *dir, int verbose_descriptions, int enable_deleting)
{
    explore("repc_explorer", dir, 0, NULL, NULL);
}

void repc_explorer_param(int parent_window, int show_data, const wchar_t *dir, int preview, int graphic_mode,
                         int parameter_count, const int *parameter_indexes, const wchar_t **parameter_values,
                         int ignore_loaddefault)
{
    explore("repc_explorer_param", dir, parameter_count, parameter_indexes, parameter_values);
}

int repc_get_report_desc_len(const wchar_t *report_file)
{
    char *text = report_text(report_file);
    int n = text ? utf16(text, NULL, 0) : 0;
    free(text);
    return n;
}

int repc_get_report_desc(const wchar_t *report_file, uint16_t *buffer, int buffer_len)
{
    char *text = report_text(report_file);
    int ok = copy_text(text, buffer, buffer_len);
    free(text);
    return ok;
}

int repc_get_open_count(void)
{
    return open_count;
}

int repc_can_exit(void)
{
    return open_count == 0;
}

void repc_set_user(const wchar_t *value) { keep(&user, value); }
void repc_set_pass(const wchar_t *value) { keep(&pass, value); }
void repc_set_role(const wchar_t *value) { keep(&role, value); }
void repc_set_charset(const wchar_t *value) { keep(&charset, value); }
void repc_set_bde_netdir(const wchar_t *value) { keep(&bde_netdir, value); }

void repc_set_logo(const wchar_t *file, int type)
{
    keep(&logo, file);
    logo_type = type;
}

void repc_set_fbclient_thread_safe(int state) { fbclient_thread_safe = state; }
void repc_set_ibclient_thread_safe(int state) { ibclient_thread_safe = state; }
void repc_set_dialog_fonts(int state) { dialog_fonts = state; }
void repc_set_user_interface_lang(int lang) { user_interface_lang = lang; }

/* an unlicensed copy: always the demo */
int repc_get_demo(void)
{
    return 1;
}

int repc_set_demo(int demo)
{
    return repc_get_demo();
}

int repc_create_result(const wchar_t *report_file, const wchar_t *result_file, const wchar_t *blob_text,
                       uint16_t *error_message, int error_message_len)
{
    return create(report_file, result_file, blob_text, 0, NULL, NULL, error_message, error_message_len);
}

int repc_create_result_param(const wchar_t *report_file, const wchar_t *result_file, const wchar_t *blob_text,
                             int parameter_count, const int *parameter_indexes, const wchar_t **parameter_values,
                             uint16_t *error_message, int error_message_len)
{
    return create(report_file, result_file, blob_text, parameter_count, parameter_indexes, parameter_values,
                  error_message, error_message_len);
}

/* the setup wizard is a designer window: the stand-in only says what it would open */
int repc_admin_setup(int static_mode, const wchar_t *connect_string, const wchar_t *dll_path, const wchar_t *dll_name,
                     const wchar_t *connstr_params, const wchar_t *db_params, const wchar_t *rep_params1,
                     const wchar_t *rep_params2, const wchar_t *def_lang, int with_sub, int show_designer)
{
    char *connect = utf8(connect_string), *params = utf8(db_params);
    int ok = *connect != 0;
    last_error[0] = 0;
    if (ok) {
        printf("repc_admin_setup: %s %s\n", connect, params);
        fflush(stdout);
    } else set_error("repc_admin_setup: no connect string");
    free(params);
    free(connect);
    return ok;
}

int rcalc_get_error_text_len(void)
{
    return utf16(last_error, NULL, 0);
}

int rcalc_copy_error_text(uint16_t *buffer, int buffer_len)
{
    return copy_text(last_error, buffer, buffer_len);
}

/*
 * The calculator. The real script language is the maker's; the stand-in reads a plain script:
 * one output a line, `name = value`, where the value is a literal or the name of an input.
 * Literals: 'text' VARCHAR, 42 INTEGER, 1.5e3 DOUBLE PRECISION, 12.50 NUMERIC (scale 2, 1250),
 * 2026-12-11 10:30:00[.250] TIMESTAMP (milliseconds since 1970-01-01 UTC), NULL.
 * The inputs are the execute's parameters, name=value, typed by the same rules.
 */

enum { TYPE_NULL, TYPE_VARCHAR, TYPE_INTEGER, TYPE_DOUBLE, TYPE_NUMERIC, TYPE_TIMESTAMP };
static const char *type_names[] = {"", "VARCHAR", "INTEGER", "DOUBLE PRECISION", "NUMERIC", "TIMESTAMP"};

/* an input or an output; text is the value as written, without quotes */
typedef struct {
    char *name, *text;
    int type, scale, isnull;
    double real;
    int64_t numeric, time;
} value;

/* what an index out of range reads */
static value none = {NULL, NULL, TYPE_NULL, 0, 1, 0, 0, 0};

/* state: 0 freed, 1 allocated, 2 compiled, 3 executed */
typedef struct {
    int state, window, count, input_count;
    char **definitions; /* the value of each output as the script writes it */
    value *outputs, *inputs;
} calculator;

static calculator *calculators;
static int calculator_count;

static calculator *get(int handle)
{
    return handle > 0 && handle <= calculator_count && calculators[handle - 1].state ? &calculators[handle - 1] : NULL;
}

/* a compile or execute error: the last error, also on stderr while the handle has a status window */
static int failed(calculator *c)
{
    if (c && c->window) fprintf(stderr, "%s\n", last_error);
    return 0;
}

static value *copy_values(const value *from, int count)
{
    value *to = malloc(count * sizeof *to + 1);
    int i;
    for (i = 0; i < count; i++) {
        to[i] = from[i];
        to[i].name = strdup(from[i].name);
        to[i].text = from[i].text ? strdup(from[i].text) : NULL;
    }
    return to;
}

static void free_values(value *values, int count)
{
    int i;
    for (i = 0; i < count; i++) {
        free(values[i].name);
        free(values[i].text);
    }
    free(values);
}

static void clear_inputs(calculator *c)
{
    free_values(c->inputs, c->input_count);
    c->inputs = NULL;
    c->input_count = 0;
}

static void clear(calculator *c)
{
    int i;
    for (i = 0; i < c->count; i++) free(c->definitions[i]);
    free(c->definitions);
    free_values(c->outputs, c->count);
    clear_inputs(c);
    c->definitions = NULL;
    c->outputs = NULL;
    c->count = 0;
    c->state = 1;
}

static char *trim(char *s)
{
    char *end;
    while (isspace((unsigned char)*s)) s++;
    end = s + strlen(s);
    while (end > s && isspace((unsigned char)end[-1])) *--end = 0;
    return s;
}

/* types a literal; 0 for a text that is none */
static int literal(const char *s, value *v)
{
    const char *digits = "0123456789", *p = s + (*s == '+' || *s == '-'), *q;
    size_t n = strlen(s), whole = strspn(p, digits), fraction = 0, exponent = 0, i;
    struct tm tm = {0};
    int length = 0, ms = 0;
    memset(v, 0, sizeof *v);
    if (strcmp(s, "NULL") == 0) {
        v->isnull = 1;
        v->text = strdup("");
        return 1;
    }
    if (n >= 2 && s[0] == '\'' && s[n - 1] == '\'') {
        v->type = TYPE_VARCHAR;
        v->text = strndup(s + 1, n - 2);
        return 1;
    }
    if (sscanf(s, "%4d-%2d-%2d %2d:%2d:%2d%n", &tm.tm_year, &tm.tm_mon, &tm.tm_mday, &tm.tm_hour, &tm.tm_min,
               &tm.tm_sec, &length) == 6 && length == 19) {
        fraction = s[19] == '.' ? strspn(s + 20, digits) : 0;
        if (s[19] && (fraction < 1 || fraction > 3 || s[20 + fraction])) return 0;
        for (i = 0; i < 3; i++) ms = ms * 10 + (i < fraction ? s[20 + i] - '0' : 0);
        tm.tm_year -= 1900;
        tm.tm_mon -= 1;
        v->type = TYPE_TIMESTAMP;
        v->time = (int64_t)timegm(&tm) * 1000 + ms;
        v->text = strdup(s);
        return 1;
    }
    q = p + whole;
    if (*q == '.') {
        fraction = strspn(q + 1, digits);
        q += 1 + fraction;
    }
    if (whole + fraction == 0) return 0;
    if (*q == 'e' || *q == 'E') {
        q++;
        q += *q == '+' || *q == '-';
        exponent = strspn(q, digits);
        if (!exponent) return 0;
        q += exponent;
    }
    if (*q) return 0;
    v->text = strdup(s);
    if (exponent) {
        v->type = TYPE_DOUBLE;
        v->real = strtod(s, NULL);
        v->numeric = (int64_t)v->real;
    } else if (p[whole] == '.') {
        char *unscaled = strdup(s), *dot = strchr(unscaled, '.');
        memmove(dot, dot + 1, strlen(dot));
        v->type = TYPE_NUMERIC;
        v->scale = (int)fraction;
        v->real = strtod(s, NULL);
        v->numeric = strtoll(unscaled, NULL, 10);
        free(unscaled);
    } else {
        v->type = TYPE_INTEGER;
        v->numeric = strtoll(s, NULL, 10);
        v->real = (double)v->numeric;
    }
    return 1;
}

static void put_text(FILE *out, const char *s, int html)
{
    for (; *s; s++) {
        if (html && *s == '&') fputs("&amp;", out);
        else if (html && *s == '<') fputs("&lt;", out);
        else if (html && *s == '>') fputs("&gt;", out);
        else fputc(*s, out);
    }
}

/* the script's definitions, `name = value` a line; for html escaped, in <pre></pre> */
static char *compiled_text(calculator *c, int html)
{
    char *text = NULL;
    size_t size;
    FILE *out = open_memstream(&text, &size);
    int i;
    if (html && c) fputs("<pre>", out);
    for (i = 0; c && i < c->count; i++) {
        put_text(out, c->outputs[i].name, html);
        fputs(" = ", out);
        put_text(out, c->definitions[i], html);
        fputs("\n", out);
    }
    if (html && c) fputs("</pre>", out);
    fclose(out);
    return text;
}

static int compile(int handle, char *script)
{
    calculator *c = get(handle);
    char *line, *next, *equals, *name;
    int number = 1;
    last_error[0] = 0;
    if (!c) {
        set_error("unknown handle %d", handle);
        return 0;
    }
    clear(c);
    for (line = script; line; line = next, number++) {
        next = strchr(line, '\n');
        if (next) *next++ = 0;
        line = trim(line);
        if (!*line) continue;
        equals = strchr(line, '=');
        if (equals) *equals = 0;
        name = trim(line);
        if (!equals || !*name) {
            clear(c);
            set_error("line %d is not `name = value`", number);
            return failed(c);
        }
        c->definitions = realloc(c->definitions, (c->count + 1) * sizeof *c->definitions);
        c->outputs = realloc(c->outputs, (c->count + 1) * sizeof *c->outputs);
        c->definitions[c->count] = strdup(trim(equals + 1));
        c->outputs[c->count] = none;
        c->outputs[c->count++].name = strdup(name);
    }
    if (!c->count) {
        set_error("the script is empty");
        return failed(c);
    }
    c->state = 2;
    return 1;
}

/* runs the compiled script on the parameters name=value, which become its inputs */
static int execute(int handle, int count, char **parameters)
{
    calculator *c = get(handle);
    int i, j;
    last_error[0] = 0;
    if (!c || c->state < 2) {
        set_error("handle %d has no compiled script", handle);
        return failed(c);
    }
    clear_inputs(c);
    c->state = 2;
    c->inputs = malloc(count * sizeof *c->inputs + 1);
    for (i = 0; i < count; i++) {
        char *equals = strchr(parameters[i], '='), *text;
        if (!equals) {
            set_error("parameter %d is not name=value: %s", i + 1, parameters[i]);
            return failed(c);
        }
        *equals = 0;
        text = trim(equals + 1);
        if (!literal(text, &c->inputs[i])) {
            c->inputs[i].type = TYPE_VARCHAR;
            c->inputs[i].text = strdup(text);
        }
        c->inputs[i].name = strdup(trim(parameters[i]));
        c->input_count++;
    }
    for (i = 0; i < c->count; i++) {
        value v;
        if (!literal(c->definitions[i], &v)) {
            for (j = 0; j < c->input_count && strcmp(c->inputs[j].name, c->definitions[i]) != 0; j++) {
            }
            if (j == c->input_count) {
                set_error("%s: unknown name %s", c->outputs[i].name, c->definitions[i]);
                return failed(c);
            }
            v = c->inputs[j];
            v.text = strdup(v.text);
        }
        v.name = c->outputs[i].name;
        free(c->outputs[i].text);
        c->outputs[i] = v;
    }
    c->state = 3;
    return 1;
}

static value *input(int handle, int index)
{
    calculator *c = get(handle);
    return c && index >= 1 && index <= c->input_count ? &c->inputs[index - 1] : &none;
}

static value *output(int handle, int index)
{
    calculator *c = get(handle);
    return c && index >= 1 && index <= c->count ? &c->outputs[index - 1] : &none;
}

static int text_length(const char *s)
{
    return s ? utf16(s, NULL, 0) : 0;
}

/* the value as an integer, truncated */
static int whole_value(const value *v)
{
    int64_t n = v->numeric;
    int i;
    for (i = 0; i < v->scale; i++) n /= 10;
    return (int)n;
}

int rcalc_alloc_handle(void)
{
    calculators = realloc(calculators, (calculator_count + 1) * sizeof *calculators);
    memset(&calculators[calculator_count], 0, sizeof *calculators);
    calculators[calculator_count].state = 1;
    return ++calculator_count;
}

int rcalc_copy_handle(int handle)
{
    calculator *from, *to;
    int copy, i;
    if (!get(handle)) return 0;
    copy = rcalc_alloc_handle();
    from = get(handle);
    to = get(copy);
    to->state = from->state;
    to->count = from->count;
    to->input_count = from->input_count;
    to->definitions = malloc(from->count * sizeof *to->definitions + 1);
    for (i = 0; i < from->count; i++) to->definitions[i] = strdup(from->definitions[i]);
    to->outputs = copy_values(from->outputs, from->count);
    to->inputs = copy_values(from->inputs, from->input_count);
    return copy;
}

int rcalc_free_handle(int handle)
{
    calculator *c = get(handle);
    if (!c) return 0;
    clear(c);
    c->state = 0;
    return 1;
}

int rcalc_get_state(int handle)
{
    calculator *c = get(handle);
    return c ? c->state : 0;
}

int rcalc_is_valid(int handle) { return rcalc_get_state(handle) >= 1; }
int rcalc_is_compiled(int handle) { return rcalc_get_state(handle) >= 2; }
int rcalc_is_executed(int handle) { return rcalc_get_state(handle) == 3; }

void rcalc_set_status_window(int handle, int window)
{
    calculator *c = get(handle);
    if (c) c->window = window;
}

int rcalc_compile(int handle, const wchar_t *data_string)
{
    char *script = utf8(data_string);
    int ok = compile(handle, script);
    free(script);
    return ok;
}

/* the file is read as UTF-8: the code page is not used */
int rcalc_compile_file(int handle, const wchar_t *file_name, int code_page)
{
    char *name = utf8(file_name), *script;
    int ok = 0;
    last_error[0] = 0;
    script = read_file(name);
    if (script) ok = compile(handle, script);
    else failed(get(handle));
    free(script);
    free(name);
    return ok;
}

int rcalc_execute(int handle, int count, const wchar_t **parameters)
{
    char **texts = malloc(count * sizeof *texts + 1);
    int i, ok;
    for (i = 0; i < count; i++) texts[i] = utf8(parameters[i]);
    ok = execute(handle, count, texts);
    for (i = 0; i < count; i++) free(texts[i]);
    free(texts);
    return ok;
}

/* the inputs are name=value items separated by ';'; the stand-in does not use the second argument */
int rcalc_execute2(int handle, const wchar_t *inputs, const wchar_t *type_of_messages)
{
    char *text = utf8(inputs), **items = malloc((strlen(text) + 1) * sizeof *items), *item;
    int count = 0, ok;
    for (item = strtok(text, ";"); item; item = strtok(NULL, ";")) {
        item = trim(item);
        if (*item) items[count++] = item;
    }
    ok = execute(handle, count, items);
    free(items);
    free(text);
    return ok;
}

int rcalc_get_input_count(int handle)
{
    calculator *c = get(handle);
    return c ? c->input_count : 0;
}

int rcalc_get_output_count(int handle)
{
    calculator *c = get(handle);
    return c ? c->count : 0;
}

int rcalc_get_compiled_text_len(int handle, int html)
{
    char *text = compiled_text(get(handle), html);
    int n = text_length(text);
    free(text);
    return n;
}

int rcalc_copy_compiled_text(int handle, int html, uint16_t *buffer, int buffer_len)
{
    char *text = compiled_text(get(handle), html);
    int ok = copy_text(text, buffer, buffer_len);
    free(text);
    return ok;
}

/* the getters of an input or an output, index 1-based */
#define VALUE_GETTERS(kind)                                                                                         \
    int rcalc_get_##kind##_type(int handle, int index) { return kind(handle, index)->type; }                      \
    int rcalc_get_##kind##_type_numscale(int handle, int index) { return kind(handle, index)->scale; }            \
    int rcalc_get_##kind##_type_name_len(int handle, int index)                                                   \
    {                                                                                                             \
        return text_length(type_names[kind(handle, index)->type]);                                                \
    }                                                                                                             \
    int rcalc_copy_##kind##_type_name(int handle, int index, uint16_t *buffer, int buffer_len)                    \
    {                                                                                                             \
        return copy_text(type_names[kind(handle, index)->type], buffer, buffer_len);                               \
    }                                                                                                             \
    int rcalc_get_##kind##_name_len(int handle, int index) { return text_length(kind(handle, index)->name); }     \
    int rcalc_copy_##kind##_name(int handle, int index, uint16_t *buffer, int buffer_len)                         \
    {                                                                                                             \
        return copy_text(kind(handle, index)->name, buffer, buffer_len);                                          \
    }                                                                                                             \
    int rcalc_isnull_##kind(int handle, int index) { return kind(handle, index)->isnull; }                        \
    int rcalc_get_##kind##_string_len(int handle, int index) { return text_length(kind(handle, index)->text); }   \
    int rcalc_copy_##kind##_string(int handle, int index, uint16_t *buffer, int buffer_len)                       \
    {                                                                                                             \
        return copy_text(kind(handle, index)->text, buffer, buffer_len);                                          \
    }                                                                                                             \
    double rcalc_get_##kind##_double(int handle, int index) { return kind(handle, index)->real; }                 \
    int rcalc_get_##kind##_int(int handle, int index) { return whole_value(kind(handle, index)); }                 \
    int64_t rcalc_get_##kind##_numeric(int handle, int index) { return kind(handle, index)->numeric; }            \
    int64_t rcalc_get_##kind##_time(int handle, int index) { return kind(handle, index)->time; }

VALUE_GETTERS(input)
VALUE_GETTERS(output)

int rcalc_get_output_type_textlen(int handle, int index)
{
    return text_length(output(handle, index)->text);
}

/* the date helpers, of milliseconds since 1970-01-01 UTC */
int rcalc_get_millisec(int64_t datetime)
{
    return (int)((datetime % 1000 + 1000) % 1000);
}

static struct tm utc(int64_t datetime)
{
    time_t seconds = (time_t)((datetime - rcalc_get_millisec(datetime)) / 1000);
    struct tm tm;
    gmtime_r(&seconds, &tm);
    return tm;
}

int rcalc_get_year(int64_t datetime) { return utc(datetime).tm_year + 1900; }
int rcalc_get_month(int64_t datetime) { return utc(datetime).tm_mon + 1; }
int rcalc_get_day(int64_t datetime) { return utc(datetime).tm_mday; }
int rcalc_get_hour(int64_t datetime) { return utc(datetime).tm_hour; }
int rcalc_get_minute(int64_t datetime) { return utc(datetime).tm_min; }
int rcalc_get_second(int64_t datetime) { return utc(datetime).tm_sec; }

/* there are no windows here: the error goes to stderr */
void rcalc_show_error(int64_t window)
{
    if (*last_error) fprintf(stderr, "%s\n", last_error);
}

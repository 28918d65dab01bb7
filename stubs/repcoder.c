/*
 * Plain stand-in for the REPCoder library (the maker's repcoder64 DLL), which can't be had here.
 * It is not the reporting engine: there are no report windows, no designer and no database.
 * A report that is "shown" is a line on stdout, the explorer lists a folder's *.sfm files,
 * a report's description is the text of its file, and a result file is the report's text
 * followed by the blob text. The library is an unlicensed copy: the demo flag stays on.
 * The Maven build compiles it into target/librepcoder64.so, which Repcoder_lib loads through JNA.
 *
 * How JNA hands the arguments over: a WString as const wchar_t*, a WString[] as wchar_t**,
 * a Java char[] buffer as 16-bit units, a Java long as int64_t, booleans as int 0/1.
 */
#define _DEFAULT_SOURCE
#include <dirent.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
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

/*
 * Declares a JNA binding to a native report library, so its functions can be called from Java as
 * plain interface methods. The shared INSTANCE field loads the matching native library once, when
 * the interface is first initialized. The report functions take file names as wide strings and
 * reports' parameters as parallel index and value arrays. The calculator functions share an
 * integer handle returned by rcalc_alloc_handle. Text comes back through paired calls: a *_len
 * query, then a copy into a caller-supplied char array with its capacity.
 */
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.WString;

// This is a Java interface to Report Coder DLL library

interface Repcoder_lib extends Library
{
    /**
     * The JVM property "sun.arch.data.model" picks the library name: on a 64-bit JVM it is "64",
     * so "repcoder64" is loaded, and any other value loads "repcoder"; JNA then applies the
     * platform's library naming, such as a .dll suffix on Windows.
     */
    Repcoder_lib INSTANCE = Native.loadLibrary(System.getProperty("sun.arch.data.model").equals("64") ? "repcoder64" : "repcoder", Repcoder_lib.class);

    int repc_init();
    void repc_exit();
    /**
     * parameter_count tells the native side how many entries to take from the two parallel arrays,
     * where parameter_indexes[i] pairs with parameter_values[i].
     */
    int repc_open_report(int parent_window, int show_data, WString report_file_name, int preview, int parameter_count, int[] parameter_indexes, WString[] parameter_values, int graphic_mode, int enable_sorting, int enable_filtering, int modal, int reopen_report);
    /**
     * Same as repc_open_report, except that all parameters travel in one wide string instead of
     * the count and parallel arrays.
     */
    int repc_open_report2(int parent_window, int show_data, WString report_file_name, int preview, WString parameters, int graphic_mode, int enable_sorting, int enable_filtering, int modal, int reopen_report);
    int repc_call_report(int parent_window, int allow_database_selection, WString report_name, int modal);
    /**
     * Uses the same parallel-array convention for parameters as repc_open_report.
     */
    int repc_call_report_param(int parent_window, int allow_database_selection, WString report_name, int modal, int parameter_count, int[] parameter_indexes, WString[] parameter_values, int exit_on_input_error);
    int repc_call_report_param2(int parent_window, int allow_database_selection, WString report_name, int modal, WString parameters, int exit_on_input_error);
    void repc_explorer(int parent_window, int free_browsing, WString initial_dir, int verbose_descriptions, int enable_deleting);
    void repc_explorer_param(int parent_window, int show_data, WString initial_dir, int preview, int graphic_mode, int parameter_count, int[] parameter_indexes, WString[] parameter_values, int ignore_loaddefault);
    /**
     * Gives the description length for report_file, so the caller can size the buffer passed to
     * repc_get_report_desc.
     */
    int repc_get_report_desc_len(WString report_file);
    /**
     * buffer_len tells the native side how many chars buffer can hold.
     */
    int repc_get_report_desc(WString report_file, char[] buffer, int buffer_len);
    int repc_get_open_count();
    int repc_can_exit();
    void repc_set_user(WString user);
    void repc_set_pass(WString pass);
    void repc_set_role(WString role);
    void repc_set_charset(WString charset);
    void repc_set_logo(WString file, int logo_type);
    int repc_get_demo();
    int repc_set_demo(int demo);
    void repc_set_bde_netdir(WString dir);
    void repc_set_fbclient_thread_safe(int state);
    void repc_set_ibclient_thread_safe(int state);
    void repc_set_dialog_fonts(int state);
    void repc_set_user_interface_lang(int lang);
    /**
     * error_message and error_message_len form an output buffer with its capacity, for the native
     * side's error text.
     */
    int repc_create_result(WString report_file, WString result_file, WString blob_text, char[] error_message, int error_message_len);
    int repc_create_result_param(WString report_file, WString result_file, WString blob_text, int parameter_count, int[] parameter_indexes, WString[] parameter_values, char[] error_message, int error_message_len);
    int repc_admin_setup(int table_opt, WString uname, WString pass, WString role, WString charset, WString alias, WString path, WString host, WString dir, int mapnames, int runActions);

    // calculator functions:

    int  rcalc_alloc_handle();
    /**
     * Each rcalc function that takes a handle expects a value obtained from rcalc_alloc_handle or
     * rcalc_copy_handle.
     */
    int  rcalc_copy_handle(int handle);
    int  rcalc_free_handle(int handle);
    int  rcalc_get_state(int handle);
    int  rcalc_is_valid(int handle);
    int  rcalc_is_compiled(int handle);
    int  rcalc_is_executed(int handle);
    void rcalc_set_status_window(int handle, int window);
    int  rcalc_compile(int handle, WString data_string);
    int  rcalc_compile_file(int handle, WString file_name, int modal);
    /**
     * parameter_count gives the number of entries to read from file_params.
     */
    int  rcalc_execute(int handle, int parameter_count, WString[] file_params);
    int  rcalc_execute2(int handle, WString def_data_source, WString type_of_messages);
    int  rcalc_get_input_count(int handle);
    int  rcalc_get_input_type(int handle, int index);
    int  rcalc_get_input_type_numscale(int handle, int index);
    int  rcalc_get_input_type_name_len(int handle, int index);
    /**
     * Follows the length-then-copy pattern: rcalc_get_input_type_name_len sizes the array, and
     * buffer_len passes its capacity.
     */
    int  rcalc_copy_input_type_name(int handle, int index, char[] buffer, int buffer_len);
    int  rcalc_get_input_name_len(int handle, int index);
    int  rcalc_copy_input_name(int handle, int index, char[] buffer, int buffer_len);
    int  rcalc_isnull_input(int handle, int index);
    int  rcalc_get_input_string_len(int handle, int index);
    int  rcalc_copy_input_string(int handle, int index, char[] buffer, int buffer_len);
    /**
     * Inputs are read by index through typed getters; which getter applies depends on the type
     * reported for that index.
     */
    double rcalc_get_input_double(int handle, int index);
    int  rcalc_get_input_int(int handle, int index);
    /**
     * Numeric and time values come back as 64-bit longs rather than as Java date or decimal types.
     */
    long rcalc_get_input_numeric(int handle, int index);
    long rcalc_get_input_time(int handle, int index);
    int  rcalc_get_output_count(int handle);
    int  rcalc_get_compiled_text_len(int handle, int index);
    int  rcalc_copy_compiled_text(int handle, int index, char[] buffer, int buffer_len);
    int  rcalc_get_output_type(int handle, int index);
    int  rcalc_get_output_type_textlen(int handle, int index);
    int  rcalc_get_output_type_numscale(int handle, int index);
    int  rcalc_get_output_type_name_len(int handle, int index);
    int  rcalc_copy_output_type_name(int handle, int index, char[] buffer, int buffer_len);
    int  rcalc_get_output_name_len(int handle, int index);
    int  rcalc_copy_output_name(int handle, int index, char[] buffer, int buffer_len);
    int  rcalc_isnull_output(int handle, int index);
    int  rcalc_get_output_string_len(int handle, int index);
    int  rcalc_copy_output_string(int handle, int index, char[] buffer, int buffer_len);
    double rcalc_get_output_double(int handle, int index);
    int  rcalc_get_output_int(int handle, int index);
    long rcalc_get_output_numeric(int handle, int index);
    long rcalc_get_output_time(int handle, int index);
    /**
     * These getters split a long datetime, such as one returned by rcalc_get_output_time, into
     * calendar and clock fields.
     */
    int  rcalc_get_year(long datetime);
    int  rcalc_get_month(long datetime);
    int  rcalc_get_day(long datetime);
    int  rcalc_get_hour(long datetime);
    int  rcalc_get_minute(long datetime);
    int  rcalc_get_second(long datetime);
    int  rcalc_get_millisec(long datetime);
    /**
     * The error text functions take no handle, so the error they report is held by the library
     * itself, not per handle.
     */
    int  rcalc_get_error_text_len();
    void rcalc_show_error(long window);
    int  rcalc_copy_error_text(char[] buffer, int buffer_len);
}

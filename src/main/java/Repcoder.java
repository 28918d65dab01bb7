import com.sun.jna.WString;

///
/// RepC main library interface
/// 
class Repcoder {

///
  /// init the repc library, must called after successfull creation of repc_lib
  ///
  ///   returns true if OK, false if an error occured 
  ///
  
	static boolean init() {
	  // Only a result of exactly 1 counts as success.
	  int res = Repcoder_lib.INSTANCE.repc_init();
    return res == 1;
  }


	///
  /// exit the repc library and free some resources. 
  ///
  
  static void exit() {
    Repcoder_lib.INSTANCE.repc_exit(); 
  }



  ///
  /// open a report without additional GUI
  ///
  /// parent_window the handle of the parent window
  /// show_split    =1: show the split-window if possible, =0 don't show
  /// report_file_name  the file name of the report
  /// column_count  count of db_column/db_param (get_report_columns).
  /// db_columns    array of db_column (order is defined by the select statement)
  /// db_params     array of db_param (order is defined by the select statement)
  /// rightclick    =1: supress showing the right click Popup-Menu, =0: show
  /// fullmaxbox    =1: maximize report window, =0: hide maximize button of the report window
  /// fullminbox    =1: minimize report window, =0: hide minimize button of the report window
  /// singlewindow  =1: just open one single window of this report at a time
  /// ignore_loaddefault =1: ignore the load default config2, config1, config0 settings of the report
  ///
  /// returns =1: a report window was successfully opened, =0: no report was opened
  ///

	static boolean open_report(int parent_window, boolean show_split, String report_file_name,
  	int column_count, int[] db_columns, String[] db_params,
  	boolean rightclick, boolean fullmaxbox, boolean fullminbox, boolean singlewindow,
  	boolean ignore_loaddefault) {
	  // The native interface takes ints, so each flag is passed as 1 or 0.
	  int as = (show_split) ? 1 : 0;
	  int ri = (rightclick) ? 1 : 0;
	  int fx = (fullmaxbox) ? 1 : 0;
	  int fm = (fullminbox) ? 1 : 0;
	  int sw = (singlewindow) ? 1 : 0;
	  int ig = (ignore_loaddefault) ? 1 : 0;
	  // When db_params is null, the count is 0 even if db_columns has entries. Otherwise it is the
	  // shorter length, so neither array is read past its end; 3 columns and 2 params give 2. If
	  // db_params is set, db_columns must not be null, or a NullPointerException is thrown.
	  int cc = (db_params == null) ? 0 : Math.min(db_columns.length, db_params.length);
    WString[] fy_params = null;
    // For a count of 0, a null array is passed instead of an empty one.
    if (db_params != null && cc > 0) {
      fy_params = new WString[cc];
      for (int i = 0; i < fy_params.length; i++) {
        fy_params[i] = new WString(db_params[i]);
      }
    }
    // column_count is passed as given and is not checked against cc. db_columns is passed whole,
    // even when it is longer than cc.
    int res = Repcoder_lib.INSTANCE.repc_open_report(parent_window, as, new WString(report_file_name), column_count, cc, db_columns, fy_params, ri, fx, fm, sw, ig);
    return res == 1;
  }

  // the same as repc_open_report, but passes the db_params array as string_pointer 
  static boolean open_report2(int parent_window, boolean show_split, String report_file_name,
      int column_count, String db_params,
      boolean rightclick, boolean fullmaxbox, boolean fullminbox, boolean singlewindow,
      boolean ignore_loaddefault) {
    int as = (show_split) ? 1 : 0;
    int ri = (rightclick) ? 1 : 0;
    int fx = (fullmaxbox) ? 1 : 0;
    int fm = (fullminbox) ? 1 : 0;
    int sw = (singlewindow) ? 1 : 0;
    int ig = (ignore_loaddefault) ? 1 : 0;
    // db_params is passed as one wide string rather than an array, and no column array or count
    // goes with it.
    int res = Repcoder_lib.INSTANCE.repc_open_report2(parent_window, as, new WString(report_file_name), column_count, new WString(db_params), ri, fx, fm, sw, ig);
    return res == 1;
  }

  
  
  ///
  /// calls a report (show the report settings dialog, maybe show the report in desktop) and
  /// waits for a user's selection via the given select_keys
  /// if the dialog is final canceled, false is returned
  ///
  /// parent_window the handle of the parent window
  /// show_desktop  =1: show the report in desktop
  /// report_name   the file name of the report
  /// wait_dialog   =1: wait until report-dialog is tmp. closed
  ///
  /// returns =1: a report was successfully opened, =0: no report was opened
  ///
  
	static boolean call_report(int parent_window, boolean show_desktop, String report_name, boolean wait_dialog) {
    int d = (show_desktop) ? 1 : 0;
    int w = (wait_dialog) ? 1 : 0;
    int res = Repcoder_lib.INSTANCE.repc_call_report(parent_window, d, new WString(report_name), w);
    return res == 1;
  }


  ///
  /// calls a report (show the report settings dialog, maybe show the report in desktop) with parameters and
  /// waits for a user's selection via the given select_keys
  /// if the dialog is final canceled, false is returned
  ///
  /// parent_window the handle of the parent window
  /// show_desktop  =1: show the report in desktop
  /// report_name   the file name of the report
  /// wait_dialog   =1: wait until report-dialog is tmp. closed
  /// db_columns    array of db_column (order is defined by the select statement)
  /// db_params     array of db_param (order is defined by the select statement)
  /// ignore_loaddefault =1: ignore the load default config2, config1, config0 settings of the report
	/// 
	/// returns =1: a report was successfully opened, =0: no report was opened

  static boolean call_report_param(int parent_window, boolean show_desktop, String report_name, boolean wait_dialog,
      int[] db_columns, String[] db_params,
      boolean ignore_loaddefault) {
    int d = (show_desktop) ? 1 : 0;
    int w = (wait_dialog) ? 1 : 0;
    int ig = (ignore_loaddefault) ? 1 : 0;
    // Same count rule as open_report: 0 when db_params is null, otherwise the shorter of the two
    // lengths.
    int cc = (db_params == null) ? 0 : Math.min(db_columns.length, db_params.length);
    WString[] fy_params = null;
    if (db_params != null && cc > 0) {
      fy_params = new WString[cc];
      for (int i = 0; i < fy_params.length; i++) {
        fy_params[i] = new WString(db_params[i]);
      }
    }
    // Unlike open_report, there is no separate column_count; cc is the only count passed.
    int res = Repcoder_lib.INSTANCE.repc_call_report_param(parent_window, d, new WString(report_name), w, cc, db_columns, fy_params, ig);
    return res == 1;
  }

  // the same as repc_call_report_param, but passes the db_params array as string_pointer
  static boolean call_report_param2(int parent_window, boolean show_desktop, String report_name, boolean wait_dialog,
      String db_params,
      boolean ignore_loaddefault) {
    int d = (show_desktop) ? 1 : 0;
    int w = (wait_dialog) ? 1 : 0;
    int ig = (ignore_loaddefault) ? 1 : 0;
    int res = Repcoder_lib.INSTANCE.repc_call_report_param2(parent_window, d, new WString(report_name), w, new WString(db_params), ig);
    return res == 1;
  }

  
  
  ///
  /// opens the explorer on the reports of initial_dir.
  /// by show_desktop==true, the report will be shown in desktop, otherwise in explorer window
  ///
  /// parent_window the handle of the parent window
  /// show_desktop  =1: show the report in desktop
  /// initial_dir   the folder of the reports
  /// wait_dialog   =1: wait until report-dialog is tmp. closed
  ///
  
  static void explorer(int parent_window, boolean show_desktop, String initial_dir, boolean wait_dialog, boolean show_split) {
    int d = (show_desktop) ? 1 : 0;
    int w = (wait_dialog) ? 1 : 0;
    int as = (show_split) ? 1 : 0;
    Repcoder_lib.INSTANCE.repc_explorer(parent_window, d, new WString(initial_dir), w, as); 
  }


  ///
  /// opens the explorer on the reports of initial_dir. parameters are same as by repc_open_report
  /// by show_desktop==true, the report will be shown in desktop, otherwise in explorer window
  ///
  /// parent_window the handle of the parent window
  /// show_desktop  =1: show the report in desktop
  /// show_split    =1: show the split-window if possible, =0 don't show
  /// db_columns    array of db_column (order is defined by the select statement)
  /// db_params     array of db_param (order is defined by the select statement)
  /// rightclick    =1: supress showing the right click Popup-Menu, =0: show
  /// initial_dir   the folder of the reports
  /// ignore_loaddefault =1: ignore the load default config2, config1, config0 settings of the report
  ///
  static void explorer_param(int parent_window, boolean show_desktop, String initial_dir,
      boolean rightclick,
      boolean show_split, int[] db_columns, String[] db_params, boolean ignore_loaddefault) {
    int d = (show_desktop) ? 1 : 0;
    int ri = (rightclick) ? 1 : 0;
    int as = (show_split) ? 1 : 0;
    int ig = (ignore_loaddefault) ? 1 : 0;
    // Same count rule as open_report.
    int cc = (db_params == null) ? 0 : Math.min(db_columns.length, db_params.length);
    WString[] fy_params = null;
    if (db_params != null && cc > 0) {
      fy_params = new WString[cc];
      for (int i = 0; i < fy_params.length; i++) {
        fy_params[i] = new WString(db_params[i]);
      }
    }
    // The native result is discarded, so a failure here is not visible to the caller.
    Repcoder_lib.INSTANCE.repc_explorer_param(parent_window, d, new WString(initial_dir), ri, as, cc, db_columns, fy_params, ig); 
  }


  
  /// returns the description of the report-layout. this function can be used to detect the report columns/table of an select statement
  static String get_report_desc(String layoutName) {
  	String out = "";
    // The same layout name goes to both the length call and the copy call. The buffer gets one
    // extra char for the terminating zero, which trim then removes.
    int s = Repcoder_lib.INSTANCE.repc_get_report_desc_len(new WString(layoutName));
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.repc_get_report_desc(new WString(layoutName), str, s+1) != 0) {
    	out = new String(str).trim();
    }
    return out;
  }

  
  /// returns the current open_reports count
  static int get_open_count() {
  	return Repcoder_lib.INSTANCE.repc_get_open_count();
  }


  // return, wether the repc engine can exit
  static boolean can_exit() {
    // Only a result of exactly 1 means the engine can exit.
    int x = Repcoder_lib.INSTANCE.repc_can_exit();
    return x == 1;
  }

  
  ///
  /// set the login user, password and role.
  /// after you set the user, pass and role, you can call open_report or call_report and get the report without
  /// any login dialog
  ///
  
  static void set_user(String user) {
    Repcoder_lib.INSTANCE.repc_set_user(new WString(user));
  }

  static void set_pass(String pass) {
  	Repcoder_lib.INSTANCE.repc_set_pass(new WString(pass));
  }

  // the role parameter is used to fill the rlv parameter of the report layout
  static void set_role(String role) {
  	Repcoder_lib.INSTANCE.repc_set_role(new WString(role));
  }


  ///
  /// specifies the used character-set on creation of a new connection. default is an empty string, that sets the default charset of the database.
  /// this function must called before accessing the database!
  /// by iso charsets it is often required to specify a character-encoding. that can be done in the charset, i.e. "iso8859-1", "windows1251", without any "_" (underscore) character!
  

  static void set_charset(String charset) {
    // Must be set before the first database access, since it takes effect when a new connection is
    // created.
    Repcoder_lib.INSTANCE.repc_set_charset(new WString(charset));
  }


  ///
  /// configures the splash screen. by specifying the filename of a png or jpg file (or a resource ID by format "res:<resource-id>"), 
  /// you can overwite the predefined repc splash.
  ///   show_splash =true:  enables always the splash (also if RepC is already running), =false: disables the splash (will be shown if RepC is not already running)
  ///
  
  static void set_logo(String filename, boolean show_splash) {
    int s = (show_splash) ? 1 : 0;
    Repcoder_lib.INSTANCE.repc_set_logo(new WString(filename), s);
  }

  
  ///
  /// return, wether the RepC-Library is in Demo-Version
  ///
  
  static boolean get_demo() {
    int res = Repcoder_lib.INSTANCE.repc_get_demo();
    return res == 1;
  }


  ///
  /// set the demo flag, result is the 'old' flag.
  ///
  /// demo =1: demo flag is set, =0: flag is unset
  ///
  /// returns =1: old flag is set, =0: old flag was unset 
  /// 

  static boolean set_demo(boolean demo) {
    // The returned value is the previous flag, not whether the new flag was accepted.
    int d = (demo) ? 1 : 0;
    int res = Repcoder_lib.INSTANCE.repc_set_demo(d);
    return res == 1;
  }

  
  ///
  /// set the netdir for BDE as a semicolon seperated list for remote BDE configurations (e.g. \\USER\USER_BDECFG,\\SERVER1\BDECFG).
  ///
  /// this parameter is used by creation of an connection, that is initiated via BDE-Alias.
  ///
  
  static void set_bde_netdir(String netdir) {
    Repcoder_lib.INSTANCE.repc_set_bde_netdir(new WString(netdir));
  }

  
  ///
  /// enables or disabled the thread-save property of libfbclient. used for repc instances that are started in different threads.
  ///
  /// thread_safe =1: start allways in threadsave mode
  ///             =0: start ever without 2nd parameter for isc_attach_database
  ///

  static void set_fbclient_thread_safe(boolean thread_safe) {
    int t = (thread_safe) ? 1 : 0;
    Repcoder_lib.INSTANCE.repc_set_fbclient_thread_safe(t);
  }


  ///
  /// enables or disabled the thread-save property of Interbase libgds.dll. used, when REPC instances are started in different threads.
  ///
  /// thread_safe =1: start allways in threadsave mode
  ///             =0: start ever without 2nd parameter for isc_attach_database 
  ///

  static void set_ibclient_thread_safe(boolean thread_safe) {
    int t = (thread_safe) ? 1 : 0;
    Repcoder_lib.INSTANCE.repc_set_ibclient_thread_safe(t);
  }


  ///
  /// select the predefined set of dialog fonts. this function must called prior to repc_open_report or repc_call_report, if the report designer put an influence on the used font.
  ///
  /// font_set =0: minimal dialog font size, =1: medium dialog font size, =2: standard/max dialog font size
  ///

  static void set_dialog_fonts(int font_set) {
    // Values outside 0 to 2 are passed through unchecked.
    Repcoder_lib.INSTANCE.repc_set_dialog_fonts(font_set);
  }


  ///
  /// set the language type of the user interface.
  ///
  /// lang  0: use system default, 1000+lang_id (windows LCID - Language Code Identifier), 1: German (1000+0407), 2: English (1000+0409)
  ///

  static void set_user_interface_lang(int lang) {
    // The language code is passed through unchecked.
    Repcoder_lib.INSTANCE.repc_set_user_interface_lang(lang);
  }


  ///
  /// create a report and return the result text; an empty string is returned if the native call returns 1.
  ///
  /// report_file   the file name of the report
  /// result_file   the file name of the result to create
  /// blob_text     the text of the result's blob
  ///

  static String create_result(String report_file, String result_file, String blob_text) {
    // The result text has a fixed capacity of 2048 chars, and that length is passed as the buffer
    // size. A result of 1 returns an empty string. Any other result returns the buffer content
    // with trailing zero chars removed by trim, so a buffer left untouched also gives an empty
    // string.
    char[] str = new char[2048];
    int res = Repcoder_lib.INSTANCE.repc_create_result(new WString(report_file), new WString(result_file), new WString(blob_text), str, str.length);
    if (res == 1) return "";
    return new String(str).trim();
	}


  ///
  /// the same as repc_create_result, but uses parameters on creation of the report. see also repc_open_report
  ///

  static String create_result_param(String report_file, String result_file, String blob_text, int[] db_columns, String[] db_params) {
    char[] str = new char[2048];
    // Same count rule as open_report: 0 when db_params is null, otherwise the shorter of the two
    // lengths.
    int cc = (db_params == null) ? 0 : Math.min(db_columns.length, db_params.length);
    WString[] fy_params = null;
    if (db_params != null && cc > 0) {
      fy_params = new WString[cc];
      for (int i = 0; i < fy_params.length; i++) {
        fy_params[i] = new WString(db_params[i]);
      }
    }

    // Uses the same fixed 2048-char buffer and the same result rule as create_result.
    int res = Repcoder_lib.INSTANCE.repc_create_result_param(new WString(report_file), new WString(result_file), new WString(blob_text),  cc, db_columns, fy_params, str, str.length);
    if (res == 1) return "";
    return new String(str).trim();
	}


  ///
  /// open the setup-wizard for creating a new report and design a report.
  ///
  /// connect_string: format: [user[:pass]@][host <..Host or IP, if WebDB: http[s]://host>]path<..db_filename, if WebDB: /rcws.dll/path>[?param1;param2;...]
  /// db_params: the column/param list for select statement (see also parameter of repc_open_report).
  ///

  static boolean admin_setup(boolean static_mode, String connect_string, String dll_path, String dll_name, String connstr_params, String db_params, String rep_params1, String rep_params2, String def_lang, boolean with_sub, boolean show_designer) {
    int s = (static_mode) ? 1 : 0;
    int ws = (with_sub) ? 1 : 0;
    int sd = (show_designer) ? 1 : 0;
    // Only a result of exactly 1 counts as success.
    int res = Repcoder_lib.INSTANCE.repc_admin_setup(s, new WString(connect_string), new WString(dll_path), new WString(dll_name), new WString(connstr_params), new WString(db_params), new WString(rep_params1), new WString(rep_params2), new WString(def_lang), ws, sd);
    return (res == 1);
	}
}

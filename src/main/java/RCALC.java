import com.sun.jna.WString;

///
/// RepC RCALC JNA interface
/// 
class RCALC {

  // handle to an RCALC interface
	int Handle = 0;
	
  //
  // general handling
  //



	// allocate a new handle
	public RCALC() {
	  // Every instance owns one native handle. A value of 0 or below means no handle, and each
	  // method below checks this before calling into the library. Nothing here frees the handle
	  // automatically, so call Free when done.
	  Handle = Repcoder_lib.INSTANCE.rcalc_alloc_handle();
	}

	// allocate a new handle which is initialized by another handle
  public RCALC(RCALC src) {
    // The new handle comes from copying src's handle. Passing null for src throws a
    // NullPointerException.
    Handle = Repcoder_lib.INSTANCE.rcalc_copy_handle(src.Handle);
  }

  // free the created handle
  public boolean Free() {
    // Handle is reset to 0 only when the library reports success (1), so a failed free keeps the
    // handle and can be retried. A second Free after a success returns false.
    if (Handle > 0) {
      int res = Repcoder_lib.INSTANCE.rcalc_free_handle(Handle);
      if (res == 1) Handle = 0;
      return res == 1;
    }  
    return false; 
  }

  // refresh the current handle with data of a new handle
  public boolean CopyFrom(RCALC src) {
    // Copying a handle onto itself is refused, because the free below would destroy the source
    // before it could be copied.
    if (Handle == src.Handle) return false;
    // Only an instance that already holds a handle is refreshed; with Handle 0 nothing is
    // allocated and false is returned. If the free fails, the old handle is kept. If the copy
    // fails, Handle is left at 0 or below and the instance counts as invalid.
    if (Handle > 0) {
      int res = Repcoder_lib.INSTANCE.rcalc_free_handle(Handle);
      if (res == 1) {
        Handle = Repcoder_lib.INSTANCE.rcalc_copy_handle(src.Handle);
        return Handle > 0;
      }
    }
    return false;
  }

  // get the handle
  public int GetHandle() {
    return Handle;
  }

  // get the state of this instance, 0 if the handle is invalid
  public int GetState() {
    if (Handle <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_state(Handle);
  }

  // check, wether this instance is valid
  public boolean IsValid() {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_is_valid(Handle) == 1;
  }

  // check, wether the script is already compiled
  public boolean IsCompiled() {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_is_compiled(Handle) == 1;
  }

  // check, wether the script is already executed
  public boolean IsExecuted() {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_is_executed(Handle) == 1;
  }

  // set window for error messages and additional debug-messages
  public void SetStatusWindow(int wnd) {
    if (Handle <= 0) return;
    Repcoder_lib.INSTANCE.rcalc_set_status_window(Handle, wnd);
  }
  
  
  //
  // action functions
  //



  // compile the script text, returns true if successful
  public boolean Compile(String script) {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_compile(Handle, new WString(script)) == 1;
  }

  // compile the script file, returns true if successful
  public boolean CompileFile(String fileName, int codePage) {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_compile_file(Handle, new WString(fileName), codePage) == 1;
  }

  // execute the compiled script with parameters, returns true if successful
  public boolean Execute(String[] params) {
    if (Handle <= 0) return false;
    // A null or empty array is passed as a null pointer with a count of 0.
    WString[] fy_params = null;
    if (params != null && params.length > 0) {
      fy_params = new WString[params.length];
      for (int i = 0; i < fy_params.length; i++) {
        fy_params[i] = new WString(params[i]);
      }
    }
    int count = (fy_params != null) ? fy_params.length : 0;
    return Repcoder_lib.INSTANCE.rcalc_execute(Handle, count, fy_params) == 1;
  }

  // execute with 2 string parameters, returns true if successful
  public boolean Execute(String param1, String param2) {
    if (Handle <= 0) return false;
    return Repcoder_lib.INSTANCE.rcalc_execute2(Handle, new WString(param1), new WString(param2)) == 1;
  }

  // execute with 1 string parameters, returns true if successful
  public boolean Execute(String param1) {
    // The second argument is always the fixed text "###", so this is not the same call as
    // Execute(param1, "").
    return Execute(param1, "###");
  }

  // execute with no parameters, returns true if successful
  public boolean Execute() {
    // Goes through the two-string variant with two empty strings, not through the array variant
    // with a count of 0.
    return Execute("", "");
  }

  
  
  //
  // post execution functions
  //



  // get the input count
  public int InputCount() {
    if (Handle <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_count(Handle);
  }
  
  // get the input type, 1 based
  public int InputType(int index1) {
    // Indexes start at 1. An index of 0 or below, or an invalid handle, returns 0 without calling
    // the library.
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_type(Handle, index1);
  }
  
  // get the input numeric scale, 1 based
  public int InputTypeNumericScale(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_type_numscale(Handle, index1);
  }

  // get the input type name, 1 based
  public String InputTypeName(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_input_type_name_len(Handle, index1);
    if (s <= 0) return out;
    // One extra char leaves room for the terminating zero: a length of 5 gives a 6-char buffer,
    // and s+1 is passed as the capacity.
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_input_type_name(Handle, index1, str, s+1) != 0) {
      // Every zero char, including the terminator, becomes a space. trim then removes the padding,
      // and no zero char stays inside the name.
      for (int i = 0; i < s+1; i++) {
        if (str[i] == 0) str[i] = ' ';
      }
      out = new String(str).trim();
    }
    return out;
  }
  
  // get the input name, 1 based
  public String InputName(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_input_name_len(Handle, index1);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_input_name(Handle, index1, str, s+1) != 0) {
      // trim removes the terminating zero because String.trim drops all chars up to U+0020. It
      // also strips leading and trailing spaces of the name itself.
      out = new String(str).trim();
    }
    return out;
  }

  // check, wether this input is null, 1 based
  public boolean InputIsNull(int index1) {
    // An invalid handle or index reports null, so a value that can't be read looks the same as a
    // null value.
    if (Handle <= 0 || index1 <= 0) return true;
    return Repcoder_lib.INSTANCE.rcalc_isnull_input(Handle, index1) == 1;
  }
  
  // get a string input, 1 based
  public String InputString(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_input_string_len(Handle, index1);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_input_string(Handle, index1, str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }

  // get a double input, 1 based
  public double InputDouble(int index1) {
    // The 0.0 fallback can't be told apart from a real zero, so check InputIsNull first.
    if (Handle <= 0 || index1 <= 0) return 0.0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_double(Handle, index1);
  }

  // get an integer input, 1 based
  public int InputInt(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_int(Handle, index1);
  }

  // get a numeric input, 1 based
  public long InputNumeric(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_numeric(Handle, index1);
  }

  // get a date-time input, 1 based
  public long InputTime(int index1) {
    // The value is a time_t-style count that the static Year to Millisec helpers split into its
    // parts.
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_input_time(Handle, index1);
  }

  // get the output count
  public int OutputCount() {
    if (Handle <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_count(Handle);
  }

  // get the compiled text
  public String CompiledText(boolean htmlFormat) {
    String out = "";
    if (Handle <= 0) return out;
    // The same format flag goes to both the length call and the copy call, because the length is
    // asked for in that format.
    int html = htmlFormat ? 1 : 0;
    int s = Repcoder_lib.INSTANCE.rcalc_get_compiled_text_len(Handle, html);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_compiled_text(Handle, html, str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }

  
  
  //
  // output functions
  //



  // get the output type, 1 based
  public int OutType(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_type(Handle, index1);
  }
  
  // get the output type text length, 1 based
  public int OutTypeTextLen(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_type_textlen(Handle, index1);
  }
  
  // get the output type numeric scale, 1 based
  public int OutTypeNumericScale(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_type_numscale(Handle, index1);
  }
  
  // get the output type name, 1 based
  public String OutTypeName(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_output_type_name_len(Handle, index1);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_output_type_name(Handle, index1, str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }

  // get the output name, 1 based
  public String OutName(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_output_name_len(Handle, index1);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_output_name(Handle, index1, str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }

  // check, wether this output is null, 1 based
  public boolean OutIsNull(int index1) {
    // Same rule as InputIsNull: an invalid handle or index reports null.
    if (Handle <= 0 || index1 <= 0) return true;
    return Repcoder_lib.INSTANCE.rcalc_isnull_output(Handle, index1) == 1;
  }
  
  // get a string output, 1 based
  public String OutString(int index1) {
    String out = "";
    if (Handle <= 0 || index1 <= 0) return out;
    int s = Repcoder_lib.INSTANCE.rcalc_get_output_string_len(Handle, index1);
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_output_string(Handle, index1, str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }

  // get a double output, 1 based
  public double OutDouble(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0.0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_double(Handle, index1);
  }

  // get an integer output, 1 based
  public int OutInt(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_int(Handle, index1);
  }

  // get a numeric output, 1 based
  public long OutNumeric(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_numeric(Handle, index1);
  }

  // get a date-time output, 1 based
  public long OutTime(int index1) {
    if (Handle <= 0 || index1 <= 0) return 0;
    return Repcoder_lib.INSTANCE.rcalc_get_output_time(Handle, index1);
  }




  //
  // help-functions
  //

  
  // helper functions, that supplies the date-time values of a time_t value
  public static int Year(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_year(time_t);}
  public static int Month(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_month(time_t);}
  public static int Day(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_day(time_t);}
  public static int Hour(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_hour(time_t);}
  public static int Minute(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_minute(time_t);}
  public static int Second(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_second(time_t);}
  public static int Millisec(long time_t) {return Repcoder_lib.INSTANCE.rcalc_get_millisec(time_t);}
  
  // wether there is an last error
  public static boolean LastError() {return Repcoder_lib.INSTANCE.rcalc_get_error_text_len() > 0;}
  
  // show the last error in a window
  public static void ShowError(int wnd) {Repcoder_lib.INSTANCE.rcalc_show_error(wnd);}

  // return the last error in a string
  public static String ErrorString() {
    String out = "";
    // Same buffer rule as the handle getters: length plus one, and trim removes the terminator.
    int s = Repcoder_lib.INSTANCE.rcalc_get_error_text_len();
    if (s <= 0) return out;
    char[] str = new char[s+1];
    if (Repcoder_lib.INSTANCE.rcalc_copy_error_text(str, s+1) != 0) {
      out = new String(str).trim();
    }
    return out;
  }
  
}

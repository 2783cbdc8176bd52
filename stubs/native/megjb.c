/* Stand-in for the carrier's native library libmegjb.so, which Brasaria_Channels_Application
 * loads with System.loadLibrary("megjb"). The real library is not available; this one is empty. */

/* Stand-in for the outside device-id SDK's native library: it holds no code, so that
   System.loadLibrary("msaoaidsec") loads on the tests' java.library.path. */

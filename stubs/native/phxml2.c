/*
 * Stand-in for the SDK's native library libphxml2.so, which can't be had.
 *
 * The SDK loads it with System.loadLibrary("phxml2") before libphsslsocket. Its work
 * (XML parsing) is not needed by the stand-in socket library (phsslsocket.c beside this file),
 * which talks plain TCP, so this library is empty: it only has to exist and load.
 */
typedef int phxml2_standin_is_empty;

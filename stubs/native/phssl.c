/*
 * Stand-in for the SDK's native library libphssl.so, which can't be had.
 *
 * The SDK loads it with System.loadLibrary("phssl") before libphsslsocket. Its work
 * (TLS) is not needed by the stand-in socket library (phsslsocket.c beside this file),
 * which talks plain TCP, so this library is empty: it only has to exist and load.
 */
typedef int phssl_standin_is_empty;

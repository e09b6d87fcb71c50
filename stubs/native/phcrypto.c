/*
 * Stand-in for the SDK's native library libphcrypto.so, which can't be had.
 *
 * The SDK loads it with System.loadLibrary("phcrypto") before libphsslsocket. Its work
 * (cryptography) is not needed by the stand-in socket library (phsslsocket.c beside this file),
 * which talks plain TCP, so this library is empty: it only has to exist and load.
 */
typedef int phcrypto_standin_is_empty;

package com.solrovia.playfi.sdk.controller;

import java.io.OutputStreamWriter;

/**
 * Logging state of the SDK: the switch that follows the app's debuggable flag, and the log files
 * a debuggable build writes to. initializeSDK opens logWriter and cleanupSDK closes both writers.
 */
final class SdkLogger {
    static boolean loggingEnabled;
    static boolean fileLoggingEnabled;
    static OutputStreamWriter logWriter;
    static OutputStreamWriter secondLogWriter;

    private SdkLogger() {
    }

    static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }
}

/*
 * Device helpers: the manufacturer and model are read from Build, with null turned into an empty
 * string, and XML-escaped once when the class loads; parseVersion splits a dotted version string
 * into two integers, and escapeXml replaces XML special characters with entities.
 */
package com.solrovia.playfi.sdk.controller;

import android.os.Build;

final class DeviceInfoUtils {
    /**
     * Set by static initialisers, so escapeXml has run before either getter is called, and each
     * getter returns that stored string.
     */
    private static final String manufacturer = escapeXml(Build.MANUFACTURER != null ? Build.MANUFACTURER : "");
    private static final String model        = escapeXml(Build.MODEL != null ? Build.MODEL : "");

    @Deprecated
    static String getManufacturer() {
        return manufacturer;
    }

    /**
     * The major part goes to index 1 and the minor part to index 0, so "2.5" gives {5, 2}. With no
     * dot, or a dot as the first character, both stay 0. A part that fails to parse becomes 0, so
     * "1.2.3" gives {0, 1}.
     */
    static int[] parseVersion(String version) {
        int[] parsedVersion = new int[2];
        if (version != null) {
            int majorSeparator = version.indexOf(".");
            if (majorSeparator > 0 && majorSeparator < version.length()) {
                String major = version.substring(0, majorSeparator);
                String minor = version.substring(majorSeparator + 1, version.length());
                try {
                    parsedVersion[1] = Integer.parseInt(major);
                } catch (NumberFormatException e) {
                    parsedVersion[1] = 0;
                }

                try {
                    parsedVersion[0] = Integer.parseInt(minor);
                } catch (NumberFormatException e) {
                    parsedVersion[0] = 0;
                }
            }
        }

        return parsedVersion;
    }

    @Deprecated
    static String getModel() {
        return model;
    }

    /**
     * Escapes "<", ">", "&", "'", '"' in the string to the corresponding entities
     *
     * @return a resulting escaped string
     */
    static String escapeXml(String src) {
        // "&" must be replaced first. Otherwise the entities added later would be escaped again,
        // so "<" would end as "&amp;lt;".
        return src.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}

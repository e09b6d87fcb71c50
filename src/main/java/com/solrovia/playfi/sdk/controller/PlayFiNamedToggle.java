package com.solrovia.playfi.sdk.controller;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Object representing a named boolean toggle. The name is intended to be a human-readable string.
 */
@Deprecated
public final class PlayFiNamedToggle implements Serializable {

    /**
     * Human readable string for identification of the toggle.
     */
    private final String name;

    /**
     * Availability of the toggle.
     */
    private final boolean enabled;

    /**
     * Selection of the toggle.
     */
    private final boolean selected;

    /**
     * Constructor for creating a new named toggle.
     *
     * @param name String to represent toggle.
     * @param enabled String representing if toggle is enabled.
     * @param selected String representing if toggle is selected.
     */
    PlayFiNamedToggle(@NonNull String name, @NonNull String enabled, @NonNull String selected) {
        this.name = name;
        // Only "1" is true. "0", "true" or any other text gives false. A null argument throws
        // NullPointerException.
        this.enabled = enabled.equalsIgnoreCase("1");
        this.selected = selected.equalsIgnoreCase("1");
    }

    @Override
    public String toString() {
        return "Name [" + name + "] " +
               "Enabled [" + enabled + "] " +
               "Selected [" + selected + "]"
                ;
    }
}

package com.solrovia.playfi.sdk.controller;

/**
 * A listing of all SessionTypes supported PlayFi devices.
 */
@Deprecated
public enum PlayFiSessionType {

    /** Playing a spotify stream. */
    PLAYFI_SPOTIFY_SESSION(true, false, true, true),
    
    /** Playing a remote volume session. */
    PLAYFI_REMOTE_VOLUME_SESSION(true, true, true, true),
    
    /** Playing a direct stream session. */
    PLAYFI_DIRECT_STREAM_SESSION(true, true, true, true),
    
    /** Playing a redistribution session. */
    PLAYFI_REDISTRIBUTION_SESSION(false, true, true, false),
    
    /** Playing a tv multiroom session. */
    PLAYFI_TV_MULTIROOM_SESSION(false, true, true, true),
    
    /** playing an external source session. */
    PLAYFI_EXTERNAL_SOURCE_SESSION(false, false, false, false),

    /** Playing a Alexa AVS session. */
    PLAYFI_ALEXA_AVS_SESSION(true, true, true, true),
    /** Playing a Alexa 3PDA session. */
    PLAYFI_ALEXA_3PDA_SESSION(true, true, true, true),
    /**
     * Constructor order is pairable, groupable, controllable, persistent. Only groupable is
     * package-visible. PlayFiZoneGroup reads it to decide whether to build a display name, so
     * reordering arguments changes group naming.
     */
    ;
    private final boolean pairable;
    final boolean groupable;
    private final boolean controllable;
    private final boolean persistent;

    PlayFiSessionType(final boolean pairable, final boolean groupable, final boolean controllable, final boolean persistent) {
        this.pairable = pairable;
        this.groupable = groupable;
        this.controllable = controllable;
        this.persistent = persistent;
    }
}

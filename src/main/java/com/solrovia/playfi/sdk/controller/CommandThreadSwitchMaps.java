/*
 * Builds four lookup tables, once when the class is first initialized, that turn a constant of
 * TransportControlCommand, PlayFiSourceEnum, ControllerStates.PlayFiZoneState or
 * GatewayCommandType into a small fixed case number. Each table is an int array indexed by the
 * constant's ordinal and sized to that enum's full constant count, so any constant can be looked
 * up without a range check. Constants named here get numbers from 1 upward in the order written,
 * and every other constant keeps the array default of 0. There are no methods; readers in the
 * package use the arrays directly once class initialization has filled them.
 */
package com.solrovia.playfi.sdk.controller;

/**
 * Holds only static state, so every reader in the package shares the same four tables.
 */
final class CommandThreadSwitchMaps {
    /**
     * Sized from values().length, so index TransportControlCommand.X.ordinal() is always in range;
     * entries get 1 to 6 below, for example PLAY maps to 2 and the repeat toggle to 6. This field
     * initializer comes before the static block in the text, so the array exists before any of the
     * writes below run.
     */
    static final int[] transportControlCommandCases = new int[TransportControlCommand.values().length];
    /**
     * Blank final, created in the static block before its four entries are written; LINE_IN
     * through UPDATE map to 1 through 4.
     */
    static final int[] playFiSourceCases;
    /**
     * Blank final assigned in the static block, where the note before its creation says which
     * states get a number.
     */
    static final int[] zoneStateCases;
    /**
     * Blank final with 69 numbered entries, from 1 for ANNOUNCEMENT_RESPONSE_FROM_GATEWAY to 69
     * for ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST; any GatewayCommandType constant not listed maps
     * to 0.
     */
    static final int[] gatewayCommandCases;

    static {
        // Each write has its own try, so a constant absent from the enum at run time throws
        // NoSuchFieldError for that one entry only: the slot stays 0 and the rest of the block
        // still runs. An uncaught error here would end static initialization with
        // ExceptionInInitializerError, and later uses of the class would then fail with
        // NoClassDefFoundError.
        try {
            // Example: if PAUSE had ordinal 3, slot 3 becomes 1, so a lookup of PAUSE yields 1
            // wherever PAUSE sits in the enum's declaration order.
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_PAUSE_REQUEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_PLAY_REQUEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_NEXT_REQUEST.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_PREVIOUS_REQUEST.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Last transport entry; any other TransportControlCommand constant reads 0, which
            // differs from every assigned number.
            transportControlCommandCases[TransportControlCommand.TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        // Java requires a blank static final to be assigned exactly once during initialization,
        // and this is the only assignment; it has to come before the element writes that follow
        // it.
        playFiSourceCases = new int[PlayFiSourceEnum.values().length];
        try {
            playFiSourceCases[PlayFiSourceEnum.LINE_IN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            playFiSourceCases[PlayFiSourceEnum.CRITICAL_LISTENING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            playFiSourceCases[PlayFiSourceEnum.REAR_CHANNEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            // UPDATE takes 4, the highest source number; a PlayFiSourceEnum constant not listed
            // reads 0.
            playFiSourceCases[PlayFiSourceEnum.UPDATE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // Only three pairing states get a number, 1 to 3. Every other PlayFiZoneState constant
        // reads as 0.
        zoneStateCases = new int[ControllerStates.PlayFiZoneState.values().length];
        try {
            zoneStateCases[ControllerStates.PlayFiZoneState.SEARCHING_FOR_PLAYFI_DEVICES_STATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            zoneStateCases[ControllerStates.PlayFiZoneState.PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            zoneStateCases[ControllerStates.PlayFiZoneState.ATTEMPTING_TO_PAIR_STATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The four tables are filled one after another, but readers never see one half built: the
        // JVM completes class initialization before another thread can use the class.
        gatewayCommandCases = new int[GatewayCommandType.values().length];
        try {
            // Numbering starts again at 1 in each table, so equal numbers in two tables share
            // nothing: ANNOUNCEMENT_RESPONSE_FROM_GATEWAY here and PAUSE in the transport table
            // both get 1.
            gatewayCommandCases[GatewayCommandType.ANNOUNCEMENT_RESPONSE_FROM_GATEWAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.KEEP_ALIVE_PULSE_FROM_GATEWAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PAIRING_RESPONSE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNPAIR_RESPONSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.METADATA_REQUEST.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.TRACK_DATA_REQUEST.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PAUSE_THE_AUDIO_RESPONSE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RESUME_THE_AUDIO_RESPONSE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            // REACHED_END_OF_TRACK takes 9, between the resume response at 8 and the volume change
            // response at 10; the numbers follow the order written here.
            gatewayCommandCases[GatewayCommandType.REACHED_END_OF_TRACK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.VOLUME_CHANGE_RESPONSE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MANUAL_VOLUME_CHANGE_FROM_GATEWAY.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RSSI_CHANGE_FROM_GATEWAY.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.LINK_DEVICE_RESPONSE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNLINK_DEVICE_RESPONSE.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNLINK_DEVICE_TAKEOVER.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.CHANGE_DEVICE_NAME_RESPONSE_FROM_GATEWAY.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.DEVICE_AUDIO_CUE_RESPONSE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UPDATE_THE_DEVICE_RECOVERY_RESPONSE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UPDATE_THE_DEVICE_RESPONSE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UPDATE_STATUS_FROM_GATEWAY.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RESTART_THE_DEVICES_RESPONSE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.POWER_TRANSITION.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PAUSE_THE_AUDIO_MCU_REQUEST.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RESUME_THE_AUDIO_MCU_REQUEST.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MCU_DATA_PASS_THROUGH_RESPONSE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MCU_DATA_PASS_THROUGH_QUERY_RESPONSE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.START_AUDIO_REDISTRIBUTION_RESPONSE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SWITCH_INPUT_CHANNEL_RESPONSE.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.REAR_CHANNEL_CONNECT_RESPONSE.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.REAR_CHANNEL_DELETE_RESPONSE.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            // TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY gets gateway number 31; that number is
            // unrelated to the transport table, which numbers the individual
            // TransportControlCommand constants.
            gatewayCommandCases[GatewayCommandType.TRANSPORT_CONTROL_REQUEST_FROM_GATEWAY.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PLAYER_BUFFER_UNDERRUN.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            // CAPRICA_SERVICE_LOGIN_REQUEST (33) and SERVICE_LOGIN_REQUEST (67) are distinct
            // constants with distinct numbers.
            gatewayCommandCases[GatewayCommandType.CAPRICA_SERVICE_LOGIN_REQUEST.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST_RESPONSE.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST_RESPONSE.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The numbers run on without gaps or repeats; a repeated number would make two
            // constants look the same to a reader of this table, so a new entry needs the next
            // unused value, 70.
            gatewayCommandCases[GatewayCommandType.VOLUME_CHANGE_REQUEST.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PAIRING_REQUEST_COMMAND.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.LINK_REQUEST_TO_GATEWAY.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNLINK_REQUEST_TO_GATEWAY.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.CHANGE_DEVICE_NAME_REQUEST_TO_GATEWAY.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.TRACK_SEEK_COMMAND_TO_GATEWAY.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UPDATE_THE_DEVICE_RECOVERY_REQUEST.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UPDATE_THE_DEVICE_REQUEST.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.DEVICE_AUDIO_CUE_REQUEST.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RESTART_THE_DEVICES_REQUEST_COMMAND.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.TRACK_DATA_ACK.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MULTICHANNEL_REQUEST.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNMULTICHANNEL_REQUEST.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MCU_DATA_PASS_THROUGH_REQUEST.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.MCU_DATA_PASS_THROUGH_QUERY_REQUEST.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SWITCH_INPUT_CHANNEL_REQUEST.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.START_AUDIO_REDISTRIBUTION_REQUEST.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            // KEEP_ALIVE_PULSE_TO_GATEWAY takes 53 while KEEP_ALIVE_PULSE_FROM_GATEWAY took 2, so
            // the two keep-alive constants stay apart by number.
            gatewayCommandCases[GatewayCommandType.KEEP_ALIVE_PULSE_TO_GATEWAY.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.PAUSE_THE_AUDIO_REQUEST.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.RESUME_THE_AUDIO_REQUEST.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.UNPAIR_REQUEST_COMMAND.ordinal()] = 56;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.TRACK_CHANGED_COMMAND.ordinal()] = 57;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.METADATA_RESPONSE.ordinal()] = 58;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SWITCH_TO_BLUETOOTH_AUDIO_TO_GATEWAY.ordinal()] = 59;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SWITCH_TO_WIFI_AUDIO_TO_GATEWAY.ordinal()] = 60;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SWITCH_TO_DIRECT_STREAM_AUDIO_TO_GATEWAY.ordinal()] = 61;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.METADATA_UPDATE_REQUEST.ordinal()] = 62;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.REAR_CHANNEL_CONNECT_REQUEST.ordinal()] = 63;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.REAR_CHANNEL_DELETE_REQUEST.ordinal()] = 64;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.REPEAT_MODE_UPDATE_REQUEST.ordinal()] = 65;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SHUFFLE_MODE_UPDATE_REQUEST.ordinal()] = 66;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.SERVICE_LOGIN_REQUEST.ordinal()] = 67;
        } catch (NoSuchFieldError e) {
        }
        try {
            gatewayCommandCases[GatewayCommandType.ALEXA_3PDA_CERTIFICATE_SIGNING_REQUEST.ordinal()] = 68;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Final entry; if this constant were absent at run time its catch would leave the slot
            // at 0, and no slot in the table would hold 69.
            gatewayCommandCases[GatewayCommandType.ALEXA_3PDA_DEVICE_CONFIGURATION_REQUEST.ordinal()] = 69;
        } catch (NoSuchFieldError e) {
        }
    }
}

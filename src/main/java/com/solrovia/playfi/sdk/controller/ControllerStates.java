package com.solrovia.playfi.sdk.controller;

/**
 * Holds constants and states used by the controller.
 */
final class ControllerStates {

    ////////////////////////////////////////////
    // CLASSES
    ////////////////////////////////////////////
    /**
     * Flags to differentiate states in the controller.
     */
    static final class StateFlags {

        /**
         * Flag values must stay distinct; defaultFlag in ControllerStates uses FLAG_TWO.
         */
        public static final int FLAG_ONE = 1;
        public static final int FLAG_TWO = 2;

        /**
         * Holds every flag defined above; extend it whenever a flag is added.
         */
        private static final int[] allFlags = { FLAG_ONE, FLAG_TWO };

        /**
         * StateFlags is final, so this constructor only opens instantiation within the package.
         */
        protected StateFlags() {
        }

    }

    ////////////////////////////////////////////
    // ENUMS
    ////////////////////////////////////////////
    /**
     * States of a PlayFi zone.
     */
    enum PlayFiZoneState {

        /**
         * ordinal() and values() follow this declaration order, with ZONE_NOT_PAIRED last.
         */
        SEARCHING_FOR_PLAYFI_DEVICES_STATE, PLAYFI_DEVICES_FOUND_NOT_PAIRED_STATE, ATTEMPTING_TO_PAIR_STATE, PAIRED_NOT_STREAMING_STATE, PAIRED_CURRENTLY_STREAMING_STATE, PAIRED_STREAMING_PAUSED_STATE, ZONE_NOT_PAIRED

    }

    ////////////////////////////////////////////
    // DEVICE IDS
    ////////////////////////////////////////////
    static final int[] deviceIds = { 8675300, 8675301, 8675302, 8675303, 8675304, 8675305, 8675306, 8675307, 8675308, 8675309 };

    ////////////////////////////
    // LOCAL VARIABLES
    ////////////////////////////
    static final int defaultFlag = StateFlags.FLAG_TWO;

}

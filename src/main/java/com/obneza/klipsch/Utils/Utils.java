/*
 * Holds the three product ID strings and, for each product, the newest firmware version as major
 * and minor integers, the same version as text, and a firmware file path. The integers and the
 * text are separate constants, so a version change must update both.
 */
package com.obneza.klipsch.Utils;

public class Utils {
    public static final String GATE_PRODUCTID = "Gate_BR";
    public static final String POWERGATE_PRODUCTID = "Powergate_BR";
    public static final String SPEAKER_PRODUCTID = "R1_BR";

    public static final int GATE_NEWEST_MAJOR_MCUVERSION = 1;
    public static final int GATE_NEWEST_MINOR_MCUVERSION = 32;
    /**
     * Must agree with the major and minor numbers above: 1 and 32 give "1.32".
     */
    public static final String GATE_NEWEST_MCUVERSION = "1.32";
    public static final String GATE_UPDATEFILE_PATH = "firmware/KlipschWirelessGateFWvm1.32.bin";

    public static final int POWERGATE_NEWEST_MAJOR_MCUVERSION = 1;
    public static final int POWERGATE_NEWEST_MINOR_MCUVERSION = 45;
    public static final String POWERGATE_NEWEST_MCUVERSION = "1.45";
    public static final String POWERGATE_UPDATEFILE_PATH = "firmware/KlipschWirelessPowerGateFW_vm1.45.bin";

    public static final int SPEAKER_NEWEST_MAJOR_MCUVERSION = 0;
    public static final int SPEAKER_NEWEST_MINOR_MCUVERSION = 38;
    public static final String SPEAKER_NEWEST_MCUVERSION = "0.38";
    public static final String SPEAKER_UPDATEFILE_PATH = "firmware/RoomSpeaker.bin";
}

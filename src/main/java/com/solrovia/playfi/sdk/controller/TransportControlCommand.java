package com.solrovia.playfi.sdk.controller;

/**
 * Command used by TRANSPORT_CONTROL command to perform the following transport control operations in the PlayFi device.
 */
@Deprecated
enum TransportControlCommand {
    /**
     * Codes are the strings matched by fromValue. They must stay unique, because the first match
     * in declaration order wins.
     */
    TRANSPORT_CONTROL_SHUFFLE_ON            ("0"),    // Turn on the shuffle.
    TRANSPORT_CONTROL_SHUFFLE_OFF           ("1"),    // Turn off the shuffle.
    TRANSPORT_CONTROL_REPEAT_ON             ("2"),    // Turn on the repeat.
    TRANSPORT_CONTROL_REPEAT_OFF            ("3"),    // Turn off the repeat.
    TRANSPORT_CONTROL_PREVIOUS_REQUEST      ("4"),    // Request sent to the playFi device to play the previous song.
    TRANSPORT_CONTROL_NEXT_REQUEST          ("5"),    // Request sent to the playFi device to play the next song.
    TRANSPORT_CONTROL_PLAY_REQUEST          ("6"),    // Request sent to the playFi device to play.
    TRANSPORT_CONTROL_PAUSE_REQUEST         ("7"),    // Request sent to the playFi device to pause.
    TRANSPORT_CONTROL_SHUFFLE_TOGGLE_REQUEST("8"),    // Request sent to the playFi device to toggle the shuffle.
    TRANSPORT_CONTROL_REPEAT_TOGGLE_REQUEST ("9"),    // Request sent to the playFi device to toggle the repeat.
    TRANSPORT_CONTROL_REPEAT_ONE            ("10"),   // Request sent to the playFi device to repeat the same song.
    TRANSPORT_CONTROL_REPEAT_ALL            ("11");   // Request sent to the playFi device to repeat the play queue.

    String command;    // String command to identify command to be processed.

    TransportControlCommand(String command) {
        this.command = command;
    }

    /**
     * Convert the message to the command that this enum represents.
     *
     * @param attributeString String to convert.
     * @return command if matching is found, null if not found.
     */
    public static TransportControlCommand fromValue(String attributeString) {
        // Matching is exact, so "1" does not match "10". Unknown or null input returns null, and
        // callers must check for it.
        for (TransportControlCommand command: TransportControlCommand.values()) {
            if (command.command.equalsIgnoreCase(attributeString)) {
                return command;
            }
        }

        return null;
    }
}

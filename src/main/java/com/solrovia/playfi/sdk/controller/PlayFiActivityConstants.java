/*
 * Holds shared constants and small enums for the controller app: numeric limits, activity request
 * and result codes, volume command values, preference and intent keys, and enums for device,
 * error, zone and partner states. Nearly every field is a compile-time constant. Two enums differ.
 * PartnerEnum checks its own configuration in its constructor when the enum loads.
 * DeviceNetworkInterfaceTypeEnum gives each constant a settable description that every caller
 * shares. Five constants are package-private, so only classes in this package can read them.
 */
package com.solrovia.playfi.sdk.controller;

import android.support.annotation.Nullable;

/** General constants used by the PlayFi Controller App. */
public class PlayFiActivityConstants {

    public static final int VOLUME_CHANGE_AMOUNT = 6;

    public static final int LOWEST_VOLUME_LEVEL_AT_WHICH_SOUND_IS_STILL_HEARD = 4;
    /**
     * PlayFiZoneEnum declares six constants, but this limit equals only the count of ZONE_0
     * through ZONE_3.
     */
    public static final int MAXIMUM_NUMBER_OF_ZONES = 4;
    /**
     * Deprecated and larger than MAXIMUM_NUMBER_OF_ZONES, so code still reading it gets 6 rather
     * than 4, along with a compiler warning.
     */
    @Deprecated
    public static final int MAXIMUM_NUMBER_OF_CONTROLLER_ZONES = 6;
    public static final int MAXIMUM_NUMBER_OF_GROUPS = 20;

    public static final int MAXIMUM_NUMBER_OF_LINE_IN_LINKED_DEVICES = 4;

    public static final int MAXIMUM_NUMBER_OF_LINKED_DEVICES = 16;
    public static final int MAXIMUM_NUMBER_OF_TV_MULTIROOM_LINKED_DEVICES = 4;
    /**
     * The fourteen request and result values from here through RETURNED_FROM_PERMISSIONS_PAGE (666
     * to 681 and 766 to 768) are all distinct, so a switch can match them without overlap; a new
     * code should avoid every number already used.
     */
    public static final int RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE = 667;
    public static final int BLUETOOTH_INTENT_REQUEST_VALUE = 766;

    public static final int TRANSITIONED_TO_VOLUME_CONTROLS_FROM_CONNECT_USING_BLUETOOTH_INTENT_REQUEST_VALUE = 767;
    public static final int TRANSITIONED_TO_VOLUME_CONTROLS_FROM_BLUETOOTH_PAIRING_INSTRUCTIONS_INTENT_REQUEST_VALUE = 768;
    public static final int RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE = 669;
    public static final int RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE = 670;
    public static final int RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE = 676;
    public static final int RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE = 673;
    public static final int RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE = 674;
    public static final int RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE = 675;
    public static final int EXIT_APPLICATION_INTENT_RESULT_VALUE = 666;

    public static final int RETURNED_FROM_INTRO_PAGE = 679;
    public static final int ABORT_FROM_INTRO_PAGE = 680;
    public static final int RETURNED_FROM_PERMISSIONS_PAGE = 681;
    public static final int ALEXA_SERVICE_PRODUCT_METADATA_COUNT = 3;

    /**
     * 255 is the top of the unsigned byte range and the three step commands 241 to 243 sit just
     * below it, so all four fit in a single unsigned byte.
     */
    public static final int VOLUME_MUTE_VALUE = 255;
    public static final int VOLUME_STEP_UP = 241;
    public static final int VOLUME_STEP_DOWN = 242;
    public static final int VOLUME_STEP_MUTE_TOGGLE = 243;

    /**
     * The link pair and the mute pair both reuse 0 and 1, so a 0 means different things depending
     * on which pair the caller is tracking; values from the two pairs should never be compared
     * with each other.
     */
    public static final int CURRENTLY_UNLINKED_WAITING_FOR_LINK_RESPONSE = 0;
    public static final int CURRENTLY_LINKED_WAITING_FOR_UNLINK_RESPONSE = 1;
    public static final int CURRENTLY_UNMUTED_WAITING_FOR_MUTE_RESPONSE = 0;
    public static final int CURRENTLY_MUTED_WAITING_FOR_UNMUTE_RESPONSE = 1;

    /**
     * These four input names are package-private, unlike EXTERNAL_INPUT_DEFAULT_DISABLED, so
     * classes outside this package cannot reference them directly.
     */
    static final String EXTERNAL_INPUT_ALEXA_AVS = "hide src:Alexa";
    static final String EXTERNAL_INPUT_ALEXA_3PDA = "hide src:3Pda";
    static final String EXTERNAL_INPUT_DIRECT_STREAM = "hide src:DirectStream";
    static final String EXTERNAL_INPUT_SPOTIFY = "Spotify";
    public static final String EXTERNAL_INPUT_DEFAULT_DISABLED = "off";

    public static final String AUDIO_LOGGING_FILE_LOCATION = "/data/";
    public static final String APPLICATION_LOGGING_FILE_NAME = "/com.northwind.playfi.loggingfile.txt";

    public static final int AUX_IN_MESSAGE_RESOURCE_ID = 0x00;
    public static final int DEVICES_LOST_MESSAGE_RESOURCE_ID = 0x01;

    /* Enum describing whether a device is available to pair or link. */
    public enum DeviceAvailabilityEnum {
        AVAILABLE_TO_PAIR_OR_LINK,
        LINKED_TO_OTHER_DEVICE,
        PAIRED_TO_OTHER_DEVICE,
        CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE,
        CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE,
        AUXILIARY_INPUT_IS_CONNECTED_TO_SPEAKER,
    }

    /* Enum to keep track of the errors that can occur. */
    public enum MCUDataPassthroughErrorEnum {
        /**
         * Ordinals follow declaration order and match the trailing numbers, so OTHER_ERROR has
         * ordinal 10; inserting a constant above it shifts every later ordinal and breaks any
         * mapping to these numbers.
         */
        NO_ERROR, // 0
        APP_TO_PLAYFIDEVICE, // 1
        PLAFYFIDEVICE_TO_MCU, // 2
        MCU_CHECKSUM, // 3
        DATA_SIZE_NOT_ALLOWED, // 4
        INVALID_ZONE, // 5
        TIMED_OUT_WAITING_FOR_RESPONSE, // 6
        MCU_NOT_READY, // 7
        MCU_INVALID_SESSION, // 8
        THREADSLEEP_THREW_AN_EXCEPTION, // 9
        OTHER_ERROR
    }

    public static final int MAXIMUM_NUMBER_OF_MCU_PASSTHROUGH_BYTES = 248;

    public enum PlayFiErrorEnum {
        NO_ERROR,
        NO_INTERNET_CONNECTION,
        PLAYFI_PLAYBACK_ERROR,
    }

    /* Enum to define a "Zone". */
    public enum PlayFiZoneEnum {
        /**
         * REDISTRIBUTION_ZONE and REAR_CHANNEL_ZONE take ordinals 4 and 5, right after ZONE_3, so
         * ZONE_n has ordinal n only for the first four constants.
         */
        ZONE_0, // 0
        ZONE_1,
        ZONE_2,
        ZONE_3,
        REDISTRIBUTION_ZONE,
        REAR_CHANNEL_ZONE
    }

    public enum DeviceType {
        SPEAKER,
        RECEIVER,
    }

    /**
     * Each string code matches its int twin, for example "3" with 3 for CAPRICA_2L, so
     * Integer.parseInt on a string code yields the matching int constant.
     */
    public static final String CAPRICA_1 = "1";
    public static final String CAPRICA_2 = "2";
    public static final String CAPRICA_2L = "3";
    public static final int CAPRICA_1_INT = 1;
    public static final int CAPRICA_2_INT = 2;
    public static final int CAPRICA_2L_INT = 3;

    public static final String ALARM_ACTION_STRING = "AlarmClockStartup*";
    /**
     * 0x100 is 256, one past VOLUME_MUTE_VALUE, so it cannot equal any value that fits in a single
     * unsigned byte; it is package-private.
     */
    static final int NO_VOLUME = 0x100;

    /**
     * Lookup key for the Spotify data warning to determine if the user needs the warning shown again or not.
     */
    public static final String SPOTIFY_DONT_SHOW_DATA_WARNING_AGAIN_STRING = "dontShowSpotifyWarningAgain";

    /* ******************************************************
     * Lookup key for saving the top level media browser list ID.
     * ******************************************************
     */
    public static final String CURRENT_MEDIABROWSER_TOP_LEVEL_LIST_ID_LOOKUP_KEY = "mediaPlayerListTopLevelId";

    // Alarm related
    public static final String ALARM_ID_EXTRA = "alarmClockPlayAlarmId";
    public static final String ALARM_REPEAT_EXTRA = "alarmClockRepeatValue";

    // Alarm days
    public static final String ALARM_REPEAT_SUN = "AlarmClockRepeatSunday";
    public static final String ALARM_REPEAT_MON = "AlarmClockRepeatMonday";
    public static final String ALARM_REPEAT_TUE = "AlarmClockRepeatTuesday";
    public static final String ALARM_REPEAT_WED = "AlarmClockRepeatWednesday";
    public static final String ALARM_REPEAT_THU = "AlarmClockRepeatThursday";
    public static final String ALARM_REPEAT_FRI = "AlarmClockRepeatFriday";
    public static final String ALARM_REPEAT_SAT = "AlarmClockRepeatSaturday";

    // Streaming Services
    public static final String STREAMING_SERVICE_INTENT_PLAYBACK_ACTION = "theStreamingServiceIntentPlaybackAction";

    // Services to Activity communications
    public static final String ACTION_PLAYFI_FOUND_DEVICES = "playfi.intent.action.FOUND_DEVICES";
    public static final String ACTION_PLAYFI_DEVICES_NOT_FOUND = "playfi.intent.action.DEVICES_NOT_FOUND";

    public static final int UPDATE_ALBUM_ART_IN_NOTIFICATION = 3;

    /**
     * The three channel ids are deprecated but still public, so existing references compile with a
     * warning.
     */
    @Deprecated
    public static final String NOTIFICATION_PLAYBACK_CHANNEL = "playback";
    @Deprecated
    public static final String NOTIFICATION_DEFAULT_CHANNEL = "default";
    @Deprecated
    public static final String NOTIFICATION_UPDATE_CHANNEL = "update";

    public static final String NOTIFY_USER_OF_ACCESS_POINT_DEVICES_INTENT = "notifyUserOfAccessPointDevicesIntent";

    public enum MultiChannelEnum {
        STEREO,
        STEREO_LEFT,
        STEREO_RIGHT
    }

    /**
     * Enum for all SDK supported brands.
     */
    @Deprecated
    public enum PartnerEnum {
        /**
         * Only three constants, this one included, use the five-argument constructor, so they
         * alone have a non-null market name and application id; every other constant gets null for
         * both.
         */
        SOLROVIA("Northwind", "com.northwind.playfi",
                true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_1", "SolroviaTopicKey"),
        WREN(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_2", "WrenTopicKey"),
        /**
         * Passing false lets the ARN and key be null because the constructor checks them only when
         * support is true; the last two constants do the same.
         */
        DTS(false, null, null),
        POLK_OMNI(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_3", "PolkOmniTopicKey"),
        DEFINITIVE(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_4", "DefinitiveTopicKey"),
        MARTIN_LOGAN(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_5", "MartinLoganTopicKey"),
        PARADIGM(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_6", "ParadigmTopicKey"),
        ANTHEM(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_7", "AnthemTopicKey"),
        MCINTOSH(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_8", "McintoshTopicKey"),
        KLIPSCH(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_9", "KlipschTopicKey"),
        DISH(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_10", "DishTopicKey"),
        ONKYO("Contoso Music Control App", "com.contoso.playfi",
                true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_11", "OnkyoTopicKey"),
        PIONEER("Fabrikam Music Control App", "com.fabrikam.playfi",
                true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_12", "PioneerTopicKey"),
        INTEGRA(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_13", "IntegraTopicKey"),
        THIEL(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_14", "ThielTopicKey"),
        SONUS_FABER(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_15", "SonusFaberTopicKey"),
        ROTEL(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_16", "RotelTopicKey"),
        ARCAM(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_17", "ArcamTopicKey"),
        ACE(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_18", "AceTopicKey"),
        SOUNDCAST(true, "arn:aws:sns:us-west-2:000000000000:PLACEHOLDER_TOPIC_19", "SoundcastTopicKey"),
        SOLROVIA_TEST(false, null, null),
        UNKNOWN(false, null, null);

        @Nullable
        private final String mPartnerAppMarketName;
        @Nullable
        private final String mPartnerApplicationId;
        private final boolean mbPushNotificationSupported;
        @Nullable
        private final String mPushNotificationTopicArn;
        @Nullable
        private final String mPushNotificationTopicKey;

        /**
         * Runs once per constant when the enum class initializes. If a constant claims push
         * support without both an ARN and a key, the IllegalArgumentException escapes the static
         * initializer. The first use of PartnerEnum then fails with ExceptionInInitializerError,
         * and no constant becomes usable.
         */
        PartnerEnum(@Nullable String partnerAppMarketName, @Nullable String partnerApplicationId,
                    boolean pushNotificationSupported, @Nullable String pushNotificationTopicArn, @Nullable String pushNotificationTopicKey) {
            mPartnerAppMarketName = partnerAppMarketName;
            mPartnerApplicationId = partnerApplicationId;
            mbPushNotificationSupported = pushNotificationSupported;
            mPushNotificationTopicArn = pushNotificationTopicArn;
            mPushNotificationTopicKey = pushNotificationTopicKey;
            if (mbPushNotificationSupported && (mPushNotificationTopicArn == null || mPushNotificationTopicKey == null)) {
                throw new IllegalArgumentException("Config is mandatory for push notification");
            }
        }

        /**
         * Delegates with a null market name and application id, so getPartnerAppMarketName and
         * getPartnerApplicationId return null for constants built this way.
         */
        PartnerEnum(boolean pushNotificationSupported, @Nullable String pushNotificationTopicArn, @Nullable String pushNotificationTopicKey) {
            this(null, null, pushNotificationSupported, pushNotificationTopicArn, pushNotificationTopicKey);
        }

        @Nullable
        public final String getPartnerAppMarketName() {
            return mPartnerAppMarketName;
        }

        @Nullable
        public final String getPartnerApplicationId() {
            return mPartnerApplicationId;
        }

        /**
         * Returns null for constants built with a null ARN (DTS, SOLROVIA_TEST, UNKNOWN). Check
         * isPushNotificationSupported() first; a non-null ARN is only guaranteed when that is
         * true.
         */
        public final String getPushNotificationTopicArn() {
            return mPushNotificationTopicArn;
        }

        /**
         * Returns null for the same three constants as the ARN getter; the constructor guarantees
         * a non-null key only when isPushNotificationSupported() is true.
         */
        public final String getPushNotificationTopicKey() {
            return mPushNotificationTopicKey;
        }

        public final boolean isPushNotificationSupported() {
            return mbPushNotificationSupported;
        }
    }

    /**
     * Enum for device network interface types.
     */
    @Deprecated
    public enum DeviceNetworkInterfaceTypeEnum {
        WIRED,
        WIRELESS_2_4_G,
        WIRELESS_5_G,
        OTHER_NETWORK_TYPE;

        /**
         * Each enum constant is a single shared instance, so a description set through one
         * reference is seen by every caller in the process. It stays null until setDescription
         * runs, and it plays no part in the enum's equality or ordinal.
         */
        private String mDesc;

        public final String getDescription() {
            return mDesc;
        }

        /**
         * Overwrites the shared description without any check, so the last caller wins and passing
         * null clears it for everyone.
         */
        public final void setDescription(String desc) {
            mDesc = desc;
        }
    }
}

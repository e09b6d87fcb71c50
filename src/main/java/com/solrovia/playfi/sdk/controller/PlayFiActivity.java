package com.solrovia.playfi.sdk.controller;

import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.EXIT_APPLICATION_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum.NO_ERROR;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum.ZONE_0;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceType;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * This class extends FragmentActivity and is intended to be
 * used as the parent Activity to all other Activities. This class
 * includes some boilerplate code that helps activities handle
 * the event of the Wi-Fi connection being dropped and handling
 * incoming volume button events to pass along to the speakers that are paired.
 * 
 * @see           FragmentActivity
 */
public class PlayFiActivity extends FragmentActivity {

    private static final String TAG = "PlayFiActivity";

    /**
     * Handler that runs the connectivity check on the UI thread.
     */
    public ConnectivityCheckerHandler mConnectivityCheckerHandler;
    /**
     * PlayFiControllerSDK instance used by this activity and the activities
     * that extend it.
     */
    public PlayFiControllerSDK mControllerSdk;

    /**
     * The zone currently shown by this activity.
     */
    private PlayFiZoneEnum mCurrentlyViewedZoneEnum;
    private int mCurrentlyViewedZone;
    /**
     * Dialog that will prevent a user from interacting with the UI while the library
     * attempts to reconnect to a device that was previously paired.
     */
    private ProgressDialog mAttemptingToReconnectDialog;
    /**
     * Whether this activity is the launcher activity of the app.
     */
    private boolean mbIsLauncherActivity = false;
    /**
     * Broadcast receiver that receives the Intents from the close button
     * shown on the notification.
     */
    private BroadcastReceiver mNotificationButtonBroadcastReceiver;
    /**
     * Intent filter used for the above broadcast receiver.
     */
    private IntentFilter mNotificationButtonIntentFilter;
    /**
     * Flag that is set to true by completelyKillTheApp().
     */
    private boolean mbCompletelyKillTheAppCalled;

    /**
     * Runs the connectivity check of the activity on the UI thread
     * whenever the connectivity checker thread sends a message.
     */
    private static final class ConnectivityCheckerHandler extends Handler {

        /**
         * A weak reference keeps a queued message from holding a destroyed activity alive. When
         * the activity has been collected, the message is dropped.
         */
        private final WeakReference<PlayFiActivity> activityRef;

        private ConnectivityCheckerHandler(PlayFiActivity activity) {
            activityRef = new WeakReference<PlayFiActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {

            PlayFiActivity activity = activityRef.get();
            if (activity != null) {

                activity.handleConnectivityCheck();

            }
        }
    }

    /**
     * Background thread that asks the handler for a connectivity check
     * once per interval until it is stopped.
     */
    protected final class ConnectivityCheckerThread extends Thread {

        /**
         * 1 means keep running and 0 means stop. It is read and written only while holding this
         * thread's monitor, so requestStop() from the UI thread is seen by run().
         */
        int runState;

        public ConnectivityCheckerThread() {
            synchronized (this) {
                runState = 1;
            }
        }

        public final void requestStop() {
            synchronized (this) {
                runState = 0;
                mConnectivityCheckerHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public final void run() {
            while (true) {
                try {
                    // Sleeping comes before the stop test, so the first check runs one interval
                    // after start(). A stopped thread also exits within one interval. An interrupt
                    // is caught and the loop goes on, so only requestStop() ends the thread.
                    Thread.sleep(mThreadUpdateTimeInMilliseconds);
                } catch (InterruptedException e) {
                    new StringBuilder("PlayFiActivity - Thread Interrupted").append(e);
                }
                synchronized (this) {
                    if (runState == 0) {
                        return;
                    }
                    // The check shows dialogs and toasts and may finish the activity, so it is posted
                    // to the handler and runs on the UI thread instead of this one; requestStop drops
                    // the checks still queued.
                    PlayFiActivity.this.handleTheConnectivityCheckerMessage();
                }
            }
        }
    }

    /**
     * How often the connectivity checker should do its thing.
     */
    private final int mThreadUpdateTimeInMilliseconds = 1000;
    private ConnectivityCheckerThread mConnectivityCheckerThread;

    /**
     * State used by the connectivity check to decide whether the Wi-Fi
     * connection was actually lost.
     */
    private boolean mbPossiblyLostWifi;
    private int mWifiLostCheckerCounter;
    private boolean mbSentReconnect;

    /**
     * Saved and restored with the instance state.
     */
    private boolean mbAttemptingToRestartAudioPlayback;

    /**
     * Checks the state of the controller for the currently viewed zone
     * (errors, lost connections, take overs, auxiliary inputs) and reacts to it.
     * 
     * @see ConnectivityCheckerHandler
     * @see ConnectivityCheckerThread
     */
    private void handleConnectivityCheck() {

        PlayFiController instance = PlayFiController.getInstance();

        // check to see if there is an error
        if (instance.zoneErrors[mCurrentlyViewedZone] != NO_ERROR) {

            handleError();

            // also check to see if there is no internet
        } else if (PlayFiController.getInstance().internetConnectionLost) {

            handleInternetConnectionLost();

            // otherwise, check to see if we lost Wi-Fi
        } else {

            // Check if the Wi-Fi was actually lost
            if (mbPossiblyLostWifi) {

                if (PlayFiController.getInstance().wifiLost) {
                    // Each tick while the controller still reports the loss adds one. At the 1000
                    // ms interval, handleWifiWasActuallyLost() runs on the seventh pending tick,
                    // about 7 seconds after handleWifiLost() reset the counter to 0.
                    mWifiLostCheckerCounter++;
                } else {
                    // The controller no longer reports the loss, so the Wi-Fi came back. Clearing
                    // both fields makes a later loss count from zero again.
                    mbPossiblyLostWifi = false;
                    mWifiLostCheckerCounter = 0;
                }

                // Once this counter is greater than 6, the Wi-Fi has been
                // reported lost on more than six checks in a row, so we
                // stop checking and treat it as lost.
                if (mWifiLostCheckerCounter > 6) {

                    mbPossiblyLostWifi = false;
                    mWifiLostCheckerCounter = 0;
                    handleWifiWasActuallyLost();

                }

            } else {

                if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {

                    showReconnectingDialog();

                } else {

                    hideReconnectingDialog();

                }

                // first holds the Boolean take-over flag. second holds an optional close method:
                // "remoteclose" goes to handlePrimaryDeviceWasRemoteClosed(), while null or any
                // other value goes to handlePrimaryDeviceWasTakenOver().
                Pair takeOverStatus = instance.getTakeOverStatus(mCurrentlyViewedZone);

                if ((Boolean) takeOverStatus.first) {

                    boolean primaryDeviceHandled = false;

                    if (takeOverStatus.second != null) {

                        String closeMethod = (String) takeOverStatus.second;
                        switch (closeMethod) {

                            case "remoteclose":

                                handlePrimaryDeviceWasRemoteClosed();
                                primaryDeviceHandled = true;
                                break;

                            default:

                                break;

                        }
                    }

                    if (primaryDeviceHandled == false) {

                        handlePrimaryDeviceWasTakenOver();

                    }

                }

                if (instance.hasPowerTransition(mCurrentlyViewedZone)) {

                    // Shut down the activity if we got power transitioned here!
                    handlePowerTransitionOfPrimaryDevice();
                }

                // if we're paired to something
                if (mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum)) {

                    // Only an auxiliary input on a primary device of type SPEAKER unpairs the
                    // zone. Searching restarts only when no zone is left paired.
                    if (mControllerSdk.auxiliaryIsPluggedIntoDevice(mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum))
                            && mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getDeviceType() == DeviceType.SPEAKER) {

                        // An auxiliary input is plugged into the primary speaker
                        final String message;
                        // -1 means setPlayFiActivityStrings() was never given this string
                        // resource, so the literal fallback text is shown instead.
                        if (PlayFiController.getInstance().miniJackMessageStringId != -1) {

                            message = getResources().getString(PlayFiController.getInstance().miniJackMessageStringId) + " " + mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getName();

                        } else {

                            message = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";

                        }

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        // Unpair from this device and take us back to the main menu
                        mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
                        if (mControllerSdk.numberOfPairedZones() == 0) {
                            mControllerSdk.startSearchingForPlayFiDevices();
                        }
                        handleDevicesLost();
                    }

                    PlayFiDevice currentDevice;
                    // A null device list counts as empty.
                    List<PlayFiDevice> deviceList = mControllerSdk.getListOfPlayFiDevices(mCurrentlyViewedZoneEnum);
                    int tempDeviceCount = (deviceList != null ? deviceList.size() : 0);

                    for (int counter = 0; counter < tempDeviceCount; counter++) {

                        currentDevice = deviceList.get(counter);

                        if (mControllerSdk != null) {

                            PlayFiDevice primary = mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum);

                            // make sure the current device isn't the primary one
                            String primaryId = null, currentId = null;
                            if (primary != null && currentDevice != null) {
                                 primaryId = primary.getId();
                                 currentId = currentDevice.getId();

                            }
                            // A device whose id matches the primary's, ignoring case, is skipped.
                            // If either id is unknown, the device counts as not primary.
                            if (primaryId == null || currentId == null || primaryId.equalsIgnoreCase(currentId) == false) {

                                if (currentDevice != null) {

                                    if (mControllerSdk.deviceIsLinkedToUs(currentDevice, mCurrentlyViewedZoneEnum)) {

                                        // Only linked speakers that are not primary are reported
                                        // here. Unlike the primary case above, the zone stays
                                        // paired.
                                        if (mControllerSdk.auxiliaryIsPluggedIntoDevice(currentDevice) && DeviceType.SPEAKER == currentDevice.getDeviceType()) {
                                            mControllerSdk.reservedFunction(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", currentDevice, mCurrentlyViewedZoneEnum);
                                            final String message;
                                            if (PlayFiController.getInstance().miniJackMessageStringId != -1) {
                                                message = getResources().getString(PlayFiController.getInstance().miniJackMessageStringId) + " " + currentDevice.getName();
                                            } else {
                                                message = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";
                                            }
                                            // tell the user that an auxiliary input is plugged into this speaker
                                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();


                                        }

                                    }

                                }

                            }

                        } else if (mControllerSdk != null && mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum) != null) {

                            mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getId();

                        }

                    }

                    ConnectionLossType primaryStatus = mControllerSdk.primarySpeakerIsStillAlive(mCurrentlyViewedZoneEnum);
                    if (ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST == primaryStatus) {

                        // A lost primary ends in handleDevicesLost() only when the zone is
                        // reconnecting, checkPrimaryDeviceLost is set and Wi-Fi is off. Otherwise
                        // the loss is left to the reconnect logic.
                        if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]
                                && PlayFiController.getInstance().checkPrimaryDeviceLost
                                && !mControllerSdk.wifiIsEnabled()) {

                            handleDevicesLost();

                        }

                    } else if (ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == primaryStatus) {

                        // Starts the countdown that decides over later ticks whether the Wi-Fi was
                        // really lost.
                        handleWifiLost();

                    }

                } else {

                    // While the zone is still reconnecting, the dialog stays up and nothing is
                    // reset.
                    if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone] == false) {

                        hideReconnectingDialog();

                        if (!mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum)) {

                            if (PlayFiController.getInstance().devicesLost(mCurrentlyViewedZone)) {

                                handleDevicesLost();

                            }

                        }

                    }

                }

                String takeOverMessage = PlayFiController.getInstance().getTakeOverMessage(mCurrentlyViewedZone);
                if (takeOverMessage != null) {

                    final String message;
                    if (PlayFiController.getInstance().takeOverMessageStringId != -1) {

                        // The controller's text comes first, then a space, then the configured
                        // resource text.
                        message = takeOverMessage + " " + getResources().getText(PlayFiController.getInstance().takeOverMessageStringId);

                    } else {

                        message = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";

                    }

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                }

                // Reached on every tick that got past the error, internet and possible Wi-Fi loss
                // checks, so subclasses refresh their controls about once per second.
                updateControls();
            }
        }
    }

    /**
     * The launcher shows the error dialog itself. Any other activity finishes with 676, and the
     * launcher shows the dialog in onActivityResult().
     */
    private void handleError() {

        if (!thisActivityIsTheLauncherActivity()) {

            resetUIBackToMainMenuAndShowErrorDialog();

        } else {

            PlayFiController instance = PlayFiController.getInstance();
            showErrorDialog(instance.zoneErrors[mCurrentlyViewedZone]);

        }
    }

    /**
     * Activities that are not the launcher finish with 670 and leave the dialog to the activities
     * below.
     */
    private void handleInternetConnectionLost() {

        if (!thisActivityIsTheLauncherActivity()) {

            resetUIBackToMainMenuAndShowInternetConnectionLostDialog();

        } else {

            showInternetConnectionLostDialog();

        }
    }

    protected void handlePrimaryDeviceWasTakenOverByOurBluetooth() {

    }

    /**
     * Called when the primary device of the zone was closed remotely.
     * Resets the UI by default.
     */
    protected void handlePrimaryDeviceWasRemoteClosed() {

        // reset this activity
        resetUIBackToMainMenu();

    }

    protected void handleDevicesLost() {
        resetUIBackToMainMenu();
    }

    protected void handlePrimaryDeviceWasTakenOver() {
        resetUIBackToMainMenu();
    }

    /**
     * Order matters: unpair first, so that numberOfPairedZones() already excludes this zone when
     * deciding whether to search again.
     */
    protected void handlePowerTransitionOfPrimaryDevice() {

        mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
        if (mControllerSdk.numberOfPairedZones() == 0) {
            mControllerSdk.startSearchingForPlayFiDevices();
        }

        resetUIBackToMainMenu();

    }

    /**
     * Posts a message to the handler so the connectivity check runs on the UI thread.
     */
    public void handleTheConnectivityCheckerMessage() {

        // Called from the checker thread. Only the message is sent from here, and the work runs on
        // the handler's thread.
        Message message = mConnectivityCheckerHandler.obtainMessage();
        mConnectivityCheckerHandler.sendMessage(message);

    }

    /**
     * Starts watching whether the Wi-Fi was actually lost and shows the
     * reconnecting dialog meanwhile.
     */
    public void handleWifiLost() {

        // Sets the controller flag that the possibly-lost branch of handleConnectivityCheck()
        // watches on every tick. The counter restarts, so a new loss always waits the full seven
        // ticks.
        mbPossiblyLostWifi = true;
        mWifiLostCheckerCounter = 0;
        PlayFiController.getInstance().wifiLost = true;
        showReconnectingDialog();

    }

    /**
     * Unpairs every zone, starts searching again and shows the Wi-Fi lost dialog.
     */
    public void handleWifiWasActuallyLost() {

        // Indices 0 to 5 cover all six zones that intToZoneEnum() maps. Searching restarts only
        // once, after every zone is unpaired.
        for (int i = 0; i < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES; i++) {
            mControllerSdk.unpair(intToZoneEnum(i));
        }
        mControllerSdk.startSearchingForPlayFiDevices();

        if (!thisActivityIsTheLauncherActivity()) {

            resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();

        } else {

            showWifiLostDialog();

        }
    }

    /**
     * Classes that extend PlayFiActivity should pass along their activity strings
     * for all outgoing messages.
     * 
     * @param msg                     Default string that appears when attempting to reconnect to a speaker.
     * @param takeOverMessageId       Default string that appears when speaker is taken over.
     * @param auxiliaryMessageId      Default string that appears when an auxiliary input is plugged into a speaker.
     */
    protected void setPlayFiActivityStrings(int msg, int takeOverMessageId, int auxiliaryMessageId) {

        // -1 in any of these means the string is not set, and the fixed fallback text is used.
        PlayFiController.getInstance().pleaseWaitReconnectingStringId = msg;
        PlayFiController.getInstance().takeOverMessageStringId = takeOverMessageId;
        PlayFiController.getInstance().miniJackMessageStringId = auxiliaryMessageId;
    }

    /**
     * Initializes the state of the activity and creates the handler used by
     * the connectivity checker. Subclasses overriding onCreate() should
     * call super.onCreate().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The zone stays ZONE_0 until setCurrentlyViewedZone() is called. These fields and
        // mControllerSdk are set before super.onCreate(), so anything run during that call already
        // sees them.
        mCurrentlyViewedZoneEnum = ZONE_0;
        mCurrentlyViewedZone = 0;
        mNotificationButtonBroadcastReceiver = null;

        mAttemptingToReconnectDialog = null;

        mControllerSdk = PlayFiControllerSDK.getInstance();

        super.onCreate(savedInstanceState);

        // The handler is created in onCreate(), on the UI thread, so its messages run there. It
        // must exist before onResume() starts the checker thread, which posts to it.
        mConnectivityCheckerHandler = new ConnectivityCheckerHandler(this);

    }

    /**
     * Use this method to detect for incoming volume events and pass them along
     * to the speakers that are paired.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Both the press and the release of a volume key are consumed by returning true, so the
        // system's own volume never changes. The paired zone gets one step per release.
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:

                if (action == KeyEvent.ACTION_UP) {
                    onVolumeKeyUp(event);
                }

                return true;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if (action == KeyEvent.ACTION_UP) {
                    onVolumeKeyDown(event);
                }

                return true;

            default:
                return super.dispatchKeyEvent(event);

        }
    }

    protected void onVolumeKeyDown(KeyEvent event) {
        mControllerSdk.decreaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
    }

    protected void onVolumeKeyUp(KeyEvent event) {
        mControllerSdk.increaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
    }

    /**
     * Reacts to the result codes that child activities return when they
     * finish, either passing them further down the stack or handling them
     * in the launcher activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if this activity is the launcher activity then we should be able to attempt
        // to reset ourself
        if (mbIsLauncherActivity) {

            // Result codes passed between activities: 666 exit, 667 back to main menu, 669 Wi-Fi
            // lost or network changed, 670 internet lost, 676 error. The launcher turns them into
            // actions. On the launcher, 666 also cleans up the SDK through completelyKillTheApp().
            if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE) {

                completelyKillTheApp();

            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE) {

                showWifiLostDialog();

            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE) {

                PlayFiController instance = PlayFiController.getInstance();
                showErrorDialog(instance.zoneErrors[mCurrentlyViewedZone]);

            }

        } else {
            // Activities that are not the launcher pass codes on: 666 re-issues exitApplication(),
            // and 673 to 676 are set again before finishing. A code therefore travels down the
            // stack until the launcher handles it.
            if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE) {

                exitApplication();

            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE) {

                resetUIBackToMainMenu();

            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE) {

                resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();

            } else if (resultCode == RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE) {

                setResult(RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE);
                finish();

            } else if (resultCode == RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE) {

                setResult(RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE);
                finish();

            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE) {

                setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
                finish();

            } else if (resultCode == RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE) {

                setResult(RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE);
                finish();

            }
        }
    }

    /**
     * Values outside 0 to 5 fall back to ZONE_0 and are never rejected. 4 and 5 map to the
     * redistribution and rear channel zones, not to numbered zones.
     */
    public PlayFiZoneEnum intToZoneEnum(final int zone) {
        PlayFiZoneEnum PlayFiZone = PlayFiZoneEnum.ZONE_0;
        switch (zone) {
            case 0:
                PlayFiZone = PlayFiZoneEnum.ZONE_0;
                break;
            case 1:
                PlayFiZone = PlayFiZoneEnum.ZONE_1;
                break;
            case 2:
                PlayFiZone = PlayFiZoneEnum.ZONE_2;
                break;
            case 3:
                PlayFiZone = PlayFiZoneEnum.ZONE_3;
                break;
            case 4:
                PlayFiZone = PlayFiZoneEnum.REDISTRIBUTION_ZONE;
                break;
            case 5:
                PlayFiZone = PlayFiZoneEnum.REAR_CHANNEL_ZONE;
                break;
            default:
                break;
        }
        return PlayFiZone;
    }

    /**
     * Starts the connectivity checker thread and resumes searching for devices
     * when nothing is paired.
     */
    @Override
    protected void onResume() {

        // At most one checker runs per activity. The field is null after onPause(), so every
        // resume starts a new thread.
        if (mConnectivityCheckerThread == null) {

            mConnectivityCheckerThread = new ConnectivityCheckerThread();

            mConnectivityCheckerThread.start();

        }

        super.onResume();

        // get the instance to potentially show any notifications
        PlayFiController instance = PlayFiController.getInstance();

        // A Wi-Fi loss flagged while this activity was not resumed restarts the countdown here.
        if (instance.wifiLostDialogPending) {

            handleWifiLost();

        }

        // If we aren't paired to anything
        if (mControllerSdk.numberOfPairedZones() == 0) {

            // If we are already connected to an Access Point
            if (mControllerSdk.weAreConnectedToAnAccessPoint()) {

                // Searching starts only with no paired zone, an access point connected and
                // searchSuspended off.
                if (!PlayFiController.getInstance().searchSuspended) {
                    mControllerSdk.startSearchingForPlayFiDevices();
                }

            }
        }

    }

    /**
     * Override this method and include super.onRestoreInstanceState(savedInstanceState)
     * at the beginning so the state saved by PlayFiActivity is restored.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // If we had a reconnecting dialog, we want to make sure that it's
        // back up
        boolean isAttemptingToReconnectDialogShowing = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");

        mbSentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
        mbAttemptingToRestartAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");

        if (isAttemptingToReconnectDialogShowing) {

            // When the zone is still reconnecting, the next check shows the dialog itself.
            if (!PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {

                showReconnectingDialog();

            }

        }

    }

    /**
     * This should always be called by child classes that want to save the data to
     * restore when they are coming back from a rotate.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // If we have the reconnect dialog, save whether it is showing
        if (mAttemptingToReconnectDialog != null) {

            // The key is only written when the dialog exists. A restore then reads false.
            savedInstanceState.putBoolean("isAttemptingToReconnectDialogShowing", mAttemptingToReconnectDialog.isShowing());

        }

        savedInstanceState.putBoolean("mbSentReconnect", mbSentReconnect);
        savedInstanceState.putBoolean("mbAttemptingToRestartAudioPlayback", mbAttemptingToRestartAudioPlayback);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    protected void onStart() {

        super.onStart();

    }

    public void updateControls() {


    }

    protected ConnectivityCheckerThread getConnectivityCheckerThread() {
        return mConnectivityCheckerThread;
    }

    @Override
    protected void onPause() {

        super.onPause();

        // kill our connectivity checker thread
        if (mConnectivityCheckerThread != null) {

            mConnectivityCheckerThread.requestStop();
            // A finished Thread cannot be started again, so the field is cleared and onResume()
            // creates a fresh one.
            mConnectivityCheckerThread = null;

        }

        // Searching stops only when nothing is paired and no access point is connected.
        if (mControllerSdk.numberOfPairedZones() == 0) {

            if (!mControllerSdk.weAreConnectedToAnAccessPoint()) {

                mControllerSdk.stopSearchingForPlayFiDevices();

            }

        }
    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    @Override
    protected void onDestroy() {

        // if there's a dialog still showing, dismiss it.
        if (mAttemptingToReconnectDialog != null) {

            // Dismissing before destruction keeps the dialog's window from outliving the activity.
            mAttemptingToReconnectDialog.dismiss();
            mAttemptingToReconnectDialog = null;

        }

        // kill our connectivity checker thread
        if (mConnectivityCheckerThread != null) {

            mConnectivityCheckerThread.requestStop();
            mConnectivityCheckerThread = null;

        }

        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();

    }

    /**
     * Method that lets derived classes do cleanup for their own special
     * stuff when completelyKillTheApp() is called.
     */
    public void cleanupOurself() {

    }

    /**
     * Lets the activity react to the given route and then finishes it.
     * 
     * @param nextRoute Literal that lets the Activity know what to do as it finishes.
     */
    protected final void finish(final String nextRoute) {

        // Subclasses see the route before the activity finishes.
        onFinish(nextRoute);

        finish();
    }

    /**
     * Overridden classes can react to the route passed along to finish(String) here.
     * 
     * @param nextRoute Literal that lets the Activity know what to do as it finishes.
     */
    protected void onFinish(final String nextRoute) {

        new StringBuilder("Finishing due to [").append(nextRoute).append("] this [").append(this).append("]");

    }

    /**
     * Notifies the lower activities in the stack to shutdown, and closes the 
     * current activity.
     */
    public void exitApplication() {

        // Each activity below that is not the launcher receives 666 and calls this again. The
        // chain ends at the launcher, which calls completelyKillTheApp().
        setResult(EXIT_APPLICATION_INTENT_RESULT_VALUE);
        finish();

    }

    /**
     * Cleans up the controller SDK and the derived class, then exits the application.
     */
    public void completelyKillTheApp() {

        // The flag is set before cleanup, so code run during cleanup already sees it. Only
        // setThisActivityIsTheLauncherActivity() clears it.
        mbCompletelyKillTheAppCalled = true;
        // shutdown the controller
        mControllerSdk.cleanupSDK();

        // lets shutdown anything else the derived class needs to specifically do
        cleanupOurself();

        exitApplication();

    }

    /**
     * Returns whether completelyKillTheApp() was called.
     */
    public boolean completelyKillTheAppWasCalled() {

        return mbCompletelyKillTheAppCalled;

    }

    /**
     * Finishes this activity with a result that takes the user back to the
     * main landing screen, unless this is the launcher activity.
     */
    @Deprecated
    public void resetUIBackToMainMenu() {

        new StringBuilder().append("PlayFiActivity - ").append(getLocalClassName()).append(" - ").append("resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): ").append(!thisActivityIsTheLauncherActivity());

        if (!thisActivityIsTheLauncherActivity()) {

            // The launcher never finishes itself here. It already is the main menu.
            setResult(RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE);
            finish();

        }
    }

    /**
     * Shows the Wi-Fi lost dialog if we're on the launcher activity, and
     * goes back to it otherwise.
     */
    public void resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog() {

        if (!thisActivityIsTheLauncherActivity()) {

            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE);
            finish();

        } else {

            showWifiLostDialog();

        }
    }

    /**
     * Shows the error dialog if we're on the launcher activity, and
     * goes back to it otherwise.
     */
    public void resetUIBackToMainMenuAndShowErrorDialog() {

        if (!thisActivityIsTheLauncherActivity()) {

            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
            finish();

        } else {

            PlayFiController instance = PlayFiController.getInstance();
            showErrorDialog(instance.zoneErrors[mCurrentlyViewedZone]);

        }
    }

    /**
     * Shows the internet connection lost dialog if we're on the launcher activity, and
     * goes back to it otherwise.
     */
    public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog() {

        if (!thisActivityIsTheLauncherActivity()) {

            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE);
            finish();

        } else {

            showInternetConnectionLostDialog();

        }
    }

    /**
     * Called when the Wi-Fi connection is lost. Derived classes can show
     * their dialog here.
     */
    public void showWifiLostDialog() {

        PlayFiController instance = PlayFiController.getInstance();

        // our flag has been handled
        instance.wifiLostDialogPending = false;

    }

    /**
     * Called when the internet connection is lost. Derived classes can show
     * their dialog here.
     */
    public void showInternetConnectionLostDialog() {

        PlayFiController instance = PlayFiController.getInstance();

        // our flag has been handled
        instance.internetConnectionLost = false;

    }

    /**
     * Derived classes that display errors should include their implementation here.
     * The error of the currently viewed zone is acknowledged so it is not
     * reported again.
     */
    public void showErrorDialog(PlayFiErrorEnum error) {

        PlayFiController instance = PlayFiController.getInstance();

        // The error acknowledged is always the one of the currently viewed zone, whatever the
        // argument. An override that does not call super leaves it unacknowledged.
        instance.acknowledgeError(mCurrentlyViewedZone);
    }

    /**
     * Shows the dialog telling the user that the app is trying to reconnect.
     * 
     * @see #handleConnectivityCheck()
     */
    private void showReconnectingDialog() {

        new StringBuilder().append("ReconnectionThread").append(mCurrentlyViewedZone);

        new StringBuilder().append(getLocalClassName()).append(" - showReconnectingDialog()");

        // The dialog is created once and reused. hideReconnectingDialog() drops it, so the next
        // show builds a new one.
        if (mAttemptingToReconnectDialog == null) {

            try {

                mAttemptingToReconnectDialog = new ProgressDialog(this);

                mAttemptingToReconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

                if (PlayFiController.getInstance().pleaseWaitReconnectingStringId != -1) {

                    mAttemptingToReconnectDialog.setMessage(getResources().getText(PlayFiController.getInstance().pleaseWaitReconnectingStringId));

                } else {

                    mAttemptingToReconnectDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");

                }

                // Not cancelable, so the user cannot dismiss it while reconnecting.
                mAttemptingToReconnectDialog.setCancelable(false);

            } catch (Exception e) {

                new StringBuilder().append("Error trying to show the dialog. Error == ").append(e);

            }
        }

        // show the dialog
        try {

            // Failures to show, for example when the activity's window is gone, are swallowed, and
            // the check carries on.
            mAttemptingToReconnectDialog.show();

        } catch (Exception e) {

            new StringBuilder().append("Error trying to show the dialog. Error == ").append(e);
            new StringBuilder().append("Error trying to show the dialog. Error == ").append(e);
            new StringBuilder().append("Error trying to show the dialog. Error == ").append(e);
            new StringBuilder().append("Error trying to show the dialog. Error == ").append(e);

        }
    }

    /**
     * Hides the dialog that tells the user the app is trying to reconnect,
     * if it isn't already hidden.
     */
    private void hideReconnectingDialog() {

        if (mAttemptingToReconnectDialog != null) {

            try {

                if (mAttemptingToReconnectDialog.isShowing()) {

                    new StringBuilder().append(getLocalClassName()).append(" - hideReconnectingDialog()");

                }

                // The dialog is dropped even when it was not showing, so the next show starts from
                // a new one.
                mAttemptingToReconnectDialog.dismiss();
                mAttemptingToReconnectDialog = null;

            } catch (Exception ex) {
                // do nothing.
            }
        }
    }

    /**
     * Registers the receiver for the close button of the notification, if not
     * registered yet.
     */
    private void registerNotificationButtonReceiver() {

        new StringBuilder().append(getLocalClassName()).append(" - registerNotificationButtonReceiver() called");

        // Registers at most once. A second call keeps the existing receiver and filter.
        if (mNotificationButtonBroadcastReceiver == null) {

            new StringBuilder().append(getLocalClassName()).append(" - registerNotificationButtonReceiver() processed!");

            mNotificationButtonIntentFilter = new IntentFilter();
            // The package name is joined to the suffix with no separator. For a package
            // "com.example.app", the action becomes
            // "com.example.appphorus.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON".
            mNotificationButtonIntentFilter.addAction(getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

            mNotificationButtonBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public final void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    new StringBuilder().append(PlayFiActivity.this.getLocalClassName()).append(" - PlayFiActivity - mNotificationButtonBroadcastReceiver received action - ").append(action);

                    (PlayFiActivity.this.getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action);
                }
            };

            registerReceiver(mNotificationButtonBroadcastReceiver, mNotificationButtonIntentFilter);
        }
    }

    /**
     * Unregisters the receiver for the close button of the notification, if registered.
     */
    private void unregisterNotificationButtonReceiver() {

        new StringBuilder().append(getLocalClassName()).append(" - unregisterNotificationButtonReceiver() called");

        if (mNotificationButtonBroadcastReceiver != null) {

            new StringBuilder().append(getLocalClassName()).append(" - unregisterNotificationButtonReceiver() processed!");

            // Cleared after unregistering, so a later register call creates a new receiver.
            unregisterReceiver(mNotificationButtonBroadcastReceiver);
            mNotificationButtonBroadcastReceiver = null;
        }
    }

    protected boolean thisActivityIsTheLauncherActivity() {
        return mbIsLauncherActivity;
    }

    protected void setThisActivityIsTheLauncherActivity() {

        // reset the flag set by completelyKillTheApp()
        mbCompletelyKillTheAppCalled = false;

        // Decides whether result codes are handled here or passed on, and whether reset methods
        // finish this activity.
        mbIsLauncherActivity = true;
    }

    public void setCurrentlyViewedZone(PlayFiZoneEnum zoneEnum) {

        mCurrentlyViewedZoneEnum = zoneEnum;
        // The int form indexes the controller's per-zone arrays, zoneErrors and reconnectingZones,
        // so it must stay in step with the enum.
        mCurrentlyViewedZone = PlayFiControllerSDK.getInstance().zoneEnumToInt(zoneEnum);

        new StringBuilder().append(getLocalClassName()).append(" - setCurrentlyViewedZone : ").append(mCurrentlyViewedZone);

    }
}

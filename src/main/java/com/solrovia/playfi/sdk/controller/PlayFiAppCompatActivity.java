/*
 * Base activity for screens that control PlayFi speakers through the controller SDK singleton and
 * the shared PlayFiController state. While the activity is resumed, a background thread posts a
 * message every second to a main-thread handler. Each message runs handleConnectivityCheck, which
 * reads per-zone flags (errors, internet and wifi loss, reconnection, take-overs, power
 * transitions, auxiliary input) and calls overridable handlers. Screens unwind to the launcher by
 * finishing with a result code: each non-launcher activity forwards the code to its parent in
 * onActivityResult, and the launcher shows the matching dialog or exits. Volume keys go to the SDK
 * for the zone set through setCurrentlyViewedZone, whose index selects entries in the controller's
 * per-zone arrays.
 */
package com.solrovia.playfi.sdk.controller;

import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.EXIT_APPLICATION_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE;
import static com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceType;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayFiAppCompatActivity extends AppCompatActivity {
    private static final String TAG = PlayFiAppCompatActivity.class.getSimpleName();

    /**
     * Fetched from the SDK singleton in onCreate, so every SDK call in this class assumes onCreate
     * has already run.
     */
    public PlayFiControllerSDK mControllerSdk;
    public ConnectivityCheckerHandler mConnectivityCheckerHandler; // Uses inner class to avoid leaking
    /**
     * Null while paused. onResume creates and starts a thread; onPause and onDestroy request a
     * stop and drop the reference, so this field holds at most one thread at a time.
     */
    private ConnectivityCheckerThread mConnectivityCheckerThread;
    /**
     * Sleep between ticks of the checker thread. Together with the counter threshold in
     * handleConnectivityCheck, it sets how long a wifi loss must persist before it is confirmed.
     */
    private final int mThreadUpdateTimeInMilliseconds = 1000;

    private int mCurrentlyViewedZone = 0; //changed according to the zone you pick to control
    /**
     * Kept in step with mCurrentlyViewedZone by setCurrentlyViewedZone; onCreate starts the pair
     * at ZONE_0 and 0.
     */
    private PlayFiZoneEnum mCurrentlyViewedZoneEnum;

    /**
     * Set by handleWifiLost. While true, each connectivity tick only counts or clears the
     * wifi-lost suspicion and skips every later check.
     */
    private boolean mbPossiblyLostWifi;
    /**
     * Number of ticks since handleWifiLost that still saw the controller's wifiLost flag; reset to
     * 0 whenever the suspicion starts or ends.
     */
    private int mWifiLostCheckerCounter;

    /**
     * Persisted through onSaveInstanceState and read back in onRestoreInstanceState.
     */
    private boolean mbAttemptingToRestartAudioPlayback;

    /**
     * Null means no receiver is registered; the register and unregister methods test this so that
     * repeated calls have no further effect.
     */
    private BroadcastReceiver mNotificationButtonBroadcastReceiver = null;
    private IntentFilter mNotificationButtonIntentFilter;

    /**
     * Created lazily by showReconnectingDialog and set back to null when hidden or on destroy, so
     * the next show builds a new dialog.
     */
    private ProgressDialog mAttemptingToReconnectDialog = null;
    /**
     * Saved and restored with the instance state, alongside the dialog's visibility.
     */
    private boolean mbSentReconnect;

    /**
     * Set by completelyKillTheApp and cleared by setThisActivityIsTheLauncherActivity.
     */
    private boolean mbCompletelyKillTheAppCalled;
    /**
     * Chooses between forwarding a reset result to the parent activity (false) and acting on it
     * here (true). It is set only through setThisActivityIsTheLauncherActivity.
     */
    private boolean mbIsLauncherActivity = false;

    /**
     * Calls for the SDK to completely terminate itself, then exits the application.
     */
    public void completelyKillTheApp() {
        // The flag is set before cleanup, so completelyKillTheAppWasCalled already reports true
        // while the SDK and subclass cleanup run. exitApplication then finishes with the exit
        // result.
        mbCompletelyKillTheAppCalled = true;
        mControllerSdk.cleanupSDK();
        cleanupOurself();
        exitApplication();
    }

    /**
     * Returns if completelyKillTheApp() has been called via this activity
     *
     * @return whether completelyKillTheApp() has been called via this activity
     */
    public boolean completelyKillTheAppWasCalled() {
        return mbCompletelyKillTheAppCalled;
    }

    /**
     * Override to implement behavior that must occur when completeyKillTheApp() is called
     */
    public void cleanupOurself() {};

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Volume keys are consumed for both ACTION_DOWN and ACTION_UP by returning true, so the
        // event never reaches the default handling. The SDK is called only on ACTION_UP, giving
        // one step per press however long the key is held. onVolumeKeyDown is named after the key,
        // not after the action.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    onVolumeKeyDown(event);
                }
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_UP) {
                    onVolumeKeyUp(event);
                }
                return true;

            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Lowers the global volume of the currently viewed zone by whatever step the SDK applies;
     * subclasses can override it to change the behavior.
     */
    protected void onVolumeKeyDown(KeyEvent event) {
        mControllerSdk.decreaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
    }

    /**
     * Counterpart of onVolumeKeyDown for the volume-up key.
     */
    protected void onVolumeKeyUp(KeyEvent event) {
        mControllerSdk.increaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
    }

    /**
     * Handles the result code that a child activity finished with. The launcher acts on three
     * codes: the error dialog for the viewed zone, the wifi-lost dialog, or a full shutdown; any
     * other code stops here. A non-launcher re-sends most codes as its own result and finishes, so
     * a code travels up the back stack until it reaches the launcher. For example, a child two
     * levels deep calls exitApplication and finishes with the exit code; its parent calls
     * exitApplication in turn, and the launcher finally runs completelyKillTheApp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //check if we are the launcher activity in this application
        if (mbIsLauncherActivity) {
            //check to see if the result code was the show error dialog result code
            if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE) {
                // get the error associated with the current zoneEnum
                PlayFiErrorEnum error = PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone];
                // show the error dialog
                showErrorDialog(error, mCurrentlyViewedZoneEnum);
            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE) {
                // in case the intent result was to indicate that the wifi was lost
                //handle the wifi lost scenario
                showWifiLostDialog();
            } else if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE) {
                // perform the completelyKillTheApp() to clean and exit the app
                completelyKillTheApp();
            }
        } else {
            //check to see if the result code was the exit application result code
            if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE) {
                //if it was, then exit the application by finishing and passing on the result code
                exitApplication();
            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE) {
                // in case the intent result was to indicate that the wifi was lost
                // handle the wifi lost scenario
                resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();
            } else if (resultCode == RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE) {
                // The Google Play Music login, volume control, error and primary selection codes
                // are passed up unchanged. The main-menu code goes through resetUIBackToMainMenu,
                // which forwards it in the same way from a non-launcher.
                setResult(RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE);
                finish("onActivityResult - RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE");
            } else if (resultCode == RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE) {
                setResult(RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE);
                finish("onActivityResult - RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE");
            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE) {
                setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
                finish("onActivityResult - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
            } else if (resultCode == RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE) {
                setResult(RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE);
                finish("onActivityResult - RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE");
            } else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE) {
                resetUIBackToMainMenu();
            }
        }

    }

    /**
     * Stores the zone twice: as an enum for SDK calls, and as an index from the SDK's
     * zoneEnumToInt for the controller's per-zone arrays. Both fields must change together.
     */
    public void setCurrentlyViewedZone(PlayFiZoneEnum parZone) {
        mCurrentlyViewedZoneEnum = parZone;
        mCurrentlyViewedZone = PlayFiControllerSDK.getInstance().zoneEnumToInt(parZone);
        new StringBuilder("PlayFiAppCompatActivity: ").append(getLocalClassName()).append(" - setCurrentlyViewedZone : ").append(mCurrentlyViewedZone);
    }

    /**
     * Stores string resource ids in the shared PlayFiController, so they apply to every activity
     * that reads them. An id of -1 is treated as unset and replaced by a fixed error text in the
     * toasts and in the reconnecting dialog.
     */
    protected void setPlayFiActivityStrings(int pleaseWaitStringId, int takeOverStringId, int miniJackStringId) {
        PlayFiController.getInstance().pleaseWaitReconnectingStringId = pleaseWaitStringId;
        PlayFiController.getInstance().takeOverMessageStringId = takeOverStringId;
        PlayFiController.getInstance().miniJackMessageStringId = miniJackStringId;
    }

    /**
     * Hook checked in onResume; a subclass returns true to keep this screen from starting the
     * device search.
     */
    protected boolean blockStartSearchingForPlayFiDevices() { return false; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The zone and the receiver and dialog references are reset before super.onCreate. A
        // recreated activity therefore starts with ZONE_0 and with no receiver or dialog until a
        // subclass sets its own zone.
        mCurrentlyViewedZoneEnum = PlayFiZoneEnum.ZONE_0;
        mCurrentlyViewedZone = 0;
        mNotificationButtonBroadcastReceiver = null;
        mAttemptingToReconnectDialog = null;

        mControllerSdk = PlayFiControllerSDK.getInstance();

        super.onCreate(savedInstanceState);

        // A Handler built without a Looper argument binds to the calling thread's Looper, here the
        // main thread, so every connectivity check runs on the UI thread.
        mConnectivityCheckerHandler = new ConnectivityCheckerHandler(this);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key is written only when a dialog object exists. Bundle.getBoolean returns false for
        // a missing key, so a restore then treats the dialog as not showing.
        if (mAttemptingToReconnectDialog != null)
            outState.putBoolean("isAttemptingToReconnectDialogShowing", mAttemptingToReconnectDialog.isShowing());
        outState.putBoolean("mbSentReconnect", mbSentReconnect);
        outState.putBoolean("mbAttemptingToRestartAudioPlayback", mbAttemptingToRestartAudioPlayback);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        boolean isReconnectingDialogShowing = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
        mbSentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
        mbAttemptingToRestartAudioPlayback = savedInstanceState.getBoolean("mbAttemptingToRestartAudioPlayback");
        // The dialog comes back only if it was showing and the controller still marks the viewed
        // zone as reconnecting. The zone index used here is whatever onCreate or a subclass set
        // before restoration.
        if (isReconnectingDialogShowing && PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {
            showReconnectingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and stopping the checker here means requestStop also empties the
        // handler's queue, so no queued check runs for this destroyed activity.
        if(mAttemptingToReconnectDialog != null) {
            mAttemptingToReconnectDialog.dismiss();
            mAttemptingToReconnectDialog = null;
        }

        if (mConnectivityCheckerThread != null) {
            mConnectivityCheckerThread.requestStop();
            mConnectivityCheckerThread = null;
        }

        super.onDestroy();
    }


    /*** Internal Methods */

    private void handleLinkedDeviceWasTakenOverByBluetooth(PlayFiDevice device) {
        // Reports the device and the viewed zone to the SDK through reservedFunction with fixed
        // arguments, then shows the usual take-over toast with the device name.
        mControllerSdk.reservedFunction(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", device, mCurrentlyViewedZoneEnum);
        handleLinkedDeviceWasTakenOver(device.getName());
    }

    /**
     * Registers at most one receiver: while mNotificationButtonBroadcastReceiver is non-null,
     * later calls do nothing.
     */
    private void registerNotificationButtonReceiver() {
        new StringBuilder().append(getLocalClassName()).append(" - registerNotificationButtonReceiver() called");

        if (mNotificationButtonBroadcastReceiver == null) {
            new StringBuilder().append(getLocalClassName()).append(" - registerNotificationButtonReceiver() processed!");

            mNotificationButtonIntentFilter = new IntentFilter();
            // The action is the package name with the suffix appended directly, so it differs for
            // each installed app. The receiver compares against the same built string.
            mNotificationButtonIntentFilter.addAction(getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

            mNotificationButtonBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    new StringBuilder().append(getLocalClassName()).append(" - PlayFiAppCompatActivity - mNotificationButtonBroadcastReceiver received action - ").append(action);

                    if ((getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action)) {
                        // No action is taken for the notification close button
                    }
                }
            };

            registerReceiver(mNotificationButtonBroadcastReceiver, mNotificationButtonIntentFilter);
        }
    }

    private void unregisterNotificationButtonReceiver() {
        new StringBuilder().append(getLocalClassName()).append(" - unregisterNotificationButtonReceiver() called");

        if (mNotificationButtonBroadcastReceiver != null) {
            new StringBuilder().append(getLocalClassName()).append(" - unregisterNotificationButtonReceiver() processed!");

            unregisterReceiver(mNotificationButtonBroadcastReceiver);
            // The field is nulled after unregisterReceiver so that a second call returns early.
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered.
            mNotificationButtonBroadcastReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        // A new checker thread starts only after the previous one was stopped in onPause, so
        // checks run only between onResume and onPause.
        if (mConnectivityCheckerThread == null) {
            mConnectivityCheckerThread = new ConnectivityCheckerThread();
            mConnectivityCheckerThread.start();
        }

        super.onResume();

        //Check if there was a wifi lost when the activity was paused
        if (PlayFiController.getInstance().wifiLostDialogPending) {
            // A wifi loss flagged while the activity was paused is handled now. This starts the
            // wifi-lost suspicion and shows the reconnecting dialog.
            handleWifiLost();
        }

        //Start searching for PlayFi devices
        if ((mControllerSdk.numberOfPairedZones() == 0) && (mControllerSdk.numberOfZonesAttemptingToPair() == 0) && mControllerSdk.weAreConnectedToAnAccessPoint() && !PlayFiController.getInstance().searchSuspended) {
            // The search starts only when no zone is paired or pairing, an access point is
            // connected, searching is not suspended in the controller, and the subclass hook does
            // not block it.
            if (!blockStartSearchingForPlayFiDevices()) {
                mControllerSdk.startSearchingForPlayFiDevices();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the checker here means no check runs while paused; requestStop also removes any
        // check already queued.
        if (mConnectivityCheckerThread != null) {
            mConnectivityCheckerThread.requestStop();
            mConnectivityCheckerThread = null;
        }


        // On pause, search is stopped only when nothing is paired and no access point is
        // connected; otherwise the search state is left as it is.
        if ((mControllerSdk.numberOfPairedZones() == 0) && !mControllerSdk.weAreConnectedToAnAccessPoint()) {
            mControllerSdk.stopSearchingForPlayFiDevices();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Every finish in this class goes through this method, so subclasses see the reason through
     * onFinish before the activity finishes. Being final, it cannot be overridden to skip the
     * hook.
     */
    protected final void finish(String reason) {
        onFinish(reason);
        finish();
    }

    protected void onFinish(String reason) {
        new StringBuilder("Finishing due to [").append(reason).append("] this [").append(this).append("]");
    }

    /**
     * Sets the exit code as the result so that each parent's onActivityResult continues the
     * shutdown.
     */
    public void exitApplication() {
        setResult(EXIT_APPLICATION_INTENT_RESULT_VALUE);
        finish("exitApplication - EXIT_APPLICATION_INTENT_RESULT_VALUE");
    }

    /**
     * Handler for devices lost scenario
     * Returns the app to the main menu
     */
    protected void handleDevicesLost() {
        resetUIBackToMainMenu();
    }

    /**
     * Unpairs the viewed zone, restarts discovery if that left no zone paired, then unwinds to the
     * main menu. On the launcher the unwind does nothing, so only the unpair and the search take
     * effect.
     */
    protected void handlePowerTransitionOfPrimaryDevice() {
        //Unpair
        mControllerSdk.unpair(mCurrentlyViewedZoneEnum);

        //Resume searching if we have no more paired zones
        if (mControllerSdk.numberOfPairedZones() == 0) {
            //Start searching for PlayFi devices
            mControllerSdk.startSearchingForPlayFiDevices();
        }
        resetUIBackToMainMenu();

    }

    /**
     * Reached when the take-over status is "mcu". Like the remote-close and generic take-over
     * defaults near it, it only unwinds to the main menu.
     */
    protected void handlePrimarySourceSwitch() {
        resetUIBackToMainMenu();
    }

    protected void handlePrimaryDeviceWasRemoteClosed() {
        resetUIBackToMainMenu();
    }

    /**
     * Left empty, so this take-over case changes nothing unless a subclass overrides it.
     */
    protected void handlePrimaryDeviceWasTakenOverByOurBluetooth() {
    }

    protected void handlePrimaryDeviceWasTakenOver() {
        resetUIBackToMainMenu();
    }

    /**
     * Shows the mini-jack toast, for example "<resource text> Kitchen" for a device named Kitchen.
     * It then unpairs the viewed zone, restarts search if no zone is paired, and unwinds through
     * handleDevicesLost.
     */
    protected void handlePrimaryAuxiliaryPluggedIntoSpeaker(@NonNull PlayFiDevice device) {
        String message;
        if (PlayFiController.getInstance().miniJackMessageStringId != -1)
            message = this.getResources().getString(PlayFiController.getInstance().miniJackMessageStringId) + " " + device.getName();
        else
            message = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

        //Unpair
        mControllerSdk.unpair(mCurrentlyViewedZoneEnum);

        //Resume searching if we have no more paired zones
        if (mControllerSdk.numberOfPairedZones() == 0) {
            //Start searching for PlayFi devices
            mControllerSdk.startSearchingForPlayFiDevices();
        }

        handleDevicesLost();
    }

    /**
     * Unlike the primary case, a linked device with auxiliary input only triggers the SDK report
     * and a toast. The zone stays paired, so this is called again on each tick while the condition
     * holds.
     */
    protected void handleLinkedAuxiliaryPluggedIntoSpeaker(@NonNull PlayFiDevice device) {
        mControllerSdk.reservedFunction(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", device, mCurrentlyViewedZoneEnum);
        String message;
        if (PlayFiController.getInstance().miniJackMessageStringId != -1)
            message = this.getResources().getString(PlayFiController.getInstance().miniJackMessageStringId) + " " + device.getName();
        else
            message = "Error: Please provide resource for miniJackMessageStringId in PlayFiControllerSDK.initializeSDK";

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The device name comes first, then the resource text, for example "Kitchen <take-over text>".
     * The toast uses the long duration, while the mini-jack toasts use the short one.
     */
    protected void handleLinkedDeviceWasTakenOver(String device) {
        String message;
        if (PlayFiController.getInstance().takeOverMessageStringId != -1)
            message = device + " " + getResources().getText(PlayFiController.getInstance().takeOverMessageStringId);
        else
            message = "Error: Please provide resource for takeOverMessageStringId in PlayFiControllerSDK.initializeSDK";

        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Called from the launcher's own setup; it also clears the kill flag.
     */
    protected void setThisActivityIsTheLauncherActivity() {
        mbCompletelyKillTheAppCalled = false;
        mbIsLauncherActivity = true;
    }

    protected boolean thisActivityIsTheLauncherActivity() {
        return mbIsLauncherActivity;
    }

    /*** Intent Reset and External Dialog Methods */

    @Deprecated
    public void resetUIBackToMainMenu() {
        //if we aren't at the main menu currently
        new StringBuilder().append(getLocalClassName()).append(" - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): ").append(!thisActivityIsTheLauncherActivity());
        // On the launcher this does nothing. Elsewhere it finishes with the main-menu code, which
        // each parent forwards in the same way until the launcher is reached.
        if (!thisActivityIsTheLauncherActivity()) {
            setResult(RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE);
            finish("resetUIBackToMainMenu - RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");
        }
    }

    /**
     * Either forwards the error code up the stack or, on the launcher, shows the error for the
     * viewed zone directly. Both paths end in showErrorDialog on the launcher.
     */
    public void resetUIBackToMainMenuAndShowErrorDialog() {
        //if we aren't at the main menu currently
        if (!thisActivityIsTheLauncherActivity()) {
            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
            finish("resetUIBackToMainMenuAndShowErrorDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
        } else {
            PlayFiErrorEnum error = PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone];

            showErrorDialog(error, mCurrentlyViewedZoneEnum);
        }
    }

    /**
     * Same pattern for wifi loss: a child forwards the code, and the launcher shows the dialog
     * directly.
     */
    public void resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog() {
        //if we aren't at the main menu currently
        if (!thisActivityIsTheLauncherActivity()) {
            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE);
            finish("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
        } else {
            showWifiLostDialog();
        }
    }

    /**
     * Same pattern for a lost internet connection.
     */
    public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog() {
        //if we aren't at the main menu currently
        if (!thisActivityIsTheLauncherActivity()) {
            setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE);
            finish("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
        } else {
            showInternetConnectionLostDialog();
        }
    }

    /**
     * Maps indexes 0 to 5: 0–3 give ZONE_0–ZONE_3, 4 gives the redistribution zone and 5 the
     * rear-channel zone. Any other value, for example -1 or 6, falls back to ZONE_0.
     */
    public PlayFiZoneEnum intToZoneEnum(int zoneInt) {
        PlayFiZoneEnum zoneEnum = PlayFiZoneEnum.ZONE_0;
        switch (zoneInt) {
            case 0:
                zoneEnum = PlayFiZoneEnum.ZONE_0;
                break;
            case 1:
                zoneEnum = PlayFiZoneEnum.ZONE_1;
                break;
            case 2:
                zoneEnum = PlayFiZoneEnum.ZONE_2;
                break;
            case 3:
                zoneEnum = PlayFiZoneEnum.ZONE_3;
                break;
            case 4:
                zoneEnum = PlayFiZoneEnum.REDISTRIBUTION_ZONE;
                break;
            case 5:
                zoneEnum = PlayFiZoneEnum.REAR_CHANNEL_ZONE;
                break;
            default:
                break;
        }
        return zoneEnum;
    }

    /**
     * Connectivity CHECKER THREAD METHODS START HERE
     */

    private static final class ConnectivityCheckerHandler extends Handler {

        /**
         * Holds the activity weakly, so a message still queued after the activity is gone does not
         * keep it in memory. handleMessage drops the message once the reference is cleared.
         */
        private final WeakReference<PlayFiAppCompatActivity> activityRef;

        private ConnectivityCheckerHandler(PlayFiAppCompatActivity theActivity) {
            activityRef = new WeakReference<>(theActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message contents are ignored; each delivery is one connectivity tick.
            PlayFiAppCompatActivity activity = activityRef.get();

            if (activity != null) {
                activity.handleConnectivityCheck();
            }
        }
    }

    /**
     * Runs one connectivity tick on the main thread. The checks have a fixed priority: a zone
     * error, then internet loss, then a pending wifi-loss suspicion each end the tick early, so a
     * later condition waits until the earlier one is cleared. Otherwise the tick updates the
     * reconnecting dialog, handles take-overs and power transitions, checks the paired devices,
     * shows any take-over toast and finally calls updateControls. Handlers that finish the
     * activity do not return from here, so the remaining checks still run in the same tick.
     */
    private void handleConnectivityCheck() {
        //check for a saved ZoneError for our zone and display an error screen for that error if present
        if (PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone] != PlayFiErrorEnum.NO_ERROR) {
            handleError();
            return;
        }

        //check whether the internet connection was lost and handle it if so
        if (PlayFiController.getInstance().internetConnectionLost) {
            handleInternetConnectionLost();
            return;
        }

        // While the loss is suspected, the dialog shown by handleWifiLost stays up, because this
        // early return skips hideReconnectingDialog.
        if (mbPossiblyLostWifi == true) {
            if (PlayFiController.getInstance().wifiLost) {
                mWifiLostCheckerCounter++;
            } else {
                mbPossiblyLostWifi = false;
                mWifiLostCheckerCounter = 0;
            }

            // The counter counts ticks since handleWifiLost reset it to 0, so the loss is
            // confirmed on the seventh tick that still sees wifiLost. At the 1000 ms
            // interval that is about seven seconds. Any tick where the flag was cleared ends the
            // suspicion instead.
            if (mWifiLostCheckerCounter > 6) {
                mbPossiblyLostWifi = false;
                mWifiLostCheckerCounter = 0;
                handleWifiWasActuallyLost();
            }
            return;
        }

        // status.first gates the take-over handling, and status.second, when non-null, selects
        // which handler runs.
        boolean playbackReleaseHandled = false;
        Pair<Boolean, String> status = PlayFiController.getInstance().getTakeOverStatus(mCurrentlyViewedZone);

        // Follows the controller's reconnecting flag on every tick: the dialog shows while the
        // viewed zone reconnects and hides otherwise. showReconnectingDialog reuses an existing
        // dialog.
        if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {
            showReconnectingDialog();
        } else {
            hideReconnectingDialog();
        }

        // For example, "remoteclose" leads to handlePrimaryDeviceWasRemoteClosed, "mcu" to
        // handlePrimarySourceSwitch, and null or any other string to
        // handlePrimaryDeviceWasTakenOver. A status whose first is false is ignored, whatever
        // second holds.
        if (status.first) {
            if (status.second != null) {
                switch (status.second) {
                    case "remoteclose":
                        playbackReleaseHandled = true;
                        handlePrimaryDeviceWasRemoteClosed();
                        break;

                    case "mcu":
                        playbackReleaseHandled = true;
                        handlePrimarySourceSwitch();
                        break;

                    default:
                        break;
                }
            }

            if (!playbackReleaseHandled) {
                handlePrimaryDeviceWasTakenOver();
            }
        }


        // Power transitions are checked independently of the take-over outcome, so both can act in
        // the same tick.
        if (PlayFiController.getInstance().hasPowerTransition(mCurrentlyViewedZone)) {
            // Release back to controller
            handlePowerTransitionOfPrimaryDevice();
        }

        PlayFiDevice primary = null;

        // The paired branch checks auxiliary input on the primary and on the linked devices, then
        // asks the SDK whether the primary is still alive.
        if (mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum)) {
            primary = mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum);
            // A paired zone with no primary ends the tick here, skipping the take-over toast and
            // updateControls.
            if (primary == null) return;

            if ((mControllerSdk.auxiliaryIsPluggedIntoDevice(primary) == true) && (DeviceType.SPEAKER == primary.getDeviceType())) {
                handlePrimaryAuxiliaryPluggedIntoSpeaker(primary);
            }

            List<PlayFiDevice> linkedAndUnlinkedDevices = mControllerSdk.getListOfPlayFiDevices(mCurrentlyViewedZoneEnum);
            int numberOfDevices = (linkedAndUnlinkedDevices != null) ? linkedAndUnlinkedDevices.size() : 0;

            for (int i = 0; i < numberOfDevices; i++) {
                PlayFiDevice deviceFromList = linkedAndUnlinkedDevices.get(i);
                // Skips null entries and the primary itself, matched by id ignoring case, so
                // "AB12" and "ab12" match. If either id is null, the device is not treated as the
                // primary.
                if ((mControllerSdk != null) && ((deviceFromList == null) || ((primary.getId() != null) && (deviceFromList.getId() != null) && (primary.getId().equalsIgnoreCase(deviceFromList.getId()))))) {
                    continue;
                }

                // Only devices that the SDK reports as linked to this zone are checked for
                // auxiliary input on a speaker.
                if ((deviceFromList != null) && mControllerSdk.deviceIsLinkedToUs(deviceFromList, mCurrentlyViewedZoneEnum)) {
                    if (mControllerSdk.auxiliaryIsPluggedIntoDevice(deviceFromList) && (DeviceType.SPEAKER == deviceFromList.getDeviceType())) {
                        handleLinkedAuxiliaryPluggedIntoSpeaker(deviceFromList);
                    }
                }
            }

            /** Check for a device lost scenario, if our primary device is no longer present or powered */
            ConnectionLossType connectionLoss = mControllerSdk.primarySpeakerIsStillAlive(mCurrentlyViewedZoneEnum);
            // A lost primary is acted on only while the zone is reconnecting, the controller's
            // checkPrimaryDeviceLost is set and wifi is turned off; otherwise nothing happens on
            // this tick.
            if (ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST == connectionLoss) {
                if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {
                    if (PlayFiController.getInstance().checkPrimaryDeviceLost && !mControllerSdk.wifiIsEnabled()) //While we are reconnecting, if the primary speaker is lost and the user turned off wifi, handle a device lost scenario
                    {
                        handleDevicesLost();
                    }
                }
            } else if (ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionLoss) {
                // Starts the suspicion instead of unpairing at once; later ticks confirm or clear
                // it.
                handleWifiLost();
            }
        } else {
            // In the unpaired branch nothing is done while the zone is reconnecting. Otherwise the
            // dialog is hidden, and a device loss reported by the controller unwinds to the main
            // menu.
            if (!PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone]) {
                hideReconnectingDialog();

                /** Check for a device lost scenario, if we never paired since the SDK started and we have lost the primary device when pairing */
                if (!mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum) && PlayFiController.getInstance().devicesLost(mCurrentlyViewedZone)) {
                    handleDevicesLost();
                }
            }
        }


        // A non-null name is shown as a take-over toast, on every tick that yields one.
        String linkedDeviceName = PlayFiController.getInstance().getTakeOverMessage(mCurrentlyViewedZone);
        if (linkedDeviceName != null) {
            handleLinkedDeviceWasTakenOver(linkedDeviceName);
        }

        // Subclass hook, reached only when the tick took no early return.
        updateControls();

    }

    /**
     * Posts an empty message. Handler.sendMessage queues it for the handler's main-thread Looper,
     * so this can be called from the checker thread.
     */
    public void handleTheConnectivityCheckerMessage() {
        Message msg = mConnectivityCheckerHandler.obtainMessage();
        mConnectivityCheckerHandler.sendMessage(msg);
    }

    // Periodically posts a connectivity check to the handler until stopped
    private final class ConnectivityCheckerThread extends Thread {
        /**
         * 1 while running, 0 once stopped; read and written only under this thread object's
         * monitor.
         */
        int running;

        public ConnectivityCheckerThread() {
            synchronized (this) {
                running = 1;
            }
        }

        public final void requestStop() {
            synchronized (this) {
                running = 0;
                // Removing every callback and message on the shared handler cancels checks already
                // posted but not yet run. Because run posts under the same lock, no new message
                // can be posted after this.
                mConnectivityCheckerHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Sleeps first, so the first check comes one interval after onResume, and an interrupt is
         * caught and only shortens that wait. A stop takes effect at the next wake-up, up to 1000
         * ms later, and the thread is not joined.
         */
        public final void run() {
            for (; ; ) {
                try {
                    Thread.sleep(mThreadUpdateTimeInMilliseconds);
                } catch (InterruptedException ex) {
                    new StringBuilder("PlayFiAppCompatActivity - Thread Interrupted").append(ex);
                }

                synchronized (this) {
                    if (running == 0)
                        break;

                    // This runs on the checker thread. The check itself runs where the handler
                    // delivers the message, so the UI work in handleConnectivityCheck stays off this
                    // thread. Posting under the lock keeps requestStop's drop of queued checks final.
                    handleTheConnectivityCheckerMessage();
                }
            }
        }
    }

    /**
     * Override to update activity-specific interface controls
     */
    public void updateControls() {
    }

    /**
     * Handler for error screen
     */
    private void handleError() {
        if (!thisActivityIsTheLauncherActivity())
            resetUIBackToMainMenuAndShowErrorDialog();
        else {
            // get and display the error dialog
            PlayFiErrorEnum error = PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone];

            showErrorDialog(error, mCurrentlyViewedZoneEnum);
        }
    }

    /**
     * Handler for internet connection lost
     */
    private void handleInternetConnectionLost() {
        if (!thisActivityIsTheLauncherActivity())
            resetUIBackToMainMenuAndShowInternetConnectionLostDialog();
        else {
            // display the internet connection lost dialog
            showInternetConnectionLostDialog();
        }
    }

    /**
     * The default only acknowledges the zone's error with the controller, using the index from
     * zoneEnumToInt. A subclass that shows a dialog should call super to keep this acknowledgment.
     */
    public void showErrorDialog(PlayFiErrorEnum error, PlayFiZoneEnum parrZone) {
        PlayFiController.getInstance().acknowledgeError(PlayFiControllerSDK.getInstance().zoneEnumToInt(parrZone));
    }

    /**
     * Handler for internet connection lost
     */
    public void showInternetConnectionLostDialog() {
        // Clearing the shared flag stops later ticks from routing the same loss again. An override
        // that does not clear it leaves the loss to be routed on every tick.
        PlayFiController.getInstance().internetConnectionLost = false;
    }

    /**
     * Handles the wifi lost notification, for this we use a counter to check the
     * Wifi Lost flag skipping any transient lost detection due to WIFI State Change
     */
    public void handleWifiLost() {
        // Starts the wifi-loss suspicion that handleConnectivityCheck checks. Because the
        // controller's wifiLost is set to true here, the loss is confirmed unless the flag is
        // cleared within the next seven ticks.
        mbPossiblyLostWifi = true;
        mWifiLostCheckerCounter = 0;
        PlayFiController.getInstance().wifiLost = true;

        showReconnectingDialog();
    }

    /**
     * Runs once the suspicion is confirmed. It unpairs every zone index below
     * MAXIMUM_NUMBER_OF_CONTROLLER_ZONES through intToZoneEnum, restarts discovery, then forwards
     * the wifi code or, on the launcher, shows the wifi-lost dialog.
     */
    public void handleWifiWasActuallyLost() {

        //Unpair all zones and resume searching
        for (int i = 0; i < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES; i++) {
            mControllerSdk.unpair(intToZoneEnum(i));
        }

        mControllerSdk.startSearchingForPlayFiDevices();

        if (!thisActivityIsTheLauncherActivity())
            resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();
        else {
            showWifiLostDialog();
        }
    }

    /**
     * Handler for wifi lost
     */
    public void showWifiLostDialog() {
        // The default calls the controller's devicesLost for the viewed zone and discards its
        // result. It clears wifiLostDialogPending so that onResume does not handle the loss again.
        PlayFiController.getInstance().devicesLost(mCurrentlyViewedZone);
        PlayFiController.getInstance().wifiLostDialogPending = false;
    }

    protected void showReconnectingDialog() {

        new StringBuilder("ReconnectionThread").append(mCurrentlyViewedZone);

        new StringBuilder("PlayFiAppCompatActivity: ").append(getLocalClassName()).append(" - showReconnectingDialog()");

        // The dialog is built once and reused. It is not cancelable, and its message falls back to
        // a fixed error text when no string id was set.
        if (mAttemptingToReconnectDialog == null) {
            try {
                mAttemptingToReconnectDialog = new ProgressDialog(this);
                mAttemptingToReconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                if (PlayFiController.getInstance().pleaseWaitReconnectingStringId != -1)
                    mAttemptingToReconnectDialog.setMessage(getResources().getText(PlayFiController.getInstance().pleaseWaitReconnectingStringId));
                else
                    mAttemptingToReconnectDialog.setMessage("Error: Please provide resource for pleaseWaitReconnectingStringId in PlayFiControllerSDK.initializeSDK");

                mAttemptingToReconnectDialog.setCancelable(false);
            } catch (Exception ex) {
                new StringBuilder("Error trying to show the dialog. Error == ").append(ex);
            }
        }

        // show() runs on every call, also for a dialog that is already showing; any exception
        // thrown while showing is caught and ignored.
        try {
            mAttemptingToReconnectDialog.show();
        } catch (Exception ex) {
            new StringBuilder("Error trying to show the dialog. Error == ").append(ex);
        }
    }

    protected void hideReconnectingDialog() {
        if (mAttemptingToReconnectDialog != null) {
            try {
                if (mAttemptingToReconnectDialog.isShowing())
                    new StringBuilder("PlayFiAppCompatActivity: ").append(getLocalClassName()).append(" - hideReconnectingDialog()");
                mAttemptingToReconnectDialog.dismiss();
                // Nulling the field makes the next showReconnectingDialog build a fresh dialog
                // with the current string id. If dismiss throws, the exception is ignored and the
                // field keeps the old dialog.
                mAttemptingToReconnectDialog = null;
            } catch (Exception ignored) {
            }
        }
    }
}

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
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.DeviceType;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiErrorEnum;
import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;

import java.lang.ref.WeakReference;
import java.util.List;

@Deprecated
public class PlayFiActionBarActivity extends AppCompatActivity
{

	public ConnectivityCheckHandler mConnectivityCheckerHandler;
	public PlayFiControllerSDK mControllerSdk;
	@SuppressWarnings("unused")
	private int mCurrentlyViewedZone;
	private PlayFiZoneEnum mCurrentlyViewedZoneEnum;
	private BroadcastReceiver mNotificationButtonBroadcastReceiver;
	private IntentFilter mNotificationButtonIntentFilter;
	private boolean mbAttemptingToRestartAudioPlayback;
	private boolean mbCompletelyKillTheAppCalled;
	private boolean mbIsLauncherActivity;
	private boolean mbPossiblyLostWifi;
	@SuppressWarnings("unused")
	private boolean mbSentReconnect;
	private ConnectivityCheckerThread mConnectivityCheckerThread;
	private ProgressDialog mAttemptingToReconnectDialog;
	private int mWifiLostCheckerCounter;

	/**
	 * Period of the connectivity tick; the seven-tick wifi-loss wait depends on it.
	 */
	private final int mThreadUpdateTimeInMilliseconds = 1000;


	public PlayFiActionBarActivity()
	{

		this.mbIsLauncherActivity = false;

	}

	// *** Handle other devices ***
	private final class ConnectivityCheckerThread extends Thread
	{
		int running = 1;


		public final void stopChecking()
		{
			// Both the write here and the read in run() lock the thread object, so the loop sees
			// the new value, and no tick is posted after the queued ones are dropped here.
			synchronized (this)
			{
				running = 0;
				mConnectivityCheckerHandler.removeCallbacksAndMessages(null);
			}
		}


		@SuppressWarnings("SynchronizationOnLocalVariableOrMethodParameter")
		@Override
		public final void run()
		{

			while (true)
			{
				try
				{
					// The running flag is checked after the sleep and before posting. So once
					// stopChecking is set, no further tick is posted, and the thread ends within
					// about one interval.
					Thread.sleep(mThreadUpdateTimeInMilliseconds);
				} catch (InterruptedException e)
				{
					new StringBuilder("PlayFiActionBarActivity - Thread Interrupted").append(e);

				}

				synchronized (this)
				{
					if (this.running == 0)
					{
						break;
					}

					handleTheConnectivityCheckerMessage();
				}
			}

		}

	}


	/**
	 * Holds the activity weakly, so queued tick messages do not keep a destroyed activity alive.
	 * Once it is collected, ticks are dropped.
	 */
	private static final class ConnectivityCheckHandler extends Handler
	{
		private final WeakReference<PlayFiActionBarActivity> activityRef;


		private ConnectivityCheckHandler(final PlayFiActionBarActivity activity)
		{
			this.activityRef = new WeakReference<>(activity);

		}


		@Override
		public final void handleMessage(final Message msg)
		{
			final PlayFiActionBarActivity activity = this.activityRef.get();
			if (activity != null)
			{
				activity.handleConnectivityCheck();

			}
		}
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		// Defaults to zone 0, so array lookups by mCurrentlyViewedZone stay in range until
		// setCurrentlyViewedZone is called.
		mCurrentlyViewedZoneEnum = PlayFiZoneEnum.ZONE_0;
		mCurrentlyViewedZone = 0;
		mNotificationButtonBroadcastReceiver = null;
		mAttemptingToReconnectDialog = null;
		mControllerSdk = PlayFiControllerSDK.getInstance();

		super.onCreate(savedInstanceState);

		// Created after super.onCreate with the no-argument Handler constructor, so it binds to
		// the calling thread's Looper. Ticks therefore run handleConnectivityCheck on that thread,
		// not on the checker thread. It must exist before onResume starts the checker thread.
		mConnectivityCheckerHandler = new ConnectivityCheckHandler(this);

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	public void cleanupOurself()
	{

	}


	/**
	 * Completely kill the Application.
	 */
	public void completelyKillTheApp()
	{
		// The flag is set first so completelyKillTheAppWasCalled already returns true while the
		// SDK and subclass clean up. exitApplication then finishes with result 666.
		this.mbCompletelyKillTheAppCalled = true;
		mControllerSdk.cleanupSDK();
		cleanupOurself();
		exitApplication();
	}


	public boolean completelyKillTheAppWasCalled()
	{
		return this.mbCompletelyKillTheAppCalled;
	}

	// *** Key Monitoring Stuff Start ***


	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		int action = event.getAction();

		int keyCode = event.getKeyCode();

		// Volume keys are consumed on both down and up without reaching super, so the system
		// volume never changes. Only ACTION_UP acts, so one press is exactly one step. Held-key
		// repeats arrive as ACTION_DOWN and add nothing.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (action == KeyEvent.ACTION_UP)
				{
					onVolumeKeyUp(event);

				}

				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (action == KeyEvent.ACTION_UP)
				{
					onVolumeKeyDown(event);

				}

				return true;

			default:
				return super.dispatchKeyEvent(event);
		}
	}


	/**
	 * Sets the exit-application result and finishes this activity.
	 */
	public void exitApplication()
	{
		setResult(EXIT_APPLICATION_INTENT_RESULT_VALUE);
		finish("exitApplication - EXIT_APPLICATION_INTENT_RESULT_VALUE");

	}


	// *** Finish ***
	protected final void finish(String reasonForFinish)
	{
		// onFinish runs before finish() so the reason is handled while the activity is still
		// alive.
		onFinish(reasonForFinish);
		finish();

	}


	// *** Handle Error ***

	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected void handleDevicesLost()
	{

		resetUIBackToMainMenu();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected void handlePowerTransitionOfPrimaryDevice()
	{
		// Search restarts only when this unpair leaves no zone paired. The same rule follows every
		// unpair below.
		mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
		if (0 == mControllerSdk.numberOfPairedZones())
		{
			mControllerSdk.startSearchingForPlayFiDevices();
		}

		resetUIBackToMainMenu();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected void handlePrimaryDeviceWasTakenOver()
	{
		resetUIBackToMainMenu();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	@SuppressWarnings("EmptyMethod")
	protected void handlePrimaryDeviceWasTakenOverByOurBluetooth()
	{

	}

	// *** Handle Wifi ***


	/**
	 * Posts a connectivity check message to the handler; called once per second by the checker thread.
	 */
	public void handleTheConnectivityCheckerMessage()
	{
		final Message msg = this.mConnectivityCheckerHandler.obtainMessage();
		this.mConnectivityCheckerHandler.sendMessage(msg);
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected boolean thisActivityIsTheLauncherActivity()
	{
		return this.mbIsLauncherActivity;

	}


	/**
	 * Updates MainMenu UI if needed.
	 */
	@SuppressWarnings("EmptyMethod")
	public void updateControls()
	{

	}


	/**
	 * Starts the wifi-loss debounce rather than acting at once; handleConnectivityCheck decides
	 * later whether the loss was real. The counter resets here, so a repeat call restarts the
	 * seven-tick wait.
	 */
	public void handleWifiLost()
	{

		this.mbPossiblyLostWifi = true;
		this.mWifiLostCheckerCounter = 0;
		PlayFiController.getInstance().wifiLost = true;

		showReconnectingDialog();
	}


	/**
	 * Indexes 0 to 5 cover every zone intToZoneEnum maps, so all six are unpaired before searching
	 * again.
	 */
	public void handleWifiWasActuallyLost()
	{

		// Unpair every zone.
		for (int zoneIndex = 0; zoneIndex < PlayFiActivityConstants.MAXIMUM_NUMBER_OF_CONTROLLER_ZONES; zoneIndex++)
		{

			mControllerSdk.unpair(intToZoneEnum(zoneIndex));

		}

		mControllerSdk.startSearchingForPlayFiDevices();

		if (!this.thisActivityIsTheLauncherActivity())
		{
			this.resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();
		}
		else
		{
			this.showWifiLostDialog();
		}
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 * <p>
	 * Handles the result codes that sub-activities return when they finish.
	 *
	 * @param requestCode - the request code from the startActivityForResult
	 * @param resultCode  - the result code from the startActivityForResult that we set
	 * @param data        - the intent that was passed in
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// A non-launcher activity passes each reset code up by setting the same result and
		// finishing. The chain unwinds until the launcher, which handles only 666, 669 and 676 and
		// ignores other codes. Codes 667 and 669 reach setResult through the reset methods below.
		if (!this.mbIsLauncherActivity)
		{
			if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE)
			{
				exitApplication();
			}
			else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE)
			{
				resetUIBackToMainMenu();
			}
			else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE)
			{
				resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog();
			}
			else if (resultCode == RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE)
			{
				setResult(RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE);
				finish("onActivityResult - RESET_APPLICATION_TO_GOOGLE_PLAY_MUSIC_LOGIN_SCREEN_INTENT_RESULT_VALUE");
			}
			else if (resultCode == RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE)
			{
				setResult(RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE);
				finish("onActivityResult - RESET_APPLICATION_TO_VOLUME_CONTROL_SCREEN_INTENT_RESULT_VALUE");
			}
			else if (resultCode == RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE)
			{
				setResult(RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE);
				finish("onActivityResult - RESET_APPLICATION_TO_PRIMARY_SELECTION_SCREEN_INTENT_RESULT_VALUE");
			}
			else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE)
			{
				setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
				finish("onActivityResult - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
			}
		}
		else
		{
			if (resultCode == EXIT_APPLICATION_INTENT_RESULT_VALUE)
			{
				completelyKillTheApp();
			}
			else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE)
			{
				this.showWifiLostDialog();
			}
			else if (resultCode == RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE)
			{
				showErrorDialog(PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone]);
			}
		}
	}


	public void onDestroy()
	{
		// Dismissed before super.onDestroy so no dialog window outlives the activity.
		if (mAttemptingToReconnectDialog != null)
		{
			mAttemptingToReconnectDialog.dismiss();
			mAttemptingToReconnectDialog = null;
		}

		if (null != mConnectivityCheckerThread)
		{
			mConnectivityCheckerThread.stopChecking();
			mConnectivityCheckerThread = null;
		}

		super.onDestroy();
	}


	protected void onFinish(String reason)
	{
		new StringBuilder("Finishing due to [").append(reason).append("] this [").append(this).append("]");
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */

	protected void onPause()
	{
		// Stops the tick thread while not in the foreground. Device search stops only when no zone
		// is paired and no access point is connected.
		super.onPause();

		if (null != mConnectivityCheckerThread)
		{
			mConnectivityCheckerThread.stopChecking();
			mConnectivityCheckerThread = null;

		}

		if ((0 == mControllerSdk.numberOfPairedZones()) && (!mControllerSdk
				                                                    .weAreConnectedToAnAccessPoint()))
		{
			mControllerSdk.stopSearchingForPlayFiDevices();
		}
	}


	/**
	 * Override for custom implementation -- Unpack your custom Bundle state on the activity if needed.
	 */

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restore stuff we've put away.
		boolean showReconnectingDialog = savedInstanceState.getBoolean("isAttemptingToReconnectDialogShowing");
		this.mbSentReconnect = savedInstanceState.getBoolean("mbSentReconnect");
		this.mbAttemptingToRestartAudioPlayback = savedInstanceState
				                                          .getBoolean("mbAttemptingToRestartAudioPlayback");

		// Re-shown only if the viewed zone is still reconnecting at restore time; that zone comes
		// from onCreate or a subclass.
		if (showReconnectingDialog)
		{
			if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone])
			{
				showReconnectingDialog();
			}
		}

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */

	protected void onResume()
	{

		// A stopped Thread cannot be restarted. onPause discards the thread, so each resume builds
		// a new one; the null check keeps it to one thread per activity.
		if (null == mConnectivityCheckerThread)
		{
			mConnectivityCheckerThread = new ConnectivityCheckerThread();

			mConnectivityCheckerThread.start();

		}

		super.onResume();

		// A wifi loss left pending while paused restarts the debounce here. showWifiLostDialog
		// clears the flag in the base class, so overrides must clear it too or every resume
		// re-enters this path.
		if (PlayFiController.getInstance().wifiLostDialogPending)
		{
			this.handleWifiLost();
		}

		// Search restarts only when nothing is paired and an access point is up, unless the
		// controller suppresses it.
		if ((0 == mControllerSdk.numberOfPairedZones()) && (mControllerSdk.weAreConnectedToAnAccessPoint()))
		{
			if (!PlayFiController.getInstance().searchSuspended)
			{
				mControllerSdk.startSearchingForPlayFiDevices();
			}
		}

	}


	/**
	 * Override for custom implementation -- Package up any extra Bundle state from the activity if needed.
	 */

	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// Save UI state changes to the savedInstanceState.
		if (mAttemptingToReconnectDialog != null)
		{
			// The key is written only when a dialog object exists. A missing key reads back as
			// false, so no dialog is restored.
			savedInstanceState
					.putBoolean("isAttemptingToReconnectDialogShowing", mAttemptingToReconnectDialog
							                                                    .isShowing());
		}

		savedInstanceState.putBoolean("mbSentReconnect", this.mbSentReconnect);
		savedInstanceState
				.putBoolean("mbAttemptingToRestartAudioPlayback", this.mbAttemptingToRestartAudioPlayback);

		// Call the superclass so it can save the view hierarchy state.
		super.onSaveInstanceState(savedInstanceState);
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */

	@SuppressWarnings("EmptyMethod")
	protected void onStart()
	{

		super.onStart();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */

	@SuppressWarnings("EmptyMethod")
	protected void onStop()
	{

		super.onStop();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	@SuppressWarnings("EmptyMethod")
	public void onUserInteraction()
	{
		super.onUserInteraction();

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected void onVolumeKeyDown(KeyEvent event)
	{
		mControllerSdk.decreaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	protected void onVolumeKeyUp(KeyEvent event)
	{
		mControllerSdk.increaseGlobalVolumeLevel(mCurrentlyViewedZoneEnum);
	}

	// *** Main method handling other methods ***

	/**
	 * Reset the application to go back to the main menu, thus finishing this activity.
	 */
	public void resetUIBackToMainMenu()
	{
		new StringBuilder("PlayFiActionBarActivity - ").append(getLocalClassName())
				.append(" - resetUIBackToMainMenu() - !thisActivityIsTheLauncherActivity(): ")
				.append(!thisActivityIsTheLauncherActivity());

		// The launcher is the main menu, so it stays open and nothing happens here.
		if (!thisActivityIsTheLauncherActivity())
		{
			setResult(RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE);
			finish("resetUIBackToMainMenu - RESET_APPLICATION_TO_MAIN_MENU_INTENT_RESULT_VALUE");

		}
	}


	/**
	 * Reset the application to go back to the main menu, thus finishing this activity.
	 * This will handle degrading current level dialog mesages.
	 */

	public void resetUIBackToMainMenuAndShowErrorDialog()
	{

		// Away from the launcher the error is carried up as result 676. The launcher's
		// onActivityResult then shows the dialog for the viewed zone.
		if (!thisActivityIsTheLauncherActivity())
		{
			setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE);
			finish("resetUIBackToMainMenuAndShowErrorDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_ERROR_DIALOG_INTENT_RESULT_VALUE");
		}
		else
		{
			showErrorDialog(PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone]);
		}
	}


	/**
	 * Reset the application to go back to the main menu, thus finishing this activity.
	 * This will handle degrading current level dialog mesages.
	 */
	@SuppressWarnings("unused")
	public void resetUIBackToMainMenuAndShowInternetConnectionLostDialog()
	{

		if (!thisActivityIsTheLauncherActivity())
		{
			setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE);
			finish("resetUIBackToMainMenuAndShowInternetConnectionLostDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_INTERNET_CONNECTION_LOST_DIALOG_INTENT_RESULT_VALUE");
		}
		else
		{
			showInternetConnectionLostDialog();
		}
	}


	/**
	 * Reset the application to go back to the main menu, thus finishing this activity.
	 * This will handle degrading current level dialog mesages.
	 */
	public void resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog()
	{

		// Carried up as result 669. In the launcher the dialog is shown in place.
		if (!thisActivityIsTheLauncherActivity())
		{
			setResult(RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE);
			finish("resetUIBackToMainMenuAndShowWifiLostOrNetworkChangedDialog - RESET_APPLICATION_TO_MAIN_MENU_AND_SHOW_WIFI_LOST_DIALOG_INTENT_RESULT_VALUE");
		}
		else
		{
			showWifiLostDialog();
		}
	}


	public void setCurrentlyViewedZone(PlayFiZoneEnum zone)
	{
		mCurrentlyViewedZoneEnum = zone;
		// Keeps the int index in step with the enum; both must change together.
		mCurrentlyViewedZone = PlayFiControllerSDK.getInstance().zoneEnumToInt(zone);
		new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
				.append(" - setCurrentlyViewedZone : ").append(mCurrentlyViewedZone);

	}


	/**
	 * Set the customized resource strings for dialog handling.
	 */
	protected void setPlayFiActivityStrings(int pleaseWaitReconnectingStringId, int takeOverMessageStringId,
	                                        int miniJackMessageStringId)
	{
		// Stored on the shared controller, so the ids apply to every activity. -1 selects the
		// built-in fallback text.
		PlayFiController.getInstance().pleaseWaitReconnectingStringId = pleaseWaitReconnectingStringId;
		PlayFiController.getInstance().takeOverMessageStringId = takeOverMessageStringId;
		PlayFiController.getInstance().miniJackMessageStringId = miniJackMessageStringId;
	}


	/**
	 * Call this during onCreate to set this Activity as the launcher Activity that controls whether the Application actually terminates or not.
	 */
	protected void setThisActivityIsTheLauncherActivity()
	{

		// Resets the kill flag so a fresh launcher instance does not report an earlier kill.
		this.mbCompletelyKillTheAppCalled = false;
		this.mbIsLauncherActivity = true;

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */

	@SuppressWarnings("EmptyMethod")
	public void showErrorDialog(PlayFiErrorEnum error)
	{
		PlayFiController.getInstance().acknowledgeError(mCurrentlyViewedZone);

	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	@SuppressWarnings("EmptyMethod")
	public void showInternetConnectionLostDialog()
	{
		// Clearing this flag matters: handleConnectivityCheck tests it on every tick, so an
		// override that leaves it set re-runs the lost-connection handling each second and blocks
		// all later checks.
		PlayFiController.getInstance().internetConnectionLost = false;
	}


	/**
	 * Override for custom implementation -- Do whatever you need done
	 */
	@SuppressWarnings("EmptyMethod")
	public void showWifiLostDialog()
	{
		// Clears the flag that onResume tests, so the wifi-lost path is not re-entered on the next
		// resume.
		PlayFiController.getInstance().wifiLostDialogPending = false;

	}


	/**
	 * Maps 0 to 5 in order to ZONE_0..ZONE_3, REDISTRIBUTION_ZONE and REAR_CHANNEL_ZONE. Any other
	 * value, negative included, returns ZONE_0.
	 */
	public PlayFiZoneEnum intToZoneEnum(int input)
	{
		@SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
		PlayFiZoneEnum enumsToReturn = PlayFiZoneEnum.ZONE_0;

		switch (input)
		{

			case 0:
				enumsToReturn = PlayFiZoneEnum.ZONE_0;
			break;

			case 1:
				enumsToReturn = PlayFiZoneEnum.ZONE_1;
			break;

			case 2:
				enumsToReturn = PlayFiZoneEnum.ZONE_2;
			break;

			case 3:
				enumsToReturn = PlayFiZoneEnum.ZONE_3;
			break;

			case 4:
				enumsToReturn = PlayFiZoneEnum.REDISTRIBUTION_ZONE;
			break;

			case 5:
				enumsToReturn = PlayFiZoneEnum.REAR_CHANNEL_ZONE;

			break;

			default:
			break;
		}

		return enumsToReturn;
	}


	/**
	 * Runs once per tick on the handler's thread, in a fixed priority. A zone error wins, then a
	 * lost internet connection, then a pending wifi-loss check. Each of these returns early, so
	 * takeover, power, auxiliary and device checks and updateControls are skipped on that tick.
	 * mCurrentlyViewedZone indexes zoneErrors and reconnectingZones, so it must be a valid zone
	 * index.
	 */
	private void handleConnectivityCheck()
	{

		if (PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone] != PlayFiErrorEnum.NO_ERROR)
		{

			handleError();
			return;

		}

		if (PlayFiController.getInstance().internetConnectionLost)
		{

			handleInternetConnectionLost();
			return;

		}

		// Wifi-loss debounce. While wifi is still reported lost, the counter rises by one per
		// tick. At 1000 ms per tick, the 7th straight tick (counter 7 > 6), about seven seconds,
		// treats the loss as real. If wifi returns first, both flag and counter reset and nothing
		// is torn down.
		if (this.mbPossiblyLostWifi)
		{
			if (!PlayFiController.getInstance().wifiLost)
			{
				// The wifi came back, so stop counting.
				this.mbPossiblyLostWifi = false;
				this.mWifiLostCheckerCounter = 0;
			}
			else
			{
				this.mWifiLostCheckerCounter++;
			}

			// Counter is cleared before handleWifiWasActuallyLost so a later loss starts counting
			// from zero.
			if (this.mWifiLostCheckerCounter > 6)
			{
				// Wifi was actually lost or our network settings actually changed.
				this.mbPossiblyLostWifi = false;
				this.mWifiLostCheckerCounter = 0;

				handleWifiWasActuallyLost();
			}

			return;
		}

		// Only actually call this if we aren't already trying to make a delayed wifi lost determination.
		boolean deviceWeAreConnectedTo = (Boolean) PlayFiController.getInstance()
				                                           .getTakeOverStatus(this.mCurrentlyViewedZone).first;

		// The reconnect dialog follows the zone's reconnecting state on every tick.
		// showReconnectingDialog reuses an existing dialog, so repeated calls do not stack
		// dialogs.
		if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone])
		{
			// Check for reconnection being successful, and act accordingly.
			showReconnectingDialog();

		}
		else
		{
			hideReconnectingDialog();
		}

		if (deviceWeAreConnectedTo)
		{
			handlePrimaryDeviceWasTakenOver();
		}

		if (PlayFiController.getInstance().hasPowerTransition(this.mCurrentlyViewedZone))
		{
			handlePowerTransitionOfPrimaryDevice();
		}

		if (mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum))
		{
			// We are paired in general, so make sure we are not paired with any auxiliary devices.

			if (mControllerSdk.auxiliaryIsPluggedIntoDevice(mControllerSdk
					                                                .getPrimaryDevice(mCurrentlyViewedZoneEnum)))
			{
				// Only a speaker primary with an auxiliary plugged in is dropped. A toast names
				// the device, the zone is unpaired, and devices-lost handling runs.
				if (PlayFiActivityConstants.DeviceType.SPEAKER == mControllerSdk
						                                                  .getPrimaryDevice(mCurrentlyViewedZoneEnum)
						                                                  .getDeviceType())
				{
					String minijackText = "Error: Please provide resource for miniJackMessageStringId in " +
							                      "PlayFiControllerSDK.initializeSDK";
					// -1 means no string resource was supplied, so the fallback text is shown
					// instead.
					if (-1 != PlayFiController.getInstance().miniJackMessageStringId)
					{
						minijackText = getResources()
								               .getString(PlayFiController.getInstance().miniJackMessageStringId) +
										               " " +
								               mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getName();
					}

					Toast.makeText(getApplicationContext(), minijackText, Toast.LENGTH_SHORT).show();

					// Unpair, as an auxiliary must not stay the primary device.
					mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
					if (0 == mControllerSdk.numberOfPairedZones())
					{
						mControllerSdk.startSearchingForPlayFiDevices();
					}

					this.handleDevicesLost();
				}

			}

			int currentDeviceCount = 0;
			List<PlayFiDevice> listOfDevices = mControllerSdk.getListOfPlayFiDevices(mCurrentlyViewedZoneEnum);
			if (null != listOfDevices)
			{
				currentDeviceCount = listOfDevices.size();
			}

			PlayFiDevice device;
			// Visits the zone's other devices; the primary is skipped by a case-insensitive id
			// match. A null list counts as zero devices.
			for (int deviceCounter = 0; deviceCounter < currentDeviceCount; deviceCounter++)
			{
				device = listOfDevices.get(deviceCounter);

				if (null != mControllerSdk)
				{
					PlayFiDevice primaryDevice = mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum);

					if (null != primaryDevice && null != device)
					{
						String primaryDeviceId = primaryDevice.getId();
						String deviceId = device.getId();
						if (null != primaryDeviceId && null != deviceId && primaryDeviceId.equalsIgnoreCase(deviceId))
						{
							continue;
						}
					}

					if (null != device && mControllerSdk.deviceIsLinkedToUs(device, mCurrentlyViewedZoneEnum))
					{
						if (mControllerSdk.auxiliaryIsPluggedIntoDevice(device) &&
								    DeviceType.SPEAKER == device.getDeviceType())
						{
							mControllerSdk.reservedFunction(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94", device,
									mCurrentlyViewedZoneEnum);
							String takeOverText = "Error: Please provide resource for miniJackMessageStringId " +
									                      "in PlayFiControllerSDK.initializeSDK";

							if (-1 != PlayFiController.getInstance().miniJackMessageStringId)
							{
								takeOverText = getResources()
										               .getString(PlayFiController.getInstance().miniJackMessageStringId) +
												               " " + device
												                             .getName();
							}
							Toast.makeText(getApplicationContext(), takeOverText, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if (null != mControllerSdk)
				{
					if (null != mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum))
					{
						mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum).getId();
					}
				}
			}

			ConnectionLossType connectionLossType = mControllerSdk.primarySpeakerIsStillAlive(mCurrentlyViewedZoneEnum);
			if (ConnectionLossType.PRIMARY_PLAYFI_DEVICE_LOST == connectionLossType)
			{
				// A lost primary leads to devices-lost handling only while the zone is
				// reconnecting, the controller asks for a wifi check, and wifi is off.
				if (PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone] &&
						    PlayFiController.getInstance().checkPrimaryDeviceLost)
				{
					// The primary device could not be found, so check whether our wifi is still enabled.
					if (!mControllerSdk.wifiIsEnabled())
					{
						handleDevicesLost();
					}
				}
			}
			else if (ConnectionLossType.WIFI_LOST_OR_ACCESS_POINT_CHANGED == connectionLossType)
			{
				handleWifiLost();
			}
			else
			{
				if (mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum))
				{
					PlayFiDevice primaryDevice = mControllerSdk.getPrimaryDevice(mCurrentlyViewedZoneEnum);
					// While primaryLocked is set, the Bluetooth takeover checks below are skipped
					// for this tick.
					if (null != primaryDevice && !PlayFiController.getInstance().primaryLocked)
					{
						if (mControllerSdk.deviceAvailability(primaryDevice, mCurrentlyViewedZoneEnum) ==
								    PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE)
						{
							mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
							if (0 == mControllerSdk.numberOfPairedZones())
							{
								mControllerSdk.startSearchingForPlayFiDevices();
							}

							handlePrimaryDeviceWasTakenOver();

						}
						else if (mControllerSdk.deviceAvailability(primaryDevice, mCurrentlyViewedZoneEnum) ==
								         PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE)
						{
							mControllerSdk.unpair(mCurrentlyViewedZoneEnum);
							if (0 == mControllerSdk.numberOfPairedZones())
							{
								mControllerSdk.startSearchingForPlayFiDevices();
							}

							handlePrimaryDeviceWasTakenOverByOurBluetooth();
						}

						List<PlayFiDevice> currentPlayFiDeviceList = mControllerSdk
								                                             .getListOfPlayFiDevices(mCurrentlyViewedZoneEnum);

						if (null != currentPlayFiDeviceList && 0 < currentPlayFiDeviceList.size())
						{

							for (PlayFiDevice loopPlayFiDeviceList : currentPlayFiDeviceList)
							{

								if (null != loopPlayFiDeviceList
										    && !loopPlayFiDeviceList.getId().contentEquals(primaryDevice.getId()))
								{
									if (mControllerSdk
											    .deviceIsLinkedToUs(loopPlayFiDeviceList, mCurrentlyViewedZoneEnum))
									{
										new StringBuilder().append(loopPlayFiDeviceList.getName())
												.append(" mControllerSdk.deviceAvailability( primaryDevice, mCurrentlyViewedZoneEnum ): ")
												.append(mControllerSdk.deviceAvailability(primaryDevice,
														mCurrentlyViewedZoneEnum));
									}

									// A linked secondary device reporting either Bluetooth state
									// gets a long toast naming it.
									if ((mControllerSdk.deviceAvailability(loopPlayFiDeviceList, mCurrentlyViewedZoneEnum) == PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_PAIRED_DEVICE
											     || mControllerSdk.deviceAvailability(loopPlayFiDeviceList, mCurrentlyViewedZoneEnum) == PlayFiActivityConstants.DeviceAvailabilityEnum.CONNECTED_OVER_BLUETOOTH_TO_OTHER_DEVICE)
											    &&
											    mControllerSdk.deviceIsLinkedToUs(loopPlayFiDeviceList, mCurrentlyViewedZoneEnum))
									{
										mControllerSdk
												.reservedFunction(4000009, "de23hn2207d99r74hkp169a3fyz035h633t65o94",
														loopPlayFiDeviceList,
														mCurrentlyViewedZoneEnum);

										String takeOverText =
												"Error: Please provide resource for takeOverMessageStringId " +
														"in PlayFiControllerSDK.initializeSDK";
										if (-1 !=
												    PlayFiController.getInstance().takeOverMessageStringId)
										{
											takeOverText = loopPlayFiDeviceList.getName() + " " + getResources()
													                                                      .getText(PlayFiController
															                                                               .getInstance().takeOverMessageStringId);
										}
										Toast.makeText(getApplicationContext(), takeOverText, Toast.LENGTH_LONG)
										     .show();

									}
								}

							}
						}

					}
					else
					{
						if (null != primaryDevice)
						{
							mControllerSdk.deviceAvailability(primaryDevice, mCurrentlyViewedZoneEnum);
						}
					}

				}

			}

		}
		else if (!PlayFiController.getInstance().reconnectingZones[mCurrentlyViewedZone])
		{
			// Only show this if we aren't already down that road.

			hideReconnectingDialog();

			// For if the user is clicking around while trying to reconnect, and decides to stay on the screen versus doing as instructed in the dialog box.
			if (!mControllerSdk.weArePaired(mCurrentlyViewedZoneEnum))
			{
				if (PlayFiController.getInstance().devicesLost(mCurrentlyViewedZone))
				{
					handleDevicesLost();
				}
			}
		}

		// Runs every tick that reaches here, so a message that stays pending is toasted again each
		// second.
		String takeOverMessage = PlayFiController.getInstance().getTakeOverMessage(mCurrentlyViewedZone);

		if (null != takeOverMessage)
		{
			String takeOverText = "Error: Please provide resource for takeOverMessageStringId in " +
					                      "PlayFiControllerSDK.initializeSDK";
			if (-1 != PlayFiController.getInstance().takeOverMessageStringId)
			{
				takeOverText = takeOverMessage + " " + getResources()
						                                       .getText(PlayFiController
								                                                .getInstance().takeOverMessageStringId);
			}

			Toast.makeText(getApplicationContext(), takeOverText, Toast.LENGTH_LONG).show();
		}

		updateControls();
	}


	private void handleError()
	{
		if (!thisActivityIsTheLauncherActivity())
		{
			resetUIBackToMainMenuAndShowErrorDialog();
		}
		else
		{
			showErrorDialog(PlayFiController.getInstance().zoneErrors[mCurrentlyViewedZone]);
		}
	}


	private void handleInternetConnectionLost()
	{

		if (!thisActivityIsTheLauncherActivity())
		{
			resetUIBackToMainMenuAndShowInternetConnectionLostDialog();
		}
		else
		{
			showInternetConnectionLostDialog();
		}
	}


	/**
	 * The field is cleared only after a successful dismiss. If dismiss throws, the same dialog is
	 * retried on the next hide.
	 */
	private void hideReconnectingDialog()
	{
		if (null != mAttemptingToReconnectDialog)
		{
			try
			{
				if (mAttemptingToReconnectDialog.isShowing())
				{
					new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
							.append(" - hideReconnectingDialog()");
				}

				mAttemptingToReconnectDialog.dismiss();
				mAttemptingToReconnectDialog = null;
			} catch (Exception e)
			{
				// Dismissing may fail if the window is already gone; nothing to do then.
			}
		}
	}


	private void registerNotificationButtonReceiver()
	{

		new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
				.append(" - registerNotificationButtonReceiver() called");

		if (null == this.mNotificationButtonBroadcastReceiver)
		{
			new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
					.append(" - registerNotificationButtonReceiver() processed!");

			this.mNotificationButtonIntentFilter = new IntentFilter();
			this.mNotificationButtonIntentFilter.addAction(getPackageName()
					                                               + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON");

			this.mNotificationButtonBroadcastReceiver = new BroadcastReceiver()
			{

				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
							.append(" - PlayFiActionBarActivity - mNotificationButtonBroadcastReceiver received action - ")
							.append(action);


					if ((getPackageName() + "solrovia.intent.action.PLAYFI_NOTIFICATION_CLOSE_BUTTON").equals(action))
					{

					}

				}
			};

			this.registerReceiver(this.mNotificationButtonBroadcastReceiver, this.mNotificationButtonIntentFilter);
		}
	}


	private void showReconnectingDialog()
	{
		new StringBuilder("ReconnectionThread").append(mCurrentlyViewedZone);
		new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName()).append(" - showReconnectingDialog()");

		if (null == mAttemptingToReconnectDialog)
		{
			try
			{
				mAttemptingToReconnectDialog = new ProgressDialog(this);
				mAttemptingToReconnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				CharSequence pleaseWaitMessage = "Error: Please provide resource for pleaseWaitReconnectingStringId in " +
						                                 "PlayFiControllerSDK.initializeSDK";
				if (-1 != PlayFiController.getInstance().pleaseWaitReconnectingStringId)
				{
					pleaseWaitMessage = getResources().getText(PlayFiController.getInstance()
							                                           .pleaseWaitReconnectingStringId);
				}

				mAttemptingToReconnectDialog.setMessage(pleaseWaitMessage);
				// Not cancelable, so the user cannot close it with back. Only
				// hideReconnectingDialog or onDestroy removes it, once the zone stops
				// reconnecting.
				mAttemptingToReconnectDialog.setCancelable(false);

			} catch (Exception e)
			{
				new StringBuilder("Error trying to show the dialog. Error == ").append(e);

			}
		}

		try
		{
			mAttemptingToReconnectDialog.show();
		} catch (Exception e)
		{
			new StringBuilder("Error trying to show the dialog. Error == ").append(e);
			new StringBuilder("Error trying to show the dialog. Error == ").append(e);
			new StringBuilder("Error trying to show the dialog. Error == ").append(e);
			new StringBuilder("Error trying to show the dialog. Error == ").append(e);
		}
	}


	private void unregisterNotificationButtonReceiver()
	{

		new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
				.append(" - unregisterNotificationButtonReceiver() called");

		if (null != this.mNotificationButtonBroadcastReceiver)
		{
			new StringBuilder("PlayFiActionBarActivity: ").append(getLocalClassName())
					.append(" - unregisterNotificationButtonReceiver() processed!");


			this.unregisterReceiver(this.mNotificationButtonBroadcastReceiver);
			this.mNotificationButtonBroadcastReceiver = null;
		}
	}
}

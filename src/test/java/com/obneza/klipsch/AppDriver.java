package com.obneza.klipsch;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrovia.playfi.sdk.controller.PlayFiActivityConstants.PlayFiZoneEnum;
import com.solrovia.playfi.sdk.controller.PlayFiControllerSDK;
import com.solrovia.playfi.sdk.controller.PlayFiDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.speakers.Speaker;
import standin.speakers.Speakers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a person would under Robolectric: allows the permissions it asks for, starts the
 * app's own activities that it starts (system screens have no component and are left out), reads the
 * visible texts of the screen in front, clicks views by their text, and lets time pass on the main
 * looper while background threads work.
 */
public class AppDriver {
    /** The access string that reservedFunction asks for first, as the SDK's base activities pass it. */
    public static final String KEY = "de23hn2207d99r74hkp169a3fyz035h633t65o94";

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity front;

    /**
     * On a phone, an intent leaves the app as a parcel when it is started, so its extras are
     * copies. Robolectric keeps the started intent as it is; this does the copying, at the moment
     * the app starts it.
     */
    private final Instrumentation.ActivityMonitor parcelling = new Instrumentation.ActivityMonitor() {
        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent intent) {
            Parcel parcel = Parcel.obtain();
            try {
                intent.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                intent.replaceExtras(Intent.CREATOR.createFromParcel(parcel));
            } finally {
                parcel.recycle();
            }
            return null;
        }
    };

    /** Starts what the launcher icon starts. */
    public Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        if (controllers.isEmpty()) {
            ShadowInstrumentation.getInstrumentation().addMonitor(parcelling);
        }
        // The person in front of the phone allows what the app asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.add(controller);
            front = controller.get();
            return front;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity in front, after starting any activity that the app asked for. */
    public Activity front() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                start(next);
            }
        }
        return front;
    }

    /** Lets the given time pass on the main looper, in small steps, with real time for other threads. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            front();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until the condition holds or the time is up; returns whether it held. */
    public boolean idleUntil(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(100);
            if (condition.call()) {
                return true;
            }
        }
        return condition.call();
    }

    public boolean shows(String text) {
        return texts().contains(text);
    }

    /** Visible texts of the front screen, in view order, a dialog shown over it last. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectScreen(texts, null);
        return texts;
    }

    /** The views of the activity in front, then those of each dialog shown over it. */
    private void collectScreen(List<String> texts, List<View> views) {
        Activity activity = front();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts, views);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts, views);
            }
        }
    }

    /** Clicks the first shown view whose text is the given one. */
    public void click(String text) {
        List<View> views = new ArrayList<>();
        collectScreen(new ArrayList<String>(), views);
        for (View view : views) {
            if (text.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\" among " + texts());
    }

    private static void collect(View view, List<String> texts, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
            if (views != null) {
                views.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, views);
            }
        }
    }

    /** Pauses, stops and destroys every activity it started. */
    public void close() {
        if (controllers.isEmpty()) {
            return;
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = controllers.get(i);
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        controllers.clear();
        ShadowInstrumentation.getInstrumentation().removeMonitor(parcelling);
    }

    /** The phone on its loopback Wi-Fi, these stand-in speakers, and the SDK initialized as an app does. */
    public static Speakers startSdk(Speaker... speakers) throws Exception {
        LoopbackWifi.connect();
        Speakers started = Speakers.start(Arrays.asList(speakers));
        PlayFiControllerSDK.getInstance().initializeSDK(RuntimeEnvironment.getApplication(), null, true);
        return started;
    }

    /** Stops searching, unpairs every zone, cleans up the SDK and stops the speakers, if any. */
    public static void stopSdk(Speakers speakers) {
        PlayFiControllerSDK sdk = PlayFiControllerSDK.getInstance();
        sdk.stopSearchingForPlayFiDevices();
        for (PlayFiZoneEnum zone : PlayFiZoneEnum.values()) {
            sdk.unpair(zone);
        }
        sdk.cleanupSDK();
        if (speakers != null) {
            speakers.stop();
        }
    }

    /** The device with this id as the SDK lists it now, or null. */
    public PlayFiDevice listed(String id) {
        List<PlayFiDevice> devices = PlayFiControllerSDK.getInstance().getListOfPlayFiDevices();
        if (devices != null) {
            for (PlayFiDevice device : devices) {
                if (device.getId().equals(id)) {
                    return device;
                }
            }
        }
        return null;
    }

    /** Searches until the SDK lists the device with this id. */
    public PlayFiDevice find(final String id) throws Exception {
        PlayFiControllerSDK.getInstance().startSearchingForPlayFiDevices();
        if (!idleUntil(20000, () -> listed(id) != null)) {
            throw new AssertionError("the search did not find " + id);
        }
        return listed(id);
    }

    /** Pairs zone 0 with the device and waits until the SDK says it is paired. */
    public void pair(PlayFiDevice device) throws Exception {
        PlayFiControllerSDK.getInstance().pairWithDevice(device);
        if (!idleUntil(5000, () -> PlayFiControllerSDK.getInstance().weArePaired())) {
            throw new AssertionError("not paired with " + device.getName());
        }
    }
}

package com.obneza.klipsch.launch;

import com.obneza.klipsch.AppDriver;
import com.obneza.klipsch.LoopbackWifi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.speakers.Speakers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in speakers ({@link Speakers#defaultSpeakers()}; app.speakers=false leaves them
 * out), then the app under Robolectric for app.seconds seconds, as its launcher icon would, and prints
 * each screen's visible texts whenever they change. app.press lists, comma-separated, texts of
 * views to press in turn, each once it is shown (the person in front of the phone). Not a test:
 * surefire's name patterns skip it; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        long seconds = Long.getLong("app.seconds", 20);
        String press = System.getProperty("app.press", "");
        List<String> presses = new ArrayList<>();
        for (String text : press.split(",")) {
            if (!text.trim().isEmpty()) {
                presses.add(text.trim());
            }
        }
        Speakers speakers = Boolean.parseBoolean(System.getProperty("app.speakers", "true"))
                ? Speakers.start(Speakers.defaultSpeakers(), true, null) : null;
        LoopbackWifi.connect();
        AppDriver app = new AppDriver();
        System.out.println("[app] launching for " + seconds + " s");
        app.launch();
        List<String> shown = null;
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            app.idle(200);
            List<String> texts = app.texts();
            if (!texts.equals(shown)) {
                shown = texts;
                System.out.println("[app] " + app.front().getClass().getSimpleName() + ": " + texts);
            }
            if (!presses.isEmpty() && texts.contains(presses.get(0))) {
                System.out.println("[app] press \"" + presses.get(0) + "\"");
                app.click(presses.remove(0));
            }
        }
        app.close();
        if (speakers != null) {
            speakers.stop();
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLauncher.class).wasSuccessful() ? 0 : 1);
    }
}

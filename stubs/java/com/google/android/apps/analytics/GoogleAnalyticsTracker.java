// Stand-in for the legacy analytics tracker, which can't be had here: keeps sessions and events in memory.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One process-wide tracker. Page views and events are queued with the account of the open session
 * and the custom variables set so far; dispatch() moves the queue to the dispatched hits. Nothing
 * leaves the process.
 */
public class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> sessions = new ArrayList<>();
    private final Map<Integer, String> customVars = new HashMap<>();
    private final List<String> queuedHits = new ArrayList<>();
    private final List<String> dispatchedHits = new ArrayList<>();
    private String accountId;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void startNewSession(String accountId, Context context) {
        this.accountId = accountId;
        sessions.add(accountId + " " + context.getPackageName());
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        queuedHits.add(accountId + " event " + category + "/" + action + "/" + label + "=" + value + " " + customVars);
    }

    public synchronized void setCustomVar(int index, String name, String value, int scope) {
        customVars.put(index, name + "=" + value + " scope " + scope);
    }

    public synchronized void trackPageView(String pageUrl) {
        queuedHits.add(accountId + " page " + pageUrl + " " + customVars);
    }

    public synchronized boolean dispatch() {
        dispatchedHits.addAll(queuedHits);
        queuedHits.clear();
        return true;
    }

    public synchronized void stopSession() {
        accountId = null;
        customVars.clear();
    }
}

/*
 * The basic session-tracking contract: starting and ending sessions, exposing the session count
 * and update flows and the update interval, clearing storage, and loading state from JSON.
 */
package com.appodeal.ads.utils.session;

import kotlinx.coroutines.flow.StateFlow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface SessionTracker {

    @NotNull
    StateFlow getSessionCountFlow();

    long getUpdateInterval();

    @NotNull
    StateFlow getSessionUpdateFlow();

    void startSession();

    void endSession();

    void clearSessionStore();

    void loadFromJson(@NotNull JSONObject jsonObject);
}

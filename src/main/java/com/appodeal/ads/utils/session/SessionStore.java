/*
 * The persistence contract for sessions. It saves and reads the app times, the active session and
 * the list of previous sessions, and clears all of them.
 */
package com.appodeal.ads.utils.session;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SessionStore {

    void clear();

    void saveSessions(@NotNull List<Session> list);

    void saveAppTimes(@NotNull AppTimes appTimes);

    void saveSession(@NotNull Session session);

    /**
     * This may return null when there is no stored active session.
     */
    @Nullable
    Session getActiveSession();

    @NotNull
    List<Session> getPreviousSessions();

    @NotNull
    AppTimes getAppTimes();
}

/*
 * Runnable that writes one non-fatal event to report persistence under the session's ID and passes
 * the boolean flag through unchanged. The constructor captures the holder, event, session and
 * flag. run casts the holder's persistence to ReportPersistence and calls persistEvent, after a
 * debug log when that level is enabled for the Crashlytics tag.
 */
package com.google.firebase.crashlytics.internal.common;

import android.util.Log;

import model.NonFatalEvent;

import persistence.ReportPersistence;

import reporting.PersistenceHolder;

import session.SessionInfo;

public final class u_2 implements Runnable {

    public final PersistenceHolder a;
    public final NonFatalEvent b;
    public final SessionInfo c;
    public final boolean d;

    public u_2(final PersistenceHolder persistenceHolder,
            final NonFatalEvent event, final SessionInfo session,
            final boolean immediate) {
        this.a = persistenceHolder;
        this.b = event;
        this.c = session;
        this.d = immediate;
    }

    @Override
    public void run() {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null);
        }

        ((ReportPersistence) a.persistence).persistEvent(b, c.sessionId, d);
    }
}

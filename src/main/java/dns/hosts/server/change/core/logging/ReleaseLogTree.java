/*
 * Timber tree that prints through Log.println with the caller's own priority and tag. The
 * Throwable argument is ignored, and a null message fails the Kotlin non-null check before
 * anything is printed.
 */
package dns.hosts.server.change.core.logging;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import timber.log.Timber;

public final class ReleaseLogTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        Intrinsics.checkParameterIsNotNull(message, "message");

        // Only errors and asserts reach logcat.
        if (priority <= Log.WARN) return;
        else Log.println(priority, tag, message);
    }
}

/*
 * Main-thread Handler that NewTrendVpnService uses to post startVpn. It declares start, stop and
 * reload message codes, but handleMessage takes no action for any of them.
 */
package dns.hosts.localvpn.core;

import android.os.Handler;
import android.os.Message;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class VpnEventHandler extends Handler {

    private final static int MSG_START;
    private static final int MSG_STOP;
    private static final int MSG_RELOAD;
    public static final Companion companion;

    /**
     * Posted runnables are run by Handler itself and never reach this method.
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        if (what == MSG_START || what == MSG_STOP) {

        } else if (what == MSG_RELOAD) {

        }
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        companion = new Companion(null);
        MSG_START = 0;
        MSG_STOP = 1;
        MSG_RELOAD = 2;
    }
}

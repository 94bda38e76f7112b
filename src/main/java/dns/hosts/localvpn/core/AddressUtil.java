package dns.hosts.localvpn.core;

import android.content.Context;
import android.content.Intent;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Starts and stops NewTrendVpnService, and holds the address helpers its filter services use.
 */
public final class AddressUtil {

    public static final Companion companion;

    // The filter service class last handed to the VPN, stopped again by clearAll.
    private static String filterClassName;

    public static final void startServerService(Context context, ArrayList<String> packages, ArrayList<String> dnsServers, boolean allowMode, String filterClassName) {
        startVpn(context, packages, dnsServers, allowMode, filterClassName, null);
    }

    public static final void startVpn(Context context, ArrayList<String> packages, ArrayList<String> dnsServers, boolean allowMode, String filterClassName, String activityClassName) {
        AddressUtil.filterClassName = filterClassName;
        Intent intent = new Intent(context, NewTrendVpnService.class);
        intent.putExtra(NewTrendVpnService.getPackageExtra(), context.getPackageName());
        intent.putExtra(NewTrendVpnService.getStubClassExtra(), filterClassName);
        intent.putExtra(NewTrendVpnService.getActivityExtra(), activityClassName);
        intent.putStringArrayListExtra(NewTrendVpnService.getPackageDataExtra(), packages);
        intent.putExtra(NewTrendVpnService.getAllowAppExtra(), allowMode);
        intent.putStringArrayListExtra(NewTrendVpnService.getDnsExtra(), dnsServers);
        intent.putExtra(NewTrendVpnService.getActionExtra(), NewTrendVpnService.getActionStart());
        context.startService(intent);
    }

    public static final int getState() {
        return NewTrendVpnService.getState();
    }

    /**
     * Sends the stop action, so the service tears the tunnel down and its state follows.
     */
    public static final void refreshState(Context context) {
        Intent intent = new Intent(context, NewTrendVpnService.class);
        intent.putExtra(NewTrendVpnService.getActionExtra(), NewTrendVpnService.getActionStop());
        context.startService(intent);
    }

    /**
     * The VPN is stopped first, so it unbinds its filter before the filter is stopped.
     */
    public static final void clearAll(Context context) {
        context.stopService(new Intent(context, NewTrendVpnService.class));
        if (filterClassName != null) {
            context.stopService(new Intent().setClassName(context, filterClassName));
        }
    }

    /**
     * The last two labels of a domain; a name with fewer labels is its own key.
     */
    public static final String domainKey(String domain) {
        int last = domain.lastIndexOf('.');
        int previous = last > 0 ? domain.lastIndexOf('.', last - 1) : -1;
        return previous < 0 ? domain : domain.substring(previous + 1);
    }

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * An IPv4 or IPv6 literal as an unsigned number.
         */
        public final BigInteger toBigInteger(String address) {
            try {
                return new BigInteger(1, InetAddress.getByName(address).getAddress());
            } catch (UnknownHostException e) {
                throw new IllegalArgumentException(address, e);
            }
        }

        public final void init() {
            // Nothing to prepare: the helpers above keep no per-service state.
        }
    }

    static {
        companion = new AddressUtil.Companion((DefaultConstructorMarker) null);
    }
}

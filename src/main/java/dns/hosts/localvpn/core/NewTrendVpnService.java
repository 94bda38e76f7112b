/*
 * Runs the device VPN that a client starts with intent extras naming its package, a stub service
 * class, an app list, an allow or disallow mode and optional DNS servers. onStartCommand stores
 * these and posts startVpn to a main-thread handler. startVpn starts and binds the stub service,
 * builds an IPv4-only interface that routes all traffic, and hands its descriptor to the native
 * trendvpn library. Filtering questions go to the stub's ITrendVpnService binder through
 * isDomainBlocked and isAddressAllowed. A static state field records created, running, boundary or
 * stopped, and onDestroy tears the session down and broadcasts a kill intent to the client
 * package.
 */
package dns.hosts.localvpn.core;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import dns.hosts.localvpn.ITrendVpnService;
import dns.hosts.localvpn.R;
import dns.hosts.localvpn.entity.Allowed;
import dns.hosts.localvpn.entity.Packet;
import dns.hosts.localvpn.entity.ResourceRecord;
import dns.hosts.localvpn.entity.Usage;
import dns.hosts.localvpn.util.DnsServerResolver;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NewTrendVpnService extends VpnService {

    private static final String logTag = "NewTrendVpnService";

    public static final String getPackageExtra() {
        return packageExtra;
    }

    /**
     * Writes the static state shared by every instance, read back through getState and the
     * companion.
     */
    public static final void setState(int newState) {
        state = newState;
    }

    /**
     * Called from the service connection once the stub binds; until then domainFilter is null and
     * both query methods answer as for an allowed request.
     */
    public static final void setDomainFilter(NewTrendVpnService service, ITrendVpnService filter) {
        service.domainFilter = filter;
    }

    private static final String serverPackageName = "dns.hosts.localvpn.server";
    private static final String packageExtra;
    private static final String packageDataExtra;
    private static final String activityExtra;
    private static final String actionExtra;
    private static final String dnsExtra;
    private static final int actionStop;
    private static final int actionStart;
    private static final int stateCreated;
    private static final int stateRunning;
    /**
     * Recorded when establishing the interface yields null or the posted startVpn throws.
     */
    private static final int stateBoundary;
    private static final int stateStopped;
    private static final String allowAppExtra;
    public static final int getState() {
        return state;
    }

    private static final String stubClassExtra;
    private static final String offReceiverExtra;
    private String offReceiverAction;
    private String targetPackage;
    private String stubClassName;
    /**
     * Packages passed to addAllowedApplication or addDisallowedApplication depending on
     * allowListMode; onStartCommand never leaves this null.
     */
    private List<String> appPackages;
    private String activityName;
    /**
     * DNS server strings from the intent; when null or empty, the system's IPv4 resolvers are used
     * instead.
     */
    private List<String> dnsServers;

    private boolean allowListMode = true;
    /**
     * Set asynchronously by the service connection and cleared by stopVpn. While null,
     * isDomainBlocked returns null and isAddressAllowed returns an unchanged Allowed.
     */
    private ITrendVpnService domainFilter;
    private ParcelFileDescriptor vpnInterface;
    private ServiceConnection serviceConnection;
    /**
     * Fair locks. The domain write lock is taken only while createBuilder reads the app list, and
     * the query methods take read locks.
     */
    private final ReentrantReadWriteLock domainLock = new ReentrantReadWriteLock(true);
    private final ReentrantReadWriteLock addressLock = new ReentrantReadWriteLock(true);
    /**
     * Cleared when the service is told to stop or is restarted with a null intent, so onDestroy
     * skips the kill broadcast in those cases.
     */
    private boolean sendKillOnDestroy = true;

    /**
     * A SecurityException is rethrown to the caller. Any other failure is logged and yields null,
     * and then startVpn skips jni_start and records stateBoundary.
     */
    private ParcelFileDescriptor establishVpn(Builder builder) {
        try {
            return builder.establish();
        } catch (SecurityException securityException) {
            throw securityException;
        } catch (Throwable throwable) {
            Log.e(logTag, throwable.toString() + "\n" + Log.getStackTraceString(throwable));
            return null;
        }
    }

    private Allowed isAddressAllowed(Packet packet) {
        this.addressLock.readLock().lock();
        Allowed allowed = new Allowed();
        String requestPackage = null;
        String daddr = packet.getDaddr();
        int dport = packet.getDport();

        try {
            if (domainFilter != null
                    && Intrinsics.areEqual("BLOCK", domainFilter.queryTextRange(packet.getUid(), daddr, dport, requestPackage))) {
                allowed.setRaddr("127.0.0.1");
                allowed.setRport(dport);
            }
        } catch (Exception ignored) {
        }

        this.addressLock.readLock().unlock();
        return allowed;
    }

    /**
     * Returns the filter's answer: null for an allowed domain and a replacement address string for
     * a blocked one. It also returns null when no filter is bound or the call throws.
     */
    private String isDomainBlocked(String domain, int flag) {
        this.domainLock.readLock().lock();

        String result = null;
        try {
            if (domainFilter != null)
                result = domainFilter.queryText(flag, domain);
        } catch (Exception e) {
            Log.e(logTag, String.valueOf(e.getMessage()));
        }
        this.domainLock.readLock().unlock();
        return result;

    }

    private void accountUsage(Usage usage) {

    }

    private void dnsResolved(ResourceRecord record) {

    }

    private void logPacket(Packet packet) {

    }

    private Builder createBuilder() throws PackageManager.NameNotFoundException, IOException {
        Builder builder = new Builder();
        builder.setSession(getString(R.string.app_name));
        String vpn4 = "10.1.10.1";
        Log.i(logTag, "vpn4=" + vpn4);
        builder.addAddress(InetAddress.getByName(vpn4), 32);

        // Falls back to the system resolvers and keeps only IPv4 ones, matching the IPv4-only
        // route.
        if ((dnsServers == null || dnsServers.size() == 0)) {
            List<InetAddress> dnsServers = DnsServerResolver.Companion.getDnsServers(this);
            Iterator<InetAddress> iterator = dnsServers.iterator();

            while (iterator.hasNext()) {
                InetAddress addr = iterator.next();
                if (addr instanceof Inet4Address) {
                    Log.i(logTag, "dns=" + addr);
                    builder.addDnsServer(addr);
                }
            }
        } else {
            // A name that fails to resolve ends the loop: servers added before it stay, and later
            // ones are skipped.
            try {
                for (String dns : dnsServers) {
                    builder.addDnsServer(InetAddress.getByName(dns));
                }
            } catch (Exception ignored) {

            }
        }

        builder.addRoute(InetAddress.getByName("0.0.0.0"), 0);
        Log.i(logTag, "IPv6=" + false);


        int mtu = this.jni_get_mtu();
        Log.i(logTag, "MTU=" + mtu);

        builder.setMtu(mtu);


        if ((Build.VERSION.SDK_INT >= 21)) {
            this.domainLock.writeLock().lock();
            try {
                // With an allow list, only the listed apps use the tunnel; with a disallow list,
                // those apps bypass it and all others use it. An empty list passes an empty
                // package name to the same call.
                if (appPackages == null || appPackages.size() <= 0) {
                    if (allowListMode) {
                        builder.addAllowedApplication("");
                    } else {
                        builder.addDisallowedApplication("");
                    }
                } else {
                    if (allowListMode) {
                        for (String packageName : appPackages) {
                            builder.addAllowedApplication(packageName);
                        }
                    } else {
                        for (String packageName : appPackages) {
                            builder.addDisallowedApplication(packageName);
                        }
                    }
                }
            } finally {
                domainLock.writeLock().unlock();
            }
        }

        return builder;
    }

    /**
     * Binding is asynchronous: domainFilter is set only when onServiceConnected runs later on the
     * main thread.
     */
    private void bindStubService() {
        try {
            Intent intent = new Intent(this, Class.forName(this.stubClassName));
            bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
        } catch (Exception ignored) {
            // Nothing was bound, so stopVpn must not unbind it.
            this.serviceConnection = null;
        }
    }

    /**
     * Starting the stub as well as binding it keeps it running after stopVpn unbinds. A class that
     * cannot be loaded only shows a toast and logs.
     */
    private void startStubService() {
        if (TextUtils.isEmpty(this.stubClassName)) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent(this, Class.forName(this.stubClassName));
            startService(intent);

        } catch (Exception e) {
            Toast.makeText(this, "Sequece" + this.stubClassName, Toast.LENGTH_LONG).show();
            Log.e(logTag, "start stub fail:" + this.stubClassName);
        }

    }

    /**
     * Clears domainFilter before unbinding, so later queries see no filter rather than a released
     * binder. The native side is told to stop while the descriptor is still open, and only then is
     * it closed. Parts already torn down are skipped, so this can run at the start of startVpn and
     * again in onDestroy.
     */
    private void stopVpn() throws IOException {
        if (this.serviceConnection != null) {
            this.domainFilter = null;
            this.unbindService(this.serviceConnection);
        }
        this.serviceConnection = null;
        if (this.vpnInterface != null) {
            this.jni_stop(this.vpnInterface.getFd(), false);
            this.vpnInterface.close();
            this.vpnInterface = null;
        }

    }

    /**
     * The previous session is torn down before a new connection object replaces serviceConnection;
     * otherwise the old binding could no longer be unbound.
     */
    public final void startVpn() throws IOException, PackageManager.NameNotFoundException {
        this.startStubService();
        this.stopVpn();
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                setDomainFilter(NewTrendVpnService.this, ITrendVpnService.Stub.asInterface(iBinder));

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        // startVpn runs on the main thread, so onServiceConnected cannot run before it returns,
        // and the tunnel starts with domainFilter null until the binding completes.
        this.bindStubService();

        ParcelFileDescriptor established = this.establishVpn(this.createBuilder());
        this.vpnInterface = established;
        if (established != null) {

            this.jni_start(vpnInterface.getFd(), false, 0, 3);
        }

        // A null interface, as when establish failed and was logged, records stateBoundary instead
        // of stateRunning.
        setState(established != null ? stateRunning : stateBoundary);
    }

    private VpnEventHandler handler;

    private static int state;
    public static final Companion companion;

    /**
     * The handler is created here on the main thread, so everything posted to it, startVpn
     * included, runs there.
     */
    @Override
    public void onCreate() {
        state = stateCreated;
        this.handler = new VpnEventHandler();
        AddressUtil.companion.init();
        this.jni_init(Build.VERSION.SDK_INT);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.e(logTag, "onDestroy");

        try {
            this.stopVpn();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // jni_done runs after stopVpn, so native cleanup follows jni_stop.
        this.jni_done();
        state = stateStopped;
        this.serviceConnection = null;
        // The kill broadcast is limited to targetPackage from the last start intent.
        if (this.sendKillOnDestroy) {
            Intent intent = new Intent("dns.hosts.localvpn.core.VPN_KILL");
            intent.setPackage(this.targetPackage);
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent is what the system delivers when it restarts this START_STICKY service
        // after killing it. The service then stops instead of rebuilding the tunnel, and sends no
        // kill broadcast.
        if (intent == null) {
            this.sendKillOnDestroy = false;
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        // A missing action extra defaults to actionStop, so only an intent whose action differs
        // from 0 starts the VPN.
        if (intent.getIntExtra(actionExtra, actionStop) == actionStop) {
            try {
                stopVpn();
            } catch (Exception e) {

            }


            this.stopSelf();
            this.sendKillOnDestroy = false;
            return START_NOT_STICKY;

        }

        //region VPN Settings
        try {
            // Each start replaces every setting: a missing extra becomes null, and allowListMode
            // defaults to true.
            this.targetPackage = intent.getStringExtra(packageExtra);
            this.stubClassName = intent.getStringExtra(stubClassExtra);
            this.activityName = intent.getStringExtra(activityExtra);
            //应用列表
            this.appPackages = intent.getStringArrayListExtra(getPackageDataExtra());
            //是否是白名单模式
            this.allowListMode = intent.getBooleanExtra(allowAppExtra, true);
            //自定义DNS
            this.dnsServers = intent.getStringArrayListExtra(dnsExtra);
            this.offReceiverAction = intent.getStringExtra(offReceiverExtra);


        } catch (Exception e) {

        }

        if (this.appPackages == null) {
            this.appPackages = new ArrayList<>();
        }
        //endregion
        VpnEventHandler eventHandler = this.handler;
        // Each start posts a full rebuild through startVpn, which first tears down the previous
        // session; the null check only covers a start arriving before onCreate set the handler.
        if (eventHandler != null) {
            eventHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        startVpn();
                    } catch (Exception e) {
                        NewTrendVpnService.companion.setState(NewTrendVpnService.companion.getStateBoundary());
                        e.printStackTrace();
                    }

                }
            });
        }
        // START_STICKY makes the system restart the service after killing it, which arrives as the
        // null-intent case above.
        return START_STICKY;
    }

    /**
     * Native entry points of the trendvpn library loaded in the static initializer. jni_init runs
     * in onCreate, jni_start and jni_stop bracket each session, and jni_done runs in onDestroy.
     */
    private native void jni_init(int sdkInt);

    private native int jni_get_mtu();

    private native void jni_start(int fd, boolean fwd53, int rcode, int loglevel);

    private native void jni_stop(int fd, boolean clr);

    private native void jni_done();

    /**
     * Accessors on an instance that forward to the static getters below.
     */
    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPackageExtra() {
            return NewTrendVpnService.getPackageExtra();
        }

        public final void setState(int newState) {
            NewTrendVpnService.setState(newState);
        }

        public final String getPackageDataExtra() {
            return NewTrendVpnService.getPackageDataExtra();
        }

        public final String getActionExtra() {
            return NewTrendVpnService.getActionExtra();
        }

        public final int getActionStop() {
            return NewTrendVpnService.getActionStop();
        }

        public final int getActionStart() {
            return NewTrendVpnService.getActionStart();
        }

        public final int getStateCreated() {
            return NewTrendVpnService.getStateCreated();
        }

        public final int getStateRunning() {
            return NewTrendVpnService.getStateRunning();
        }

        public final int getStateBoundary() {
            return NewTrendVpnService.getStateBoundary();
        }

        public final int getStateStopped() {
            return NewTrendVpnService.getStateStopped();
        }

        public final String getActivityExtra() {
            return NewTrendVpnService.getActivityExtra();
        }

        public final String getDnsExtra() {
            return NewTrendVpnService.getDnsExtra();
        }

        public final String getAllowAppExtra() {
            return NewTrendVpnService.getAllowAppExtra();
        }

        public final int getState() {
            return NewTrendVpnService.getState();
        }

        public final String getStubClassExtra() {
            return NewTrendVpnService.getStubClassExtra();
        }

    }

    public final static String getPackageDataExtra() {
        return packageDataExtra;
    }

    public final static String getActionExtra() {
        return actionExtra;
    }

    public final static int getActionStop() {
        return actionStop;
    }

    public final static int getActionStart() {
        return actionStart;
    }

    public final static int getStateCreated() {
        return stateCreated;
    }

    public final static int getStateRunning() {
        return stateRunning;
    }

    public final static int getStateBoundary() {
        return stateBoundary;
    }

    public final static int getStateStopped() {
        return stateStopped;
    }

    public final static String getActivityExtra() {
        return activityExtra;
    }

    public final static String getDnsExtra() {
        return dnsExtra;
    }

    public final static String getAllowAppExtra() {
        return allowAppExtra;
    }

    public final static String getStubClassExtra() {
        return stubClassExtra;
    }

    static {
        // Loading the native library in the class initializer makes the native methods callable
        // before onCreate reaches jni_init; state starts as stateStopped.
        companion = new NewTrendVpnService.Companion(null);
        packageExtra = "package_name";
        packageDataExtra = "package_data";
        activityExtra = "activity_extra";
        actionExtra = "action_extra";
        dnsExtra = "dns_extra";
        actionStop = 0;
        actionStart = 1;
        stateCreated = 1;
        stateRunning = 2;
        stateBoundary = 3;
        stateStopped = 0;
        NewTrendVpnService.state = stateStopped;
        allowAppExtra = "allow_app";
        stubClassExtra = "STUB";
        offReceiverExtra = "OFF_RECEVIER";
        System.loadLibrary("trendvpn");
    }
}

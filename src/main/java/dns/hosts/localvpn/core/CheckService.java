/*
 * Decides whether domains and IP addresses may pass, using allow and block lists that arrive as
 * string-list extras on start intents, and answers bound clients through the ITrendVpnService
 * binder. onStartCommand turns the lists into exact-match lists, inclusive BigInteger ranges and
 * domain buckets, then clears the verdict cache, all under one lock that the binder methods also
 * take. When any allow rule exists, the checks run in allow-list mode and only listed entries
 * pass; otherwise the block rules apply and everything else passes. Verdicts are cached per string
 * in a static LRU that domain and IP lookups share.
 */
package dns.hosts.localvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.util.LruCache;

import dns.hosts.localvpn.ITrendVpnService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class CheckService extends Service {

    /**
     * Keys of the extras read in onStartCommand; each list extra is read as an ArrayList of
     * strings.
     */
    private static final String stopExtra = "EXTRA_STOP";
    private static final String configFileExtra = "EXTRA_CONFIG_FILE";
    private static final String whiteIpExtra = "EXTRA_WHITEIP";
    private static final String blackIpExtra = "EXTRA_BLACKLIP";
    private static final String blackDomainExtra = "EXTRA_BLACKDOMAIN";
    private static final String whiteDomainExtra = "EXTRA_WHITEDOMAIN";
    public static final Companion companion = new Companion(null);
    /**
     * Domains are grouped under the key from AddressUtil.domainKey, and each bucket holds the full
     * strings, so a lookup tests exact membership only within its key's bucket.
     */
    private final HashMap<String, ArrayList<String>> blockedDomainMap = new HashMap<>();
    private final HashMap<String, ArrayList<String>> allowedDomainMap = new HashMap<>();
    private final ArrayList<String> blackIps = new ArrayList<>();
    private final ArrayList<String> whiteIps = new ArrayList<>();
    /**
     * Each pair holds inclusive lower and upper bounds built from an entry of the form a/b;
     * entries without exactly one slash go to blackIps instead.
     */
    private final ArrayList<Pair<BigInteger, BigInteger>> blackIpRanges = new ArrayList<>();
    private final ArrayList<Pair<BigInteger, BigInteger>> whiteIpRanges = new ArrayList<>();
    /**
     * Guards all rule fields and the cache between onStartCommand on the main thread and binder
     * calls on binder threads.
     */
    private final Object lock = new Object();

    private final static String blockPageHtml = "<html><body> <b>Your accessing page is blocked !</b></body></html>";
    // Verdict cache shared by domain and IP lookups
    private static final LruCache<String, Boolean> domainCache = new LruCache<>(1000);

    /**
     * One binder per service instance, handed to every client by onBind; its methods read this
     * instance's rule fields.
     */
    private final BlockBinder binder;

    {
        binder = new BlockBinder();
    }

    /**
     * A domain map is replaced only when its new list is non-empty, so a start intent without
     * domain extras keeps the previous domain rules, whereas parseRules always clears the IP
     * rules.
     */
    private void applyDomainRules(ArrayList<String> wDomains, ArrayList<String> bDomains) {
        if (wDomains != null && !wDomains.isEmpty()) {
            setAllowedDomains(wDomains);
        }
        if (bDomains != null && !bDomains.isEmpty()) {
            setBlockedDomains(bDomains);
        }
    }

    /**
     * A null domain counts as not allowed, so queryText answers it with the block address; callers
     * hold lock.
     */
    private boolean isDomainAllowed(String domain) {
        if (domain == null) {
            return false;
        }

        // Checking the cache first keeps rule evaluation to one run per domain until the LRU
        // evicts it or a start command replaces the rules, with at most 1000 entries shared with
        // IPs.
        if (domainCache.get(domain) != null) {
            return domainCache.get(domain);
        }

        boolean allowed = checkDomainRules(domain);
        domainCache.put(domain, allowed);
        return allowed;
    }

    private void parseRules(ArrayList<String> whites, ArrayList<String> blacks) {
        whiteIpRanges.clear();
        whiteIps.clear();
        if (whites != null && !whites.isEmpty()) {
            for (String data : whites) {
                List<String> rangeIp = StringsKt.split(data, new String[]{"/"}, false, 0);
                if (rangeIp != null && rangeIp.size() == 2) {
                    whiteIpRanges.add(new Pair<BigInteger, BigInteger>(AddressUtil.companion.toBigInteger(rangeIp.get(0)), AddressUtil.companion.toBigInteger(rangeIp.get(1))));
                } else {
                    whiteIps.add(data);
                }
            }
        }
        blackIpRanges.clear();
        blackIps.clear();
        if (blacks != null && !blacks.isEmpty()) {
            for (String data : blacks) {
                List<String> rangeIp = StringsKt.split(data, new String[]{"/"}, false, 0);
                if (rangeIp != null && rangeIp.size() == 2) {
                    blackIpRanges.add(new Pair<BigInteger, BigInteger>(AddressUtil.companion.toBigInteger(rangeIp.get(0)), AddressUtil.companion.toBigInteger(rangeIp.get(1))));
                } else {
                    blackIps.add(data);
                }
            }
        }
    }

    /**
     * Allow-list mode is chosen when any allow rule exists, allowed domains included, so with only
     * a domain allow list every IP outside whiteIps and whiteIpRanges is refused. With no rules at
     * all the answer is true and is not cached.
     */
    private boolean isIpAllowed(String ip) {
        if (ip.equals("203.0.113.1")) {
            Log.e("tag", ip);
        }
        if (domainCache.get(ip) != null) {
            return domainCache.get(ip);
        }

        if (allowedDomainMap.isEmpty() && whiteIps.isEmpty() && whiteIpRanges.isEmpty()) {
            if (blockedDomainMap.isEmpty() && blackIps.isEmpty() && blackIpRanges.isEmpty()) {
                return true;
            }
            boolean blocked = isIpBlacklisted(ip);
            domainCache.put(ip, !blocked);
            return !blocked;
        } else {
            boolean allow = isIpWhitelisted(ip);
            domainCache.put(ip, allow);
            return allow;
        }
    }

    /**
     * The mode is picked from the domain maps and the exact IP lists, not from the ranges.
     * Example: an allow list of just a.example.com makes b.example.com false even when nothing is
     * blocked, because missing from the allow list means refused. With only a block list, a domain
     * whose key has no bucket is allowed.
     */
    private boolean checkDomainRules(String domain) {
        String key = AddressUtil.domainKey(domain);
        if (allowedDomainMap.isEmpty() && whiteIps.isEmpty()) {
            if (blockedDomainMap.isEmpty() && blackIps.isEmpty()) {
                return true;
            }
            ArrayList<String> domains = blockedDomainMap.get(key);
            return domains == null ? true : !domains.contains(domain);
        }
        ArrayList<String> domains = allowedDomainMap.get(key);
        return domains == null ? false : domains.contains(domain);
    }

    /**
     * Tests for an exact match first, then scans the ranges linearly with both ends inclusive;
     * toBigInteger runs only when the exact test fails.
     */
    private boolean isIpWhitelisted(String ip) {
        if (whiteIps.contains(ip)) {
            return true;
        }
        BigInteger bigInteger = AddressUtil.companion.toBigInteger(ip);
        for (int index = 0, count = whiteIpRanges.size(); index < count; index++) {
            Pair<BigInteger, BigInteger> rangePair = whiteIpRanges.get(index);
            if (rangePair.getFirst().compareTo(bigInteger) <= 0
                    && bigInteger.compareTo(rangePair.getSecond()) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies the same test as isIpWhitelisted to the block lists; true means the address is
     * refused.
     */
    private boolean isIpBlacklisted(String ip) {
        if (blackIps.contains(ip)) {
            return true;
        }
        BigInteger bigInteger = AddressUtil.companion.toBigInteger(ip);
        for (int index = 0, count = blackIpRanges.size(); index < count; index++) {
            Pair<BigInteger, BigInteger> rangePair = blackIpRanges.get(index);
            if (rangePair.getFirst().compareTo(bigInteger) <= 0
                    && bigInteger.compareTo(rangePair.getSecond()) <= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the map from scratch; data must be non-null because its iterator is taken at once.
     * Duplicate strings become duplicate bucket entries, which does not change the contains
     * checks.
     */
    public void setBlockedDomains(ArrayList<String> data) {
        blockedDomainMap.clear();
        Iterator<String> iterator = data.iterator();

        while (iterator.hasNext()) {
            String t = iterator.next();
            String domain = AddressUtil.domainKey(t);
            if (blockedDomainMap.containsKey(domain)) {
                ArrayList<String> domainList = blockedDomainMap.get(domain);
                domainList.add(t);
            } else {
                ArrayList<String> domainList = new ArrayList<String>();
                domainList.add(t);
                blockedDomainMap.put(domain, domainList);
            }
        }

    }

    /**
     * Mirrors setBlockedDomains for the allow map; a non-empty result puts both checkDomainRules
     * and isIpAllowed into allow-list mode.
     */
    public void setAllowedDomains(ArrayList<String> data) {
        allowedDomainMap.clear();
        Iterator<String> iterator = data.iterator();

        while (iterator.hasNext()) {
            String t = iterator.next();
            String domain = AddressUtil.domainKey(t);
            if (allowedDomainMap.containsKey(domain)) {
                ArrayList<String> domainList = allowedDomainMap.get(domain);
                domainList.add(t);
            } else {
                ArrayList<String> domainList = new ArrayList<>();
                domainList.add(t);
                allowedDomainMap.put(domain, domainList);
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * A stop extra ends the service without touching the rules. Any other start, including a null
     * intent, reloads every rule from the extras, so missing IP extras clear the IP rules.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra(stopExtra, false)) {
            this.stopSelf();
        } else {
            // Binder threads read the rules under the same lock; verdicts of the old rules go.
            synchronized (lock) {
                parseRules(
                        intent != null ? intent.getStringArrayListExtra(whiteIpExtra) : null
                        , intent != null ? intent.getStringArrayListExtra(blackIpExtra) : null);
                applyDomainRules(
                        intent != null ? intent.getStringArrayListExtra(whiteDomainExtra) : null
                        , intent != null ? intent.getStringArrayListExtra(blackDomainExtra) : null);
                domainCache.evictAll();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * Runs on binder threads; each call takes lock, so it never sees a rule set that
     * onStartCommand has only half rebuilt.
     */
    private final class BlockBinder extends ITrendVpnService.Stub {
        @Override
        public String queryText(final int flag, String dns) {
            Log.e("TAG", "block domain:" + dns);
            boolean allowed;
            synchronized (lock) {
                allowed = isDomainAllowed(dns);
            }
            if (allowed) {
                Log.e("TAG", "blocked:false");
                return null;
            } else {
                Log.e("TAG", "blocked:true");
                return "127.0.0.1";
            }
        }

        @Override
        public String queryTextRange(int uid, String host, int port, String requestPackage) {
            synchronized (lock) {
                if (isIpAllowed(host)) {
                    return host;
                }
            }
            return "BLOCK";
        }
    }

    /**
     * Holder with no members; the marker argument is ignored.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}

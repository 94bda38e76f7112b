/*
 * Keeps an in-memory list of parsed hosts entries, filled either from a file named "hosts" in the
 * app's files directory or from a file at a chosen path. It writes that list back to the app file
 * or exports a time-stamped copy. getHosts and loadHostsFromFile set the shared hosts field, and
 * searchHosts, writeHostsFile (through createHostsFile) and exportHosts read it, so the later
 * calls see entries only after a load. The same object also picks up to two DNS server addresses
 * from stored settings and holds a whitelist that starts with one entry.
 */
package dns.hosts.server.change.core;

import android.content.Context;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.support.Prefs;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public final class HostsManager {
    /**
     * Name of the file under the app's files directory that getHosts reads and writeHostsFile
     * overwrites.
     */
    private static final String hostsFileName = "hosts";
    private static final String charsetName = "UTF-8";

    public static final HostsFileNames Companion = new HostsFileNames(null);

    /**
     * Cached hosts list, shared by every reader and writer below; null until getHosts loads with a
     * context or loadHostsFromFile succeeds, and both assign a synchronized list.
     */
    private List<Host> hosts;
    /**
     * Starts with the single entry added by the VipList constructor; the getter returns this same
     * list, so callers edit it in place.
     */
    private ArrayList<String> whitelist = new VipList();
    /**
     * Holds at most two addresses, refilled by updateDnsServers and returned as the same list by
     * getDnsServers.
     */
    private final ArrayList<String> dnsServers = new ArrayList<>(2);

    // Default-argument entry points: bit 2 of the mask drops the second argument
    public static List<Host> getHosts$default(HostsManager manager, boolean needLoadHostsList, Context context, int mask, Object marker) {
        return manager.getHosts(needLoadHostsList, (mask & 2) != 0 ? null : context);
    }

    public static boolean createHostsFile$default(HostsManager manager, Context appContext, String systemHostsDirectoryPath, int mask, Object marker) {
        return manager.createHostsFile(appContext, (mask & 2) != 0 ? null : systemHostsDirectoryPath);
    }

    public static final String getHostsFileName() {
        return hostsFileName;
    }

    public final ArrayList<String> getWhitelist() {
        return this.whitelist;
    }

    /**
     * Works on the cached list only: with a null context getHosts never reads the file, so an
     * unloaded manager yields an empty result. Disabled hosts are skipped, and an enabled host is
     * added once if the constraint occurs, case-sensitively, in its address, else its host name,
     * else its comment. For example "goo" matches a host named google.com but not Google.com. A
     * null address, or a null host name when the address does not match, throws
     * NullPointerException, while a null comment just means no match.
     */
    public final List<Host> searchHosts(CharSequence constraint) {
        Intrinsics.checkParameterIsNotNull(constraint, "constraint");
        List<Host> allHosts = getHosts(false, null);
        List<Host> result = new ArrayList<>();

        if (allHosts != null) {
            Iterator<Host> iterator = allHosts.iterator();
            Host host;
            while (iterator.hasNext()) {
                host = iterator.next();
                if (host.isEnabled()) {
                    String text = host.getAddress();
                    if (text == null) {
                        Intrinsics.throwNpe();
                    }

                    if (StringsKt.contains(text, constraint, false)) {
                        result.add(host);
                    } else {
                        text = host.getHostName();
                        if (text == null) {
                            Intrinsics.throwNpe();
                        }

                        if (StringsKt.contains(text, constraint, false)) {
                            result.add(host);
                        } else if (host.getComment() == null) {
                             continue;
                        } else {
                            text = host.getComment();
                            if (text == null) {
                                Intrinsics.throwNpe();
                            }

                            if (StringsKt.contains(text, constraint, false)) {
                                result.add(host);
                            }
                        }
                    }
                }
            }

        }
            return result;

        }

    /**
     * Reads the file at the given path line by line in UTF-8 and keeps each line that
     * Host.Companion.parse turns into a host. Only a non-empty result replaces the cache and is
     * returned.
     */
    public final List<Host> loadHostsFromFile(String path,  Context context) {
        List<Host> hostsFile = Collections.synchronizedList(new ArrayList<>());
        LineIterator hostsReader = null;

        try {
            hostsReader = FileUtils.lineIterator(new File(path), charsetName);

            String rawHostData;

            while(hostsReader.hasNext()) {
                rawHostData = hostsReader.nextLine();
                Intrinsics.checkExpressionValueIsNotNull(rawHostData, "it.nextLine()");
                // Lines for which parse returns null are dropped and do not count toward the
                // non-empty check below.
                Host host = Host.Companion.parse(rawHostData);

                if (host != null && hostsFile != null) {
                    hostsFile.add(host);
                }
            }
        } catch (Exception e) {
            // A read error keeps the lines read so far; an empty result is rejected below
        } finally {
            if (hostsReader != null)
                LineIterator.closeQuietly(hostsReader);
        }

        // With nothing parsed, because the file is empty, holds no parseable line or failed before
        // the first host, the checked Exception is thrown undeclared through sneakyThrow and the
        // previous cache stays in place.
        if (hostsFile == null || hostsFile.size() <= 0)
            throw sneakyThrow(new Exception("Broken hosts file,choose other hosts file instead"));

        hosts = hostsFile;
        return hostsFile;
    }

    /**
     * Returns the cached list unless none exists or a reload is asked for. A reload replaces the
     * list before reading, so a missing file, an empty file or an I/O error leaves an empty or
     * partial list cached. Without a context nothing is read, and the cached list, possibly null,
     * is returned.
     */
    public final synchronized List<Host> getHosts(boolean needLoadHostsList, Context context) {
        if ((hosts == null || needLoadHostsList) && context != null) {
            hosts = Collections.synchronizedList(new ArrayList<>());
            LineIterator hostsReader = null;
            try {
                final File hostFile = new File(context.getFilesDir(), hostsFileName);
                // An existing but zero-length file returns the fresh empty list without opening a
                // reader.
                if (!hostFile.exists() || (hostFile.length() == 0))
                    return hosts;
                hostsReader = FileUtils.lineIterator(hostFile, charsetName);

                while (hostsReader.hasNext()) {
                    String rawHostRecord = hostsReader.nextLine();
                    Intrinsics.checkExpressionValueIsNotNull(rawHostRecord, "it.nextLine()");

                    final Host host = Host.Companion.parse(rawHostRecord);
                    if (host != null)
                        hosts.add(host);
                }
            } catch (IOException e) {
                Timber.e(e, "I/O error while opening hosts file");
            } finally {
                if (hostsReader != null)
                    LineIterator.closeQuietly(hostsReader);
            }
        }

        return hosts;
    }

    /**
     * Setting 0 uses the custom addresses stored in preferences, 1 to 5 use preset resource
     * arrays, and any other value falls back to the comodo_secure_dns array.
     */
    public final void updateDnsServers(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");

        // The pair's first item is the numeric choice and its second the String array that only
        // choice 0 uses.
        Pair dnsSettings = Prefs.Companion.getDnsConfig(context);

        String[] dnsAddress;
        switch(((Number)dnsSettings.getFirst()).intValue()) {
            case 0:
                dnsAddress = (String[])dnsSettings.getSecond();
                break;
            case 1:
                int key = R.array.google_dns;
                dnsAddress = context.getResources().getStringArray(key);
                Intrinsics.checkExpressionValueIsNotNull(dnsAddress, "context.resources.getStr\u2026Array(R.array.google_dns)");
                break;
            case 2:
                key = R.array.open_dns;
                dnsAddress = context.getResources().getStringArray(key);
                Intrinsics.checkExpressionValueIsNotNull(dnsAddress, "context.resources.getStringArray(R.array.open_dns)");
                break;
            case 3:
                key = R.array.quad9_dns;
                dnsAddress = context.getResources().getStringArray(key);
                Intrinsics.checkExpressionValueIsNotNull(dnsAddress, "context.resources.getStr\u2026gArray(R.array.quad9_dns)");
                break;
            case 4:
                key = R.array.quad101_dns;
                dnsAddress = context.getResources().getStringArray(key);
                break;
            case 5:
                key = R.array.cloudflare_dns;
                dnsAddress = context.getResources().getStringArray(key);
                break;
            default:
                key = R.array.comodo_secure_dns;
                dnsAddress = context.getResources().getStringArray(key);
                Intrinsics.checkExpressionValueIsNotNull(dnsAddress, "context.resources.getStringArray(R.array.comodo_secure_dns)");
        }

        // The list is cleared first, so a null or empty array leaves no servers. Only the first
        // two addresses are kept: a three-entry array ["a","b","c"] gives ["a","b"], and a
        // one-entry array gives just that one.
        dnsServers.clear();
        if (dnsAddress != null && dnsAddress.length != 0){
            if (dnsAddress.length>1) {
                dnsServers.add(dnsAddress[0]);
                dnsServers.add(dnsAddress[1]);
            } else
            dnsServers.add(dnsAddress[0]);
        }


    }

    /**
     * Overwrites the app's hosts file with one line per cached host: each host's toString followed
     * by the platform line separator. It returns true once flushed, and false after an
     * IOException, which is logged.
     */
    private boolean writeHostsFile( Context context) {
        OutputStreamWriter writer = null;

        File hostsFile;

        // A successful flush breaks out of this block to the true return below. The catch path
        // returns false from inside it, after the finally has closed the writer.
        written: {
            boolean result;
            try {
                hostsFile = new File(context.getFilesDir(), hostsFileName);
                // Uses the cached list as it stands; with no cached list the file is read first,
                // before it is truncated below.
                List<Host> hosts = this.getHosts(false, context);
                FileOutputStream stream = new FileOutputStream(hostsFile, false);
                writer = new OutputStreamWriter(stream);

                if (hosts != null) {
                    Iterator<Host> iterator = hosts.iterator();

                    while (iterator.hasNext()) {
                        Host host = iterator.next();
                        writer.append(host.toString()).append(lineSeparator);
                    }
                }

                writer.flush();
                break written;
            } catch (IOException e) {
                Timber.e(e, "Error creating temporary hosts file");
                result = false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeError) {
                        Timber.e(closeError, "Error while closing writer");
                    }
                }

            }

            return result;
        }

        try {
            writer.close();
        } catch (IOException closeError) {
            Timber.e(closeError, "Error while closing writer");
        }

        return true;
    }

    private static final String systemHostsPath
            = "/system/etc/" + getHostsFileName();

    /**
     * Read from the system property once at class load, with "\n" when the property is absent; it
     * ends every line written or exported.
     */
    private final static String lineSeparator = System.getProperty("line.separator", "\n");
    private final static String mountReadWrite = "rw";
    private final static String mountReadOnly = "ro";
    private final static String removeCommand = "rm -f";
    private final static String chownCommand = "chown 0:0";
    private final static String chmodCommand = "chmod 644";

    /**
     * Returns writeHostsFile's result, logging a warning on failure. It holds the manager's lock
     * across the whole write, the same lock getHosts takes, so a reload through getHosts cannot
     * replace the list while it is being written.
     */
    public final synchronized boolean createHostsFile(Context appContext, String systemHostsDirectoryPath) {
        Intrinsics.checkParameterIsNotNull(appContext, "appContext");

        if (!writeHostsFile(appContext)) {
            Timber.w("Can't create temporary hosts file");
            return false;
        }

        return true;

    }


    /**
     * Writes the cached list, without loading it, to a new file inside targetPath named "hosts"
     * plus the current time in milliseconds plus ".txt"; at time 123 that is hosts123.txt. With no
     * cached list the file is empty and the result is still true. A missing directory or any other
     * IOException is logged and gives false.
     */
    public final boolean exportHosts(String targetPath) {
        Intrinsics.checkParameterIsNotNull(targetPath, "path");
        OutputStreamWriter writer = null;

        File hostsFile;

        exported: {
            boolean result;
            try {
                hostsFile = new File(targetPath, "hosts" + System.currentTimeMillis() + ".txt");
                if (!hostsFile.exists())
                    hostsFile.createNewFile();

                FileOutputStream stream = new FileOutputStream(hostsFile, false);
                writer = new OutputStreamWriter(stream);

                if (this.hosts != null) {
                    List<Host> currentHosts = this.hosts;
                    if (currentHosts == null) {
                        Intrinsics.throwNpe();
                    }

                    Iterator<Host> iterator = currentHosts.iterator();

                    while (iterator.hasNext()) {
                        Host host = iterator.next();
                        writer.append(host.toString()).append(lineSeparator);
                    }
                }

                writer.flush();
                break exported;

            } catch (IOException e) {
                Timber.e(e, "Error creating temporary hosts file");
                result = false;
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException closeError) {
                        Timber.e(closeError, "Error while closing writer");
                    }
                }

            }

            return result;
        }

        try {
            writer.close();
        } catch (IOException closeError) {
            Timber.e(closeError, "Error while closing writer");
        }

        return true;
    }

    /**
     * Empty until updateDnsServers has run.
     */
    public final ArrayList<String> getDnsServers() {
        return this.dnsServers;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Reachable through the static Companion field; its getter returns the same constant as the
     * static getHostsFileName. The public constructor ignores its marker argument and delegates to
     * the private one.
     */
    public static final class HostsFileNames {
        public final String getHostsFileName() {
            return HostsManager.getHostsFileName();
        }
        private HostsFileNames() {};

        public HostsFileNames(DefaultConstructorMarker marker) {
            this();
        }
    }
}

/*
 * Resolves two DNS server addresses for the current device and answers questions about installed
 * packages through PackageManager. getDnsServers reads the active network's link properties on
 * newer Android releases and system properties through native code on older ones, then fills any
 * gap with a fixed public resolver address. The package helpers each query PackageManager on every
 * call and reduce the answer to a Boolean.
 */
package dns.hosts.localvpn.util

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import java.util.ArrayList
import java.util.HashMap

/**
 * Utility functions.
 */
object Util {
    private const val TAG = "TrendVpn.Util"

    // European country codes
    private val EU_COUNTRY_CODES = listOf(
        "AT", "BE", "BG", "HR", "CY", "CZ", "DK",
        "EE", "FI", "FR", "DE", "GR", "HU", "IS",
        "IE", "IT", "LV", "LI", "LT", "LU", "MT",
        "NL", "NO", "PL", "PT", "RO", "SK", "SI",
        "ES", "SE", "GB"
    )

    private val dnsCache = HashMap<String, String>()

    /**
     * Read the device's default DNS servers.
     */
    fun getDnsServers(context: Context): List<String> {
        // Always returns exactly two entries, so callers can index both without checks; every path
        // leaves dns1 and dns2 definitely assigned, with null meaning "use the fallback".
        var dns1: String?
        var dns2: String?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // activeNetwork is null when the device has no connected network, so that case and a
            // missing LinkProperties or server list all end with both slots null.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetwork
            if (activeNetwork != null) {
                val linkProperties = cm.getLinkProperties(activeNetwork)
                if (linkProperties != null) {
                    val dnsServers = linkProperties.dnsServers
                    if (dnsServers != null) {
                        // Take the first two DNS addresses from the list
                        dns1 = if (dnsServers.size > 0) dnsServers[0].hostAddress else null
                        dns2 = if (dnsServers.size > 1) dnsServers[1].hostAddress else null
                        // Logs every address the network reports, including any beyond the two
                        // that are returned.
                        for (address in dnsServers) Log.i(TAG, "DNS from LP: " + address.hostAddress)
                    } else {
                        dns1 = null
                        dns2 = null
                    }
                } else {
                    dns1 = null
                    dns2 = null
                }
            } else {
                dns1 = null
                dns2 = null
            }
        } else {
            // On releases before API 26, the net.dns1 and net.dns2 properties are read through the
            // native jni_getprop.
            dns1 = jni_getprop("net.dns1")
            dns2 = jni_getprop("net.dns2")
        }
        val ips: MutableList<String> = ArrayList()
        // TextUtils.isEmpty is true for both null and "", so the !! runs only on a non-empty,
        // non-null value.
        ips.add(if (TextUtils.isEmpty(dns1)) "8.8.8.8" else dns1!!)
        ips.add(if (TextUtils.isEmpty(dns2)) "8.8.4.4" else dns2!!)
        return ips
    }

    /**
     * Implemented natively; calling it before its native library is loaded throws
     * UnsatisfiedLinkError.
     */
    private external fun jni_getprop(name: String?): String?

    /**
     * Returns whether the given application is enabled in the system settings.
     */
    fun isEnabled(info: PackageInfo, context: Context): Boolean {
        // An unknown package makes getApplicationEnabledSetting throw; mapping that to 0, which
        // equals COMPONENT_ENABLED_STATE_DEFAULT, leaves the decision to the manifest flag in
        // info.
        val enabledSetting = try {
            context.packageManager.getApplicationEnabledSetting(info.packageName)
        } catch (ex: IllegalArgumentException) {
            Log.w(TAG, ex.toString() + "\n" + Log.getStackTraceString(ex))
            0
        }
        return when (enabledSetting) {
            // DEFAULT means there is no runtime override, so the manifest's enabled flag decides;
            // every disabled state falls to false.
            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> info.applicationInfo.enabled
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
            else -> false
        }
    }

    /**
     * Returns whether the given application is a system app.
     */
    fun isSystemApp(packageName: String, context: Context): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            // FLAG_UPDATED_SYSTEM_APP is included so that a preinstalled app that has since been
            // updated still counts as a system app.
            if (packageInfo.applicationInfo.flags
                and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0
            ) {
                return true
            }
        } catch (ignored: PackageManager.NameNotFoundException) {
        }
        // Reached both for non-system apps and for packages that are not installed.
        return false
    }

    /**
     * Returns whether the given application has Internet permissions.
     */
    fun hasInternetPermission(packageName: String, context: Context): Boolean {
        // Granted only when the package declares INTERNET, which is an install-time permission.
        return (context.packageManager!!.checkPermission(Manifest.permission.INTERNET, packageName)
                == PackageManager.PERMISSION_GRANTED)
    }
}

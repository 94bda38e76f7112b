/*
 * Stores the app's settings in one private SharedPreferences file named "setting": DNS choice,
 * hosts URL, lock pattern, ad time and several flags. Every call opens the file by name. Writes
 * use commit(), which blocks the caller until the data is on disk, and its result is ignored.
 * Reads supply their own defaults when a key is absent. saveDnsConfig and getDnsConfig round-trip
 * custom DNS servers as a single comma-joined string.
 */
package dns.hosts.server.change.core.support

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import dns.hosts.server.change.core.DnsConfig

class Prefs {
    companion object {
        const val PREF_NAME = "setting"
        const val KEY_DNS = "key_dns"
        const val KEY_TYPE_DNS = "key_type_dns"
        const val KEY_ENABLE_DH = "enable_dh"
        const val KEY_HOSTS = "KEY_HOSTS"
        const val KEY_RATE = "KEY_RATE"
        const val KEY_PATTERN = "key_pattern"
        const val KEY_AUTOBOOT = "key_autoboot"
        private const val KEY_UN_PROTECT = "key_un_protect"
        const val KEY_OFF_PROTECT = "key_off_protect"
        const val KEY_LAST_AD_TIME = "key_last_ad_time"

        const val KEY_HIDE_APP = "key_hide_app"

        fun setLastAdTime(context: Context, lastTime: Long) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putLong(KEY_LAST_AD_TIME, lastTime).commit()
        }

        /**
         * Locks the companion object, but the other setters are not synchronized, so it orders
         * only concurrent calls to this method.
         */
        @Synchronized
        fun setBooleanPref(context: Context, key: String, value: Boolean) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit()
        }

        fun setAutoboot(context: Context, value: Boolean) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AUTOBOOT, value).commit()
        }

        fun getBooleanPref(context: Context, key: String): Boolean {
            // An absent key reads as false.
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(key, false)
        }

        fun setPattern(context: Context, pattern: String) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PATTERN, pattern).commit()
        }

        fun setOffProtect(context: Context, offProtect: Boolean) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_OFF_PROTECT, offProtect).commit()
        }

        fun getPattern(context: Context): String {
            // An absent key yields the "" default, which callers treat as meaning no pattern.
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_PATTERN, "")!!
        }

        fun setDhMode(context: Context, dhMode: Int) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putInt(KEY_ENABLE_DH, dhMode).commit()
        }


        fun getDhMode(context: Context): Int {
            // Returns 3 until setDhMode has stored a value.
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getInt(KEY_ENABLE_DH, 3)
        }

        fun saveDnsConfig(context: Context, dns: DnsConfig) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().let { editor ->
                editor.putInt(KEY_TYPE_DNS, dns.presetIndex)
                // Only preset index 0 writes servers; for any other preset the previously saved
                // KEY_DNS is left as it was.
                if (dns.presetIndex == 0) {
                    var s: String? = null
                    if (!TextUtils.isEmpty(dns.dns1)) {
                        s = dns.dns1
                    }
                    if (!TextUtils.isEmpty(dns.dns2)) {
                        s = if (TextUtils.isEmpty(s)) {
                            dns.dns2
                        } else {
                            "$s,${dns.dns2}"
                        }
                    }
                    // When both servers are empty, KEY_DNS is not touched, so an older custom list
                    // survives.
                    if (!TextUtils.isEmpty(s)) {
                        editor.putString(KEY_DNS, s)
                    }
                }
                editor.commit()
            }
        }

        fun getDnsConfig(context: Context): Pair<Int, Array<String>> {
            val sp: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            // Returns preset type 1 when nothing has been saved.
            val typeDns = sp.getInt(KEY_TYPE_DNS, 1)
            val dnsServer = sp.getString(KEY_DNS, "")!!
            // Splitting "" gives [""] rather than an empty array, so callers must handle an empty
            // entry.
            val split = dnsServer.split(",").toTypedArray()
            return Pair(typeDns, split)
        }

        fun setHosts(context: Context, url: String?) {
            // Null or empty input is ignored, so this method cannot clear a saved hosts URL.
            if (TextUtils.isEmpty(url)) return
            val editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
            editor.putString(KEY_HOSTS, url)
            editor.commit()
        }

        fun getHosts(context: Context): String {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_HOSTS, "")!!
        }

        fun isRated(context: Context): Boolean {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(KEY_RATE, false)
        }

        fun setRated(context: Context) {
            // Only ever stores true; nothing here resets the rated flag.
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().let { editor ->
                editor.putBoolean(KEY_RATE, true)
                editor.commit()
            }
        }
    }

}

/*
 * Device-admin receiver that, once the user enables it as an administrator, asks
 * DevicePolicyManager to make this app's own package the always-on VPN with lockdown on Android
 * 7.0 and later. Its other callbacks only delegate to DeviceAdminReceiver.
 */
package dns.hosts.server.change.core

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.UserHandle

class DeviceReceiver : DeviceAdminReceiver() {

    override fun onEnabled(context: Context?, intent: Intent?) {
        super.onEnabled(context, intent)
        // Throws NullPointerException if the system delivers a null context.
        val devicePolicyManager = context!!.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        val name = ComponentName(context, DeviceReceiver::class.java)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lockdown true blocks network traffic while the VPN is not connected. Without
                // device- or profile-owner rights the call throws, and the catch swallows that
                // error, so enabling the admin still succeeds.
                devicePolicyManager.setAlwaysOnVpnPackage(name,
                        context.packageName, true)
            }
        } catch (e: Exception) {
            // Best effort; failures are ignored
        }
    }

    override fun onPasswordSucceeded(context: Context?, intent: Intent?, user: UserHandle?) {
        super.onPasswordSucceeded(context, intent, user)
    }

    override fun onNetworkLogsAvailable(context: Context?, intent: Intent?, batchToken: Long, networkLogsCount: Int) {
        super.onNetworkLogsAvailable(context, intent, batchToken, networkLogsCount)
    }

    override fun onDisabled(context: Context?, intent: Intent?) {
        super.onDisabled(context, intent)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }
}

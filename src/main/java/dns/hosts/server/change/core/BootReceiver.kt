package dns.hosts.server.change.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import dns.hosts.server.change.core.support.Prefs
import dns.hosts.server.change.ui.StubActivity

class BootReceiver : BroadcastReceiver() {

    /**
     * After boot, opens StubActivity (which starts the VPN when consent is already held) if start
     * at boot is on.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_BOOT_COMPLETED == intent.action && Prefs.getBooleanPref(context, Prefs.KEY_AUTOBOOT)) {
            val stub = Intent(context, StubActivity::class.java)
            stub.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(stub)
        }
    }
}

/*
 * Each switch is set from Prefs when the view is made and writes its own preference when clicked.
 * The boot and protect switches also open a system screen when turned on. The pattern switch is
 * set in onResume from whether a pattern is stored.
 */
package dns.hosts.server.change.ui.frag

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import dns.hosts.server.change.R
import dns.hosts.server.change.core.DeviceReceiver
import dns.hosts.server.change.core.support.AutoStartHelper
import dns.hosts.server.change.core.support.Prefs
import dns.hosts.server.change.ui.PasswordActivity

/**
 * The setting page. Rows react to clicks only, so restoring their saved state writes nothing.
 */
class SettingFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pattern row is synced in onResume, which also runs after the pattern screen closes.
        view.findViewById<Switch>(R.id.patternSwitch).setOnClickListener {
            // Turning the switch on only opens PasswordActivity; no pattern is stored here.
            if ((it as Switch).isChecked) {
                startActivity(Intent(context, PasswordActivity::class.java))
            } else {
                // An empty pattern is the value onResume reads as off.
                Prefs.setPattern(context!!, "")
            }
        }

        view.findViewById<Switch>(R.id.hideSwitch).isChecked = Prefs.getBooleanPref(context!!, Prefs.KEY_HIDE_APP)
        view.findViewById<Switch>(R.id.hideSwitch).setOnClickListener {
            // The new checked state is stored as it is.
            Prefs.setBooleanPref(context!!, Prefs.KEY_HIDE_APP, (it as Switch).isChecked)
        }

        // The switch reads the same key that BootReceiver checks after boot.
        view.findViewById<Switch>(R.id.bootSwitch).isChecked = Prefs.getBooleanPref(context!!, Prefs.KEY_AUTOBOOT)
        view.findViewById<Switch>(R.id.bootSwitch).setOnClickListener {
            // The choice is stored before the auto-start settings screen opens.
            Prefs.setAutoboot(context!!, (it as Switch).isChecked)
            if (it.isChecked) {
                AutoStartHelper.INSTANCE.openAutoStartSettings(context!!)
            }
        }

        view.findViewById<Switch>(R.id.protectSwitch).isChecked = Prefs.getBooleanPref(context!!, Prefs.KEY_OFF_PROTECT)
        view.findViewById<Switch>(R.id.protectSwitch).setOnClickListener {
            // The preference is stored before the admin request opens, whatever the user answers
            // there.
            Prefs.setOffProtect(context!!, (it as Switch).isChecked)
            if (it.isChecked) {
                val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                // The request names DeviceReceiver as the admin component.
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName(context!!, DeviceReceiver::class.java))
                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, so the switch shows off again if no pattern was
        // stored.
        view!!.findViewById<Switch>(R.id.patternSwitch).isChecked = Prefs.getPattern(context!!).isNotEmpty()
    }
}

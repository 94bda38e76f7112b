/*
 * Builds a new dialog fragment for each call, hands it the listener and texts, and shows it; the
 * fragment later calls back one of the three listener methods.
 */
package dns.hosts.server.change

import android.support.v4.app.FragmentManager
import dns.hosts.server.change.ui.frag.DialogFragment

/**
 * Shows the two-button exit dialog and reports the choice to its listener.
 */
object DialogHelper {

    interface DialogListener {
        fun onExit(dialog: DialogFragment)
        fun onHide(dialog: DialogFragment)
        fun onCancel(dialog: DialogFragment)
    }

    /**
     * Every dialog is shown under the same fragment tag, "dialog".
     */
    fun showDialog(fragmentManager: FragmentManager, listener: DialogListener, title: String, exitText: String, backgroundText: String) {
        val dialog = DialogFragment()
        dialog.listener = listener
        dialog.title = title
        dialog.exitText = exitText
        dialog.backgroundText = backgroundText
        dialog.show(fragmentManager, "dialog")
    }
}

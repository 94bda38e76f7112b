/*
 * DialogHelper sets the four fields before show, and onCreateDialog reads them into an
 * AlertDialog.
 */
package dns.hosts.server.change.ui.frag

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import dns.hosts.server.change.DialogHelper

/**
 * The exit dialog: the positive button calls onExit, the negative one onHide, cancelling onCancel.
 */
class DialogFragment : android.support.v4.app.DialogFragment() {

    /**
     * These are plain fields, not saved in a Bundle, so when the system rebuilds the fragment they
     * are null and the listener calls are skipped.
     */
    var listener: DialogHelper.DialogListener? = null
    var title: String? = null
    var exitText: String? = null
    var backgroundText: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context!!)
                .setTitle(title)
                .setPositiveButton(exitText) { _, _ -> listener?.onExit(this) }
                .setNegativeButton(backgroundText) { _, _ -> listener?.onHide(this) }
                .create()
    }

    override fun onCancel(dialog: DialogInterface?) {
        // This runs on cancelling, such as a back press, and not when a button is pressed.
        super.onCancel(dialog)
        listener?.onCancel(this)
    }
}

/*
 * Base activity for the app's screens. On creation it draws behind the system bars and injects
 * itself through the application's component. While resumed, it registers with the Otto bus unless
 * a subclass turns that off. It offers shared actions: the about dialog, opening a store page, and
 * sending the app to the launcher with an optional exclude-from-recents setting. On HomeAcitity
 * the back key opens an exit-or-background dialog whose choices end in finish() or hideAndGoHome.
 * Views are found through a lazily built cache that maps ids to views.
 */
package dns.hosts.server.change.ui

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import dns.hosts.localvpn.core.AddressUtil
import dns.hosts.server.change.DialogHelper
import dns.hosts.server.change.HostsEditorApplication
import dns.hosts.server.change.R
import dns.hosts.server.change.core.support.Prefs
import dns.hosts.server.change.ui.about.AboutDialogFragment
import dns.hosts.server.change.ui.frag.DialogFragment

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Created on the first findCachedView call and never cleared, so a view found once stays
     * cached for the activity's lifetime.
     */
    private var viewCache: java.util.HashMap<Int, View?>? = null

    @JvmField
    var bus: com.squareup.otto.Bus? = null

    /**
     * When true, onResume and onPause skip the bus; it must be set before the first onResume, or
     * an earlier registration is never undone here.
     */
    private var busRegistrationDisabled: Boolean = false


    fun setBusRegistrationDisabled(busRegistrationDisabled: Boolean) {
        this.busRegistrationDisabled = busRegistrationDisabled
    }

    protected fun showAboutDialog() {
        val fm = supportFragmentManager
        val dialogFragment = AboutDialogFragment()
        val companion: AboutDialogFragment.Companion = AboutDialogFragment.Companion
        dialogFragment.show(fm, companion.tag)

    }

    // Optionally hides the task from recents, then returns to the launcher
    fun hideAndGoHome(isHideApp: Boolean) {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Both branches write isHideApp to the first app task only, and do nothing when there are
        // no tasks; passing false clears an earlier exclusion.
        if (isHideApp) {
            val tasks = manager.appTasks
            if (tasks != null && tasks.size > 0)
                tasks[0].setExcludeFromRecents(true)
        } else {
            val tasks = manager.appTasks
            if (tasks != null && tasks.size > 0)
                tasks[0].setExcludeFromRecents(false)
        }

        // ACTION_MAIN with CATEGORY_HOME resolves to the launcher, so the app is backgrounded
        // rather than finished.
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
        startActivity(startMain)
    }

    fun openVipStore() {

        try {
            startActivity(Intent.parseUri(String.format("market://details?id=%s", "dns.hosts.server.change.vip"), 0))

        } catch (e: Exception) {
        }
    }

    fun openMarketPage() {
        try {
            // Builds the same store URI as openVipStore and ignores failures the same way.
            startActivity(Intent.parseUri(String.format("market://details?id=%s", "dns.hosts.server.change.vip"), 0))

        } catch (e: Exception) {
        }
    }


    /**
     * Set in onCreate before injection; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var app: HostsEditorApplication

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        app = HostsEditorApplication.getInstance(this)
        // appComponent must be non-null here, otherwise !! throws and the activity fails to start.
        app.appComponent!!.inject(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the home screen, back asks whether to exit or keep running in the background
            if (this is HomeAcitity) {
                DialogHelper.showDialog(supportFragmentManager,
                        object : DialogHelper.DialogListener {
                            // Exit clears AddressUtil state before finishing; hide backgrounds the
                            // app using the KEY_HIDE_APP preference; cancel leaves everything as
                            // is.
                            override fun onExit(dialog: DialogFragment) {
                                AddressUtil.clearAll(this@BaseActivity)
                                dialog.dismiss()

                                finish()
                            }

                            override fun onHide(dialog: DialogFragment) {
                                dialog.dismiss()
                                this@BaseActivity.hideAndGoHome(Prefs.getBooleanPref(this@BaseActivity, Prefs.KEY_HIDE_APP))
                            }

                            override fun onCancel(dialog: DialogFragment) {

                            }
                        },
                        this@BaseActivity.getString(R.string.exit_app),
                        this@BaseActivity.getString(R.string.direct_exit),
                        this@BaseActivity.getString(R.string.background_run))

                // Consuming back keeps super from finishing the home screen; other activities
                // reach super below.
                return true
            }

        } else if (KeyEvent.KEYCODE_HOME == keyCode) {
            // Home still falls through to super after backgrounding.
            hideAndGoHome(Prefs.getBooleanPref(this@BaseActivity, Prefs.KEY_HIDE_APP))
        }
        return super.onKeyDown(keyCode, event)
    }

    protected override fun onPause() {
        if (!busRegistrationDisabled) {
            // If the bus is null, the !! throw is caught and the call is skipped.
            try {
                bus!!.unregister(this)
            } catch (e: Exception) {
            }
        }
        super.onPause()
    }


    override fun onResume() {
        super.onResume()
        if (!busRegistrationDisabled) {
            // Registering on resume and unregistering on pause limits bus events to the foreground
            // activity; any exception, including a null bus, is ignored.
            try {
                bus!!.register(this)
            } catch (e: Exception) {

            }
        }
    }


    /**
     * Only non-null results are reused: a lookup that returned null is stored but retried, since
     * get gives null either way. Example: the first call for R.id.home runs findViewById and
     * caches the button, and later calls return it without searching.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v: View? = viewCache!!.get(id)
        if (v == null) {
            v = findViewById(id)
            viewCache!!.put(id, v)
        }
        return v

    }

    fun doNothing() {

    }
}

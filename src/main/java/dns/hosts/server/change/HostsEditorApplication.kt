/*
 * Sets up logging and dependency injection at process start, then tracks how many of the app's own
 * screens are started in order to demand the lock pattern when the app comes to the foreground. A
 * start that takes the count from zero to one launches PasswordActivity if a pattern is stored and
 * the companion's verified flag is false. The flag lives in the companion for the whole process
 * and is reset to false at every zero-to-one transition after it is read. Splash, stub, password
 * and ad screens are ignored, so showing them neither counts as a start nor triggers the lock.
 */
package dns.hosts.server.change

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.google.android.gms.ads.AdActivity
import dns.hosts.server.change.core.di.HostsEditorComponent
import dns.hosts.server.change.core.di.HostsEditorModule
import dns.hosts.server.change.core.di.HostsInjector
import dns.hosts.server.change.core.logging.ReleaseLogTree
import dns.hosts.server.change.core.support.Prefs
import dns.hosts.server.change.ui.PasswordActivity
import dns.hosts.server.change.ui.SplashActivity
import dns.hosts.server.change.ui.StubActivity
import timber.log.Timber

class HostsEditorApplication : Application() {
    /**
     * Number of started, non-excluded activities. Stops decrement it only while it is above zero,
     * so it never goes negative.
     */
    var activityCount = 0

    /**
     * Stays null until initComponent runs in onCreate.
     */
    var appComponent: HostsInjector? = null
        private set


    override fun onCreate() {
        super.onCreate()
        // Timber is planted first so that later setup steps can already log.
        initTimber()
        initComponent()
        pattern = Prefs.getPattern(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {

            }

            override fun onActivityStarted(activity: Activity?) {
                if (activity is SplashActivity || activity is StubActivity || activity is PasswordActivity || activity is AdActivity) return
                activity?.let {
                    // Only the first counted start after every screen has stopped, meaning a
                    // return from the background or a cold launch, can trigger the lock.
                    if (activityCount == 0) {
                        // The pattern is re-read from Prefs on every check, so a pattern set or
                        // cleared at runtime takes effect on the next foreground; an empty pattern
                        // means no lock.
                        if (!isPasswordVerified() && !TextUtils.isEmpty(Prefs.getPattern(this@HostsEditorApplication))) {
                            val intent = Intent(this@HostsEditorApplication, PasswordActivity::class.java)
                            intent.putExtra("MODE", 1000)
                            it.startActivity(intent)
                        }
                        // The flag is consumed here, so a verification counts for at most one
                        // foreground transition.
                        setPasswordVerified(false)
                    }
                    activityCount++
                }

            }

            override fun onActivityResumed(activity: Activity?) {
            }

            override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {
            }

            override fun onActivityDestroyed(activity: Activity?) {
            }

            override fun onActivityStopped(activity: Activity?) {
                if (activity is SplashActivity || activity is StubActivity || activity is PasswordActivity || activity is AdActivity) return
                activity?.let {
                    if (activityCount > 0) activityCount--
                }
            }

            override fun onActivityPaused(activity: Activity?) {
            }

        })
    }


    private fun initTimber() {
        Timber.plant(ReleaseLogTree())
    }


    private fun initComponent() {
        appComponent = HostsEditorComponent.builder()
                .setHostsEditorModule(HostsEditorModule())
                .build()
    }

    companion object {
        fun getInstance(context: Context): HostsEditorApplication {
            // Throws ClassCastException if the application context is not this class.
            return context.applicationContext as HostsEditorApplication
        }

        /**
         * Shared across the whole process and not persisted, so a new process starts unverified.
         */
        private var passwordVerified = false
        private var pattern = ""
        fun setPasswordVerified(passwordVerified: Boolean) {
            Companion.passwordVerified = passwordVerified
        }

        fun isPasswordVerified(): Boolean {
            return passwordVerified
        }
    }
}

/*
 * Home screen holding a two-page ViewPager that is kept in step with a bottom RadioGroup.
 * Selecting a page checks its button and recolors the tabs, and checking a button moves the pager.
 * Unlike the base class, it registers with the bus once in onCreate and unregisters in onDestroy,
 * so it keeps receiving events while paused. The options menu shows a VIP action view unless
 * BuildConfig.hideVip is set. It routes the rate, about, clear and VIP items to the base class
 * actions or to HostsClearTask.
 */
package dns.hosts.server.change.ui

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import dns.hosts.server.change.BuildConfig
import dns.hosts.server.change.R
import dns.hosts.server.change.task.HostsClearTask
import dns.hosts.server.change.core.HostsManager
import java.io.File

class HomeAcitity : BaseActivity() {


    fun updateTabColors(id: Int) {
        // Position 0 highlights the home tab and every other position highlights settings; for
        // example, 1 gives setting colorPrimary and home tab_color.
        when (id) {
            0 -> {
                (findCachedView(R.id.home) as RadioButton).setTextColor(this.resources.getColor(R.color.colorPrimary))
                (findCachedView(R.id.setting) as RadioButton).setTextColor(this.resources.getColor(R.color.tab_color))
            }

            else -> {
                (findCachedView(R.id.home) as RadioButton).setTextColor(this.resources.getColor(R.color.tab_color))
                (findCachedView(R.id.setting) as RadioButton).setTextColor(this.resources.getColor(R.color.colorPrimary))
            }

        }
    }


    private var pagerAdapter: ViewPagerAdapter? = null


    companion object {
        private  val REQUEST_CODE = 300
        private val SECONDARY_LIMIT = 400

        /**
         * Read-only access to REQUEST_CODE, which is 300.
         */
        val requestCode: Int
            get() = REQUEST_CODE

        /**
         * True only when the hosts file exists and is non-empty. A null context gives a null
         * parent, so the name is resolved relative to the working directory.
         */
        fun hasDataFile(ctx: Context?): Boolean {
            val hostsFile = File(ctx?.filesDir, HostsManager.getHostsFileName())
            // Example: an existing zero-length file returns false, the same as a missing one.
            return hostsFile.exists() && hostsFile.length() != 0L
        }
    }


    /**
     * Separate from the base class's private cache; the override below reads and fills only this
     * map, with the same retry-on-null behavior.
     */
    private var viewCache: java.util.HashMap<Int, View?>? = null

    override fun findCachedView(id: Int): View? {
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_home)
        // Disabling stops the base onResume/onPause calls. The bus is called once here and
        // once in onDestroy instead. It must come after super.onCreate, which runs the injection.
        setBusRegistrationDisabled(true)
        bus?.register(this)
        // The adapter is set before setupPager, whose final currentItem assignment needs pages to
        // select.
        pagerAdapter = ViewPagerAdapter(supportFragmentManager)
        val container = findCachedView(R.id.layoutContainer) as ViewPager
        container.adapter = pagerAdapter
        setupPager()

    }

    fun clearHosts() {
        // Runs HostsClearTask with this activity; reached from the clear menu item.
        HostsClearTask(this).execute()

    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.list_menu1, menu)
        val inflater: LayoutInflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        if (!BuildConfig.hideVip) {
            // An item with a custom action view delivers its clicks to that view rather than to
            // onOptionsItemSelected, so the listener on its TextView opens the store instead.
            val iconView = inflater.inflate(R.layout.iv_refresh,
                    null) as FrameLayout
            iconView.findViewById<TextView>(R.id.textView).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    openVipStore()
                }
            })
            if (menu != null) menu.findItem(R.id.vip).actionView = iconView
        } else {
            // With hideVip set the item is removed, so the vip branch in onOptionsItemSelected is
            // not reached in that build.
            menu?.removeItem(R.id.vip)
        }


        return super.onCreateOptionsMenu(menu);
    }

    fun setupPager() {

        (findCachedView(R.id.layoutContainer) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                (findCachedView(R.id.bottomBar) as RadioGroup).setEnabled(false)

                // Page 0 checks home and any other page checks setting. The check fires the
                // RadioGroup listener, which sets the same page again; ViewPager ignores a repeat
                // of its current item, so the two listeners do not loop.
                when (position) {
                    0 ->

                        (findCachedView(R.id.bottomBar) as RadioGroup).check(R.id.home)
                    else -> (findCachedView(R.id.bottomBar) as RadioGroup).check(R.id.setting)
                }
                (findCachedView(R.id.bottomBar) as RadioGroup).setEnabled(true)

                updateTabColors(position)
            }
        })

        (findCachedView(R.id.bottomBar) as RadioGroup).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    // Home gives page 0 and any other checked id gives page 1, so only those two
                    // pages are reachable from the bar.
                    R.id.home -> (findCachedView(R.id.layoutContainer) as ViewPager).currentItem = 0
                    else -> (findCachedView(R.id.layoutContainer) as ViewPager).currentItem = 1
                }
            }
        })

        (findCachedView(R.id.layoutContainer) as ViewPager).currentItem = 0


    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate; a null bus skips both.
        bus?.unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // No branch returns early, so every item, handled or not, also goes to super, and its
        // result is returned.
        when (item?.itemId) {
            R.id.like -> {


                openMarketPage()

            }

            R.id.about -> {
                showAboutDialog()
            }

            R.id.clear -> {
                clearHosts()
            }

            R.id.vip -> openVipStore()
        }
        return super.onOptionsItemSelected(item)
    }


}

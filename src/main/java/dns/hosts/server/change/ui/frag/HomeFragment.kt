/*
 * Drives the home screen. Two switches choose DNS mode and hosts mode, stored together in Prefs as
 * a two-bit value, and a toggle either starts the VPN or, while it is not stopped, calls
 * startServer. onViewCreated registers with the activity's event bus, loads the DNS list and the
 * stored mode, wires the listeners, then fills in the hosts info and the banner; onDestroyView
 * unregisters from the bus. Starting needs VPN consent: startVpn either starts the service at once
 * or asks the user, and onActivityResult finishes that path and also reloads the DNS servers after
 * the editor returns. The shared fields dnsServers and vipHosts are passed to
 * AddressUtil.startServerService, so updateDnsServers must run before startVpn.
 */
package dns.hosts.server.change.ui.frag

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import dns.hosts.localvpn.core.AddressUtil
import dns.hosts.localvpn.core.NewTrendVpnService
import dns.hosts.server.change.BuildConfig
import dns.hosts.server.change.R
import dns.hosts.server.change.event.SyncHostEvent
import dns.hosts.server.change.core.HostsManager
import dns.hosts.server.change.core.ServerService
import dns.hosts.server.change.core.support.Prefs
import dns.hosts.server.change.ui.BaseActivity
import dns.hosts.server.change.ui.EditDnsActivity
import dns.hosts.server.change.ui.HomeAcitity
import dns.hosts.server.change.ui.list.ListHostsActivity
import java.io.File
import java.text.SimpleDateFormat

// Support library 28's Fragment has no requireView(); this gives the same: the view, or a throw.
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

class HomeFragment : Fragment() {

    // request code for the VPN permission dialog
    private val vpnRequestCode = 10000

    // bit 0: dns mode, bit 1: hosts mode
    private var switchState = 0

    // Passed as the host list to every AddressUtil.startServerService call, holding its single
    // preset entry.
    private var vipHosts = DefaultHostList()

    // Holds at most two addresses, filled only by updateDnsServers and passed to the service when
    // it starts.
    private val dnsServers = ArrayList<String>(2)

    private fun refreshHostsInfo() {
        //refresh last modified info
        val parent = activity!!.filesDir
        val hostsFile = File(parent, HostsManager.getHostsFileName())

        // A hosts file that is missing and one that is zero bytes both show the same hint.
        if (!hostsFile.exists() || hostsFile.length() == 0L) {
            requireView().findViewById<TextView>(R.id.lastHosts).text = getString(R.string.no_hosts_hint)
        } else {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val result = "Last modified:  " + sdf.format(hostsFile.lastModified())
            requireView().findViewById<TextView>(R.id.lastHosts).text = result
        }

        //refresh hosts switch info
        val switchHost = requireView().findViewById<Switch>(R.id.hostSwitch)
        //如果switch的状态依赖与后台数据，则必须执行setEnabled(false)再setChecked(xx)
        switchHost.isEnabled = false
        // Shows as on only when bit 1 is set and the hosts file has data, so a stored hosts bit
        // alone does not turn it on.
        switchHost.isChecked =
                (switchState and 2) != 0 && HomeAcitity.hasDataFile(context)
        // Changing isChecked here can run the listener set in onViewCreated once it exists, and
        // that listener writes the mode back to Prefs.
        switchHost.isEnabled = true
    }

    fun getSwitchState(): Int {
        return switchState
    }

    // Changes only the in-memory value: nothing is written to Prefs and neither switch is updated.
    fun setSwitchState(switchState: Int) {
        this.switchState = switchState
    }

    fun doNothing() {
        //do nothing
    }

    fun startHostsActivity() {
        startActivity(Intent(context, ListHostsActivity::class.java))
    }

    fun startDnsEditor() {
        // The result arrives in onActivityResult under HomeAcitity.requestCode, where the DNS list
        // is reloaded.
        startActivityForResult(Intent(context, EditDnsActivity::class.java), HomeAcitity.requestCode)
    }

    fun showAd() {
        // No banner is built when BuildConfig.hideAds is set.
        if (!BuildConfig.hideAds) {
            val adView = AdView(context)
            val adRequest = AdRequest.Builder()
            adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
            val adRq = adRequest.build()
            adView.adSize = AdSize.BANNER
            requireView().findViewById<RelativeLayout>(R.id.content).addView(adView)
            val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // Pins the banner to the bottom of the content layout, which is the RelativeLayout it
            // was just added to.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            adView.layoutParams = layoutParams
            adView.loadAd(adRq)
        }
    }

    fun startVpn() {
        //如果此程序之前没有被授权，则intent不为null, 需要弹框提示用户进行授权
        //否则为null
        val intent = VpnService.prepare(context)
        // Uses the current dnsServers, so a list that updateDnsServers has not filled would start
        // the service with no DNS addresses.
        if (intent == null) {
            //如果已经获得授权，则直接开启服务
            AddressUtil.startServerService(
                    activity!!, vipHosts, dnsServers, false,
                    ServerService::class.java.name
            )
        } else {
            //如果没被授权 intent将被返回 权限提示弹窗
            startActivityForResult(intent, vpnRequestCode)
        }
    }

    // Shown whenever an action leaves both the DNS switch and the hosts switch off.
    fun showAllowHint() {
        Toast.makeText(context, getString(R.string.hint_allow), Toast.LENGTH_LONG).show()
    }

    fun startServer() {
        // Read before the intent is sent, so the rating prompt depends on the state as it was
        // before this call.
        val initState = AddressUtil.getState() == NewTrendVpnService.getStateCreated()

        //start server
        Intent(context!!, ServerService::class.java).also {
            // Sends the ServerService intent with the boolean extra set to true under
            // ServerService.getExtraKey().
            it.putExtra(ServerService.getExtraKey(), true)
            context?.startService(it)
        }
        AddressUtil.refreshState(context!!)

        //show dialog
        val showDialog = initState && !Prefs.isRated(context!!)
        // The prompt appears only if the state was "created" before the call and the user has
        // never chosen to rate.
        if (!showDialog) {
            return
        }
        val dialog = AlertDialog.Builder(context!!)
                .setView(R.layout.love_rate)
                .setPositiveButton(R.string.love) { _, _ ->
                    (activity as HomeAcitity).openMarketPage()
                    // Marks the user as rated, so Prefs.isRated stops the prompt from appearing
                    // again.
                    Prefs.setRated(context!!)
                }
                .setNegativeButton(R.string.suck_it, null).create()

        dialog.show()
        // An AlertDialog creates its buttons only in show(), so the colours can be set only after
        // that call.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.colorPrimaryLight))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.green))
    }

    fun updateDnsServers() {
        val dnsPair = Prefs.getDnsConfig(context!!)
        // 0 uses the custom list stored in Prefs, 1 to 5 pick preset arrays, and any other value
        // falls back to the Comodo list.
        val dnsDynamic: Array<String> = when (dnsPair.first) {
            0 -> dnsPair.second
            1 -> resources.getStringArray(R.array.google_dns)
            2 -> resources.getStringArray(R.array.open_dns)
            3 -> resources.getStringArray(R.array.quad9_dns)
            4 -> resources.getStringArray(R.array.quad101_dns)
            5 -> resources.getStringArray(R.array.cloudflare_dns)
            else -> resources.getStringArray(R.array.comodo_secure_dns)
        }

        dnsServers.clear()
        // Only the first two entries are kept. For example, a preset of three addresses a, b, c
        // leaves dnsServers as [a, b], and an empty custom list leaves it empty.
        if (dnsDynamic.isNotEmpty()) {
            if (dnsDynamic.size > 1) {
                dnsServers.add(dnsDynamic[0])
                dnsServers.add(dnsDynamic[1])
            } else {
                dnsServers.add(dnsDynamic[0])
            }
        }

        // The label joins the whole array, so it can list more servers than dnsServers actually
        // holds.
        val text = "DNS Server:  " + dnsDynamic.joinToString(",  ")
        requireView().findViewById<TextView>(R.id.primaryDns).text = text
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The service is started only when the user allowed the VPN, and the toggle is then
        // resynced from the actual state.
        if (requestCode == vpnRequestCode) {
            // Any other result, such as the user refusing consent, starts nothing.
            if (resultCode == Activity.RESULT_OK) AddressUtil.startServerService(
                    activity!!, vipHosts, dnsServers, false, ServerService::class.java.name
            )
            requireView().findViewById<ToggleButton>(R.id.go)
                    .isChecked = AddressUtil.getState() != NewTrendVpnService.getStateStopped()
        } else if (requestCode == HomeAcitity.requestCode && resultCode == Activity.RESULT_OK) {
            this.updateDnsServers()
            // After a successful DNS edit the VPN is started again with the new servers, unless
            // the state equals getStateBoundary().
            if (AddressUtil.getState() != NewTrendVpnService.getStateBoundary()) {
                this.startVpn()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null root, so the view is not attached here; the fragment manager adds
        // it to the container.
        return inflater.inflate(R.layout.frag_home, null)
    }

    override fun onResume() {
        super.onResume()
        // sync the toggle with the current service state
        requireView().findViewById<ToggleButton>(R.id.go)
                .isChecked = AddressUtil.getState() != NewTrendVpnService.getStateStopped()
    }

    override fun onDestroyView() {
        (activity as BaseActivity).bus!!.unregister(this)
        super.onDestroyView()
    }

    @com.squareup.otto.Subscribe
    fun onSyncHost(event: SyncHostEvent) {
        // Posted on the activity's bus; each SyncHostEvent re-reads the hosts file's date and
        // redraws the hosts switch.
        this.refreshHostsInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseActivity).bus!!.register(this)
        // Throws at once if the fragment is not attached, before the bus registration is used for
        // anything else.
        context!!
        this.updateDnsServers()
        //同步switch的状态至本地
        switchState = Prefs.getDhMode(context!!)
        // Checked before the listener is attached, so restoring the stored state does not write it
        // straight back to Prefs.
        requireView().findViewById<Switch>(R.id.dnsSwitch).isChecked =
                (switchState and 1) != 0
        requireView().findViewById<Switch>(R.id.dnsSwitch).setOnCheckedChangeListener { _, b ->


            if (b)
                // Keeps bit 1 and sets bit 0; a stored 2 (hosts only) becomes 3.
                switchState = (switchState and 2) + 1
            else {
                if (!requireView().findViewById<Switch>(R.id.hostSwitch).isChecked) {
                    showAllowHint()
                }
                // Clears bit 0, so 3 becomes 2 and 1 becomes 0.
                switchState = switchState and 2
            }
            Prefs.setDhMode(context!!, switchState)
        }

        requireView().findViewById<Switch>(R.id.hostSwitch).setOnCheckedChangeListener { _, b ->
            if (b) {
                //如果用户不是VIP 在hosts页面没有数据 的情况
                if (!HomeAcitity.hasDataFile(context)) {
                    // The switch is disabled around the forced uncheck, following the rule given
                    // in refreshHostsInfo for switches that depend on stored data.
                    requireView().findViewById<Switch>(R.id.hostSwitch).isEnabled = false
                    requireView().findViewById<Switch>(R.id.hostSwitch).isChecked = false
                    requireView().findViewById<Switch>(R.id.hostSwitch).isEnabled = true
                    //提示用户 没有数据 引导用户添加数据
                    startHostsActivity()
                    Toast.makeText(context, getString(R.string.no_hosts_hint), Toast.LENGTH_SHORT)
                            .show()
                    // The forced uncheck above has already stored the mode without the hosts bit.
                    return@setOnCheckedChangeListener
                }
                // Keeps bit 0 and sets bit 1; a stored 1 (DNS only) becomes 3.
                switchState = (1 and switchState) + 2
            } else {
                if (!requireView().findViewById<Switch>(R.id.dnsSwitch).isChecked) {
                    showAllowHint()
                }
                // Clears bit 1, so 3 becomes 1 and 2 becomes 0.
                switchState = 1 and switchState
            }
            Prefs.setDhMode(context!!, switchState)

        }


        // Synced here on first creation; onResume repeats this each time the screen comes back.
        requireView().findViewById<ToggleButton>(R.id.go).isChecked = AddressUtil
                .getState() != NewTrendVpnService.getStateStopped()
        requireView().findViewById<Button>(R.id.go_filter).setOnClickListener {

            // With both modes off there is nothing to filter, so the hint is shown, startServer is
            // called and the toggle is forced off.
            if (!requireView().findViewById<Switch>(R.id.dnsSwitch).isChecked && !requireView().findViewById<Switch>(
                        R.id.hostSwitch
                    ).isChecked
            ) {
                showAllowHint()
                startServer()
                requireView().findViewById<ToggleButton>(R.id.go).isChecked = false
                return@setOnClickListener
            }

            //根据当前服务是否已经开启来判断是否要开启VPN
            //如果没有开启 则开启并修改toggle按钮的状态
            if (AddressUtil.getState() == NewTrendVpnService.getStateStopped()) {
                requireView().findViewById<ToggleButton>(R.id.go).isChecked = true
                startVpn()
            } else {
                requireView().findViewById<ToggleButton>(R.id.go).isChecked = false
                startServer()
            }

        }

        requireView().findViewById<Button>(R.id.hosts).setOnClickListener {
            startHostsActivity()
        }
        requireView().findViewById<Button>(R.id.dns).setOnClickListener {
            startDnsEditor()
        }

        // Runs after both switch listeners are attached, so any change refreshHostsInfo makes to
        // the hosts switch goes through its listener.
        refreshHostsInfo()
        // Runs last, once the content layout exists to take the banner.
        showAd()
    }
}

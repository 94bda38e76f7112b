/*
 * Downloads a hosts file from a URL the user types, or from the last saved one, into the app's
 * external downloads folder. Both buttons call startDownloadFromInput, which stores the URL in
 * preferences and passes it to startDownload for an asynchronous request. The OkHttp callbacks
 * write the body to a new file on a background thread and post view changes through handler.
 * onViewCreated creates handler, and onDestroy clears it and cancels downloadCall. On an update,
 * the file's path goes to the hosting ListHostsActivity before the dialog closes.
 */
package dns.hosts.server.change.ui.list

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import dns.hosts.server.change.R
import dns.hosts.server.change.core.support.Prefs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.download.*
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class DownloadFragment : DialogFragment() {
    /**
     * Null before onViewCreated and after onDestroy; callbacks check it to know whether the views
     * still exist.
     */
    var handler: Handler? = null
    /**
     * Each startDownload overwrites it; the cancel button and onDestroy use it to stop the
     * request.
     */
    var downloadCall: Call? = null

    /**
     * Fallback when the URL box is empty; set only after a response body has been written.
     */
    var savedUrl: String? = null

    // last url stored in preferences
    val loadSavedUrl: String?
        get() {
            return Prefs.getHosts(activity!!)
        }

    fun startDownload(downloadUrl: String, isUpdate: Boolean) {
        val client = OkHttpClient()
        // A malformed URL throws here, before the dialog is made non-cancelable;
        // startDownloadFromInput catches that.
        val request = Request.Builder().url(downloadUrl).build()
        downloadCall = client.newCall(request)

        // Back and outside taps cannot close the dialog while the request runs; each callback path
        // sets this back to true.
        isCancelable = false
        downloadCall!!.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()

                // Callbacks run on an OkHttp background thread, so view changes go through the
                // main-thread handler; after onDestroy the handler is null and late results skip
                // the UI. The post uses ?. since onDestroy may clear it after the check.
                if (handler != null) {
                    handler?.post(object : Runnable {
                        override fun run() {
                            Toast.makeText(activity, getString(R.string.download_fail), Toast.LENGTH_SHORT)
                                .show()

                            progressContainer.visibility = View.GONE
                        }
                    })
                }
                // Set on the OkHttp thread, not through the handler.
                isCancelable = true
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    val extDwnDir = activity!!.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    // The current millisecond count goes into the name, so a new download does not
                    // overwrite an earlier file.
                    val f = File(extDwnDir, "hosts" + System.currentTimeMillis())
                    // A dropped connection or a failed write ends like a failed request.
                    try {
                        FileOutputStream(f).use { it.write(response.body()?.bytes()) }
                    } catch (e: IOException) {
                        // onFailure shows the toast and restores cancelability; the return skips
                        // the success steps.
                        onFailure(call, e)
                        return
                    }

                    savedUrl = downloadUrl

                    if (handler != null) {
                        handler?.post(object : Runnable {
                            override fun run() {
                                progressContainer.visibility = View.GONE
                                // isUpdate is true only from the update button; the download
                                // button just saves the file and closes.
                                if (isUpdate && f.exists() && activity is ListHostsActivity) {
                                    (activity as ListHostsActivity).loadHostsFile(f.absolutePath)
                                }

                                dismiss()
                            }
                        })
                    }
                } else {
                    // A non-success answer is shown as a failed download.
                    response.close()
                    // The response message becomes the exception text that onFailure prints.
                    onFailure(call, IOException(response.message()))
                }
                isCancelable = true
            }
        })
    }

    fun startDownloadFromInput(isUpdate: Boolean) {
        var inputUrl: String? = urlBox.text.toString()
        if (TextUtils.isEmpty(inputUrl)) {
            // An empty box falls back to the saved or default URL.
            inputUrl = savedUrl
        }

        // Stored even when empty or later failing, so the next opening shows this value.
        Prefs.setHosts(activity!!, inputUrl)

        if (!TextUtils.isEmpty(inputUrl)) {
            progressContainer.visibility = View.VISIBLE

            // Only synchronous errors, such as a bad URL, land here; network errors arrive later
            // through onFailure.
            try {
                startDownload(inputUrl!!, isUpdate)
            } catch (e: Exception) {
                progressContainer.visibility = View.GONE

                Toast.makeText(activity, getString(R.string.invalid_access), Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(activity, getString(R.string.invalid_access), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.download, container)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (downloadCall != null) {
            // Cancelling an enqueued call makes OkHttp report a failure; with handler cleared,
            // that path skips the UI.
            downloadCall!!.cancel()
        }
        downloadCall = null

        handler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startDownloadFromInput(true)
            }
        })

        download.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startDownloadFromInput(false)
            }
        })

        savedUrl = loadSavedUrl
        // An empty preference falls back to the default URL resource.
        savedUrl = if (!TextUtils.isEmpty(savedUrl)) {
            savedUrl
        } else {
            getString(R.string.default_host_cfg)
        }
        urlBox.setText(savedUrl)

        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (downloadCall != null) {
                    downloadCall!!.cancel()
                    // Clearing the reference means onDestroy finds nothing left to cancel.
                    downloadCall = null
                }

                dismiss()
            }
        })

        // Handler() binds to the current thread's looper, which is the main thread here.
        handler = Handler()
    }
}

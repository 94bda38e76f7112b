// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout "download" (kotlinx.android.synthetic.main.download.*), used by DownloadFragment.
package kotlinx.android.synthetic.main.download

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.EditText
import dns.hosts.server.change.R

val Fragment.progressContainer: View get() = view!!.findViewById(R.id.progressContainer)!!
val Fragment.urlBox: EditText get() = view!!.findViewById(R.id.urlBox)!!
val Fragment.update: Button get() = view!!.findViewById(R.id.update)!!
val Fragment.download: Button get() = view!!.findViewById(R.id.download)!!
val Fragment.cancel: Button get() = view!!.findViewById(R.id.cancel)!!

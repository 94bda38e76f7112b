/*
 * doInBackground truncates the file on a worker thread. onPostExecute then runs on the main
 * thread, posts SyncHostEvent so its subscribers reload, and shows a toast.
 */
package dns.hosts.server.change.task;

import android.os.AsyncTask;
import android.widget.Toast;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.event.SyncHostEvent;
import dns.hosts.server.change.ui.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Empties the app's hosts file off the main thread, then announces the change on the activity's
 * Bus and tells the user.
 */
public class HostsClearTask extends AsyncTask<Void, Void, Void> {
    private final BaseActivity activity;

    public HostsClearTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Opening with append false cuts the file to zero length, or creates it empty if it is
            // missing, and closing it writes nothing.
            new FileOutputStream(new File(activity.getFilesDir(), HostsManager.getHostsFileName()), false).close();
        } catch (IOException e) {
            // A failure is only logged; the event and the toast still follow.
            Timber.e(e, "Error while clearing hosts file");
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.bus.post(new SyncHostEvent());
        Toast.makeText(activity, R.string.hosts_cleared, Toast.LENGTH_SHORT).show();
    }
}

package dns.hosts.server.change.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.ui.BaseFragment;

import java.io.File;
import java.util.Arrays;

/**
 * Writes the hosts list to a new file in the app's external files directory and shows that file's
 * path.
 */
public class ExportHostsFragment extends BaseFragment {
    public HostsManager hostsManager;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        getApp().getAppComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView result = new TextView(getContext());
        File dir = getActivity().getExternalFilesDir(null);
        if (hostsManager.exportHosts(dir.getAbsolutePath())) {
            // exportHosts names the file hosts<time>.txt, so the newest name sorts last.
            String[] names = dir.list((parent, name) -> name.startsWith("hosts") && name.endsWith(".txt"));
            Arrays.sort(names);
            result.setText(getString(R.string.export_done, new File(dir, names[names.length - 1]).getAbsolutePath()));
        } else {
            result.setText(R.string.export_fail);
        }
        return result;
    }
}

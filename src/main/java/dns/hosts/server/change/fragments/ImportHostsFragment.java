/*
 * It is injected on attach, inflates the import layout and wires its button. The typed path goes
 * to ListHostsActivity.loadHostsFile, and only a true result pops this screen off the back stack.
 */
package dns.hosts.server.change.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.ui.BaseFragment;
import dns.hosts.server.change.ui.list.ListHostsActivity;

/**
 * Loads the hosts file at the typed path as the list, then returns to the list; a broken file is
 * reported and the screen stays.
 */
public class ImportHostsFragment extends BaseFragment {
    public HostsManager hostsManager;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fields are filled here, before onCreateView runs.
        getApp().getAppComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        return inflater.inflate(R.layout.import_hosts, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findCachedView(R.id.importButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is passed on exactly as typed, without trimming.
                String path = ((EditText) findCachedView(R.id.importPath)).getText().toString();
                // The cast requires a ListHostsActivity host; any other activity throws
                // ClassCastException here.
                if (((ListHostsActivity) getActivity()).loadHostsFile(path)) {
                    // On a false result the screen stays open and keeps the typed path.
                    getFragmentManager().popBackStack();
                }
            }
        });
    }
}

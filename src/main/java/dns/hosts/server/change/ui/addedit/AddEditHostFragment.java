/*
 * It is injected on attach, and the fields are filled from host when one is given. The save button
 * checks the fields, builds a new Host, passes the old and new entries to the list fragment's
 * presenter, and then closes this screen.
 */
package dns.hosts.server.change.ui.addedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.Host;
import dns.hosts.server.change.core.support.IpAddressParser;
import dns.hosts.server.change.ui.BaseFragment;
import dns.hosts.server.change.ui.list.ListHostsActivity;

/**
 * Edits one hosts entry, or a new one when host is null, and saves it through the list's
 * presenter.
 */
public class AddEditHostFragment extends BaseFragment {
    /**
     * The entry being edited; null adds a new entry.
     */
    public Host host;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        getApp().getAppComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_edit_host, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With host null, the fields keep the defaults from the layout.
        if (host != null) {
            ((EditText) findCachedView(R.id.address)).setText(host.getAddress());
            ((EditText) findCachedView(R.id.hostName)).setText(host.getHostName());
            ((EditText) findCachedView(R.id.comment)).setText(host.getComment());
            ((CheckBox) findCachedView(R.id.enabled)).setChecked(host.isEnabled());
        }
        findCachedView(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHost();
            }
        });
    }

    /**
     * An invalid address or an empty host name is marked on its field and nothing is saved.
     */
    private void saveHost() {
        // Every field is trimmed, so "  a.test " is saved as "a.test".
        EditText addressBox = (EditText) findCachedView(R.id.address);
        EditText hostNameBox = (EditText) findCachedView(R.id.hostName);
        String address = addressBox.getText().toString().trim();
        String hostName = hostNameBox.getText().toString().trim();
        String comment = ((EditText) findCachedView(R.id.comment)).getText().toString().trim();
        // The address is checked before the name, so when both are wrong only the address field
        // shows an error.
        if (!IpAddressParser.INSTANCE.isValidIp(address)) {
            addressBox.setError(getString(R.string.invalid_address));
            return;
        }
        if (hostName.isEmpty()) {
            hostNameBox.setError(getString(R.string.empty_host_name));
            return;
        }
        Host newHost = new Host(address, hostName, comment.isEmpty() ? null : comment,
                ((CheckBox) findCachedView(R.id.enabled)).isChecked());
        ((ListHostsActivity) getActivity()).getListFragment().presenter.saveHost(getContext(), host, newHost);
        // The screen closes only after a valid save, and by then the presenter has written the
        // file and posted SyncHostEvent.
        getFragmentManager().popBackStack();
    }
}

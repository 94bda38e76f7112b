/*
 * Keeps an adapter of Host entries matched to the presenter and the search box. On view creation
 * it has the presenter read the hosts again, then fills the list through showHosts. showHosts puts
 * either every host or the presenter's search results for the typed query into the adapter. Each
 * edit of the search box and each SyncHostEvent delivered to the subscriber method repeats that
 * refill. The presenter is filled by the component injection in onAttach, which runs before
 * onViewCreated uses it.
 */
package dns.hosts.server.change.ui.list;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.Host;
import dns.hosts.server.change.event.SyncHostEvent;
import dns.hosts.server.change.ui.BaseFragment;
import dns.hosts.server.change.ui.addedit.AddEditHostFragment;

import java.util.ArrayList;

/**
 * Shows the hosts entries as lines, filtered by the search box; a tap on an entry opens it for
 * editing.
 */
public class ListHostsFragment extends BaseFragment {
    /**
     * Set by the component injection in onAttach; every method below that reads it assumes that
     * injection has already run.
     */
    public ListPresenter presenter;

    private ArrayAdapter<Host> adapter;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        getApp().getAppComponent().inject(this);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_hosts, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A copy of the entries, so clearing the adapter leaves the hosts list alone.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<Host>());
        ListView hostsList = (ListView) findCachedView(R.id.hostsList);
        hostsList.setAdapter(adapter);
        hostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                AddEditHostFragment fragment = new AddEditHostFragment();
                // The position indexes the filtered list shown in the adapter, not the full hosts
                // list, so the tapped entry is right even while a search is active.
                fragment.host = adapter.getItem(position);
                ((ListHostsActivity) getActivity()).showFragment(fragment);
            }
        });
        ((EditText) findCachedView(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Refilling after the change means the query read in showHosts already holds the new
            // text.
            @Override
            public void afterTextChanged(Editable s) {
                showHosts();
            }
        });
        // The file may have been changed elsewhere (the home screen's clear), so it is read again.
        presenter.getHosts(getContext(), true);
        showHosts();
    }

    @Subscribe
    public void onSyncHost(SyncHostEvent event) {
        showHosts();
    }

    private void showHosts() {
        CharSequence query = ((EditText) findCachedView(R.id.search)).getText();
        adapter.clear();
        // An empty query shows all hosts without a reload; any other text, even a single space,
        // goes to searchHosts. Clearing first keeps the old rows from mixing with the new ones.
        adapter.addAll(query.length() == 0 ? presenter.getHosts(getContext(), false) : presenter.searchHosts(query));
    }
}

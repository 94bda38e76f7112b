package dns.hosts.server.change.ui.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import dns.hosts.server.change.R;
import dns.hosts.server.change.fragments.ExportHostsFragment;
import dns.hosts.server.change.fragments.ImportHostsFragment;
import dns.hosts.server.change.ui.BaseActivity;
import dns.hosts.server.change.ui.addedit.AddEditHostFragment;

/**
 * Holds the hosts list; add, import and export open in its place with Back returning to the list,
 * and download opens as a dialog over it.
 */
public class ListHostsActivity extends BaseActivity {
    private static final String LIST_TAG = "list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets the retained fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ListHostsFragment(), LIST_TAG).commit();
        }
    }

    public ListHostsFragment getListFragment() {
        return (ListHostsFragment) getSupportFragmentManager().findFragmentByTag(LIST_TAG);
    }

    void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Loads the file as the hosts list; a broken file is reported and the list is kept.
     */
    public boolean loadHostsFile(String path) {
        boolean loaded = getListFragment().presenter.loadHostsFile(this, path);
        if (!loaded) {
            Toast.makeText(this, R.string.broken_hosts, Toast.LENGTH_SHORT).show();
        }
        return loaded;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.list_hosts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.addHost) {
            showFragment(new AddEditHostFragment());
        } else if (id == R.id.importHosts) {
            showFragment(new ImportHostsFragment());
        } else if (id == R.id.exportHosts) {
            showFragment(new ExportHostsFragment());
        } else if (id == R.id.downloadHosts) {
            new DownloadFragment().show(getSupportFragmentManager(), "download");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}

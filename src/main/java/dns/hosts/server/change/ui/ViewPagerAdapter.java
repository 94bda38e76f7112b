/*
 * Pager adapter with two pages: a home page at position 0 and a settings page after it. Each
 * fragment is created on request.
 */
package dns.hosts.server.change.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import dns.hosts.server.change.ui.frag.HomeFragment;
import dns.hosts.server.change.ui.frag.SettingFragment;

public final class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fgr) {
        super(fgr);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new HomeFragment();
            // Any position other than 0 yields SettingFragment; with a count of 2, that is
            // position 1.
            default:
                return new SettingFragment();
        }
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two cases in getItem.
        return 2;
    }

}

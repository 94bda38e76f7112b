/*
 * Drives the hosts list screen and HostsManager against the app's files directory, where the list
 * is kept in a file named hosts. The helpers pick items by building the activity's own options
 * menu, type into fields and click, and each one idles the main looper afterwards. waitFor keeps
 * turning the looper while background work finishes. Most checks compare both the rows the
 * ListView adapter shows and the lines the file holds. A MockWebServer serves the downloads.
 */
package dns.hosts.server.change.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import dns.hosts.server.change.R;
import dns.hosts.server.change.core.HostsManager;
import dns.hosts.server.change.ui.HomeAcitity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ListHostsActivityTest {

    @Test
    public void addAndEditFromHomeHostsButtonThenClearFromHomeMenu() throws Exception {
        HomeAcitity home = Robolectric.buildActivity(HomeAcitity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView homeHostsLine = home.findViewById(R.id.lastHosts);
        String noHosts = home.getString(R.string.no_hosts_hint);
        // A new home screen with no hosts file shows no_hosts_hint on its hosts line.
        assertEquals(noHosts, homeHostsLine.getText().toString());
        ActivityController<ListHostsActivity> list = openListFromHome(home);
        ListHostsActivity activity = list.get();
        File hostsFile = new File(activity.getFilesDir(), "hosts");

        clickMenu(activity, R.id.addHost);
        // An address with an octet above 255 is refused at save: the error goes on the address box
        // and no file is written.
        type(activity, R.id.address, "10.0.0.300");
        type(activity, R.id.hostName, "one.example");
        click(activity, R.id.save);
        EditText addressBox = activity.findViewById(R.id.address);
        assertNotNull("the add screen stays", addressBox);
        assertNotNull(addressBox.getError());
        // The hosts file does not exist at all before the first valid save.
        assertFalse(hostsFile.exists());

        // Only the address is retyped. The host name from before is still in its box, so this save
        // has all three fields.
        type(activity, R.id.address, "10.0.0.1");
        type(activity, R.id.comment, "note");
        click(activity, R.id.save);
        // The entry is saved in the same form as Host.toString: the address, the name, then " # "
        // and the comment.
        assertEquals(List.of("10.0.0.1 one.example # note"), readLines(hostsFile));
        assertEquals(List.of("10.0.0.1 one.example # note"), shownLines(activity));
        // The home screen, still alive behind the list, now shows a line that starts with "Last
        // modified:".
        assertTrue(homeHostsLine.getText().toString(), homeHostsLine.getText().toString().startsWith("Last modified:"));

        ListView hostsList = activity.findViewById(R.id.hostsList);
        // performItemClick needs a row view, so one is made from the adapter and the list's
        // item-click path runs as it would for a tap.
        hostsList.performItemClick(hostsList.getAdapter().getView(0, null, hostsList), 0, 0);
        ShadowLooper.idleMainLooper();
        type(activity, R.id.hostName, "two.example");
        ((CheckBox) activity.findViewById(R.id.enabled)).setChecked(false);
        click(activity, R.id.save);
        assertEquals(List.of("#10.0.0.1 two.example # note"), readLines(hostsFile));
        assertEquals(List.of("#10.0.0.1 two.example # note"), shownLines(activity));

        // The list screen is destroyed before clearing. The list opened afterwards reads its state
        // afresh and shows nothing.
        list.pause().stop().destroy();
        clickMenu(home, R.id.clear);
        // Clearing finishes in the background, so the test waits until the home line shows
        // no_hosts_hint again.
        waitFor("the home hosts line after clear", () -> noHosts.equals(homeHostsLine.getText().toString()));
        // After clearing, the file holds no bytes and a hosts_cleared toast is shown.
        assertEquals(0, hostsFile.length());
        assertEquals(home.getString(R.string.hosts_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), shownLines(openListFromHome(home).get()));
    }

    @Test
    public void importSearchBrokenImportAndExport() throws Exception {
        // The activity is built directly, without the home screen, because only the list screen is
        // under test here.
        ListHostsActivity activity = Robolectric.buildActivity(ListHostsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        File hostsFile = new File(activity.getFilesDir(), "hosts");
        // Only the second line has a comment, so lines with and without one both go through import
        // unchanged.
        List<String> lines = List.of("10.0.0.1 one.example", "10.0.0.2 two.test # second");
        File goodFile = new File(activity.getCacheDir(), "good.txt");
        FileUtils.writeLines(goodFile, "UTF-8", lines);
        // Import reads the path typed into the import screen. Afterwards the shown list and the
        // hosts file both hold the two lines.
        importFile(activity, goodFile);
        assertEquals(lines, shownLines(activity));
        assertEquals(lines, readLines(hostsFile));

        // Search filters the shown rows by text, and "two" matches only the second name. Clearing
        // the box shows every row again.
        type(activity, R.id.search, "two");
        assertEquals(List.of(lines.get(1)), shownLines(activity));
        type(activity, R.id.search, "");

        File brokenFile = new File(activity.getCacheDir(), "broken.txt");
        // A file with no valid host line is refused: a broken_hosts toast appears, the import
        // screen stays open, and the list and file stay as they were.
        FileUtils.writeStringToFile(brokenFile, "<html>Not Found</html>\n", "UTF-8");
        importFile(activity, brokenFile);
        assertEquals(activity.getString(R.string.broken_hosts), ShadowToast.getTextOfLatestToast());
        assertNotNull("the import screen stays", activity.findViewById(R.id.importPath));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(lines, shownLines(activity));
        assertEquals(lines, readLines(hostsFile));

        // Export shows its result as a text view in the fragment at android.R.id.content, with the
        // path of the written file after the export_done text.
        clickMenu(activity, R.id.exportHosts);
        View exportView = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        String shown = ((TextView) exportView).getText().toString();
        // Formatting export_done with an empty argument gives its fixed text, and that length is
        // cut off to leave the path. This works only while the argument sits at the end of the
        // string.
        String prefix = activity.getString(R.string.export_done, "");
        assertTrue(shown, shown.startsWith(prefix));
        assertEquals(lines, readLines(new File(shown.substring(prefix.length()))));
    }

    @Test
    public void downloadWithUpdateLoadsTheListAndAFailingUrlIsShown() throws Exception {
        ListHostsActivity activity = Robolectric.buildActivity(ListHostsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> lines = List.of("10.1.1.1 one.example", "10.1.1.2 two.example");
        // The responses are queued in order: the first request gets the two-line body and the
        // second gets a 404.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(String.join("\n", lines) + "\n"));
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        server.start();
        String failure = activity.getString(R.string.download_fail);
        try {
            // Download runs in the background, so the test waits until the list shows two rows.
            downloadWithUpdate(activity, server.url("/hosts").toString());
            waitFor("the downloaded list", () -> shownLines(activity).size() == 2);
            assertEquals("/hosts", server.takeRequest(5, TimeUnit.SECONDS).getPath());
            // A successful download removes the dialog tagged download.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("download"));

            // A 404 counts as a failure: download_fail is shown, the progress area is hidden
            // again, and the dialog stays open, so the test dismisses it.
            DialogFragment dialog = downloadWithUpdate(activity, server.url("/missing").toString());
            waitFor("the not-found failure", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, dialog.getView().findViewById(R.id.progressContainer).getVisibility());
            dialog.dismiss();
            // The toast is reset so the later wait for download_fail cannot be satisfied by this
            // one.
            ShadowToast.reset();
        } finally {
            server.shutdown();
        }
        // The failed download leaves the earlier list and file in place.
        assertEquals(lines, shownLines(activity));
        assertEquals(lines, readLines(new File(activity.getFilesDir(), "hosts")));

        // Starting and then shutting down a server gives a URL whose port no longer answers, so
        // the connection itself fails.
        MockWebServer closedServer = new MockWebServer();
        closedServer.start();
        String closedUrl = closedServer.url("/hosts").toString();
        closedServer.shutdown();
        DialogFragment dialog = downloadWithUpdate(activity, closedUrl);
        waitFor("the download failure", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.progressContainer).getVisibility());
        // The failed connection also leaves the shown list unchanged.
        assertEquals(lines, shownLines(activity));
    }

    @Test
    public void managerWithoutACachedListKeepsTheHostsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file is written before the manager exists, as if an earlier run had left it.
        File hostsFile = new File(app.getFilesDir(), HostsManager.getHostsFileName());
        FileUtils.writeLines(hostsFile, "UTF-8", List.of("10.2.2.2 kept.example"));
        HostsManager manager = new HostsManager();
        // A new manager searches only its cached list, which is empty even though the file holds a
        // matching line.
        assertEquals(List.of(), manager.searchHosts("kept"));

        // With null, createHostsFile returns true and leaves the file as it was, and afterwards
        // the manager finds the line, so a null list loads the file instead of overwriting it.
        assertTrue(manager.createHostsFile(app, null));
        assertEquals(List.of("10.2.2.2 kept.example"), readLines(hostsFile));
        assertEquals(1, manager.searchHosts("kept").size());
    }

    private static ActivityController<ListHostsActivity> openListFromHome(HomeAcitity home) {
        // The hosts button starts ListHostsActivity, and that intent is used to build it so any
        // extras carry over.
        home.findViewById(R.id.hosts).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ListHostsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ListHostsActivity> list = Robolectric.buildActivity(ListHostsActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static void importFile(ListHostsActivity activity, File file) {
        clickMenu(activity, R.id.importHosts);
        type(activity, R.id.importPath, file.getAbsolutePath());
        click(activity, R.id.importButton);
    }

    private static DialogFragment downloadWithUpdate(ListHostsActivity activity, String url) {
        clickMenu(activity, R.id.downloadHosts);
        // The download dialog is a DialogFragment tagged download, present right after the menu
        // item is picked.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download");
        ((EditText) dialog.getView().findViewById(R.id.urlBox)).setText(url);
        // The update click returns before the download is done, so callers have to wait for its
        // outcome.
        dialog.getView().findViewById(R.id.update).performClick();
        return dialog;
    }

    /** Selects the item of the menu that the activity itself builds. */
    private static void clickMenu(Activity activity, int id) {
        // A fresh MenuBuilder is filled by the activity's own onCreateOptionsMenu, so an item the
        // activity does not add fails the check below instead of being skipped.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        assertNotNull("menu item " + activity.getResources().getResourceEntryName(id), item);
        activity.onOptionsItemSelected(item);
        ShadowLooper.idleMainLooper();
    }

    private static void type(ListHostsActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        ShadowLooper.idleMainLooper();
    }

    private static void click(ListHostsActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> shownLines(ListHostsActivity activity) {
        ListView hostsList = activity.findViewById(R.id.hostsList);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < hostsList.getAdapter().getCount(); i++) {
            // A row's text is its item's toString, which for entries is the hosts-file form.
            lines.add(hostsList.getAdapter().getItem(i).toString());
        }
        return lines;
    }

    private static List<String> readLines(File file) throws IOException {
        return FileUtils.readLines(file, "UTF-8");
    }

    /** Runs the main looper until the condition holds; background work (AsyncTask, OkHttp) gets 10 seconds. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time because background threads run in real time, not on
        // the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            // Each pass idles the looper, checks the condition, then sleeps 20 ms. Once ten
            // seconds have passed the assertion fails and names what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

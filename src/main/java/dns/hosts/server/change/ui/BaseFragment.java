/*
 * Base for the app's fragments. It caches looked-up child views by id and holds the application
 * and host activity only while attached. Between onResume and onPause it subscribes itself to the
 * injected Otto bus. The instance is retained across configuration changes, so onDestroyView
 * empties the view cache and the next view is looked up afresh.
 */
package dns.hosts.server.change.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dns.hosts.server.change.HostsEditorApplication;

import java.util.HashMap;

public class BaseFragment extends Fragment {

  private HostsEditorApplication app;
  /**
   * Filled through the component's BaseFragment injector, which is built with the shared bus
   * provider; null until injected.
   */
  public com.squareup.otto.Bus bus;
  private AppCompatActivity hostActivity;

  /**
   * Searches the fragment's root view once per id and reuses the result. It returns null before a
   * view exists or after it is destroyed. A search that finds nothing stores null, so the next
   * call searches again.
   */
  public View findCachedView(int id) {
    if (viewCache == null) viewCache = new HashMap<>();
    View view = viewCache.get(id);
    if (view == null) {
      View thisView = getView();
      if (thisView == null) return null;
      view = thisView.findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }

  protected final HostsEditorApplication getApp() {
    return app;
  }

  protected final AppCompatActivity getHostActivity() {
    return hostActivity;
  }

  public void clearViewCache() {
    if (viewCache != null) viewCache.clear();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.app = HostsEditorApplication.Companion.getInstance(activity);
    // Throws ClassCastException if the host is not an AppCompatActivity.
    hostActivity =  (AppCompatActivity) activity;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining the instance means the fragment outlives its activity, which is why onDetach drops
    // app and hostActivity.
    setRetainInstance(true);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  @Override public void onDetach() {
    this.app = null;
    this.hostActivity = null;
    super.onDetach();
  }

  @Override public void onPause() {
    // bus must be injected before the fragment resumes or pauses; this call pairs with
    // bus.register(this) in onResume.
    bus.unregister(this);
    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();
    bus.register(this);
  }

  private HashMap<Integer, View> viewCache;


}

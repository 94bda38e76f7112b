/*
 * Shows an about dialog: onCreateView inflates the layout and sets the title, then onViewCreated
 * picks the privacy text from the build's VIP flag and makes a button open an external web page.
 * Views are read through a per-fragment id cache that onDestroyView empties, so a recreated view
 * never gets stale instances.
 */
package dns.hosts.server.change.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import dns.host.server.change.ui.widget.TypefacedButton;
import dns.host.server.change.ui.widget.TypefacedTextView;
import dns.hosts.server.change.BuildConfig;
import dns.hosts.server.change.R;

import java.util.HashMap;

public final class AboutDialogFragment extends AppCompatDialogFragment {
    private HashMap<Integer, View> viewCache;
    private static final String GITHUB_URL = "https://repo.example/project";
    private static final String TAG = "AboutDialogFragment";

    // Looks up a view by id once and keeps it for later calls
    public View findCachedView(int id) {
        // The map is created lazily, on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);

        if (view == null) {
            View rootView = this.getView();
            // Before a view exists, or after it is gone, null is returned and nothing is cached.
            if (rootView == null) return null;
            view = rootView.findViewById(id);
            // A missing id stores null, which the check above treats as absent, so later calls
            // retry the lookup.
            this.viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) this.viewCache.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        View view = inflater.inflate(R.layout.about_dialog, container, false);
        this.getDialog().setTitle(R.string.about_title);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy; without clearing, a later view would
        // be handed those old instances.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        Boolean isVip = BuildConfig.isVip;
        Intrinsics.checkExpressionValueIsNotNull(isVip, "BuildConfig.isVip");
        // The Boolean is unboxed here, so BuildConfig.isVip must be set before this view is created.
        if (isVip) {
            ((TypefacedTextView)this.findCachedView(R.id.privacy)).setText(R.string.privacy_policy_vip);
        } else {
            ((TypefacedTextView)this.findCachedView(R.id.privacy)).setText(R.string.privacy_policy);
        }
        ((TypefacedButton)this.findCachedView(R.id.aboutGitHub)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The implicit VIEW action lets the system choose an app able to open the URI,
                // started from the enclosing fragment.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(GITHUB_URL));
                AboutDialogFragment.this.startActivity(intent);
            }
        });
    }

    public static final class Companion {
        public final String getTag() {
            return TAG;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
    /**
     * One shared holder built through the marker constructor; its getTag returns the fixed tag
     * string.
     */
    public static final AboutDialogFragment.Companion Companion = new AboutDialogFragment.Companion(null);
}

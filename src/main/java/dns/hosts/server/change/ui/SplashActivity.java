/*
 * Splash screen that waits on two things at once: a write-external-storage permission request and,
 * in non-VIP builds, an interstitial ad load. The adLoaded and permissionGranted flags are shared
 * between the ad listener and onRequestPermissionsResult, so the ad is shown only once both hold.
 * Every exit to HomeAcitity goes through navigateToHome: when the ad opens, closes or fails to
 * load, when a VIP build holds the permission, or after a 5000 ms fallback if no ad loaded.
 * Denying the permission finishes the splash without going home. In non-VIP builds the mouth, eye
 * and eyelid views are animated from onResume to onPause.
 */
package dns.hosts.server.change.ui;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import dns.hosts.server.change.BuildConfig;
import dns.hosts.server.change.R;
import dns.hosts.server.change.core.support.Prefs;
import dns.hosts.server.change.ui.widget.EyelidView;
import dns.hosts.server.change.ui.widget.GraduallyTextView;

import java.util.HashMap;

public final class SplashActivity extends AppCompatActivity {
    private Animation mouseAnimation;
    private Animation eyeLeftAnimation;
    private Animation eyeRightAnimation;

    /**
     * Never assigned, so it keeps the int default of 0; the same value is used to request the
     * permission and to match the result.
     */
    private int permissionRequestCode;
    /**
     * Created only in non-VIP builds, after the ad load has started, so callbacks must allow for
     * it being null.
     */
    private Handler handler;

    private InterstitialAd interstitialAd;
    private boolean adLoaded;
    private boolean permissionGranted;

    /**
     * Created lazily by findCachedView on the first lookup.
     */
    private HashMap<Integer, View> viewCache;

    private void setupAdsAndPermissions() {
        if (!BuildConfig.isVip) {
            MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
            interstitialAd = new InterstitialAd(this);
            if (interstitialAd != null)
                interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            if (interstitialAd != null)
                interstitialAd.setImmersiveMode(false);

            if (interstitialAd != null)
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The flags are checked on both sides. Whichever comes second, ad
                        // readiness here or the permission grant in onRequestPermissionsResult,
                        // calls show(), so it runs only once both hold.
                        if (interstitialAd.isLoaded()) {
                            // Skips everything once the splash is closing, so a late load after
                            // navigation does not show the ad.
                            if (isFinishing() || isDestroyed())
                                return;
                            adLoaded = true;
                            if (permissionGranted) {
                                if (interstitialAd != null)
                                    interstitialAd.show();
                            }
                            // Stores the load time as the last ad time through Prefs, posted on
                            // the handler; nothing is stored if the handler does not exist yet.
                            if (handler != null)
                                handler.post(() -> Prefs.Companion.setLastAdTime(SplashActivity.this, System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (isFinishing() || isDestroyed())
                            return;
                        // Going home when the ad opens finishes the splash, so the later
                        // onAdClosed call stops at its isFinishing check instead of starting home
                        // a second time.
                        navigateToHome();
                    }

                    @Override
                    public void onAdClosed() {
                        if (isFinishing() || isDestroyed())
                            return;
                        navigateToHome();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        if (isFinishing() || isDestroyed())
                            return;
                        // A failed load goes straight home instead of waiting for the 5000 ms
                        // fallback.
                        navigateToHome();
                    }
                });

            // The load starts before the animations are set up, so onAdLoaded may fire at any
            // point afterwards.
            loadAd();
            initAnimations();
        }

        // Runs for VIP and non-VIP builds alike; without the permission nothing advances until
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false;
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        } else {
            permissionGranted = true;
            // Only VIP builds leave right away; non-VIP builds wait for an ad callback or the
            // fallback.
            if (BuildConfig.isVip) navigateToHome();

        }

        if (!BuildConfig.isVip) {

            // Go on to the home screen if no ad has loaded within the splash period
            handler = new Handler();
            // This is the fallback after 5000 ms if nothing has loaded and the splash is still
            // open. If the ad loaded but permission is still pending, the splash stays open.
            handler.postDelayed(() -> {
                // Also true when the ad failed and the splash already finished; the isFinishing
                // check then stops a second navigation.
                if (!adLoaded && !(isFinishing() || isDestroyed())) navigateToHome();
            }, 5000L);
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        if (interstitialAd != null)
            interstitialAd.loadAd(adRequest);
    }

    // Looks up views by id once and keeps them for later calls
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A view id missing from the layout stores null, so that id is searched again on every
        // call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public final void navigateToHome() {
        startActivity(new Intent(SplashActivity.this, HomeAcitity.class));
        // Finishing is what the isFinishing and isDestroyed checks in the callbacks rely on to
        // avoid navigating twice.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        setupAdsAndPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The animations and animated views are set up only in non-VIP builds, so there is nothing
        // to stop otherwise.
        if (!BuildConfig.isVip) {
            if (mouseAnimation != null) {
                mouseAnimation.reset();
            }
            if (eyeLeftAnimation != null) {
                eyeLeftAnimation.reset();
            }
            if (eyeRightAnimation != null) {
                eyeRightAnimation.reset();
            }
            ((ImageView) findCachedView(R.id.mouse)).clearAnimation();
            ((ImageView) findCachedView(R.id.eye_left)).clearAnimation();
            ((ImageView) findCachedView(R.id.eye_right)).clearAnimation();
            ((EyelidView) findCachedView(R.id.eyelid_left)).stopLoading();
            ((EyelidView) findCachedView(R.id.eyelid_right)).stopLoading();
            ((GraduallyTextView) findCachedView(R.id.graduallyTextView)).stopLoading();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty result array counts as a denial and takes the finish branch.
            if (!(grantResults.length == 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // VIP builds have no ad to wait for, so they go home as soon as the permission is
                // granted.
                if (BuildConfig.isVip) navigateToHome();
                permissionGranted = true;
                // The ad loaded first, so the grant is the second event and shows it here. In VIP
                // builds adLoaded stays false.
                if (adLoaded) {
                    if (isFinishing() || isDestroyed())
                        return;
                    if (interstitialAd != null)
                        interstitialAd.show();
                }
            } else {
                // A denied permission closes the splash and never opens the home screen.
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaches the animations and restarts the custom views each time the splash comes back
        // to the front, matching what onPause stopped.
        if (!BuildConfig.isVip) {
            ((ImageView) findCachedView(R.id.mouse)).setAnimation(mouseAnimation);
            ((ImageView) findCachedView(R.id.eye_left)).setAnimation(eyeLeftAnimation);
            ((ImageView) findCachedView(R.id.eye_right)).setAnimation(eyeRightAnimation);
            ((EyelidView) findCachedView(R.id.eyelid_left)).startLoading();
            ((EyelidView) findCachedView(R.id.eyelid_right)).startLoading();
            ((GraduallyTextView) findCachedView(R.id.graduallyTextView)).startLoading();
        }
    }

    private void initAnimations() {
        // Turns from 360 to 0 degrees about the view centre, so it spins counter-clockwise. A 2000
        // ms duration with infinite repeats gives one full turn every 2 seconds.
        mouseAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (mouseAnimation != null) {
            mouseAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (mouseAnimation != null) {
            mouseAnimation.setDuration(2000);
        }

        eyeLeftAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (eyeLeftAnimation != null) {
            eyeLeftAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (eyeLeftAnimation != null) {
            eyeLeftAnimation.setDuration(2000);
        }


        eyeRightAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        if (eyeRightAnimation != null) {
            eyeRightAnimation.setRepeatCount(Animation.INFINITE);
        }
        if (eyeRightAnimation != null) {
            eyeRightAnimation.setDuration(2000);
        }

        // A linear interpolator keeps the rotation at a steady speed rather than easing in and out
        // at each repeat.
        LinearInterpolator lin = new LinearInterpolator();
        if (mouseAnimation != null) {
            mouseAnimation.setInterpolator(lin);
        }

        if (eyeLeftAnimation != null) {
            eyeLeftAnimation.setInterpolator(lin);
        }

        if (eyeRightAnimation != null) {
            eyeRightAnimation.setInterpolator(lin);
        }

        ((EyelidView) findCachedView(R.id.eyelid_left)).setColor(Color.parseColor("#d0ced1"));
        ((EyelidView) findCachedView(R.id.eyelid_left)).setFromFull(true);

        ((EyelidView) findCachedView(R.id.eyelid_right)).setColor(Color.parseColor("#d0ced1"));
        ((EyelidView) findCachedView(R.id.eyelid_right)).setFromFull(true);

        ((GraduallyTextView) findCachedView(R.id.graduallyTextView)).setText(R.string.app_name);

        if (mouseAnimation != null) {
            // Only the repeat callback does anything: every 2000 ms turn of the mouth restarts
            // both eyelids, keeping them in step with it.
            mouseAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    ((EyelidView) findCachedView(R.id.eyelid_left)).restartAnimation();
                    ((EyelidView) findCachedView(R.id.eyelid_right)).restartAnimation();
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
        }

    }
}

/*
 * Static helpers that a screen calls to move on and when it resumes. showInterstitial starts the
 * given intent at once, and the calling activity keeps running.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Ad stand-in: no interstitial service is available here, so a screen is started straight away.
 */
public final class AdManager {

    private AdManager() {
    }

    /**
     * Would show an interstitial before the screen; with none to show, the intent starts at once.
     */
    public static void showInterstitial(Activity activity, Intent intent, boolean finishActivity) {
        activity.startActivity(intent);
    }

    /**
     * Ad stand-in: there are no interstitials to reload on resume.
     */
    public static void resumeAds(Activity activity) {
    }
}

/*
 * Static network and ad helpers. isNetworkAvailableContex answers whether the active network is
 * connected, and AdHelper uses it to decide when to post its event.
 */
package com.valtelor.eraser.blur.photo.sticker.cropper.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

public final class Config {

    /**
     * The ad configuration. Nothing here sets it: the ad configuration service is not available,
     * so it stays null.
     */
    public static Advertise advertise;

    private Config() {
    }

    public static class Advertise {
        /**
         * Nothing in this class assigns it, so getBannerId returns null.
         */
        private String bannerId;

        public String getBannerId() {
            return bannerId;
        }
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetworkAvailableContex(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ad stand-in: no banner service is available here, so the layout stays empty.
     */
    public static void loadAdmobBannerAd(Activity activity, RelativeLayout layout) {
    }
}

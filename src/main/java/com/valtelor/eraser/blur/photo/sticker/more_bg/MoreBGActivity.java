package com.valtelor.eraser.blur.photo.sticker.more_bg;

import android.app.Activity;

/**
 * Started from the home screen; the first commit gives it no behaviour of its own.
 */
public class MoreBGActivity extends Activity {
}

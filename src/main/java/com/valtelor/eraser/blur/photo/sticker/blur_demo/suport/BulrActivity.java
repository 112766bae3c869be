package com.valtelor.eraser.blur.photo.sticker.blur_demo.suport;

import android.app.Activity;

/**
 * Started from the home screen; the first commit gives it no behaviour of its own.
 */
public class BulrActivity extends Activity {
}

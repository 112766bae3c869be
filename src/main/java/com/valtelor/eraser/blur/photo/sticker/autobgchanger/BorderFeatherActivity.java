/*
 * Shows the cut-out from the eraser screen over a chosen background, lets the user soften its
 * edges with a slider, and saves the result as a PNG or JPG. When the slider is released,
 * featherInBackground runs featherBitmap on a worker thread and puts the result in the static
 * previewBitmap, which mainImage displays. Saving starts at showSaveOptions, which resets the
 * flags and may open the resolution picker in showSaveDialog. saveImage then calls savePng or
 * saveJpg on a worker thread, and the progress dialog's dismiss listener reads saveSucceeded,
 * shareAfterSave and fromSaveWithWatermark to choose the next screen. Banner and native ads are
 * loaded on creation, and the event bus is registered in onResume and unregistered in onPause so
 * network events can reload them.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.WASticker.main.ThumbnailActivity;
import com.valtelor.eraser.blur.photo.sticker.cropper.util.Config;
import com.valtelor.eraser.blur.photo.sticker.more_bg.MoreBGActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import app.common.AdManager;
import app.common.nativead.NativeAdLoader;
import app.lifecycle.AdHelper;
import app.lifecycle.AdLifecycle;
import app.lifecycle.NetworkAvailableEvent;
import common.util.ImageTouchListener;
import common.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;

public class BorderFeatherActivity extends Activity implements OnClickListener {

    /**
     * Static, so it outlives this instance. It holds what mainImage shows, is swapped for the
     * full-size composite during a save and is set back afterwards. When the slider is at 0 it is
     * the same object as EditEraserActivity.erasedBitmap.
     */
    public static Bitmap previewBitmap = null;
    public Typeface typeface;
    public ImageView mainImage, backgroundImage;
    public int screenWidth, screenHeight;
    public LinearLayout logoLayout;
    public RelativeLayout mainLayout;
    /**
     * Each flag makes one option clickable in showSaveDialog. showSaveOptions sets all three, and
     * a click clears the one it used. normalResolutionEnabled being false also permits the 90%
     * retry in savePng and saveJpg.
     */
    public boolean maxResolutionEnabled, highResolutionEnabled, normalResolutionEnabled;
    /**
     * Chooses the progress message and, after a save, whether the share screen opens and whether a
     * failure shows the error dialog.
     */
    public boolean shareAfterSave = true;
    /**
     * fromSaveWithWatermark sends a successful save to ThumbnailActivity and stops onDestroy from
     * recycling previewBitmap. pngFormat picks savePng or saveJpg and the file extension, and is
     * passed on as showTbg.
     */
    public boolean fromSaveWithWatermark, pngFormat = true;
    /**
     * overlayBitmap is the logo captured by the JPG option and drawn by saveJpg. scaledBackground
     * is the source photo decoded in onCreate and resized by featherBitmap.
     */
    public Bitmap overlayBitmap = null, scaledBackground;
    /**
     * Written on the save worker thread and read by the dismiss listener once the progress dialog
     * closes.
     */
    public String savedFilePath;
    public RelativeLayout adLayout;
    public AdView adView = null;
    public FrameLayout adContainer;
    public AdHelper lifecycleManager;
    public AdLifecycle subscriber;

    /**
     * Its progress is the feather radius in pixels, read when the slider is released and again by
     * the saves to rebuild previewBitmap.
     */
    public SeekBar smoothSeekBar;

    /**
     * Resolution picker. It reuses layout_save, so btn_add_bg acts as max, btn_save_png as high
     * and btn_save_jpg as normal. For a 4000x3000 source the labels read 4000 x 3000 and 2400 x
     * 1800, and max saves at 4000 while high and normal save at 2400. Any exception is printed and
     * the dialog is not shown.
     */
    public void showSaveDialog() {

        try {

            // Only outWidth and outHeight of the returned options are read here.
            BitmapFactory.Options options = ImageUtils.getImageBounds(EditEraserActivity.imageUri, BorderFeatherActivity.this);

            final int width = options.outWidth;
            final int height = options.outHeight;
            // The int cast truncates: 4001 * 0.6 = 2400.6 becomes 2400.
            final int highWidth = (int) (options.outWidth * 0.6f);
            final int highHeight = (int) (options.outHeight * 0.6f);
            final int normalWidth = options.outWidth;
            final int normalHeight = options.outHeight;

            final BottomSheetDialog dialog = new BottomSheetDialog(BorderFeatherActivity.this);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_save);
            RelativeLayout rl_ad_bg = dialog.findViewById(R.id.rv_lay);
            FrameLayout frameLayout = dialog.findViewById(R.id.frameLayouts);
            NativeAdLayout nativeAdLayout = dialog.findViewById(R.id.native_ad_container);
            // With no network both ad containers are hidden. Otherwise a native ad is loaded into
            // frameLayout whether or not Config.advertise is set.
            if(!Config.isNetworkAvailableContex(BorderFeatherActivity.this)) {
                rl_ad_bg.setVisibility(View.GONE);
                frameLayout.setVisibility(View.GONE);
            }
            else {
                if(Config.advertise==null){
                    new NativeAdLoader().load(BorderFeatherActivity.this,frameLayout,nativeAdLayout,rl_ad_bg,false);
                }
                else {
                    new NativeAdLoader().load(BorderFeatherActivity.this,frameLayout,nativeAdLayout,rl_ad_bg,false);
                }
            };

            // The sticker entry of the shared layout has no role in this picker.
            final TextView addbtn = dialog.findViewById(R.id.btn_add_wasticker);
            addbtn.setVisibility(View.GONE);

            TextView max = dialog.findViewById(R.id.btn_add_bg);
            max.setText(getResources().getString(R.string.max_resol) + "\n" + width + " x " + height);
            max.setTypeface(typeface);
            // A used option gets translucent black text and no click listener, so tapping it does
            // nothing.
            if (maxResolutionEnabled != true) {
                max.setTextColor(Color.parseColor("#3c000000"));
            } else {
                max.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // The max option passes the larger source side as the target size.
                        saveImage(width > height ? width : height);
                        // Cleared once the save has started, so a reopened picker shows this size
                        // as used.
                        maxResolutionEnabled = false;

                    }
                });
                max.setTextColor(Color.WHITE);
            }

            TextView high = dialog.findViewById(R.id.btn_save_png);
            high.setText(getResources().getString(R.string.high_resol) + "\n" + highWidth + " x " + highHeight);
            high.setTypeface(typeface);
            if (highResolutionEnabled != true) {
                high.setTextColor(Color.parseColor("#3c000000"));
            } else {
                high.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        saveImage(highWidth > highHeight ? highWidth : highHeight);
                        highResolutionEnabled = false;
                    }
                });
                high.setTextColor(Color.WHITE);
            }

            TextView normal = dialog.findViewById(R.id.btn_save_jpg);
            normal.setText(getResources().getString(R.string.normal_resol));
            normal.setTypeface(typeface);
            if (normalResolutionEnabled != true) {
                normal.setTextColor(Color.parseColor("#3c000000"));
            } else {
                normal.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // Passes the same 60% size as the high option.
                        saveImage(highWidth > highHeight ? highWidth : highHeight);
                        normalResolutionEnabled = false;
                    }
                });
                normal.setTextColor(Color.WHITE);
            }

            // The animation must be set on the window attributes before show.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a fresh save session. All three resolution options become available again,
     * shareAfterSave is turned back on and fromSaveWithWatermark is cleared.
     */
    public final void showSaveOptions() {

        maxResolutionEnabled = true;
        highResolutionEnabled = true;
        normalResolutionEnabled = true;
        shareAfterSave = true;
        fromSaveWithWatermark = false;

        // First-level menu on the same layout. The sticker entry leads to ThumbnailActivity,
        // add-background saves right away, PNG opens the picker, and JPG captures the logo and
        // then opens the picker.
        final BottomSheetDialog dialog = new BottomSheetDialog(BorderFeatherActivity.this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_save);
        RelativeLayout rl_ad_bg = dialog.findViewById(R.id.rv_lay);
        FrameLayout frameLayout = dialog.findViewById(R.id.frameLayouts);
        NativeAdLayout nativeAdLayout = dialog.findViewById(R.id.native_ad_container);
        if(!Config.isNetworkAvailableContex(BorderFeatherActivity.this)) {
            rl_ad_bg.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
        }
        else {
            if(Config.advertise==null){
                new NativeAdLoader().load(BorderFeatherActivity.this,frameLayout,nativeAdLayout,rl_ad_bg,false);
            }
            else {
                new NativeAdLoader().load(BorderFeatherActivity.this,frameLayout,nativeAdLayout,rl_ad_bg,false);
            }
        };

        TextView addbtn = dialog.findViewById(R.id.btn_add_wasticker);
        addbtn.setTypeface(typeface);
        // With shareAfterSave false and fromSaveWithWatermark true, a successful save goes to
        // ThumbnailActivity and no share screen opens.
        addbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                fromSaveWithWatermark = true;
                shareAfterSave = false;
                dialog.dismiss();

                showSaveDialog();
                // Setting pngFormat after showSaveDialog returns is fine, since the picker reads
                // it only on a later click.
                pngFormat = true;
            }
        });

        TextView addbg = dialog.findViewById(R.id.btn_add_bg);
        addbg.setTypeface(typeface);
        // Saves straight away at the source's longer side as a PNG. With both routing flags false,
        // a successful save opens MoreBGActivity, or shows a toast when there is no network.
        addbg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                pngFormat = true;
                // Clearing this flag lets savePng retry at 90% of the size after a failure.
                normalResolutionEnabled = false;
                shareAfterSave = false;

                try {
                    BitmapFactory.Options options = ImageUtils.getImageBounds(EditEraserActivity.imageUri, BorderFeatherActivity.this);

                    final int width = options.outWidth;
                    final int height = options.outHeight;

                    saveImage(width > height ? width : height);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView high = dialog.findViewById(R.id.btn_save_png);
        high.setTypeface(typeface);
        // PNG keeps transparency, so no logo is captured for this path.
        high.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                showSaveDialog();
                pngFormat = true;
            }
        });

        TextView normal = dialog.findViewById(R.id.btn_save_jpg);
        normal.setTypeface(typeface);
        normal.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // logoLayout is made visible only long enough to render its drawing cache, and
                // overlayBitmap is copied before the cache is turned off again. saveJpg depends on
                // this capture, and only this option makes it.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                overlayBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.INVISIBLE);

                dialog.dismiss();
                showSaveDialog();
                // Selects saveJpg and the .jpg extension for the save the picker starts.
                pngFormat = false;
            }
        });


        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();
    }

    /**
     * Produces a soft-edged cut-out. It keeps pixels of the image decoded from
     * EditEraserActivity.imageUri only where the blurred alpha of cutOut allows. radius is
     * the blur radius and must be above 0; the seek bar callers never pass 0. Returns null on any
     * exception or OutOfMemoryError, including when either side of cutOut is no larger than 2
     * * radius.
     */
    public Bitmap featherBitmap(Bitmap cutOut, int radius) {
        try {
            // Holds the first pass: the photo seen through the expanded mask.
            Bitmap maskedBackground = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(),
                    cutOut.getConfig());
            // scaledBackground is replaced by a copy sized to cutOut so the SRC_IN draws
            // below line up pixel for pixel. Later calls reuse this scaled copy.
            this.scaledBackground = Bitmap.createScaledBitmap(this.scaledBackground, cutOut.getWidth(),
                    cutOut.getHeight(), false);

            // Index 0 is the shrunk mask and index 1 the expanded one, each moved by radius pixels
            // on every side.
            Bitmap[] masks = createFeatherMasks(cutOut, radius);
            Canvas canvas = new Canvas();
            canvas.setBitmap(maskedBackground);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // SRC_IN keeps the source's colour and multiplies its alpha by what is already drawn.
            // After this draw, the background is visible wherever the expanded blurred mask has
            // alpha.
            canvas.drawBitmap(masks[1], 0.0F, 0.0F, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(this.scaledBackground, 0.0F, 0.0F, paint);

            Bitmap result = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(),
                    cutOut.getConfig());
            Canvas resultCanvas = new Canvas();
            resultCanvas.setBitmap(result);
            Paint resultPaint = new Paint();
            resultPaint.setAntiAlias(true);
            // The second SRC_IN multiplies in the shrunk mask's alpha. Colours come from
            // scaledBackground, not from cutOut, so the cut-out supplies only the shape.
            resultCanvas.drawBitmap(masks[0], 0.0F, 0.0F, resultPaint);
            resultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            resultCanvas.drawBitmap(maskedBackground, 0.0F, 0.0F, resultPaint);
            masks[0].recycle();
            masks[1].recycle();
            return result;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs featherBitmap off the main thread behind a progress dialog that cannot be cancelled.
     * The worker only computes and dismisses the dialog. The dismiss listener runs on the main
     * thread and is the only place this method touches previewBitmap and mainImage.
     */
    public void featherInBackground(Bitmap cutOut, int radius) {
        final ProgressDialog progress = ProgressDialog.show(BorderFeatherActivity.this, "",
                getString(R.string.processing_image), true);
        progress.setCancelable(false);

        // A one-element array lets the worker's Runnable pass its result to the dismiss listener.
        final Bitmap[] result = new Bitmap[1];
        Runnable run = new Runnable() {

            @Override
            public void run() {
                result[0] = featherBitmap(cutOut, radius);

                progress.dismiss();
            }
        };
        Thread th = new Thread(run);
        th.start();

        progress.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                previewBitmap = result[0];
                mainImage.setImageBitmap(previewBitmap);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the back and save buttons; other ids are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.save_image_btn:
                showSaveOptions();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** Removing activity title bar*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the title bar and status bar; requestWindowFeature must come before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_feather);

        // Each activity gets its own bus. onResume registers this activity on it and onPause
        // unregisters it, so onEvent fires only while the activity is in the foreground.
        subscriber = createSubscriber(new Bus());
        lifecycleManager = new AdHelper(this, subscriber);
        lifecycleManager.initialize();
        lifecycleManager.loadAd();
        // add ad
        adLayout = findViewById(R.id.rl_ad);
        loadAds();

        // The same typeface is applied to the header, the slider label and the buttons of both
        // save sheets.
        typeface = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

        /** Background image shown behind the cut-out*/
        backgroundImage = findViewById(R.id.tbg_img);


        mainImage = findViewById(R.id.main_img);
        mainLayout = findViewById(R.id.main_rel);

        /** Watermark logo layout, captured for JPG saves*/
        logoLayout = findViewById(R.id.logo_ll);

        try {
            // Decoded at the source's longer side and kept as the colour source for feathering. If
            // decoding throws, scaledBackground stays null and previewBitmap is not set here.
            scaledBackground = ImageUtils.decodeBitmap(EditEraserActivity.imageUri, this, EditEraserActivity.imageHeight > EditEraserActivity.imageWidth ? EditEraserActivity.imageHeight : EditEraserActivity.imageWidth);
            previewBitmap = EditEraserActivity.erasedBitmap;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;
        // The background is decoded to the display width and the height less 47 dp.
        screenHeight = height - ImageUtils.dpToPx(BorderFeatherActivity.this, 47);

        // Pick the background chosen in the eraser screen
        final int bgRes;
        // Values 1 to 6 map to tbg to tbg5. Any other value, including 0, falls back to tbg, the
        // same as 1.
        if (EditEraserActivity.bgIndex == 1)
            bgRes = R.drawable.tbg;
        else if (EditEraserActivity.bgIndex == 2)
            bgRes = R.drawable.tbg1;
        else if (EditEraserActivity.bgIndex == 3)
            bgRes = R.drawable.tbg2;
        else if (EditEraserActivity.bgIndex == 4)
            bgRes = R.drawable.tbg3;
        else if (EditEraserActivity.bgIndex == 5)
            bgRes = R.drawable.tbg4;
        else if (EditEraserActivity.bgIndex == 6)
            bgRes = R.drawable.tbg5;
        else
            bgRes = R.drawable.tbg;

        // Posted so it runs after mainLayout has been laid out, which also gives the earlier steps
        // of onCreate time to set previewBitmap.
        mainLayout.post(new Runnable() {

            @Override
            public void run() {
                backgroundImage.setImageBitmap(ImageUtils.decodeResource(BorderFeatherActivity.this, bgRes, screenWidth, screenHeight));
                mainImage.setImageBitmap(previewBitmap);
            }
        });

        ImageTouchListener mImageTouchListener = new ImageTouchListener();
        mImageTouchListener.setEnabled(true);
        mainImage.setOnTouchListener(mImageTouchListener);

        smoothSeekBar = findViewById(R.id.seekbar);
        smoothSeekBar.setProgress(0);
        // Work happens only when the finger is lifted, not on each progress change. Progress 0
        // shows the unfeathered cut-out and keeps 0 away from BlurMaskFilter. Progress 10, for
        // example, blurs with radius 10 and moves both masks by 10 px on each side.
        smoothSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() == 0) {
                    previewBitmap = EditEraserActivity.erasedBitmap;
                    mainImage.setImageBitmap(previewBitmap);
                } else {
                    featherInBackground(EditEraserActivity.erasedBitmap, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

        });


        TextView headerText = findViewById(R.id.headertext);
        headerText.setTypeface(typeface);
        TextView txt_smooth = findViewById(R.id.txt_smooth);
        txt_smooth.setTypeface(typeface);
    }

    /**
     * Frees the bitmaps this screen owns. When the slider was at 0, recycling previewBitmap also
     * recycles EditEraserActivity.erasedBitmap. With fromSaveWithWatermark set, the static field
     * keeps its bitmap after this activity ends.
     */
    @Override
    public void onDestroy() {
        if (scaledBackground != null) {
            scaledBackground.recycle();
            scaledBackground = null;
        }

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }

        if (adView != null) {
            adView.destroy();
        }

        if (!fromSaveWithWatermark && previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        super.onDestroy();
    }

    /**
     * Does nothing without network or ad settings. The banner goes into adLayout only while that
     * layout is empty, and the rectangle AdView is created once, so calling this again after a
     * network event does not stack ads.
     */
    public final void loadAds() {
        if(Config.isNetworkAvailableContex(BorderFeatherActivity.this)){
            if(Config.advertise!=null){
                if(adLayout!=null){
                    if(adLayout.getChildCount()<=0) Config.loadAdmobBannerAd(BorderFeatherActivity.this,adLayout);
                }
            }
            if(adView==null && Config.advertise!=null){
                adView = new AdView(BorderFeatherActivity.this, Config.advertise.getBannerId(), AdSize.RECTANGLE_HEIGHT_250);
                adView.loadAd();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        // With adContainer null, this callback and onAdLoaded change nothing.
                        if(adContainer!=null){
                            // A view can have only one parent, so it is detached before the
                            // container is cleared or refilled.
                            if(adView.getParent() != null) {
                                ((ViewGroup)adView.getParent()).removeView(adView);
                            }
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if(adContainer!=null){
                            // An invalidated ad only empties the container; the view is not added.
                            if(adView.isAdInvalidated()){
                                if(adView.getParent() != null) {
                                    ((ViewGroup)adView.getParent()).removeView(adView);
                                }
                                adContainer.removeAllViews();
                            }else {
                                if(adView.getParent() != null) {
                                    ((ViewGroup)adView.getParent()).removeView(adView);
                                }
                                adContainer.removeAllViews();
                                adContainer.addView(adView);
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // A click triggers a fresh load into the same AdView.
                        adView.loadAd();
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            }
        }
    }

    /**
     * Delivered by the bus only while the activity is registered, that is, between onResume and
     * onPause. It reloads ads once the network is back.
     */
    @Subscribe
    public void onEvent(NetworkAvailableEvent event)
    {
        if(Config.isNetworkAvailableContex(BorderFeatherActivity.this))
        {
            loadAds();
        }
    }

    @Override
    public void onPause() {
        // Unregisters before the superclass pause, the reverse of the order in onResume.
        subscriber.onHide(this);
        lifecycleManager.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        subscriber.onShow(this);
        lifecycleManager.resume();
        AdManager.resumeAds(BorderFeatherActivity.this);
    }

    /**
     * onShow registers the given object on the bus, onHide unregisters it, and onError posts the
     * object itself as an event. Any exception from the bus is printed and swallowed.
     */
    public final AdLifecycle createSubscriber(final Bus bus) {
        return new AdLifecycle() {
            @Override
            public void onShow(Object subscriber) {
                try
                {
                    bus.register(subscriber);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Object subscriber) {
                try
                {
                    bus.post(subscriber);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onHide(Object subscriber) {
                try
                {
                    bus.unregister(subscriber);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        };
    }

    /**
     * Resets saveSucceeded and writes the file on a worker thread. The dismiss listener then reads
     * saveSucceeded to choose what follows. resolution is the size handed to the decoder, such as
     * the longer side picked in the dialog.
     */
    public void saveImage(final int resolution) {
        saveSucceeded = false;
        final int messageId = shareAfterSave ? R.string.save_image_ : R.string.processing_image;
        final ProgressDialog progress = ProgressDialog.show(BorderFeatherActivity.this, "", getString(messageId), true);
        progress.setCancelable(false);

        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    // The folder sits under the public DCIM directory and is created on first use.
                    File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Auto Background Changer");

                    // A toast cannot be shown from this worker thread, so it is posted to the UI
                    // thread. After the return, the finally block closes the dialog while
                    // saveSucceeded is still false.
                    if (!dir.exists() && !dir.mkdirs()) {
                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                        return;
                    }
                    // The millisecond timestamp gives each save its own file name, for example
                    // Photo_<millis>.png.
                    String filename = pngFormat ? "Photo_" + System.currentTimeMillis() + ".png"
                            : "Photo_" + System.currentTimeMillis() + ".jpg";
                    savedFilePath = dir.getPath() + File.separator + filename;

                    File file = new File(savedFilePath);
                    if (pngFormat) {
                        savePng(file, resolution);
                        progress.dismiss();
                    } else {
                        saveJpg(file, resolution);
                        progress.dismiss();
                    }

                    // dismiss() on a dialog that is already closed does nothing, so this second
                    // call and the one in finally only matter if the branches above did not run.
                    Thread.sleep(1000);
                    progress.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    progress.dismiss();
                }
            }
        };
        Thread th = new Thread(run);
        th.start();

        // The listener runs on the main thread after any of the dismiss calls in the worker, so
        // saveSucceeded and savedFilePath are final by then.
        progress.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                // On success, the share flow shows a toast and opens NewShareActivity with the
                // path and pngFormat. The sticker flow opens ThumbnailActivity. Otherwise
                // MoreBGActivity opens, or a toast appears without network. Each screen is started
                // through the interstitial helper.
                if (saveSucceeded) {
                    if (shareAfterSave) {
                        Toast.makeText(getApplicationContext(), getString(R.string.saved) + " " + savedFilePath, Toast.LENGTH_SHORT)
                                .show();

                        Intent intent = new Intent(BorderFeatherActivity.this, NewShareActivity.class);
                        intent.putExtra("path", savedFilePath);
                        intent.putExtra("showTbg", pngFormat);
                        AdManager.showInterstitial(BorderFeatherActivity.this,intent,false);
                    } else if (fromSaveWithWatermark) {
                        Intent intent = new Intent(BorderFeatherActivity.this, ThumbnailActivity.class);
                        AdManager.showInterstitial(BorderFeatherActivity.this,intent,false);
                    } else {
                        if(!Config.isNetworkAvailableContex(BorderFeatherActivity.this)){
                            Toast.makeText(getApplicationContext(), "please connect internet.", Toast.LENGTH_LONG).show();
                        }else {
                            Intent intent = new Intent(BorderFeatherActivity.this, MoreBGActivity.class);
                            AdManager.showInterstitial(BorderFeatherActivity.this, intent, false);
                        }
                    }

                } else {
                    // Only the share flow reports a failure. Its OK button reopens the picker,
                    // where the option just tried is already greyed out. The other flows end
                    // without a message.
                    if (shareAfterSave) {
                        AlertDialog alert = new AlertDialog.Builder(BorderFeatherActivity.this,
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ?
                                        android.R.style.Theme_DeviceDefault_Dialog
                                        : android.R.style.Theme_Dialog).setTitle(getResources().getString(R.string.resolution_error_title))
                                .setMessage(getResources().getString(R.string.rsolution_error_msg))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {
                                        showSaveDialog();
                                    }

                                }).create();
                        alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                        alert.show();
                    }
                }
            }
        });
    }
    /**
     * Set true by savePng or saveJpg once the file is written. Read by the dismiss listener and by
     * the retry checks.
     */
    public boolean saveSucceeded = false;

    /**
     * Writes a JPEG at this resolution, with the watermark from overlayBitmap in the bottom-right
     * corner. overlayBitmap must be set first; only the save-as-JPG option captures it.
     * previewBitmap is replaced by the full-size composite during the save and set back to the
     * on-screen version afterwards.
     */
    public void saveJpg(File file, int resolution) {
        Log.i("texting", "In saveJPGImage " + resolution);

        try {
            // Decodes the source photo at the requested size. The decoded size sets the size of
            // the composite and the watermark position.
            Bitmap bitmap = ImageUtils.decodeBitmap(EditEraserActivity.imageUri, this, resolution);
            try {
                float bitmapWidth = bitmap.getWidth();
                float bitmapHeight = bitmap.getHeight();
                float logoWidth = this.overlayBitmap.getWidth();
                float logoHeight = this.overlayBitmap.getHeight();
                float logoAspectRatio = logoWidth / logoHeight;
                float inverseLogoAspectRatio = logoHeight / logoWidth;
                // The on-screen preview is scaled to the decoded size before applyMask combines
                // the two.
                previewBitmap = Bitmap.createScaledBitmap(previewBitmap, bitmap.getWidth(),
                        bitmap.getHeight(), true);
                previewBitmap = ImageUtils.applyMask(bitmap, previewBitmap);
                bitmap.recycle();

                // Only one side is checked. A logo wider than the image is fitted to its width,
                // and otherwise a logo taller than the image is fitted to its height, keeping the
                // aspect ratio in both cases. For example, a 600x200 logo on a 400x300 image
                // becomes 400x133.
                if (logoWidth > bitmapWidth) {
                    this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, (int) bitmapWidth,
                            (int) (bitmapWidth * inverseLogoAspectRatio), false);

                } else if (logoHeight > bitmapHeight) {
                    this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, (int) (bitmapHeight * logoAspectRatio),
                            (int) bitmapHeight, false);

                }

                Bitmap bitmap2 = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), previewBitmap.getConfig());
                Canvas canvas = new Canvas(bitmap2);
                // JPEG has no alpha, so the cut-out is drawn over white and transparent areas come
                // out white.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(previewBitmap, 0f, 0f, null);
                // Placed in the bottom-right corner. With the 400x133 logo above on a 400x300
                // image it lands at (0, 167).
                canvas.drawBitmap(this.overlayBitmap, bitmapWidth - this.overlayBitmap.getWidth(),
                        bitmapHeight - this.overlayBitmap.getHeight(), null);
                if (!file.exists()) {
                    file.createNewFile();
                }
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                }
                bitmap2.recycle();
                this.overlayBitmap.recycle();
                saveSucceeded = true;
                // Asks the media scanner to index the new file so it appears in the gallery.
                BorderFeatherActivity.this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.fromFile(file)));
                try {
                    Log.i("texting", "In Finally");
                    if (bitmap != null) {
                        bitmap.recycle();
                    }

                    // Rebuilds the on-screen preview from the current slider value, running
                    // featherBitmap again on this worker thread.
                    if (smoothSeekBar.getProgress() == 0)
                        previewBitmap = EditEraserActivity.erasedBitmap;
                    else
                        previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
                    if (!normalResolutionEnabled && !saveSucceeded) {
                        saveJpg(file, (int) (resolution * 0.9f));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Handed to the outer catch, which restores previewBitmap and retries smaller.
                throw e;
            } catch (Throwable e) {
                Log.i("texting", "In Finally");
                if (bitmap != null) {
                    bitmap.recycle();
                }
                if (smoothSeekBar.getProgress() == 0)
                    previewBitmap = EditEraserActivity.erasedBitmap;
                else
                    previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
                if (!normalResolutionEnabled && !saveSucceeded) {
                    saveJpg(file, (int) (resolution * 0.9f));
                }
            }
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e2.getMessage());
            Log.i("texting", "In Finally");
            if (smoothSeekBar.getProgress() == 0)
                previewBitmap = EditEraserActivity.erasedBitmap;
            else
                previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
            if (!normalResolutionEnabled && !saveSucceeded) {
                saveJpg(file, (int) (resolution * 0.9f));
            }
        } catch (Throwable e2) {
            Log.i("texting", "In Finally");
            smoothSeekBar.getProgress();
        }
    }

    /**
     * Scales the mask up by margin on every side and draws it at (-margin, -margin). The
     * outer margin pixels are cropped, so the size is unchanged. Example: 500x400 with 10
     * becomes 520x420 drawn at (-10, -10).
     */
    public Bitmap expandBitmap(Bitmap mask, int margin) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                mask.getConfig());
        Bitmap scaled = Bitmap.createScaledBitmap(mask, mask.getWidth() + margin * 2,
                mask.getHeight() + margin * 2, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        canvas.drawBitmap(scaled, -margin, -margin, null);
        return result;
    }

    /**
     * Writes a transparent PNG of the cut-out at this resolution. The preview is scaled to the
     * decoded photo and combined with applyMask, then previewBitmap is rebuilt for the screen.
     * After an OutOfMemoryError or any other throwable, it retries at 90% of the size when
     * normalResolutionEnabled is false, for example 4000, then 3600, then 3240.
     */
    public void savePng(File file, int resolution) {
        Log.i("texting", "In savePNGImage " + resolution);
        Bitmap bitmap = null;
        try {
            bitmap = ImageUtils.decodeBitmap(EditEraserActivity.imageUri, this, resolution);

            previewBitmap = Bitmap.createScaledBitmap(previewBitmap, bitmap.getWidth(),
                    bitmap.getHeight(), true);
            previewBitmap = ImageUtils.applyMask(bitmap, previewBitmap);
            bitmap.recycle();

            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream fOut = new FileOutputStream(file)) {
                // PNG keeps the alpha channel. The quality value is ignored for this lossless
                // format.
                previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }

            saveSucceeded = true;
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.fromFile(file)));
            try {
                Log.i("texting", "In Finally");
                if (bitmap != null) {
                    bitmap.recycle();
                }

                // Restores the on-screen preview from the current slider value, feathering again
                // if it is above 0.
                if (smoothSeekBar.getProgress() == 0)
                    previewBitmap = EditEraserActivity.erasedBitmap;
                else
                    previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
                if (!normalResolutionEnabled && !saveSucceeded) {
                    savePng(file, (int) (resolution * 0.9f));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());
            Log.i("texting", "In Finally");
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (smoothSeekBar.getProgress() == 0)
                previewBitmap = EditEraserActivity.erasedBitmap;
            else
                previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
            if (!normalResolutionEnabled && !saveSucceeded) {
                savePng(file, (int) (resolution * 0.9f));
            }
        } catch (Throwable e) {
            Log.i("texting", "In Finally");
            if (bitmap != null) {
                bitmap.recycle();
            }

            if (smoothSeekBar.getProgress() == 0)
                previewBitmap = EditEraserActivity.erasedBitmap;
            else
                previewBitmap = featherBitmap(EditEraserActivity.erasedBitmap, smoothSeekBar.getProgress());
            if (!normalResolutionEnabled && !saveSucceeded) {
                savePng(file, (int) (resolution * 0.9f));
            }
        }
    }

    /**
     * Returns {shrunk, expanded} copies of the blurred alpha of cutOut, and featherBitmap
     * depends on that order. BlurMaskFilter needs a radius above 0.
     */
    public Bitmap[] createFeatherMasks(Bitmap cutOut, int radius) {
        Bitmap blurred = Bitmap.createBitmap(cutOut.getWidth(), cutOut.getHeight(),
                cutOut.getConfig());
        // The alpha-only copy is drawn with the paint's colour, black by default, so only the
        // blurred alpha carries into blurred.
        Bitmap alpha = cutOut.extractAlpha();

        Canvas canvas = new Canvas();
        canvas.setBitmap(blurred);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0.0F, 0.0F, paint);

        // Both masks are moved by the same radius used for the blur. For a 500x400 cut-out at
        // radius 10, index 0 is drawn at 480x380 and index 1 at 520x420, both in a 500x400 bitmap.
        return new Bitmap[]{shrinkBitmap(blurred, radius), expandBitmap(blurred, radius)};
    }

    /**
     * Scales the mask down by margin on every side and centres it, keeping the bitmap size.
     * Example: 500x400 with 10 becomes a 480x380 image drawn at (10, 10). A width or height at or
     * below 2 * margin makes createScaledBitmap throw.
     */
    public Bitmap shrinkBitmap(Bitmap mask, int margin) {
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(),
                mask.getConfig());
        Bitmap scaled = Bitmap.createScaledBitmap(mask, mask.getWidth() - margin * 2,
                mask.getHeight() - margin * 2, true);
        Canvas canvas = new Canvas();
        canvas.setBitmap(result);
        // Drawing at (margin, margin) centres the smaller copy and leaves a transparent border
        // margin pixels wide.
        canvas.drawBitmap(scaled, margin, margin, null);
        return result;
    }
}

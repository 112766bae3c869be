/*
 * Lets the user adjust the image held in AppUtils.filterSourceBitmap with one seek bar that drives
 * brightness, contrast, saturation, sharpness or vignette, then save the result as a PNG and move
 * to NewShareActivity. Each tab button picks a filter mode, resets that mode's value and shows
 * originalBitmap again. Releasing the seek bar turns its progress into the mode's value and runs a
 * GPUImage pass on originalBitmap, which is stored in filteredBitmap and displayed. The reset
 * buttons move or reload these two bitmaps, and saving writes filteredBitmap on a background
 * thread. Banner ads load through Config and AdHelper, and a per-activity event bus reloads them
 * when the network comes back.
 */
package com.valtelor.eraser.blur.photo.sticker.filter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.autobgchanger.NewShareActivity;
import com.valtelor.eraser.blur.photo.sticker.cropper.util.Config;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import app.common.AdManager;
import app.common.filter.KeepCutOutFilter;
import app.common.util.AppUtils;
import app.lifecycle.AdHelper;
import app.lifecycle.AdLifecycle;
import app.lifecycle.NetworkAvailableEvent;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class ApplyFilterActivity extends AppCompatActivity implements View.OnClickListener {
    public AdLifecycle lifecycleCallbacks;
    public AdHelper adHelper;
    public RelativeLayout adBannerLayout;
    public LinearLayout llBrightness, llContrast, llSaturation, llSharpness, llVignette, llStFilter;
    public TextView labelBrightness, labelContrast, labelSaturation, labelSharpness, labelVignette;
    public ImageView indicatorImage, imgMain;
    public SeekBar filterSeekBar;
    public Bitmap filteredBitmap, originalBitmap;
    public LinearLayout llReset, llFullReset;
    /**
     * Written by the save thread and read by the progress dialog's dismiss listener, which uses
     * them to choose between the share screen and the error dialog.
     */
    public String savedPath = "";
    public boolean isSaved = false;

    /**
     * Both indexes start at -1, and the seek bar handler runs its single-filter pass only while
     * both are still -1.
     */
    public int appliedIndex = -1;
    /**
     * filterMode codes used by the tab buttons and the seek bar handler: 0 brightness, 1 contrast,
     * 2 saturation, 6 sharpness, 7 vignette; -1 until initViews sets brightness.
     */
    public int selectedIndex = -1, filterMode = -1;

    /**
     * Neutral starting values: brightness 0 adds nothing, and contrast and saturation at 1 leave
     * the image as it is.
     */
    public float brightnessValue = 0f;
    public float opacityValue = 1f;
    public float saturationValue = 1f;
    /**
     * Sharpness spans -4 to 4 across the slider, and a value equal to neutralAmount (0) adds no
     * sharpen filter at all.
     */
    public float sharpnessValue = 0.000f,
            sharpnessMax = 4f,
            sharpnessMin = -4f,
            neutralAmount = 0f;
    /**
     * Vignette spans vignetteMin 0.3 to vignetteMax 0.75, and a value equal to vignetteDefault
     * (0.75, the slider's top end) adds no vignette filter.
     */
    public float vignetteValue = 0.75f,
            vignetteDefault = 0.75f,
            vignetteMax = 0.75f,
            vignetteMin = 0.3f;

    public RelativeLayout stFilterLayout;

    /**
     * Adapts the bus to the lifecycle: onShow registers, onHide unregisters and onError posts.
     */
    public final AdLifecycle createCallbacks(final Bus bus) {
        return new AdLifecycle() {
            @Override
            public void onShow(Object obj) {
                bus.register(obj);
            }

            @Override
            public void onHide(Object obj) {
                bus.unregister(obj);
            }

            @Override
            public void onError(Object obj) {
                bus.post(obj);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_bckprass) {
            finish();
        } else if (view.getId() == R.id.btn_done) {
            saveFilteredImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_filter);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Each activity gets its own bus; onResume registers the activity through onShow so the
        // @Subscribe onEvent method can receive events posted to this bus, and onPause unregisters
        // it through onHide.
        lifecycleCallbacks = createCallbacks(new Bus());
        adHelper = new AdHelper(this, lifecycleCallbacks);
        adHelper.initialize();
        adHelper.loadAd();

        adBannerLayout = findViewById(R.id.rl_ad);
        loadBannerAd();

        imgMain = findViewById(R.id.img_main);
        // If AppUtils.filterSourceBitmap is null both bitmaps stay null; the filter passes check for that and do nothing.
        Bitmap currentBitmap = AppUtils.filterSourceBitmap;
        if (currentBitmap != null) {
            // Both fields start as the same bitmap: filter passes read originalBitmap and write
            // filteredBitmap, so they only diverge after the first slider release.
            filteredBitmap = currentBitmap;
            originalBitmap = currentBitmap;
            imgMain.setImageBitmap(originalBitmap);
        }

        initViews();
    }

    @Subscribe
    public void onEvent(NetworkAvailableEvent event) {
        // Rechecks connectivity before loading, since the event alone does not guarantee the
        // network is still up.
        if (Config.isNetworkAvailableContex(this)) {
            loadBannerAd();
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops bus events from reaching a paused activity.
        lifecycleCallbacks.onHide(this);
        adHelper.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers after super.onResume, mirroring the order in onPause.
        lifecycleCallbacks.onShow(this);
        adHelper.resume();
        AdManager.resumeAds(this);
    }

    /**
     * Greys out all five labels so that each tab handler can then highlight just its own label.
     */
    public void resetLabelColors() {
        labelBrightness.setTextColor(Color.parseColor("#4a4a4a"));
        labelContrast.setTextColor(Color.parseColor("#4a4a4a"));
        labelSaturation.setTextColor(Color.parseColor("#4a4a4a"));
        labelSharpness.setTextColor(Color.parseColor("#4a4a4a"));
        labelVignette.setTextColor(Color.parseColor("#4a4a4a"));
    }

    public final void loadBannerAd() {
        // Without a network no banner is requested at all.
        if (!Config.isNetworkAvailableContex(this)) return;

        // While Config.advertise is null the banner is requested without the layout checks below.
        if (Config.advertise == null) {
            Config.loadAdmobBannerAd(this, adBannerLayout);
            return;
        }
        if (adBannerLayout == null) return;
        // A layout that already holds a child keeps it, so repeated network events do not stack
        // banners.
        if (adBannerLayout.getChildCount() > 0) return;

        Config.loadAdmobBannerAd(this, adBannerLayout);
    }

    public final void saveFilteredImage() {
        // Cleared first so that a success from an earlier save cannot send this save to the share
        // screen.
        isSaved = false;
        // Non-cancelable, so the user cannot leave the dialog before the thread dismisses it; its
        // dismissal triggers the listener set below.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.plzwait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // File work and compression run off the UI thread; the Toast is posted back with
        // runOnUiThread because it must be shown from the main thread.
        Thread saveThread = new Thread(new Runnable() {
            public void run() {
                try {
                    // Files go to a subfolder of the public DCIM directory; if it cannot be
                    // created the thread stops and isSaved stays false.
                    File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Auto Background Changer");
                    if (!folder.exists()) {
                        boolean dirCreated = folder.mkdirs();
                        if (!dirCreated) {
                            Log.d("", "Can't create directory to save image.");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ApplyFilterActivity.this.getApplicationContext(), ApplyFilterActivity.this.getResources().getString(R.string.create_dir_err), Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }
                    }
                    String filePrefix = "Photo_";
                    // The name comes from the clock, for example Photo_1700000000000.png, so two
                    // saves in the same millisecond would share a path.
                    String timeStampName = filePrefix + System.currentTimeMillis();
                    String imageName = timeStampName + ".png";
                    savedPath = folder.getPath() + File.separator + imageName;

                    File file = new File(savedPath);
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                            // A new bitmap the size and config of filteredBitmap is filled with
                            // white before filteredBitmap is drawn over it, so transparent pixels
                            // come out white in the PNG.
                            Bitmap bitmap = Bitmap.createBitmap(filteredBitmap.getWidth(), filteredBitmap.getHeight(), filteredBitmap.getConfig());

                            Canvas combinedCanvas = new Canvas(bitmap);
                            combinedCanvas.drawColor(Color.WHITE);
                            combinedCanvas.drawBitmap(filteredBitmap, 0f, 0f, null);

                            // isSaved takes the result of compress, so an exception before this
                            // line leaves it false and the dismiss listener shows the error
                            // dialog.
                            isSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                            // The temporary copy is recycled once written; filteredBitmap itself
                            // stays in use for display.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            fileOutputStream.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The media scanner broadcast lets gallery apps find the new file; it is sent
                    // even when writing failed.
                    sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
                    // Keeps the wait dialog up for at least a second before dismissing it.
                    Thread.sleep(1000);
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignore
                } finally {
                    // Also on the early return and on any exception, so the dialog never stays up.
                    progressDialog.dismiss();
                }
            }
        });

        saveThread.start();

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // On success the saved path and the "way" extra go to NewShareActivity, launched
                // through AdManager.showInterstitial.
                if (isSaved) {
                    Intent intent = new Intent(ApplyFilterActivity.this, NewShareActivity.class);
                    intent.putExtra("path", savedPath);
                    intent.putExtra("way", "Poster");
                    AdManager.showInterstitial(ApplyFilterActivity.this, intent, false);
                    return;
                }

                // Any failure to create or write the file ends here with the memory error message.
                new AlertDialog.Builder(ApplyFilterActivity.this, android.R.style.Theme_DeviceDefault_Dialog)
                        .setMessage(AppUtils.withTypeface(ApplyFilterActivity.this, Typeface.DEFAULT, R.string.memoryerror))
                        .setPositiveButton(AppUtils.withTypeface(ApplyFilterActivity.this, Typeface.DEFAULT, R.string.ok),
                                new AlertDialog.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            }
        });
    }

    public void initViews() {
        labelBrightness = findViewById(R.id.txtb);
        labelContrast = findViewById(R.id.txtc);
        labelSaturation = findViewById(R.id.txts);
        labelSharpness = findViewById(R.id.txtsh);
        labelVignette = findViewById(R.id.txtv);
        llBrightness = findViewById(R.id.ll_brightness);
        llContrast = findViewById(R.id.ll_contrast);
        llSaturation = findViewById(R.id.ll_saturation);
        llSharpness = findViewById(R.id.ll_sharpness);
        llVignette = findViewById(R.id.ll_vignette);

        indicatorImage = findViewById(R.id.tv_indicator);

        filterSeekBar = findViewById(R.id.seekbar_filter);
        llReset = findViewById(R.id.ll_reset);
        llFullReset = findViewById(R.id.ll_full_reset);
        llStFilter = findViewById(R.id.ll_st_filter);
        stFilterLayout = findViewById(R.id.rl_st_filter);

        indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.brightness));
        // Starts in brightness mode; progress 50 * (0 + 1) = 50 is the slider position for
        // brightness 0.
        filterMode = 0;
        filterSeekBar.setProgress((int) (50 * (brightnessValue + 1)));

        llBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab shows the last committed originalBitmap again and resets only its own
                // value, so values from other tabs stay as they were.
                imgMain.setImageBitmap(originalBitmap);
                resetLabelColors();
                labelBrightness.setTextColor(Color.parseColor("#f2b40b"));
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.brightness));
                filterMode = 0;
                brightnessValue = 0;
                // Progress 50 maps back to brightness 50 / 50 - 1 = 0.
                filterSeekBar.setProgress(50);
            }
        });

        llContrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMain.setImageBitmap(originalBitmap);
                resetLabelColors();
                labelContrast.setTextColor(Color.parseColor("#f2b40b"));
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.opacity));
                filterMode = 1;
                opacityValue = 1;
                // Progress 25 maps back to contrast 25 / 25 = 1, so contrast uses a quarter of the
                // progress per unit.
                filterSeekBar.setProgress(25);
            }
        });

        llSaturation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMain.setImageBitmap(originalBitmap);
                resetLabelColors();
                labelSaturation.setTextColor(Color.parseColor("#f2b40b"));
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.saturation));
                filterMode = 2;
                saturationValue = 1.0f;
                // Progress 50 maps back to saturation 50 / 50 = 1.
                filterSeekBar.setProgress(50);
            }
        });

        llSharpness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMain.setImageBitmap(originalBitmap);
                resetLabelColors();
                labelSharpness.setTextColor(Color.parseColor("#f2b40b"));
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.sharpness));
                filterMode = 6;
                sharpnessValue = 0f;
                sharpnessMin = -4f;
                sharpnessMax = 4f;
                // With value 0 and range -4 to 4: (0 + 4) * 100 / 8 = 50, the slider's middle.
                filterSeekBar.setProgress(Math.round(((sharpnessValue - sharpnessMin) * 100) / (sharpnessMax - sharpnessMin)));
            }
        });

        llVignette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMain.setImageBitmap(originalBitmap);
                resetLabelColors();
                labelVignette.setTextColor(Color.parseColor("#f2b40b"));
                indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.vignette));
                filterMode = 7;
                vignetteValue = 0.75f;
                vignetteDefault = 0.75f;
                vignetteMax = 0.75f;
                vignetteMin = 0.3f;

                // With value 0.75 in range 0.3 to 0.75: 0.45 * 100 / 0.45 = 100, so the vignette
                // tab starts at the top end, where no vignette is applied.
                filterSeekBar.setProgress(Math.round((vignetteValue - vignetteMin) * 100 / (vignetteMax - vignetteMin)));
            }
        });

        filterSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Values update only when the user lets go of the slider, so each drag produces one
            // GPU pass rather than one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (filterMode == 0) {
                    // For example progress 75 gives 75 / 50 - 1 = 0.5, and progress 0 gives -1.
                    brightnessValue = (seekBar.getProgress() / 50f) - 1;
                }
                if (filterMode == 1) {
                    // For example progress 50 gives contrast 2 and progress 0 gives 0.
                    opacityValue = seekBar.getProgress() / 25f;
                }
                if (filterMode == 2) {
                    // For example progress 100 gives saturation 2 and progress 0 gives 0.
                    saturationValue = seekBar.getProgress() / 50.0f;
                }
                if (filterMode == 6) {
                    // For example progress 75 gives -4 + 8 * 75 / 100 = 2.
                    sharpnessValue = sharpnessMin + ((sharpnessMax - sharpnessMin) * seekBar.getProgress()) / 100f;
                }
                if (filterMode == 7) {
                    // For example progress 0 gives 0.3 and progress 50 gives 0.3 + 0.45 * 50 / 100
                    // = 0.525.
                    vignetteValue = vignetteMin + ((vignetteMax - vignetteMin) * seekBar.getProgress()) / 100f;
                }

                // Mode 7 is not among the listed modes, so vignette always takes this branch; the
                // other modes take it whenever selectedIndex is -1.
                if (selectedIndex == -1 || !(filterMode == 0 || filterMode == 1 || filterMode == 2 || filterMode == 6 || filterMode == 6)) {
                    // Only with both indexes at -1 is the single filter of the current mode
                    // applied; otherwise nothing changes.
                    if (selectedIndex == -1 && appliedIndex == -1) {
                        GPUImage gpuImage = new GPUImage(ApplyFilterActivity.this);
                        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                        // Only the current mode's filter goes into the group, so each pass applies
                        // one adjustment to originalBitmap, not the values left on the other tabs.
                        if (filterMode == 0) {
                            filterGroup.addFilter(new GPUImageBrightnessFilter(brightnessValue));
                        } else if (filterMode == 1) {
                            filterGroup.addFilter(new GPUImageContrastFilter(opacityValue));
                        } else if (filterMode == 2) {
                            filterGroup.addFilter(new GPUImageSaturationFilter(saturationValue));
                        } else if (filterMode == 6) {
                            // At the neutral amount the group stays empty.
                            if (sharpnessValue != neutralAmount)
                                filterGroup.addFilter(new GPUImageSharpenFilter(sharpnessValue));
                        } else if (filterMode == 7) {
                            // Vignette centred at (0.5, 0.5) in black, with vignetteValue as the
                            // start and 0.75 as the end; at the default value no filter is added.
                            if (vignetteValue != vignetteDefault)
                                filterGroup.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, vignetteValue, 0.75f));
                        }

                        gpuImage.setFilter(filterGroup);
                        // With no source bitmap from onCreate the pass is skipped and the image
                        // stays empty.
                        if (originalBitmap != null) {
                            Bitmap processedBitmap = gpuImage.getBitmapWithFilterApplied(originalBitmap);

                            // The filtered result is passed through KeepCutOutFilter with the
                            // unfiltered originalBitmap as its second input.
                            GPUImageTwoInputFilter clearFilter = new KeepCutOutFilter();
                            clearFilter.setBitmap(originalBitmap);
                            gpuImage.setFilter(clearFilter);
                            // Only this output is kept in filteredBitmap, and it is what gets
                            // displayed and later saved.
                            filteredBitmap = gpuImage.getBitmapWithFilterApplied(processedBitmap);
                            imgMain.setImageBitmap(filteredBitmap);
                        }
                        return;
                    }
                    return;
                }

                GPUImage gpuImage = new GPUImage(ApplyFilterActivity.this);
                GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
                // Builds a group with brightness, contrast and saturation always included, and
                // vignette and sharpness only when they are off their neutral values.
                filterGroup.addFilter(new GPUImageBrightnessFilter(brightnessValue));
                filterGroup.addFilter(new GPUImageContrastFilter(opacityValue));
                filterGroup.addFilter(new GPUImageSaturationFilter(saturationValue));

                if (vignetteValue != vignetteDefault) {
                    filterGroup.addFilter(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, vignetteValue, 0.75f));
                }

                if (sharpnessValue != neutralAmount) {
                    filterGroup.addFilter(new GPUImageSharpenFilter(sharpnessValue));
                }

                gpuImage.setFilter(filterGroup);
                if (originalBitmap != null) {
                    gpuImage.getBitmapWithFilterApplied(originalBitmap);
                    GPUImageTwoInputFilter clearFilter = new KeepCutOutFilter();
                    clearFilter.setBitmap(originalBitmap);
                    gpuImage.setFilter(clearFilter);
                }
            }
        });

        llReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the current filtered result the base for later passes and tab switches, so
                // the next adjustment stacks on it.
                originalBitmap = filteredBitmap;
            }
        });

        llFullReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Puts every slider value back to the neutral values the tab handlers use.
                brightnessValue = 0.0f;
                opacityValue = 1.0f;
                saturationValue = 1.0f;
                sharpnessValue = 0f;
                vignetteValue = 0.75f;

                // Reloads from AppUtils.filterSourceBitmap, the same source onCreate used, undoing every committed edit
                // along with the slider values.
                filteredBitmap = AppUtils.filterSourceBitmap;
                originalBitmap = filteredBitmap;
                imgMain.setImageBitmap(filteredBitmap);
            }
        });
    }
}

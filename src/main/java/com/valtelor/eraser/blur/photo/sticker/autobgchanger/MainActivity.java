/*
 * Runs the home screen of a photo editor. onCreate wires each button to a handler, and most
 * handlers first request a storage or camera permission through Permissions.check before acting.
 * Feature launches set one of five pending flags. launchPendingActivity reads the first flag that
 * is set, in a fixed order, starts that screen through AdManager.showInterstitial and clears all
 * five. Images come from the camera (request 906) or the gallery (request 907) and pass through
 * uCrop, and the cropped Uri reaches EditEraserActivity through the static tempImageUri. Back
 * presses choose between the rating prompt and an exit dialog, and pause and resume pass the
 * activity to an Otto bus and the ad helper.
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.WASticker.main.ThumbnailActivity;
import com.valtelor.eraser.blur.photo.sticker.blur_demo.suport.BulrActivity;
import com.valtelor.eraser.blur.photo.sticker.color_splash.ColorSplashActivity;
import com.valtelor.eraser.blur.photo.sticker.cropper.util.Config;
import com.valtelor.eraser.blur.photo.sticker.more_bg.MoreBGActivity;
import com.facebook.ads.NativeAdLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.otto.Bus;
import com.stepstone.apprating.AppRatingDialog;
import com.stepstone.apprating.listener.RatingDialogListener;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import app.common.AdManager;
import app.common.ScreenInfo;
import app.common.feedback.Feedback;
import app.common.nativead.NativeAdLoader;
import app.common.prefs.PrefsUtil;
import app.common.sticker.StickerConfig;
import app.common.sticker.StickerHelper;
import app.lifecycle.AdHelper;
import app.lifecycle.AdLifecycle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements RatingDialogListener because the rating dialog built in onBackPressed is created with
 * this activity and reports its buttons back here.
 */
public class MainActivity extends FragmentActivity implements RatingDialogListener {

    public static final String TAG = MainActivity.class.getName();
    /**
     * Static handle assigned at the end of onCreate, so it is null until the first onCreate
     * finishes and afterwards points at the most recently created instance.
     */
    public static MainActivity instance;
    /**
     * Shared by the camera flow, the crop result and the tutorial: openCamera sets it to the
     * capture file, handleCropResult replaces it with the cropped output, and each value is handed
     * to EditEraserActivity as intent data.
     */
    public static Uri tempImageUri;
    ArrayList<Uri> uriList = new ArrayList<>();
    /**
     * Filled by handleCropResult from the uCrop result extras, and -1 when an extra is absent.
     */
    public int imageWidth, imageHeight;
    /**
     * Capture file prepared by openCamera; null until the camera is first opened.
     */
    public File tempFile = null;
    /**
     * Output Uri of the last crop, which can be null when uCrop returns no output.
     */
    public Uri pickedUri;

    /**
     * Opened in onCreate from MyPrefs; showTutorial copies its needForTut key, which defaults to
     * true so the tutorial appears on a fresh install.
     */
    public SharedPreferences prefs;
    public boolean showTutorial = true;
    /**
     * Set by the rating dialog's negative and neutral buttons; while true, onBackPressed skips the
     * rating prompt and goes straight to the exit dialog.
     */
    public boolean ratingClosed = false;
    /**
     * Assigned in onCreate and used by onPause and onResume, which depend on onCreate having run
     * first.
     */
    public AdHelper adHelper;


    /**
     * After storage permission is granted, makes the gallery the only pending target. Without
     * Config.advertise it starts GallerySaveActivity behind an interstitial and clears the flags
     * itself; otherwise launchPendingActivity does the same through the flags. Only onGranted is
     * overridden, so a denial leaves the flags untouched.
     */
    public void openSavedImages() {
        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // The other four flags are cleared so that launchPendingActivity, which
                        // checks them in a fixed order, cannot choose an older target ahead of the
                        // gallery.
                        pendingGallery = true;
                        pendingMoreBg = false;
                        pendingThumbnail = false;
                        pendingColorSplash = false;
                        pendingBlur = false;
                        if (Config.advertise == null) {
                            Intent intent=new Intent(MainActivity.this,GallerySaveActivity.class);
                            AdManager.showInterstitial(MainActivity.this, intent, false);
                            // Clearing here matches what launchPendingActivity does after it
                            // launches, so no flag stays set for a later call.
                            pendingMoreBg = false;
                            pendingGallery = false;
                            pendingThumbnail = false;
                            pendingColorSplash = false;
                            pendingBlur = false;
                        } else {
                            launchPendingActivity();
                        }

                    }
                }
        );
    }

    /**
     * Gallery picks need storage permission first; once it is granted, pickImageFromGallery fires
     * request 907, which onActivityResult answers.
     */
    public void requestGalleryPick() {
        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        pickImageFromGallery();
                    }
                }
        );
    }

    /**
     * Tries the market: scheme first. If no app handles that Uri, startActivity throws
     * ActivityNotFoundException and the https listing opens instead. Called for 4- and 5-star
     * ratings.
     */
    public final void openStoreListing() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Builds a new dialog on every call. readScreenSize runs first because the dialog width set
     * below is 90% of ScreenInfo.width.
     */
    public final void showExitDialog() {
        readScreenSize();

        final Dialog exitDialog = new Dialog(MainActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog_new);
        // Not cancelable, so Back and outside taps do not close it; only the two buttons do.
        exitDialog.setCancelable(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnNo = exitDialog.findViewById(R.id.btn_no);
        TextView title = exitDialog.findViewById(R.id.dialogTitle);
        TextView body = exitDialog.findViewById(R.id.dialogMessage);
        Button btnYes = exitDialog.findViewById(R.id.btn_yes);

        final RelativeLayout rl_ad_loading = exitDialog.findViewById(R.id.rv_lay);
        final FrameLayout frameLayouts = exitDialog.findViewById(R.id.frameLayouts);
        final NativeAdLayout nativeAdContainer = exitDialog.findViewById(R.id.native_ad_container);
        // When offline, the ad loading area and ad frame are hidden rather than waiting for a
        // native ad.
        if (!Config.isNetworkAvailableContex(this)) {
            rl_ad_loading.setVisibility(View.GONE);
            frameLayouts.setVisibility(View.GONE);
        } else {
            if (Config.advertise == null) {
                NativeAdLoader nativeAds = new NativeAdLoader();
                nativeAds.load(MainActivity.this, frameLayouts, nativeAdContainer, rl_ad_loading, false);
            } else {
                NativeAdLoader nativeAds = new NativeAdLoader();
                nativeAds.load(MainActivity.this, frameLayouts, nativeAdContainer, rl_ad_loading, false);
            }
        }
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    exitDialog.dismiss();
                    // finishAffinity closes this activity and the activities below it in the same
                    // task.
                    finishAffinity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Window window = exitDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // For example, a screen 1080 pixels wide gives a dialog 972 pixels wide, and the height
        // wraps the content.
        window.setLayout((int) (ScreenInfo.width * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        // The dialog was created a few lines above and is not yet showing, so this check passes.
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }

    // ===========================================================
    // Ad integration
    // ===========================================================

    public boolean pendingMoreBg;
    /**
     * Each opener sets one of these flags and clears the other four, and launchPendingActivity
     * resets all five after it runs.
     */
    public boolean pendingGallery;
    public boolean pendingThumbnail ;
    public boolean pendingColorSplash;
    public boolean pendingBlur;
    /**
     * Created in onCreate around a new Otto Bus; onResume calls onShow and onPause calls onHide
     * with this activity.
     */
    public AdLifecycle lifecycleCallbacks;
    /**
     * Checks the flags in this order: more backgrounds, blur, color splash, thumbnails, gallery.
     * It launches only the first one that is set, so any later flags are dropped. If no flag is
     * set, nothing starts. All flags are cleared afterwards in every case.
     */
    public void launchPendingActivity() {
        if (pendingMoreBg) {
            Intent intent=new Intent(MainActivity.this,MoreBGActivity.class);
            // The iscreated extra is passed as false only for the more-backgrounds and thumbnail
            // screens.
            intent.putExtra("iscreated", false);
            AdManager.showInterstitial(MainActivity.this, intent, false);
        } else if (pendingBlur){
            Intent intent=new Intent(MainActivity.this, BulrActivity.class);
            AdManager.showInterstitial(MainActivity.this, intent, false);
        }else if (pendingColorSplash){
            Intent intent=new Intent(MainActivity.this, ColorSplashActivity.class);
            AdManager.showInterstitial(MainActivity.this, intent, false);
        }else if (pendingThumbnail){
            Intent intent=new Intent(MainActivity.this, ThumbnailActivity.class);
            intent.putExtra("iscreated", false);
            AdManager.showInterstitial(MainActivity.this, intent, false);
        }else if (pendingGallery){
            Intent intent=new Intent(MainActivity.this, GallerySaveActivity.class);
            AdManager.showInterstitial(MainActivity.this, intent, false);
        }

        pendingMoreBg = false;
        pendingGallery = false;
        pendingThumbnail = false;
        pendingColorSplash = false;
        pendingBlur = false;
    }

    /**
     * Bottom sheet offering camera or gallery. Each choice starts its permission-checked request
     * and dismisses the sheet right away, without waiting for the permission outcome.
     */
    public void showImageSourceDialog(){
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.image_pic_dialog);
        LinearLayout camera = dialog.findViewById(R.id.iv_camera);
        dialog.findViewById(R.id.iv_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestGalleryPick();
                dialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps each lifecycle event onto the bus: show to register, hide to unregister, error to post.
     */
    public final AdLifecycle createCallbacks(final Bus handler) {
        // Each callback closes over the single Bus passed in, so the register and unregister calls
        // made from onResume and onPause act on that same instance.
        return new AdLifecycle() {
            @Override
            public void onShow(Object object) {
                // Registering with Otto lets the object's subscriber methods receive posted
                // events; onHide undoes this.
                handler.register(object);
            }
            @Override
            public void onHide(Object object) {
                handler.unregister(object);
            }
            @Override
            public void onError(Object object) {
                // Errors are posted to the bus as events instead of being registered.
                handler.post(object);
            }
        };
    }

    /**
     * ratingClosed lives only in memory. The prompt can come back once the activity is recreated.
     */
    @Override
    public void onNegativeButtonClicked() {
        ratingClosed = true;
    }

    @Override
    public void onNeutralButtonClicked() {
        // Has the same effect as the negative button, so either one sends later back presses
        // straight to showExitDialog.
        ratingClosed = true;
    }

    // ===========================================================
    // On activity result
    // ===========================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 907 is the gallery picker and 906 is the camera, both fired by this class. Each
        // successful result opens uCrop, whose own result returns here as UCrop.REQUEST_CROP.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 907) {
            // Picked from the gallery: crop into a new file in the cache
            try {
                // The millisecond timestamp gives each gallery crop its own cache file, so an
                // earlier crop is not overwritten.
                long timestamp = System.currentTimeMillis();
                Uri outputFileUri = Uri.fromFile(new File(getCacheDir(), "SampleCropImage" + timestamp + ".png"));
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                // Index 2 selects the third of the eight ratios listed, 2:3, as the one shown
                // first.
                options.setAspectRatioOptions(2,
                        new AspectRatio("1:1", 1, 1),
                        new AspectRatio("3:2", 3, 2),
                        new AspectRatio("2:3", 2, 3),
                        new AspectRatio("4:3", 4, 3),
                        new AspectRatio("3:4", 3, 4),
                        new AspectRatio("16:9", 16, 9),
                        new AspectRatio("5:4", 5, 4),
                        new AspectRatio("4:5", 4, 5));
                // data.getData() is the picked image Uri; if data is null the call throws, the
                // catch only logs, and no crop starts.
                UCrop imageCropper = UCrop.of(data.getData(), outputFileUri);
                imageCropper.withOptions(options);
                imageCropper.start(this);
            } catch (Exception io) {
                io.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == 906) {
            // Taken with the camera: the crop is written over the captured file
            try {
                Uri outputUri = tempImageUri;
                UCrop.Options options = new UCrop.Options();
                options.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                options.setAspectRatioOptions(2,
                        new AspectRatio("1:1", 1, 1),
                        new AspectRatio("3:2", 3, 2),
                        new AspectRatio("2:3", 2, 3),
                        new AspectRatio("4:3", 4, 3),
                        new AspectRatio("3:4", 3, 4),
                        new AspectRatio("16:9", 16, 9),
                        new AspectRatio("5:4", 5, 4),
                        new AspectRatio("4:5", 4, 5));
                // tempImageUri is static and is set by openCamera before request 906 fires, so it
                // names the file the camera just wrote.
                UCrop imageCropper = UCrop.of(tempImageUri, outputUri);
                imageCropper.withOptions(options);
                imageCropper.start(this);
            } catch (Exception io) {
                Log.e(TAG, "onActivityResult: " + io.getMessage() );
                Log.e(TAG, "onActivityResult: " + io.getLocalizedMessage() );
                io.printStackTrace();
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A successful crop from either source ends here.
            handleCropResult(data);
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * super.onBackPressed is never called, so Back never finishes the activity by itself; leaving
     * always goes through the exit dialog's Yes button.
     */
    @Override
    public void onBackPressed() {
        // A stored count of exactly 5 skips the rating checks; any other count, including 6 or
        // more, falls through to them.
        int count = PrefsUtil.getInt(this, PrefsUtil.KEY_COUNT);
        if (count == 5) {
            showExitDialog();
            return;
        }
        // The rating dialog appears only when it has not been closed in this instance and no
        // review is stored. onPositiveButtonClicked stores review as yes for ratings 1 to 5, so
        // after any submit the exit dialog shows instead.
        if (!ratingClosed) {
            String review = PrefsUtil.getString(this, "review");
            // The length test treats an empty stored string as never rated.
            if (review.length() == 0) {
                // The default rating is 2, and the five note texts label stars 1 to 5. create
                // receives this activity, which implements RatingDialogListener, and the dialog is
                // not cancelable, so it closes only through its buttons.
                new AppRatingDialog.Builder()
                        .setPositiveButtonText("Submit")
                        .setNegativeButtonText("Cancel")
                        .setNoteDescriptions(Arrays.asList("Very Bad", "Not good", "Quite ok", "Very Good", "Excellent !!!"))
                        .setDefaultRating(2)
                        .setTitle("Rate this application")
                        .setDescription("Please select some stars and give your feedback")
                        .setCommentInputEnabled(true)
                        .setStarColor(R.color.yellow)
                        .setNoteDescriptionTextColor(R.color.colorPrimary)
                        .setTitleTextColor(R.color.colorPrimary)
                        .setDescriptionTextColor(R.color.colorPrimary)
                        .setHint("Please write your comment here ...")
                        .setHintTextColor(R.color.gray)
                        .setWindowAnimation(R.style.MyDialogFadeAnimation)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .create(MainActivity.this)
                        .show();
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    // ===========================================================
    // Other Events
    // ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_new);

        // A new Bus is made on each onCreate and is held only by these callbacks.
        lifecycleCallbacks = createCallbacks(new Bus());

        // initialize and then loadAd run here; pause and resume come later from onPause and
        // onResume.
        AdHelper adHelper = new AdHelper(getApplicationContext(), lifecycleCallbacks);
        adHelper.initialize();
        adHelper.loadAd();
        this.adHelper = adHelper;

        // Asks for camera and both storage permissions up front. The empty onGranted does nothing,
        // so each feature still checks its own permission before acting.
        Permissions.check(
                this,
                new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                null,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {

                    }

                });
        // Same ad loading steps as the exit dialog, applied to the native ad area in the main
        // layout.
        final RelativeLayout rl_ad_loading = findViewById(R.id.rv_lay);
        final FrameLayout frameLayouts = findViewById(R.id.frameLayouts);
        final NativeAdLayout nativeAdContainer = findViewById(R.id.native_ad_container);
        if (!Config.isNetworkAvailableContex(this)) {
            rl_ad_loading.setVisibility(View.GONE);
            frameLayouts.setVisibility(View.GONE);
        } else {
            if (Config.advertise == null) {
                NativeAdLoader nativeAds = new NativeAdLoader();
                nativeAds.load(MainActivity.this, frameLayouts, nativeAdContainer, rl_ad_loading, false);
            } else {
                NativeAdLoader nativeAds = new NativeAdLoader();
                nativeAds.load(MainActivity.this, frameLayouts, nativeAdContainer, rl_ad_loading, false);
            }
        }
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Runs during onCreate, so the sticker folder and StickerConfig.stickerPath are set before
        // any sticker screen can be opened from a button.
        createStickerFolder();

        Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        Typeface.createFromAsset(getAssets(), "Needlework US.ttf");
        findViewById(R.id.btn_camgal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageSourceDialog();
            }
        });
        findViewById(R.id.btn_colorsplash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openColorSplash();
            }
        });
        findViewById(R.id.btn_blur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBlurEditor();
            }
        });

        findViewById(R.id.btn_paste).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMoreBackgrounds();
            }
        });
        findViewById(R.id.btn_mypic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSavedImages();
            }
        });
        // Uses the same market-then-web fallback as openStoreListing.
        findViewById(R.id.btn_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        findViewById(R.id.btn_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Feedback.open(MainActivity.this, "Feedback");
            }
        });
        findViewById(R.id.llWASticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openThumbnails();
            }
        });
        // Shares the store link as plain text through a chooser.
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                intent1.putExtra(Intent.EXTRA_SUBJECT, "Auto Background Changer");
                startActivity(Intent.createChooser(intent1, "Share to"));
            }
        });

        // MODE_PRIVATE keeps MyPrefs readable only by this app.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        showTutorial = prefs.getBoolean("needForTut", true);

        // The tutorial dialog is not cancelable, so it closes only through OK.
        if (showTutorial) {
            AlertDialog useTutorialDialog = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.tut_title))
                    .setMessage(getResources().getString(R.string.tut_msg))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // needForTut is cleared before the editor opens, so the tutorial
                            // appears only once per install even if the editor fails to start.
                            prefs.edit().putBoolean("needForTut", false).apply();
                            // tempImageUri is replaced with a bundled resource Uri that serves as
                            // the tutorial image before EditEraserActivity opens.
                            tempImageUri = Uri.parse("android.resource://com.example.backgroundchanger/2030837690");
                            Intent intent = new Intent(MainActivity.this, EditEraserActivity.class);
                            intent.setData(tempImageUri);
                            startActivity(intent);
                        }
                    })
                    .create();
            // The window animation is set after create, when the dialog's window exists, and
            // before show, so the entry animation applies.
            useTutorialDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
            useTutorialDialog.show();
        }

        // instance is assigned last, after all setup has finished.
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Deletes the loose files in the camera temp folder, including temp.jpg, before
        // destruction; subfolders are left in place.
        clearDirectory(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Auto Background Changer/.temp"));
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onHide unregisters this activity from the bus, pairing with the register done in
        // onResume.
        lifecycleCallbacks.onHide(this);
        adHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleCallbacks.onShow(this);
        adHelper.resume();
        AdManager.resumeAds(this);
    }



    /**
     * Writes the current display size into the static ScreenInfo fields, which showExitDialog
     * reads to size its window.
     */
    public final void readScreenSize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        ScreenInfo.width = size.x;
        ScreenInfo.height = size.y;
    }

    /**
     * Builds the path DCIM/.Save Stickers/sticker and creates it with its parents if it is
     * missing. It then stores the path in StickerConfig.stickerPath and passes the same path twice
     * to StickerHelper.init.
     */
    public final void createStickerFolder() {
        final StickerHelper stickerHelper = new StickerHelper(this);
        String path =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/" + ".Save Stickers" + "/sticker";

        final File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        StickerConfig.stickerPath = dir.getPath();
        stickerHelper.init(StickerConfig.stickerPath, dir.getPath());
    }

    /**
     * Prepares DCIM/Auto Background Changer/.temp/temp.jpg and asks the camera app to write the
     * photo there; the result returns as request 906. Every capture reuses the same file name, so
     * a new photo replaces the previous one.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File rootFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Auto Background Changer/.temp");
        if (!rootFolder.exists()) {
            rootFolder.mkdirs();
        }
        tempFile = new File(rootFolder, "temp.jpg");
        try {
            // createNewFile returns false if the file already exists, and the camera then writes
            // over it. An IOException is only logged, and the intent still fires.
            tempFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // tempFile was assigned just above, so this check passes.
        if (tempFile != null) {
            tempImageUri = Uri.fromFile(tempFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
            startActivityForResult(cameraIntent, 906);
        }
    }

    public void pickImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)),
                907);
    }

    /**
     * Deletes only the regular files directly inside dir; subdirectories and their contents stay.
     * A non-directory, or a folder for which listFiles returns null, is left alone. For example, a
     * .temp folder holding temp.jpg and a folder x ends with only x.
     */
    public final void clearDirectory(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (!child.isDirectory()) {
                        child.delete();
                    }
                }
            }
        }
    }

    // ===========================================================
    // Ads Event
    // ===========================================================
    public void openBlurEditor() { 

        // Same pattern as openSavedImages with blur as the pending target; launchPendingActivity
        // checks blur second, after more backgrounds.
        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {

                        pendingThumbnail = false;
                        pendingMoreBg = false;
                        pendingGallery = false;
                        pendingColorSplash = false;
                        pendingBlur = true;
                        if (Config.advertise == null) {
                            Intent intent=new Intent(MainActivity.this, BulrActivity.class);
                            AdManager.showInterstitial(MainActivity.this, intent, false);
                            pendingMoreBg = false;
                            pendingGallery = false;
                            pendingThumbnail = false;
                            pendingColorSplash = false;
                            pendingBlur = false;
                        } else {
                            launchPendingActivity();
                        }

                    }
                }
        );
    }

    /**
     * Once camera permission is granted, openCamera starts the capture.
     */
    public void requestCamera() {
        Permissions.check(
                this,
                Manifest.permission.CAMERA,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }
                }
        );
    }

    /**
     * Storage permission is checked before the bottom sheet appears; the camera option then checks
     * camera permission separately.
     */
    public void openImageSourceDialog() {
        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        showImageSourceDialog();
                    }
                }
        );
    }

    public void openColorSplash() {
        // The catch handles exceptions thrown synchronously by Permissions.check or by a callback
        // it runs inline. It then calls launchPendingActivity, which launches whichever flag is
        // set, possibly none.
        try {
            Permissions.check(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    null,
                    new PermissionHandler() {
                        @Override
                        public void onGranted() {

                            pendingThumbnail = false;
                            pendingMoreBg = false;
                            pendingGallery = false;
                            pendingBlur = false;
                            pendingColorSplash = true;
                            if (Config.advertise == null) {
                                Intent intent=new Intent(MainActivity.this, ColorSplashActivity.class);
                                AdManager.showInterstitial(MainActivity.this, intent, false);
                                pendingMoreBg = false;
                                pendingGallery = false;
                                pendingThumbnail = false;
                                pendingColorSplash = false;
                                pendingBlur = false;
                            } else {
                                launchPendingActivity();
                            }

                        }
                    }
            );
        } catch (Exception e) {
            launchPendingActivity();
        }
    }

    /**
     * Thumbnails become the pending target; launchPendingActivity checks them fourth, ahead of
     * only the gallery.
     */
    public void openThumbnails() {

        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        pendingThumbnail = true;
                        pendingMoreBg = false;
                        pendingGallery = false;
                        pendingColorSplash = false;
                        pendingBlur = false;
                        if (Config.advertise == null) {
                            Intent intent=new Intent(MainActivity.this, ThumbnailActivity.class);
                            intent.putExtra("iscreated", false);
                            AdManager.showInterstitial(MainActivity.this, intent, false);
                            pendingMoreBg = false;
                            pendingGallery = false;
                            pendingThumbnail = false;
                            pendingColorSplash = false;
                            pendingBlur = false;
                        } else {
                            launchPendingActivity();
                        }

                    }
                }
        );
    }

    public void openMoreBackgrounds() {
        Permissions.check(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                null,
                new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // A network connection is required before anything else; when offline, a
                        // toast appears and no flag changes.
                        if (Config.isNetworkAvailableContex(MainActivity.this)) {
                            pendingMoreBg = true;
                            pendingGallery = false;
                            pendingThumbnail = false;
                            pendingColorSplash = false;
                            pendingBlur = false;
                            if (Config.advertise == null) {
                                Intent intent=new Intent(MainActivity.this, MoreBGActivity.class);
                                intent.putExtra("iscreated", false);
                                AdManager.showInterstitial(MainActivity.this, intent, false);
                                pendingMoreBg = false;
                                pendingGallery = false;
                                pendingThumbnail = false;
                                pendingColorSplash = false;
                                pendingBlur = false;
                            } else {
                                launchPendingActivity();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "please connect internet.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

    }

    /**
     * Reads the crop output Uri and its size. For a 1200x800 crop, gcd gives 400, so the ratio
     * string is 3:2:1200:800. The Uri goes into tempImageUri and to EditEraserActivity as intent
     * data; when uCrop returns no output, nothing happens.
     */
    public final void handleCropResult(Intent result) {
        pickedUri = UCrop.getOutput(result);
        if (pickedUri != null) {
            imageWidth = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, -1);
            imageHeight = result.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1);

            // Both sizes default to -1, and gcd(-1, -1) ends at -1, so the division still runs and
            // yields 1:1.
            int divisor = gcd(imageWidth, imageHeight);
            String aspectRation = (imageWidth / divisor) + ":" + (imageHeight / divisor) + ":" + imageWidth + ":" + imageHeight;
            try {
                tempImageUri = pickedUri;
                Intent intentEdit = new Intent(MainActivity.this, EditEraserActivity.class);
                intentEdit.setData(tempImageUri);
                startActivity(intentEdit);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Greatest common divisor (Euclid)
    public final int gcd(int p, int q) {
        // Recurses with (q, p mod q) until q is 0; for 1200 and 800 the calls are (800, 400) and
        // then (400, 0), returning 400.
        return q == 0 ? p : gcd(q, p % q);
    }

    /**
     * Ratings 1 to 3 open the feedback screen with the typed comment, and 4 or 5 open the store
     * listing. Both paths store review as yes, so onBackPressed stops offering the dialog. Any
     * other rating matches no case and stores nothing.
     */
    @Override
    public void onPositiveButtonClicked(int rating, String comment) {
        switch (rating) {
            case 1:
            case 2:
            case 3:
                PrefsUtil.putString(this, "review", "yes");
                Feedback.open(this, comment);
                break;
            case 4:
            case 5:
                PrefsUtil.putString(this, "review", "yes");
                openStoreListing();
                break;
        }
    }
}

/*
 * Exercises the home screen: the launch and its one-time tutorial, picking or capturing a photo
 * that goes through UCrop before the eraser, the buttons that open other screens, and the rate,
 * share and feedback intents. It also covers the back press that asks for a rating before the exit
 * dialog, and the emptying of the temp folder when the screen is destroyed. Permissions are
 * granted before every test, and launch is kept separate so a test can prepare files or network
 * state first. The shadow's queues of started activities are consumed in order, so each assertion
 * takes the next intent. The answers to the tutorial and the rating persist across launches
 * through shared preferences, read here under "review".
 */
package com.valtelor.eraser.blur.photo.sticker.autobgchanger;

import static com.valtelor.eraser.blur.photo.sticker.TestSupport.find;
import static com.valtelor.eraser.blur.photo.sticker.TestSupport.goOffline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valtelor.eraser.blur.photo.sticker.R;
import com.valtelor.eraser.blur.photo.sticker.WASticker.main.ThumbnailActivity;
import com.valtelor.eraser.blur.photo.sticker.blur_demo.suport.BulrActivity;
import com.valtelor.eraser.blur.photo.sticker.color_splash.ColorSplashActivity;
import com.valtelor.eraser.blur.photo.sticker.more_bg.MoreBGActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.model.AspectRatio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.common.prefs.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The store page address is both the fallback target of the rate button and the text the share
     * button sends.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.valtelor.eraser.blur.photo.sticker";

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void grantAndLaunch() {
        // Camera and storage permissions are granted up front so the screen's folder setup and
        // camera path run without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void launch() {
        activity = Robolectric.setupActivity(MainActivity.class);
        shadow = shadowOf(activity);
    }

    private static File dcim(String path) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), path);
    }

    /**
     * Idling after the click lets dialogs and starts that the click posted to the main looper run
     * before anything is asserted.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen started for a result; the plain list of started screens is emptied. */
    private ShadowActivity.IntentForResult nextForResult() {
        // A start for a result also lands in the plain started list. Clearing that list keeps the
        // stale copy out of later getNextStartedActivity checks.
        ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        return next;
    }

    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share, pick and feedback are wrapped in a chooser, so the tests unwrap the intent inside
        // it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void launchShowsButtonsAndTutorialWhoseOkOpensTheEraser() {
        launch();
        assertEquals("Photo", ((Button) activity.findViewById(R.id.btn_camgal)).getText().toString());
        assertTrue(activity.findViewById(R.id.btn_share).isShown());
        // Launching creates the sticker folder under DCIM as part of its setup.
        assertTrue(dcim(".Save Stickers/sticker").isDirectory());

        AlertDialog tutorial = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tutorial.isShowing());
        tutorial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(EditEraserActivity.class.getName(), next.getComponent().getClassName());
        // The tutorial's OK opens the eraser on a built-in resource uri instead of a picked photo.
        assertEquals("android.resource://com.example.backgroundchanger/2030837690", next.getData().toString());

        // Answered once, the tutorial shows no more.
        launch();
        // A second launch shows no new alert dialog, so the latest one is still the first
        // tutorial.
        assertSame(tutorial, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void photoSheetPicksFromGalleryOrCamera() {
        launch();
        click(R.id.btn_camgal);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(R.id.iv_gallery).performClick();
        // Choosing gallery closes the sheet before the pick starts.
        assertFalse(sheet.isShowing());
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // Gallery and camera use different request codes, 907 and 906, which the result handling
        // must tell apart.
        assertEquals(907, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, chosen(pick.intent).getAction());
        assertEquals("image/*", chosen(pick.intent).getType());

        click(R.id.btn_camgal);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_camera).performClick();
        ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
        File temp = dcim("Auto Background Changer/.temp/temp.jpg");
        assertEquals(906, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is told to write into .temp/temp.jpg, and that file must already exist when
        // the request is made.
        assertEquals(Uri.fromFile(temp), capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertTrue(temp.exists());
    }

    @Test
    public void pickedOrCapturedPhotoIsCroppedThenOpenedInTheEraser() {
        launch();
        activity.pickImageFromGallery();
        Intent pickRequest = nextForResult().intent;
        // A cancelled pick must start nothing.
        shadow.receiveResult(pickRequest, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadow.receiveResult(pickRequest, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = nextForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // A picked uri is never opened directly: it first goes to UCrop as the input, with an
        // output file in the cache directory.
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertTrue(output.getPath().startsWith(activity.getCacheDir().getPath()));
        // Eight aspect ratios are offered, and the one at index 2, 2:3, is selected by default.
        assertEquals(2, crop.intent.getIntExtra(UCrop.Options.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, -1));
        ArrayList<AspectRatio> ratios = crop.intent.getParcelableArrayListExtra(UCrop.Options.EXTRA_ASPECT_RATIO_OPTIONS);
        assertEquals(8, ratios.size());
        assertEquals("2:3", ratios.get(2).getAspectRatioTitle());

        // The crop result carries the output uri, and the eraser is opened on exactly that uri.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 1080).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, 720));
        Intent eraser = shadow.getNextStartedActivity();
        assertEquals(EditEraserActivity.class.getName(), eraser.getComponent().getClassName());
        assertEquals(output, eraser.getData());

        activity.openCamera();
        Intent captureRequest = nextForResult().intent;
        // A camera result carries no data intent. The crop then uses tempImageUri as both input
        // and output, so cropping overwrites the captured file.
        shadow.receiveResult(captureRequest, Activity.RESULT_OK, null);
        Intent cropCapture = nextForResult().intent;
        assertEquals(MainActivity.tempImageUri, cropCapture.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        assertEquals(MainActivity.tempImageUri, cropCapture.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI));
    }

    @Test
    public void screenButtonsStartTheirScreensAndMoreBackgroundsNeedsANetwork() {
        launch();
        // Each row pairs a button id with the screen its click must start, checked in order
        // against the queue.
        Object[][] buttons = {{R.id.btn_colorsplash, ColorSplashActivity.class}, {R.id.btn_blur, BulrActivity.class},
                {R.id.btn_mypic, GallerySaveActivity.class}, {R.id.llWASticker, ThumbnailActivity.class},
                {R.id.btn_paste, MoreBGActivity.class}};
        for (Object[] button : buttons) {
            click((Integer) button[0]);
            assertEquals(((Class<?>) button[1]).getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }

        // Only btn_paste is checked offline: it must start nothing and show the network toast.
        goOffline();
        click(R.id.btn_paste);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("please connect internet.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateShareAndFeedbackSendTheirIntents() {
        launch();
        click(R.id.btn_rate_app);
        // With no activity checks, the market uri is started first.
        assertEquals("market://details?id=com.valtelor.eraser.blur.photo.sticker",
                shadow.getNextStartedActivity().getData().toString());

        // No market app: the store's web page opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), new ResolveInfo());
        click(R.id.btn_rate_app);
        assertEquals(STORE, shadow.getNextStartedActivity().getData().toString());
        // Checks are switched off again so the share and feedback starts below are not rejected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        click(R.id.btn_share);
        Intent share = chosen(shadow.getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.btn_feedback);
        Intent mail = chosen(shadow.getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getData().toString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Back shows the rating dialog while no review is stored. The rating bar and comment box are
     * found by type in the dialog's views, since they have no ids here.
     */
    private AlertDialog rate(int stars, String comment) {
        activity.onBackPressed();
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        find(rating.getWindow().getDecorView(), RatingBar.class).setRating(stars);
        find(rating.getWindow().getDecorView(), EditText.class).setText(comment);
        return rating;
    }

    private Dialog exitDialog() {
        // The btn_yes view is how the exit dialog is told apart from the rating dialog.
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(exit.findViewById(R.id.btn_yes) != null);
        return exit;
    }

    @Test
    public void backAsksForARatingThenShowsTheExitDialog() {
        launch();
        // Two stars with a comment stores review "yes" and sends the comment as a feedback mail
        // instead of opening the store.
        rate(2, "too slow").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", PrefsUtil.getString(activity, "review"));
        Intent mail = chosen(shadow.getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("too slow", mail.getStringExtra(Intent.EXTRA_TEXT));

        Dialog exit = exitDialog();
        // No only closes the dialog and the screen stays. Yes on a second exit dialog finishes the
        // screen.
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());
        exitDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void highRatingOpensTheStoreAndCancelLeadsToTheExitDialog() {
        launch();
        // Five stars with no comment stores review "yes" and opens the market page.
        rate(5, "").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("yes", PrefsUtil.getString(activity, "review"));
        assertTrue(shadow.getNextStartedActivity().getData().toString().startsWith("market://details"));

        // A fresh install cancels the rating instead: back then goes to the exit dialog, which
        // offline hides its ad area.
        PrefsUtil.putString(activity, "review", "");
        rate(3, "").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling does not store a review. It sets ratingClosed instead, which is what lets the
        // next back skip the rating and show the exit dialog even though "review" is still empty.
        assertTrue(activity.ratingClosed);
        assertEquals("", PrefsUtil.getString(activity, "review"));
        goOffline();
        Dialog exit = exitDialog();
        assertEquals(View.GONE, exit.findViewById(R.id.rv_lay).getVisibility());
        assertEquals(View.GONE, exit.findViewById(R.id.frameLayouts).getVisibility());
    }

    @Test
    public void leavingTheScreenEmptiesTheTempFolderButKeepsItsSubfolders() throws Exception {
        // The files are made after setup so launch's own folder work cannot remove them first.
        // Destroying the screen must delete the top-level files in .temp but leave subfolders and
        // their contents.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        File temp = dcim("Auto Background Changer/.temp");
        File sub = new File(temp, "keep");
        sub.mkdirs();
        File photo = new File(temp, "temp.jpg");
        assertTrue(photo.createNewFile());
        File inSub = new File(sub, "inside.jpg");
        assertTrue(inSub.createNewFile());

        controller.pause().stop().destroy();
        assertFalse(photo.exists());
        assertTrue(inSub.exists());
    }
}

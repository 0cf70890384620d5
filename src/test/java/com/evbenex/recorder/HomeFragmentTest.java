/*
 * Robolectric tests for the Home page of MainActivity, which is page 0. They check the option
 * dialogs, the audio check box, the storage figure, the store banner, and the chain of permission
 * steps. Each test first calls start() to set the overlay and microphone permissions and build the
 * activity. It then clicks views and reads what the activity stored in the default
 * SharedPreferences, showed in its TextViews or started through the shadow activity. setUp()
 * clears the static screen-capture result in AppUtils, because the consent tests assert on that
 * shared state.
 */
package com.evbenex.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evbenex.recorder.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.regex.Pattern;

/** The Home page: recording options, audio, storage figure, permission chain and banner. */
@RunWith(StorageSpaceRunner.class)
public class HomeFragmentTest {
    /**
     * This one array is used to grant the microphone, to deny it, and as the permissions argument
     * passed back to onRequestPermissionsResult.
     */
    private static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};

    /**
     * start() sets this and the activity field, so every test must call start() before using the
     * other helpers.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The screen-capture result is static, so a previous test could leave it set and turn the
        // null assertions into false passes or false failures.
        AppUtils.setDataFromResult(null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity (Home is page 0) with the overlay and audio permissions as given. */
    private void start(boolean overlay, boolean audio) {
        // This must be set before setup(), because the overlay check happens while the activity is
        // being created and the first dialog depends on it.
        ShadowSettings.setCanDrawOverlays(overlay);
        if (audio) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(AUDIO);
        // setup() runs create, start, resume and the first layout, so the Home page's views and
        // its first permission step are in place when this returns.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void resume() {
        // Pausing and then resuming runs the page's resume path again, which the tests use to
        // check that labels are rebuilt from the stored preferences.
        controller.pause().resume();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog open(int card) {
        // The card's click shows a single-choice dialog, and the latest AlertDialog recorded by
        // the shadow is taken to be that dialog.
        activity.findViewById(card).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses Allow on the overlay dialog; returns the settings screen it opens for a result. */
    private Intent allowOverlay() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work queued by the click finish before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void choose(AlertDialog dialog, int which) {
        // The row view is null and the position is also passed as the id, which is enough for a
        // single-choice list to report the choice.
        dialog.getListView().performItemClick(null, which, which);
    }

    @Test
    public void optionCardsShowTheStoredChoiceAndStoreTheNewOne() {
        start(true, true);
        AlertDialog res = open(R.id.res_root);
        // The default resolution entry sits at index 4 and its label embeds the device resolution,
        // so with nothing stored the dialog checks that row.
        assertEquals(4, res.getListView().getCheckedItemPosition());
        assertEquals("Default(" + AppUtils.getDeviceResolution() + ")", res.getListView().getAdapter().getItem(4));
        choose(res, 1);
        assertFalse(res.isShowing());
        // The choice is stored as the index in string form ("1"), not as the label, while the card
        // shows the label "1280x720".
        assertEquals("1", prefs.getString("key_video_resolution", null));
        assertEquals("1280x720", text(R.id.resTxt));
        assertEquals(1, open(R.id.res_root).getListView().getCheckedItemPosition());

        // With nothing stored, frame rate starts checked at index 3 and bit rate at index 5; each
        // choice is saved as its index string.
        assertEquals(3, open(R.id.frame_rate_root).getListView().getCheckedItemPosition());
        choose(ShadowAlertDialog.getLatestAlertDialog(), 0);
        assertEquals("0", prefs.getString("key_video_fps", null));
        assertEquals(5, open(R.id.bit_rate_root).getListView().getCheckedItemPosition());
        choose(ShadowAlertDialog.getLatestAlertDialog(), 2);
        assertEquals("2", prefs.getString("key_video_bitrate", null));
    }

    @Test
    public void everyIndexGivesTheArrayLabelInTheDialogAndOnResume() {
        start(true, true);
        // Each row holds the card to click, the TextView that shows the choice, and the string
        // array whose labels that TextView must show.
        int[][] cards = {{R.id.frame_rate_root, R.id.frameRateTxt, R.array.pref_video_framerate},
                {R.id.bit_rate_root, R.id.bitRateTxt, R.array.pref_video_bitrate}};
        for (int[] card : cards) {
            String[] labels = activity.getResources().getStringArray(card[2]);
            for (int i = 0; i < labels.length; i++) {
                choose(open(card[0]), i);
                assertEquals(labels[i], text(card[1]));
                resume();
                assertEquals(labels[i], text(card[1]));
            }
        }
        String[] resolutions = AppUtils.getResolutionValues();
        // The last resolution value is left out of this loop; the default entry's "Default(...)"
        // label is checked by the other tests.
        for (int i = 0; i < resolutions.length - 1; i++) {
            choose(open(R.id.res_root), i);
            resume();
            assertEquals(resolutions[i], text(R.id.resTxt));
        }
    }

    @Test
    public void resolutionIndexPastTheListIsResetToTheDefaultOnResume() {
        start(true, true);
        // commit() writes synchronously, so the resume that follows reads "9", an index past the
        // list, which is then replaced with the default "4".
        prefs.edit().putString("key_video_resolution", "9").commit();
        resume();
        assertEquals("4", prefs.getString("key_video_resolution", null));
        assertEquals("Default(" + AppUtils.getDeviceResolution() + ")", text(R.id.resTxt));
    }

    @Test
    public void audioCheckBoxStartsTickedStoresItsStateAndAsksForTheMicrophone() {
        // With the overlay denied the overlay dialog comes first, so no permission has been
        // requested yet; the next line relies on that.
        start(false, false);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        CheckBox box = activity.findViewById(R.id.audio_check_box);
        assertTrue(box.isChecked());
        // The first click unticks the box and stores false; the second ticks it again, stores true
        // and asks for RECORD_AUDIO because it is still denied.
        box.performClick();
        assertFalse(prefs.getBoolean("key_record_audio", true));
        box.performClick();
        assertTrue(prefs.getBoolean("key_record_audio", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
    }

    @Test
    public void storageShowsUsedOfTotalAndTheUsedShareWhateverTheUnits() {
        // A 256 MB volume with 600 KB free: the figures are shown in MB and KB.
        System.setProperty("test.totalSpace", String.valueOf(256L << 20));
        System.setProperty("test.usableSpace", String.valueOf(600L << 10));
        try {
            start(true, true);
        } finally {
            System.clearProperty("test.totalSpace");
            System.clearProperty("test.usableSpace");
        }
        assertEquals("255.41 MB/256 MB (Used)", text(R.id.tv_storage_size));
        assertEquals(99, ((ProgressBar) activity.findViewById(R.id.sb_storage)).getProgress());
    }

    @Test
    public void freshStartAsksOverlayThenAudioThenScreenCapture() {
        start(false, false);
        // The overlay dialog cannot be cancelled, so the chain can only go on through its buttons.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
        Intent overlay = allowOverlay();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The settings screen is opened for this app's package, using a package: URI.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), overlay.getData());

        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The audio request uses request code 708, and the same code is passed back below so the
        // activity's result handler takes it up.
        assertEquals(708, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // The permission is granted in the shadow before the callback, so a check made by the
        // activity agrees with the GRANTED result it receives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AUDIO);
        activity.onRequestPermissionsResult(708, AUDIO, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, ScreenCaptureConsent.granted());
        assertNotNull(AppUtils.getDataFromResult());
    }

    @Test
    public void overlayGrantedWithTheMicrophoneAllowedAsksForScreenCapture() {
        start(false, true);
        Intent overlay = allowOverlay();
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_OK, null);
        // With the microphone already allowed, no audio request is made; the next activity started
        // for a result after the overlay is the screen-capture consent.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, ScreenCaptureConsent.granted());
        assertNotNull(AppUtils.getDataFromResult());
    }

    @Test
    public void refusedScreenCaptureStoresNothing() {
        start(true, true);
        // Both permissions are in place at start, so the consent screen is the first thing started
        // for a result.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertNull(AppUtils.getDataFromResult());
    }

    @Test
    public void bannerOpensTheStoreLink() {
        start(true, false);
        activity.findViewById(R.id.bannerImg).performClick();
        // The view intent is recorded on the application's shadow, so it is read there rather than
        // from the activity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.evbenex.lite", intent.getDataString());
    }
}

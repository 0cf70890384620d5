/*
 * Home screen of a screen-recording app. It creates the recordings folder, wires the settings
 * cards and the launch button, and starts a permission chain: overlay, then record audio, then
 * screen-capture consent. When the host activity was opened to view a video, it turns the incoming
 * Uri into a file path and opens MediaPlayerActivity. Resolution, frame rate and bit rate are kept
 * in the default SharedPreferences as index strings into option lists; the dialogs write them and
 * onResume reads them back and shows their labels. The consent Intent is stored through AppUtils,
 * and its presence there decides whether consent is asked for again.
 */
package com.evbenex.recorder;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evbenex.recorder.Recorder.Constants;
import com.evbenex.recorder.bus.ExitEvent;
import com.evbenex.recorder.utils.AppUtils;
import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeFragment extends Fragment {
    /**
     * Fully qualified class name, used as the tag of the consent-result logs in onActivityResult.
     */
    private static final String TAG = HomeFragment.class.getName();
    /**
     * Set on the first attach only; a later attach keeps the earlier application context.
     */
    Context appContext;
    private static final String ARG_POSITION = "position";
    /**
     * Request code for the consent screen on the pre-M path, matched in onActivityResult.
     */
    private static final int SCREEN_RECORD_REQUEST_CODE = 777;
    /**
     * Passed with every runtime permission request made through checkSelfPermission, and matched
     * again in onActivityResult.
     */
    private static final int AUDIO_REQUEST_CODE = 708;
    /**
     * The activity from the latest attach, used as the target of runtime permission requests.
     */
    Activity mActivity;
    ImageView banner;
    private SharedPreferences prefs;
    private CheckBox recordAudioCheckBox;
    View mainView;
    /**
     * Outcome of the latest consent request; false until a result arrives. The AUDIO_REQUEST_CODE
     * branch of onActivityResult asks for consent again while it is false.
     */
    private boolean screenCapturePermission;
    private Button btnLaunch;
    /**
     * Looked up in onResume. The dialog callbacks write their chosen labels into these views.
     */
    TextView Resolution, FrameRate, BitRate;
    /**
     * Both switches are set to checked in initViews.
     */
    Switch custom_settings_switch, custom_settings_ss;
    RelativeLayout rl_enable_ss;

    /**
     * Request code for the overlay settings screen opened by showDialogForOverlay.
     */
    private final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * True while the launch button reads "close", so its next press posts ExitEvent instead of
     * starting the service.
     */
    private boolean isLaunch = false;
    /**
     * Registered in onCreate. On M and later, takeScreenCapturePermission launches the consent
     * screen through it.
     */
    private ActivityResultLauncher<Intent> activityLauncher;

    /**
     * Puts the position into the arguments bundle under ARG_POSITION before returning the new
     * fragment.
     */
    public static HomeFragment newInstance(int position) {
        HomeFragment frag = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast below throws ClassCastException if the fragment is attached to a context that
        // is not an Activity.
        super.onAttach(context);
        if (appContext == null)
            appContext = context.getApplicationContext();
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is registered once, while the fragment is created, as the fragment library
        // requires; takeScreenCapturePermission only launches it.
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            // On RESULT_OK the delivered Intent is copied with clone() before being stored, so the
            // stored data is a separate Intent. Any other result code only clears the flag; data
            // stored earlier in AppUtils stays as it is.
            if (result.getResultCode() == Activity.RESULT_OK) {
                AppUtils.setDataFromResult((Intent) result.getData().clone());
                screenCapturePermission = true;

            } else {
                screenCapturePermission = false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.home_fragment, container, false);
        // Keeps this instance across configuration changes, so fields such as isLaunch and
        // screenCapturePermission survive activity recreation.
        setRetainInstance(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // The order matters: initViews finds btnLaunch and banner, and setOnClickListeners then
        // dereferences them.
        createFolder();
        initViews();
        setOnClickListeners();

        // Only the width is kept. It goes into the shared static Constants.SCREEN_WIDTH for code
        // elsewhere; the height is only logged.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        Constants.SCREEN_WIDTH = screenWidth;
        Log.e("TAG", "ScreenWidth " + screenWidth + " " + screenHeight);

        try {
            Intent intent = getActivity().getIntent();
            String action = intent.getAction();
            String receivedType = intent.getType();
            Log.e("TAG", "Received Type " + receivedType);
            // Only an ACTION_VIEW intent whose MIME type starts with "video/" is handled.
            // EXTRA_STREAM is tried first, then the intent's data Uri.
            if (action != null && action.equals(Intent.ACTION_VIEW) && receivedType != null && receivedType.startsWith("video/")) {
                Uri receivedUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                Log.e("TAGGG", "receivedType receivedUri " + receivedUri + " uri2 " + intent.getData());

                if (receivedUri != null) {
                    String _path = getFilePath(appContext, receivedUri);
                    Log.e("TAGGG", "receivedType receivedUri " + receivedUri + " _path " + _path);
                    // If getFilePath returned null, new File(null) throws NullPointerException.
                    // The catch below logs it, and no player is opened.
                    File videoFile = new File(_path);

                    Intent in = new Intent(appContext, MediaPlayerActivity.class);
                    in.putExtra("FilePath", videoFile.getAbsolutePath());
                    startActivity(in);

                } else if (intent != null && intent.getData() != null) {

                    String _path = getFilePath(appContext, intent.getData());
                    Log.e("TAGGG", "receivedType receivedUri " + receivedUri + " _path " + intent.getData().getPath());
                    File videoFile = new File(_path);
                    Intent in = new Intent(appContext, MediaPlayerActivity.class);
                    in.putExtra("FilePath", videoFile.getAbsolutePath());
                    startActivity(in);
                }

            }
        } catch (Exception e) {
            Log.e("TAG", "Exception at get URI " + e.getMessage() + " " + e + " " + e.getMessage());
        }
        return mainView;
    }


    /**
     * Creates the folder named by R.string.my_recording under the movies folder, with any missing
     * parents. If mkdirs fails, nothing is logged and nothing is thrown.
     */
    private void createFolder() {
        File file = new File(AppUtils.getMoviesFolderPath(appContext), appContext.getString(R.string.my_recording));
        if (!file.exists()) {
            if (file.mkdirs()) {
                Log.i("Folder ", "created");
            }
        }
    }

    /**
     * Finds the views and binds the three settings cards to their dialogs. It then starts the
     * permission chain. On M and later, a missing overlay permission shows the overlay dialog and
     * stops there. Otherwise, and always below M, the audio permission is checked next. Consent is
     * asked for only when audio is already granted and AppUtils holds no stored consent data. If
     * audio is not granted, a request is started and consent waits for a later step.
     */
    private void initViews() {
        btnLaunch = mainView.findViewById(R.id.button_launch);
        banner = mainView.findViewById(R.id.bannerImg);
        recordAudioCheckBox = mainView.findViewById(R.id.audio_check_box);
        custom_settings_switch = mainView.findViewById(R.id.custom_settings_switch);
        custom_settings_switch.setChecked(true);
        custom_settings_ss = mainView.findViewById(R.id.custom_settings_ss);
        custom_settings_ss.setChecked(true);
        rl_enable_ss = mainView.findViewById(R.id.rl_enable_ss);

        CardView cardResolution = mainView.findViewById(R.id.res_root);
        cardResolution.setOnClickListener(view -> {
            FirebaseUtils.logEvents(appContext, StringConstants.HOME_RESOLUTION_PRESS);
            showResolutionDialog();
        });

        CardView cardFrameRate = mainView.findViewById(R.id.frame_rate_root);
        cardFrameRate.setOnClickListener(view -> {
            FirebaseUtils.logEvents(appContext, StringConstants.HOME_FRAME_RATE_PRESS);
            showFrameRateDialog();
        });

        CardView cardBitRate = mainView.findViewById(R.id.bit_rate_root);
        cardBitRate.setOnClickListener(view -> {
            FirebaseUtils.logEvents(appContext, StringConstants.HOME_BIT_RATE_PRESS);
            showBitRateDialog();
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(appContext)) {
                showDialogForOverlay();
            } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST_CODE)) {
                if (AppUtils.getDataFromResult() == null) {
                    takeScreenCapturePermission();
                }
            }
        } else {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST_CODE)) {
                if (AppUtils.getDataFromResult() == null) {
                    takeScreenCapturePermission();
                }
            }
        }
    }

    /**
     * Both branches open the same system consent screen. The M-and-later path returns its result
     * to the launcher callback in onCreate; the older path returns it to the
     * SCREEN_RECORD_REQUEST_CODE branch of onActivityResult. Both store the result the same way.
     */
    protected void takeScreenCapturePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MediaProjectionManager mpm = appContext.getSystemService(MediaProjectionManager.class);
            activityLauncher.launch(mpm.createScreenCaptureIntent());
        } else {
            Intent shareIntent = ((MediaProjectionManager) appContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
            startActivityForResult(shareIntent, SCREEN_RECORD_REQUEST_CODE);
        }
    }


    /**
     * Returns true only when the permission is already granted. Otherwise it starts a runtime
     * request for the audio permission under requestCode and returns false at once, before the
     * user answers.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(appContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            return false;
        } else
            return true;
    }


    /**
     * Lists AppUtils.getResolutionValues and marks the stored index, or the last entry when
     * nothing is stored. The stored value is the chosen index as a string, not the resolution
     * text.
     */
    private void showResolutionDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String selectedResolution = preferences.getString(getString(R.string.key_video_resolution), null);

        AlertDialog.Builder resolutionDialog = new AlertDialog.Builder(getActivity());
        resolutionDialog.setTitle("Resolution");
        final String[] resolutionValues = AppUtils.getResolutionValues();

        /*show the device resolution next to the default entry*/
        if (resolutionValues[resolutionValues.length - 1].equalsIgnoreCase("Default"))
            resolutionValues[resolutionValues.length - 1] = "Default(" + AppUtils.getDeviceResolution() + ")";

        // Example: a stored "2" marks the third entry. onResume has already pulled any index past
        // the end of the list back to the last entry.
        int checkedItemIndex = selectedResolution == null ? resolutionValues.length-1 : Integer.parseInt(selectedResolution);

        // When the user picks the renamed default entry, its label is mapped back to the bare
        // device resolution. If getDeviceResolution returns R, the entry reads "Default(R)", but
        // the logged value and the text on screen are R alone.
        resolutionDialog.setSingleChoiceItems(resolutionValues, checkedItemIndex, (dia, which) -> {
            String value = resolutionValues[which];
            if (value.equalsIgnoreCase("Default(" + AppUtils.getDeviceResolution() + ")"))
                value = AppUtils.getDeviceResolution();
            String logEventString = String.format(StringConstants.REZ_DIALOG_SETTING, value);
            FirebaseUtils.logEvents(appContext, logEventString);
            preferences.edit().putString(getString(R.string.key_video_resolution), String.valueOf(which)).apply();
            Resolution.setText(value);
            dia.dismiss();
        });

        AlertDialog alertDialog = resolutionDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * The fallback index is parsed from R.string.default_video_frame_rate, so that resource must
     * hold an index into R.array.pref_video_framerate, not a frame rate.
     */
    private void showFrameRateDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String selectedFrameRate = preferences.getString(getString(R.string.key_video_fps), null);

        AlertDialog.Builder frameRateDialog = new AlertDialog.Builder(getActivity());
        frameRateDialog.setTitle("Frame rate");
        String[] frameValues = getActivity().getResources().getStringArray(R.array.pref_video_framerate);

        int checkedItemIndex = selectedFrameRate == null ? Integer.parseInt(getString(R.string.default_video_frame_rate)) : Integer.parseInt(selectedFrameRate);


        // The label chosen here must follow the order of R.array.pref_video_framerate and the fps
        // switch in onResume. Index 3, and any index not listed, keeps "30 FPS".
        frameRateDialog.setSingleChoiceItems(frameValues, checkedItemIndex, (dialog, which) -> {
            String value = "30 FPS";
            switch (which) {
                case 0:
                    value = "60 FPS";
                    break;
                case 1:
                    value = "50 FPS";
                    break;
                case 2:
                    value = "48 FPS";
                    break;
                case 3:
                    break;
                case 4:
                    value = "25 FPS";
                    break;
                case 5:
                    value = "24 FPS";
                    break;
            }
            String logEventString = String.format(StringConstants.FRAME_DIALOG_SETTING, value);
            FirebaseUtils.logEvents(appContext, logEventString);
            preferences.edit().putString(getString(R.string.key_video_fps), String.valueOf(which)).apply();
            FrameRate.setText(value);
            dialog.dismiss();
        });

        AlertDialog alertDialog = frameRateDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }

    /**
     * Works like the frame-rate dialog. The fallback comes from R.string.default_video_bit_rate
     * and must be an index into R.array.pref_video_bitrate.
     */
    private void showBitRateDialog() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String selectedBitRate = preferences.getString(getString(R.string.key_video_bitrate), null);


        AlertDialog.Builder bitRateDialog = new AlertDialog.Builder(getActivity());
        bitRateDialog.setTitle("Bit rate");
        String[] bitrateValues = getActivity().getResources().getStringArray(R.array.pref_video_bitrate);
        int checkedItemIndex = selectedBitRate == null ? Integer.parseInt(getString(R.string.default_video_bit_rate)) : Integer.parseInt(selectedBitRate);

        // Index 0 means "Auto". Index 5, and any index not listed, keeps "4 Mbps". The order must
        // match R.array.pref_video_bitrate and the bitrate switch in onResume.
        bitRateDialog.setSingleChoiceItems(bitrateValues, checkedItemIndex, (dialog, which) -> {
            String value = "4 Mbps";
            switch (which) {
                case 0:
                    value = "Auto";
                    break;
                case 1:
                    value = "12 Mbps";
                    break;
                case 2:
                    value = "8 Mbps";
                    break;
                case 3:
                    value = "7.5 Mbps";
                    break;
                case 4:
                    value = "5 Mbps";
                    break;
                case 5:
                    break;
                case 6:
                    value = "2.5 Mbps";
                    break;
                case 7:
                    value = "1.5 Mbps";
                    break;
                case 8:
                    value = "1 Mbps";
                    break;
            }

            String logEventString = String.format(StringConstants.BIT_DIALOG_SETTING, value);
            FirebaseUtils.logEvents(appContext, logEventString);

            preferences.edit().putString(getString(R.string.key_video_bitrate), String.valueOf(which)).apply();
            BitRate.setText(value);
            dialog.dismiss();

        });

        AlertDialog alertDialog = bitRateDialog.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

    }


    private void setOnClickListeners() {
        // Each press flips isLaunch. Turning it on starts the floating service; turning it off
        // posts ExitEvent on the default EventBus for subscribers to close it.
        btnLaunch.setOnClickListener(view -> {
            isLaunch = !isLaunch;
            if (isLaunch) {
                // ADD Log event
                FirebaseUtils.logEvents(appContext, StringConstants.HOME_BUTTON_LAUNCH_PRESS);
                btnLaunch.setText(R.string.close);
                startFloatingService();
            } else {
                // ADD Log event
                FirebaseUtils.logEvents(appContext, StringConstants.HOME_BUTTON_CLOSE_PRESS);
                btnLaunch.setText(R.string.launch);
                EventBus.getDefault().post(new ExitEvent());
            }
        });
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            // The button reads "close" if the floating service is already running, for example
            // after the fragment is recreated, and its next press closes the service.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (FloatingWidgetService.class.getName().equals(service.service.getClassName())) {
                    btnLaunch.setText(R.string.close);
                    isLaunch = true;
                    break;
                }
            }
        }

        // Opens the store listing with ACTION_VIEW. If no installed activity can handle the Uri,
        // startActivity throws ActivityNotFoundException, and nothing here catches it.
        banner.setOnClickListener(view -> {
            FirebaseUtils.logEvents(appContext, StringConstants.HOME_EVBENEX_BANNER);

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.evbenex.lite");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStorageInfo();
        setRecordAudioCheckBoxListener();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);

        // These literal keys must equal the R.string.key_video_* values used for writing. If they
        // differ, the reads here find nothing and the defaults are written each time.
        String resolution = preferences.getString("key_video_resolution", null);
        String fps = preferences.getString("key_video_fps", null);
        String bitrate = preferences.getString("key_video_bitrate", null);

        String[] resolutionValues = AppUtils.getResolutionValues();

        Resolution = mainView.findViewById(R.id.resTxt);
        FrameRate = mainView.findViewById(R.id.frameRateTxt);
        BitRate = mainView.findViewById(R.id.bitRateTxt);

        // An empty or out-of-range resolution index falls back to the last entry and is written
        // back. Example: with five entries, a stored "7" becomes "4".
        if (TextUtils.isEmpty(resolution) || Integer.parseInt(resolution) >= resolutionValues.length) {
            resolution = String.valueOf(resolutionValues.length - 1);
            preferences.edit().putString(getString(R.string.key_video_resolution), resolution).apply();
        }
        // Empty frame-rate and bit-rate indices are replaced with the default resources and saved,
        // so the dialogs later find a value.
        if (TextUtils.isEmpty(fps)) {
            fps = getString(R.string.default_video_frame_rate);
            preferences.edit().putString(getString(R.string.key_video_fps), fps).apply();
        }
        if (TextUtils.isEmpty(bitrate)) {
            bitrate = getString(R.string.default_video_bit_rate);
            preferences.edit().putString(getString(R.string.key_video_bitrate), bitrate).apply();
        }

        if (bitrate != null && fps != null && resolution != null) {

            if (Integer.parseInt(resolution) >= resolutionValues.length) {
                resolution = String.valueOf(resolutionValues.length - 1);
                preferences.edit().putString(getString(R.string.key_video_resolution), resolution).apply();
            }

            // The list's "Default" entry is shown with the device resolution, matching what the
            // dialog shows.
            String res = resolutionValues[Integer.parseInt(resolution)];
            if (!TextUtils.isEmpty(res)) {
                if (res.equalsIgnoreCase("Default")) {
                    res = "Default(" + AppUtils.getDeviceResolution() + ")";
                }
                Resolution.setText(res);
            }

            // A stored index outside 0 to 5 matches no case, and the label keeps its layout text.
            switch (fps) {
                case "0":
                    FrameRate.setText("60 FPS");
                    break;
                case "1":
                    FrameRate.setText("50 FPS");
                    break;
                case "2":
                    FrameRate.setText("48 FPS");
                    break;
                case "3":
                    FrameRate.setText("30 FPS");
                    break;
                case "4":
                    FrameRate.setText("25 FPS");
                    break;
                case "5":
                    FrameRate.setText("24 FPS");
                    break;
            }

            // A stored index outside 0 to 8 matches no case, and the label keeps its layout text.
            switch (bitrate) {
                case "0":
                    BitRate.setText("Auto");
                    break;
                case "1":
                    BitRate.setText("12 Mbps");
                    break;
                case "2":
                    BitRate.setText("8 Mbps");
                    break;
                case "3":
                    BitRate.setText("7.5 Mbps");
                    break;
                case "4":
                    BitRate.setText("5 Mbps");
                    break;
                case "5":
                    BitRate.setText("4 Mbps");
                    break;
                case "6":
                    BitRate.setText("2.5 Mbps");
                    break;
                case "7":
                    BitRate.setText("1.5 Mbps");
                    break;
                case "8":
                    BitRate.setText("1 Mbps");
                    break;

            }

        }
    }

    /**
     * Walks every codec known to MediaCodecList and keeps only encoders. The flag picks the match
     * rule: a prefix match when true, and a case-insensitive exact match when false. Example:
     * "video/" with true matches both "video/avc" and "video/hevc". A codec is added once for each
     * matching type, so one codec can appear more than once in the list.
     */
    private static List<MediaCodecInfo> selectCodec(String mimeType, boolean isHardwareEncoder) {
        int numCodecs = MediaCodecList.getCodecCount();
        List<MediaCodecInfo> list = new ArrayList<>();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (isHardwareEncoder) {
                    if (types[j].startsWith(mimeType)) {
                        list.add(codecInfo);
                    }
                } else {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        list.add(codecInfo);
                    }
                }
            }
        }
        return list;
    }

    private void checkVideoEncoders() {
        selectCodec("video/", true);
    }



    /**
     * Measures the filesystem holding the app's files directory. Used space is total minus usable
     * space. The text shows used over total, and the bar shows the used share as a whole percent.
     * Any exception, such as a missing view, is printed, and the views keep their previous state.
     */
    private void updateStorageInfo() {
        try {
            TextView tv_storage_size = mainView.findViewById(R.id.tv_storage_size);
            ProgressBar sb_storage = mainView.findViewById(R.id.sb_storage);

            long totalInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
            long freeInternal = new File(appContext.getFilesDir().getAbsoluteFile().toString()).getUsableSpace();
            String totalInternalStr = AppUtils.getSize(appContext, totalInternal);
            String freeInternalStr = AppUtils.getSize(appContext, freeInternal);
            // Thousands separators are removed from the shown sizes. For example, "1,024 MB"
            // becomes "1024 MB".
            String totalSize = totalInternalStr.replace(",", "");
            String freeSize = freeInternalStr.replace(",", "");
            // Computed from the raw byte counts, not from the formatted strings, so the separator
            // removal above does not affect it.
            long usedInternal = totalInternal - freeInternal;
            String usedInternalStr = AppUtils.getSize(appContext, usedInternal);
            tv_storage_size.setText(usedInternalStr + "/" + totalSize + " (Used)");

            // The bar compares the byte counts, so the formatted sizes' units don't matter. For
            // example, 64 GB total and 16 GB free give 75% progress.
            double totalSpace = totalInternal;
            double usedSpace = usedInternal;
            Log.e("SpaceInfo", "totalInternal : " + totalSize);
            Log.e("SpaceInfo", "freeInternal : " + freeSize);
            Log.e("SpaceInfo", "usedInternal : " + usedSpace);

            // The cast truncates. Example: 62.9% used shows as 62.
            sb_storage.setProgress((int) (usedSpace / totalSpace * 100));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the stored choice, which defaults to true, and replaces the listener each time
     * onResume runs. Checking the box starts an audio permission request if it is not already
     * granted; unchecking it only saves false.
     */
    private void setRecordAudioCheckBoxListener() {
        final boolean recordAudioChecked = prefs.getBoolean("key_record_audio", true);
        recordAudioCheckBox.setChecked(recordAudioChecked);

        recordAudioCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FirebaseUtils.logEvents(appContext, StringConstants.HOME_RECORD_AUDIO_SELECT + isChecked);
            prefs.edit().putBoolean("key_record_audio", isChecked).apply();
            if (isChecked) {
                checkSelfPermission(Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCREEN_RECORD_REQUEST_CODE) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "onActivityResult: Permission Granted");
                // The returned Intent is cloned, as in the launcher callback, before AppUtils
                // keeps it.
                AppUtils.setDataFromResult((Intent) data.clone());
                screenCapturePermission = true;

            } else {
                Log.d(TAG, "onActivityResult: Permission Denied");
                screenCapturePermission = false;
            }


        } else if (requestCode == AUDIO_REQUEST_CODE) {
            if (!screenCapturePermission) {
                takeScreenCapturePermission();
            }
        } else if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            Toast.makeText(appContext, "Permission Granted1", Toast.LENGTH_SHORT).show();
            // Returning from the overlay settings screen moves the chain on to the audio
            // permission, which in turn leads to the screen-capture request; with audio already
            // granted, the consent is asked for at once. The toast appears whatever the user
            // chose there.
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, AUDIO_REQUEST_CODE) && AppUtils.getDataFromResult() == null) {
                takeScreenCapturePermission();
            }
        }
    }


    /**
     * Uses startForegroundService on O and later, and startService before that. A failure is only
     * logged, and the launch button keeps reading "close".
     */
    void startFloatingService() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                appContext.startForegroundService(new Intent(appContext, FloatingWidgetService.class));
            } else {
                appContext.startService(new Intent(appContext, FloatingWidgetService.class));
            }
        } catch (Exception e) {
            Log.e(HomeFragment.class.getName(), e.getMessage());
        }

    }


    /**
     * Does nothing if the fragment has no activity, or if the activity is finishing or destroyed.
     * The dialog cannot be cancelled and has only one button, so the user's only way on is the
     * settings screen for this package. Its result comes back under
     * CODE_DRAW_OVER_OTHER_APP_PERMISSION.
     */
    public void showDialogForOverlay() {
        if (getActivity() == null) return;
        if (!getActivity().isFinishing() && !getActivity().isDestroyed())
            new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setTitle("Permit drawing over other apps")
                    .setMessage("This permission allows you to monitor the recordings which you set.")
                    .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The "package:" Uri makes the settings screen open on this app's own
                            // entry.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                        }
                    }).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("TAG", "OnDestroy Called");

    }

    @Override
    public void onPause() {
        super.onPause();

    }


    /**
     * Turns a Uri into a file system path, or returns null when none can be found.
     * External-storage documents are built directly from their document id. Downloads and media
     * documents are first rewritten into a content Uri that can be queried, with a selection where
     * needed. Content Uris are then queried for the DATA column, and file Uris return their path.
     * Any other scheme returns null.
     */
    public String getFilePath(Context context, Uri uri) {
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs (KitKat and later) are resolved to a queryable content URI first
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // The document id has the form "volume:relative/path". The primary volume is the
                // external storage root; any other volume, such as a card, is mounted under
                // /storage by its id.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return "/storage/" + split[0] + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // Long.valueOf throws NumberFormatException for an id that is not numeric. It is
                // not caught here, so it reaches the caller.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Example: the id "video:42" gives the video collection Uri with the selection
                // _id=? and the argument "42". For a type other than image, video or audio, the
                // document Uri is kept but the selection is still applied.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGoogleDriveUri(uri)) {
                // Uris from that provider have no file path, so there is none to return.
                return null;
            }
            // Only the first row's DATA column is returned. A null cursor, a missing column or any
            // query failure is swallowed, and the method falls through to return null. The finally
            // block closes the cursor whenever one was opened.
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver()
                        .query(uri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already holds the path, so no query is needed.
            return uri.getPath();
        }
        return null;
    }

    /**
     * True only for documents from the external storage provider, matched by authority.
     */
    public boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * True only for documents from the downloads provider, matched by authority.
     */
    public boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * True only for documents from the media provider, matched by authority.
     */
    public boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Matches either of the two document-storage authorities for which getFilePath returns null
     * without a query.
     */
    private boolean isGoogleDriveUri(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority()) || "com.google.android.apps.docs.storage.legacy".equals(uri.getAuthority());
    }

}

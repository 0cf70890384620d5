/*
 * Runs a foreground service that floats a draggable recording control over other apps and drives a
 * screen recorder from it. onCreate adds two overlay windows, the widget and a bottom-centre
 * remove target, then wires the click and touch listeners and starts a foreground notification.
 * The notification action and EventBus events feed back into the same buttons. The tag on iv_stop
 * reads "stop" while idle and "start" while recording, and every handler checks it before calling
 * startStopRecording, which either configures and starts the recorder from stored preferences or
 * stops it and resolves the output path. Dragging snaps the widget to the nearer screen edge and
 * rearranges its menu; dropping it on the remove target ends recording and the service, and the
 * share button sends the last video or screenshot through a chooser.
 */
package com.evbenex.recorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Icon;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.evbenex.recorder.Recorder.HBRecorder;
import com.evbenex.recorder.Recorder.HBRecorderListener;
import com.evbenex.recorder.Recorder.NotificationReceiver;
import com.evbenex.recorder.bus.ExitEvent;
import com.evbenex.recorder.bus.MovieUpdatedEvent;
import com.evbenex.recorder.bus.NotificationRecordEvent;
import com.evbenex.recorder.bus.ScreenshotUpdatedEvent;
import com.evbenex.recorder.listeners.DescriptionCallBack;
import com.evbenex.recorder.receivers.VideoShareBroadcast;
import com.evbenex.recorder.utils.AppUtils;
import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingWidgetService extends Service implements HBRecorderListener {
    /**
     * Maps each display rotation constant to degrees: rotation 0 to 90, 90 to 0, 180 to 270 and
     * 270 to 180. The static block fills it once, when the class loads.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private static final String TAG = FloatingWidgetService.class.getCanonicalName();

    /**
     * Static, so isRecording can answer without an instance. initViews replaces it with a new
     * recorder on every onCreate, with this service as both its context and its listener.
     */
    private static HBRecorder hbRecorder;
    /**
     * Elapsed-time ticker built by startCountDown, static like the recorder. The stop paths cancel
     * it; it is non-null there because the record button sets the "start" tag in the same step
     * that calls startCountDown.
     */
    private static CountDownTimer cdt;
    private WindowManager mWindowManager;
    private View mFloatingWidgetView, collapsedView, expandedView, removeFloatingWidgetView;
    /**
     * Raw touch position and window offsets saved on ACTION_DOWN. ACTION_MOVE and ACTION_UP add
     * the finger's travel to these offsets to get the new window position.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Display size in pixels, refreshed by getWindowManagerDefaultDisplay in onCreate and on
     * configuration changes. All edge, centre and clamping maths reads it.
     */
    private Point szWindow = new Point();
    /**
     * True after resetPosition snaps the widget to the left half. It chooses the left or right
     * half-circle background when recording starts.
     */
    private boolean isLeft = false;
    /**
     * While true, timer ticks make the time label blink instead of counting. Only
     * playPauseUpdateUI sets it, and only above API N; starting or resuming a recording clears it.
     */
    private boolean isPause = false;
    private TextView tv_cur_sec;
    ImageView iv_play_pause, iv_stop, cam, iv_close;
    RelativeLayout rl_play_pause, rl_stop, rl_ss, rl_menu, rl_close;
    private ImageView remove_image_view;
    /**
     * Seconds shown by the timer. startCountDown sets it to -1, so the first tick shows 0.
     */
    private int current_second = 0;
    private CountDownTimer mCountDownTimerLeft, mCountDownTimerRight;
    /**
     * Gates the remove-target hit test in ACTION_MOVE. runnable_longClick sets it, every move
     * event posts that runnable, and ACTION_UP clears it.
     */
    private boolean isLongClick = false;
    Handler handler_longClick = new Handler();
    /**
     * HBRecorderOnComplete returns early unless this is true; startStopRecording sets it to false.
     */
    private boolean isButtonClicked = false;
    /**
     * Screenshot path and flag from the last ScreenshotUpdatedEvent. While the flag is set,
     * shareMovie shares the screenshot instead of the video, and starting a recording clears both.
     */
    private String screenshotFilePath;
    private boolean newScreenshotCaptured;
    /**
     * Set by shareMovie; onPause stops the recorder only while it is false.
     */
    private boolean isShareCalled;

    /**
     * Output path of the last stopped recording, filled by setRecorderFilePath. It stays empty
     * until then, and an empty path makes shareMovie share text only.
     */
    private String _currentFilePath = "";

    //check whether video is recording or not//
    public static boolean isRecording() {
        // Returns false before any onCreate has built a recorder; otherwise it asks the recorder
        // whether it is busy.
        if (hbRecorder == null)
            return false;
        return hbRecorder.isBusyRecording();
    }

    /**
     * Every ACTION_MOVE posts this with no delay. It marks the gesture as a drag that may reach
     * the remove target, and it moves that target to the bottom centre.
     */
    Runnable runnable_longClick = new Runnable() {
        @Override
        public void run() {
            isLongClick = true;
            onFloatingWidgetLongClick();
        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so callers get null.
        return null;
    }

    /**
     * Delivered on the main thread (ThreadMode.MAIN), where view changes are allowed. While
     * recording (tag "start") it runs the stop branch of the record button, posts
     * MovieUpdatedEvent and ends the service; when idle it only ends the service.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitEventEvent(ExitEvent exitEvent) {
        Log.e("Event", "onExitEventEvent");

        // The null check comes first because calling toString on a null tag would throw.
        if (iv_stop.getTag() != null && iv_stop.getTag().toString().equalsIgnoreCase("start")) {
            // The tag must read "stop" before startStopRecording runs, because that method stops
            // the recorder for any tag other than "start".
            iv_stop.setTag("stop");
            if (isViewCollapsed()) {
                //When user collapses the FloatingWidgetView
                collapsedView.setVisibility(View.VISIBLE);
                expandedView.setVisibility(View.GONE);
                cam.setVisibility(View.VISIBLE);
            }
            iv_stop.setImageResource(R.mipmap.record_circle);
            cam.setVisibility(View.VISIBLE);
            startStopRecording();
            // cdt is non-null here because the "start" tag is only set by the record button, in
            // the same step that calls startCountDown.
            cdt.cancel();
            tv_cur_sec.setText("");
            iv_play_pause.setImageResource(R.drawable.share_menu_icon);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                iv_play_pause.setEnabled(true);
                rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
            }
            // Tells subscribers that the stored movie list has changed.
            EventBus.getDefault().post(new MovieUpdatedEvent());
            stopSelf();
        } else {
            stopSelf();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenshotUpdatedEvent(ScreenshotUpdatedEvent event) {
        Log.e("Event", "onScreenshotUpdatedEvent");
        // The screenshot click hid the collapsed view; it becomes visible again here once the
        // capture reports back.
        collapsedView.setVisibility(View.VISIBLE);
        // A report with isNewCaptured false clears the flag but keeps the old path, so sharing
        // falls back to the video.
        newScreenshotCaptured = event.isNewCaptured();
        if (event.isNewCaptured()) {
            screenshotFilePath = event.getPath();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationRecordEvent(NotificationRecordEvent notificationRecordEvent) {
        Log.e("Event", "onNotificationRecordEvent");
        // Runs rl_stop's click handler, so this event toggles recording exactly as a tap on the
        // widget's record button does.
        rl_stop.performClick();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // This must come first: getWindowManagerDefaultDisplay and both addView calls use
        // mWindowManager.
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //getting device display and its dimension
        getWindowManagerDefaultDisplay();

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        //Inflate floating window's layout
        addRemoveView(layoutInflater);
        // The remove view is added before the widget, and the touch listener later reads
        // remove_image_view and removeFloatingWidgetView, which both exist by then.
        addFloatingWidgetView(layoutInflater);

        // initViews looks up children of the inflated widget and creates the recorder. It must
        // follow addFloatingWidgetView and run before the listeners that use those fields.
        initViews();

        implementClickListeners();

        //Drag and move floating view using user's touch action.
        implementTouchListenerToFloatingWidgetView();

        // Makes the service a foreground service, with notification id 101, before any recording
        // starts.
        showNotification();

        // At API N and below the pause/share button first turns disabled and grey. A few lines
        // later it is enabled and turned white, so after onCreate it ends up enabled.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            iv_play_pause.setEnabled(false);
            rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_gray));
            iv_play_pause.setImageResource(R.drawable.share_menu_icon);
        }
        // Starts idle: every handler treats "stop" as not recording.
        iv_stop.setTag("stop");
        if (isViewCollapsed()) {
            //When user collapses the FloatingWidgetView
            collapsedView.setVisibility(View.VISIBLE);
            collapsedView.getBackground().setAlpha(128);
            expandedView.setVisibility(View.GONE);
            cam.setVisibility(View.VISIBLE);
        }
        iv_stop.setImageResource(R.mipmap.record_circle);
        cam.setVisibility(View.VISIBLE);
        tv_cur_sec.setVisibility(View.GONE);
        iv_play_pause.setImageResource(R.drawable.share_menu_icon);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            iv_play_pause.setEnabled(true);
            rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
        }


        // The widget has not been laid out yet, so getWidth returns 0 and this passes the full
        // screen width. That value is past the midpoint, so the widget snaps to the right edge.
        resetPosition(szWindow.x - mFloatingWidgetView.getWidth());

        //************** Show the expanded layout after 1 sec, then hide it again after 3 sec
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second after creation. The close runnable then hides the menu three
                // seconds later, unless a touch removes it first.
                expandedView.setVisibility(View.VISIBLE);
                closeExpandedViewHandler.postDelayed(closeExpandedViewRunnable, 3000);
            }
        }, 1000);

    }

    /**
     * Hides the expanded menu. Every touch on the collapsed view removes pending posts of this
     * runnable, so the menu stays open while the user interacts with it.
     */
    Runnable closeExpandedViewRunnable = new Runnable() {
        @Override
        public void run() {
            expandedView.setVisibility(View.GONE);
        }
    };
    /**
     * Used only for the auto-hide of the expanded menu, on the thread that constructs the service.
     */
    Handler closeExpandedViewHandler = new Handler();

    private void showNotification() {
        // From API 26 a notification needs an existing channel, so one is created first. Below
        // that level, startForeground gets an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "001";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "RecordChannel",
                    NotificationManager.IMPORTANCE_NONE);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // When the NotificationManager is null, this branch never calls startForeground.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
                // The notification action sends a broadcast to NotificationReceiver, with request
                // code 0. It uses FLAG_IMMUTABLE from API 23 and no flags before that.
                Intent broadcastIntent = new Intent(this, NotificationReceiver.class);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0);
                }
                final Notification.Action action = new Notification.Action.Builder(Icon.createWithResource(this,
                        android.R.drawable.presence_video_online), "Record", pendingIntent).build();


                Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle("Manage your screen recording:")
                        .setContentText("Recorder")
                        .addAction(action);
                Notification notification = builder.build();
                // Id 101 names the foreground notification; stopForeground(true) in onDestroy
                // removes it.
                startForeground(101, notification);
            }

        } else {
            startForeground(101, new Notification());
        }

    }


    //Initiate Views
    private void initViews() {

        // Looks up every control inside the widget window; all later handlers work through these
        // fields.
        collapsedView = mFloatingWidgetView.findViewById(R.id.collapse_view);
        expandedView = mFloatingWidgetView.findViewById(R.id.expanded_container);
        rl_play_pause = mFloatingWidgetView.findViewById(R.id.rl_play_pause);
        rl_stop = mFloatingWidgetView.findViewById(R.id.rl_stop);
        rl_ss = mFloatingWidgetView.findViewById(R.id.rl_ss);
        rl_menu = mFloatingWidgetView.findViewById(R.id.rl_menu);
        rl_close = mFloatingWidgetView.findViewById(R.id.rl_close);
        cam = mFloatingWidgetView.findViewById(R.id.cam);
        tv_cur_sec = mFloatingWidgetView.findViewById(R.id.tv_cur_tm);
        iv_stop = mFloatingWidgetView.findViewById(R.id.iv_stop);
        // Idle state; onCreate sets it again later.
        iv_stop.setTag("stop");
        iv_stop.setImageResource(R.mipmap.record_circle);
        iv_close = mFloatingWidgetView.findViewById(R.id.iv_close);
        iv_play_pause = mFloatingWidgetView.findViewById(R.id.iv_pause_play);
        // Replaces the shared static recorder. This service is passed as its listener, so the
        // HBRecorderOn callbacks below receive its events.
        hbRecorder = new HBRecorder(this, this);
    }

    private void implementClickListeners() {
        // One button with two roles, chosen by the record tag: pause or resume while recording,
        // share the last file while idle. A null tag matches neither test, so the tap does
        // nothing.
        rl_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateEffect(view);
                // Appending "" turns a null tag into the string "null" instead of throwing.
                String tag = iv_stop.getTag() + "";
                if (tag.equalsIgnoreCase("start")) {
                    playPauseRecorder(true);
                } else if (tag.equalsIgnoreCase("stop")) {
                    FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_SHARE_PRESS);
                    shareMovie();
                }
            }
        });
        ImageView iv_ss = mFloatingWidgetView.findViewById(R.id.iv_ss);
        // Both widget views are hidden before ScreenShotActivity starts; onScreenshotUpdatedEvent
        // makes the collapsed view visible again.
        rl_ss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_SCREENSHOT_PRESS);
                vibrateEffect(view);
                expandedView.setVisibility(View.GONE);
                collapsedView.setVisibility(View.GONE);
                takeScreenshot();
            }
        });
        ImageView menuView = mFloatingWidgetView.findViewById(R.id.iv_menu);
        rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_HOME_PRESS);
                vibrateEffect(view);
                expandedView.setVisibility(View.GONE);
                Intent intent = new Intent(FloatingWidgetService.this, MainActivity.class);
                intent.putExtra("isMenu", true);
                // A service has no task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK. The isMenu extra goes to MainActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_SETTINGS_PRESS);
                vibrateEffect(view);
                // Also clears any drag in progress: it hides the remove target and drops a queued
                // long-click runnable.
                removeFloatingWidgetView.setVisibility(View.GONE);
                handler_longClick.removeCallbacks(runnable_longClick);
                expandedView.setVisibility(View.GONE);
                Intent intent = new Intent(FloatingWidgetService.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Three branches on the record tag. A null tag and "start" both stop a recording and open
        // VideoPopupActivity; "stop" configures and starts a new recording. Each branch sets the
        // new tag before calling startStopRecording, which reads it to decide between start and
        // stop.
        rl_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrateEffect(view);
                // A null tag is treated as a recording in progress and stopped.
                if (iv_stop.getTag() == null) {
                    FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_RECORD_STOP_PRESS);
                    iv_stop.setTag("stop");
                    startStopRecording();
                    iv_stop.setImageResource(R.mipmap.record_circle);
                    cam.setVisibility(View.VISIBLE);
                    cdt.cancel();
                    tv_cur_sec.setText("");
                    iv_play_pause.setImageResource(R.drawable.share_menu_icon);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        iv_play_pause.setEnabled(true);
                        rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
                    }
                    showNotification();
                    EventBus.getDefault().post(new MovieUpdatedEvent());
                    Intent intent = new Intent(getApplicationContext(), VideoPopupActivity.class);
                    // startStopRecording has just set _currentFilePath through
                    // setRecorderFilePath, so the popup gets the file that was stopped.
                    intent.putExtra("filePath", _currentFilePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (iv_stop.getTag() != null && iv_stop.getTag().toString().equalsIgnoreCase("stop")) {
                    FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_RECORD_START_PRESS);
                    // Orientation hint is 180 in landscape and 0 otherwise, read at the moment
                    // recording starts.
                    if (AppUtils.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                        hbRecorder.setOrientationHint(180);
                    } else {
                        hbRecorder.setOrientationHint(0);
                    }
                    tv_cur_sec.setVisibility(View.VISIBLE);
                    isPause = false;
                    // A new recording drops any screenshot chosen for sharing, so sharing picks
                    // the video again.
                    newScreenshotCaptured = false;
                    screenshotFilePath = null;
                    iv_stop.setTag("start");
                    iv_stop.setImageResource(R.drawable.stop_icon);
                    cam.setVisibility(View.GONE);
                    // Picks the half-circle background that matches the edge the widget is snapped
                    // to.
                    if (isLeft) {
                        collapsedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.lhalf_png));
                    } else {
                        collapsedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.half_png));
                    }

                    if (isViewCollapsed()) {
                        //When user collapses the FloatingWidgetView
                        collapsedView.setVisibility(View.VISIBLE);
                        collapsedView.getBackground().setAlpha(128);
                        expandedView.setVisibility(View.GONE);
                    }
                    startStopRecording();
                    // The timer starts after the recorder call, and its first tick shows 0
                    // seconds.
                    startCountDown();
                    // Above API N the button shows the pause icon. At N and below it keeps the
                    // share icon on a grey background but stays enabled, and since the tag is
                    // "start" a tap still goes to playPauseRecorder.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                        iv_play_pause.setEnabled(true);
                        rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
                        iv_play_pause.setImageResource(R.drawable.pause_icon);
                    } else {
                        iv_play_pause.setEnabled(true);
                        iv_play_pause.setImageResource(R.drawable.share_menu_icon);
                        rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_gray));
                    }
                } else if (iv_stop.getTag() != null && iv_stop.getTag().toString().equalsIgnoreCase("start")) {
                    FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_RECORD_STOP_PRESS);
                    // Same stop sequence as onExitEventEvent, followed by opening the popup for
                    // the finished file.
                    iv_stop.setTag("stop");
                    if (isViewCollapsed()) {
                        //When user collapses the FloatingWidgetView
                        collapsedView.setVisibility(View.VISIBLE);
                        expandedView.setVisibility(View.GONE);
                        cam.setVisibility(View.VISIBLE);
                    }
                    iv_stop.setImageResource(R.mipmap.record_circle);
                    cam.setVisibility(View.VISIBLE);
                    // Stops the recorder and fills _currentFilePath; the timer is cancelled only
                    // after that.
                    startStopRecording();
                    cdt.cancel();
                    tv_cur_sec.setText("");
                    iv_play_pause.setImageResource(R.drawable.share_menu_icon);
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                        iv_play_pause.setEnabled(true);
                        rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
                    }
                    showNotification();
                    EventBus.getDefault().post(new MovieUpdatedEvent());
                    Intent intent = new Intent(getApplicationContext(), VideoPopupActivity.class);
                    intent.putExtra("filePath", _currentFilePath);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    private void vibrateEffect(View view) {
        // Enabled first so the view carries out the request. FLAG_IGNORE_GLOBAL_SETTING makes the
        // long-press haptic play even when the system touch-feedback setting is off.
        view.setHapticFeedbackEnabled(true);
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }

    private void takeScreenshot() {

        // The capture itself happens in ScreenShotActivity; this only launches it in a new task.
        Intent intent = new Intent(this, ScreenShotActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void implementTouchListenerToFloatingWidgetView() {

        // A touch counts as a tap when ACTION_UP comes less than 200 ms after ACTION_DOWN and the
        // finger has not moved past the touch slop. Other sequences run the drag state machine.
        // These fields persist across events of one gesture.
        mFloatingWidgetView.findViewById(R.id.collapse_view).setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture state kept on the listener object: the press time, whether the finger
            // passed the touch slop, whether the widget sits over the remove target, and the
            // remove image size saved on ACTION_DOWN so it can be restored.
            long time_start = 0, time_end = 0;
            boolean isMoving = false, inBounded = false;
            int remove_img_width = 0, remove_img_height = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch cancels the pending auto-hide, so the menu does not close under the
                // user's finger.
                closeExpandedViewHandler.removeCallbacks(closeExpandedViewRunnable);
                WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                int y_cord_Destination;
                // Event time minus down time. On ACTION_UP this is how long the press lasted,
                // which the tap test compares with 200 ms.
                long duration = event.getEventTime() - event.getDownTime();
                // Example: a press released after 150 ms with no move past the slop takes this
                // branch. A 250 ms press, or any move past the slop, goes to the switch instead.
                if (event.getAction() == MotionEvent.ACTION_UP && duration < 200 && !isMoving) {
                    Log.e("bla", "you clicked collapsedView !");
                    // A tap toggles the expanded menu, and opening it starts the three-second
                    // auto-hide again.
                    if (expandedView.getVisibility() != View.VISIBLE) {
                        FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_VIDEO_MAXIMIZE);
                        expandedView.setVisibility(View.VISIBLE);
                        closeExpandedViewHandler.postDelayed(closeExpandedViewRunnable, 3000);
                    } else {
                        FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_VIDEO_MINIMIZE);
                        expandedView.setVisibility(View.GONE);
                    }

                    // A tap also hides the remove target and drops any queued long-click runnable.
                    isLongClick = true;
                    removeFloatingWidgetView.setVisibility(View.GONE);
                    handler_longClick.removeCallbacks(runnable_longClick);
                }
                else{
                    Log.e("bla", "you clicked TOUCH !");
                    switch (event.getAction()) {

                        // Saves the drag origin. Returning true keeps the rest of the gesture's
                        // events coming to this listener.
                        case MotionEvent.ACTION_DOWN:
                            time_start = System.currentTimeMillis();
                            isMoving = false;
                            // Saves the remove image's layout size so that ACTION_UP, or leaving
                            // the target, can undo the 1.5x enlargement.
                            remove_img_width = remove_image_view.getLayoutParams().width;
                            remove_img_height = remove_image_view.getLayoutParams().height;
                            x_init_cord = x_cord;
                            y_init_cord = y_cord;
                            x_init_margin = layoutParams.x;
                            y_init_margin = layoutParams.y;
                            return true;
                        // End of a drag or of a press longer than 200 ms. It restores the remove
                        // target, then either removes the widget or clamps it and snaps it to an
                        // edge.
                        case MotionEvent.ACTION_UP:
                            isLongClick = false;
                            remove_image_view.getLayoutParams().height = remove_img_height;
                            remove_image_view.getLayoutParams().width = remove_img_width;
                            removeFloatingWidgetView.setVisibility(View.GONE);
                            handler_longClick.removeCallbacks(runnable_longClick);

                            //If user drag and drop the floating widget view into remove view then stop the service
                            if (inBounded) {
                                Log.d("RemoveView", "View Removed");
                                // The tag is set to "stop" first. stopRecording stops the recorder
                                // only if it is busy, and it records the file path.
                                iv_stop.setTag("stop");
                                stopRecording();
                                iv_stop.setImageResource(R.mipmap.record_circle);
                                cam.setVisibility(View.VISIBLE);
                                if (cdt != null) {
                                    cdt.cancel();
                                }
                                tv_cur_sec.setText("");
                                iv_play_pause.setImageResource(R.drawable.share_menu_icon);
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                                    iv_play_pause.setEnabled(true);
                                    rl_play_pause.setBackground(getResources().getDrawable(R.drawable.circle_white));
                                }
                                // stopSelf leads to onDestroy, which removes both overlay windows.
                                // MainActivity then opens with viewpager_position 1 and
                                // show_share.
                                stopSelf();
                                inBounded = false;
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                intent.putExtra("viewpager_position", 1);
                                intent.putExtra("show_share", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                // break leaves the switch, so this ACTION_UP returns false.
                                break;
                            }

                            // The new top offset is the offset at ACTION_DOWN plus the vertical
                            // travel.
                            int diffY = y_cord - y_init_cord;
                            y_cord_Destination = y_init_margin + diffY;

                            // Keep the widget inside the screen vertically
                            int statusBarHeight = AppUtils.getStatusBarHeight(getApplicationContext());
                            // Clamp example: screen height 1920, widget height 200 and status bar
                            // 60 give a maximum of 1660. A destination of 1700 becomes 1660, and
                            // -30 becomes 0.
                            if (y_cord_Destination < 0) {
                                y_cord_Destination = 0;
                            } else if (y_cord_Destination + (mFloatingWidgetView.getHeight() + statusBarHeight) > szWindow.y) {
                                y_cord_Destination = szWindow.y - (mFloatingWidgetView.getHeight() + statusBarHeight);
                            }
                            layoutParams.y = y_cord_Destination;

                            inBounded = false;
                            // Snaps by the raw x where the finger lifted, not by the window
                            // offset. The y set above takes effect when the edge animation calls
                            // updateViewLayout with this same params object.
                            resetPosition(x_cord);

                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // The offsets follow the finger: new position = offset at ACTION_DOWN
                            // + travel.
                            int x_diff_move = x_cord - x_init_cord;
                            int y_diff_move = y_cord - y_init_cord;

                            int x_new = x_init_margin + x_diff_move;
                            int y_new = y_init_margin + y_diff_move;
                            int slop = ViewConfiguration.get(FloatingWidgetService.this).getScaledTouchSlop();
                            // Within a gesture isMoving can only turn on; ACTION_DOWN resets it.
                            // Once travel passes the slop in x or y, the later ACTION_UP is no
                            // longer a tap.
                            isMoving |= Math.abs(x_diff_move) > slop || Math.abs(y_diff_move) > slop;

                            // Posted with zero delay on every move. From the next pass of the main
                            // loop isLongClick is set and the remove target sits at the bottom
                            // centre.
                            removeFloatingWidgetView.postDelayed(runnable_longClick, 0);
                            removeFloatingWidgetView.setVisibility(View.VISIBLE);
                            // Small circle icon for capturing the motion of the floating view
                            collapsedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.circle));
                            // During a drag the collapsed view becomes a 100x100 circle;
                            // resetPosition later restores the 50x100 half shape.
                            collapsedView.getLayoutParams().width = 100;
                            collapsedView.getLayoutParams().height = 100;
                            collapsedView.getBackground().setAlpha(128); // about 50% opaque

                            if (isLongClick) {
                                // Hit box around the remove target: within 1.5 remove-image widths
                                // of the screen centre horizontally, and in the bottom 1.5 heights
                                // vertically. Example: a 1080x1920 screen and a 150x150 image give
                                // x from 315 to 765 and y from 1695.
                                int x_bound_left = szWindow.x / 2 - (int) (remove_img_width * 1.5);
                                int x_bound_right = szWindow.x / 2 + (int) (remove_img_width * 1.5);
                                int y_bound_top = szWindow.y - (int) (remove_img_height * 1.5);

                                // if Floating view reaches at the remove view and remove view is inBounded
                                if ((x_cord >= x_bound_left && x_cord <= x_bound_right) && y_cord >= y_bound_top) {
                                    inBounded = true;
                                    // Position for the enlarged remove view. With the 150x150
                                    // image above and a 60 px status bar, x = (1080 - 225) / 2 =
                                    // 427 and y = 1920 - (225 + 60) = 1635.
                                    int x_cord_remove = (int) ((szWindow.x - (remove_img_height * 1.5)) / 2);
                                    int y_cord_remove = (int) (szWindow.y - ((remove_img_width * 1.5) + AppUtils.getStatusBarHeight(getApplicationContext())));

                                    // Enlarges and moves the remove view only on first entry,
                                    // while it still has its saved size. Later moves inside the
                                    // box skip this.
                                    if (remove_image_view.getLayoutParams().height == remove_img_height) {
                                        remove_image_view.getLayoutParams().height = (int) (remove_img_height * 1.5);
                                        remove_image_view.getLayoutParams().width = (int) (remove_img_width * 1.5);
                                        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) removeFloatingWidgetView.getLayoutParams();
                                        param_remove.x = x_cord_remove;
                                        param_remove.y = y_cord_remove;

                                        try {
                                            mWindowManager.updateViewLayout(removeFloatingWidgetView, param_remove);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Centres the widget on the remove view by adding half the
                                    // size difference between the two windows.
                                    layoutParams.x = x_cord_remove + Math.abs(removeFloatingWidgetView.getWidth() - mFloatingWidgetView.getWidth()) / 2;
                                    layoutParams.y = y_cord_remove + Math.abs(removeFloatingWidgetView.getHeight() - mFloatingWidgetView.getHeight()) / 2;

                                    try {
                                        mWindowManager.updateViewLayout(mFloatingWidgetView, layoutParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // break skips the free-follow update below, so the widget
                                    // stays locked on the target while inside the box; this
                                    // ACTION_MOVE returns false.
                                    break;
                                } else {
                                    // Leaving the box restores the remove image size, and the
                                    // widget then follows the finger again.
                                    inBounded = false;
                                    remove_image_view.getLayoutParams().height = remove_img_height;
                                    remove_image_view.getLayoutParams().width = remove_img_width;
                                }
                            }

                            layoutParams.x = x_new;
                            layoutParams.y = y_new;

                            try {
                                mWindowManager.updateViewLayout(mFloatingWidgetView, layoutParams);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return true;
                    }
                } return false;
            }
        });
    }


    //  Add Remove View to Window Manager
    private View addRemoveView(LayoutInflater layoutInflater) {
        // Inflated with no parent because it becomes the root of its own overlay window.
        removeFloatingWidgetView = layoutInflater.inflate(R.layout.remove_floating_widget_layout, null);

        WindowManager.LayoutParams params;
        // The window type depends on the API level: TYPE_PHONE before 26, TYPE_APPLICATION_OVERLAY
        // from 26 on. FLAG_NOT_FOCUSABLE leaves key input with the app underneath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection deprecation,deprecation
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }

        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which all the position maths in this class relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Stays hidden until a drag starts.
        removeFloatingWidgetView.setVisibility(View.GONE);
        remove_image_view = removeFloatingWidgetView.findViewById(R.id.remove_img);
        mWindowManager.addView(removeFloatingWidgetView, params);

        // Returns the image view, which is also stored in remove_image_view; onCreate ignores the
        // return value.
        return remove_image_view;
    }

    private void addFloatingWidgetView(LayoutInflater layoutInflater) {
        mFloatingWidgetView = layoutInflater.inflate(R.layout.floating_widget_layout, null);
        // Same API-level choice of overlay window type as the remove view.
        int layoutType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // getWidth is 0 before layout, so the window's left edge starts at the screen width;
        // resetPosition in onCreate then animates it into place.
        params.x = szWindow.x - mFloatingWidgetView.getWidth();
        // Starts 300 px below the top of the screen.
        params.y = 300;

        mWindowManager.addView(mFloatingWidgetView, params);

    }


    // Get Window Manager Default Display Pixel Size.
    private void getWindowManagerDefaultDisplay() {
        // Display.getSize fills szWindow on API 13 and up; older levels use the older width and
        // height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            mWindowManager.getDefaultDisplay().getSize(szWindow);
        else {
            int w = mWindowManager.getDefaultDisplay().getWidth();
            int h = mWindowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
    }

    //Check if the FloatingWidgetView is currently expanded or collapsed.
    //if the collapsibleView is visible then its means the FloatingWidgetView is Collapsed and vice versa
    private boolean isViewCollapsed() {
        // Checks the visibility of collapse_view; the result is true when the widget is null or
        // that view is visible.
        return mFloatingWidgetView == null || mFloatingWidgetView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    void startCountDown() {
        // Starts at -1 because CountDownTimer fires onTick as soon as it starts, so the first
        // value shown is 0.
        current_second = -1;
        // A total time of Long.MAX_VALUE keeps the timer ticking once a second until it is
        // cancelled; onFinish is not reached in practice.
        cdt = new CountDownTimer(Long.MAX_VALUE, 1000) {

            public void onTick(long millisUntilFinished) {
                // Example: three unpaused ticks take current_second from -1 to 2. While paused the
                // count stays put and the label toggles every second.
                if (!isPause) {
                    current_second = current_second + 1;
                    tv_cur_sec.setText(AppUtils.convertToTime(current_second));
                } else {
                    // Blink the elapsed time while paused
                    if (tv_cur_sec.getVisibility() == View.VISIBLE) {
                        tv_cur_sec.setVisibility(View.GONE);
                    } else {
                        tv_cur_sec.setVisibility(View.VISIBLE);
                    }
                }
            }

            public void onFinish() {
                Log.e("TAG", "Timer finished");
            }
        }.start();
    }

    private void onFloatingWidgetLongClick() {

        // Places the remove target at the bottom centre. Example: a 1080x1920 screen, a 200x200
        // remove view and a 60 px status bar give x = 440 and y = 1660.
        WindowManager.LayoutParams param_remove = (WindowManager.LayoutParams) removeFloatingWidgetView.getLayoutParams();

        int x_cord = (szWindow.x - removeFloatingWidgetView.getWidth()) / 2;
        int y_cord = szWindow.y - (removeFloatingWidgetView.getHeight() + AppUtils.getStatusBarHeight(getApplicationContext()));
        param_remove.x = x_cord;
        param_remove.y = y_cord;

        try {
            mWindowManager.updateViewLayout(removeFloatingWidgetView, param_remove);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses an edge from a raw x coordinate: at or left of half the screen width goes left. On a
     * 1080 px screen, 540 snaps left and 541 snaps right. Each side animates the window and
     * anchors the half-circle collapsed view to that edge. It also hides the remove target and
     * menu and lays out the five menu buttons as an arc facing inward.
     */
    private void resetPosition(int x_cord_now) {

        if (x_cord_now <= szWindow.x / 2) {
            isLeft = true;
            Log.d("fws", "isLeft: " + isLeft);
            moveToLeft(x_cord_now);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) collapsedView.getLayoutParams();
            p.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            collapsedView.setLayoutParams(p);
            removeFloatingWidgetView.setVisibility(View.GONE);
            handler_longClick.removeCallbacks(runnable_longClick);
            collapsedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.lhalf_png));
            collapsedView.getLayoutParams().height = 100;
            collapsedView.getLayoutParams().width = 50;
            collapsedView.getBackground().setAlpha(128);
            // Sets the timer label to 5 sp, the same size on both edges.
            tv_cur_sec.setTextSize(5f);

            RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)expandedView.getLayoutParams();
            // Passing 0 removes the rule and TRUE sets it. Together they anchor
            // the menu to the left.
            lay.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
            lay.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            expandedView.setLayoutParams(lay);
            expandedView.setVisibility(View.GONE);
            Log.d("tags", "Ew= " + expandedView.getWidth() + " Eh= " + expandedView.getHeight());
            Log.d("tags", "Cw= " + collapsedView.getWidth() + " Ch= " + collapsedView.getHeight());


            // Left-edge arc: 90 px square buttons stepped 80 px down (top margins 0, 80, 160, 240,
            // 320) with left margins 20, 100, 180, 100, 20, so the middle button sits furthest
            // from the edge.
            RelativeLayout.LayoutParams lparls = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparls.setMargins(20, 0, 0, 0);
            lparls.width = 90;
            lparls.height = 90;
            rl_play_pause.setLayoutParams(lparls);

            RelativeLayout.LayoutParams lparst = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparst.setMargins(100, 80, 0, 0);
            lparst.width = 90;
            lparst.height = 90;
            rl_stop.setLayoutParams(lparst);

            RelativeLayout.LayoutParams lparss = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparss.width = 90;
            lparss.height = 90;
            lparss.setMargins(180, 160, 0, 0);
            rl_ss.setLayoutParams(lparss);

            RelativeLayout.LayoutParams lparm = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparm.width = 90;
            lparm.height = 90;
            lparm.setMargins(100, 240, 0, 0);
            rl_menu.setLayoutParams(lparm);

            RelativeLayout.LayoutParams lparc = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparc.width = 90;
            lparc.height = 90;
            lparc.setMargins(20, 320, 0, 0);
            rl_close.setLayoutParams(lparc);
        } else {
            isLeft = false;
            Log.d("fws", "isLeft: " + isLeft);
            moveToRight(x_cord_now);
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) collapsedView.getLayoutParams();
            p.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            collapsedView.setLayoutParams(p);
            removeFloatingWidgetView.setVisibility(View.GONE);
            handler_longClick.removeCallbacks(runnable_longClick);

            // Reapplies the menu's existing layout params; unlike the left branch it changes no
            // alignment rules.
            RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)expandedView.getLayoutParams();
            expandedView.setLayoutParams(lay);
            expandedView.setVisibility(View.GONE);
            collapsedView.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.half_png));
            collapsedView.getLayoutParams().height = 100;
            collapsedView.getLayoutParams().width = 50;
            collapsedView.getBackground().setAlpha(128);
            tv_cur_sec.setTextSize(5f);

            // Right-edge arc, the mirror of the left one: left margins 160, 90, 20, 90, 160 at the
            // same top margins, so the middle button sits furthest from the right edge.
            RelativeLayout.LayoutParams lparlp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparlp.setMargins(160, 0, 0, 0);
            lparlp.width = 90;
            lparlp.height = 90;
            rl_play_pause.setLayoutParams(lparlp);

            RelativeLayout.LayoutParams lparlps = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparlps.setMargins(90, 80, 0, 0);
            lparlps.width = 90;
            lparlps.height = 90;
            rl_stop.setLayoutParams(lparlps);

            RelativeLayout.LayoutParams lparlpss = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparlpss.width = 90;
            lparlpss.height = 90;
            lparlpss.setMargins(20, 160, 0, 0);
            rl_ss.setLayoutParams(lparlpss);

            RelativeLayout.LayoutParams lparlpm = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparlpm.width = 90;
            lparlpm.height = 90;
            lparlpm.setMargins(90, 240, 0, 0);
            rl_menu.setLayoutParams(lparlpm);

            RelativeLayout.LayoutParams lparlpc = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lparlpc.width = 90;
            lparlpc.height = 90;
            lparlpc.setMargins(160, 320, 0, 0);
            rl_close.setLayoutParams(lparlpc);
        }

    }

    /**
     * Animates over 500 ms with a tick every 5 ms. step counts the 5 ms intervals that have
     * passed, and each tick sets x to minus current_x_cord squared times step. onFinish sets x to
     * exactly 0, flush with the left edge.
     */
    private void moveToLeft(final int current_x_cord) {

        final int x = szWindow.x;

        mCountDownTimerLeft = new CountDownTimer(500, 5) {

            //get params of Floating Widget view
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

            public void onTick(long t) {
                long step = (500 - t) / 5;
                mParams.x = 0 - (int) (current_x_cord * current_x_cord * step);

                try {
                    //Update window manager for Floating Widget
                    mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                mParams.x = 0;
                try {
                    //Update window manager for Floating Widget
                    mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void moveToRight(final int current_x_cord) {
        // Mirror of moveToLeft, with the same 500 ms and 5 ms ticks. Each tick offsets x from the
        // right edge, and onFinish settles x at screen width minus widget width, flush right.
        mCountDownTimerRight = new CountDownTimer(500, 5) {

            //get params of Floating Widget view
            WindowManager.LayoutParams mParams = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();

            public void onTick(long t) {
                try {
                    long step = (500 - t) / 5;
                    // The arithmetic and updateViewLayout share one try block here, so an
                    // exception skips only that tick.
                    mParams.x = (int) (szWindow.x + (current_x_cord * current_x_cord * step) - mFloatingWidgetView.getWidth());

                    //Update window manager for Floating Widget
                    mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                try {
                    mParams.x = szWindow.x - mFloatingWidgetView.getWidth();
                    //Update window manager for Floating Widget
                    mWindowManager.updateViewLayout(mFloatingWidgetView, mParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Not a Service lifecycle callback. It stops the recorder only when no share has been started
     * and the recorder is not busy.
     */
    public void onPause() {
        if (!isShareCalled) {
            if (hbRecorder != null && !hbRecorder.isBusyRecording()) {
                isShareCalled = false;
                hbRecorder.stopScreenRecording();
            }
        }
    }

    public void playPauseRecorder(boolean isStop) {
        // Decides by the recorder's own paused state, not by isPause: a paused recorder resumes
        // and any other state pauses. Each path shows a short toast and updates the button.
        if (hbRecorder.isRecordingPaused()) {
            FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_RECORD_RESUME_PRESS);
            //resume recording
            Toast.makeText(this, "Resume", Toast.LENGTH_SHORT).show();
            hbRecorder.resumeScreenRecording();
            playPauseUpdateUI(true);
        } else {
            FirebaseUtils.logEvents(FloatingWidgetService.this, StringConstants.ICON_RECORD_PAUSE_PRESS);
            //pause recording
            Toast.makeText(this, "Pause", Toast.LENGTH_SHORT).show();
            hbRecorder.pauseScreenRecording();
            playPauseUpdateUI(false);
        }
    }

    public void playPauseUpdateUI(boolean status) {

        // true shows the time label, clears isPause and shows the pause icon. false shows the play
        // icon and sets isPause, so the timer blinks, but only above API N; at N and below nothing
        // changes.
        if (status) {
            tv_cur_sec.setVisibility(View.VISIBLE);
            isPause = false;
            iv_play_pause.setImageResource(R.drawable.pause_icon);
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                iv_play_pause.setImageResource(R.drawable.play_icon);
                isPause = true;
            }
        }
    }


    public void shareMovie() {
        try {
            // Picks what to share: the screenshot while newScreenshotCaptured is set, otherwise
            // the last recording. An empty path shares text only.
            isShareCalled = true;
            Log.e("TAG", "Share Movie File Path " + _currentFilePath);
            Log.e("TAG", "Share Screenshot File Path " + screenshotFilePath);
            String defaultFilePath = _currentFilePath;

            if (newScreenshotCaptured) {
                defaultFilePath = screenshotFilePath;
            }
            if (!TextUtils.isEmpty(defaultFilePath)) {
                // FileProvider turns the path into a content URI other apps can read. The
                // authority must match a provider declared in the manifest, and a file outside its
                // configured paths throws, which the catch below logs.
                Uri photoURI = FileProvider.getUriForFile(FloatingWidgetService.this,
                        "com.evbenex.recorder.fileprovider",
                        new File(defaultFilePath));
                doSocialShare(photoURI, newScreenshotCaptured);
            } else {
                doSocialShare(null, newScreenshotCaptured);
            }
        } catch (Exception e) {
            Log.e("TAG", "Exception at ShareMovie " + e.getMessage());
        }
    }

    public void doSocialShare(Uri photoURI, boolean isScreenshot) {
        // Three cases. A null URI shares a subject and message with no attachment; a screenshot
        // shares the image with year-based texts; a video reads its saved description first. Every
        // case opens a chooser in a new task.
        if (photoURI == null) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);

                String title = getString(R.string.default_subject_while_share);
                String content = getString(R.string.default_msg_while_share, "https://play.google.com/store/apps/details?id=com.evbenex.recorder");
                share.putExtra(Intent.EXTRA_SUBJECT, title);
                share.putExtra(Intent.EXTRA_TEXT, content);
                share.setType("*/*");

                //just to receive info
                Intent intentResponse = new Intent(this, VideoShareBroadcast.class);
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, intentResponse, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(this, 0, intentResponse, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Below API 22 the chooser opens without that callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Intent txtIntent = Intent.createChooser(share, "Share", pendingIntent.getIntentSender());
                    txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(txtIntent);
                } else {
                    Intent txtIntent = Intent.createChooser(share, "Share");
                    txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(txtIntent);
                }

            } catch (Exception e) {
                Log.e("ShareTAG", e.getMessage());
            }
        } else {
            try {
                final Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // Both the screenshot and video branches replace this with a Uri list under the
                // same EXTRA_STREAM key.
                share.putExtra(Intent.EXTRA_STREAM, photoURI);

                if (isScreenshot) {

                    //Processing screenshot file

                    int year = Calendar.getInstance().get(Calendar.YEAR);

                    // The current year from the device calendar fills the subject and message
                    // templates.
                    String title = getString(R.string.email_subject, year);
                    String content = getString(R.string.email_text_screenshot_default, year, "com.evbenex.recorder");
                    ArrayList<Uri> uris = new ArrayList<Uri>();

                    uris.add(photoURI);

                    share.putExtra(Intent.EXTRA_SUBJECT, title);
                    share.putExtra(Intent.EXTRA_TEXT, content);
                    share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    share.setType("*/*");

                    //just to receive info
                    Intent intentResponse = new Intent(this, VideoShareBroadcast.class);
                    PendingIntent pendingIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        pendingIntent = PendingIntent.getBroadcast(this, 0, intentResponse, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        pendingIntent = PendingIntent.getBroadcast(this, 0, intentResponse, PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                        Intent txtIntent = Intent.createChooser(share, "Share", pendingIntent.getIntentSender());
                        txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(txtIntent);
                    } else {
                        Intent txtIntent = Intent.createChooser(share, "Share");
                        txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(txtIntent);
                    }
                } else {
                    //Processing video file
                    File file = new File(_currentFilePath);
                    // Looks for a text file named after the video in the description folder.
                    // Example: a recording clip.mp4 maps to the description folder plus /clip.txt.
                    final String nameWithoutExt = AppUtils.getFileNameWithoutExtension(file);
                    String descPath = AppUtils.getDescriptionFolderPath(this) + "/" + nameWithoutExt + ".txt";

                    int year = Calendar.getInstance().get(Calendar.YEAR);

                    String title = getString(R.string.email_subject, year);

                    // The share intent is completed and the chooser started only inside this
                    // callback. An empty description falls back to the default movie message;
                    // otherwise the description is followed by the store address.
                    AppUtils.readDescriptionFile(descPath, 0, new DescriptionCallBack() {
                        @Override
                        public void getDescription(String desc, int status) {
                            String content;
                            if (TextUtils.isEmpty(desc))
                                content = getString(R.string.email_text_movie_default, year, "com.evbenex.recorder");
                            else {
                                content = desc + " via https://play.google.com/store/apps/details?id=com.evbenex.recorder";
                            }


                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            uris.add(photoURI);
                            share.putExtra(Intent.EXTRA_SUBJECT, title);
                            share.putExtra(Intent.EXTRA_TEXT, content);
                            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            share.setType("*/*");

                            //just to receive info
                            Intent intentResponse = new Intent(FloatingWidgetService.this, VideoShareBroadcast.class);
                            PendingIntent pendingIntent;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                pendingIntent = PendingIntent.getBroadcast(FloatingWidgetService.this, 0, intentResponse, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            } else {
                                pendingIntent = PendingIntent.getBroadcast(FloatingWidgetService.this, 0, intentResponse, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                Intent txtIntent = Intent.createChooser(share, "Share", pendingIntent.getIntentSender());
                                txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(txtIntent);
                            } else {
                                Intent txtIntent = Intent.createChooser(share, "Share");
                                txtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(txtIntent);
                            }
                        }
                    });

                }


            } catch (Exception e) {
                Log.e("ShareTAG", e.getMessage());
            }
        }
    }


    /**
     * Does nothing while the recorder is idle. Otherwise it stops the recorder, resolves the
     * output path into _currentFilePath and, on API 26 and up, cancels the notification with id 1.
     */
    public void stopRecording() {
        if (hbRecorder.isBusyRecording()) {
            hbRecorder.stopScreenRecording();
            setRecorderFilePath();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    private void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    void setRecorderFilePath() {
        // Uses the recorder's path unless it is null or starts with the text "null". In those
        // cases the path is rebuilt as movies folder / my_recording / file name, the same folder
        // setOutputPath gives the recorder.
        if(hbRecorder.getFilePath()==null) {
            _currentFilePath = AppUtils.getMoviesFolderPath(FloatingWidgetService.this) + "/" + getString(R.string.my_recording) + "/" + hbRecorder.getFileName();
        }else{
            if(hbRecorder.getFilePath().startsWith("null")){
                _currentFilePath = AppUtils.getMoviesFolderPath(FloatingWidgetService.this) + "/" + getString(R.string.my_recording) + "/" + hbRecorder.getFileName();
            }else{
                _currentFilePath=hbRecorder.getFilePath();
            }
        }

        Log.e("TAG", "SetCurrent Recording Path " + _currentFilePath);
    }


    //Start recording or stop (Condition checker)
    public void startStopRecording() {
        // Cleared on every start or stop, so HBRecorderOnComplete returns early afterwards.
        isButtonClicked = false ;
        //For >21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The callers set the tag first: "start" starts a recording, anything else stops the
            // recorder, which does nothing if it has already ended by itself.
            if ("start".equals(iv_stop.getTag())) {
                startRecordingScreen();
            } else {
                hbRecorder.stopScreenRecording();
                setRecorderFilePath();
                // Leaves the tag at "stop" whatever the caller set.
                iv_stop.setTag("stop");
            }
        }
    }

    private void startRecordingScreen() {
        // Custom settings are enabled and loaded from preferences before the output path is set
        // and recording starts, so each new recording uses the latest settings.
        hbRecorder.enableCustomSettings();
        customRecorderSettings();

        // When the stored result data is null, no recording starts here; the UI state the caller
        // already set stays as it is.
        if (AppUtils.getDataFromResult() != null) {
            setOutputPath();
            //Start screen recording
            hbRecorder.startScreenRecording(AppUtils.getDataFromResult(), Activity.RESULT_OK);
        }

    }

    private void setOutputPath() {
        // The folder is created first, so the path handed to the recorder exists.
        createFolder();
        hbRecorder.setOutputPath(AppUtils.getMoviesFolderPath(FloatingWidgetService.this) + "/" + getString(R.string.my_recording));
    }

    private void createFolder() {
        // mkdirs also creates missing parent folders; a false result is simply not logged.
        File folder = new File(AppUtils.getMoviesFolderPath(FloatingWidgetService.this), getString(R.string.my_recording));
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                Log.i("Folder ", "created");
            }
        }
    }


    private void refreshGalleryFile() {
        // Asks the media scanner to index the recorded file; the listener only logs the scanned
        // path and URI.
        MediaScannerConnection.scanFile(this,
                new String[]{hbRecorder.getFilePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned " + path + ":");
                        Log.i("ExternalStorage", "-> uri=" + uri);
                    }
                });
    }


    /**
     * Chosen by HBRecorderOnComplete when the recorder wrote through a URI; the body is empty.
     */
    private void updateGalleryUri() {
    }

    @Override
    public void HBRecorderOnStart() {
        Log.e("HBRecorder", "HBRecorderOnStart called");
    }

    @Override
    public void HBRecorderOnComplete() {
        Log.e("TAG", "HBRecorderOnComplete isButtonClicked "+isButtonClicked);
        // Returns at once unless isButtonClicked is true, and startStopRecording clears it.
        if (!isButtonClicked)
            return;
        stopRecording();

        //Update gallery depending on SDK Level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                setRecorderFilePath();
                // wasUriSet chooses between the URI path and a file scan.
                if (hbRecorder.wasUriSet()) {
                    updateGalleryUri();
                } else {
                    refreshGalleryFile();
                }
            } catch (Exception e) {
                Log.e("TAG", "Exception at onComplete " + e.getMessage());
            }

        }
    }

    @Override
    public void HBRecorderOnError(int errorCode, String reason) {
        // A rejected setting gets a settings hint. Other codes show a generic toast and log the
        // reason.
        if (errorCode == HBRecorder.ERROR_SETTINGS) {
            showLongToast("Some settings are not supported by your device");
        } else {
            showLongToast("HBRecorderOnError - See Log");
            Log.e("HBRecorderOnError", reason);
        }
    }

    @Override
    public void onDestroy() {

        // Teardown runs in reverse of onCreate: unregister from EventBus, cancel the edge
        // animations, drop the foreground state and its notification, then remove both overlay
        // windows.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mCountDownTimerRight != null) {
            mCountDownTimerRight.cancel();
        }
        if (mCountDownTimerLeft != null) {
            mCountDownTimerLeft.cancel();
        }


        // Passing true also removes the foreground notification.
        stopForeground(true);


        super.onDestroy();
        // Both windows were added in onCreate, and removing them here keeps the overlays from
        // outliving the service.
        if (mFloatingWidgetView != null) {
            mWindowManager.removeView(mFloatingWidgetView);
        }

        if (removeFloatingWidgetView != null) {
            mWindowManager.removeView(removeFloatingWidgetView);
        }


    }


    //Add custom setting values
    private void customRecorderSettings() {

        // Reads the default SharedPreferences. Most settings are stored as index strings, and a
        // missing or unmatched index leaves the recorder's current value.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        //Set audio
        boolean audio = sharedPreferences.getBoolean("key_record_audio", true);
        // Audio is on when the key is missing.
        hbRecorder.isAudioEnabled(audio);

        //Set audio source
        String audioSource = sharedPreferences.getString("key_audio_source", null);
        if (audioSource != null)
            switch (audioSource) {
                case "0":
                    hbRecorder.setAudioSource("DEFAULT");
                    break;
                case "1":
                    hbRecorder.setAudioSource("CAMCODER");
                    break;
                case "2":
                    hbRecorder.setAudioSource("MIC");
                    break;
            }

        //Set video encoder
        String videoEncoder = sharedPreferences.getString("key_video_encoder", null);
        if (videoEncoder != null)
            switch (videoEncoder) {
                case "0":
                    hbRecorder.setVideoEncoder("DEFAULT");
                    break;
                case "1":
                    hbRecorder.setVideoEncoder("H264");
                    break;
                case "2":
                    hbRecorder.setVideoEncoder("H263");
                    break;
                case "3":
                    hbRecorder.setVideoEncoder("HEVC");
                    break;
                case "4":
                    hbRecorder.setVideoEncoder("MPEG_4_SP");
                    break;
                case "5":
                    hbRecorder.setVideoEncoder("VP8");
                    break;
            }

        // Read once here and used for the dimension choice below.
        int orientation = AppUtils.getOrientation();


        //Set video resolution
        String videoResolution = sharedPreferences.getString("key_video_resolution", null);
        if (videoResolution != null) {
            Point resolvedDim = AppUtils.getDeviceResolution(this);
            int screenHeight = resolvedDim.y, screenWidth = resolvedDim.x;
            String[] values = AppUtils.getResolutionValues();
            // An index past the end is clamped to the last entry and saved back. Example: five
            // entries and a stored 7 become index 4.
            if (Integer.parseInt(videoResolution) >= values.length) {
                videoResolution = values.length - 1 + "";
                //Store default value in settings.
                sharedPreferences.edit().putString(getString(R.string.key_video_resolution), videoResolution).apply();
            }
            String resP = values[Integer.parseInt(videoResolution)];
            if (!TextUtils.isEmpty(resP)) {
                // The "Default" entry (stored bare, or shown as "Default(...)") is replaced by the
                // device resolution string.
                if (resP.startsWith("Default")) {
                    resP = AppUtils.getDeviceResolution();
                }
                // Resolution strings are width x height, so 1920x1080 gives width 1920 and height
                // 1080.
                String[] wxh = resP.split("x");
                screenWidth = Integer.parseInt(wxh[0]);
                screenHeight = Integer.parseInt(wxh[1]);
            }

            // Both orientations pass height first, then width; any other orientation value sets no
            // dimensions.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Portrait
                hbRecorder.setScreenDimensions(screenHeight, screenWidth);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //Landscape
                hbRecorder.setScreenDimensions(screenHeight, screenWidth);
            }

        } else {
            // With no stored choice, the device resolution from AppUtils is used.
            Point resolvedDim = AppUtils.getDeviceResolution(this);
            int screenHeight = resolvedDim.y, screenWidth = resolvedDim.x;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //Portrait
                hbRecorder.setScreenDimensions(screenHeight, screenWidth);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //Landscape
                hbRecorder.setScreenDimensions(screenHeight, screenWidth);
            }
        }

        //Set FPS
        String fps = sharedPreferences.getString("key_video_fps", null);
        if (fps != null)
            switch (fps) {
                case "0":
                    hbRecorder.setVideoFrameRate(60);
                    break;
                case "1":
                    hbRecorder.setVideoFrameRate(50);
                    break;
                case "2":
                    hbRecorder.setVideoFrameRate(48);
                    break;
                case "3":
                    hbRecorder.setVideoFrameRate(30);
                    break;
                case "4":
                    hbRecorder.setVideoFrameRate(25);
                    break;
                case "5":
                    hbRecorder.setVideoFrameRate(24);
                    break;
            }

        //Set bit rate
        String bitrate = sharedPreferences.getString("key_video_bitrate", null);
        if (bitrate != null)
            switch (bitrate) {
                case "1":
                    hbRecorder.setVideoBitrate(12000000);
                    break;
                case "2":
                    hbRecorder.setVideoBitrate(8000000);
                    break;
                case "3":
                    hbRecorder.setVideoBitrate(7500000);
                    break;
                case "4":
                    hbRecorder.setVideoBitrate(5000000);
                    break;
                case "5":
                    hbRecorder.setVideoBitrate(4000000);
                    break;
                case "6":
                    hbRecorder.setVideoBitrate(2500000);
                    break;
                case "7":
                    hbRecorder.setVideoBitrate(1500000);
                    break;
                case "8":
                    hbRecorder.setVideoBitrate(1000000);
                    break;
            }


        //Set output format
        String format = sharedPreferences.getString("key_output_format", null);
        if (format != null)
            switch (format) {
                case "0":
                    hbRecorder.setOutputFormat("DEFAULT");
                    break;
                case "1":
                    hbRecorder.setOutputFormat("MPEG_4");
                    break;
                case "2":
                    hbRecorder.setOutputFormat("THREE_GPP");
                    break;
                case "3":
                    hbRecorder.setOutputFormat("WEBM");
                    break;
            }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rereads the display size after a rotation, parks the widget at the right edge and
        // vertical middle, then snaps it again with resetPosition, which hides the menu and
        // rebuilds the button arc.
        getWindowManagerDefaultDisplay();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) mFloatingWidgetView.getLayoutParams();
        params.x = szWindow.x - mFloatingWidgetView.getWidth();
        // Example: on a display 1920 px tall the widget's top moves to 960.
        params.y = (int) (szWindow.y / 2f);
        mWindowManager.updateViewLayout(mFloatingWidgetView, params);
        resetPosition(szWindow.x - mFloatingWidgetView.getWidth());
    }

}

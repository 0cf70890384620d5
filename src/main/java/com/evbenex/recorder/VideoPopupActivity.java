/*
 * Shows a just-saved video in a popup with its thumbnail, file name and an editable description,
 * then acts on the user's choice. The intent extras decide the setup: "filePath" picks the file,
 * "description" pre-fills the text, and "fromMovie" shows the Save button. Delete, share, home,
 * save, cancel and play each end in their own listener. Share, home, save and any touch that
 * reaches the activity first call saveDescription, which writes the description and a timestamp
 * into text files named after the video. Delete only posts a MovieUpdatedEvent after the file is
 * actually removed.
 */
package com.evbenex.recorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evbenex.recorder.bus.MovieUpdatedEvent;
import com.evbenex.recorder.utils.AppUtils;
import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class VideoPopupActivity extends AppCompatActivity {
    /**
     * Description input. Its text is read by saveDescription and by the share flow.
     */
    private EditText etDesc;
    private LinearLayout editRoot;
    private TextView tvStatus;
    private View view;
    /**
     * The video opened from the "filePath" extra. It stays null if that extra is empty.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = getLayoutInflater().inflate(R.layout.share_dialog, null);
        setContentView(view);
        editRoot = view.findViewById(R.id.edit_root);
        etDesc = view.findViewById(R.id.et_desc);
        tvStatus = view.findViewById(R.id.tv_status);
        tvStatus.setText(R.string.movie_save_success_msg);
        // The listeners are only attached inside showShareDialog, so the buttons do nothing until
        // it has run.
        showShareDialog(view);
    }

    private void showShareDialog(View view) {
        Intent intent = getIntent();
        String filePath = intent.getStringExtra("filePath");
        String desc = intent.getStringExtra("description");
        String descPath = intent.getStringExtra("descPath");
        boolean isFromMovie = intent.getBooleanExtra("fromMovie", false);
        // A missing path or a file that does not exist returns before any listener is attached, so
        // the buttons on the screen stay inert.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        String fileName = file.getName();
        String absolutePath = file.getAbsolutePath();
        FrameLayout rootContainer = view.findViewById(R.id.root_container);
        ImageButton btnDelete = view.findViewById(R.id.btn_delete);
        ImageButton btnShare = view.findViewById(R.id.btn_share);
        ImageButton btnHome = view.findViewById(R.id.btn_home);
        ImageView ivThumb = view.findViewById(R.id.iv_thumb);
        Button btnSave = view.findViewById(R.id.btn_save);
        // "fromMovie" defaults to false, so Save stays hidden unless a caller sets the extra to
        // true.
        if (isFromMovie) {
            btnSave.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.GONE);
        }
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        ImageView btnPlay = view.findViewById(R.id.btn_play);
        TextView tvFileName = view.findViewById(R.id.tv_filename);
        tvFileName.setText(fileName);
        // MINI_KIND asks for a small frame. If no frame can be extracted the result is null, and
        // the image view is simply cleared.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(absolutePath, MediaStore.Images.Thumbnails.MINI_KIND);
        ivThumb.setImageBitmap(thumbnail);
        editRoot.setVisibility(View.VISIBLE);
        // A preset description is trimmed and fully selected, so typing replaces it. Cancel
        // appears only in this case, and it closes the popup without saving.
        if (!TextUtils.isEmpty(desc)) {
            String presetDescription = desc.trim();
            etDesc.setText(presetDescription);
            etDesc.setSelection(0, presetDescription.length());
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            etDesc.setSelection(0);
            btnCancel.setVisibility(View.GONE);
        }
        // Select-all-on-focus and the forced soft keyboard let the user start typing a description
        // at once.
        etDesc.setSelectAllOnFocus(true);
        etDesc.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        // Consume clicks on the container so they don't reach the activity
        rootContainer.setOnClickListener(v -> {

        });
        btnDelete.setOnClickListener(v -> {
            FirebaseUtils.logEvents(this, StringConstants.INTERIM_VIDEO_DELETE);
            // The file is deleted only after a second confirmation in this dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.delete_movie_question_mark))
                    .setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // If delete() returns false, nothing happens: there is no toast, no
                            // event is posted and the popup stays open.
                            if (file.delete()) {
                                Toast.makeText(VideoPopupActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new MovieUpdatedEvent());
                                finish();
                            }
                        }
                    })
                    .show();
        });
        btnShare.setOnClickListener(v -> {
            FirebaseUtils.logEvents(this, StringConstants.INTERIM_VIDEO_SHARE);
            // The description is saved and captured before scanning, because the scan callback
            // runs later and uses that captured text.
            saveDescription(etDesc, file, editRoot);
            String description = etDesc.getText().toString();
            // Scanning registers the file with the media store. The Uri passed to the callback is
            // the one attached as EXTRA_STREAM, so the share intent is only built once the scan
            // has completed.
            MediaScannerConnection.scanFile(VideoPopupActivity.this, new String[]{absolutePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    String emailSubject = getString(R.string.email_subject, currentYear);
                    // An empty description falls back to a localized default text formatted with
                    // the current year and the package name. Otherwise the description gets a
                    // store-link suffix.
                    String emailBody = TextUtils.isEmpty(description) ?
                            getString(R.string.email_text_movie_default, currentYear, "com.evbenex.recorder")
                            : (description + " via https://play.google.com/store/apps/details?id=com.evbenex.recorder");
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    share.putExtra(Intent.EXTRA_TITLE, emailSubject);
                    share.putExtra(Intent.EXTRA_TEXT, emailBody);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(Intent.createChooser(share, "Share Now"));
                    // The popup closes only after the chooser has been launched from inside the
                    // scan callback.
                    finish();
                }
            });
        });
        btnHome.setOnClickListener(v -> {
            FirebaseUtils.logEvents(this, StringConstants.INTERIM_VIDEO_HOME);
            saveDescription(etDesc, file, editRoot);
            Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP removes any activities that sit above an existing MainActivity in the
            // task, so home returns to that instance.
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
        });
        btnSave.setOnClickListener(v -> {
            saveDescription(etDesc, file, editRoot);
            finish();
        });
        btnCancel.setOnClickListener(v -> {
            finish();
        });
        btnPlay.setOnClickListener(v -> {
            FirebaseUtils.logEvents(this, StringConstants.INTERIM_VIDEO_PLAYBACK);
            if (!TextUtils.isEmpty(filePath)) {
                Intent viewIntent = new Intent(VideoPopupActivity.this, MediaPlayerActivity.class);
                // The player receives the path under the key "FilePath".
                viewIntent.putExtra("FilePath", filePath);
                startActivity(viewIntent);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        saveDescription(etDesc, file, editRoot);
        finish();
        return super.onTouchEvent(event);
    }

    /**
     * Writes two files with the same name, the video's base name from AppUtils plus ".txt", into
     * two folders. The description file is written only when the text is non-empty, and it stores
     * the trimmed text. The date-time file is written on every call.
     */
    private void saveDescription(EditText etDesc, File file, LinearLayout editRoot) {
        //Save values
        if (etDesc != null && etDesc.getText() != null) {
            String desc = etDesc.getText().toString();
            if (!TextUtils.isEmpty(desc)) {
                String fileName = AppUtils.getFileNameWithoutExtension(file) + ".txt";
                AppUtils.saveDescriptionFile(AppUtils.getDescriptionFolderPath(this), fileName, desc.trim());
            }
        }
        String fileName = AppUtils.getFileNameWithoutExtension(file) + ".txt";
        String datetimeFormat = "yyyy-MMM-dd HH:mm:ss";
        long currentTime = System.currentTimeMillis();
        // The pattern gives a four-digit year, the abbreviated month name in the default locale,
        // the day, and the time in 24-hour form.
        String timeStamp = new SimpleDateFormat(datetimeFormat).format(new Timestamp(currentTime)).trim();
        AppUtils.saveDateTimeFile(AppUtils.getDateTimeFolderPath(this), fileName, timeStamp);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

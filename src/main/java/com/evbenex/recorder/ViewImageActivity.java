/*
 * Shows the image whose path arrives in the "image" extra and offers three actions. Tapping the
 * image opens it full screen, Back closes the screen, and Share sends the file through a chooser.
 * The share path turns the file into a FileProvider content Uri and wraps it in an
 * ACTION_SEND_MULTIPLE intent. On API 22 and later it also gives the chooser an IntentSender that
 * broadcasts to VideoShareBroadcast. Any exception during sharing is only logged.
 */
package com.evbenex.recorder;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evbenex.recorder.receivers.VideoShareBroadcast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ViewImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewimage);
        Intent intentExtras = getIntent();
        final String imagePath = intentExtras.getStringExtra("image");
        final ImageView imageView = findViewById(R.id.imageView2);
        // The full-screen view receives the same path under the same "image" key, and only when
        // that path is non-empty.
        imageView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(imagePath)) {
                Intent viewIntent = new Intent(ViewImageActivity.this, FullScreenImageActivity.class);
                viewIntent.putExtra("image", imagePath);
                startActivity(viewIntent);
            }
        });
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Button btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    File imageFile = new File(imagePath);
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // if the file lies outside the provider's configured paths, and the catch
                    // below handles that.
                    Uri imageUri = FileProvider.getUriForFile(ViewImageActivity.this,
                            ViewImageActivity.this.getApplicationContext().getPackageName() + ".fileprovider", imageFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                    String subject = getString(R.string.email_subject, currentYear);
                    String body = getString(R.string.email_text_screenshot_default, currentYear, "com.evbenex.recorder");
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(imageUri);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, body);
                    // ACTION_SEND_MULTIPLE receivers read EXTRA_STREAM as a list, so the single
                    // Uri goes in a one-element list. This put replaces the value stored under the
                    // same key earlier.
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.setType("*/*");

                    Intent intent = new Intent(ViewImageActivity.this, VideoShareBroadcast.class);
                    PendingIntent pendingIntent;

                    // FLAG_MUTABLE lets the chooser fill in the chosen app. Newer targets require a
                    // mutability flag on PendingIntents.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 0 with FLAG_UPDATE_CURRENT means repeated shares reuse one
                        // PendingIntent and update its contents rather than creating a new one.
                        pendingIntent = PendingIntent.getBroadcast(ViewImageActivity.this,
                                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                    } else {
                        pendingIntent = PendingIntent.getBroadcast(ViewImageActivity.this,
                                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    Intent chooserIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                        // The three-argument createChooser exists from API 22. The IntentSender is
                        // fired with the component the user picked.
                        chooserIntent = Intent.createChooser(shareIntent, "Share", pendingIntent.getIntentSender());
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    } else {
                        chooserIntent = Intent.createChooser(shareIntent, "Share");

                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    startActivity(chooserIntent);
                } catch (Exception e) {
                    Log.e("ShareTAG", String.valueOf(e.getMessage()));
                }
            }
        });
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Default options decode the image at full size. decodeFile returns null for a missing or
        // unreadable file, which leaves the image view empty.
        Bitmap myBitmap = BitmapFactory.decodeFile(imagePath, options);

        imageView.setImageBitmap(myBitmap);
    }

}

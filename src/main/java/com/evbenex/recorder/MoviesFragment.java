package com.evbenex.recorder;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.bus.MovieUpdatedEvent;
import com.evbenex.recorder.receivers.VideoShareBroadcast;
import com.evbenex.recorder.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * List of saved recordings, newest first, with play, rename, delete, description, share and copy
 * to Movies actions for each row.
 */
public class MoviesFragment extends Fragment implements MoviesAdapter.InterfaceSelectItem {
    private static final String TAG = MoviesFragment.class.getName();
    private static final String ARG_POSITION = "position";
    private static final int PERMISSION_REQUEST_CODE = 11;

    Context appContext;
    View view;
    private TextView tvEmpty;
    private MoviesAdapter mAdapter;
    // The adapter holds this list by reference, so it is cleared and refilled, never replaced.
    private final List<Movie> movies = new ArrayList<>();

    public static MoviesFragment newInstance(int position) {
        MoviesFragment fragment = new MoviesFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.movies_fragment, container, false);
        tvEmpty = view.findViewById(R.id.noMovies);
        RecyclerView moviesList = view.findViewById(R.id.moviesList);
        moviesList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter gets the activity, not appContext: it opens popup menus with it.
        mAdapter = new MoviesAdapter(requireContext(), movies, this);
        moviesList.setAdapter(mAdapter);
        loadMovies();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up changes made in other screens, such as a description edited in the popup.
        loadMovies();
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMovieUpdatedEvent(MovieUpdatedEvent event) {
        Log.e("Event", "onMovieUpdatedEvent");
        loadMovies();
    }

    private File getMoviesFolder() {
        return new File(AppUtils.getMoviesFolderPath(appContext), getString(R.string.my_recording));
    }

    private void loadMovies() {
        if (appContext == null || mAdapter == null) {
            return;
        }
        movies.clear();
        // listFiles returns null when the folder does not exist yet.
        File[] files = getMoviesFolder().listFiles(file -> file.isFile());
        if (files != null) {
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                movies.add(createMovie(file));
            }
        }
        mAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private Movie createMovie(File file) {
        final Movie movie = new Movie();
        String path = file.getAbsolutePath();
        movie.setName(file.getName());
        movie.setPath(path);

        // Both side files are named after the movie without its extension: rec.mp4 -> rec.txt.
        String base = AppUtils.getFileNameWithoutExtension(file);
        String dateTimePath = AppUtils.getDateTimeFolderPath(appContext) + "/" + base + ".txt";
        AppUtils.readDescriptionFile(dateTimePath, 0, (text, position) -> movie.setDateTime(text));
        String descriptionPath = AppUtils.getDescriptionFolderPath(appContext) + "/" + base + ".txt";
        AppUtils.readDescriptionFile(descriptionPath, 0, (text, position) -> movie.setDescription(text));
        movie.setDescriptionPath(descriptionPath);

        movie.setDuration(getDuration(path));
        movie.setSize(AppUtils.getSize(appContext, file.length()));
        return movie;
    }

    /**
     * Returns the formatted duration, or "" when the file cannot be read (for example a recording
     * still being written).
     */
    private String getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (millis != null) {
                return AppUtils.convertToTime((int) (Long.parseLong(millis) / 1000));
            }
        } catch (Exception e) {
            Log.e(TAG, "Duration not read for " + path + ": " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return "";
    }

    private void updateEmptyView() {
        tvEmpty.setVisibility(movies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * True while pos still shows movie. A reload between opening a dialog and confirming it
     * replaces every row, and then the caller reloads instead of touching pos.
     */
    private boolean isRowOf(Movie movie, int pos) {
        return pos >= 0 && pos < movies.size() && movies.get(pos) == movie;
    }

    private void playMovie(Movie movie) {
        Intent intent = new Intent(requireContext(), MediaPlayerActivity.class);
        intent.putExtra("FilePath", movie.getPath());
        startActivity(intent);
    }

    @Override
    public void selectItem(Movie item) {
        playMovie(item);
    }

    @Override
    public void menuPlay(Movie item, int pos) {
        playMovie(item);
    }

    @Override
    public void menuRename(Movie item, int pos) {
        File oldFile = new File(item.getPath());
        String fileName = oldFile.getName();
        int dot = fileName.lastIndexOf('.');
        final String extension = dot >= 0 ? fileName.substring(dot) : "";

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_rename_file, null);
        EditText input = dialogView.findViewById(R.id.new_name);
        TextView tv = dialogView.findViewById(R.id.textView);
        tv.setText(extension);

        // Only the name without extension is edited; the extension is added back on save.
        String oldName = AppUtils.getFileNameWithoutExtension(oldFile);
        input.setText(oldName);
        input.setSelection(0, oldName.length());
        input.setSelectAllOnFocus(true);
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        builder.setTitle(getString(R.string.dialog_title_rename));
        builder.setCancelable(true);
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String newBase = input.getText().toString().trim();
                if (!TextUtils.isEmpty(newBase)) {
                    rename(item, pos, oldFile, newBase, extension);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void rename(Movie item, int pos, File oldFile, String newBase, String extension) {
        String newName = newBase + extension;
        File newFile = new File(oldFile.getParentFile(), newName);
        if (newFile.exists()) {
            Toast.makeText(appContext, String.format(getString(R.string.toast_file_exists), newName), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!oldFile.renameTo(newFile)) {
            Log.e(TAG, "Rename failed: " + oldFile + " -> " + newFile);
            return;
        }

        // The side files follow the movie's new name so its description and date stay attached.
        String oldBase = AppUtils.getFileNameWithoutExtension(oldFile);
        String descriptionFolder = AppUtils.getDescriptionFolderPath(appContext);
        renameSideFile(descriptionFolder, oldBase, newBase);
        renameSideFile(AppUtils.getDateTimeFolderPath(appContext), oldBase, newBase);
        String newDescriptionPath = descriptionFolder + "/" + newBase + ".txt";

        if (isRowOf(item, pos)) {
            mAdapter.renameSuccessListener(pos, newName, newFile.getAbsolutePath(), newDescriptionPath);
        } else {
            loadMovies();
        }
    }

    private void renameSideFile(String folder, String oldBase, String newBase) {
        File oldSide = new File(folder, oldBase + ".txt");
        if (oldSide.exists()) {
            oldSide.renameTo(new File(folder, newBase + ".txt"));
        }
    }

    @Override
    public void menuDelete(Movie item, int pos) {
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.delete_movie_question_mark))
                .setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteMovie(item, pos);
                    }
                })
                .show();
    }

    private void deleteMovie(Movie item, int pos) {
        File file = new File(item.getPath());
        file.delete();
        if (file.exists()) {
            Log.e(TAG, "Delete failed: " + file);
            return;
        }
        String base = AppUtils.getFileNameWithoutExtension(file);
        new File(AppUtils.getDescriptionFolderPath(appContext), base + ".txt").delete();
        new File(AppUtils.getDateTimeFolderPath(appContext), base + ".txt").delete();
        Toast.makeText(appContext, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();

        if (isRowOf(item, pos)) {
            movies.remove(pos);
            mAdapter.notifyItemRemoved(pos);
            updateEmptyView();
        } else {
            loadMovies();
        }
    }

    @Override
    public void menuDescription(Movie item, int pos) {
        Intent intent = new Intent(requireContext(), VideoPopupActivity.class);
        intent.putExtra("filePath", item.getPath());
        intent.putExtra("description", item.getDescription());
        intent.putExtra("descPath", item.getDescriptionPath());
        intent.putExtra("fromMovie", true);
        startActivity(intent);
    }

    @Override
    public void share(Movie item) {
        // The adapter has already logged the share press.
        try {
            File file = new File(item.getPath());
            Uri uri = FileProvider.getUriForFile(requireContext(), "com.evbenex.recorder.fileprovider", file);

            int year = Calendar.getInstance().get(Calendar.YEAR);
            String subject = getString(R.string.email_subject, year);
            String description = item.getDescription();
            String text;
            if (TextUtils.isEmpty(description)) {
                text = getString(R.string.email_text_movie_default, year, "com.evbenex.recorder");
            } else {
                text = description + " via https://play.google.com/store/apps/details?id=com.evbenex.recorder";
            }
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(uri);

            Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, text);
            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.setType("*/*");
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // VideoShareBroadcast is told which target was picked.
            Intent shareBroadcast = new Intent(requireContext(), VideoShareBroadcast.class);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (VERSION.SDK_INT >= VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent pi = PendingIntent.getBroadcast(requireContext(), 0, shareBroadcast, flags);

            Intent chooser;
            // The IntentSender that reports the chosen target exists only from API 22.
            if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
                chooser = Intent.createChooser(share, "Share", pi.getIntentSender());
            } else {
                chooser = Intent.createChooser(share, "Share");
            }
            startActivity(chooser);
        } catch (Exception e) {
            Log.e("ShareTAG", e.getMessage());
        }
    }

    private boolean checkPermission() {
        int permissionState = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void menuDownload(Movie item, int pos) {
        // Writing to public storage needs the runtime permission only on API 23 to 28. When it is
        // missing, the request is made and this tap does nothing more.
        if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
            if (!checkPermission()) {
                requestPermission();
                return;
            }
        }
        File file = new File(item.getPath());
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File out = new File(folder, file.getName());
        try {
            AppUtils.copyFile(file, out);
            Toast.makeText(requireContext(), getString(R.string.download_movie_success), Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(requireContext(), new String[]{out.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            Log.e(TAG, "Copy failed: " + e.getMessage());
        }
    }
}

/*
 * Shows the saved screenshots as a grid of thumbnails and lets the user open, rename, copy to the
 * public Pictures folder, delete or share each one. onCreateView builds the list from the
 * screenshots folder when it exists and registers with EventBus. Each ScreenshotUpdatedEvent,
 * whether posted by ScreenShotActivity or by this fragment's own rename and delete, calls update,
 * which rebuilds the list and adapter from disk. gridItems is the list the adapter shows, and the
 * menu handlers look items up in it by adapter position, so it has to stay in step with the
 * adapter. Folders that contain images or subfolders show as items too, and tapping one replaces
 * the grid with that folder's contents.
 */
package com.evbenex.recorder;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.bus.ScreenshotUpdatedEvent;
import com.evbenex.recorder.receivers.VideoShareBroadcast;
import com.evbenex.recorder.utils.AppUtils;
import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScreenshotsFragment extends Fragment {
  private static final String ARG_POSITION = "position";

  private MyGridAdapter mAdapter;

  private TextView tvEmpty;

  /**
   * Application context kept from onAttach; update does nothing while it is still null.
   */
  Context appContext;

  /**
   * Items in display order, newest first; the menu and click handlers index it by adapter
   * position.
   */
  List<GridViewItem> gridItems;
  /**
   * Root view from onCreateView, in which setGridAdapter finds the RecyclerView.
   */
  View view;

  public static ScreenshotsFragment newInstance(int position) {
    ScreenshotsFragment fragment = new ScreenshotsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    // Set only once, so a reattach keeps the first application context, which is the same object
    // on every attach.
    if (appContext == null) {
      appContext = context.getApplicationContext();
    }
  }

  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    view =inflater.inflate(R.layout.screenshot_fragment, container, false);
    tvEmpty = view.findViewById(R.id.noSS);

    // Same folder path ScreenShotActivity writes to; while the folder does not exist, the empty
    // label shows and no adapter is set.
    String folder = AppUtils.getImagesFolderPath(appContext) + "/" + getResources().getString(R.string.my_screenshot);
    File file = new File(folder);
    if (file.exists()) {
      setGridAdapter(folder);
      tvEmpty.setVisibility(View.GONE);
    } else {
      tvEmpty.setVisibility(View.VISIBLE);
    }
    // Registered here and unregistered in onDestroyView, so events arrive only while a view
    // exists; the isRegistered checks keep a second onCreateView from registering twice, which
    // EventBus rejects with an exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return view;
  }

  @Override
  public void onDestroyView() {
    if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }

  /**
   * MAIN thread mode delivers on the UI thread, which update needs because it touches views.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onScreenshotUpdatedEvent(ScreenshotUpdatedEvent event) {
    Log.e("Event", "onScreenshotUpdatedEvent");
    update();
  }

  /**
   * Reads the folder afresh from disk and replaces the adapter, dropping the earlier list and
   * thumbnails; the grid has 2 columns in portrait and 4 otherwise. Called for the top folder and
   * also for a subfolder when one is tapped.
   */
  private void setGridAdapter(String folder) {
    gridItems = createGridItems(folder);
    if (gridItems.size() > 0) {
      tvEmpty.setVisibility(View.GONE);
    } else {
      tvEmpty.setVisibility(View.VISIBLE);
    }
    mAdapter =
        new MyGridAdapter(
            getContext(),
            gridItems,
            new MyGridAdapter.ScreenshotMenuClickListener() {
              @Override
              public void menuClick(GridViewItem item, int position, ImageView moreImgv) {
                PopupMenu popup = new PopupMenu(getContext(), moreImgv);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup_menu2, popup.getMenu());
                popup.show();
                // set menu click listener
                popup.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                      @Override
                      public boolean onMenuItemClick(MenuItem menuItem) {
                        // Open and rename look the item up again in gridItems by position, while
                        // download and share use the item passed in.
                        switch (menuItem.getItemId()) {
                          case R.id.btnOpen:
                            Intent intent =
                                new Intent(getContext(), ViewImageActivity.class);
                            intent.putExtra("image", gridItems.get(position).getPath());
                            startActivity(intent);
                            break;
                          case R.id.btnRename:
                            renameFileDialog(
                                position, gridItems.get(position).getPath());
                            break;
                          case R.id.btnDownload:
                            downloadImage(item);
                            break;
                          case R.id.btnDelete:
                            // Delete asks first; on OK the file at that position is removed from
                            // disk and then from the list.
                            new AlertDialog.Builder(getActivity())
                                .setMessage(
                                    getString(R.string.delete_screenshot_question_mark))
                                .setNegativeButton(
                                    getString(R.string.dialog_action_cancel),
                                    new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(
                                          DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                      }
                                    })
                                .setPositiveButton(
                                    getString(R.string.dialog_action_ok),
                                    new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(
                                          DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (gridItems.size() > 0) {
                                          File file =
                                              new File(
                                                  gridItems
                                                      .get(position)
                                                      .getPath());
                                          if (file.exists()) {
                                            if (file.delete()) {
                                              Toast.makeText(
                                                      appContext,
                                                      getString(
                                                          R.string
                                                              .deleted_successfully),
                                                      Toast.LENGTH_SHORT)
                                                  .show();
                                              // The list entry is removed only after the file
                                              // delete succeeds, so a failed delete leaves grid
                                              // and disk as they were.
                                              gridItems.remove(position);
                                              mAdapter.notifyDataSetChanged();

                                              if (gridItems.size() == 0)
                                                tvEmpty.setVisibility(
                                                    View.VISIBLE);

                                              // Posting the event makes each subscriber, this
                                              // fragment included, rebuild from disk; the detach
                                              // and attach then recreate this fragment's view.
                                              EventBus.getDefault()
                                                  .post(
                                                      new ScreenshotUpdatedEvent(
                                                          null, false));
                                              getFragmentManager()
                                                  .beginTransaction()
                                                  .detach(ScreenshotsFragment.this)
                                                  .attach(ScreenshotsFragment.this)
                                                  .commit();
                                            }
                                          }
                                        }
                                      }
                                    })
                                .show();
                            break;
                          case R.id.btnShare:
                            shareItem(item);
                            break;
                          // Cancel only closes the menu, still reporting the click as handled.
                          case R.id.btnCancel:
                            break;
                          default:
                            return onMenuItemClick(menuItem);
                        }

                        return true;
                      }
                    });
              }

              @Override
              public void shareClick(GridViewItem item, int position, ImageView moreImgv) {
                shareItem(item);
              }
            },
            new MyGridAdapter.ScreenshotItemClickListener() {
              @Override
              public void itemClick(GridViewItem item, int position) {
                // A folder item opens in place by rebuilding the grid from that folder; an image
                // opens full screen in ViewImageActivity.
                if (gridItems.get(position).isDirectory()) {
                  setGridAdapter(gridItems.get(position).getPath());
                } else {
                  Intent intent = new Intent(getContext(), ViewImageActivity.class);
                  intent.putExtra("image", gridItems.get(position).getPath());
                  startActivity(intent);
                }
              }
            });
    RecyclerView gridView = view.findViewById(R.id.gridView);

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      gridView.setLayoutManager(new GridLayoutManager(appContext, 2));
    } else {
      gridView.setLayoutManager(new GridLayoutManager(appContext, 4));
    }
    gridView.setAdapter(mAdapter);

  }

  /**
   * Shares one image through the system chooser with a subject and text carrying the current year.
   * The file is exposed through the FileProvider authority made of the package name plus
   * .fileprovider, not as a file path. Any exception, such as a path outside the provider's
   * configured folders, is only logged and nothing is shown.
   */
  public void shareItem(GridViewItem item) {
    FirebaseUtils.logEvents(requireContext(), StringConstants.SCREENSHOTS_SHARE_PRESS);
    String imgFilePath = item.getPath();
    try {
      File file = new File(imgFilePath);
      int flags;
      Uri uri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", file);
      Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
      // This single-uri extra is overwritten further down by the one-item list that
      // ACTION_SEND_MULTIPLE expects.
      share.putExtra(Intent.EXTRA_STREAM, uri);

      int year = Calendar.getInstance().get(Calendar.YEAR);
      String subject = getString(R.string.email_subject, year);
      String text = getString(R.string.email_text_screenshot_default, year, "com.evbenex.recorder");
      ArrayList<Uri> files = new ArrayList<>();
      files.add(uri);

      share.putExtra(Intent.EXTRA_SUBJECT, subject);
      share.putExtra(Intent.EXTRA_TEXT, text);
      share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
      // The wildcard type keeps the chooser from filtering receiving apps by image type.
      share.setType("*/*");

      Intent shareBroadcast = new Intent(requireContext(), VideoShareBroadcast.class);
      // FLAG_MUTABLE lets the chooser fill in the chosen app for VideoShareBroadcast.
      if (VERSION.SDK_INT >= VERSION_CODES.M) {

        flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

      } else {
        flags = PendingIntent.FLAG_UPDATE_CURRENT;
      }
      // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across shares and
      // refreshes its extras each time.
      PendingIntent pi = PendingIntent.getBroadcast(requireContext(), 0, shareBroadcast, flags);

      // The chooser overload with an IntentSender exists from API 22 on; older versions share
      // without the VideoShareBroadcast callback.
      if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP_MR1) {
        share = Intent.createChooser(share, "Share", pi.getIntentSender());
      } else {
        share = Intent.createChooser(share, "Share");
      }

      share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(share);
    } catch (Exception e) {
      Log.e("ShareTAG", e.getMessage());
    }
  }

  private boolean checkPermission() {
    int permissionState =
        ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    return permissionState == PackageManager.PERMISSION_GRANTED;
  }

  private void requestPermission() {
    ActivityCompat.requestPermissions(
        requireActivity(),
        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        PERMISSION_REQUEST_CODE);
  }

  private static final int PERMISSION_REQUEST_CODE = 10;

  /**
   * Copies the image into the public Pictures folder under its current name and has the media
   * scanner index the copy. WRITE_EXTERNAL_STORAGE is checked only on API 23 to 28; when it is
   * missing, the permission is requested and this call stops, so the user must choose download
   * again after granting.
   */
  private void downloadImage(GridViewItem item) {
    if (VERSION.SDK_INT >= VERSION_CODES.M && VERSION.SDK_INT < VERSION_CODES.Q) {
      if (!checkPermission()) {
        requestPermission();
        return;
      }
    }
    String path = item.getPath();
    File file = new File(path);
    // The name is everything after the last slash, so a path ending in /Screenshots/1700.jpg gives
    // 1700.jpg.
    String name = path.substring(path.lastIndexOf("/") + 1);
    String saveDirectory =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    File folder = new File(saveDirectory);
    if (!folder.exists()) {
      new File(saveDirectory).mkdirs();
    }
    File out = new File(saveDirectory, name);
    boolean copied = false;
    try {
      AppUtils.copyFile(file,out);
      copied = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // Success needs the copy to have finished, so a failed copy over an older file reports
      // nothing.
      if(copied && out.exists()) {
        Toast.makeText(requireContext(), getString(R.string.download_image_success),Toast.LENGTH_SHORT).show();
        MediaScannerConnection.scanFile(requireContext(),  new String[] { out.getAbsolutePath() }, null, null);
      }
    }
  }
  /**
   * Refuses when a regular file already has the new name; on success it tells the media scanner,
   * updates the adapter entry and refreshes the grid the same way delete does. For example, old
   * path /a/Screenshots/1700.jpg with newName holiday.jpg gives /a/Screenshots/holiday.jpg.
   */
  public  void rename(int position,String newName,String oldPath){
    // The image keeps its folder, which may be a subfolder of the screenshots folder.
    String folderPath = new File(oldPath).getParent() + "/";
    String newPath = folderPath + newName;
    File newFile = new File(newPath);
    if (newFile.exists()&& !newFile.isDirectory()) {
      String message = String.format(appContext.getString(R.string.toast_file_exists), newName);
      Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    } else {
      File oldFile = new File(oldPath);
      // A failed rename, for example onto a folder of that name, leaves everything as it was.
      if (!oldFile.renameTo(newFile)) {
        return;
      }
      addMedia(getContext(), newFile);
      mAdapter.renameSuccessListener(position, newPath);
      EventBus.getDefault().post(new ScreenshotUpdatedEvent(null, false));
      getFragmentManager()
              .beginTransaction()
              .detach(ScreenshotsFragment.this)
              .attach(ScreenshotsFragment.this)
              .commit();
    }
  }

  /**
   * Broadcasts a scan request for a single file so galleries pick up the new name; downloadImage
   * uses MediaScannerConnection for the same purpose.
   */
  public void addMedia(Context context, File file) {
    Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(file);
    scanFileIntent.setData(contentUri);
    context.sendBroadcast(scanFileIntent);
  }

  /**
   * Shows a rename dialog with the old name, without extension, selected so that typing replaces
   * it, and the .jpg suffix shown as fixed text beside the field. The keyboard is forced open so
   * the user can type at once.
   */
  public void renameFileDialog(int pos, String oldPath) {
    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
    LayoutInflater inflater = LayoutInflater.from(getContext());
    View view = inflater.inflate(R.layout.dialog_rename_file, null);
    EditText input = view.findViewById(R.id.new_name);

    TextView tv = view.findViewById(R.id.textView);
    tv.setText(".jpg");

    String oldName = AppUtils.getFileNameWithoutExtension(new File(oldPath));
    input.setText(oldName);

    input.setSelection(0, oldName.length());
    input.setSelectAllOnFocus(true);
    input.requestFocus();
    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    builder.setTitle(getContext().getString(R.string.dialog_title_rename));
    builder.setCancelable(true);
    builder.setPositiveButton(getContext().getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // Exceptions from rename are only logged, and the dialog closes either way.
        try {
          // Spaces at the ends are trimmed, and an empty entry keeps the old name.
          String newName = input.getText().toString().trim() + ".jpg";
          if (!newName.equals(".jpg")) {
            rename(pos,newName,oldPath);
          }
        } catch (Exception e) {
          Log.e("LOG_TAG", "exception", e);
        }
        dialog.cancel();
      }
    });
    builder.setNegativeButton(getContext().getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
      }
    });
    builder.setView(view);

    android.app.AlertDialog alert = builder.create();
    alert.show();
  }
  /**
   * Lists images and folders, sorts them oldest modified first and inserts each at the front, so
   * the result is newest first: files modified at times 1, 2 and 3 sort as 1, 2, 3 and end as 3,
   * 2, 1. Each image gets a thumbnail decoded for 200 by 200, and folder items carry no bitmap.
   * Callers check that the folder exists first, since listFiles returns null for a missing folder.
   */
  private List<GridViewItem> createGridItems(String directoryPath) {
    // List of GridViewItem objects
    List<GridViewItem> items = new ArrayList<>();

    File directory = new File(directoryPath);
    File[] files = directory.listFiles(new ImageFileFilter());

    Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);

    // Create a new grid item object and add it to the list
    for (File file : files) {
      GridViewItem gridItem;
      // A folder counts when its filtered listing is non-empty, and both images and subfolders
      // count.
      if (file.isDirectory() && file.listFiles(new ImageFileFilter()).length > 0) {
        gridItem = new GridViewItem(file.getAbsolutePath(), true, null);
        items.add(0, gridItem);
      } else {
        Bitmap image =
            BitmapHelper.decodeBitmapFromFile(file.getAbsolutePath(), 200, 200);
        gridItem = new GridViewItem(file.getAbsolutePath(), false, image);
        items.add(0, gridItem);
      }
    }

    return items;
  }

  /**
   * Matches only lower-case .jpg and .png endings, so a file named IMG.JPG is left out.
   */
  private boolean isImageFile(String filePath) {
    if (filePath.endsWith(".jpg") || filePath.endsWith(".png")) {
      return true;
    }
    return false;
  }

  /**
   * Always rebuilds from the top screenshots folder, so a subfolder being viewed is replaced by
   * the top level.
   */
  public void update() {
    if (appContext != null) {
      String folder = AppUtils.getImagesFolderPath(appContext) + "/" + getResources().getString(R.string.my_screenshot);
      File file = new File(folder);
      if (file.exists()) {
        tvEmpty.setVisibility(View.GONE);

        setGridAdapter(folder);
      } else {
        tvEmpty.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Accepts every directory and the files isImageFile matches; it serves both the listing and the
   * check whether a folder has content.
   */
  private class ImageFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
      if (file.isDirectory()) {
        // Show the directory
        return true;
      } else if (isImageFile(file.getAbsolutePath())) {
        // Show the image file
        return true;
      } else {
        // Do not show other file types
        return false;
      }
    }
  }
}

/*
 * Shows a list of Movie entries in a RecyclerView, one row per entry with its title, a video
 * thumbnail, date, description, duration and size. Taps on a row, on its share button and on each
 * entry of its popup menu are passed to the InterfaceSelectItem given to the constructor, which
 * performs the actual play, rename, delete and other actions. The adapter holds the caller's list
 * object itself, so the caller and the adapter see the same entries. After a rename,
 * renameSuccessListener updates one entry and asks the RecyclerView to rebind only that row.
 */
package com.evbenex.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.utils.FirebaseUtils;
import com.evbenex.recorder.utils.StringConstants;

import java.io.File;
import java.util.List;

public class MoviesAdapter extends RecyclerView.Adapter<MoviesAdapter.ViewHolder> {
    /**
     * Used to build popup menus and to log analytics events.
     */
    private Context mContext;
    LayoutInflater inflater;
    InterfaceSelectItem objInterface;
    List<Movie> downloadedList;

    /**
     * Menu callbacks get the row position taken when the popup opened; selectItem and share get
     * only the Movie.
     */
    public interface InterfaceSelectItem {
        public void selectItem(Movie item);

        public void menuPlay(Movie item, int pos);

        public void menuRename(Movie item, int pos);

        public void menuDelete(Movie item, int pos);

        public void menuDescription(Movie item, int pos);

        public void share(Movie item);

        public void menuDownload(Movie item, int pos);
    }

    public MoviesAdapter(Context mContext, List<Movie> downloadedMovies, InterfaceSelectItem objInterface) {
        this.downloadedList = downloadedMovies;
        this.mContext = mContext;
        this.objInterface = objInterface;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Looks up each child view once per inflated row, so rebinding a recycled row needs no further
     * view searches.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageButton listItem, btnShare;
        public ImageView thumbImage;

        public TextView txtTitle;
        public TextView tvDateTime;
        public TextView txtSize;
        public TextView txtDuration;
        public TextView textDescription;

        public ViewHolder(View view) {
            super(view);

            listItem = view.findViewById(R.id.menuid);
            txtTitle = view.findViewById(R.id.txtTitle);
            tvDateTime = view.findViewById(R.id.tvDateTime);
            txtSize = view.findViewById(R.id.textSize);
            txtDuration = view.findViewById(R.id.textDuration);
            textDescription = view.findViewById(R.id.textDescription);

            btnShare = view.findViewById(R.id.shareBtn);

            thumbImage = view.findViewById(R.id.imgIcon);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Movie movie = downloadedList.get(position);

        String movieName = movie.getName();
        holder.txtTitle.setText(movieName);

        File file = new File(movie.getPath());
        // A frame is decoded from the file on the UI thread at every bind; if none can be made the
        // result is null and the image is cleared, so a recycled row never keeps an earlier
        // thumbnail.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        holder.thumbImage.setImageBitmap(thumbnail);

        // The listener is rebuilt on each bind, so it captures the movie and file of the row's
        // current contents.
        holder.listItem.setOnClickListener(v -> {
            FirebaseUtils.logEvents(mContext, StringConstants.MOVIES_3DOTS_MENU);
            PopupMenu popup = new PopupMenu(mContext, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_menu, popup.getMenu());
            popup.show();
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                // The position is read once when the popup's listener is created, which is when
                // the menu opens, not when an item is clicked.
                final int pos = holder.getAbsoluteAdapterPosition();

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.MPlay) {
                        objInterface.menuPlay(downloadedList.get(pos), pos);
                        return true;
                    } else if (itemId == R.id.MRename) {
                        objInterface.menuRename(downloadedList.get(pos), pos);
                        return true;
                    } else if (itemId == R.id.MDownload) {
                        objInterface.menuDownload(downloadedList.get(pos), pos);
                        return true;
                    } else if (itemId == R.id.MDelete) {
                        objInterface.menuDelete(downloadedList.get(pos), pos);
                        return file.exists();
                    } else if (itemId == R.id.MDescription) {
                        objInterface.menuDescription(downloadedList.get(pos), pos);
                        return true;
                    } else if (itemId == R.id.MShare) {
                        FirebaseUtils.logEvents(mContext, StringConstants.MOVIES_SHARE_PRESS);
                        // Unlike the other entries, share uses the Movie captured at bind time
                        // rather than reading the list at pos.
                        objInterface.share(movie);
                        return true;
                    } else if (itemId == R.id.MCancel) {
                        // Cancel only consumes the click; the popup closes on any item click.
                        return true;
                    }
                    return onMenuItemClick(item);
                }
            });

        });
        holder.btnShare.setOnClickListener(v -> {
            FirebaseUtils.logEvents(mContext, StringConstants.MOVIES_SHARE_PRESS);
            objInterface.share(movie);
        });

        // A tap anywhere else on the row selects the movie.
        holder.itemView.setOnClickListener(v -> {
            objInterface.selectItem(movie);
        });

        // Each text field is set even when the value is null or empty, because views are recycled:
        // a row reused from a movie with a date would otherwise keep that old date.
        String addedDateTime = movie.getDateTime();
        if(!TextUtils.isEmpty(addedDateTime))
        	holder.tvDateTime.setText(addedDateTime.trim());
		else
        	holder.tvDateTime.setText("");

        // Same pattern as the date, but the description is shown untrimmed.
        String description = movie.getDescription();
		if(!TextUtils.isEmpty(description))
			holder.textDescription.setText(description);
		else
			holder.textDescription.setText("");

		String duration = movie.getDuration();
		if(!TextUtils.isEmpty(duration))
			holder.txtDuration.setText(duration);
		else
			holder.txtDuration.setText("");

		String size = movie.getSize();
		if(!TextUtils.isEmpty(size))
			holder.txtSize.setText(size);
		else
			holder.txtSize.setText("");
    }


    /**
     * The Movie at position is updated in place and set back into the list, then only that row is
     * rebound. position must be a valid index in downloadedList.
     */
    public void renameSuccessListener(int position, String name, String path, String descriptionPath) {
        // The rebind started by notifyItemChanged also rebuilds the thumbnail from the new path.
        Movie movie = downloadedList.get(position);
        movie.setName(name);
        movie.setPath(path);
        movie.setDescriptionPath(descriptionPath);
        downloadedList.set(position, movie);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so the caller must notify the adapter after
        // adding or removing entries.
        return downloadedList.size();
    }
}

package com.evbenex.recorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Binds screenshots and folders to grid cells. The list is held by reference, so changes the
 * caller makes show up once the matching notify call is made.
 */
public class MyGridAdapter extends RecyclerView.Adapter<MyGridAdapter.ViewHolder> {
    private final Context context;
    private final List<GridViewItem> items;
    private final ScreenshotMenuClickListener menuClickListener;
    private final ScreenshotItemClickListener itemClickListener;

    /** Actions of the more and share icons, which image files show and folders do not. */
    public interface ScreenshotMenuClickListener {
        void menuClick(GridViewItem item, int position, ImageView moreImgv);

        void shareClick(GridViewItem item, int position, ImageView moreImgv);
    }

    /** A tap on the cell itself, for files and folders alike. */
    public interface ScreenshotItemClickListener {
        void itemClick(GridViewItem item, int position);
    }

    public MyGridAdapter(Context context, List<GridViewItem> items, ScreenshotMenuClickListener menuClickListener,
            ScreenshotItemClickListener itemClickListener) {
        this.context = context;
        this.items = items;
        this.menuClickListener = menuClickListener;
        this.itemClickListener = itemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView more;
        final ImageView share;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grid_image);
            more = view.findViewById(R.id.grid_more);
            share = view.findViewById(R.id.grid_share);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GridViewItem item = items.get(position);
        // Every view is set on each bind because recycled cells keep the previous item's state.
        if (item.isDirectory()) {
            holder.image.setImageResource(R.drawable.folder_icon);
            holder.more.setVisibility(View.GONE);
            holder.share.setVisibility(View.GONE);
        } else {
            if (item.getImage() != null) {
                holder.image.setImageBitmap(item.getImage());
            } else {
                holder.image.setImageResource(R.drawable.image_placeholder);
            }
            holder.more.setVisibility(View.VISIBLE);
            holder.share.setVisibility(View.VISIBLE);
        }

        // Positions are read at click time so cells that moved since binding report the right one.
        holder.more.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                menuClickListener.menuClick(items.get(pos), pos, holder.more);
            }
        });
        holder.share.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                menuClickListener.shareClick(items.get(pos), pos, holder.more);
            }
        });
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAbsoluteAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                itemClickListener.itemClick(items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Points the item at position to its renamed file and rebinds that cell. */
    public void renameSuccessListener(int position, String newPath) {
        items.get(position).setPath(newPath);
        notifyItemChanged(position);
    }
}

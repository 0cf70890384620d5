/*
 * Binds a list of menu items to rows of a RecyclerView. Each row is inflated from
 * menu_player_item, and binding copies the item's text, icon and click listener onto that row.
 */
package com.evbenex.recorder.Youtube.ui.menu.defaultMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evbenex.recorder.R;
import com.evbenex.recorder.Youtube.ui.menu.MenuItem;

import java.util.List;

class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private final List<MenuItem> menuItems;
    private final Context context;


    /**
     * Keeps a reference to the caller's list rather than a copy, so items added or removed there
     * show only after the adapter is notified.
     */
    MenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        this.menuItems = menuItems;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the row gets layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_player_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind replaces the listener, so a recycled row never keeps the previous item's
        // action.
        holder.root.setOnClickListener(menuItems.get(position).getOnClickListener());
        holder.textView.setText(menuItems.get(position).getText());
        // The icon value is used as a drawable resource id and drawn at the text's left edge at
        // its intrinsic size.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, menuItems.get(position).getIcon()), null, null, null);
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final View root;
        final TextView textView;

        ViewHolder(View view) {
            super(view);
            root = view;
            textView = view.findViewById(R.id.text);
        }
    }
}

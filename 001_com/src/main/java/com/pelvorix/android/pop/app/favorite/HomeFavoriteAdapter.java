/*
 * Binds favorites from FavoriteManager into home-screen rows of icon and title, where a click
 * opens the favorite. The constructor takes a snapshot and registers an EventBus listener that
 * replaces it and redraws on each change.
 */
package com.pelvorix.android.pop.app.favorite;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.EventBus;
import com.pelvorix.fs.FileObject;

import java.util.List;

/**
 * Shows at most nine favorites from a snapshot list, reloaded whenever EventBus fires.
 */
public class HomeFavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private EventBus.Listener dataListener;

    private List<FileObject> favorites;

    public HomeFavoriteAdapter() {
        favorites = FavoriteManager.getInstance().getFavorites();
        dataListener = () -> reloadFavorites();
        EventBus.register(dataListener);
    }

    private void reloadFavorites() {
        favorites = FavoriteManager.getInstance().getFavorites();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 14 favorites show 9 items and 4 favorites show 4.
        return Math.min(favorites.size(), 9);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because FavoriteManager fills its list only with Favorite instances.
        Favorite favorite = (Favorite) favorites.get(position);
        FavoriteViewHolder favoriteHolder = (FavoriteViewHolder) holder;
        favoriteHolder.iconView.setImageDrawable(favorite.getIcon());
        favoriteHolder.titleView.setText(favorite.getTitle());
        // The listener captures this row's favorite, so a later rebind sets a new listener for the
        // new position.
        favoriteHolder.clickArea.setOnClickListener(v -> {
            favorite.open();
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout parameters of the XML root are not applied.
        View view = View.inflate(parent.getContext(), R.layout.home_favorite_layout, null);
        return new FavoriteViewHolder(view);
    }

    class FavoriteViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        View clickArea;

        public FavoriteViewHolder(@NonNull View itemView) {
            super(itemView);
            clickArea = itemView.findViewById(R.id.click_area);
            titleView = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.img_icon);
        }
    }
}

package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.favorite.HomeFavoriteAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;

/**
 * 文件收藏
 */
public class FavoriteHolder extends HomeViewHolder {
  private RecyclerView recyclerView;
  private TextView headerText;
  private HomeFavoriteAdapter adapter;
  private LinearLayout container;

  public FavoriteHolder(ViewGroup parent) {
    super(parent, R.layout.layout_card_content);
  }

  @Override
  protected void initView(View itemView) {
    recyclerView = itemView.findViewById(R.id.content_recycler);
    headerText = itemView.findViewById(R.id.header_title);
    container = itemView.findViewById(R.id.main_content_container);
  }

  public void bind(Object data) {
    container.setVisibility(View.VISIBLE);
    // The cast runs at tap time and requires the holder's context to be a FileExplorerActivity;
    // any other context throws ClassCastException on click.
    headerText.setOnClickListener(v -> ((FileExplorerActivity) context).openPath("favorite://"));
    // The adapter is created on the first bind and reused by later binds of the same holder.
    if (adapter == null) {
      adapter = new HomeFavoriteAdapter();
    }
    recyclerView.setAdapter(adapter);
    RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3);
    recyclerView.setLayoutManager(layoutManager);
  }
}

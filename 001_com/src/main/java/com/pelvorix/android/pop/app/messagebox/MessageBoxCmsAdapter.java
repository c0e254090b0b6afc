/*
 * Connects the card data held by CmsCardBaseAdapter to a RecyclerView for the message box. The
 * item count and view types come from the base class, and holders are created through it with a
 * placeholder as fallback. onDataLoaded passes load completion to a single DataChangeListener.
 * loadData returns an empty list on every call.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.cards.cardfactory.CmsCardBaseAdapter;
import com.pelvorix.android.pop.app.cleaner.viewholder.CleanResultCmsCardViewHolder;
import com.pelvorix.android.pop.app.cleaner.viewholder.CmsCardViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MessageBoxCmsAdapter extends CmsCardBaseAdapter<Object> {

	private Context context;

	/**
	 * At most one observer, and it may be null; onDataLoaded checks for that before calling it.
	 */
	private DataChangeListener listener;
	public MessageBoxCmsAdapter(Context context) {
		super(context);
		this.context = context;
	}

	public void setListener(DataChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return getItemSize();
	}

	@Override
	public int getItemViewType(int position) {
		return getCardType(position);
	}

	/**
	 * View type -1000 marks an item that is hidden instead of bound. An ad holder is bound only
	 * once: isSelected serves as its bound flag, so a later rebind of the same holder leaves the
	 * ad content as it is.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (getItemViewType(position) == -1000) {
			holder.itemView.setVisibility(View.GONE);
			return;
		}

		if (holder instanceof CmsCardViewHolder) {
			CmsCardViewHolder holder1 = (CmsCardViewHolder) holder;
			if (holder1.isAd()) {
				if (!holder1.isSelected()) {
					bindCard(holder, position);
					holder1.setSelected(true);
				}
			} else {
				bindCard(holder, position);
			}
		} else {
			bindCard(holder, position);
		}
	}

	/**
	 * If the base class cannot create a holder for the type, an empty TextView holder is returned,
	 * so RecyclerView never receives null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
		RecyclerView.ViewHolder holder = createCardViewHolder(viewGroup, type);
		return null == holder ? new RecyclerView.ViewHolder(new TextView(context)) {

		} : holder;
	}

	/**
	 * Casts context to Activity, so the adapter must be built with an Activity context, as
	 * MessageBoxActivity does.
	 */
	@Override
	public RecyclerView.ViewHolder createHolder(View customView, String tagString) {
		return new CleanResultCmsCardViewHolder((Activity) context, customView, tagString);
	}

	@Override
	public List loadData() {
		return new ArrayList();
	}

	/**
	 * Base handling runs first, so the listener runs only after the base class has processed the
	 * load.
	 */
	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		if (null != listener) {
			listener.onDataChanged();
		}
	}

	public interface DataChangeListener {
		void onDataChanged();
	}
}

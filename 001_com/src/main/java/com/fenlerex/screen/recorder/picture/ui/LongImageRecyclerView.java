/*
 * Builds a vertical list where each row wraps one view made by a main factory and, optionally, a
 * second "middle" view made by another factory, with the middle view placed so it straddles the
 * boundary with the next row. setupAdapter installs a LinearLayoutManager and an EntryAdapter and
 * returns that adapter. The public setAdapter and setLayoutManager overrides ignore their
 * argument, so the pair installed by setupAdapter stays in place. For each row the adapter
 * inflates a shared entry layout, puts the factories' views into its containers and binds them by
 * position. After a post it measures the middle container and sets overlapping margins.
 */
package com.fenlerex.screen.recorder.picture.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ResourceIds;
import app.core.ViewIds;

import java.util.List;

public class LongImageRecyclerView extends RecyclerView {
    public LongImageRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LongImageRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tips:
     * 1.不允许再给RecyclerView设置Adapter，请使用此方法返回的的adapter
     * 2.此方法内部会设置LayoutManager，不允许再设置
     *
     * @param mainAdapterFactory   可在adapter的onCreateViewHolder方法中创建各种类型的itemView
     *                             然后使用ItemHolder包装后返回
     * @param middleAdapterFactory 可在adapter的onCreateViewHolder方法中创建各种类型的middleView，
     *                             然后使用ItemHolder包装后返回。如果为null，则不设置middleView
     */
    public EntryAdapter setupAdapter(@NonNull ItemHolderFactory mainAdapterFactory,
                                     @Nullable ItemHolderFactory middleAdapterFactory,
                                     List<?> footer) {
        // The super calls are required because this class's own setLayoutManager and setAdapter do
        // nothing. Passing null to setItemAnimator switches item change animations off.
        super.setLayoutManager(new LinearLayoutManager(getContext()));
        EntryAdapter entryAdapter = new EntryAdapter(mainAdapterFactory, middleAdapterFactory);
        super.setAdapter(entryAdapter);
        setItemAnimator(null);
        return entryAdapter;
    }

    /**
     * 不允许使用此方法，若想要更改Adapter可通过{@link #setupAdapter}获取{@link EntryAdapter}
     * 然后调用{@link EntryAdapter#notifyDataSetChanged}即可通知改变的数据
     */
    @Override
    @Deprecated
    public void setAdapter(Adapter adapter) {

    }

    /**
     * 不允许使用此方法
     */
    @Override
    @Deprecated
    public void setLayoutManager(LayoutManager layout) {

    }

    /**
     * ItemViewHolder的工厂。用于适配器创建itemView
     */
    public static abstract class ItemHolderFactory<VH extends ItemHolder> {
        /**
         * @return 不允许返回null
         */
        public abstract VH createItemHolder(ViewGroup parent, int viewType);

        public abstract void bindItem(@NonNull VH viewHolder, int pos);

        /**
         * The adapter reads this both as its item count and, on every bind, to find the last
         * position, whose middle view is hidden, so it must reflect the current data at bind time.
         */
        public abstract int getCount();
    }

    /**
     * Pairs a factory-made view with the adapter position last bound to it. Rejecting a null view
     * in the constructor lets the adapter add itemView to a container without further checks.
     */
    public static class ItemHolder {
        public final View itemView;
        private int position;

        public ItemHolder(View itemView) throws NullPointerException {
            if (itemView == null) {
                throw new NullPointerException("View can not be null!");
            }

            this.itemView = itemView;
        }

        public int getPosition() {
            return position;
        }

        /**
         * onBindViewHolder calls this just before bindItem, so a factory can read the current
         * position from the holder.
         */
        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Holds the inflated entry layout's four views plus the holders from the factories.
     * middleHolder stays null when no middle factory was given.
     */
    public class EntryViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup entryContainer;
        public ViewGroup itemContainer;
        public ViewGroup middleContainer;
        public View emptySpace;
        public ItemHolder itemHolder;
        public ItemHolder middleHolder;

        public EntryViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class EntryAdapter extends RecyclerView.Adapter<EntryViewHolder> {
        private ItemHolderFactory mainFactory;
        private ItemHolderFactory middleFactory;

        EntryAdapter(ItemHolderFactory mainFactory, ItemHolderFactory middleFactory) {
            this.mainFactory = mainFactory;
            this.middleFactory = middleFactory;
        }

        @Override
        public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) throws NullPointerException {
            // Every row inflates the same entry layout whatever the viewType. viewType is only
            // forwarded to the factories so they can build different item views.
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceIds.durec_longimage_entry_item, parent, false);
            EntryViewHolder viewHolder = new EntryViewHolder(itemView);
            viewHolder.entryContainer = itemView.findViewById(ViewIds.longimage_entry_container);
            viewHolder.itemContainer = itemView.findViewById(ViewIds.longimage_entry_item_container);
            viewHolder.middleContainer = itemView.findViewById(ViewIds.longimage_entry_middle_container);
            viewHolder.emptySpace = itemView.findViewById(ViewIds.longimage_entry_empty_space);

            {
                // A null holder from a factory becomes an immediate NullPointerException here,
                // before its view would be dereferenced by addView.
                ItemHolder itemViewHolder = mainFactory.createItemHolder(parent, viewType);
                if (itemViewHolder == null) {
                    throw new NullPointerException("itemViewHolder is null");
                }
                viewHolder.itemHolder = itemViewHolder;
                viewHolder.itemContainer.addView(itemViewHolder.itemView);
            }

            // Without a middle factory the middle container is left empty and middleHolder stays
            // null; onBindViewHolder guards on the same condition.
            if (middleFactory != null) {
                ItemHolder middleHolder = middleFactory.createItemHolder(parent, viewType);
                if (middleHolder == null) {
                    throw new NullPointerException("middleHolder is null");
                }
                viewHolder.middleHolder = middleHolder;
                viewHolder.middleContainer.addView(middleHolder.itemView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(EntryViewHolder holder, int position) {
            holder.itemHolder.setPosition(position);
            mainFactory.bindItem(holder.itemHolder, position);
            if (middleFactory != null) {
                holder.middleHolder.setPosition(position);
                middleFactory.bindItem(holder.middleHolder, position);
                // The view is made invisible rather than gone, so the last row keeps the middle
                // view's space. For example, with a count of 5, only position 4 hides it.
                if (position == mainFactory.getCount() - 1) { //最后一个不显示middleView
                    holder.middleHolder.itemView.setVisibility(View.INVISIBLE);
                } else {
                    holder.middleHolder.itemView.setVisibility(View.VISIBLE);
                }
            }

            // The middle container's height is known only after layout, so the margin adjustment
            // is deferred with post instead of being done during the bind.
            post(new Runnable() {
                @Override
                public void run() {
                    adjustMiddleLayout(holder);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mainFactory.getCount();
        }

        /**
         * Makes the middle view straddle two rows. A negative bottom margin of half its height
         * pulls the next row up over it, and the empty space of the same half height reserves room
         * inside the entry. For example, a middle height of 40 px gives bottomMargin -20 and a 20
         * px empty space; 41 px gives the same values through integer division. The cast requires
         * entryContainer's layout params to be MarginLayoutParams.
         */
        private void adjustMiddleLayout(EntryViewHolder holder) {
            int middleHeight = holder.middleContainer.getHeight();
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) holder.entryContainer.getLayoutParams();
            layoutParams.bottomMargin = -middleHeight / 2;
            holder.entryContainer.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = holder.emptySpace.getLayoutParams();
            layoutParams2.height = middleHeight / 2;
            holder.emptySpace.setLayoutParams(layoutParams2);
        }
    }
}

/*
 * Builds a scrolling column of buttons, one per ExplorerMenuItem, inside a view inflated at
 * construction. setItems grows or shrinks a set of per-index ItemHolders kept in a SparseArray. It
 * binds each item's icon and title to its holder, then shows the list and scrolls to the bottom.
 * Holders are reused and never removed: surplus ones are hidden and shown again later. Clicks map
 * a holder's index tag back to the current item list and report the position, shifted by
 * indexOffset, to the subclass's onItemSelected.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.graphics.drawable.DrawableCompat;

import com.pelvorix.android.pop.esclasses.ESScrollView;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public abstract class MenuPanel
  implements MenuPopup.ItemsPanel
{
  private Context context;
  private int indexOffset;
  private int itemCount;
  private SparseArray<ItemHolder> holders;
  private ESScrollView scrollView;
  private View rootView;
  private View loadingView;
  private View errorView;
  private LinearLayout itemContainer;
  private ThemeManager theme;
  /**
   * For indexOffset 5, tapping the holder tagged 2 calls performClick on items[2] and then
   * onItemSelected(7, item).
   */
  private View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      int index = ((Integer)view.getTag()).intValue();
      ExplorerMenuItem item = getItem(index);
      if (item != null)
      {
        item.performClick();
        MenuPanel.this.onItemSelected(MenuPanel.this.indexOffset + index, item);
      }
    }
  };
  /**
   * Items without an action listener show their title, or their sort-key string, as a toast.
   * Returning true consumes the event, so no click follows.
   */
  private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener()
  {
    public boolean onLongClick(View view)
    {
      int index = ((Integer)view.getTag()).intValue();
      ExplorerMenuItem item = getItem(index);
      if (item != null) {
        if (item.getActionListener() == null)
        {
          CharSequence title = item.getTitle();
          if (title == null) {
            title = context.getString(item.getSortKey());
          }
          ToastUtils.show(context, title, 0);
        }
        else
        {
          item.performAction();
        }
      }
      return true;
    }
  };
  
  public MenuPanel(Context context, int indexOffset)
  {
    this.holders = new SparseArray();
    this.context = context;
    this.indexOffset = indexOffset;
    this.theme = ThemeManager.getInstance();
    initViews();
  }
  
  @Override
  public View getView()
  {
    return this.rootView;
  }
  
  /**
   * Starts empty, so getItem returns null until setItems supplies a list.
   */
  protected List<ExplorerMenuItem> items = new LinkedList();
  
  /**
   * The new list is kept by reference. Holder j always binds items.get(j), which keeps holder tags
   * and item indices in step.
   */
  @Override
  public void setItems(List<ExplorerMenuItem> newItems)
  {
    this.items = newItems;
    int count = this.items.size();
    if (count != this.itemCount) {
      updateItemCount(count);
    }
    for (int j = 0; j < count; j++)
    {
      ItemHolder holder = (ItemHolder)this.holders.get(j);
      bindItem((ExplorerMenuItem)this.items.get(j), holder, j == 0);
    }
    showList();
  }
  
  private void bindItem(ExplorerMenuItem item, ItemHolder holder, boolean first)
  {
    Context localContext = this.context;
    int iconSize = localContext.getResources().getDimensionPixelSize(2131165393);
    Button button = holder.button;
    Drawable icon = item.getIcon();
    // An item with no icon gets a tinted theme drawable chosen by group key and keeps it through
    // applyIcon, so later binds take the other branches.
    if (icon == null)
    {
      icon = this.theme.getDrawable(item.getGroupKey());
      icon = DensityUtils.tintDrawable(icon, this.theme.getColor(2131100488));
      item.applyIcon(icon);
    }
    else if ((icon instanceof DrawableWrapper))
    {
      DrawableCompat.setTint(icon, this.theme.getColor(2131100488));
    }
    else
    {
      DensityUtils.tintDrawable(icon, this.theme.getColor(2131100488));
    }
    Drawable callbackDrawable = null;
    // The right-hand drawable is cached on the item after the first load and scaled to the icon
    // height, keeping its aspect ratio. For example, intrinsic 48x24 with iconSize 24 gives width
    // 48. A missing resource leaves no drawable.
    if (item.isCallbackVisible())
    {
      callbackDrawable = item.getIconDrawable();
      if (callbackDrawable == null) {
        try
        {
          callbackDrawable = localContext.getResources().getDrawable(item.getIconRes());
          float ratio = callbackDrawable.getIntrinsicWidth() * 1.0F / callbackDrawable.getIntrinsicHeight();
          float size = iconSize;
          int width = (int)(size * (1.0F * ratio));
          callbackDrawable.setBounds(0, 0, width, iconSize);
          item.setIconDrawable(callbackDrawable);
        }
        catch (Resources.NotFoundException e) {}
      }
    }
    // setCompoundDrawables draws with the drawables' own bounds, which is why both bounds are set
    // first.
    icon.setBounds(0, 0, iconSize, iconSize);
    button.setCompoundDrawables(icon, null, callbackDrawable, null);
    CharSequence title = item.getTitle();
    // Without a title, the sort key is used as a string resource id.
    if (title == null) {
      button.setText(item.getSortKey());
    } else {
      button.setText(title);
    }
    holder.show();
  }
  
  /**
   * Shrinking hides holders from count up to the old count. Growing shows existing holders again
   * or creates new ones, and itemCount then records the new count.
   */
  private void updateItemCount(int count)
  {
    int i = this.itemCount;
    if (i > count) {
      for (int j = count; j < this.itemCount; j++)
      {
        ItemHolder holder = (ItemHolder)this.holders.get(j);
        holder.hide();
      }
    } else {
      for (int j = i; j < count; j++)
      {
        ItemHolder holder = (ItemHolder)this.holders.get(j);
        if (holder == null)
        {
          ItemHolder newHolder = createHolder(j);
          this.holders.put(j, newHolder);
          // Full-width rows (-1 is MATCH_PARENT) with a height from a dimension resource.
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, this.context.getResources().getDimensionPixelSize(2131165429));
          // Each new holder goes in at child 0, so rows stack in descending index order and item 0
          // sits at the bottom, where showList scrolls.
          this.itemContainer.addView(newHolder.itemView, 0, layoutParams);
        }
        else
        {
          holder.show();
        }
      }
    }
    this.itemCount = count;
  }
  
  protected ItemHolder createHolder(int position)
  {
    LinearLayout itemLayout = (LinearLayout)ThemedLayoutInflater.from(this.context).inflate(2131493367, null);
    Button button = (Button)itemLayout.findViewById(2131296718);
    ItemHolder holder = new ItemHolder();
    holder.itemView = itemLayout;
    holder.button = button;
    // The tag fixes the holder's index for its lifetime; both click listeners read it back.
    holder.itemView.setTag(Integer.valueOf(position));
    holder.itemView.setOnClickListener(this.itemClickListener);
    holder.itemView.setOnLongClickListener(this.itemLongClickListener);
    return holder;
  }
  
  private void initViews()
  {
    this.rootView = ThemedLayoutInflater.from(this.context).inflate(2131493671, null);
    this.scrollView = ((ESScrollView)this.rootView.findViewById(2131297342));
    this.loadingView = this.rootView.findViewById(2131298572);
    this.errorView = this.rootView.findViewById(2131298571);
    this.scrollView.getView();
    this.scrollView.setOnScrollListener(new ESScrollView.ScrollListener()
    {
      @Override
      public void onReachTop() {}
      
      @Override
      public void onReachBottom() {}
      
      @Override
      public void onScrolling() {}
    });
    this.itemContainer = ((LinearLayout)this.rootView.findViewById(2131297341));
  }
  
  /**
   * Any failure, such as an out-of-range index, gives null.
   */
  public ExplorerMenuItem getItem(int position)
  {
    try
    {
      return (ExplorerMenuItem)this.items.get(position);
    }
    catch (Exception e) {}
    return null;
  }
  
  public void showList()
  {
    // Visibility 0 shows the items, and 8 removes the loading and error views from layout.
    this.itemContainer.setVisibility(0);
    ESScrollView.scrollToBottom(this.scrollView, this.itemContainer);
    this.loadingView.setVisibility(8);
    this.errorView.setVisibility(8);
  }
  
  public void refreshScroll()
  {
    ESScrollView.scrollToBottom(this.scrollView, this.itemContainer);
  }
  
  public void onHide() {}
  
  /**
   * Receives the position with indexOffset added, not the raw index.
   */
  public abstract void onItemSelected(int position, ExplorerMenuItem item);
  
  /**
   * Wraps one inflated row and its button. hide sets the row to GONE and show makes it visible
   * again.
   */
  public class ItemHolder
  {
    private View itemView;
    private Button button;
    
    public ItemHolder() {}
    
    public void hide()
    {
      this.itemView.setVisibility(8);
    }
    
    public void show()
    {
      this.itemView.setVisibility(0);
    }
  }
}

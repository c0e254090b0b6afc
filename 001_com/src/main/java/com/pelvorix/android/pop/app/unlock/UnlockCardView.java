/*
 * Card view for a single lock. It inflates the card layout, styles it according to its entry
 * point, and on bind takes its texts from UnlockCardFactory and chooses between an obtained state
 * and a locked state. In the obtained state a click goes straight to onCardClickListener. In the
 * locked state the click listener is whatever UnlockManager.requestUnlock returns for a request
 * whose payload later calls that same listener. The recorded-result flag in the manager's lock
 * store is cleared when the obtained state is shown, or when the locked path's payload runs.
 */
package com.pelvorix.android.pop.app.unlock;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.info.InfoUnlockCard;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import app.core.LockItem;

public class UnlockCardView extends LinearLayout {
    /**
     * Public, and read when a click happens rather than at bind time, so it may be assigned before
     * or after bind.
     */
    public OnCardClickListener onCardClickListener;
    private RoundedImageView iconView;
    private TextView titleView;
    private TextView buttonView;
    private TextView messageView;
    /**
     * Entry-point tag. "home" selects themed styling, and the value is also passed into unlock
     * requests and trace routes.
     */
    private String from;

    public interface OnCardClickListener {
        void onCardClick(LockItem lock);
    }

    public UnlockCardView(Context context, String from) {
        super(context);
        // Must be set before initView, which reads it to choose the styling.
        this.from = from;
        initView();
    }

    private void initView() {
        // Inflated with a null root, so the layout's own root params are not applied. The addView
        // call below supplies full-width, wrap-content params instead.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.module_unlock_card_layout, null);

        View layout = view.findViewById(R.id.card_layout);
        iconView = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        messageView = view.findViewById(R.id.message);
        buttonView = view.findViewById(R.id.button);
        // Only the exact value "home" uses the ThemeManager's drawable and colors; any other
        // value, null or empty, uses fixed resources. Both branches use the same color ids and
        // differ only in whether those go through the theme manager.
        if (!TextUtils.isEmpty(from) && from.equals("home")) {
            layout.setBackgroundDrawable(FexApplication.getInstance().getThemeManager().getDrawable(R.drawable.new_app_unlock_card_bg));
            titleView.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.new_app_unlock_title_text_color));
            messageView.setTextColor(FexApplication.getInstance().getThemeManager().getColor(R.color.new_app_unlock_message_text_color));
        } else {
            layout.setBackgroundResource(R.drawable.app_unlock_card_bg);
            titleView.setTextColor(view.getResources().getColor(R.color.new_app_unlock_title_text_color));
            messageView.setTextColor(view.getResources().getColor(R.color.new_app_unlock_message_text_color));
        }

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void bind(LockItem lockItem) {
        // For an unknown lock id the card carries no values, which is why each setter below is
        // guarded by an emptiness or positivity check.
        InfoUnlockCard card = UnlockCardFactory.buildCard(lockItem.getLockId());
        if (card != null) {
            String title = card.title;
            int iconResId = card.iconId;
            String msg = card.msg;
            String result = card.result;
            String btnText = card.btn;

            // Read before branching because the obtained path clears it. A recorded result forces
            // the obtained state even if the lock is still unlockable.
            boolean resultFlag = UnlockManager.getInstance().getLockStore().isResultRecorded(lockItem.getLockId());
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            }
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            // Example: a lock that is no longer unlockable shows result and the obtained label on
            // every bind. An unlockable lock with a recorded result shows them once, and after the
            // clear its next bind returns to msg and btn.
            if (resultFlag || !lockItem.isUnlockable()) {
                UnlockManager.getInstance().getLockStore().clearResult(lockItem.getLockId());
                if (!TextUtils.isEmpty(result)) {
                    messageView.setText(result);
                }
                buttonView.setText(R.string.app_unlock_obtained);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onCardClickListener != null) {
                            onCardClickListener.onCardClick(lockItem);
                        }
                    }
                });
                // Statistics failures are caught so they cannot abort binding.
                try {
                    StatisticsManager.getInstance().logEventValue("unlockedcard_show", "show");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                if (!TextUtils.isEmpty(msg)) {
                    messageView.setText(msg);
                }
                if (!TextUtils.isEmpty(btnText)) {
                    buttonView.setText(btnText);
                }
                // Locked path: the request carries this view's context, the lock id and from, plus
                // a trace route built from the same two values.
                UnlockManager.UnlockRequest request = new UnlockManager.UnlockRequest();
                request.setContext(getContext());
                request.setLockId(lockItem.getLockId());
                request.setFrom(from);
                request.setRoute(TraceRoute.create(from, lockItem.getLockId()));
                // Payload handed to UnlockManager. When invoked, it clears any recorded result
                // before forwarding to onCardClickListener.
                request.setPayload(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnlockManager.getInstance().getLockStore().clearResult(lockItem.getLockId());
                        if (onCardClickListener != null) {
                            onCardClickListener.onCardClick(lockItem);
                        }
                    }
                });
                // The return value of requestUnlock is cast to OnClickListener. It must be one, or
                // null, for this request, or a ClassCastException is thrown here.
                setOnClickListener((OnClickListener) UnlockManager.getInstance().requestUnlock(request));
            }
        }
    }
}

/*
 * Sets up a card with three entry points: an APK share link, a send button and a receive button.
 * Each starts its own activity and logs a click event under the "sender" statistics key. initViews
 * does all the work for the inflated layout, and bind is empty, so the card shows the same content
 * at every position.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.ApkShareActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferReceiveActivity;
import com.pelvorix.android.pop.app.filetransfer.TransferFileSelectActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.util.HotspotManager;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.android.view.FileTransferPageView;

public class SendAndReceiveViewHolder extends FileTransferViewHolder {

    private Button sendButton;
    private Button receiveButton;
    private TextView installButton;

    public SendAndReceiveViewHolder(Context context) {
        super(context, R.layout.send_and_receive_view);
    }

    @Override
    protected void initViews(View rootView) {

        // Forces the card to full width, creating wrap-content params when the view has none yet.
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(lp);
        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        sendButton = (Button) rootView.findViewById(R.id.file_transfer_send);

        // The cast requires the send button's parent in send_and_receive_view to be a
        // LinearLayout, and the margin is written into the existing params object.
        LinearLayout.LayoutParams buttonlp = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        buttonlp.topMargin = context.getResources().getDimensionPixelSize(R.dimen.y5);

        receiveButton = (Button) rootView.findViewById(R.id.file_transfer_receive);

        installButton = (TextView) rootView.findViewById(R.id.install_btn);
        installButton.setText(ViewUtils.getString(R.string.send_transfer_apk));

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ApkShareActivity.class));

                StatisticsManager.getInstance().logValue("sender", "install_click");

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The hotspot check runs on a separate thread, and the activity is started right
                // away without waiting for it. If a hotspot is on, its config is stored in
                // FileTransferPageView.savedHotspotConfig before the hotspot is stopped.
                new Thread() {
                    @Override
                    public void run() {
                        if (HotspotManager.isHotspotEnabled()) {
                            FileTransferPageView.savedHotspotConfig = HotspotManager.getHotspotConfig();
                            HotspotManager.stopHotspot();
                        }
                    }
                }.start();

                Intent intent = new Intent(context, TransferFileSelectActivity.class);
                context.startActivity(intent);

                StatisticsManager.getInstance().logValue("sender", "send_click");
            }
        });

        receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FileTransferReceiveActivity.class);
                context.startActivity(intent);

                StatisticsManager.getInstance().logValue("sender", "receive_click");
            }
        });

    }

    /**
     * Nothing to bind, as the card has no per-item data.
     */
    @Override
    public void bind(Object object) {

    }
}

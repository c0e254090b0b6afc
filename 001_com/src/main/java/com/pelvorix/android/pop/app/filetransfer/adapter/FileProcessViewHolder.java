/*
 * Binds one file row of the transfer list and forwards taps on its action button. bind picks the
 * file to show and derives its name. It then sets the icon, size text, status text, progress bar
 * and button for the row's status code. Each branch sets the views it relies on, because holders
 * are recycled across rows. A button press reaches the adapter through ActionListener with the
 * current adapter position, which FileProcessAdapter turns into a cancel or resume request.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.premium.newui.DebouncedClickListener;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.ViewUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.FileIconHelper;

import java.io.File;
import java.util.Objects;

public class FileProcessViewHolder extends RecyclerView.ViewHolder {
    private ActionListener actionListener;
    private final ImageView actionButton;
    private final ImageView icon;
    private final TextView nameView;
    private final ProgressBar progressBar;
    private final TextView sizeView;
    private final TextView statusView;

    public FileProcessViewHolder(View itemView) {
        super(itemView);
        this.icon = (ImageView) itemView.findViewById(R.id.icon);
        this.nameView = (TextView) itemView.findViewById(R.id.name);
        this.sizeView = (TextView) itemView.findViewById(R.id.size);
        this.statusView = (TextView) itemView.findViewById(R.id.statusTV);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        this.actionButton = (ImageView) itemView.findViewById(R.id.btn_cancel);
        this.actionButton.setOnClickListener(new DebouncedClickListener(1500L) {
            @Override // com.pelvorix.android.pop.app.premium.newui.DebouncedClickListener
            public void onSafeClick(View v) {
                int pos = FileProcessViewHolder.this.getAdapterPosition();
                // A negative position (NO_POSITION) means the holder is no longer tied to an
                // adapter row, so the press is ignored.
                if (pos < 0) {
                    return;
                }
                if (FileProcessViewHolder.this.actionListener != null) {
                    FileProcessViewHolder.this.actionListener.onAction(pos, FileProcessViewHolder.this);
                }
            }
        });
    }

    @SuppressLint({"SetTextI18n"})
    public void bind(Context context, ListItem item, boolean sending, boolean cancellable) {
        // The file to show comes from the row, or else from its TransferItem. A restartable
        // transfer uses the local file at the remote full path, and any other transfer uses the
        // send item's file. With neither, only the name text is set, and the other views keep what
        // they last showed.
        FileObject displayFile = item.file;
        if (displayFile == null) {
            if (item.transferItem == null) {
                this.nameView.setText(R.string.transfer_file_in_progress);
                return;
            }
            if (item.transferItem.isRestartable()) {
                displayFile = new LocalFileObject(new File(item.transferItem.getRemote().fullPath));
            } else {
                displayFile = item.transferItem.getSendItem().file;
            }
        }
        // The name falls back to the last segment of the display path, and a displayname extra
        // overrides both; a leading slash is then dropped.
        String displayName = displayFile.getName();
        if (displayName == null) {
            displayName = PathUtils2.getFileName(displayFile.getDisplayPath());
        }
        if (displayFile.getExtra("displayname") != null) {
            displayName = (String) displayFile.getExtra("displayname");
        }
        Object objRequireNonNull = Objects.requireNonNull(displayName);
        if ((displayName instanceof String) && ((String) objRequireNonNull).startsWith("/")) {
            displayName = displayName.substring(1);
        }
        this.nameView.setText(displayName);
        ViewUtils.setVisible(this.nameView);
        ViewUtils.setVisible(this.sizeView);
        // Finished rows get a full bar that is then hidden, a cleared and hidden status text, a
        // hidden button, and the total as the size.
        if (item.status == 3) {
            IconLoader.loadIcon(displayFile, this.icon);
            this.progressBar.setProgress(this.progressBar.getMax());
            ViewUtils.setGone(this.progressBar);
            ViewUtils.setInvisible(this.actionButton);
            ViewUtils.setVisible(this.statusView);
            this.statusView.setText("");
            ViewUtils.setGone(this.statusView);
            this.sizeView.setText(FileUtils.formatSize(item.total));
        } else if (item.status == 2) {
            ViewUtils.setVisible(this.progressBar);
            // useFileIcon picks the type icon from FileIconHelper instead of loading the entry's
            // own icon.
            if (item.useFileIcon) {
                this.icon.setImageResource(FileIconHelper.getIconResId(displayFile));
            } else {
                IconLoader.loadIcon(displayFile, this.icon);
            }
            if (cancellable) {
                ViewUtils.setVisible(this.actionButton);
                this.actionButton.setImageResource(R.drawable.btn_icon_pause);
            } else {
                ViewUtils.setInvisible(this.actionButton);
            }
            String speed = FileUtils.formatSize(item.speed) + "/s";
            String totalStr = item.total > 0 ? FileUtils.formatSize(item.total) : "-";
            // The size shows "done/total" when the row can be cancelled or uses a loaded icon; a
            // non-cancellable row with a type icon shows only the bytes done.
            String text = (cancellable || !item.useFileIcon) ? FileUtils.formatSize(item.transferred) + "/" + totalStr : FileUtils.formatSize(item.transferred);
            this.sizeView.setText(text);
            ViewUtils.setVisible(this.statusView);
            this.statusView.setText(speed);
            // Example: transferred 25, total 100 and bar max 100 give 0.25 * 100 = 25. With total
            // 0 the size shows "-" and the bar keeps its previous progress.
            if (item.total > 0) {
                float progres = ((item.transferred * 1.0f) / item.total) * 1.0f;
                ProgressBar progressBar = this.progressBar;
                progressBar.setProgress((int) (progres * progressBar.getMax()));
            }
        } else if (item.status == 1) {
            if (item.useFileIcon) {
                this.icon.setImageResource(FileIconHelper.getIconResId(displayFile));
            } else {
                IconLoader.loadIcon(displayFile, this.icon);
            }
            ViewUtils.setVisible(this.sizeView);
            ViewUtils.setVisible(this.nameView);
            ViewUtils.setVisible(this.progressBar);
            ViewUtils.setVisible(this.actionButton);
            this.progressBar.setProgress(0);
            this.actionButton.setImageResource(R.drawable.btn_icon_pause);
            if (item.transferItem != null) {
                ViewUtils.setVisible(this.statusView);
                this.sizeView.setText("0/" + FileUtils.formatSize(item.transferItem.length));
                this.statusView.setText(R.string.transfer_file_in_progress);
            } else {
                ViewUtils.setGone(this.statusView);
                this.sizeView.setText(R.string.transfer_file_in_progress);
            }
        } else if (item.status == 4) {
            ViewUtils.setVisible(this.progressBar);
            if (item.useFileIcon) {
                this.icon.setImageResource(FileIconHelper.getIconResId(displayFile));
            } else {
                IconLoader.loadIcon(displayFile, this.icon);
            }
            // Failed restartable transfers get no button; other failed rows show the resume icon,
            // which the adapter maps to a resume request.
            if (item.transferItem != null && item.transferItem.isRestartable()) {
                ViewUtils.setInvisible(this.actionButton);
            } else {
                ViewUtils.setVisible(this.actionButton);
                this.actionButton.setImageResource(R.drawable.btn_icon_resume);
            }
            ViewUtils.setVisible(this.statusView);
            this.statusView.setText(R.string.transfer_failed);
        } else if (item.status == 5) {
            if (item.useFileIcon) {
                this.icon.setImageResource(FileIconHelper.getIconResId(displayFile));
            } else {
                IconLoader.loadIcon(displayFile, this.icon);
            }
            if (item.transferItem != null && item.transferItem.isRestartable()) {
                ViewUtils.setInvisible(this.actionButton);
            } else {
                ViewUtils.setVisible(this.actionButton);
                this.actionButton.setImageResource(R.drawable.btn_icon_resume);
            }
            ViewUtils.setVisible(this.statusView);
            ViewUtils.setVisible(this.progressBar);
            this.progressBar.setProgress(0);
            this.statusView.setText(R.string.transfer_interupted);
            ViewUtils.setVisible(this.sizeView);
            this.sizeView.setText("0/" + FileUtils.formatSize(item.transferItem.length));
        } else {
            // Statuses outside 1 to 5 throw instead of leaving the row half bound.
            throw new IllegalStateException("unknown item.status " + item.status);
        }
        // Applied last so it overrides any branch that showed the button.
        if (!cancellable) {
            ViewUtils.setInvisible(this.actionButton);
        }
    }

    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Called with the adapter position at press time and with this holder.
     */
    public interface ActionListener {
        void onAction(int index, FileProcessViewHolder holder);
    }

}

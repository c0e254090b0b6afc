/*
 * Shows one file handed in by an intent and offers open, share, copy and property actions on it.
 * onCreate binds the views, then builds a TransferPresenterImpl from the launch intent and calls
 * start. start resolves the file and reports back through setProcessing, showFileInfo or
 * handleIntent. Button clicks are routed by view id to the matching presenter method and logged as
 * tracking events.
 */
package com.pelvorix.android.pop.app.transferstation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.fs.FileObject;

import app.core.FileIconHelper;

public class FileTransferStationActivity extends HomeAsBackActivity implements TransferStationView, View.OnClickListener {
    private ImageView iconView;
    private TextView pathText;
    private TextView nameText;
    private TextView openButton;
    private TextView shareButton;
    private TextView copyButton;
    private TextView propertyButton;
    private TransferPresenter presenter;
    private boolean stateSaved = false;
    private Toolbar toolbar;

    @Override
    public void setProcessing(boolean isProcessing) {
        // The presenter passes true for APK files, so the open button reads as processing instead
        // of open.
        if (isProcessing) {
            openButton.setText(R.string.processing);
        } else {
            openButton.setText(R.string.open);
        }
    }

    @Override
    public void showFileInfo(final FileObject fileItem, final String path, final String name) {
        // The presenter passes the file name as path and the formatted size as name, so pathText
        // shows the name and nameText the size. A thumbnail is loaded when the helper reports one,
        // otherwise the icon for the file type.
        int type = FileIconHelper.getIconType(fileItem);
        if (FileIconHelper.hasThumbnail(fileItem)) {
            IconLoader.loadThumbnail(fileItem.getDisplayPath(), iconView, fileItem, type);
        } else {
            IconLoader.loadTypeIcon(type, iconView, fileItem);
        }
        pathText.setText(path);
        nameText.setText(name);
    }

    @Override
    public void handleIntent(Intent i) {
        // All four actions are disabled first. Open is re-enabled only when the intent carries a
        // data URI, which is shown as the path and handed to presenter.openFile. A null intent or
        // missing data leaves every button disabled and shows an operation-failed toast.
        openButton.setEnabled(false);
        shareButton.setEnabled(false);
        copyButton.setEnabled(false);
        propertyButton.setEnabled(false);
        if (i != null) {
            Uri data = i.getData();
            if (data != null) {
                pathText.setText(data.toString());
                openButton.setEnabled(true);
                presenter.openFile(FileTransferStationActivity.this);
                return;
            }
        }
        ToastUtils.show(R.string.operation_failed);
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.openBtn) {
            presenter.openFile(this);
            EventTracker.logEvent("fileTransferStation", "open");
        } else if (id == R.id.shareBtn) {
            presenter.shareFile(this);
            EventTracker.logEvent("fileTransferStation", "share");
        } else if (id == R.id.copyBtn) {
            presenter.chooseCopyDestination(this);
            EventTracker.logEvent("fileTransferStation", "copy");
        } else if (id == R.id.propertyBtn) {
            presenter.showProperties(this);
            EventTracker.logEvent("fileTransferStation", "property");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class refuses creation, no layout or fields are set up, so every view
        // field stays null.
        if (!canContinueCreate()) {
            return;
        }
        setContentView(R.layout.file_transfer_activity);
        setTitle(getString(R.string.file_transfer_title));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iconView = (ImageView) findViewById(R.id.icon);
        pathText = (TextView) findViewById(R.id.path);
        nameText = (TextView) findViewById(R.id.name);
        openButton = (TextView) findViewById(R.id.openBtn);
        openButton.setOnClickListener(this);
        shareButton = (TextView) findViewById(R.id.shareBtn);
        shareButton.setOnClickListener(this);
        copyButton = (TextView) findViewById(R.id.copyBtn);
        copyButton.setOnClickListener(this);
        propertyButton = (TextView) findViewById(R.id.propertyBtn);
        propertyButton.setOnClickListener(this);
        // The presenter's constructor already calls setPresenter on this view, so this assignment
        // sets the same instance. start runs only after all views are bound because it may call
        // showFileInfo, setProcessing or handleIntent, which touch them.
        presenter = new TransferPresenterImpl(this, getIntent());
        presenter.start();
        // This is logged after start so the page event gets the resolved display path, the raw
        // URI, or unknown.
        EventTracker.logPage("fileTransferStation", presenter.getDisplayPath());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Set in onSaveInstanceState and cleared on restore. While it is set, the home item is not
        // handled here and goes to the superclass instead of calling finish.
        if (this.stateSaved) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.stateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        this.stateSaved = true;
    }

    @Override
    public void setPresenter(TransferPresenter presenter) {
        this.presenter = presenter;
    }
}

/*
 * Base fragment that inflates a subclass layout, hands the view and activity-ready steps to
 * abstract hooks, and runs data loading off the main thread. Android calls onCreateView, then
 * onViewCreated (which calls onViewReady), then onActivityCreated (which calls initViews and sets
 * the title). A subclass calls reload to run loadInBackground on a worker thread, after which
 * onDataLoaded runs on the main thread.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelvorix.android.pop.FexApplication;

public abstract class AbsBaseFragment extends Fragment {

    /**
     * The most recent load; each reload replaces it and onDestroy cancels it.
     */
    private LoadTask loadTask;

    /**
     * Cancels the previous load first. A cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so a stale load never reaches onDataLoaded.
     */
    protected void reload() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadTask();
        loadTask.start();
    }

    /**
     * Runs on a worker thread, so implementations must not touch views here.
     */
    protected void loadInBackground(){
    }

    /**
     * Runs on the main thread after a load that was not cancelled, and only while the activity
     * exists and is not finishing.
     */
    protected void onDataLoaded() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        getActivity().setTitle(getTitleText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewReady(view);
    }

    /**
     * Returns true when the fragment consumed the back press; the base consumes none.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void bindTitleViews(TextView leftText, TextView rightText) {
    }

    protected Resources appResources() {
        return FexApplication.getAppContext().getResources();
    }

    protected String getResString(int id) {
        return appResources().getString(id);
    }

    protected Intent getActivityIntent() {
        return getActivity().getIntent();
    }

    protected abstract void initViews();

    protected abstract String getTitleText();

    protected abstract int getLayoutId();

    protected abstract void onViewReady(View view);

    private class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            loadInBackground();
            return null;
        }

        @SuppressLint("InlinedApi")
        protected void start(){
            // The pool executor lets loads run in parallel; plain execute uses a serial executor
            // on these versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                execute();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // The fragment may be detached or its activity closing by the time the load ends, so
            // UI updates are skipped.
            if(getActivity() == null || getActivity().isFinishing()){
                return;
            }

            onDataLoaded();
        }
    }
}

/*
 * Runs a subclass's doWork on the background thread. Then, on the UI thread, it hides the optional
 * progress popup and reports to the callback: the result comes through a ResultHolder, and any
 * thrown exception is kept and reported as a failure instead.
 */
package app.core;

import android.os.AsyncTask;

public abstract class CallbackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private Exception error;
    private Callback2<Result> callback;
    private Popup progressDialog;

    protected abstract void doWork(ResultHolder<Result> holder, Params... paramsArr) throws Exception;

    protected void cleanup() {
        if (callback != null) {
            callback.onComplete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void notifyError(Exception exception) {
        if (callback != null) {
            callback.onFailure(exception);
        }
    }

    protected void notifySuccess(Result result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    protected final Result doInBackground(Params... paramsArr) {
        ResultHolder<Result> holder = new ResultHolder<>();
        try {
            doWork(holder, paramsArr);
            // finish runs only after doWork returns normally; an exception from either is stored
            // and null is returned.
            holder.finish();
            return holder.getResult();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    /**
     * Returns this for chaining. The callback is read only when the task ends, so it must be set
     * before then.
     */
    public CallbackTask<Params, Progress, Result> setCallback(Callback2<Result> callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCancelled() {
        cleanup();
    }

    @Override
    protected final void onPostExecute(Result result) {
        // A cancelled task gets only the cleanup from onCancelled, never success or failure.
        if (!isCancelled()) {
            // onComplete and the popup dismissal come before onSuccess or onFailure.
            cleanup();
            if (error == null) {
                notifySuccess(result);
                return;
            }
            notifyError(error);
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }
}

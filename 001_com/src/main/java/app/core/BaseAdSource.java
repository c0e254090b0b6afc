package app.core;

import com.pelvorix.android.pop.app.ad.cn.AdFailureCallback;
import com.pelvorix.android.pop.app.ad.cn.AdType;

/**
 * Keeps an ad source's place in the priority list and passes a failure on: to the next source's
 * request, or, for the last source, to the caller's callback.
 */
public abstract class BaseAdSource implements AdSource {

    private boolean lastChannel = true;
    private Runnable nextRequest;

    @Override
    public void setLastChannel(boolean last) {
        this.lastChannel = last;
    }

    @Override
    public void setNextRequest(Runnable nextRequest) {
        this.nextRequest = nextRequest;
    }

    protected void notifyFailed(AdType adType, AdFailureCallback callback, int reason, String msg) {
        if (!lastChannel && nextRequest != null) {
            nextRequest.run();
        } else if (callback != null) {
            callback.onFailed(getChannel(), reason, msg);
        }
    }
}

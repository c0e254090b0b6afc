/*
 * Base for an audio encoder that reports to one registered EncoderCallback. Subclasses implement
 * processFrame and isDone and report progress through the protected notify methods. Each notify
 * method reads the listener under a lock. It then calls the listener on the current thread, or
 * posts the call to the Handler given at registration. Stopping runs onCleanup and then sets a
 * released flag under the instance monitor, which wakes any thread in waitForStop; reset clears
 * the flag so the encoder can be reused. The size, rate, channel and rotation getters return 0
 * unless a subclass overrides them.
 */
package app.core;

import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

public abstract class AudioEncoder
{
    /**
     * Set by markStopped and cleared by reset; waitForStop reads it under the instance monitor,
     * not under lock.
     */
    private boolean released = false;
    /**
     * Guards listener and handler together, so setListenerWithHandler replaces both as one pair.
     */
    private final Object lock = new Object();
    private EncoderCallback listener;
    /**
     * Null means callbacks run synchronously on whichever thread calls a notify method.
     */
    private Handler handler = null;

    /**
     * Does nothing here; startAtBeginning passes 0L to it, so an override receives that start
     * time.
     */
    public void startAt(long timeMs) {
    }

    public final void startAtBeginning() {
        startAt(0L);
    }

    /**
     * onCleanup runs before released is set, so a thread woken from waitForStop finds cleanup
     * already finished; notifyAll wakes every waiting thread.
     */
    protected final void markStopped() {
        onCleanup();
        synchronized (this) {
            released = true;
            notifyAll();
        }
    }

    /**
     * As written here, requestStop calls markStopped on this same thread, so released is already
     * true when the loop is reached and no wait happens. If a subclass overrides requestStop to
     * stop elsewhere, this call blocks until markStopped runs.
     */
    public void waitForStop() {
        requestStop();
        synchronized (this) {
            try {
                while (!released)
                    wait();
            } catch (InterruptedException e) {
                //no op
            }
        }
    }

    /**
     * Overrides must call super so released goes back to false and a later waitForStop blocks
     * again.
     */
    @CallSuper
    public boolean reset() {
        released = false;
        return true;
    }

    public void requestStop() {
        markStopped();
    }

    protected void onCleanup() {
    }

    public void onPrepare() {
    }

    public void onPause() {

    }

    public void onFinish() {
    }

    public abstract void processFrame(MediaBuffer input);

    public abstract boolean isDone();

    /**
     * Not assigned in this class, only returned by getTrackIndex, so a subclass is expected to set
     * it.
     */
    protected int trackIndex;


    public int getWidth() {
        return 0;
    }

    public int getOutputCount() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getChannelCount() {
        return 0;
    }

    public int getRotation() {
        return 0;
    }

    //==========================编码回调====================================================
    public interface EncoderCallback {
        void onFrame(AudioEncoder encoder, boolean isDone, MediaBuffer frame);

        void onError(AudioEncoder encoder, boolean isDone, Exception exception);

        void onFormatChanged(AudioEncoder encoder, boolean isDone, @Nullable MediaFormat format);

        int onFormatRequested(AudioEncoder encoder, boolean isDone, MediaFormat format);

        void onStarted(AudioEncoder encoder, boolean isDone);

        void onStopped(AudioEncoder encoder, boolean isDone);

        void onEnded(AudioEncoder encoder, boolean isDone);

    }

    EncoderCallback getListener() {
        synchronized (lock) {
            return listener;
        }
    }

    public void setListener(EncoderCallback listener) {
        setListenerWithHandler(listener, null);
    }

    /**
     * A handler whose getLooper returns null is stored as null, so callbacks fall back to direct
     * calls.
     */
    public void setListenerWithHandler(EncoderCallback listener, Handler handler) {
        synchronized (lock) {
            this.listener = listener;
            if (handler == null || handler.getLooper() == null)
                this.handler = null;
            else
                this.handler = handler;
        }
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    /**
     * Returns true whenever a listener exists, whether the callback ran now or was queued. False
     * means nobody received the frame. On the handler path, isDone is evaluated when the Runnable
     * runs, not when it is posted.
     */
    protected boolean notifyFrame(final MediaBuffer buffer) {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFrame(AudioEncoder.this, isDone(), buffer);
                    }
                });
            } else {
                listener.onFrame(this, isDone(), buffer);
            }
            return true;
        }
        return false;
    }

    protected void notifyError(final Exception exception) {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(AudioEncoder.this, isDone(), exception);
                    }
                });
            } else {
                listener.onError(this, isDone(), exception);
            }
        }
    }

    protected void notifyFormatChanged(final MediaFormat format) {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFormatChanged(AudioEncoder.this, isDone(), format);
                    }
                });
            } else {
                listener.onFormatChanged(this, isDone(), format);
            }
        }
    }

    /**
     * On the handler path the call is only queued, so its integer result is discarded and 0 is
     * returned; the listener's value comes back only on the direct path.
     */
    protected int notifyFormatRequested(final MediaFormat format) {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFormatRequested(AudioEncoder.this, isDone(), format);
                    }
                });
            } else {
                return listener.onFormatRequested(AudioEncoder.this, isDone(), format);
            }
        }
        return 0;
    }

    protected void notifyStarted() {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStopped(AudioEncoder.this, isDone());
                    }
                });
            } else {
                listener.onStopped(this, isDone());
            }
        }
    }

    protected void notifyStopped() {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEnded(AudioEncoder.this, isDone());
                    }
                });
            } else {
                listener.onEnded(this, isDone());
            }
        }
    }

    protected void notifyEnded() {
        final EncoderCallback listener = getListener();
        if (listener != null) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStarted(AudioEncoder.this, isDone());
                    }
                });
            } else {
                listener.onStarted(this, isDone());
            }
        }
    }


}

/*
 * Base for a processing stage that reports its start, output format, output buffers, errors and
 * completion to one optional listener. Subclasses put the work in run() and call the protected
 * notify methods. Each notify method passes this stage and the subclass's isAudio() value, so one
 * listener can tell stages apart.
 */
package app.core;

import android.media.MediaFormat;

import com.fenlerex.screen.recorder.media.util.MediaBuffer;

public abstract class BaseAudioStage {
    private CodecListener listener;
    protected abstract boolean isAudio();

    public interface CodecListener {
        void onError(BaseAudioStage encoder, Exception e, boolean isAudio);

        void onFormat(BaseAudioStage encoder, MediaFormat format, boolean isAudio);

        void onOutput(BaseAudioStage encoder, MediaBuffer encodedData, boolean isAudio);

        void onComplete(BaseAudioStage encoder, boolean isAudio);

        void onStarted(BaseAudioStage encoder, boolean isAudio);
    }

    /**
     * Each notify method returns false and drops the event when no listener is set.
     */
    protected boolean notifyOutput(MediaBuffer decodedData) {
        if (listener != null) {
            listener.onOutput(this, decodedData, this.isAudio());
            return true;
        }
        return false;
    }

    protected boolean notifyError(Exception e) {
        if (listener != null) {
            listener.onError(this, e, this.isAudio());
            return true;
        }
        return false;
    }

    protected boolean notifyFormat(MediaFormat format) {
        if (listener != null) {
            listener.onFormat(this, format, this.isAudio());
            return true;
        }
        return false;
    }

    protected boolean notifyComplete() {
        if (listener != null) {
            listener.onComplete(this, this.isAudio());
            return true;
        }
        return false;
    }

    protected boolean notifyStarted() {
        if (listener != null) {
            listener.onStarted(this, this.isAudio());
            return true;
        }
        return false;
    }

    public abstract void run();

    /**
     * Runs the work synchronously on the calling thread.
     */
    public void start() {
        run();
    }

    /**
     * Replaces any earlier listener, and null silences later events.
     */
    public void setListener(CodecListener listener) {
        this.listener = listener;
    }
}

/*
 * Keeps the editor module's configuration in static fields: init validates a VideoEditorBuilder,
 * copies its values, sets the debug and log flags, starts the media SDK and then ThreadHelper.
 * After that, getString and startPayment delegate to the stored FileChooserProvider, while
 * isPremiumUser and reportPayment delegate to the stored PaymentProvider. init must run before any
 * other static method, because until then every field is unset. The providers are only checked
 * when premium support is on, so with it off they may stay null.
 */
package app.core;

import android.app.Activity;
import android.content.Context;

import com.fenlerex.screen.recorder.media.MediaSdk;

public class AppContextHolder {

    private static Context context;

    private static boolean supportPremium;

    private static FileChooserProvider fileChooserProvider;

    private static PaymentProvider actionListener;

    /**
     * Calling init again replaces every stored value and runs the SDK and thread setup again.
     */
    public static void init(VideoEditorBuilder videoEditorBuilder) {
        checkParams(videoEditorBuilder);

        context = videoEditorBuilder.context;
        supportPremium = videoEditorBuilder.supportPremium;
        fileChooserProvider = videoEditorBuilder.paymentUi;
        actionListener = videoEditorBuilder.paymentProvider;

        // trackingEnabled is a Boolean that checkParams does not check, so it must be set to a
        // non-null value before init, or unboxing it here throws NullPointerException.
        DebugFlags.debugEnabled = videoEditorBuilder.trackingEnabled;
        DebugFlags.logEnabled = videoEditorBuilder.trackingEnabled;
        // This must follow the assignments above, because initRecorder reads context and
        // DebugFlags.debugEnabled.
        initRecorder();
        ThreadHelper.init();
     }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return fileChooserProvider.getString(resId);
    }

    public static boolean isPremiumUser() {
        return actionListener.isPremium();
    }

    public static boolean isSupportPremium() {
        return supportPremium;
    }

    public static void reportPayment(String videoEditorMarker) {
        actionListener.reportEvent(videoEditorMarker);
    }

    public static void startPayment(Activity activity, FileSelectionCallback callback) {
        fileChooserProvider.startPayment(activity, callback);
    }

    /**
     * Throws on the first missing value, in this order: context, the premium flag, then both
     * providers only when premium is supported, then the event reporter.
     */
    private static void checkParams(VideoEditorBuilder videoEditorBuilder) {
        if (videoEditorBuilder.context == null) {
            throwMissingParam("setContext(Context)");
        }

        // Checking for null here keeps the unboxing in the next condition from throwing.
        if (videoEditorBuilder.supportPremium == null) {
            throwMissingParam("setIsSupportPremium(boolean)");
        }

        if (videoEditorBuilder.supportPremium) {
            if (videoEditorBuilder.paymentProvider == null) {
                throwMissingParam("setPaymentProvider(PaymentProvider)");
            }
            if (videoEditorBuilder.paymentUi == null) {
                throwMissingParam("setPaymentUi(FileChooserProvider)");
            }
        }
        // The event reporter is required even though init does not store it.
        if (videoEditorBuilder.eventReporter == null) {
            throwMissingParam("setEventReporter(EventReporter)");
        }
    }

    private static void initRecorder() {
        MediaSdk.MediaSdkConfig config = new MediaSdk.MediaSdkConfig();
        config.context = context;
        config.logEnabled = DebugFlags.debugEnabled;
        MediaSdk.init(config);
    }

    /**
     * The message names the builder setter that must be called; the method always throws, so its
     * callers never continue past it.
     */
    private static void throwMissingParam(String methodName) {
        throw new IllegalArgumentException(AppContextHolder.class.getName() + " 必须调用 {Params." + methodName + "} 并且参数不可为空");
    }

    public interface VideoEditorMarker {
    }

    public interface FileChooserProvider {

        String getString(int resId);

        void startPayment(Activity activity, FileSelectionCallback callback);

    }

    public interface FileSelectionCallback {

        void onResult(String s);
    }

    public interface PaymentProvider {

        boolean isPremium();

        void reportEvent(String videoEditorParams);
    }

    /**
     * Wrapper Boolean fields let checkParams tell an unset flag (null) from false, and every
     * setter returns the builder so calls can be chained.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static final class VideoEditorBuilder {

        private Context context;

        private Boolean trackingEnabled;

        private Boolean supportPremium;

        private FileChooserProvider paymentUi;

        private VideoEditorMarker eventReporter;

        private PaymentProvider paymentProvider;

        public VideoEditorBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public VideoEditorBuilder setEventReporter(VideoEditorMarker eventReporter) {
            this.eventReporter = eventReporter;
            return this;
        }

        public VideoEditorBuilder setPaymentProvider(PaymentProvider paymentProvider) {
            this.paymentProvider = paymentProvider;
            return this;
        }

        public VideoEditorBuilder setSupportPremium(boolean supportPremium) {
            this.supportPremium = supportPremium;
            return this;
        }

        public VideoEditorBuilder setTrackingEnabled(Boolean trackingEnabled) {
            this.trackingEnabled = trackingEnabled;
            return this;
        }

        public VideoEditorBuilder setPaymentUi(FileChooserProvider paymentUi) {
            this.paymentUi = paymentUi;
            return this;
        }
    }
}

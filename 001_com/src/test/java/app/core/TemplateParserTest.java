package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorActionHandler;
import com.pelvorix.android.pop.app.videoeditor.VideoEditorDefaultOptions;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Intro/outro templates read from the host's remote config, slot 11. */
@RunWith(RobolectricTestRunner.class)
public class TemplateParserTest {
    private static String config;

    /** The host's remote config answering slot 11; the editor is otherwise set up as the app sets it up. */
    public static void hostConfig(String slot11) {
        config = slot11;
        AppContextHolder.init(new AppContextHolder.VideoEditorBuilder().setContext(RuntimeEnvironment.getApplication())
                .setSupportPremium(true).setTrackingEnabled(false).setPaymentProvider(new VideoEditorActionHandler())
                .setEventReporter(new VideoEditorDefaultOptions())
                .setPaymentUi(new AppContextHolder.FileChooserProvider() {
                    @Override public String getString(int key) { return key == 11 ? config : null; }
                    @Override public void startPayment(Activity activity, AppContextHolder.FileSelectionCallback callback) { }
                }));
    }

    private static String element(String name, int order, boolean withText) {
        return "{\"name\":\"" + name + "\",\"order\":" + order + ",\"frame\":{\"width\":0.5,\"top\":0.1,\"left\":0.2}"
                + (withText ? ",\"text\":{\"gravity\":17,\"size\":20,\"color\":\"#fff\",\"lineSpacing\":1.2}" : "") + "}";
    }

    private static String template(String name, int order, String elements) {
        String side = "{\"imageUrl\":\"" + name + ".png\",\"elements\":[" + elements + "]}";
        return "{\"templateName\":\"" + name + "\",\"order\":" + order + ",\"horizontal\":" + side + ",\"vertical\":" + side + "}";
    }

    private static List<String> names(List<AdTemplate> templates) {
        List<String> names = new ArrayList<>();
        for (AdTemplate t : templates) {
            names.add(t.templateName + ":" + t.templateType);
        }
        return names;
    }

    @Test
    public void templatesComeInOrderWithTheirCompleteElementsOnly() {
        hostConfig("{\"intro\":[" + template("late", 2, element("title", 0, true))
                + "," + template("early", 1, element("sub", 2, true) + "," + element("broken", 0, false) + "," + element("title", 1, true))
                + "," + template("bare", 0, "") + "],\"outro\":[" + template("end", 0, element("thanks", 0, true)) + "]}");

        List<AdTemplate> intros = TemplateParser.getIntroTemplates(RuntimeEnvironment.getApplication());
        assertEquals(List.of("early:0", "late:0"), names(intros));
        AdTemplate early = intros.get(0);
        assertEquals("title", early.hElements.get(0).name);
        assertEquals("sub", early.vElements.get(1).name);
        assertEquals(2, early.hElements.size());
        assertEquals(0.2f, early.hElements.get(0).frame.left, 0f);
        assertEquals("#fff", early.hElements.get(0).text.color);
        assertEquals("early.png", early.vImageUrl);
        assertEquals(List.of("end:1"), names(TemplateParser.getOutroTemplates(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void noOrBrokenConfigGivesNoTemplates() {
        hostConfig(null);
        assertNull(TemplateParser.getIntroTemplates(RuntimeEnvironment.getApplication()));
        hostConfig("{\"intro\":[{\"templateName\":\"x\"}]}");
        assertNull(TemplateParser.getIntroTemplates(RuntimeEnvironment.getApplication()));
        assertNull(TemplateParser.getOutroTemplates(RuntimeEnvironment.getApplication()));
    }
}

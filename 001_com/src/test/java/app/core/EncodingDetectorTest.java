package app.core;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The charset of a text file, found from bytes encoded here in each charset. */
@RunWith(RobolectricTestRunner.class)
public class EncodingDetectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String CHINESE = "这是一个简单的中文文本文件，用来测试编码。";
    private static final String JAPANESE = "これは日本語のテキストです。ひらがなとカタカナがあります。";

    /**
     * The editor's set-up outlives the test that made it: with it, a file outside the storage (the
     * temporary folder is on the root file system) is read through a document tree, whose task asks
     * the user on this thread and waits for ever. Detection here is of the file itself.
     */
    @Before
    public void forgetTheEditorSetUp() throws Exception {
        Field config = com.rennenia.editor.v2.EditorSetup.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
    }

    private String detect(String text, String charset) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes(Charset.forName(charset)));
        return EncodingDetector.detectFileEncoding(file);
    }

    @Test
    public void detectsEachCharset() throws Exception {
        assertEquals("GB2312", detect(CHINESE, "GB2312"));
        assertEquals("EUC-JP", detect(JAPANESE, "EUC-JP"));
        assertEquals("Shift_JIS", detect(JAPANESE, "Shift_JIS"));
        assertEquals("ISO-2022-KR", detect("한국어 텍스트 파일입니다", "ISO-2022-KR"));
        assertEquals("windows-1252", detect("Café crème, déjà vu.", "windows-1252"));
        assertEquals("UTF-8", detect(JAPANESE + CHINESE, "UTF-8"));
        // HZ keeps GB2312 in 7 bits between ~{ and ~}: "中文" is D6D0 CEC4 less 0x80 each.
        assertEquals("HZ-GB-2312", EncodingDetector.detectStreamEncoding(
                new ByteArrayInputStream("text ~{VPND~} end".getBytes("US-ASCII"))));
    }

    @Test
    public void fallsBackToUtf8() throws Exception {
        assertEquals("UTF-8", detect("plain ascii only", "US-ASCII"));
        assertEquals("UTF-8", EncodingDetector.detectFileEncoding(new File(tmp.getRoot(), "missing.txt")));
    }
}

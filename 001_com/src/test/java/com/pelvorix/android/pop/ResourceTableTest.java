package com.pelvorix.android.pop;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource apk that aapt makes keeps the numbers the code's R tables and id classes use. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void everyIdOfTheFlattenedTableKeepsItsNumberInTheResourceApk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (Field field : com.pelvorix.fenlerex.explorer.R$id.class.getFields()) {
            int number = field.getInt(null);
            assertEquals(field.getName(), number, R.id.class.getField(field.getName()).getInt(null));
            assertEquals(field.getName(), context.getResources().getResourceEntryName(number));
        }
    }

    @Test
    public void literalViewIdsResolveToDefinedIds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("id", context.getResources().getResourceTypeName(app.core.ViewIds.BLOCK));
        assertEquals("com.pelvorix.fenlerex.explorer", context.getPackageName());
    }
}

package com.pelvorix.android.pop.app.shortcut;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A folder shortcut is pinned with the folder's name and intent. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutHelperTest {
	@Test
	public void aFolderShortcutIsPinned() {
		Context context = RuntimeEnvironment.getApplication();
		Intent open = new Intent("com.pelvorix.fenlerex.open./sdcard/Music", Uri.parse("file:///sdcard/Music"));
		ShortcutHelper.createShortcut(context, open, "Music",
				Intent.ShortcutIconResource.fromContext(context, android.R.drawable.ic_menu_add));

		List<ShortcutInfo> pinned = context.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		assertEquals("Music", pinned.get(0).getShortLabel().toString());
		assertEquals(Uri.parse("file:///sdcard/Music"), pinned.get(0).getIntent().getData());
	}
}

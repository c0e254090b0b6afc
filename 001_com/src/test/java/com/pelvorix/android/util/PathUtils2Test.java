package com.pelvorix.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.PathTypeResolver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The path rules pages are routed by: names, parents, network parts and PathTypeResolver's codes. */
@RunWith(RobolectricTestRunner.class)
public class PathUtils2Test {

    @Test
    public void namesAndParents() {
        assertEquals("b.txt", PathUtils2.getFileName("/a/b.txt"));
        assertEquals("a", PathUtils2.getFileName("/a/"));
        assertEquals("/a/", PathUtils2.getParentPath("/a/b.txt"));
        assertNull(PathUtils2.getParentPath("/"));
        assertEquals("smb://h/", PathUtils2.getParentPath("smb://h/share"));
        assertNull(PathUtils2.getParentPath("smb://h/"));
        assertEquals("/a/b", PathUtils2.normalizePath("/a//b/"));
        assertEquals("txt", PathUtils2.getExtension("x.tar.txt"));
        assertNull(PathUtils2.getExtension(".profile"));
        // a file's name as it is (the move prompt), a page by its own name
        assertEquals("q_list.txt", PathUtils2.getDisplayName("q_list.txt"));
        assertEquals("#1 draft_v2.txt", PathUtils2.getDisplayName("#1 draft_v2.txt"));
        assertEquals("Home page", PathUtils2.getDisplayName("#home_page#"));
        assertEquals("Gallery", PathUtils2.getDisplayName("gallery://local/buckets/"));
    }

    @Test
    public void networkPathParts() {
        String p = "smb://dom;bob:p%40ss@host:445/share/dir";
        assertEquals("host", PathUtils2.getHost(p));
        assertEquals(445, PathUtils2.getPort(p));
        assertEquals("bob", PathUtils2.getUserName(p));
        assertEquals("p@ss", PathUtils2.getPassword(p));
        assertEquals("dom", PathUtils2.getDomain(p));
        assertEquals("/share/dir", PathUtils2.getRemotePath(p));
        assertEquals("smb://host:445/share/dir", PathUtils2.stripCredentials(p));
        assertTrue(PathUtils2.isHostRoot("ftp://host/"));
        assertFalse(PathUtils2.isHostRoot("ftp://host/pub"));
    }

    @Test
    public void pageTypesByPath() {
        assertEquals(25, PathTypeResolver.resolveFileType("#home_page#"));
        assertEquals(2, PathTypeResolver.resolveFileType("smb://host/"));
        assertEquals(3, PathTypeResolver.resolveFileType("ftp://host/"));
        assertEquals(8, PathTypeResolver.resolveFileType("app://user"));
        assertEquals(37, PathTypeResolver.resolveFileType("gallery://local/buckets/"));
        assertEquals(23, PathTypeResolver.resolveFileType("recycle://"));
        assertEquals(34, PathTypeResolver.resolveFileType("pic://"));
        assertEquals(40, PathTypeResolver.resolveFileType("favorite://"));
        assertEquals(0, PathTypeResolver.resolveFileType("/sdcard/Download"));
        assertTrue(PathUtils2.isSpecialPath("function://"));
        assertFalse(PathUtils2.isSpecialPath("/sdcard"));
    }
}

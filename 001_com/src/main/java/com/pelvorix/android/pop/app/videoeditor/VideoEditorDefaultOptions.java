/*
 * Empty class; VideoEditorHelper.init registers an instance as the editor's event reporter.
 */
package com.pelvorix.android.pop.app.videoeditor;

import app.core.AppContextHolder;

public class VideoEditorDefaultOptions implements AppContextHolder.VideoEditorMarker {
}

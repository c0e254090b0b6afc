/*
 * Video player control whose getPlayerWrapper returns null instead of a wrapper.
 */
package com.pelvorix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class ESVideoView extends VideoPlayerControl {

	public ESVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected PlayerWrapper getPlayerWrapper() {
		return null;
	}
	
}

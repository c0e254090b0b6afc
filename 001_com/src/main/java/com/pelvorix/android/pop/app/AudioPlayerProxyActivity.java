/*
 * Forwards the intent that started this activity to PopAudioPlayer, unless the audio player is
 * disabled. When checkStartAllowed passes, the activity finishes either way.
 */
package com.pelvorix.android.pop.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.util.PathUtils2;

public class AudioPlayerProxyActivity extends ESActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(!checkStartAllowed())
			return;

		if(!AppFlags.audioPlayerDisabled)
		{
			Intent it = getIntent();
			it.setClass(this, PopAudioPlayer.class);
			// Clears the flags copied from the incoming intent before it is sent on.
			it.setFlags(0);
			// DocumentsContract is available only from KitKat on, so older devices send the URI
			// unchanged.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				Uri data = it.getData();
				if(DocumentsContract.isDocumentUri(this, data))
				{
					it.setData(PathUtils2.convertDocumentUri(data));
				}
			}
			startActivity(it);
		}
			

		finish();
	}
}

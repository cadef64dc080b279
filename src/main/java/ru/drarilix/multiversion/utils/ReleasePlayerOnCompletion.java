/*
 * Releases a MediaPlayer once playback finishes, so it cannot be reused afterward.
 */
package ru.drarilix.multiversion.utils;

import android.media.MediaPlayer;

/** Закрывающий плеер, когда звук воспроизведен. */
public final class ReleasePlayerOnCompletion implements MediaPlayer.OnCompletionListener {
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		mp.release();
	}
}

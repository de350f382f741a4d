/*
 * Wraps one MediaPlayer at a time and forwards its events to a single PlaybackListener. setSource
 * releases any previous player and creates a new one for the path; play starts asynchronous
 * preparation, and playback begins in the prepared callback right after the duration is reported.
 * A listener has to be set before play, since every callback calls it without a null check.
 */
package com.valnorix.cplusschool.widget.audio;

import android.media.MediaPlayer;

import com.valnorix.cplusschool.Utils.LogUtil;

import java.io.IOException;

/**
 * 音频播放，基于 MediaPlayer
 */
public class AudioPlayer {
	private MediaPlayer player;
	private PlaybackListener listener;

	public void setPlaybackListener(PlaybackListener listener) {
		this.listener = listener;
	}

	public void setSource(String path) {
		stop();
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				listener.onDurationChanged(mp.getDuration());
				mp.start();
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onPlaybackCompleted();
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				listener.onProgressChanged(percent);
			}
		});
		player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				listener.onStatusChanged(what);
				// Returning true marks each info event as handled.
				return true;
			}
		});
		try {
			player.setDataSource(path);
		} catch (IOException e) {
			LogUtil.log("AudioPlayer", path + " " + e);
			// On a bad path the new player is released and cleared, so a following play does
			// nothing.
			stop();
		}
	}

	public void play() {
		if (player != null) {
			player.prepareAsync();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}
}

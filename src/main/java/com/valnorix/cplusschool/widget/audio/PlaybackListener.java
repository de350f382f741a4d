package com.valnorix.cplusschool.widget.audio;

/**
 * 播放状态回调
 */
public interface PlaybackListener {

	void onPlaybackCompleted();

	/**
	 * @param status MediaPlayer 的 info 代码
	 */
	void onStatusChanged(int status);

	/**
	 * @param progress 缓冲进度百分比
	 */
	void onProgressChanged(int progress);

	void onDurationChanged(int duration);
}

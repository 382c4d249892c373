/*
 * Callback for player changes: onChange receives one of the four PLAYER_STATE constants (0 to 3),
 * plus the current position and the total duration.
 */
package com.dratavik.ringtoneclip.interfaces;

/**
 * lrc播放器播放状态的接口
 * 
 */
public interface IPlayerListener {
	// 播放器准备状态
	public final static int PLAYER_STATE_PREPARING = 0;
	// 播放器播放状态
	public final static int PLAYER_STATE_PLAYING = 1;
	// 播放器暂停状态
	public final static int PLAYER_STATE_PAUSED = 2;
	// 播放器停止状态
	public final static int PLAYER_STATE_STOPED = 3;

	public void onChange(int state, long position, long duration);

}

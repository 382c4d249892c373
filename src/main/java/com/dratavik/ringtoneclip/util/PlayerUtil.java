/*
 * Plays one audio source at a time through a single shared instance. Each play call wraps a new
 * MediaPlayer in a Task, appends it to mQueue and prepares it on a background thread. When a
 * player finishes preparing, only the newest queued task becomes current and starts, and older
 * ones are released. State changes go to one bound IPlayerListener, and a Timer reports position
 * and duration every 500 ms while playing. Listener calls can therefore arrive on the worker
 * thread, timer thread or callback thread.
 */
package com.dratavik.ringtoneclip.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.interfaces.IPlayerListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局只能有一个实例
 * 
 */
public class PlayerUtil {
	private static final String TAG = "Yfx365-PlayerUtil";
	
	private final LinkedList<Task> mQueue = new LinkedList<Task>();
	private Task mCurrentTask;
	private IPlayerListener mListener;
	private Timer mTimer = null;
	private static Context mContext;
	private boolean isCancel = false;

	private static final PlayerUtil sPlayer = new PlayerUtil();

	private static final int PROGRESS_INTERVAL = 500;

	private PlayerUtil() {
	}

	/**
	 * Every call overwrites the static context, and play uses whichever context was passed last
	 * for the wake lock.
	 */
	public static PlayerUtil getInstance(Context pContext) {
		mContext = pContext;
		return sPlayer;
	}

	// 状态: 0 准备中, 1 播放中, 3 已停止
	public void bindListener(IPlayerListener listener) {
		// A null listener is rejected and rebinding the same one is ignored. Otherwise the old
		// listener is sent STOPPED, and the new one is told PLAYING if the current player is
		// playing, and PREPARING if a URL is still preparing.
		if (listener == null) {
			LogUtil.e(TAG, "listener can't be null, return.");
			return;
		} else if (listener == mListener) {
			LogUtil.d(TAG, "rebind same listener");
			return;
		}

		if (mListener != null) {
			_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
		}
		mListener = listener;

		if (mCurrentTask != null && mCurrentTask.mPlayer != null
				&& mCurrentTask.mPlayer.isPlaying()) {
			_onChange(Constants.PlayerConfig.PLAYER_STATE_PLAYING, 0, 0);
		}
		if (!StringUtil.isBlank(mPrepareingUrl)) {
			_onChange(Constants.PlayerConfig.PLAYER_STATE_PREPARING, 0, 0);
		}
	}

	public void unbindListener(IPlayerListener listener) {
		// The passed listener is always sent STOPPED. If it is also the bound one, it is sent
		// STOPPED a second time before being cleared.
		if (listener != null) {
			listener.onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
		}

		if (listener == mListener) {
			_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
			mListener = null;
		}
	}

	public boolean isPlayingUrl(String url) {
		// A task that is still preparing is not yet current, so this stays false for it.
		boolean result = url != null && mCurrentTask != null
				&& mCurrentTask.mPlayer != null && url.equals(mCurrentTask.mUrl)
				&& mCurrentTask.mPlayer.isPlaying();
		return result;
	}

	/**
	 * Set by startPrepare, and cleared when preparation succeeds or fails, or at the start of the
	 * next play.
	 */
	private String mPrepareingUrl;

	public boolean isPrepareingUrl(String url) {
		if (url == null) {
			return false;
		}
		return url.equals(mPrepareingUrl);
	}

	/**
	 * 播放指定地址或文件
	 * @param url
	 */

	public void play(String url) {
		LogUtil.d(TAG, "enter >>> play()");
		mPrepareingUrl = null;
		// Clearing the cancel flag lets this new request start once prepared, even after an
		// earlier stop.
		if (isCancel) {
			isCancel = false;
		}
		_onChange(Constants.PlayerConfig.PLAYER_STATE_PREPARING, 0, 0);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mCurrentTask != null) {
			// Release errors from a player in the wrong state are ignored so that the new request
			// still proceeds.
			try {
				mCurrentTask.release();
			} catch (IllegalStateException e) {
			}
			mCurrentTask = null;
		}
		Task task = new Task();
		task.mPlayer = new MediaPlayer();
		task.mPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
		task.mPlayer.setOnPreparedListener(mPreparedListener);
		task.mPlayer.setOnErrorListener(mErrorListener);
		task.mPlayer.setOnCompletionListener(mCompletionListener);
		task.mUrl = url;
		// The task goes to the queue tail, which onPrepared compares against, so the latest
		// request wins even if an earlier one finishes preparing later.
		mQueue.add(task);
		task.startPrepare();

		// 清空无用Player
		clearQueue();

		LogUtil.d(TAG, "exit <<< play()");
	}

	private void clearQueue() {
		int len = mQueue.size();
		if (len <= 0) {
			return;
		}

		ArrayList<Task> temp = new ArrayList<PlayerUtil.Task>();
		// Tasks with a null player are collected first and removed afterwards, which avoids
		// changing the list while iterating it. These are released tasks and failed preparations.
		for (Task task : mQueue) {
			if (task.mPlayer == null) {
				temp.add(task);
			}
		}
		if (temp.size() <= 0) {
			return;
		}

		mQueue.removeAll(temp);

	}

	private Task findTaskByPlayer(MediaPlayer player) {
		Task target = null;
		for (Iterator<Task> iterator = mQueue.iterator(); iterator.hasNext();) {
			Task task = iterator.next();
			// Compares by identity. Returns null when the player belongs to no queued task.
			if (task.mPlayer == player) {
				target = task;
				break;
			}
		}
		return target;
	}

	public void stop() {
		// The flag stops a still-preparing task from starting playback when onPrepared arrives.
		isCancel = true;
		_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mCurrentTask != null) {
			try {
				mCurrentTask.release();
			} catch (IllegalStateException e) {
			}
			mCurrentTask = null;
		}
	}

	private class Task {
		public Task() {
		}

		MediaPlayer mPlayer;
		String mUrl;
		boolean mIsPrepareing;

		public void startPrepare() {
			// PREPARING is sent once on the caller's thread and once more on the worker thread.
			_onChange(Constants.PlayerConfig.PLAYER_STATE_PREPARING, 0, 0);
			mPrepareingUrl = mUrl;
			new Thread() {

				@Override
				public void run() {
					_onChange(Constants.PlayerConfig.PLAYER_STATE_PREPARING, 0, 0);
					// A blank URL reports STOPPED and never prepares, so no onPrepared follows.
					if (StringUtil.isBlank(mUrl)) {
						_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
					} else {
						try {
							if (StringUtil.isUrl(mUrl)) {
								mPlayer.setDataSource(mUrl);
							} else {
								File file = new File(mUrl);
								FileInputStream fis = new FileInputStream(file);
								mPlayer.setDataSource(fis.getFD());
								fis.close();
							}
							// This blocking prepare runs on the worker thread. Its completion
							// triggers mPreparedListener.
							mPlayer.prepare();
							mPrepareingUrl = null;
						} catch (IOException e) {
							_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
							e.printStackTrace();
							mPrepareingUrl =  null;
							// the player is freed, and the next clearQueue drops the task
							mPlayer.release();
							mPlayer = null;
						}

					}
				}

			}.start();
		}

		public void start() {
			mPlayer.start();
			// Polling starts immediately and repeats every PROGRESS_INTERVAL ms until the timer is
			// cancelled by play, stop or completion.
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new UpdateProgressTask(mPlayer), 0,
					PROGRESS_INTERVAL);

		}

		public void release() {
			// Nulling the player marks the task for removal by the next clearQueue.
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			LogUtil.d(TAG, "onCompletion");

			Task target = findTaskByPlayer(mp);

			// The current task is released and cleared, but it stays in mQueue until clearQueue
			// drops it.
			if (target == mCurrentTask) {
				_onChange(Constants.PlayerConfig.PLAYER_STATE_STOPED, 0, 0);
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}
				mCurrentTask.release();
				mCurrentTask = null;
			} else {
				target.release();
				mQueue.remove(target);
			}
		}
	};
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			Task target = findTaskByPlayer(mp);
			Task last = mQueue.getLast();
			// Example: play(A) then play(B) before A is ready. When A prepares it is not last, so
			// it is released and removed, and only B becomes current.
			if (target == last) {
				mCurrentTask = target;
				if (!isCancel) {
					target.start();
				}
			} else {
				target.release();
				mQueue.remove(target);
			}

		}
	};
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Task target = findTaskByPlayer(mp);
			if (target == mCurrentTask) {
				stop();
			}
			target.release();
			// Returning true marks the error as handled, so MediaPlayer does not also call the
			// completion listener.
			return true;
		}
	};

	private void _onChange(int state, long current, long total) {
		if (mListener != null) {
			mListener.onChange(state, current, total);
		}
	}

	private final class UpdateProgressTask extends TimerTask {
		private MediaPlayer player;

		public UpdateProgressTask(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public void run() {
			try {
				// The isPlaying check only gates the log line. PLAYING with position and duration
				// is sent on every tick, and exceptions such as calls on a released player are
				// swallowed.
				if (player.isPlaying()) {
					LogUtil.d(TAG, "update timer...");
				}
				_onChange(Constants.PlayerConfig.PLAYER_STATE_PLAYING, player.getCurrentPosition(),
						player.getDuration());
			} catch (Exception e) {
			}
		}
	}
}

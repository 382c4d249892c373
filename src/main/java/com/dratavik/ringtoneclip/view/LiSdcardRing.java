/*
 * A list row for an audio file on storage, showing its name, path and formatted duration. One
 * button plays the file through a PlayerUtil shared with other rows, and another opens it in the
 * ring editor. onFinishInflate finds the child views, bind fills them and wires the listeners, and
 * onChange, called by the player, updates the play button. Unlike the other ring rows, it has no
 * action panel and reaches the editor through an explicit intent.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.interfaces.IPlayerListener;
import com.dratavik.ringtoneclip.model.LocalRingModel;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.PlayerUtil;
import com.dratavik.ringtoneclip.util.ValueUtil;

/**
 * sdcard list item view
 */
public class LiSdcardRing extends LinearLayout implements IPlayerListener{

	private static final String TAG = "LiRing";
	private LocalRingModel mData;
	private TextView txt_res_name;
	private TextView txt_res_path;
	private PlayerButton btn_play;
	private TextView tv_duration;
	private PlayerUtil mPlayer;
	private Button ringSetting;//设置
	private Context mContext;

	LocalRingModel getData() {
		return mData;
	}

	/**
	 * Records an analytics event, then sends ACTION_EDIT, with the save path parsed as a Uri, to
	 * the editor activity named by explicit package and class.
	 */
	private OnClickListener setListener = new OnClickListener() {
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "SD-jianji", "jianji");
			Intent mIntent = new Intent(Intent.ACTION_EDIT, Uri.parse(mData.getSavepath()));
			mIntent.setClassName("com.dratavik.ringtoneclip", "com.dratavik.ringtoneclip.activity.ringedit.RingEditActivity");
			mContext.startActivity(mIntent);
		}
	};
	
	/**
	 * The listener is bound before the null check, so a row with no data still becomes the
	 * player's listener without starting playback.
	 */
	private OnClickListener playListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-play");
			MobclickAgent.onEvent(mContext, "SD-play", "sdplay");
			mPlayer.bindListener(LiSdcardRing.this);
			if (mData != null) {
				mPlayer.play(mData.getSavepath());
			}
		}
	};

	private OnClickListener stopListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-stop");
			mPlayer.stop();
			mPlayer.unbindListener(LiSdcardRing.this);
		}
	};

    public LiSdcardRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}   
    
	/**
	 * Requires onFinishInflate to have run. Selection is reset because the row may be recycled. A
	 * path the player is playing or preparing rebinds the row and reselects it; any other path
	 * shows stopped and unbinds it.
	 */
	public void bind(LocalRingModel data, RingBiz ringBiz, PlayerUtil player) {
		mData = data;
		mPlayer = player;
		txt_res_name.setText(data.getName());
		try {
			// show the path relative to the sdcard root when it lies under it
			if (data.getSavepath().startsWith("/mnt/sdcard")) {
				// For example "/mnt/sdcard/Music/a.mp3" becomes "/Music/a.mp3".
				txt_res_path.setText(data.getSavepath().substring("/mnt/sdcard".length()));
			} else {
				txt_res_path.setText(data.getSavepath());
			}
		} catch (Exception e) {
			// Reached if reading or trimming the path throws; the label then shows the untrimmed
			// save path.
			txt_res_path.setText(data.getSavepath());
		}
		// When the duration is null, the duration label shows 00:00, not the recycled row's text.
		if (data.getDuration() != null) {
			tv_duration.setText(ValueUtil.fmtAudioDurationFromMillSeconds(data.getDuration(), "00:00"));
		} else {
			tv_duration.setText("00:00");
		}
		btn_play.setOnClickListeners(playListener, stopListener);
		setSelected(false);
		if (player.isPlayingUrl(data.getSavepath())) {
			player.bindListener(this);
			setSelected(true);
		} else if (player.isPrepareingUrl(data.getSavepath())) {
			setSelected(true);
			player.bindListener(this);
		} else {
			btn_play.setStatus(PlayerButton.PlayStatus.STOPPED);
			player.unbindListener(this);
		}
		
		// The edit listener is set on every bind, and it reads mData when clicked, so a recycled
		// row always edits its current file.
		ringSetting.setOnClickListener(setListener);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btn_play 		= (PlayerButton) findViewById(R.id.btn_play);
        txt_res_name 	= (TextView) 	findViewById(R.id.txt_res_name);
        txt_res_path 	= (TextView) 	findViewById(R.id.txt_res_path);
        tv_duration 	= (TextView)	findViewById(R.id.tv_duration);
        ringSetting		= (Button)		findViewById(R.id.ring_setting);
    }

	@Override
	public void onChange(final int state, final long current, final long total) {
		LogUtil.d(TAG ,"onChange");
		// post runs the button update on the UI thread; states outside the three cases are
		// ignored.
		post(new Runnable(){
			public void run() {
				float p;
				switch(state) {
				case Constants.PlayerConfig.PLAYER_STATE_PREPARING:
					btn_play.setStatus(PlayerButton.PlayStatus.PREPARING);
					setSelected(true);
					break;
				case Constants.PlayerConfig.PLAYER_STATE_PLAYING:
					LogUtil.d(TAG ,"onChange paying");
					// Played fraction, e.g. 15000 of 60000 ms gives 0.25.
					p = ((float)current)/total;
					btn_play.setStatus(PlayerButton.PlayStatus.PLAYING, p);
					setSelected(true);
					break;
				case Constants.PlayerConfig.PLAYER_STATE_STOPED:
					btn_play.setStatus(PlayerButton.PlayStatus.STOPPED);
					setSelected(false);
					break;
				}
			}});
		return;
	}
}

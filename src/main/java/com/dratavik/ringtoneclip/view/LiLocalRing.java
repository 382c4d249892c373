/*
 * A list row for a local ringtone that shows its name and category and drives a PlayerButton
 * through a PlayerUtil shared with other rows. onFinishInflate finds the child views, and bind
 * fills them and attaches this row to the player only while the player is busy with this row's
 * save path. The player's onChange callbacks move the button between preparing, playing and
 * stopped. The action layout is shown or hidden through the list-item action interface, and only
 * when it exists.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.interfaces.IListItemActionStatus;
import com.dratavik.ringtoneclip.interfaces.IPlayerListener;
import com.dratavik.ringtoneclip.model.LocalRingModel;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.PlayerUtil;

/**
 * 本地铃声示图
 * 
 */
public class LiLocalRing extends LinearLayout implements IPlayerListener,IListItemActionStatus {
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private static final String TAG = "LiRing";
	private LocalRingModel mData;
	private TextView txt_res_name;
	private TextView txt_res_category;
	private PlayerButton btn_play;
	private PlayerUtil mPlayer;
	private Handler mHandler;
	private Context context;
	private RingBiz mRingBiz;
	private ViewGroup layout_action;

	LocalRingModel getData() {
		return mData;
	}
		
	/**
	 * Registers this row as listener before starting playback of its save path, so the first state
	 * changes already reach it.
	 */
	private OnClickListener playListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-play");
			mPlayer.bindListener(LiLocalRing.this);
			mPlayer.play(mData.getSavepath());
		}
	};

	/**
	 * Stops the shared player and detaches this row, so it no longer receives callbacks.
	 */
	private OnClickListener stopListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-stop");
			mPlayer.stop();
			mPlayer.unbindListener(LiLocalRing.this);
		}
	};
	

	private OnClickListener ckListener = new OnClickListener() {
        public void onClick(View view) {
		}
    };
    
    public LiLocalRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}   
    
	/**
	 * Because rows are recycled, selection is cleared first. If the player is playing or preparing
	 * this save path, the row rebinds and is reselected. Otherwise the button shows stopped and
	 * the row is unbound, so another file's progress cannot move it. The child views from
	 * onFinishInflate must already exist.
	 */
	public void bind(LocalRingModel data, RingBiz ringBiz, PlayerUtil player) {		
		mData = data;
		mPlayer = player;
		mRingBiz = ringBiz;
		txt_res_name.setText(data.getName());
		txt_res_category.setText(data.getCategory_name());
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
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        btn_play = (PlayerButton) findViewById(R.id.btn_play);
        txt_res_name = (TextView) findViewById(R.id.txt_res_name);
        txt_res_category = (TextView)findViewById(R.id.txt_res_category);
        layout_action = (ViewGroup) findViewById(R.id.layout_action);
    }

	@Override
	public void onChange(final int state, final long current, final long total) {
		LogUtil.d(TAG ,"onChange");
		// post runs the switch on the UI thread; any state other than the three listed is ignored.
		post(new Runnable(){
			public void run() {
				float p;
				switch(state) {
				case Constants.PlayerConfig.PLAYER_STATE_PREPARING:
					btn_play.setStatus(PlayerButton.PlayStatus.PREPARING);
					setSelected(true);
					break;
				case Constants.PlayerConfig.PLAYER_STATE_PLAYING:
					// Fraction played, e.g. 45000 of 90000 ms gives 0.5.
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

	@Override
	public void hideActionPanel() {
		if(layout_action!=null){
			layout_action.setVisibility(View.GONE);
		}
	}

	@Override
	public void showActionPanel() {
		if(layout_action!=null){
			layout_action.setVisibility(View.VISIBLE);
		}
	}
}

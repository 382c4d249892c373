/*
 * A list row for a clipped ringtone that shows its name and creation date and drives a
 * PlayerButton through a PlayerUtil shared with other rows. onFinishInflate looks up the child
 * views, and bind fills them and attaches this row to the player only while the player is busy
 * with this row's save path. The player calls onChange, which moves the button between preparing,
 * playing and stopped. showActionPanel and hideActionPanel toggle the action layout, and only when
 * that layout exists.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.dratavik.ringtoneclip.R;
import com.dratavik.ringtoneclip.biz.RingBiz;
import com.dratavik.ringtoneclip.config.Constants;
import com.dratavik.ringtoneclip.interfaces.IListItemActionStatus;
import com.dratavik.ringtoneclip.interfaces.IPlayerListener;
import com.dratavik.ringtoneclip.model.RingtoneclipModel;
import com.dratavik.ringtoneclip.util.DateUtil;
import com.dratavik.ringtoneclip.util.LogUtil;
import com.dratavik.ringtoneclip.util.PlayerUtil;

/**
 * 剪辑铃声列表项视图
 */
public class LiClipRing extends LinearLayout implements IPlayerListener,IListItemActionStatus {
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	private static final String TAG = "LiRing";
	private RingtoneclipModel mData;
	private TextView txt_res_name;
	private TextView txt_create_date;
	private PlayerButton btn_play;
	private PlayerUtil mPlayer;
	private Handler mHandler;
	private Context context;
	private RingBiz mRingBiz;
	private ViewGroup layout_action;

	RingtoneclipModel getData() {
		return mData;
	}
		
	/**
	 * Binds this row as listener before starting playback, so the preparing and playing callbacks
	 * for its own file reach it, then records an analytics event.
	 */
	private OnClickListener playListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-play");
			mPlayer.bindListener(LiClipRing.this);
			mPlayer.play(mData.getSavepath());
			MobclickAgent.onEvent(mContext, "home-play", "homeplay");
		}
	};

	/**
	 * Stops the shared player and detaches this row, so later player callbacks no longer update
	 * it.
	 */
	private OnClickListener stopListener = new OnClickListener() {
		public void onClick(View v) {
			LogUtil.d(TAG ,"btnPlay.onClick-stop");
			mPlayer.stop();
			mPlayer.unbindListener(LiClipRing.this);
		}
	};
	

	private OnClickListener ckListener = new OnClickListener() {
        public void onClick(View view) {
		}
    };
    
    public LiClipRing(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}   
    
	/**
	 * Rows are recycled, so bind first clears selection and then restores state from the player. A
	 * row whose save path is playing or preparing rebinds as listener and is reselected. Any other
	 * row shows stopped and is unbound, so another file's progress cannot move its button.
	 * onFinishInflate must have run first, or the text views are null.
	 */
	public void bind(RingtoneclipModel data, RingBiz ringBiz, PlayerUtil player) {		
		mData = data;
		mPlayer = player;
		mRingBiz = ringBiz;
		txt_res_name.setText(data.getName());
		txt_create_date.setText(DateUtil.TimeMilisToDate(data.getDate()));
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
        txt_create_date = (TextView)findViewById(R.id.txt_create_date);
        layout_action = (ViewGroup) findViewById(R.id.layout_action);
    }

	@Override
	public void onChange(final int state, final long current, final long total) {
		LogUtil.d(TAG ,"onChange");
		// post queues the view updates on the UI thread; a state other than the three handled
		// leaves the row unchanged.
		post(new Runnable(){
			public void run() {
				float p;
				switch(state) {
				case Constants.PlayerConfig.PLAYER_STATE_PREPARING:
					btn_play.setStatus(PlayerButton.PlayStatus.PREPARING);
					setSelected(true);
					break;
				case Constants.PlayerConfig.PLAYER_STATE_PLAYING:
					// Progress is the played fraction, e.g. current 30000 of total 120000 gives
					// 0.25.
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

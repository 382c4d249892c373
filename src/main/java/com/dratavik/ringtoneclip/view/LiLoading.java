/*
 * A load-more footer row with a progress bar and a label, whose text and clickability follow one
 * of three states set through setStatus or setLoading. Clicks go to the inner refresh item rather
 * than to the row itself.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dratavik.ringtoneclip.R;

public class LiLoading extends LinearLayout{
	public static enum LoadStatus{
		NORMAL , LOADING, NO_MORE
	}
	private ProgressBar mPbMain;
	private TextView mLabel;
	private LoadStatus mStatus;

	private String loading ;
	private String loadmore ;
	private String nomore ;

	/**
	 * NORMAL shows the row with the load-more text and hides the spinner. LOADING shows the
	 * spinner but keeps the row's visibility as it was. NO_MORE hides the whole row.
	 */
	public void setStatus(LoadStatus s) {
		mStatus = s;
		switch(s) {
		case NORMAL:
			mLabel.setText(this.loadmore);
			setClickable(true);
			setVisibility(View.VISIBLE);
			mPbMain.setVisibility(View.GONE);
			break;
		case LOADING:
			mLabel.setText(this.loading);
			setClickable(false);
			mPbMain.setVisibility(View.VISIBLE);
			break;
		case NO_MORE:
			mLabel.setText(this.nomore);
			setClickable(false);
			setVisibility(View.GONE);
			break;
		}
	}
	
	public void setLoading(boolean need){
		setStatus(need ? LoadStatus.LOADING : LoadStatus.NORMAL);
	}
	
	public LiLoading(Context context) {
		this(context, null);
	}

	public LiLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		loading = context.getResources().getString(R.string.loading);
		loadmore = context.getResources().getString(R.string.loadmore);
		nomore = context.getResources().getString(R.string.nomore);

	 }

	/**
	 * 设置无更多数据提示文字
	 */
	public LiLoading setNomoreWords(String wording){
		nomore = wording;
		return this;
	}
	
	/**
	 * Before the first setStatus, mStatus is null, so all three checks return false.
	 */
	public boolean isLoading() {
        return mStatus == LoadStatus.LOADING;
    }

    public boolean isNomore() {
        return mStatus == LoadStatus.NO_MORE;
    }
    public boolean isNormal() {
        return mStatus == LoadStatus.NORMAL;
    }
	private View item;
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mPbMain = (ProgressBar) findViewById(R.id.pb_main);
		mLabel = (TextView) findViewById(R.id.txt_label);
		item=  findViewById(R.id.item_refresh);
	}
	/**
	 * Delegates to the view found in onFinishInflate; calling it before inflation finishes throws,
	 * because item is still null.
	 */
	@Override
	public void setOnClickListener(OnClickListener l){
		item.setOnClickListener(l);
	}
}

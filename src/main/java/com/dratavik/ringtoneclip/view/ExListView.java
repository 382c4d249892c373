/*
 * A ListView with exactly one header and one footer, each an empty FrameLayout holder added in the
 * constructor, so callers can swap their content at any time without adding list headers again.
 * Its setAdapter accepts only AdapterBase instances.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dratavik.ringtoneclip.adapter.base.AdapterBase;

/**
 * ListView that only accepts AdapterBase adapters, with replaceable header and footer views
 */
public class ExListView extends ListView{
	private FrameLayout mHeaderView;
	private FrameLayout mFooterView;
	
	public ExListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setHeaderDividersEnabled(false);//禁用头部分隔
		setFooterDividersEnabled(false);
		
		mFooterView = new FrameLayout(context);
		mHeaderView = new FrameLayout(context);
		
		addHeaderView(mHeaderView);
		addFooterView(mFooterView);
	}
	
	/**
	 * Clears the holder before adding v, so each call replaces the previous header instead of
	 * stacking views in the holder.
	 */
	public void setHeaderView(View v)
	{
		mHeaderView.removeAllViews();
		mHeaderView.addView(v);
	}

	public void setFooterView(View v)
	{
		mFooterView.removeAllViews();
		mFooterView.addView(v);
	}
	
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter also fails this check, because instanceof is false for null, so it throws
		// too.
		if(!(adapter instanceof AdapterBase)){
			throw new IllegalArgumentException("ExListView only accept instance of ExAdapter!!");
		}
		super.setAdapter(adapter);
	}
}

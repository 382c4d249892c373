/*
 * Base list adapter that keeps rows in one private list. Before handing each row view to
 * getExView, it fires onReachTop for row 0 and onReachBottom for the last row.
 */
package com.dratavik.ringtoneclip.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。显示第一行时调用onReachTop，显示最后一行时调用onReachBottom
 */
public abstract class AdapterBase<T> extends BaseAdapter {

	private final List<T> mList = new ArrayList<T>();

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable across clear or append.
		return position;
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

	/**
	 * null添加不了任何数据
	 */
	public void appendToList(List<T> list) {
		if (list != null) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These fire on every bind of those rows, so they can run many times; a one-row list fires
		// both.
		if (position == 0) {
			onReachTop();
		}
		if (position == getCount() - 1) {
			onReachBottom();
		}
		return getExView(position, convertView, parent);
	}

	protected abstract View getExView(int position, View convertView, ViewGroup parent);

	protected abstract void onReachTop();

	protected abstract void onReachBottom();
}

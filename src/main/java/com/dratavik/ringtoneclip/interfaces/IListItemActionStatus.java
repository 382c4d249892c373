package com.dratavik.ringtoneclip.interfaces;

/**
 * 给下载的动作通知Ui用的接口，主要用于控制特殊控件的淡入淡出等动作
 *
 */

public interface IListItemActionStatus {
	/**
	 * 显示动作栏的事件
	 */
	public void showActionPanel();
	/**
	 * 隐藏动作栏的事件
	 */
	public void hideActionPanel();
}

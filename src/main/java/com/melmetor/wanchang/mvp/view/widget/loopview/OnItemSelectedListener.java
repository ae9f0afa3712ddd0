/*
 * Callback that receives the index of the item currently selected in the middle of the list.
 */
package com.melmetor.wanchang.mvp.view.widget.loopview;

/**
 * 中间被选中的选项
 * 
 */
public interface OnItemSelectedListener {
	void onItemSelected(int index);
}

/*
 * Works out scroll direction from the first visible row and its top offset, and asks the listener
 * to show the bar when scrolling up and hide it when scrolling down.
 */
package com.eldarex.utils;

import android.view.View;
import android.widget.AbsListView;

public class MyScrollListener implements AbsListView.OnScrollListener {

	private HideActionBarListener actionBarListener;
	private int oldTop;
	private int oldFirstVisibleItem;

	public MyScrollListener(HideActionBarListener actionBarListener){
		
		this.actionBarListener = actionBarListener;
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		View firstChild = view.getChildAt(0);
		// An empty list counts as offset 0.
		int top = (firstChild == null) ? 0 : firstChild.getTop();

		// With the same first row, the pixel offsets are compared: top going from -40 to -20 means
		// the content moved down, so the bar is shown, and equal offsets change nothing.
		if (firstVisibleItem == oldFirstVisibleItem){
			if(top > oldTop) {
				actionBarListener.show();
			} else if (top < oldTop) {
				actionBarListener.hide();
			}
		} else if(firstVisibleItem < oldFirstVisibleItem){
			actionBarListener.show();
		} else {
			actionBarListener.hide();
		}

		oldTop = top;
		oldFirstVisibleItem = firstVisibleItem;
	}
}

package com.sylalix.sbs.electrombile.module.device.adapter;

import android.util.SparseArray;
import android.view.View;

public final class ViewHolder {
	// view id as the key of the collection,
	// and the view (with that id) as the value of the collection.
	private SparseArray<View> mAllViews;

	public ViewHolder(int len) {
		mAllViews = new SparseArray<View>(len);
	}

	/**
	 * This form has no map: size() returns 0, but putV and getV throw NullPointerException.
	 */
	public ViewHolder() {}

	public void putV(int kID, View vID) {
		mAllViews.put(kID, vID);
	}

	/**
	 * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
	 * the caller.
	 */
	public <T extends View> T getV(int kID) {
		return (T) mAllViews.get(kID);
	}

	// return current size of the collection.
	public int size() {
		return mAllViews == null ? 0 : mAllViews.size();
	}
}

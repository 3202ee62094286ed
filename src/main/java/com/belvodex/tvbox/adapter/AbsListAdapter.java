/*
 * Gives a list view its rows from a List that subclasses render; the row id is the position, so
 * ids change whenever the list is reordered.
 */
package com.belvodex.tvbox.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of T. Subclasses bind rows in getView from mDataList.
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected List<T> mDataList;

	/**
	 * Makes list the adapter's data (the list itself, not a copy). Callers refresh with
	 * notifyDataSetChanged.
	 */
	public void addDataList(List<T> list) {
		mDataList = list;
	}

	public T getObjectItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public int getCount() {
		// Before addDataList runs, the list is null and the view shows no rows.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

/*
 * Supplies a BaseAdapter's count, items and ids from the channel list passed in, and leaves
 * getView to subclasses, which use the shared inflater.
 */
package com.quadarex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.quadarex.bean.Channel;

import java.util.ArrayList;

/**
 * Base of the channel adapters: the channels of one menu; subclasses make the rows.
 */
public abstract class MyArrayAdapter extends BaseAdapter {
	protected LayoutInflater inflater;
	/**
	 * The caller's list itself is kept, so it must not be null; changes the caller makes to it
	 * show after notifyDataSetChanged.
	 */
	private ArrayList<Channel> channels;

	public MyArrayAdapter(Context context, ArrayList<Channel> channels) {
		this.inflater = LayoutInflater.from(context);
		this.channels = channels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

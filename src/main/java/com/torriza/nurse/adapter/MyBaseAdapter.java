/*
 * Holds the items in its own list, which setData and addData fill by copying the given items and
 * then notifying the attached list view.
 */
package com.torriza.nurse.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over list; subclasses write getView.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	protected List<T> list = new ArrayList<T>();

	/**
	 * Replaces the items (null clears them). Returns how many items the list now holds.
	 */
	public int setData(List<T> data) {
		// Items are copied into this adapter's own list, so later changes to the caller's list do
		// not show until the next setData.
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
		return list.size();
	}

	/**
	 * Appends the items. Returns how many were added.
	 */
	public int addData(List<T> data) {
		if (data == null || data.size() == 0) {
			return 0;
		}
		list.addAll(data);
		notifyDataSetChanged();
		return data.size();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids do not stay with items when the data is replaced
		// or reordered.
		return position;
	}
}

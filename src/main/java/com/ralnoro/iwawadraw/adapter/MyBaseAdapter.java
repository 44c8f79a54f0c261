/*
 * Each subclass supplies a fresh BaseHolder from getHolder. getView reuses the holder stored on a
 * recycled row, asks it for its root view and then fills it with the item. mData is read on every
 * call, so a change to the list shows after the data set is reported changed.
 */
package com.ralnoro.iwawadraw.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ralnoro.iwawadraw.holder.BaseHolder;

import java.util.List;

/**
 * Adapter whose rows are BaseHolders; a recycled row brings its holder back in its tag.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	public AbsListView mListView;
	public List<T> mData;

	public MyBaseAdapter(AbsListView mListView, List<T> mData) {
		this.mListView = mListView;
		this.mData = mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the same as positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder holder;
		// The instanceof test also fails for a recycled view with no tag or a different tag, and
		// such a view gets a new holder.
		if (convertView != null && convertView.getTag() instanceof BaseHolder) {
			holder = (BaseHolder) convertView.getTag();
		} else {
			holder = getHolder();
		}
		// The holder receives the whole list and the position to build or return its view. setData
		// then binds this row's item.
		View view = holder.getRootView(mData, position);
		holder.setData(getItem(position));
		return view;
	}

	public abstract BaseHolder getHolder();
}

/*
 * An ArrayAdapter built over its own ArrayList and handing that list back through getList. The
 * private constructor lets the same list object be passed to super and also kept in mList.
 */
package com.fenrozo.net.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 可取出当前数据的ArrayAdapter（add/clear直接改动这份列表）
 */
public class MyArrayAdapter<T> extends ArrayAdapter<T> {
	private List<T> mList;

	public MyArrayAdapter(Context context, int resource, int textViewResourceId) {
		this(context, resource, textViewResourceId, new ArrayList<T>());
	}

	private MyArrayAdapter(Context context, int resource, int textViewResourceId, List<T> list) {
		super(context, resource, textViewResourceId, list);
		mList = list;
	}

	public List<T> getList() {
		return mList;
	}
}

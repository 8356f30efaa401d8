/*
 * Lists the price rows of type "2" in its own page layout, list id and row layout.
 */
package com.fenrozo.net.view;

import android.content.Context;

import com.fenrozo.net.R;

/**
 * 精洗价目
 */
public class PuXiSecondView extends PuXiFirstView {

	public PuXiSecondView(Context context) {
		super(context, "2", R.layout.view_puxi_second, R.id.psecond_list, R.layout.jxcleaning_project_adapter);
	}
}

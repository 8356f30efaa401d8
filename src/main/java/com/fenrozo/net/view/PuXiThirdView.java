/*
 * Lists the price rows of type "3" in its own page layout, list id and row layout.
 */
package com.fenrozo.net.view;

import android.content.Context;

import com.fenrozo.net.R;

/**
 * 单烫价目
 */
public class PuXiThirdView extends PuXiFirstView {

	public PuXiThirdView(Context context) {
		super(context, "3", R.layout.view_puxi_third, R.id.pthird_list, R.layout.sccleaning_project_adapter);
	}
}

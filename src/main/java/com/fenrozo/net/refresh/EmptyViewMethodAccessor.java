/*
 * Declares a public and an internal setter for a view's empty-state view.
 */
package com.fenrozo.net.refresh;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);
}

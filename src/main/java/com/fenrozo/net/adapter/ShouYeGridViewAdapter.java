/*
 * Binds a list of category maps to grid cells, each showing the "name" text and an "icon" image
 * loaded through the shared ImageLoader with the App's image options. Tapping a cell starts
 * CategoryActivity with the entry's id, shop_id, name and position as string extras. setData only
 * swaps the list reference, so the grid redraws only after the adapter is notified of the change.
 */
package com.fenrozo.net.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.CategoryActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.app.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页分类格子：图标和名称，点击进入该分类的价目表
 */
public class ShouYeGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ShouYeGridViewAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<Map<String, Object>> values) {
		mList = values;
	}

	@Override
	public int getCount() {
		// A null list passed to setData counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused when the grid supplies one; only new cells are inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_shouye, parent, false);
		}
		final Map<String, Object> map = mList.get(position);
		((TextView) convertView.findViewById(R.id.clothes_kind)).setText(map.get("name").toString());
		imageLoader.displayImage(map.get("icon").toString(),
				(ImageView) convertView.findViewById(R.id.clothes_kind_icon),
				App.getInstance().getImageViewDisplayImageOptions());
		// The listener is set again on every bind, so a recycled cell opens the entry that is now
		// at this position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CategoryActivity reads every extra with getStringExtra.
				Intent intent = new Intent(mContext, CategoryActivity.class);
				intent.putExtra("Id", map.get("id").toString());
				intent.putExtra("ShopId", map.get("shop_id").toString());
				intent.putExtra("Name", map.get("name").toString());
				intent.putExtra("Position", String.valueOf(position));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}

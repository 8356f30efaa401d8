/*
 * Shows one price page of a category. The constructor inflates the given page layout into this
 * LinearLayout and keeps its list. setKind then fills that list from a JSON price list stored in
 * the "cityshop" preferences. Only result entries whose "type" equals this view's type string are
 * listed, each drawn in the given row layout with its name, price and icon. No rows appear until
 * setKind is called.
 */
package com.fenrozo.net.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrozo.net.R;
import com.fenrozo.net.app.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普洗价目。PuXiSecondView (精洗) and PuXiThirdView (单烫) are this page with another service
 * type, layout and row.
 */
public class PuXiFirstView extends LinearLayout {

	/**
	 * Compared with each result entry's "type" string; "1" for this page.
	 */
	private String type;
	/**
	 * Row layout resource, used both for the adapter and for inflating each row.
	 */
	private int row;
	private ListView listView;

	public PuXiFirstView(Context context) {
		this(context, "1", R.layout.view_puxi_first, R.id.pfirst_list, R.layout.pxcleaning_project_adapter);
	}

	/**
	 * Package-private, so only same-package subclasses pick the type, page layout, list id and row
	 * layout. Inflating with this as root attaches the layout under this view, so findViewById can
	 * find the list.
	 */
	PuXiFirstView(Context context, String type, int layout, int list, int row) {
		super(context);
		this.type = type;
		this.row = row;
		View.inflate(context, layout, this);
		listView = (ListView) findViewById(list);
		// The empty view is looked up in the inflated layout, so every page layout needs
		// R.id.clothing_nolist. It shows whenever no rows match.
		listView.setEmptyView(findViewById(R.id.clothing_nolist));
	}

	/**
	 * Lists the rows of this page's service type from the price list CategoryActivity cached under
	 * "cata" + the category id.
	 */
	public void setKind(String categoryId) {
		List<JSONObject> prices = new ArrayList<JSONObject>();
		// A missing key yields "", which new JSONObject rejects with a JSONException, so the list
		// stays empty.
		String str = getContext().getSharedPreferences("cityshop", Context.MODE_PRIVATE).getString("cata" + categoryId, "");
		try {
			JSONObject obj = new JSONObject(str);
			// Entries are read only when the code is "90200"; any other code leaves the list
			// empty.
			if (obj.getString("code").equals("90200")) {
				JSONArray result = obj.getJSONArray("result");
				for (int i = 0; i < result.length(); i++) {
					if (result.getJSONObject(i).getString("type").equals(type)) {
						prices.add(result.getJSONObject(i));
					}
				}
			}
		} catch (JSONException e) {
			// A parse failure part-way keeps the rows already added.
			e.printStackTrace();
		}
		listView.setAdapter(new ArrayAdapter<JSONObject>(getContext(), row, prices) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are reused by the list; only the name, price and icon are rebound.
					convertView = LayoutInflater.from(getContext()).inflate(row, parent, false);
				}
				JSONObject jb = getItem(position);
				((TextView) convertView.findViewById(R.id.cleaning_project_name)).setText(jb.optString("name"));
				((TextView) convertView.findViewById(R.id.cleaning_price)).setText("￥" + jb.optString("price"));
				ImageLoader.getInstance().displayImage(jb.optString("icon"),
						(ImageView) convertView.findViewById(R.id.cleaning_project_image),
						App.getInstance().getListViewDisplayImageOptions());
				return convertView;
			}
		});
	}
}

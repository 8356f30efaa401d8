/*
 * Shows the user's saved delivery addresses in a swipe list and lets the user pick one as the
 * current address, edit one, delete one, or open the screen that adds a new one. Each list fetch
 * runs on a background thread that calls HttpNet and posts the raw reply to cHandler. The handler
 * parses the reply into addresslist on the main thread and gives that list to the adapter. Picking
 * or deleting writes to the "otherAddressPreference" preferences file: the picked name, address,
 * phone and id, plus an "is_addreess" flag saying whether any address exists. Both onCreate and
 * onResume request the list, so changes made in the edit or add screens show on return.
 */
package com.fenrozo.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendReceiveAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private SwipeMenuListView userOtherAddress_listview;//收货地址列表
	private ImageButton userOtherTitleLeft;//标头返回按钮
	private TextView userOtherTitleContent;//标头标题
	private TextView text_name,text_arrdesss,textPhone;
	private ImageButton title_right_btn;
	private LinearLayout add_address;//添加地址
	/**
	 * Static, so the last picked name, address and phone stay readable through the class after
	 * this screen finishes; they are set only in the row click handler, from the row's text views.
	 */
	public static String sName,sArrdess,sPhone;
	/**数据集合*/
	private List<Map<String, Object>> addresslist=new ArrayList<Map<String,Object>>();
	/** 他人地址适配器*/
	private UseOtherAddressAdapter useOtherAddressAdapter;
	
	private String address,name,phone;
	
	private Context otherContext;
	
	/**
	 * Holds the picked address and the is_addreess flag; opened in initView, so it exists before
	 * any click or handler reply uses it.
	 */
	SharedPreferences otherAddressPreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_send_receive_address);
		initView();
		initaddress();
		otherContext=this;
		// Tapping a row makes it the chosen address: the row's shown texts go to the static fields
		// and preferences, the server is asked to mark that id as default, and the screen closes.
		userOtherAddress_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@SuppressWarnings("static-access")
			@Override
			public void onItemClick(AdapterView<?> arg0,View arg1, int arg2,long arg3) {
				// 当其中的某个列表项被选中的时候触发
				@SuppressWarnings("static-access")
				ImageButton ib=(ImageButton)arg1.findViewById(R.id.userother_elsectaddress);
				text_arrdesss=(TextView)arg1.findViewById(R.id.userother_address_addres);
				text_name=(TextView)arg1.findViewById(R.id.userother_address_name);
				textPhone=(TextView)arg1.findViewById(R.id.userother_address_phone);
				sName=text_name.getText().toString();
				sArrdess=text_arrdesss.getText().toString();
				sPhone=textPhone.getText().toString();

				SharedPreferences.Editor editor = otherAddressPreference.edit();
				editor.putString("myName",sName);
				editor.putString("myAddress",sArrdess);
				editor.putString("myPhone",sPhone);
				// The id is read from addresslist at the tapped position, so the shown rows and
				// the list must stay in step; both change only through the handler and through
				// deletion.
				editor.putString("id", addresslist.get(arg2).get("id").toString());
				// The request runs on its own thread, and finish() below does not wait for its
				// reply.
				setdafultaddress(addresslist.get(arg2).get("id").toString());
				editor.commit();
				SendReceiveAddressActivity.this.finish();
				
			}


		});
		 

	}
	/**
	 * 初始化组件
	 */
	private void initView() 
	{
		userOtherAddress_listview=(SwipeMenuListView) findViewById(R.id.useother_address_listview);
		userOtherTitleLeft=(ImageButton) findViewById(R.id.title_left_btn);
		add_address=(LinearLayout) findViewById(R.id.add_address);
		title_right_btn= (ImageButton)findViewById(R.id.title_right_btn);
		add_address.setOnClickListener(this);
		userOtherTitleLeft.setOnClickListener(this);
		userOtherTitleContent=(TextView) findViewById(R.id.title_content);
		
		userOtherTitleContent.setText("收货地址");
		title_right_btn.setVisibility(View.GONE);

		otherAddressPreference = getSharedPreferences("otherAddressPreferce",Context.MODE_PRIVATE);

		useOtherAddressAdapter = new UseOtherAddressAdapter(this);
		userOtherAddress_listview.setAdapter(useOtherAddressAdapter);

		 // Each row gets two swipe buttons, each 90 dp wide; the order they are added sets the
		 // index seen in the menu click listener, so 0 is edit and 1 is delete.
		 SwipeMenuCreator creator = new SwipeMenuCreator() {

	            @Override
	            public void create(SwipeMenu menu) {
	                // create "open" item
	                SwipeMenuItem openItem = new SwipeMenuItem(
	                        getApplicationContext());
	                // set item background
	                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9,
	                        0xCE)));
	                // set item width
	                openItem.setWidth(dp2px(90));
	                // set item title
	                openItem.setTitle("编辑");
	                // set item title fontsize
	                openItem.setTitleSize(18);
	                // set item title font color
	                openItem.setTitleColor(Color.WHITE);
	                // add to menu
	                menu.addMenuItem(openItem);

	                // create "delete" item
	                SwipeMenuItem deleteItem = new SwipeMenuItem(
	                        getApplicationContext());
	                // set item background
	                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
	                        0x3F, 0x25)));
	                // set item width
	                deleteItem.setWidth(dp2px(90));
	                deleteItem.setTitle("删除");
	                deleteItem.setTitleSize(16);
	                deleteItem.setTitleColor(Color.WHITE);
	                // add to menu
	                menu.addMenuItem(deleteItem);

	            }
	        };
			// set creator
			userOtherAddress_listview.setMenuCreator(creator);
			
			userOtherAddress_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					switch (index) {
					case 0:
					
						// Passes the row's id and fields so the edit screen opens with them; the
						// list is fetched again in onResume when this screen comes back.
						Intent intent=new Intent();
						intent.putExtra("address_id", addresslist.get(position).get("id").toString());
						intent.putExtra("name", addresslist.get(position).get("name").toString());
						intent.putExtra("phone", addresslist.get(position).get("phone").toString());
						intent.putExtra("address", addresslist.get(position).get("address").toString());
						intent.setClass(SendReceiveAddressActivity.this, EditAddressActivity.class);
						startActivity(intent);
						break;

					case 1:
						
						// If the deleted address is the one stored as chosen, the whole
						// preferences file is wiped, which removes the chosen name, address, phone
						// and id together.
						if(addresslist.get(position).get("id").toString().equals(otherAddressPreference.getString("id", "")))
						{
							SharedPreferences.Editor editor=otherAddressPreference.edit();
							editor.clear();
							editor.commit();
						}

						// delete

						deletaddress(addresslist.get(position).get("id").toString());
						
						// After a successful fetch the adapter holds this same list object, so
						// removing here shifts later rows down and notifyDataSetChanged shows the
						// change.
						addresslist.remove(position);
						useOtherAddressAdapter.notifyDataSetChanged();

						// The flag is recomputed after removal: deleting the only address stores
						// false, otherwise true. This commit comes after any wipe above, so the
						// flag is kept even then.
						SharedPreferences.Editor editor=otherAddressPreference.edit();
						if(addresslist.size()==0)
						{
							editor.putBoolean("is_addreess", false);
						}
						else 
						{
							editor.putBoolean("is_addreess", true);
						}
						editor.commit();
						break;
					}
				}
			});
			
			
	}

	/**
	 * Add opens the add-address screen and the title back button closes this one; any other id
	 * does nothing.
	 */
	public void onClick(View v) 
	{
		switch(v.getId()){
		case R.id.add_address:
			Intent useOtherItent=new Intent();
			useOtherItent.setClass(this, AddNewAddressActivity.class);
			startActivity(useOtherItent);
			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	/**
	 * 他人地址的适配器
	 * 
	 */
	private class UseOtherAddressAdapter extends BaseAdapter {
		
		/**布局填充器*/
		private LayoutInflater useOtherInflater;
		
		/**
		 * setData replaces this with the activity's addresslist itself, so later changes to that
		 * list appear after notifyDataSetChanged without calling setData again.
		 */
		private List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
		/**
		 *定义上下文对象
		 */
		private Context mContext;
		
		SharedPreferences otherAdapterPrefence;
		
		/**
		 * 自定义Adapter
		 * @param context
		 */
		public UseOtherAddressAdapter(Context context) {
			this.useOtherInflater = LayoutInflater.from(context);
			mContext = context;
		};
		/**
		 * 设置数据
		 * @param mList
		 */
		public void setData(List<Map<String, Object>> mList) {
			this.mList = mList;
		}
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View converView, ViewGroup parent)
		{
			// A newly inflated row stores its ViewHolder in the view tag, so a recycled row skips
			// the findViewById lookups.
			ViewHolder holder = null;
			if (converView == null) {
				
				holder = new ViewHolder();
				
				converView = useOtherInflater.inflate(R.layout.useother_address_listitem, null);
				
				holder.useOher_name = (TextView)converView.findViewById(R.id.userother_address_name);
				holder.useOther_phone = (TextView)converView.findViewById(R.id.userother_address_phone);
				holder.useOhterAddress = (TextView)converView.findViewById(R.id.userother_address_addres);
				holder.selectButton = (ImageButton )converView.findViewById(R.id.userother_elsectaddress);
				holder.popupwindow_btn=(ImageButton) converView.findViewById(R.id.popupwindow_btn);
				converView.setTag(holder);
			}else {
				holder = (ViewHolder)converView.getTag();
			}

			holder.useOher_name.setText(mList.get(position).get("name").toString());
			holder.useOther_phone.setText(mList.get(position).get("phone").toString());
			holder.useOhterAddress.setText(mList.get(position).get("address").toString());

		   // is_default is compared as the string "1"; any other value, such as "0", shows the
		   // normal icon.
		   if(mList.get(position).get("is_default").toString().equals("1")) {
			    holder.selectButton.setBackgroundResource(R.drawable.useother_address_select);
			}else {
					holder.selectButton.setBackgroundResource(R.drawable.uerother_address_normal);
			}
			
			// A new listener is set on every bind, so a recycled row opens the menu for the
			// position it now shows, not the one it was built for.
			holder.popupwindow_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					userOtherAddress_listview.smoothOpenMenu(position);
				}
			});
			
			return converView;
		}
		
		
		public final class ViewHolder{
			public TextView useOher_name;
			public TextView useOther_phone;
			public TextView useOhterAddress;
			public ImageButton selectButton;
			public ImageButton popupwindow_btn;
			
			
		}
	}
	/**
	 * Working row while parsing; each loop pass assigns a new HashMap, so every entry added to
	 * addresslist is a separate map.
	 */
	private Map<String, Object> map=null;
	
	/**处理地址请求结果*/
    Handler cHandler = new Handler() {  
      @Override  
      public void handleMessage(Message msg) { 
    	  // 此处可以根据两个Message的what值来判断是那个方法发送来的Message消息  
    	  String str ="";
          switch (msg.what) {  
          
          /**请求收货地址*/
          case 1:
          {
        	  // Cleared on every reply, so a failed or empty response leaves the list empty; the
        	  // adapter is told once the reply is handled, below.
        	  addresslist.clear();
        	  // Null when the fetch thread got no reply string; that case goes to the else branch
        	  // below.
        	  str =msg.getData().getString("str");
        	  
        	  SharedPreferences.Editor otherAddressEditor = otherAddressPreference.edit();
        		
        	  if(str!=null)
        	  {

        		  try {
        			  // The reply must be an object with a string code and, on success, a result
        			  // array whose objects each have id, name, phone, address and is_default; a
        			  // missing key throws JSONException.
        			  JSONObject dataJsonBean = new JSONObject(str);
        			  String code = dataJsonBean.getString("code");
        			  // Only this code counts as success; any other code leaves the list empty.
        			  if (code.equals("20200")) {
        				  JSONArray addressArray = dataJsonBean.getJSONArray("result");
        				  // Rows keep the order of the array: with a result of two objects, row 0
        				  // shows the first and row 1 the second.
        				  for (int i = 0; i < addressArray.length(); i++) {
        					  JSONObject jb = addressArray.getJSONObject(i);
        					  map = new HashMap<String, Object>();
        					  map.put("id", jb.getString("id"));
        					  map.put("name", jb.getString("name"));
        					  map.put("phone", jb.getString("phone"));
        					  map.put("address", jb.getString("address"));
        					  map.put("is_default", jb.getString("is_default"));


        					  addresslist.add(map);
        				  }
          			  			useOtherAddressAdapter.setData(addresslist);
          			  			useOtherAddressAdapter.notifyDataSetChanged();
	
			          			
		          			// True on success only when the result array holds an address.
		          			otherAddressEditor.putBoolean("is_addreess", addressArray.length() > 0);
        			  } else {

        		      		otherAddressEditor.putBoolean("is_addreess", false);
        		      		Message m = cHandler.obtainMessage();
        			  		m.what = 2;
        			  		cHandler.sendMessage(m);

        			  }
        		  } catch (JSONException e) {
        			  // Rows parsed before the error stay in addresslist, and the notify below
        			  // shows them if the adapter already holds this list from an earlier fetch.
        			  e.printStackTrace();
        			  otherAddressEditor.putBoolean("is_addreess", false);
        		  } 
        	  }
        	  
        	  else {

      			otherAddressEditor.putBoolean("is_addreess", false);
      			Message m = cHandler.obtainMessage();
	  			m.what = 2;
	  			cHandler.sendMessage(m);

      		}
	  		// Reached on every path, including failure, so a list emptied by the clear above also
	  		// empties the view.
	  		useOtherAddressAdapter.notifyDataSetChanged();
	  		otherAddressEditor.commit();

          }
          break;

        }  
      }  
    };
	
	private void initaddress()
	{
		// Seconds since the epoch, sent as the time parameter.
		long TIME = System.currentTimeMillis() / 1000L;
		// Request parameters as key=value strings; they go with the path to Sort.GetUrl, which
		// returns the URL fetched below.
		String[] array = new String[] { "user_id=" + OrderCommonBen.getUserId(this), "channel=ANDROID",
				"app_id=YOUR_APP_ID", "time=" + TIME };
		String ustr = "/address/getList.html?";
		final String url = Sort.GetUrl(array, ustr);

		new Thread() {

			@Override
			public void run() {
				// Blocking network call kept off the main thread; its reply, possibly null,
				// reaches cHandler as a what=1 message under the Bundle key "str".
				String str = HttpNet.getStringForGet(url);
				System.out.println(str);
				Message m = cHandler.obtainMessage();
   			  m.what = 1;
   			  Bundle b = new Bundle();

   			  b.putString("str", str);
   			  m.setData(b);
   			  cHandler.sendMessage(m);
   			 
			}
		}.start();
	}
	/**
	 * Same request pattern as initaddress with address_id added; the reply is only printed, and
	 * the list is not fetched again.
	 */
	private void setdafultaddress(final String add_id)
	{
		long TIME = System.currentTimeMillis() / 1000L;
		String[] array = new String[] { "user_id=" + OrderCommonBen.getUserId(this), "address_id=" +add_id, "channel=ANDROID",
				"app_id=YOUR_APP_ID", "time=" + TIME };
		String ustr = "/address/setDefault.html?";
		final String url = Sort.GetUrl(array, ustr);

		new Thread() {

			@Override
			public void run() {
				String str = HttpNet.getStringForGet(url);
				System.out.println(str);
			}
		}.start();
	}
	/**
	 * Unlike the other two requests, this one sends no user_id; the address id alone names the
	 * row.
	 */
	private void deletaddress(final String add_id)
	{
		long TIME = System.currentTimeMillis() / 1000L;
		String[] array = new String[] { "address_id=" +add_id, "channel=ANDROID",
				"app_id=YOUR_APP_ID", "time=" + TIME };
		String ustr = "/address/delete.html?";
		final String url = Sort.GetUrl(array, ustr);

		new Thread() {

			@Override
			public void run() {
				String str = HttpNet.getStringForGet(url);
				System.out.println(str);
			}
		}.start();
	}
	/**
	 * Fetching here as well as in onCreate means returning from the add or edit screens refreshes
	 * the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//查询地址
		initaddress();
	
	}
	/**
	 * Converts dp to pixels for this display and truncates toward zero; for example 90 dp at
	 * density 1.5 gives 135 px.
	 */
	private int dp2px(int dp) {
		 return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
	                getResources().getDisplayMetrics());
	    }

}

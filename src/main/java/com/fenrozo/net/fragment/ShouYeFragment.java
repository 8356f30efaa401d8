/*
 * Builds the home screen: a shop name, an address prompt, an auto-rotating ad banner and a grid,
 * all read from SharedPreferences. onCreateView opens the preference files, registers one receiver
 * for "ADV" and "HOME", and fills the static views. onResume rebuilds the banner and grid: initAd
 * parses cached JSON into parallel lists, a message to cHandler runs initViewPager, and that
 * method makes pages, dots and a rotation thread. The thread and the page listener share
 * atomicInteger as the current index. The thread runs while OrderCommonBen.isRunning is true,
 * which onResume sets and onPause clears.
 */
package com.fenrozo.net.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.fenrozo.net.AddNewAddressActivity;
import com.fenrozo.net.AdvertActivity;
import com.fenrozo.net.LoginActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.SubscribeActivity;
import com.fenrozo.net.adapter.ShouYeGridViewAdapter;
import com.fenrozo.net.app.App;
import com.fenrozo.net.util.OrderCommonBen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class ShouYeFragment extends Fragment implements View.OnClickListener{

	private ImageButton setAddress_btn,shouye_subscribe_btn;
    private ImageView imageView;
    private ImageView[] imageViews;
    private GridView shouye_gridview;
    private TextView shopname_text;
    private RelativeLayout setAddress_lout,view_pager_container;
    private ShouYeGridViewAdapter gridViewAdapter;
    /**
     * Grid rows. Each row is a map holding id, name, icon and shop_id copied from the cached home
     * data.
     */
    private List<Map<String, Object>> mList;
    /**
     * preferenceversion supplies the cached "homedata" JSON for the grid; preference is opened on
     * the "loginmark" file.
     */
    private SharedPreferences preference,preferenceversion;
    private MyBroadCast broadCast;
    
    /**
     * The "cityshop" file holds the shop name, the shop brand and the cached "shouye_adv" banner
     * JSON.
     */
    private SharedPreferences preferencecityshop;
    
    /**
     * pagerLayout hosts the ad ViewPager, which is created anew on each initViewPager call.
     * llPoints holds one dot per ad page.
     */
    private LinearLayout pagerLayout,llPoints;
    private View parentView;
    private AdPageAdapter adapter;
    private ViewPager adViewPager;
    private List<View> pageViews;
    
    private LayoutInflater inflater;
    
    private ImageLoader imageLoader = ImageLoader.getInstance(); 
    
    String TAG = "TimeDate";
    String UPDATE = "updateTime";
    
    /**
     * The banner's current index. The rotation thread advances it and AdPageChangeListener sets it
     * on every selection, so it is atomic.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);
    /**
     * The rotation thread only posts and advances the index while this is true.
     */
    private boolean isContinue = true;
    /** The rotation thread; it is interrupted, and ends, when a new pager starts another. */
    private Thread adThread;
    
    private String image,id,link_url;
	/**
	 * These three lists are parallel: entry i of each comes from the same ad object. Page position
	 * i indexes urllist when an ad is clicked.
	 */
	List<String> imagelist;
	List<String> urllist;
	List<String> idlist;
	
	public static final String SHECHI = "SHECHI";
	public static final String TEHUI = "TEHUI";
	public static final String PUTONG = "PUTONG";
	public static final String MY_NEW_LIFEFORM = "PRAISE";
	public static final String MY_NEW_RUGHTFORM = "UP";
   

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInsztanceState) {
    	parentView = inflater.inflate(R.layout.fragment_shou_ye,container,false);
    	// The preference files must be opened before init runs, because init reads "cityshop".
    	preferencecityshop = getActivity().getSharedPreferences("cityshop", Context.MODE_PRIVATE);
        preference = getActivity().getSharedPreferences("loginmark", Context.MODE_PRIVATE);
        broadCast = new MyBroadCast();
        preferenceversion = getActivity().getSharedPreferences("version", Context.MODE_PRIVATE);
    	
        // One receiver is registered for two filters, and the single unregisterReceiver call in
        // onDestroy removes both.
        getActivity().registerReceiver(broadCast,new IntentFilter("ADV"));
        getActivity().registerReceiver(broadCast,new IntentFilter("HOME"));
    	
		// The adapter is created once here; initGridview only gives it new data.
		gridViewAdapter = new ShouYeGridViewAdapter(getActivity());
        init();
        return parentView;
    }

    private void init(){
    	
        view_pager_container = (RelativeLayout) parentView.findViewById(R.id.view_pager_container);
        setAddress_lout = (RelativeLayout) parentView.findViewById(R.id.setAddress_lout);
        llPoints = (LinearLayout) parentView.findViewById(R.id.l_points);
        
    	setAddress_btn = (ImageButton)parentView.findViewById(R.id.setAddress_btn);
    	shopname_text = (TextView) parentView.findViewById(R.id.shopname_text);
    	shouye_gridview = (GridView) parentView.findViewById(R.id.shouye_gridview);
    	
    	inflater = getActivity().getLayoutInflater();
    	shouye_subscribe_btn = (ImageButton) parentView.findViewById(R.id.shouye_subscribe_btn);
    	setAddress_btn.setOnClickListener(this);
    	shouye_subscribe_btn.setOnClickListener(this);
    	
    	// An empty brand shows just the shop name. Otherwise the text is brand（name）: brand "A"
    	// with name "B" shows "A（B）".
    	if (preferencecityshop.getString("shopbrand", "").equals("")) {
			shopname_text.setText(preferencecityshop.getString("shopname", ""));
		}else{
			shopname_text.setText(preferencecityshop.getString("shopbrand", "")+"（"+preferencecityshop.getString("shopname", "")+"）");
		}
    	
    	// The address prompt appears only when no address is saved. onResume repeats this check,
    	// so the prompt updates after returning from another screen.
    	if(!OrderCommonBen.getAddress(getActivity()).equals("")){
    		setAddress_lout.setVisibility(View.GONE);
    	}else{
    		setAddress_lout.setVisibility(View.VISIBLE);
    	}
    	
    	
    }
    
    
    @Override
    public void onResume() {
    	// The flag must be true before the rotation thread starts, because its loop exits as soon
    	// as it reads false.
    	OrderCommonBen.isRunning = true;
    	// Old dots are cleared first so that initCirclePoint does not append a second set.
    	llPoints.removeAllViews();
    	
    	initAd();
    	initGridview();
    	
    	if(!OrderCommonBen.getAddress(getActivity()).equals("")){
    		setAddress_lout.setVisibility(View.GONE);
    	}else{
    		setAddress_lout.setVisibility(View.VISIBLE);
    	}
    	
    	super.onResume();
    	MobclickAgent.onPageStart("shouye_id");
    }

	public void onPause() {
		// Clearing the flag ends the rotation loop at its next check, which comes after at most
		// one 4-second sleep.
		OrderCommonBen.isRunning = false;
		super.onPause();
		MobclickAgent.onPageEnd("shouye_id");
	}
	
	
	private void initGridview(){
		// A missing or empty "homedata" leaves the grid untouched. Only code "90200" is accepted,
		// and setData runs after the loop, so a parse error partway through drops the whole
		// update.
		mList = new ArrayList<Map<String, Object>>();
		
		String home_data = preferenceversion.getString("homedata", "");
		if (home_data!=null&&!home_data.equals("")) {
			try {
				JSONObject obj = new JSONObject(home_data);
				if (obj.getString("code").equals("90200")) {
					JSONArray result = obj.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject jb = result.getJSONObject(i);

						Map<String, Object> map = new HashMap<String, Object>();
						
						// get keeps each value's JSON type as Object. A missing key throws
						// JSONException, which ends the loop.
						map.put("id", jb.get("id"));
						map.put("name", jb.get("name"));
						map.put("icon", jb.get("icon"));
						map.put("shop_id", jb.get("shop_id"));
						mList.add(map);
						
					}
					gridViewAdapter.setData(mList);
					shouye_gridview.setAdapter(gridViewAdapter);
				}
			} catch (JSONException e) {
                e.printStackTrace();
			}
		}
		   
		    
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setAddress_btn:
			MobclickAgent.onEventValue(getActivity(), "shouye_shezhidizhi_id", null, 0);
			Intent addressIntent = new Intent();
			// Adding an address requires a stored user id; without one the user is sent to
			// LoginActivity instead.
			if(!OrderCommonBen.getUserId(getActivity()).equals("")){
				addressIntent.setClass(getActivity(), AddNewAddressActivity.class);
			}else{
				addressIntent.setClass(getActivity(), LoginActivity.class);
			}
			startActivity(addressIntent);
			break;
			
		case R.id.shouye_subscribe_btn:
			MobclickAgent.onEventValue(getActivity(), "shouye_lijiyuyue_id", null, 0);
			Intent intent = new Intent();
			if(OrderCommonBen.getUserId(getActivity()).equals("")){
				intent.setClass(getActivity(), LoginActivity.class);
			}else{
				intent.setClass(getActivity(), SubscribeActivity.class);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}

	 private void initAd(){
	    	
	           
	            // Fresh lists on every call keep the pages matched to the current cache.
	            imagelist = new ArrayList<String>(); 
	            idlist = new ArrayList<String>();
	            urllist = new ArrayList<String>();
	    
	    	String str = preferencecityshop.getString("shouye_adv", "");
	    	// An empty stored string makes the JSONObject constructor throw. The lists then stay
	    	// empty, and the message below still rebuilds the banner with no pages.
	    	if (str != null) {
				try {
						JSONObject ja = new JSONObject(str);
						if (ja.getString("code").equals("80200")) {
							JSONArray sq = ja.getJSONArray("result");
							System.out.println(sq);
							for (int i = 0; i < sq.length(); i++) {
								JSONObject jb = (JSONObject) sq.get(i);
								image = jb.getString("path");
								id = jb.getString("id");
								link_url = jb.getString("link_url");
								imagelist.add(image);
								urllist.add(link_url);
								idlist.add(id);
							}
							
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	    		// Building the pager goes through cHandler instead of a direct call, so it runs
	    		// when the handler processes message 1.
	    		Message localMessage = cHandler.obtainMessage();
    	           localMessage.what = 1;
    	           cHandler.sendMessage(localMessage);
			}
	    	
	    
	    }
	    
	    
	    
	    /**
	     * 用来实现图片轮播
	     */
	    private Handler cHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 1:
	            	 initViewPager();
	                break;
	            }
	        }
	    };
	    
	    
	private void initViewPager() {
		// The previous pager is removed before a new one is added.
		pagerLayout = (LinearLayout)parentView.findViewById(R.id.view_pager_content);
		   pagerLayout.removeAllViews();
	        adViewPager = new ViewPager(getActivity());
	        DisplayMetrics dm = new DisplayMetrics();
	        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	        pagerLayout.addView(adViewPager);
	        
	        initPageAdapter();
	        
	        // This call must follow initPageAdapter, because it sizes the dot array from
	        // pageViews.
	        initCirclePoint();
	        adViewPager.setAdapter(adapter);
	        adViewPager.setOnPageChangeListener(new AdPageChangeListener());
	        // Each pass sends the current index to viewHandler, then waits 4 seconds inside
	        // atomicOption, until it is interrupted.
	        if (adThread != null) {
	            adThread.interrupt();
	        }
	        adThread = new Thread(){
	            public void run() {
	                while(OrderCommonBen.isRunning && !isInterrupted()) {
	                    if(isContinue) {
	                        // The message's what field carries the page index itself, and
	                        // viewHandler passes it straight to setCurrentItem.
	                        viewHandler.sendEmptyMessage(atomicInteger.get());
	                        atomicOption();
	                    }
	                }
	            };
	        };
	        adThread.start();
	    }
	    
	    /**
	     * Advances and wraps the index in one step, so a swipe's reset is never half undone: with 3
	     * pages, 2 becomes 3 - 3 = 0.
	     */
	    private void atomicOption() {
	        int next;
	        do {
	            next = atomicInteger.get() + 1;
	        } while (!atomicInteger.compareAndSet(next - 1,
	                next > pageViews.size()-1 ? next - pageViews.size() : next));
	        try {
	            Thread.sleep(4000);
	        } catch (InterruptedException e) {
	            // Restoring the interrupt flag lets the loop's isInterrupted check end the thread
	            // after an interrupted sleep.
	            Thread.currentThread().interrupt();
	        }
	    }
	    
	    private final Handler viewHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            // The rotation thread only sends indexes; the pager is moved here, on the
	            // handler's thread.
	            adViewPager.setCurrentItem(msg.what);
	            super.handleMessage(msg);
	        }
	    };
	    
	    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener {

	        @Override
	        public void onPageScrollStateChanged(int arg0) {
	        }

	        @Override
	        public void onPageScrolled(int arg0, float arg1, int arg2) {
	        }

	        @Override
	        public void onPageSelected(int arg0) {
	        	// Syncing the index here means the next automatic step continues from the page now
	        	// shown, whether a swipe or the thread selected it.
	        	atomicInteger.getAndSet(arg0);
	        	// Marks the selected dot enabled and every other dot normal. With 3 dots and arg0
	        	// = 1, dot 1 is enabled and dots 0 and 2 are normal.
	        	for(int i=0;i<imageViews.length;i++){
	        		imageViews[arg0].setBackgroundResource(R.drawable.point_enable);
	        		if (arg0 != i) {
	        			imageViews[i].setBackgroundResource(R.drawable.point_normal);   //得到相应的小圆点，再运用setBackgroundResource方法改变其加载的图片
	        		}
	        	}
	        }
	    }
	    
	    private final class AdPageAdapter extends PagerAdapter {

			/**
			 * This is the same list object as pageViews, so positions match imagelist and urllist.
			 */
			private List<View> views = null;

			public AdPageAdapter(List<View> views) {
				this.views = views;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, final int position) {
				// The listener is set each time the page is instantiated, capturing its position
				// for the urllist lookup. An empty URL records only the analytics event.
				views.get(position).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						MobclickAgent.onEventValue(getActivity(), "shouye_ad_id", null, 0);
						
						if(!urllist.get(position).equals("")){
							Intent  intent = new Intent();
						   String  url = urllist.get(position);
						   intent.putExtra("adurl", url);
						   intent.setClass(getActivity(), AdvertActivity.class);
							startActivity(intent);
					}
				}
					
				
				});
				((ViewPager) container).addView(views.get(position), 0);
				return views.get(position);
			}
		}
	    
	    private void initPageAdapter() {
	        pageViews = new ArrayList<View>();   
	        for (int i = 0; i < imagelist.size(); i++) {
	                // One ImageView is created per image URL, in list order, and Universal Image
	                // Loader fills it using the app's display options.
	                ImageView adImage = new ImageView(getActivity());
						adImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						String imageUrl = imagelist.get(i);
						imageLoader.displayImage(imageUrl, adImage,App.getInstance().getListViewDisplayImageOptions());
	                pageViews.add(adImage);
	        }
	        
	        adapter = new AdPageAdapter(pageViews);
	    }
	    
	    private void initCirclePoint(){
	    	 imageViews = new ImageView[pageViews.size()];
	        for(int i=0;i<pageViews.size();i++){
	        	imageView = new ImageView(getActivity());
	        	// Dots are 15×15 pixels with a 10-pixel left margin, since LayoutParams sizes are
	        	// in pixels.
	        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15,15);
	        	lp.leftMargin = 10;
	        	imageView.setLayoutParams(lp);
	        	imageViews[i] = imageView;
	        	// The first dot starts enabled because a new pager opens on page 0.
	        	if(i==0){
	        	imageViews[i].setBackgroundResource(R.drawable.point_enable);   //得到相应的小圆点，再运用setBackgroundResource方法改变其加载的图片
	        	}else{
	        		imageViews[i].setBackgroundResource(R.drawable.point_normal);
	        	}
	        	llPoints.addView(imageViews[i]); 
	        }
	       
	    }
	    
	    
		@Override
		public void onDestroy() {
			getActivity().unregisterReceiver(broadCast);
			super.onDestroy();
		}
	    
		/**
		 * 广播接收类，用于在切换城市触发广播后更新要展示的广告
		 *
		 */
		private class MyBroadCast extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				// Both actions are checked separately. "ADV" clears the dots and reloads the
				// banner, and "HOME" reloads only the grid.
				if(intent.getAction().equals("ADV")){
					llPoints.removeAllViews();
					initAd();
				}
				
				if(intent.getAction().equals("HOME")){
					
					initGridview();
					
				}
				
			}
			
		}
    
}

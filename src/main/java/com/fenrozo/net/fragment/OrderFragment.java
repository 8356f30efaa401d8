/*
 * Shows an OrderingView page and an OrderedView page in a two-page pager with matching radio tabs,
 * but only when a user id is stored; otherwise it shows a toast and a login button. init looks up
 * the views, then checks OrderCommonBen.getUserId: a non-empty id hides the login button and calls
 * initView. The login button starts LoginActivity with request code 20, and onActivityResult
 * repeats the same check when that request returns result code 1. initView builds fresh pages and
 * links the pager and radio group both ways, and an "initorder" broadcast reruns it.
 */
package com.fenrozo.net.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.fenrozo.net.LoginActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.view.OrderedView;
import com.fenrozo.net.view.OrderingView;

import java.util.ArrayList;

public class OrderFragment extends Fragment{

	View parentView;
	private ViewPager vp_content;
	private RadioGroup radioGroup;
	private TextView title_content;
	private ImageButton title_left_btn,title_right_btn,immediately_login;
	private RadioButton order_ing_btn,order_ed_btn;
	private MyBroadCast broadCast;
	
	
	/**
	 * Pages handed to the pager adapter: index 0 is orderingView, index 1 is orderedView. Each
	 * initView call replaces the list.
	 */
	private ArrayList<View> views;
	
	
	private OrderingView orderingView;
	private OrderedView orderedView;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadCast = new MyBroadCast();
        // Registered once in onCreate and unregistered in onDestroy with the same instance; the
        // two calls must stay paired.
        getActivity().registerReceiver(broadCast,new IntentFilter("initorder"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_order,container,false);
        init();
        return parentView;
    }

    private void init(){
    	vp_content = (ViewPager) parentView.findViewById(R.id.vp_content);
    	radioGroup = (RadioGroup) parentView.findViewById(R.id.tab_group);
    	title_left_btn = (ImageButton) parentView.findViewById(R.id.title_left_btn);
    	title_content = (TextView) parentView.findViewById(R.id.title_content);
    	title_right_btn = (ImageButton) parentView.findViewById(R.id.title_right_btn);
    	immediately_login = (ImageButton) parentView.findViewById(R.id.immediately_login);
    	order_ing_btn = (RadioButton) parentView.findViewById(R.id.order_ing_btn);
    	order_ed_btn = (RadioButton) parentView.findViewById(R.id.order_ed_btn);
    	// The screen title is set here and both side title buttons are hidden.
    	title_content.setText("订单列表");
    	title_right_btn.setVisibility(View.GONE);
    	title_left_btn.setVisibility(View.GONE);
    	
    	immediately_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				// Request code 20 is the only one onActivityResult acts on.
				startActivityForResult(intent, 20);
				
			}
		});
    	
    	// An empty user id counts as not logged in: initView is skipped, so the pager gets no
    	// adapter and only the login button is offered.
    	if(!OrderCommonBen.getUserId(getActivity()).equals("")){
    		immediately_login.setVisibility(View.GONE);
    		initView();
    	}else{
    		Toast.makeText(getActivity(), "您还未登入，请先登入", Toast.LENGTH_SHORT).show();
    		immediately_login.setVisibility(View.VISIBLE);
    	}
    }
    
    public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("order_id");
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("order_id");
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("返回码"+requestCode);
		// Only request 20 with result code 1 re-runs the login check; any other pair leaves the
		// screen as it is. A user id stored while LoginActivity ran now hides the button and
		// builds the pager.
		switch (requestCode) {
		case 20:
			switch (resultCode) {
			case 1:
				if(!OrderCommonBen.getUserId(getActivity()).equals("")){
		    		immediately_login.setVisibility(View.GONE);
		    		initView();
		    	}else{
		    		Toast.makeText(getActivity(), "您还未登入，请先登入", Toast.LENGTH_SHORT).show();
		    		immediately_login.setVisibility(View.VISIBLE);
		    	}
				break;

			default:
				break;
			}
			break;

			
		default:
			break;

		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		
		// New lists and new page views are made on every call, so the adapter set below reads only
		// what this call built.
		views = new ArrayList<View>();
		order_ing_btn.setChecked(true);
		orderingView = new OrderingView(getActivity());
		orderedView = new OrderedView(getActivity());
		
		views.add(orderingView);
		views.add(orderedView);
		
		vp_content.setAdapter(new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the View objects themselves, so the object returned by instantiateItem
				// is the view, and identity is enough.
				return arg0==arg1;
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			// Adds the page at this position and returns that same view; destroyItem removes it
			// again by position.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(views.get(position));
				return views.get(position);
			}
			
		});
		
		vp_content.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				
				vp_content.setCurrentItem(arg0);
				// Page 0 selects order_ing_btn and page 1 selects order_ed_btn. Any other index
				// leaves the tabs unchanged.
				if(arg0==0){
					radioGroup.check(R.id.order_ing_btn);
				}else if(1==arg0){
					radioGroup.check(R.id.order_ed_btn);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This is the reverse mapping of onPageSelected. Other ids do not move the pager.
				if(checkedId==R.id.order_ing_btn){
					vp_content.setCurrentItem(0);
				}else if(checkedId==R.id.order_ed_btn){
					vp_content.setCurrentItem(1);
				}
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(broadCast);
		super.onDestroy();
	}
	
	/**
	 * 广播接收类，收到 initorder 广播后重新初始化订单列表
	 *
	 */
	private class MyBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for "initorder", and this check repeats that filter
			// before rebuilding the pages.
			if(intent.getAction().equals("initorder")){
				initView();
			}
		}
		
	}
	
}

/*
 * The personal tab, whose four rows open the coupon list, address management, shop information and
 * the more screen. Coupons and addresses need a logged-in user, so those clicks go through
 * openWithUser. That method may first send the user to the login screen, and the flow then resumes
 * in onActivityResult with the same request code.
 */
package com.fenrozo.net.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrozo.net.LoginActivity;
import com.fenrozo.net.MoreActivity;
import com.fenrozo.net.MyCouponActivity;
import com.fenrozo.net.R;
import com.fenrozo.net.SendReceiveAddressActivity;
import com.fenrozo.net.ShopInfoActivity;
import com.fenrozo.net.util.OrderCommonBen;

/**
 * 我的：优惠劵、收送地址、店铺信息、更多
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	// Request codes for the login screen, one per screen that needs a user.
	private static final int COUPON = 1, ADDRESS = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.fragment_my, container, false);
		parentView.findViewById(R.id.coupon_lout).setOnClickListener(this);
		parentView.findViewById(R.id.manage_address).setOnClickListener(this);
		parentView.findViewById(R.id.shop_item_lout).setOnClickListener(this);
		parentView.findViewById(R.id.more).setOnClickListener(this);
		return parentView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_lout:
			openWithUser(COUPON);
			break;
		case R.id.manage_address:
			openWithUser(ADDRESS);
			break;
		case R.id.shop_item_lout:
			startActivity(new Intent(getActivity(), ShopInfoActivity.class));
			break;
		case R.id.more:
			startActivity(new Intent(getActivity(), MoreActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * With no user id the login screen opens first; its result 1 then opens the screen asked for.
	 */
	private void openWithUser(int requestCode) {
		// An empty user id from OrderCommonBen means nobody is logged in.
		if (OrderCommonBen.getUserId(getActivity()).equals("")) {
			// Calling startActivityForResult on the fragment routes the result back to this
			// fragment's onActivityResult.
			startActivityForResult(new Intent(getActivity(), LoginActivity.class), requestCode);
		} else {
			open(requestCode);
		}
	}

	private void open(int requestCode) {
		// Any code other than COUPON, which here means ADDRESS, opens the address screen.
		startActivity(new Intent(getActivity(), requestCode == COUPON ? MyCouponActivity.class
				: SendReceiveAddressActivity.class));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as leaving the login screen without logging in, opens nothing.
		if (resultCode == 1) {
			open(requestCode);
		}
	}
}

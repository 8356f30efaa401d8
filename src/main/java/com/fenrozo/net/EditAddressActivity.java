/*
 * Lets the user edit a saved delivery address and submit the change. The screen is prefilled from
 * intent extras, and typing in the address field requests Baidu place suggestions for the local
 * city. Saving runs as a chain: onClick validates with checkEdit, SearchButtonProcess geocodes the
 * address, onGetGeoCodeResult stores the coordinates and posts message 4, checkService compares
 * the distance to the shop's receiving range, and addaddress sends the request on a worker thread
 * whose reply comes back to cHandler as message 1. The stored address is the main address and the
 * detail joined by "—", which splitAddress takes apart again.
 */
package com.fenrozo.net;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.fenrozo.net.adapter.MyArrayAdapter;
import com.fenrozo.net.net.HttpNet;
import com.fenrozo.net.util.CityShopCommonBen;
import com.fenrozo.net.util.CustomProgressDialog;
import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.Sort;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, geocode and suggestion listener, so the search objects and views report
 * back to this instance.
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener,
        OnGetGeoCoderResultListener, OnGetSuggestionResultListener {
    private ImageButton addnewAddressTitleLeft, addnewAddressTitleRight, name_delect, tel_delect, detail_delect;
    private EditText UserName_eidt, UserPhone_edit, DetailAddress_edit,
            keyWorldsView;
    private ListView address_list;

    private TextView addnewAddressTitleContent, service_tv;
    private ImageButton address_delect;
    /**
     * Filled by addaddress just before the request is sent, and read again by message 2 to save
     * what was submitted.
     */
    private String Username, UsrPhone, UserAddress;
    /**
     * Comes from the intent, goes into the edit request, and is saved with the other fields on
     * success.
     */
    private String address_id;

    /**
     * Set by onGetGeoCodeResult together with latitude, and read by checkService on the next
     * handler message.
     */
    private double longitude;
    /**
     * Replaced in initmSearch, so the instance made in initView lives only briefly.
     */
    private GeoCoder mSearch = null;

    private CustomProgressDialog progressDialog = null;
    private LinearLayout address_lout, detail_address_ll, detail_address_ll2
            , detail_address_ll1;
    public LocationClient mLocationClient = null;
    private double latitude;

    private SuggestionSearch mSuggestionSearch = null;
    private MyArrayAdapter<String> sugAdapter = null;
    public List<String> addressList = null;

    /**
     * otherAddressPreference receives the saved address on success; preferencecityshop supplies
     * shoplat, shoplng and shopreceiving_range to checkService.
     */
    private SharedPreferences otherAddressPreference, preferencecityshop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initializes the Baidu map SDK before initView and initmSearch create any search object.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_edit_address);
        otherAddressPreference = getSharedPreferences(
                "otherAddressPreferce", MODE_PRIVATE);
        preferencecityshop = getSharedPreferences("cityshop",
                MODE_PRIVATE);
        // Order matters: initText fills the fields before initmSearch attaches the text watchers,
        // so prefilling the address neither fires a suggestion request nor passes through the
        // character filter.
        initView();
        initText();
        initmSearch();
    }

    /**
     * Binds the views, routes every title, row and delete button click to onClick, and sets
     * MyListener as the handler for taps on suggestions.
     */
    private void initView() {
        addnewAddressTitleContent = (TextView) findViewById(R.id.title_content);
        addnewAddressTitleContent.setText("编辑收货地址");
        addnewAddressTitleLeft = (ImageButton) findViewById(R.id.title_left_btn);
        addnewAddressTitleRight = (ImageButton) findViewById(R.id.title_right_btn);
        UserName_eidt = (EditText) findViewById(R.id.addnew_address_name);
        UserPhone_edit = (EditText) findViewById(R.id.addnew_address_phone);

        address_delect = (ImageButton) findViewById(R.id.address_delect);
        detail_address_ll = (LinearLayout) findViewById(R.id.detail_address_ll);
        detail_address_ll2 = (LinearLayout) findViewById(R.id.detail_address_ll2);
        detail_address_ll1 = (LinearLayout) findViewById(R.id.detail_address_ll1);
        address_list = (ListView) findViewById(R.id.address_list);
        MyListener listener = new MyListener();
        address_list.setOnItemClickListener(listener);
        DetailAddress_edit = (EditText) findViewById(R.id.addnew_address_detail);

        tel_delect = (ImageButton) findViewById(R.id.tel_delect);

        name_delect = (ImageButton) findViewById(R.id.name_delect);

        detail_delect = (ImageButton) findViewById(R.id.detail_delect);

        keyWorldsView = (EditText) findViewById(R.id.addnew_address_address);

        address_lout = (LinearLayout) findViewById(R.id.address_lout);

        addnewAddressTitleLeft.setOnClickListener(this);
        addnewAddressTitleRight.setOnClickListener(this);
        address_lout.setOnClickListener(this);

        tel_delect.setOnClickListener(this);

        name_delect.setOnClickListener(this);

        address_delect.setOnClickListener(this);

        detail_delect.setOnClickListener(this);

        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

    }

    /**
     * Splits the intent's "address" on "—" into the main address and the detail, so "Park
     * Road—Room 5" fills the two fields with "Park Road" and "Room 5". With no separator there is
     * one element, and the detail stays empty.
     */
    private void initText() {
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String phone = intent.getStringExtra("phone");
        String address = intent.getStringExtra("address");
        String myaddress[] = splitAddress(address);
        address_id = intent.getStringExtra("address_id");
        keyWorldsView.setText(myaddress[0]);
        // Guards the index, because a one-part address has no myaddress[1].
        if (myaddress.length == 2) {
            DetailAddress_edit.setText(myaddress[1]);
        }
        UserName_eidt.setText(name);
        UserPhone_edit.setText(phone);
        if (!TextUtils.isEmpty(name)) {
            name_delect.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(phone)) {
            tel_delect.setVisibility(View.VISIBLE);
        }

        // Each delete button is shown only when its field starts with text, matching what the
        // watchers do later.
        if (!TextUtils.isEmpty(myaddress[0])) {
            address_delect.setVisibility(View.VISIBLE);
        }

        if (myaddress.length == 2 && !TextUtils.isEmpty(myaddress[1])) {
            detail_delect.setVisibility(View.VISIBLE);
        }
        detail_address_ll1.setVisibility(View.VISIBLE);
        detail_address_ll2.setVisibility(View.VISIBLE);
        detail_address_ll.setVisibility(View.VISIBLE);
        // Leaving the address field brings the detail rows back and empties the suggestion list,
        // which onGetSuggestionResult may have hidden them for.
        keyWorldsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    detail_address_ll1.setVisibility(View.VISIBLE);
                    detail_address_ll2.setVisibility(View.VISIBLE);
                    detail_address_ll.setVisibility(View.VISIBLE);
                    if (sugAdapter != null) {
                        sugAdapter.clear();
                        sugAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Swaps the GeoCoder from initView for a new one, creates the suggestion search, and attaches
     * a watcher to each of the four input fields.
     */
    private void initmSearch() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        mSearch.destroy();
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(EditAddressActivity.this);
        UserPhone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
                // The delete button becomes INVISIBLE, not GONE, so the row keeps its layout while
                // the field is empty.
                if (c.toString().length() == 0) {
                    tel_delect.setVisibility(View.INVISIBLE);
                } else {
                    tel_delect.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        UserName_eidt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
                if (c.toString().length() == 0) {
                    name_delect.setVisibility(View.INVISIBLE);
                } else {
                    name_delect.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        DetailAddress_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int start, int before,
                                      int count) {
                if (c.toString().length() == 0) {
                    detail_delect.setVisibility(View.INVISIBLE);
                } else {
                    detail_delect.setVisibility(View.VISIBLE);
                }

                // Strips the characters that StringFilter removes. When the result differs,
                // setText runs this watcher again with the filtered text, which then matches, so
                // the loop stops after one pass. Typing "Room 5#" leaves "Room 5", and the cursor
                // moves to the end.
                String temp = StringFilter(DetailAddress_edit.getText()
                        .toString().trim());
                if (!DetailAddress_edit.getText().toString().trim()
                        .equals(temp)) {
                    DetailAddress_edit.setText(temp);
                    DetailAddress_edit.setSelection(temp.length());
                }
                // Checked after filtering and overrides the visibility set above; text of only
                // spaces hides the button with GONE.
                if (TextUtils.isEmpty(DetailAddress_edit.getText().toString()
                        .trim())) {
                    detail_delect.setVisibility(View.GONE);
                } else {
                    detail_delect.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        keyWorldsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {

                // Emptying the field shows the detail rows again and clears any suggestions still
                // listed.
                if (cs.toString().length() == 0) {
                    detail_address_ll1.setVisibility(View.VISIBLE);
                    detail_address_ll2.setVisibility(View.VISIBLE);
                    detail_address_ll.setVisibility(View.VISIBLE);
                    address_delect.setVisibility(View.INVISIBLE);
                    if (sugAdapter != null) {
                        sugAdapter.clear();
                        sugAdapter.notifyDataSetChanged();
                    }
                } else {
                    address_delect.setVisibility(View.VISIBLE);

                }

                // The same one-pass filtering as the detail field. The else-if means a suggestion
                // is requested only for text that already passed the filter, not once for the raw
                // text and again for the filtered text.
                String temp = StringFilter(keyWorldsView.getText()
                        .toString().trim());
                if (!keyWorldsView.getText().toString().trim().equals(temp)) {
                    keyWorldsView.setText(temp);
                    keyWorldsView.setSelection(temp.length());
                } else if (cs.length() > 0) {
                    // pickedSuggestions is 1 only right after a suggestion was picked. That one text
                    // change restores the detail rows and drops back to 0 instead of requesting a
                    // new suggestion list for the address just chosen.
                    if (pickedSuggestions == 1) {
                        detail_address_ll1.setVisibility(View.VISIBLE);
                        detail_address_ll2.setVisibility(View.VISIBLE);
                        detail_address_ll.setVisibility(View.VISIBLE);
                        pickedSuggestions--;
                    } else {
                        // Limits suggestions to the shared local city name; results arrive in
                        // onGetSuggestionResult.
                        String city = CityShopCommonBen.localcityname;
                        mSuggestionSearch
                                .requestSuggestion((new SuggestionSearchOption())
                                        .keyword(cs.toString()).city(city));
                    }
                }

            }

        });
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Each result builds a new adapter and sets it on the list, so earlier suggestions are
        // dropped instead of merged.
        sugAdapter = new MyArrayAdapter<String>(this,
                R.layout.address_item, R.id.address_poi_item);
        address_list.setAdapter(sugAdapter);
        // Without suggestions the detail rows stay visible and the list stays empty.
        if (res == null || res.getAllSuggestions() == null) {
            detail_address_ll1.setVisibility(View.VISIBLE);
            detail_address_ll2.setVisibility(View.VISIBLE);
            detail_address_ll.setVisibility(View.VISIBLE);
            return;
        }
        // With suggestions the three detail rows are hidden so the list has room; entries with a
        // null key are skipped.
        detail_address_ll.setVisibility(View.GONE);
        detail_address_ll1.setVisibility(View.GONE);
        detail_address_ll2.setVisibility(View.GONE);
        for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
            if (info.key != null) {
                sugAdapter.add(info.key);
            }

        }

        sugAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.name_delect:
                UserName_eidt.setText("");
                break;
            case R.id.tel_delect:
                UserPhone_edit.setText("");
                break;
            case R.id.address_lout:
                // Tapping the row puts focus in the address field.
                keyWorldsView.setFocusable(true);
                keyWorldsView.requestFocus();
                keyWorldsView.setFocusableInTouchMode(true);
                break;
            case R.id.address_delect:
                keyWorldsView.setText("");
                break;
            case R.id.detail_delect:
                DetailAddress_edit.setText("");
                break;
            case R.id.title_left_btn:
                EditAddressActivity.this.finish();
                break;
            // Saving starts only when checkEdit passes. The progress dialog then stays up until a
            // geocode failure, the range check failing, or message 2 or 3 stops it.
            case R.id.title_right_btn:
                if (checkEdit()) {
                    startProgressDialog();
                    SearchButtonProcess();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads the shop position and range from preferences, which must hold numeric strings under
     * these keys. getDistance returns metres, and dividing by 1000 gives kilometres, so a shop
     * 3200 m away is 3.2 and fails against a range of 3.
     */
    private boolean checkService() {
        Log.i("Tag", latitude + "维度");
        Log.i("Tag", longitude + "经度");
        Double diatance = getDistance(
                Double.parseDouble(preferencecityshop.getString(
                        "shoplat", "")),
                Double.parseDouble(preferencecityshop.getString(
                        "shoplng", "")), latitude, longitude) / 1000;
        Double service = Double.parseDouble(preferencecityshop.getString(
                "shopreceiving_range", ""));
        Log.i("Tag", diatance + "距离");
        Log.i("Tag", diatance + "距离");

        System.out.println(diatance);
        boolean isServiceRange = true;
        // On failure the dialog is stopped here, because no later message will stop it.
        if (diatance > service) {
            isServiceRange = false;
            stopProgressDialog();
            Toast.makeText(this, "您所在的地址不在店铺服务范围内,请重新输入地址", Toast.LENGTH_LONG)
                    .show();
        }
        return isServiceRange;
    }

    /**
     * Builds the edit request from the current fields and sends it on a worker thread. The reply
     * goes to cHandler as message 1.
     */
    private void addaddress() {
        String name = null;
        String address = null;
        Username = UserName_eidt.getText().toString();
        UsrPhone = UserPhone_edit.getText().toString();
        // With no detail only the main address is sent. Otherwise both are joined by "—", which
        // StringFilter removes from typed text, so the separator appears only where this line
        // inserts it.
        if (TextUtils.isEmpty(DetailAddress_edit.getText().toString())) {
            UserAddress = keyWorldsView.getText().toString();
        } else {
            UserAddress = keyWorldsView.getText().toString() + "—" +
                    DetailAddress_edit.getText().toString();
        }
        Log.i("test", UserAddress + "");
        try {
            // Name and address are URL-encoded as UTF-8; the phone is sent as typed, since
            // checkEdit already limited it to digits.
            name = URLEncoder.encode(Username, "UTF-8");
            address = URLEncoder.encode(UserAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Timestamp in whole seconds, sent as the time parameter.
        long TIME = (System.currentTimeMillis()) / 1000;
        String[] array = new String[]{
                "user_id=" + OrderCommonBen.getUserId(this), "name=" + name,
                "phone=" + UsrPhone, "address=" + address,
                "address_id=" + address_id,
                "channel=ANDROID",
                "app_id=YOUR_APP_ID",
                "time=" + TIME
        };
        String ustr = "/address/edit.html?";
        // Sort.GetUrl combines the parameter list with the path to produce the request URL.
        String url = Sort.GetUrl(array, ustr);
        Log.i("test", url + "");
        // The network call runs off the main thread. Its reply, or null, is carried in the message
        // bundle under "str".
        Thread cThread = new Thread() {
            @Override
            public void run() {
                String str = HttpNet.getStringForGet(url);
                System.out.println(str);
                Message m = cHandler.obtainMessage();
                m.what = 1;
                Bundle b = new Bundle();
                b.putString("str", str);
                m.setData(b);
                cHandler.sendMessage(m);
            }
        };
        cThread.start();
    }

    /**
     * Geocodes only the main address field within the local city; the detail text plays no part in
     * the coordinates. The reply arrives in onGetGeoCodeResult.
     */
    private void SearchButtonProcess() {
        String editCity = CityShopCommonBen.localcityname;
        mSearch.geocode(new GeoCodeOption().city(
                editCity).address(keyWorldsView.getText().toString()));
        Log.i("Tag", OrderCommonBen.getAddress(this));
    }

    /**
     * 进行距离的计算
     */
    public double getDistance(double lat1, double lng1, double lat2,
                              double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        Log.i("test", "" + (result == null ? null : result.error));
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            stopProgressDialog();
            Toast.makeText(EditAddressActivity.this, "抱歉，您修改的地址有误",
                    Toast.LENGTH_LONG).show();
            return;
        }
        latitude = result.getLocation().latitude;
        longitude = result.getLocation().longitude;
        Message orderMessage = new Message();
        orderMessage.what = 4;
        cHandler.sendMessage(orderMessage);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {

    }

    @Override
    protected void onDestroy() {
        // The GeoCoder and the suggestion search are released here. initView and initmSearch each
        // create a GeoCoder; the first is destroyed before the field takes the second.
        mSearch.destroy();
        mSuggestionSearch.destroy();
        super.onDestroy();
    }

    /**
     * Message codes: 1 carries the raw server reply, 2 means success, 3 means failure, and 4 means
     * geocoding finished. Messages 1 and 4 only route to other steps.
     */
    Handler cHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Bundle bundle = msg.getData();
                    String str = bundle.getString("str");
                    // A null body (request failed), any code other than "20200" and a reply that is
                    // not valid JSON, or has no "code", all end as message 3.
                    if (str != null) {
                        try {
                            JSONObject object = new JSONObject(str);
                            String code = object.getString("code");
                            if (code.equals("20200")) {
                                Message m = cHandler.obtainMessage();
                                m.what = 2;
                                cHandler.sendMessage(m);
                            } else {
                                Message m = cHandler.obtainMessage();
                                m.what = 3;
                                cHandler.sendMessage(m);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Message m = cHandler.obtainMessage();
                            m.what = 3;
                            cHandler.sendMessage(m);
                        }
                    } else {
                        Message m = cHandler.obtainMessage();
                        m.what = 3;
                        cHandler.sendMessage(m);
                    }
                    break;
                case 2:
                    stopProgressDialog();
                    // Saves the values actually submitted, with the combined address, under fixed
                    // keys, and commits before closing the screen.
                    SharedPreferences.Editor otherAddressEditor = otherAddressPreference
                            .edit();
                    otherAddressEditor.putString("myName", Username);
                    otherAddressEditor.putString("myAddress", UserAddress);
                    otherAddressEditor.putString("myPhone", UsrPhone);
                    otherAddressEditor.putString("id", address_id);
                    otherAddressEditor.commit();
                    EditAddressActivity.this.finish();
                    break;
                case 3:
                    stopProgressDialog();
                    Toast.makeText(EditAddressActivity.this, "修改地址失败，请稍后再试",
                            Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    // The request is sent only if the geocoded point lies within the shop's range.
                    if (checkService()) {
                        addaddress();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks in order: phone empty, name empty, address empty, then the phone pattern. Only the
     * first failure is shown, and the detail field is not required.
     */
    protected boolean checkEdit() {
        boolean isEditOk = false;

        // 手机号正则表达式
        Pattern p = Pattern
                .compile("^((13[0-9])|(14[5,7])|(15[^4,\\D])|(17[0,6,7,8])|(18[0-9]))\\d{8}$");
        Matcher m = p.matcher(UserPhone_edit.getText().toString().trim());
        if (UserPhone_edit.getText().toString().trim().equals("")) {
            Toast.makeText(this, "联系人电话不能为空", Toast.LENGTH_SHORT).show();
        } else if (UserName_eidt.getText().toString().trim().equals("")) {
            Toast.makeText(this, "联系人不能为空", Toast.LENGTH_SHORT).show();
        } else if (keyWorldsView.getText().toString().trim().equals("")) {
            Toast.makeText(this, "地址不能为空", Toast.LENGTH_SHORT).show();
        } else if (!m.matches()) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
        } else {
            isEditOk = true;
        }
        return isEditOk;
    }

    /**
     * Builds the dialog on first use and reuses it while it exists. stopProgressDialog sets it to
     * null, so the next save creates a new one.
     */
    private void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("");
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * @param str
     * @return 清除特殊符号
     * @throws PatternSyntaxException
     */
    public static String StringFilter(String str) throws PatternSyntaxException {
        String regEx = "[`~!@#$%^&*+=|{}':;',\\[\\].<>?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？—]"; // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Without "—" the whole string comes back as one element. Java's split drops trailing empty
     * strings, so "Road—" gives only "Road".
     */
    public String[] splitAddress(String st) {

        return st.split("—");
    }

    // Set to 1 after picking a suggestion so the resulting text change does not trigger a new search
    int pickedSuggestions = 0;

    /**
     * Tapping a suggestion copies its text into the address field and empties the list. The
     * counter makes the watcher treat that change as a selection rather than new input.
     */
    class MyListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            addressList = sugAdapter.getList();
            // The position indexes the adapter's current list, which onGetSuggestionResult filled.
            String address = addressList.get(position);
            // Must run before setText, which fires the watcher synchronously and reads
            // pickedSuggestions there.
            pickedSuggestions++;
            keyWorldsView.setText(address);
            // Clearing after setText leaves the list empty once the chosen text is in place.
            sugAdapter.clear();
            sugAdapter.notifyDataSetChanged();
        }

    }

}

/*
 * Shows a shop's info page in a web view, with a back button and a failure layout holding a retry
 * button. The page address is built once from the shop id that OrderCommonBen returns. The web
 * view runs JavaScript and reads only from cache when no network is connected. Helper methods
 * report network status and delete the web view's database files and cache folders recursively.
 */
package com.fenrozo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrozo.net.util.OrderCommonBen;
import com.fenrozo.net.util.ProgressWebView;

import java.io.File;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener{

	private ProgressWebView mWebView;
	private String url;
	private ImageButton title_left_btn,reset_btn;
	private TextView title_content;
	private ImageButton title_right_btn;
	private LinearLayout main_lout,fail_lout;
	private static final String TAG = MainActivity.class.getSimpleName();
	//应用缓存文件夹  
	private static final String APP_CACAHE_DIRNAME = "/webcache";  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		// The shop id is read once at creation, so retry reloads this same address.
		url="http://m.shop-portal.example/shop/info.html?shop_id="+OrderCommonBen.getShopId(this);
		init();
	}
	
	private void init() {
		title_left_btn = (ImageButton) findViewById(R.id.title_left_btn);
		title_content = (TextView) findViewById(R.id.title_content);
		title_right_btn = (ImageButton) findViewById(R.id.title_right_btn);

		title_content.setText("查看店铺信息");
		title_right_btn.setVisibility(View.GONE);

		main_lout=(LinearLayout)findViewById(R.id.main_lout);
		fail_lout=(LinearLayout)findViewById(R.id.fail_lout);
		reset_btn=(ImageButton)findViewById(R.id.reset_btn);
		
		 mWebView=(ProgressWebView) findViewById(R.id.mWebView);
		 
		 title_left_btn.setOnClickListener(this);
         reset_btn.setOnClickListener(this);
         
          initweb();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left_btn:

			finish();

			break;
		// Retry reruns init, which finds the views again, reapplies the web settings and reloads,
		// so the cache mode is chosen anew from the current network state.
		case R.id.reset_btn:
			
			init();
			break;
		default:
			break;
		}

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initweb() {

    WebSettings webSettings = mWebView.getSettings();  
    //启用JavaScript  
    webSettings.setJavaScriptEnabled(true);  
  		
  		if (checkNetWorkStatus(ShopInfoActivity.this)) {
  			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//有网络时使用默认
  		} else {
  			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);//没有网络时只加载缓存中的数据
  		}

  		// 设置可以支持缩放
  		webSettings.setSupportZoom(true);
  		// 设置出现缩放工具
  		webSettings.setBuiltInZoomControls(true);
  		//扩大比例的缩放
  		webSettings.setUseWideViewPort(true);
  		
  		// The value is a percentage, so 10 starts the page at one tenth scale, zoomed out over the
  		// wide viewport set above.
  		mWebView.setInitialScale(10);
  		mWebView.setWebViewClient(new WebViewClient() {
  			@Override
  			public void onPageFinished(WebView view, String url) {

  			}

  			@Override
  			public void onPageStarted(WebView view, String url, Bitmap favicon) {
  				// Each new load shows the web view and hides the failure layout, undoing the state
  				// left by an earlier error.
  				mWebView.setVisibility(View.VISIBLE);
  				fail_lout.setVisibility(View.GONE);
  				
  				super.onPageStarted(view, url, favicon);
  			}

  			@Override
  			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
  				super.onReceivedError(view, errorCode, description, failingUrl);
  				// On a load error the page is hidden and the failure layout with its retry button
  				// is shown instead.
  				mWebView.setVisibility(View.GONE);
  				fail_lout.setVisibility(View.VISIBLE);

  			}

  		});
  		mWebView.loadUrl(url);
	}
	
	/** 得到网络状态 */
	public static boolean checkNetWorkStatus(Context context) {

		boolean netStatus = false;
		// Returns true only when there is an active network and it reports connected; no active
		// network gives false.
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			netStatus = true;
		} else {
			netStatus = false;
		}
		return netStatus;
	}
	
	/**
	 * Deletes the two web view database files, then the webviewCache folder under the cache
	 * directory and the webcache folder under the files directory, each only if it exists.
	 */
	public void clearWebViewCache(){ 
        //删除相关数据目录  
		try{ 
	           this.deleteDatabase("webview.db"); 
	           this.deleteDatabase("webviewCache.db"); 
	     }catch (Exception e) { 
	         e.printStackTrace(); 
	     } 
	   //WebView 缓存文件  
         File appCacheDir =new File(this.getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME); 
         Log.e(TAG, "appCacheDir path="+appCacheDir.getAbsolutePath()); 
   
         File webviewCacheDir =new File(this.getCacheDir().getAbsolutePath()+"/webviewCache"); 
         Log.e(TAG, "webviewCacheDir path="+webviewCacheDir.getAbsolutePath()); 
           
         //删除webview 缓存目录  
         if(webviewCacheDir.exists()){ 
               deleteFile(webviewCacheDir); 
         } 
         //删除webview 缓存 缓存目录  
         if(appCacheDir.exists()){ 
               deleteFile(appCacheDir); 
         } 
   }  
    
      /** 
       * 递归删除 文件/文件夹 
       *  
       * @param file 
       */ 
      public void deleteFile(File file) { 
   
            Log.i(TAG, "delete file path=" + file.getAbsolutePath()); 
   
            // Depth first: a folder's children are deleted before the folder itself, because a
            // directory must be empty to be deleted; a path that does not exist is only logged.
            if (file.exists()) { 
                if (file.isFile()) { 
                    file.delete(); 
                } else if (file.isDirectory()) { 
                     File files[] =file.listFiles(); 
                     for (int i = 0;i <files.length;i++) { 
                            deleteFile(files[i]);
                     } 
               } 
                file.delete(); 
         }else { 
              Log.e(TAG, "delete file no exists " +file.getAbsolutePath()); 
         } 
      } 
      
}

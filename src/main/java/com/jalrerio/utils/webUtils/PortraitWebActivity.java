/*
 * A WebView activity that opens the url from its Intent, by GET or by POST when a params extra is
 * given, with an optional title bar and back and refresh buttons. init configures the WebView:
 * cache mode per URL, JS bridges, link routing, a file picker and the FollowDialog. loadurl and
 * postLoadUrl post 0 to handler to show the dialog, and onProgressChanged posts 1 at 100% to hide
 * it. The static flags isLoaded and isFromWeixin are reset in onCreate. They steer
 * shouldOverrideUrlLoading and onActivityResult once an external app URL has been launched.
 */
package com.jalrerio.utils.webUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galtario.game.yycsmj.R;
import com.jalrerio.utils.FileUtil;
import com.jalrerio.utils.MyLogger;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;

public class PortraitWebActivity extends Activity {
	/**
	 * Null until init runs; onKeyDown checks it before use.
	 */
	WebView wv = null;
	/**
	 * Set true only in init, so network images are unblocked the first time any load reaches 100%
	 * and stay unblocked afterwards.
	 */
	boolean blockLoadingNetworkImage = false;

	/**
	 * Shared by all three openFileChooser overloads and matched in onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;  

	/**
	 * Static, so it is shared by all instances. Each init replaces it, and onDestroy dismisses
	 * whichever dialog is current at that moment.
	 */
	private static FollowDialog pd = null;

	/**
	 * While true, same-host and wx.tenpay.com links are no longer loaded in the view. It is set
	 * when an external app URL is launched and in onDestroy.
	 */
	public static boolean isLoaded = false;
	public static boolean isFromWeixin = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isLoaded = false;
        isFromWeixin = false;
       
        // 获取Intent,获取url .
        Intent intent = getIntent();
		// Forces sensor landscape only when the extra is true; otherwise the declared orientation
		// applies.
		if (intent.getBooleanExtra("isLandScape", false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		String webUrl = intent.getStringExtra("url");
		String webTitle = intent.getStringExtra("title");
		System.out.println("webUrl:" + webUrl);

		// The title extra must be present; an empty string selects the layout without a title bar.
		if (webTitle.equals("")) {//没有title的传入""
			setContentView(R.layout.web_no_title);
		} else {
			setContentView(R.layout.web);
		}
		// Both layouts must contain tv_title, bt_return, bt_refresh and wv, because they are
		// looked up without checks.
		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		// 初始化wv
		init(webUrl);
		
		MyLogger.jLog().i("PortraitWebActivity url = "+webUrl);
		MyLogger.jLog().i("PortraitWebActivity title = "+webTitle);
		
		tv_title.setText(webTitle);

		ImageButton bt_return = (ImageButton) findViewById(R.id.bt_return);

		bt_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendBrocast();
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
				if (isOpen) {
				    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				finish();
			}

		});

		// 有参数时通过post方式加载
		String postData = intent.getStringExtra("params");
		boolean isShowRefreshBtn = false;
		// An empty params string counts as absent. POST loads always hide the refresh button,
		// while GET loads show it unless isShowRefreshBtn is passed as false.
		if (null != postData && !postData.equals("")) {
			System.out.println("onCreate  postLoadUrl!!!!!!!!");
			postLoadUrl(wv, webUrl, postData);
		} else {
			System.out.println("onCreate  loadurl!!!!!!!!");
			isShowRefreshBtn = intent.getBooleanExtra("isShowRefreshBtn", true);
			loadurl(wv, webUrl);
		}

		ImageButton refreshBtn = (ImageButton) findViewById(R.id.bt_refresh);

		if (isShowRefreshBtn) {
			refreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					wv.reload();
				}
			});
		} else {
			// INVISIBLE keeps the button's space in the layout, so the title bar does not shift.
			refreshBtn.setVisibility(View.INVISIBLE);
		}

    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

    /**
     * Must run after setContentView, since it finds wv in the inflated layout. The WebView is
     * fully configured before onCreate starts the first load.
     */
    @SuppressLint({ "JavascriptInterface", "NewApi" }) public void init(String loadUrl) {

    	//设置webview
        wv = (WebView) findViewById(R.id.wv);
        //设置优先加载文本优先于图片
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Paired with blockLoadingNetworkImage; onProgressChanged lifts the block when the page
        // reaches 100%.
        wv.getSettings().setBlockNetworkImage(true);
        blockLoadingNetworkImage = true;
        //使用缓存
        //以下url不使用缓存
        if(loadUrl.contains("service/mobile/") || loadUrl.contains("api/mobile_deposit/recharge/") || loadUrl.contains("pay.heepay.com")){
        	// URLs containing any of the three substrings always fetch from the network. All
        	// others use a cached copy whenever one exists, even if it has expired.
        	System.out.println("url is true");
        	wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        }else{
        	System.out.println("url is false");
        	wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//能用缓存不用网络
        }
        
        //支持DOMStorage存储
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);   
        wv.getSettings().setAppCacheEnabled(true); 
        wv.getSettings().setAllowFileAccess(true); 
        File webFile = new File(FileUtil.getWebCache());
        if(!(webFile.exists() && webFile.isDirectory())){
        	webFile.mkdir();
        }
        String cacheDirPath = FileUtil.getWebCache();  
        // The database path and the app cache path share the same FileUtil.getWebCache directory,
        // created just above if it is missing.
        wv.getSettings().setDatabasePath(cacheDirPath);  
        wv.getSettings().setAppCachePath(cacheDirPath);  
        System.out.println("getDatabasePath:"+wv.getSettings().getDatabasePath());
        
        
        //允许JS打开新窗口
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        
        
        //设置webviewClient
        wv.setWebViewClient(new WebViewClient(){
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        	 boolean isban = true;
	        	 String host = Uri.parse(url).getHost();
		         System.out.println("shouldOverrideUrlLoading:"+url);
		         // For these schemes both flags are set before the launch, and request code 100
		         // lets onActivityResult close this screen on return. If no app can handle the
		         // URL, the user gets a toast and the activity finishes.
		         if((url.startsWith("weixin:")) || (url.startsWith("alipayqr:"))|| (url.startsWith("alipays:"))){
		    	     isLoaded = true;
		    	     isFromWeixin = true; //从外部客户端返回
		    	     try {
		    	       Intent weixinIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	       startActivityForResult(weixinIntent,100);
		    	     }catch(ActivityNotFoundException e) {
		    	    //未安装对应客户端时提示
		    	    	 Toast.makeText(getApplicationContext(), "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
		    	    	 finish();
		    	    }
		         }
		         else if(url.contains("payment/returnapp/returnapp")){
		        	 sendBrocast();
		     		 //隐藏输入法
		        	 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	 boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
		        	 if (isOpen) {
		        		 imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		        	 }  
		        	 finish();
		         }else if(url.contains("wx.tenpay.com")){
		        	  if (!isLoaded) {
						   isban = super.shouldOverrideUrlLoading(view, url); 
				  }
				 }else if(!isLoaded && (host == null || !host.equalsIgnoreCase(Uri.parse(loadUrl).getHost()))){
		        	 //其他网站的链接交给浏览器, 不在带有本地接口的页面里打开
		        	 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				 }
		   		 else {
		    	   if (!isLoaded) {
		    	       loadurl(view, url);
		    	   }
		         }
		         return isban;

		    }

		    public void onPageFinished(WebView view, String url) {

		    	  // Only logs; the loading dialog is driven by onProgressChanged, not by this
		    	  // callback.
		    	  Log.e("pageTrace", "onPageFinished--- url:" + url);
		    	  super.onPageFinished(view, url);

		    }
		    
         });
        
        // The page's JavaScript reaches these objects by the names share, gotologin and
        // webJSInterface.
        wv.addJavascriptInterface(new ShareUtil(getApplicationContext()), "share");  
        //绑定页面跳转登录的接口
        wv.addJavascriptInterface(new UpdatePwdUtil(getApplicationContext(),PortraitWebActivity.this), "gotologin");
        wv.addJavascriptInterface(new WebJSInterface(getApplicationContext()),"webJSInterface");
        //设置webchromClient
        wv.setWebChromeClient(new WebChromeClient() {
	       
            // Each overload stores its callback in mUploadMessage and opens a chooser under
            // FILECHOOSER_RESULTCODE; onActivityResult later hands back the picked Uri or null.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        		System.out.println("setWebChromeClient111");
            	mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
         
            // This raw-typed overload is the only one that lets the user pick any file type; the
            // other two limit the picker to images.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
	        	System.out.println("setWebChromeClient222");
	        	mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }
          
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
	        	System.out.println("setWebChromeClient333");
	        	mUploadMessage = uploadMsg;  
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
                i.addCategory(Intent.CATEGORY_OPENABLE);  
                i.setType("image/*");  
                startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE );

            }
            // Progress 100 can be reported more than once. Posting 1 again only calls hide again,
            // and the image block is cleared only the first time.
            public void onProgressChanged(WebView view, int progress) {
                // 加载完成后隐藏加载框，并恢复加载网络图片
            	if (progress == 100) {
            		handler.sendEmptyMessage(1);
            		if (blockLoadingNetworkImage){
            			wv.getSettings().setBlockNetworkImage(false);
                		blockLoadingNetworkImage = false;
            		}
            	}
            	super.onProgressChanged(view, progress);
            }
        });
        
        // Created after the callbacks are set but before onCreate calls loadurl or postLoadUrl.
        // Their message 0 is handled later on the main thread, so pd exists by then.
        pd = new FollowDialog(this, "正在加载!");
    }  
    Handler cl = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	AppActivity.sendNotification(2, -1);
        }

    };
    
    /**
     * Holds one pending upload at a time; a new chooser request overwrites a callback that has not
     * been answered yet.
     */
    private ValueCallback<Uri> mUploadMessage;
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {  
    	// A cancelled pick or a null intent still delivers null, so the callback is always
    	// answered. Clearing it afterwards prevents a second delivery.
    	if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null == mUploadMessage){
            	return;
            }
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    	// Reached when the user returns from the external app opened with code 100, and closes
    	// this screen.
    	if(requestCode==100 && isFromWeixin){
    		finish();
    	}
    }  
    
    @SuppressWarnings("static-access")  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
     // Back closes the activity directly instead of stepping back through the WebView history. Any
     // other key broadcasts updateInfo and hides the keyboard before default handling.
     if(wv == null){  
    	 return super.onKeyDown(keyCode, event);  
     }else if((wv != null) && (keyCode == KeyEvent.KEYCODE_BACK)){  
		 System.out.println("activity-view key back!!!!!!!");
	     sendBrocast();  
		 finish();  
		 return true;  
    }else{  
    	//发送更新信息的广播
    	Intent in = new Intent("updateInfo");  
		sendBroadcast(in);
		//隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();//isOpen若返回true，则表示输入法打开
		if (isOpen) {
			imm.hideSoftInputFromWindow(wv.getWindowToken(), 0);
		}
	    return super.onKeyDown(keyCode, event);  
    	  
    }
     
    }  
    
    class ShareClice implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			
		}
	}
    private void sendBrocast(){
    }
    //定义一个方法和确认退出的按钮关联  
    public void ConfirmExit(){  
     //退出是个询问的准备对话框  
     AlertDialog.Builder ad=new AlertDialog.Builder(this);  
     // Yes finishes this activity; No only dismisses the dialog.
     ad.setTitle("退出");  
     ad.setMessage("是否退出软件?");  
     ad.setPositiveButton("是", new DialogInterface.OnClickListener() {  
      
      @Override 
      public void onClick(DialogInterface dialog, int i) {  
       //退出事件  
       PortraitWebActivity.this.finish();   
      }  
     });  
     ad.setNegativeButton("否",new DialogInterface.OnClickListener() {  
      
      @Override  
      public void onClick(DialogInterface dialog, int i) {  
      }  
     });  
     ad.show();//显示对话框  
    }
    
    /**
     * Message 0 shows the shared FollowDialog and 1 hides it; other values are ignored. Any
     * exception thrown by show or hide is printed instead of being passed on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
          try {
                if (!Thread.currentThread().isInterrupted()) {
                      switch (msg.what) {
                      case 0:
                            pd.show();
                            break;
                      case 1:
                            pd.hide();
                            break;
                      }
                }
           
           super.handleMessage(msg);
           } catch (Exception e) {
                  e.printStackTrace();
                }
           }
    }
    ;
    
    public void loadurl(final WebView view, final String url) {
  		// The show is queued and runs on the main thread after this call returns, so it takes
  		// effect after loadUrl has been issued.
  		handler.sendEmptyMessage(0);
  	    view.loadUrl(url);
    }
    	
    public void postLoadUrl(final WebView view, final String url, final String postData) {
  		handler.sendEmptyMessage(0);
  	    // The body is the params string encoded with the platform default charset.
  	    view.postUrl(url, postData.getBytes());
    }
    
    @Override
	protected void onDestroy(){
    	super.onDestroy();
		// dismiss, unlike the hide used by the handler, ends the dialog's window along with the
		// activity, and FollowDialog.onStop then cancels its timer.
		if (pd != null) {
			pd.dismiss();
		}
		// Leaves isLoaded true after this screen is gone, so any late navigation callback will not
		// load pages in the view.
		isLoaded = true;
	}
    
    /**
     * Recurses into subfolders before checking the folder entry itself, so a folder can be emptied
     * before its own delete is tried. Returns the number of entries removed. If listFiles fails,
     * for example by returning null, the exception is caught and 0 is returned for that folder.
     */
    private int clearCacheFolder(File dir, long numDays) { 
        int deletedFiles = 0; 
        if (dir!= null && dir.isDirectory()) { 
            try { 
                for (File child:dir.listFiles()) { 
                    if (child.isDirectory()) { 
                        deletedFiles += clearCacheFolder(child, numDays); 
                    } 
                    if (child.lastModified() < numDays) { 
                        if (child.delete()) { 
                            deletedFiles++; 
                        } 
                    } 
                } 
            }catch(Exception e) { 
               e.printStackTrace(); 
            } 
        } 
        return deletedFiles; 
    }
}

/*
 * Hosts the Cocos2d-x JavaScript game as its Android activity and connects it to platform
 * services: crash reporting, push, QQ login and share, WeChat login and share, camera or gallery
 * capture with cropping, SMS, phone calls and a self-update flow. Lifecycle callbacks are
 * forwarded to ExFramework and also manage a partial wake lock and a battery receiver. The update
 * flow is a chain: VersionReceiver gets broadcasts from VersionUpService and posts to showUpdate,
 * which runs CheckUrl to probe Cont.fullPaths, stores the chosen address in Cont.ipAdress, then
 * builds and shows the progress dialog through showDownDialog and doUpdateAction; failures go
 * through showError to one of several reusable dialogs. Picture capture runs from camera or
 * gallery to a delayed crop intent, and onActivityResult reports the outcome to the game through
 * BoxUtils.callJS. The static fields app, wxApi, mTencent and the handlers are shared state,
 * exposed through getActivity and getGameHandler.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.fy.game.exframework.ExFramework;
import com.fy.game.exframework.ExFramework.RunOnGLThread;
import com.igexin.sdk.PushManager;
import com.reyun.sdk.ReYunGame;
import com.galtario.game.yycsmj.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.CrashReport.UserStrategy;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalrerio.receiver.ElectricBroadcastReceiver;
import com.jalrerio.service.DemoIntentService;
import com.jalrerio.service.DemoPushService;
import com.jalrerio.service.VersionUpService;
import com.jalrerio.utils.BoxUtils;
import com.jalrerio.utils.Cont;
import com.jalrerio.utils.FileUtil;
import com.jalrerio.utils.GameHandler;
import com.jalrerio.utils.MyLogger;
import com.jalrerio.utils.webUtils.webUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBoxDialog;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity { 
	/**
	 * Created in onCreate; cropImage posts its delayed crop request through it, so getGameHandler
	 * returns null before the first onCreate.
	 */
	private static GameHandler _gameHander = null;
	/**
	 * Set in onCreate to the newest instance and returned by getActivity, which the GL-thread
	 * adapter and cropImage rely on.
	 */
	public static AppActivity app = null;
	/**
	 * Built only while null, so a recreated activity reuses the instance made by the first
	 * onCreate.
	 */
	public static IWXAPI wxApi;
	public static Tencent mTencent;
	/**
	 * These three ids are read from string resources in onCreate before the QQ and WeChat
	 * instances are built from them.
	 */
	public static String wxApid;
	public static String tencentApid;
	public static String wxPartner;
	/**
	 * Acquired in onCreate and again in onResume when null; released and nulled in onPause and
	 * onDestroy, so at most one lock is held per pause cycle.
	 */
	public static PowerManager.WakeLock mWakeLock;
	
	ElectricBroadcastReceiver electricBroadcastReceiver;
	public static float electric = 0;
	public static String batteryState = "0";	
	
	
	/**
	 * app is assigned before ExFramework.onMACreate because the RunOnGLThread adapter reaches the
	 * GL thread through getActivity.
	 */
	@Override  
	 protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		UserStrategy strategy = new UserStrategy(getContext());
        strategy.setAppReportDelay(2000);
        CrashReport.initCrashReport(getContext(),
		"900034763", false, strategy);
        
        wxApid = getString(R.string.wx_app_id);
        tencentApid = getString(R.string.qq_app_id);
        wxPartner = getString(R.string.wx_partner_id);
        System.out.println("android: wxApid:"+wxApid);
		app = this;
        
        ExFramework.getInstance().onMACreate(this, new RunOnGLThread()
		{
			@Override
			public void runOnCocosThread(Runnable pRunnable)
			{
				((Cocos2dxActivity)AppActivity.getActivity()).runOnGLThread(pRunnable);
			}
		});
		// The orientation and the keep-screen-on flag both come from native flags, so the native
		// library must already be loaded when onCreate runs.
		if(nativeIsLandScape())
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);			//设置横屏
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);			//竖屏
		if(nativeIsDebug())//如果是Debug模式，直接常亮
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// The IP is read once here and cached; getLocalIpAddress returns this cached value and
		// never refreshes it.
		Cont.hostIPAdress = this.getHostIpAddress();
		_gameHander = new GameHandler();

		if (mTencent == null) {
			mTencent = Tencent.createInstance(tencentApid, this);
		}

		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, wxApid, true);
			wxApi.registerApp(wxApid);
		}
		
		// Registered with Cont.UPDATE_PERMISSION, so only senders holding that permission reach
		// the receiver; the null scheduler means onReceive runs on the main thread, where it can
		// touch dialogs directly.
		if(updateReceiver == null){
			System.out.println("new VersionReceiver!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			updateReceiver = new VersionReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("updateBroad");
			getActivity().registerReceiver(updateReceiver,filter,Cont.UPDATE_PERMISSION,null);
		}
		
		PowerManager mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// This lock is released in onPause; onResume builds a new one because onPause sets the
		// field to null.
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");  
		mWakeLock.acquire();
		
		/*--------------------个推相关-------------------------*/
		PushManager.getInstance().initialize(this.getApplicationContext(), DemoPushService.class);
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), DemoIntentService.class);
		System.out.println("PushManager------------getClientid:"+PushManager.getInstance().getClientid(this));
	 }
	
	/**
	 * The base init comes first, and ReYunGame is then initialised with a null key.
	 */
	@Override
	public void init() {
		super.init();		//游戏引擎初始化
		ReYunGame.initWithKeyAndChannelId(this.getContext(), null, "555");
	}
	 
	 @Override
	 protected void onStart() {
		 super.onStart();
			ExFramework.getInstance().onMAStart(this);
	 }
	 
	 @Override
	protected void onRestart() {
		super.onRestart();
			ExFramework.getInstance().onMARestart(this);
	}
	 
	 /**
	  * The wake lock is released and nulled here so onResume's null check knows to acquire a fresh
	  * one; any release exception is swallowed.
	  */
	 @Override
	 protected void onPause() {
		 super.onPause();		//游戏引擎暂停
		 try{
			 if(mWakeLock!=null){
				 	mWakeLock.release();
				 	mWakeLock = null;
			 }			 
		 }catch(Exception e){
			 
		 }		
		Cocos2dxEditBoxDialog.closeInstance();
		 ExFramework.getInstance().onMAPause(this);
	}
	 
	 @Override
	 protected void onStop() {
		 super.onStop();
		 	Cocos2dxEditBoxDialog.closeInstance();
			ExFramework.getInstance().onMAStop(this);
	}
	 
	 /**
	  * The wake lock is recreated only when null, and the battery receiver is registered once per
	  * activity instance because the field stays set until onDestroy; exceptions in either step
	  * are swallowed.
	  */
	 @Override
	 protected void onResume() {
		 super.onResume();
		 ExFramework.getInstance().onMAResume(this);
		 try{
			 if(mWakeLock == null){
				 PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				 mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");
				 mWakeLock.acquire();
			 }
			 if(electricBroadcastReceiver == null){
				 electricBroadcastReceiver = new ElectricBroadcastReceiver();
				 IntentFilter batterFilter = new IntentFilter();
				 batterFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				 registerReceiver(electricBroadcastReceiver,batterFilter);
				 
			 }	 
		 }catch(Exception e){
			 
		 }
		 
	}
	 
	 @Override   
	 public void finish() {
		 super.finish();
			ExFramework.getInstance().onMAFinish(this);
	}
	 
	 /**
	  * Does nothing when the device reports no camera. The camera writes the full-size image to
	  * pic.jpg in the picture cache, the cache folder is created first if missing, and request
	  * code 18 is matched in onActivityResult.
	  */
	 public void showCamera() {
			// 判断是否有相机
			if (AppActivity.getActivity().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
				File photo = new File(FileUtil.getPropPicCache() + "/pic.jpg");
				if (!photo.isFile()) {
					File path = new File(FileUtil.getPropPicCache());
					if (!path.isDirectory()) {
						FileUtil.creadFyFile();
					}
				}
				try {
					// 直接调用相机
					Intent getImageByCamera = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(photo));
					startActivityForResult(getImageByCamera, 18);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 显示相册
		public void showPhoto() {
			try {
				Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
				getImage.addCategory(Intent.CATEGORY_OPENABLE);
				getImage.setType("image/*");
				startActivityForResult(getImage, 17);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("showPhoto error" + e.toString());	
			}
		}
		
		/**
		 * data must be a full call URI such as tel:123; ACTION_CALL dials at once, and any failure
		 * to start it shows a toast asking the user to enable the phone permission.
		 */
		public void callPhone(String data){
			try {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(data));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请打开电话权限", Toast.LENGTH_SHORT).show();
			}
		}
		
		public static GameHandler getGameHandler()
		{
			return _gameHander;
		}
		
		public static Activity getActivity()
		{
			return app;
		}
	
	/**
	 * The EGL config asks for RGB 5-6-5 with no alpha, a 16-bit depth buffer and an 8-bit stencil
	 * buffer.
	 */
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}  
	public String getHostIpAddress() {  
        WifiManager wifiMgr = (WifiManager) getSystemService(WIFI_SERVICE);  
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();  
        int ip = wifiInfo.getIpAddress();  
        return  (ip & 0xFF) + "." +  
        ((ip >>>= 8) & 0xFF) + "." +  
        ((ip >>>= 8) & 0xFF) + "." +  
        (ip >>> 8 & 0xFF);  
    }
	
	public static String getLocalIpAddress() {  
		return Cont.hostIPAdress;
    }
	
	/**
	 * Built on the first qqLogin call and reused; onActivityResult also passes it to
	 * Tencent.onActivityResultData for the QQ login request codes.
	 */
	IUiListener loginListener = null;

	public void qqLogin() {
		
		if (loginListener == null) {
			loginListener = new IUiListener() {
				public void onCancel() {
					Log.d("BaseUiListener", "BaseUiListener:cancle");
					
				}
	
				
				@Override
				public void onComplete(Object response) {
					if (response == null) {
						Log.d("BaseUiListener", "BaseUiListener:" + response+"  fail0");
						return;
					}
					JSONObject jsonResponse = (JSONObject) response;
					if (jsonResponse != null && jsonResponse.length() == 0) {
						Log.d("BaseUiListener", "BaseUiListener:"+"  fail1");
						return;
					}
					try {
						String expires = jsonResponse.getString("expires_in");
						String openId = jsonResponse.getString("openid");
						String token = jsonResponse.getString("access_token");
		Log.d("BaseUiListener", "BaseUiListener:"+"  succeed----expires:"+expires+"  openId:"+openId);
						Cocos2dxJavascriptJavaBridge.evalString("checkToken(\""+token+"\")");
					} catch (JSONException e) {
						Log.d("BaseUiListener", "BaseUiListener:"+"  fail2");		
						e.printStackTrace();
					}
				}
	
				@Override
				public void onError(UiError e) {
					Log.d("BaseUiListener", "BaseUiListener:"+"  onError"+e.errorCode);
				}
			};
		}
		
		// Both branches make the same login call and differ only in the log text.
		if (!mTencent.isSessionValid()) {
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
			mTencent.login(this, "all", loginListener);
		} else {
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK111:" + SystemClock.elapsedRealtime());
			mTencent.login(this, "all", loginListener);
		}
	}
	
	/**
	 * ExFramework is told before super.onDestroy. After that the update and battery receivers are
	 * unregistered, the webUtil progress dialog is dismissed, and the wake lock is released if one
	 * is still held.
	 */
	@Override
	protected void onDestroy() {
		ExFramework.getInstance().onMADestroy(this);
		super.onDestroy();
		if(updateReceiver != null){
			unregisterReceiver(updateReceiver);
		}
		if(webUtil.wvPd!=null){
			webUtil.wvPd.dismiss();
			webUtil.wvPd = null;
		}
		if(mWakeLock!=null){
			mWakeLock.release();
			mWakeLock=null;
		}
		if(electricBroadcastReceiver!=null){
			unregisterReceiver(electricBroadcastReceiver);
		}
	}
	
	/**
	 * Maps each QQ share outcome to BoxUtils.sendShareResult("qq", ...): cancel gives "cancle", a
	 * null or empty JSON response or a UiError gives "error", and anything else gives "succeed".
	 */
	private IUiListener qqShareListener = new IUiListener() {
		
		@Override
		public void onCancel() {
			System.out.println("shareToQQ cancle");
			BoxUtils.sendShareResult("qq", "cancle");
		}
		@Override
		public void onComplete(Object response) {
			if (null == response) {
				System.out.println("shareToQQ error1");
				BoxUtils.sendShareResult("qq", "error");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				System.out.println("shareToQQ error2");
				BoxUtils.sendShareResult("qq", "error");
				return;
			}
			System.out.println("shareToQQ succeed");
			BoxUtils.sendShareResult("qq", "succeed");
		}
		
		@Override
		public void onError(UiError e) {
			System.out.println("shareToQQ error3");
			BoxUtils.sendShareResult("qq", "error");
		}
	};

	
	/**
	 * Expects JSON text with title, detail, url and imgurl. On a JSONException the stack trace is
	 * printed and shareToQQ is still called with whatever params were filled so far.
	 */
	public void shareToQQ(String str){
		final Bundle params = new Bundle();
		JSONObject json;
		try {
			json = new JSONObject(str);
			
			// Each getString here throws if its key is missing, so all four keys must exist before
			// any share parameter is set.
			System.out.println("title:" + json.getString("title")+"   detail:"+json.getString("detail")
					+"  url:" + json.getString("url")+"   imgurl:" + json.getString("imgurl")
					);
			
			params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			
			
			// 分享的标题
			params.putString(QQShare.SHARE_TO_QQ_TITLE,
					json.getString("title"));
			// 分享的消息摘要
			params.putString(QQShare.SHARE_TO_QQ_SUMMARY,
					json.getString("detail"));
			// 这条分享消息被好友点击后的跳转URL。
			params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,json.getString("url"));
			// 分享的图片URL
			params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL,
					json.getString("imgurl"));
			// 应用名称
			params.putString(QQShare.SHARE_TO_QQ_APP_NAME,getApplicationName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		mTencent.shareToQQ(this, params, qqShareListener);
	}

	
	
	/**
	 * Returns the label from the package manager; it serves as the QQ share app name and as the
	 * WeChat transaction string.
	 */
	public String getApplicationName() {
	     PackageManager packageManager = null;
	     ApplicationInfo applicationInfo = null;
	     try {
	         packageManager = getApplicationContext().getPackageManager();
	         applicationInfo = packageManager.getApplicationInfo(
	                 getPackageName(), 0);
	     } catch (PackageManager.NameNotFoundException e) {
	         applicationInfo = null;
	     }
	     return (String) packageManager.getApplicationLabel(applicationInfo);
	} 
	
	
	/**
	 * The outer switch selects on resultCode and the inner one on requestCode: 17 is the gallery,
	 * 18 the camera, 19 the crop, 10102 and 11101 QQ login, and 10103 QQ share.
	 */
	@Override      
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {     
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("AppActivity", "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
		
		switch(resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {

				// 选择图片
				case 17:
					System.out.println("CHOOSE_PICTURE!!!!!!");
					if(data != null)
					{
						Uri temp = data.getData();
						if(data.getData().toString().contains("%3A")){
							String requestCode_path = "content://media/external/images/media/" + 
									data.getData().getPath()
									.substring(data.getData().getPath().lastIndexOf(":") + 1);
							System.out.println("-----requestCode path= " + requestCode_path);
							temp = Uri.parse(requestCode_path);
						}
						
						File path = new File(FileUtil.getPropPicCache());
						// 如果对应文件不是一个存在的目录
						if (!path.isDirectory()) {
							FileUtil.creadFyFile();
						}
						// Crops to 500 by 500, and the crop result comes back under request code
						// 19.
						cropImage(temp, 500, 500, 19);// 剪切
					}

					break;

				// 相机请求
				case 18:
					System.out.println("CODE_CAMERA!!!!!!");
					// data is not read here because EXTRA_OUTPUT made the camera write to the
					// fixed pic.jpg path chosen in showCamera.
					Uri cameraUri = Uri.fromFile(new File(FileUtil.getPropPicCache() + "/pic.jpg"));
					cropImage(cameraUri, 500, 500, 19);
					break;
					
				// 截取图片
				case 19:
					System.out.println("-----CROP_PICTURE------");
					// Success is judged by whether croppic.png decodes: the game gets callBack
					// with "upPropPic" on success or "TakeImgFail" on failure, and a null intent
					// skips both.
					if(data == null){
						System.out.println("-----CROP_PICTURE------data is null");
						break;
					}
					System.out.println("图片地址："
							+ FileUtil.getPropPicCache() + "/croppic.png");

					
					Bitmap photo = BitmapFactory.decodeFile(FileUtil
							.getPropPicCache() + "/croppic.png");

					 if(photo!=null){ 
						 	BoxUtils.callJS("callBack","upPropPic");
					 }else{
						 	System.out.println("-----CROP_PICTURE------photo is null");
							BoxUtils.callJS("callBack","TakeImgFail");
					 }

					break;
				
				// QQ 登录
				case 10102:
				case 11101:
					Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
					break;
					
				// QQ 分享
				case 10103:
					System.out.println("mTencent.onActivityResult");
					if (mTencent != null) {
						Tencent.onActivityResultData(requestCode, resultCode,data, qqShareListener);
					}
				
					break;
				default:
					break;

			}
			break;
			
		// A cancelled gallery, camera or crop step tells the game "TakeImgWaiting".
		case Activity.RESULT_CANCELED:
			switch (requestCode) {
			case 17:
			case 18:
			case 19:
				BoxUtils.callJS("callBack","TakeImgWaiting");
				break;
			
			default:
				break;
			
			}
			
		default:
			break;
			
		}
	}
	
	
	/**
	 * smsto: with no number opens the messaging app with the body filled in and lets the user pick
	 * a recipient; a failure shows a toast.
	 */
	public void shareToSms(String text){
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		    startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "短信界面打开失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	

	
	/**
	 * The request uses the snsapi_userinfo scope and a fixed state string that the WeChat app
	 * returns with its auth response.
	 */
	public void loginWX() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_miridor_texas";
		wxApi.sendReq(req);
		System.out.println("sendReq loginWX");
	}
	
	/**
	 * Expects JSON with title, detail, url, imgurl and type, plus an optional shareType. By
	 * default it sends a web page with the app icon as a 152x152 thumbnail; type 1 posts to the
	 * timeline, and any other value sends to a chat session.
	 */
	public void shareToWx(String data){
		JSONObject json;
		try {
			json = new JSONObject(data);
			int shareNum = 0;
			if(json.has("shareType")){
				shareNum = json.getInt("shareType");
			}
			
			
			System.out.println("title:" + json.getString("title")+"   detail:"+json.getString("detail")
					+"  url:" + json.getString("url")+"   imgurl:" + json.getString("imgurl")
					);
			WXWebpageObject mWXWebpageObject = new WXWebpageObject();
			mWXWebpageObject.webpageUrl = json.getString("url");
			WXMediaMessage msg = new WXMediaMessage(mWXWebpageObject);
			msg.title = json.getString("title");
			msg.description = json.getString("detail");
			Bitmap bmp2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
			// bmpToByteArray recycles the scaled copy because needRecycle is true, so bmp2 is
			// recycled separately on the next line.
			msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bmp2, 152, 152, true), true);
			bmp2.recycle();
			
			
			// shareType 1 swaps the web page for an image read from imgurl, which here is a local
			// file path and not a URL as in the QQ share, and uses a 189x106 thumbnail.
			if(shareNum==1){
				Bitmap bmp = BitmapFactory.decodeFile(json.getString("imgurl"));
				// A missing or unreadable image reports "error" for wx, and nothing is sent.
				if (bmp == null) {// 图片不存在或无法读取
					BoxUtils.sendShareResult("wx", "error");
					return;
				}
				// 发送图片
				WXImageObject imgObj = new WXImageObject(bmp); 
				msg.mediaObject = imgObj;
				// 设置缩略图 
				msg.thumbData = bmpToByteArray(Bitmap.createScaledBitmap(bmp, 189, 106, true), true);
				bmp.recycle();
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = getApplicationName();
			req.message = msg;
			req.scene = (json.getInt("type")==1)?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
			wxApi.sendReq(req);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		
	}
	
	
	public void payWX(JSONObject json){}

	/**
	 * Copies the bitmap into an RGB_565 canvas, compresses it to JPEG at quality 90 and returns
	 * the bytes. For a 189x106 input the width is the longer side, so the canvas is 189x106 and
	 * the image is copied one to one; a 152x152 input takes the else branch and gets a 152x152
	 * canvas.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,boolean needRecycle) { 
		int imgLong = 0;
		int imgShort = 0;
		if(bmp.getWidth()>bmp.getHeight()){
			imgLong = bmp.getWidth();
			imgShort = bmp.getHeight();
		}else{
			imgLong = bmp.getHeight();
			imgShort = bmp.getWidth();
		}
		Bitmap mbmp = Bitmap.createBitmap(imgLong, imgShort, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(mbmp);
		canvas.drawBitmap(bmp, 
				new Rect(0, 0, imgLong, imgShort), 
				new Rect(0, 0, imgLong, imgShort), null);
		// The source is recycled only after it has been drawn, and the intermediate bitmap is
		// recycled once it has been compressed.
		if (needRecycle) { 
			bmp.recycle(); 
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream(); 
		mbmp.compress(CompressFormat.JPEG, 90, output); 
		mbmp.recycle();		
		byte[] result = output.toByteArray(); 
		try { 
			output.close(); 
		} catch (Exception e) { 
		} 
		return result; 
	}
		
	/**
	 * Posts a crop intent on the game handler one second later. It asks for a 1:1 crop scaled to
	 * outputX by outputY and written as PNG to croppic.png; return-data is false, so the result
	 * has to be read back from that file, as the request-19 case does.
	 */
	public void cropImage(final Uri uri, final int outputX, final int outputY, final int requestCode) {
		
		getGameHandler().postDelayed( new Runnable(){
			public void run(){
				try{
					Uri cUri = Uri.fromFile(new File(FileUtil
							.getPropPicCache() + "/croppic.png"));
					System.out.println("cropImage-------------------out:"+cUri.toString());
					Intent intent = new Intent("com.android.camera.action.CROP");
					System.out.println("cropImage--------------------from:"+uri.toString()+","+uri.getPath());
					intent.setDataAndType(uri, "image/*");
					// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
					intent.putExtra("crop", "true");
								
					// aspectX aspectY 是宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					
					// outputX outputY 是裁剪图片宽高
					intent.putExtra("outputX", outputX);
					intent.putExtra("outputY", outputY);
					intent.putExtra("scale",true);
					intent.putExtra("scaleUpIfNeeded",true);
					intent.putExtra("noFaceDetection", true);
					
					intent.putExtra("output", cUri);
					intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
					
					intent.putExtra("return-data", false);
					AppActivity.getActivity().startActivityForResult(intent, requestCode);

				}catch(Exception e){
					System.out.println("CROP ERROR");
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	
/**
 * The installer is started from the context passed in, which VersionReceiver gives as the
 * application context; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity
 * context. A null file only dismisses the progress bar.
 */
private void Instanll(File file,Context context) {
	setPBarcancle();
		if(file!=null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	
	
}
	/**
	 * Built by doUpdateAction, shown by showDownDialog and updated by VersionReceiver;
	 * CheckUrl.onPostExecute sets it to null so the next showDownDialog builds a new one.
	 */
	public ProgressDialog pBar;

	/**
	 * The dialog is built once and shown again on later calls only if it is not already showing.
	 */
	private synchronized void showNoUrl(){
		if(dialognoUrl==null){
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
	        builder1.setMessage("无下载地址，请重试！")
	               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.dismiss();
	                   }
	               }).setTitle("温馨提示");
	               
	        dialognoUrl = builder1.show();
	        
		}else{
			if(!dialognoUrl.isShowing()){
				dialognoUrl.show();
			}
		}
		
	}
	
	static ProgressDialog checkdialog;
	
	/**
	 * Each call builds a new spinner and replaces checkdialog, so a later checkUrl message 1
	 * dismisses only the most recent one.
	 */
	public static void showCheckUrl(){
		
		checkdialog = new ProgressDialog(getContext());
		checkdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		checkdialog.setTitle("温馨提示");
		checkdialog.setMessage("正在检测下载地址");
		checkdialog.show();
		
	}
	
	/**
	 * Message 0 shows the address-check spinner and message 1 dismisses it; any other value is
	 * ignored.
	 */
	public static Handler checkUrl = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				showCheckUrl();
				break;
			case 1:
				if(checkdialog!=null){
					checkdialog.dismiss();
				}
				break;
			}
			
			return false;
		}
	});
	

    /**
     * Probes Cont.fullPaths in order and keeps the first address whose content length is positive.
     * With paths {A, B}, where A fails and B reports 5000 bytes, the result is B; if none succeeds
     * it falls back to the first entry, so the result is null only when the array is empty.
     */
    class CheckUrl extends AsyncTask<String, String, String> {
    	@Override  
        protected String doInBackground(String... param) {
    		String url = null;
    		
    		for(int i = 0;i<Cont.fullPaths.length ;i++){   			
    			System.out.println("下载fullPaths:"+Cont.fullPaths[i]);
    			try {
					// getContentLength gives 0 for bad or unreachable URLs and -1 when the server
					// sends no length, so both cases move on to the next address.
					int urlLength = getContentLength(Cont.fullPaths[i]);
					if(urlLength>0){
						url = Cont.fullPaths[i]; 
						break;
					}
				} catch (Exception e) {
					System.out.println("连接不可用!");
				}
    		}
    		
    		if(url==null && Cont.fullPaths.length>0){
    			url = Cont.fullPaths[0];
    		}
			
    		return url;
    	}
    	
        /**
         * Runs on the main thread. The showUpdate message is only handled after this method
         * returns, so by then Cont.ipAdress is set and pBar is null, and showDownDialog builds a
         * fresh download through doUpdateAction.
         */
        @Override  
        protected void onPostExecute(String result) {  
            super.onPostExecute(result);
            System.out.println("最终的地址"+result);
            showUpdate.sendEmptyMessage(2);
            if(result!=null){
            	Cont.ipAdress = result;
            	
            	checkUrl.sendEmptyMessage(1);
            	pBar = null;
            }else{
            	showNoUrl();
            }           
        }        
        
    }

    
	
	/**
	 * Builds the progress dialog without showing it and starts VersionUpService with the url and
	 * the version parsed to an int. A version that is not a number throws before the service
	 * starts, and the generic catch only prints the error. The cancel button stops the service and
	 * sets hasCancle.
	 */
	public synchronized void doUpdateAction(String result, String version) {
		try {
			pBar = new ProgressDialog(getContext());
			pBar.setTitle("更新程序");
			pBar.setMessage("请稍候...");
			pBar.setButton("取消", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Cocos2dxActivity.getContext(), VersionUpService.class);
					Cocos2dxActivity.getContext().stopService(intent);
					pBar.dismiss();
					hasCancle = true;
				}
			});
			pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			Intent intent = new Intent(getContext(), VersionUpService.class);
			MyLogger.jLog().d("----url----" + result);
			intent.putExtra("url", result);
			intent.putExtra("version", Integer.valueOf(version));
			getContext().startService(intent);
			hasCancle = false;
			
			pBar.setCancelable(false);
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Set to false when the service starts and to true when the user cancels.
	 */
	public boolean hasCancle =false;
	/**
	 * Shows an existing hidden dialog, builds a new download when pBar is null, and does nothing
	 * while the dialog is already showing; the dialog built on the null path is shown on the next
	 * call.
	 */
	public synchronized void showDownDialog() {
		if (pBar!=null&&!pBar.isShowing()) {
			pBar.show();
		}else if(pBar==null){
			doUpdateAction(Cont.ipAdress, Cont.version);
		}
	}
	
	
	/**
	 * Progress is applied only while the dialog is showing, in the same units as the maximum set
	 * from the LOADMAX_NUM broadcast.
	 */
	public void setPBarProgress(int value){
		if (pBar!=null&&pBar.isShowing()) {
			System.out.println("这里设置进度条进度");
			pBar.setProgress(value);
		}
	}
	/**
	 * Only dismisses the dialog; the reference is kept, so showDownDialog can show it again.
	 */
	public void setPBarcancle(){
		if (pBar!=null) {
			System.out.println("这里设置进度条进度");
			pBar.dismiss();
		}
	}
	
	
	/**
	 * Confirming deletes the downloaded file and starts the address check again; the dialog is
	 * built once and reused.
	 */
	private synchronized void showErrorDialog(final File tempFile){
		setPBarcancle();
		if (errorDialog==null) {
			AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext());
	        builder1.setMessage("安装包出现错误或签名不一致，需要删除后重新下载！")
	               .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   tempFile.delete();
	                		   dialog.dismiss();
	                	showCheckUrl();
    	    			new CheckUrl().execute("");
	                			
	                   }
	               })
	               .setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       dialog.dismiss();
	                   }
	               }).setTitle("温馨提示");
	        errorDialog = builder1.show();
		}else{
			if(!errorDialog.isShowing()){
				errorDialog.show();
			}
		}
		
	}
	
	
	/**
	 * Confirming starts the address check again, and with it a fresh download.
	 */
	protected synchronized void showNetError() {
		setPBarcancle();
		if(netErrorDialog==null){
			Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("下载网络出现问题，是否继续下载?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showCheckUrl();
	    			new CheckUrl().execute("");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setTitle("温馨提示");
			netErrorDialog = builder.show();
		}else{
			if(!netErrorDialog.isShowing()){
				netErrorDialog.show();
			}
		}
		
	}
	
	
	/**
	 * The confirm handler is empty, so the dialog only closes through AlertDialog's own dismiss on
	 * the button click.
	 */
	private synchronized void showSignDialog(final File tempFile) {
		setPBarcancle();
		if(signDialog==null){
			Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("安装包签名不一致，需要手动卸载程序后安装！")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setTitle("温馨提示");
			signDialog = builder.show();
		}else{
			if(signDialog!=null && !signDialog.isShowing()){
				signDialog.show();
			}
		}
		
	}
	
	/**
	 * Same retry pattern as the network error dialog, used for the not-enough-storage case.
	 */
	protected synchronized void showNoSpaceError() {
		setPBarcancle();
		if(noSpaceErrorDialog==null){
			Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("内存卡空间不足，请清理后再下载")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showCheckUrl();
	    			new CheckUrl().execute("");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setTitle("温馨提示");
			noSpaceErrorDialog = builder.show();
		}else{
			if(!noSpaceErrorDialog.isShowing()){
				noSpaceErrorDialog.show();
			}
		}
		
	}
	
	 public static Dialog ioErrordialog;
	/**
	 * Same retry pattern, used for file-creation failures.
	 */
	protected synchronized void showIoError() {
		setPBarcancle();
		if(ioErrordialog==null){
			Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("文件创建失败或无内存卡，请重试")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showCheckUrl();
	    			new CheckUrl().execute("");
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			}).setTitle("温馨提示");
			ioErrordialog = builder.show();
		}else{
			if(!ioErrordialog.isShowing()){
				ioErrordialog.show();
			}
		}
		
	}
	
	public Dialog dialognoUrl,errorDialog,signDialog;
	public static Dialog netErrorDialog;
	public static Dialog noSpaceErrorDialog;
	/**
	 * Message 0 starts the address check when paths exist and shows the no-address dialog
	 * otherwise; every other value goes to showDownDialog. Returning true marks the message as
	 * handled.
	 */
	public Handler showUpdate = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
		   
			if(msg.what == 0){
				if(Cont.fullPaths !=null && Cont.fullPaths.length>0){
					showCheckUrl();
					new CheckUrl().execute("");
				}else{
					System.out.println("showUpdate Cont.fullPaths:"+Cont.fullPaths);
					showNoUrl();
				}
												
			}else{
				showDownDialog();	
			}
			
			return true;
		}
	});
	
	/**
	 * Reading the length makes the HTTP request; the method returns -1 when the header is missing
	 * and 0 when the URL is malformed or the connection fails.
	 */
	private int getContentLength(String path){
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int length = conn.getContentLength();
			conn.disconnect();
			return length;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	
	

	
    /**
     * The game receives callBack({"result":"gotoLogin","data":str}).
     */
    public static void gotoLogin(String str){
		callBackWithData("gotoLogin", str);
    }

	// 网页的请求交给游戏: callBack({"result":result,"data":data})
	private static void callBackWithData(String result, String data) {
		// data is stored as a JSON string, so JSON text passed in arrives escaped inside the data
		// field rather than as a nested object.
		try {
			JSONObject obj = new JSONObject();
			obj.put("result", result);
			obj.put("data", data);
			BoxUtils.callJsByExps("callBack", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void sendNotification(int second, int id) {

	}
    
	public static String[] getFullPaths(){
		System.out.println("全量下载地址"+Cont.fullUrl);
		System.out.println("拼装用的下载地址"+Cont.webUrl);
		String[] fullPaths;
		
		if(Cont.fullUrl!=null && Cont.fullUrl.length()>0 && Cont.webUrl!=null && Cont.webUrl.length()>0){
			String[] f =  Cont.fullUrl.split(",");
			String[] w = Cont.webUrl.split(",");
			
			int i = 0;
			for(i = 0;i < w.length;i++){
				if(!w[i].contains("://")){
					w[i] = "http://"+w[i];
				}
				w[i] = w[i]+"/media/"+Cont.url;
			
			}
			for(i= 0;i<f.length;i++){
				if(!f[i].contains("://")){
					f[i] = "http://"+f[i];
				}
			}
			
		    fullPaths = new String[f.length + w.length];
		    
		    System.arraycopy(f, 0, fullPaths, 0, f.length);
		    System.arraycopy(w, 0, fullPaths, f.length, w.length);
		    
		    for(i = 0;i < fullPaths.length;i++){
		    	System.out.println("1111全量下载地址" + fullPaths[i]);
		    }
			
		}else{
			fullPaths = new String[]{"error"};
		}

		return fullPaths;
	}

	VersionReceiver updateReceiver;
	/**
	 * The "normal" extra marks a finished download: the file is installed and the service stopped.
	 * Any other broadcast is routed by its type extra.
	 */
	class VersionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent broadcast) {
			System.out.println("VersionReceiver!!!!!!!!!!");
			boolean sucess = broadcast.getExtras().getBoolean("normal");
			
			if(sucess){
				File downFile = (File)broadcast.getExtras().getSerializable("downFile");
				Instanll(downFile, getActivity().getApplicationContext());
				Intent intent = new Intent(Cocos2dxActivity.getContext(), VersionUpService.class);
				Cocos2dxActivity.getContext().stopService(intent);
			}else{
				int type = broadcast.getExtras().getInt("type", 0);
				if(type == Cont.LOADING_RATE){
					int loadSize = broadcast.getIntExtra("downloadBytes", 0);
					setPBarProgress(loadSize);
				}else if(type == Cont.LOADED_DONE){
					setPBarcancle();
				}else if(type == Cont.LOADING_TITLE){
					if(pBar!=null)pBar.setMessage(broadcast.getStringExtra("title"));
					if(showUpdate!=null)showUpdate.sendEmptyMessage(1);		
				}else if(type == Cont.LOADMAX_NUM){
					// The maximum defaults to 100 when the length extra is missing.
					pBar.setMax(broadcast.getIntExtra("length", 100));
				}else if(type == Cont.LOAD_BEGIN){
					showUpdate.sendEmptyMessage(0);
				}else if(type == Cont.LOAD_BAG_LOSE){
					showUpdate.sendEmptyMessage(1);
				}else{
					// Every remaining type stops the service and goes to showError; the downloaded
					// file is attached only for LOAD_REDOWN and LOAD_SIGN_ERROR, the two dialogs
					// that use it.
					File downFile = (File)broadcast.getExtras().getSerializable("downFile");
					Message msg = new Message();
					msg.what = type;
					if(msg.what == Cont.LOAD_REDOWN || msg.what == Cont.LOAD_SIGN_ERROR){
						msg.obj = downFile;
					}
					Intent intent = new Intent(Cocos2dxActivity.getContext(), VersionUpService.class);
					Cocos2dxActivity.getContext().stopService(intent);
					showError.sendMessage(msg);
				}
			}			
		}
	}
	
	/**
	 * LOAD_REDOWN offers to delete and download again, LOADERROR_FAIL offers a network retry, 4
	 * and 5 show the storage and file errors, and every other code shows the signature dialog.
	 */
	public Handler showError = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == Cont.LOAD_REDOWN){
				showErrorDialog((File)msg.obj);
			}else if(msg.what == Cont.LOADERROR_FAIL){
				//网络异常
				showNetError();				
			}else if(msg.what == 4){
				//SD卡空间不足
				showNoSpaceError();
			}else if(msg.what == 5){
				//ioErr
				showIoError();
			}else{
				//签名文件
				showSignDialog((File)msg.obj);
			}
			return true;
		}
	});

	/**
	 * The back key is consumed and never reaches the base class, so it does not close the
	 * activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
    /**
     * The game receives callBack({"result":"shareToThird","data":info}).
     */
    public static void shareToThirdPart(String info) {
		callBackWithData("shareToThird", info);
    }
/**
 * Both flags come from the native library and are read in onCreate to pick the orientation and the
 * keep-screen-on setting.
 */
private static native boolean nativeIsDebug(); 
private static native boolean nativeIsLandScape();
}

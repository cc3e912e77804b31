/*
 * A progress dialog that shows a message above a ring of eight spinner images that light up one
 * after another. onCreate inflates follow_dialog and hides all eight images in initView. It then
 * fills images 2 to 8 with rotated copies of one petal bitmap in setImgV and starts a daemon
 * Timer. The timer task posts the numbers 1 to 8 in a cycle to _handler. _handler gives the
 * matching image the loading animation and makes it visible. onStop cancels the timer, so no
 * further ticks are posted after that.
 */
package com.jalrerio.utils.webUtils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtario.game.yycsmj.R;

import java.util.Timer;
import java.util.TimerTask;

public class FollowDialog extends ProgressDialog {
	
	private Context _context;
	private String _strMsg;
	private TextView _textVMsg;
	private ImageView _imgVLoading1;
	private ImageView _imgVLoading2;
	private ImageView _imgVLoading3;
	private ImageView _imgVLoading4;
	private ImageView _imgVLoading5;
	private ImageView _imgVLoading6;
	private ImageView _imgVLoading7;
	private ImageView _imgVLoading8;
	/**
	 * Reused for every rotation in setImgV; each setRotate call replaces the previous angle rather
	 * than adding to it.
	 */
	private Matrix _matrixRotate;
	/**
	 * Created in onCreate and cancelled in onStop; a cancelled Timer cannot be scheduled again.
	 */
	private Timer _timer;
	
	public FollowDialog(Context context,String msg) {
		super(context);
		_context = context;
		_strMsg = msg;
		
	}
	/**
	 * Only INVISIBLE is switched, so a view set to GONE elsewhere stays GONE. After the first
	 * cycle all images are already VISIBLE and this does nothing.
	 */
	private  void makeVisible(ImageView v){
		if(v.getVisibility() == View.INVISIBLE ){
			v.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 为传入的ImageView设置加载动画
	 * @param imgV
	 */
	private void setAnim(ImageView imgV){
		// A fresh Animation is loaded on every tick and replaces the one on the view, so each
		// image restarts loading_a once per cycle, every 800 ms (8 ticks of 100 ms).
		Animation anim_a = AnimationUtils.loadAnimation(_context,
				  R.anim.loading_a);   
		 imgV.setAnimation(anim_a);
	}
	
	/**
	 * Must run after setContentView, because findViewById searches the inflated follow_dialog
	 * layout. All eight images start INVISIBLE, so each appears only when its tick first arrives.
	 */
	private void initView(){
		_textVMsg = (TextView)findViewById(R.id._textVMsg);
		_textVMsg.setText(_strMsg);
		_imgVLoading1 = (ImageView)findViewById(R.id._imgVLoading1);
		_imgVLoading1.setVisibility(View.INVISIBLE);
		_imgVLoading2 = (ImageView)findViewById(R.id._imgVLoading2);
		_imgVLoading2.setVisibility(View.INVISIBLE);
		_imgVLoading3 = (ImageView)findViewById(R.id._imgVLoading3);
		_imgVLoading3.setVisibility(View.INVISIBLE);
		_imgVLoading4 = (ImageView)findViewById(R.id._imgVLoading4);
		_imgVLoading4.setVisibility(View.INVISIBLE);
		_imgVLoading5 = (ImageView)findViewById(R.id._imgVLoading5);
		_imgVLoading5.setVisibility(View.INVISIBLE);
		_imgVLoading6 = (ImageView)findViewById(R.id._imgVLoading6);
		_imgVLoading6.setVisibility(View.INVISIBLE);
		_imgVLoading7 = (ImageView)findViewById(R.id._imgVLoading7);
		_imgVLoading7.setVisibility(View.INVISIBLE);
		_imgVLoading8 = (ImageView)findViewById(R.id._imgVLoading8);
		_imgVLoading8.setVisibility(View.INVISIBLE);
		
	}
	
	
	/**
	 * Needs initView to have run, since it writes into _imgVLoading2 to _imgVLoading8. Image 1
	 * keeps the drawable from the layout, while images 2 to 8 get loading_1 rotated in 45° steps
	 * from 45 to 315, so the eight cover a full circle. With a rotation, createBitmap returns the
	 * bounding box of the turned image. For example, a W×H petal at 45° gives about (W+H)·0.707
	 * per side.
	 */
	private void setImgV(){
		_matrixRotate = new Matrix();
		Bitmap bmpPetal = ((BitmapDrawable)_context.getResources()
				.getDrawable(R.drawable.loading_1)).getBitmap();
		int _iWidth = bmpPetal.getWidth();
		int _iHeight = bmpPetal.getHeight();
		_matrixRotate.setRotate(45);
		Bitmap bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading2.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(90);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading3.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(135f);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading4.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(180f);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading5.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(225f);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading6.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(270f);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading7.setImageBitmap(bitmapPetal);
		_matrixRotate.setRotate(315f);
		bitmapPetal = Bitmap.createBitmap(bmpPetal, 0, 0, _iWidth, _iHeight, _matrixRotate, true);
		_imgVLoading8.setImageBitmap(bitmapPetal);
	}
	
	// msg.what 为1-8时显示对应的ImageView并设置动画
	private final Handler _handler = new Handler() {
        // Runs on the Looper of the thread that constructed the dialog, normally the main thread.
        // That is why the timer thread only posts numbers here and never touches views itself.
        // Values other than 1 to 8 are ignored.
        public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch(msg.what){
           	case 1:
           		setAnim(_imgVLoading1);
           		makeVisible(_imgVLoading1);
           		break;
           	case 2:
           		setAnim(_imgVLoading2);
           		makeVisible(_imgVLoading2);
           		break;
           	case 3:
           		setAnim(_imgVLoading3);
           		makeVisible(_imgVLoading3);
           		break;
           	case 4:
           		setAnim(_imgVLoading4);
           		makeVisible(_imgVLoading4);
           		break;
           	case 5:
           		setAnim(_imgVLoading5);
           		makeVisible(_imgVLoading5);
           		break;
           	case 6:
           		setAnim(_imgVLoading6);
           		makeVisible(_imgVLoading6);
           		break;
           	case 7:
           		setAnim(_imgVLoading7);
           		makeVisible(_imgVLoading7);
           		break;
           	case 8:
           		setAnim(_imgVLoading8);
           		makeVisible(_imgVLoading8);
           		break;
           	default:
           		break;
           }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_dialog);
		initView();
		// true makes the timer thread a daemon, so it does not keep the process alive on its own.
		_timer = new Timer(true);
		// 每100ms依次发送1-8，超过8后重新从1开始
		TimerTask task = new TimerTask() { 
			// Kept as a field of the task so the count survives between runs. For example, runs
			// give 1, 2, …, 8, then 9 is reset to 1. Only the timer thread touches it.
			int iTime = 0;
            public void run() {  
                iTime++;
                if(iTime>8){
                	iTime=1;
                }
                Message message = Message.obtain();  
                message.what = iTime; 
                _handler.sendMessage(message);  
            }  
		};
		setImgV();
		// setImgV runs before scheduling so the rotated bitmaps are in place. A delay of 0 posts
		// the first tick at once, and a period of 100 ms completes the ring every 800 ms.
		_timer.schedule(task, 0, 100); 
		
	}

	// dismiss后停止动画计时, 不再持有对话框
	@Override
	protected void onStop() {
		super.onStop();
		// Stops only future runs; messages already queued in _handler are still handled.
		_timer.cancel();
	}
}

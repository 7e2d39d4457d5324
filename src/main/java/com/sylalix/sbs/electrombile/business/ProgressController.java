/*
 * Drives a spinning status icon on an ImageView. Starting shows the progress image, notifies the
 * listener, then rotates the view with either a repeated 30-degree step or an XML rotate
 * animation, and arms an auto-stop. Stopping cancels the animation, shows the final image and
 * notifies the listener. mIsProgressing makes a second start a no-op and sends the stop
 * notification only after a start, so the two pair up. All timing uses the view's postDelayed, so
 * calls belong on the UI thread.
 */
package com.sylalix.sbs.electrombile.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.sylalix.sbs.electrombile.R;

public class ProgressController {

	private int mRes4Progress;
	
	/**
	 * A value of 0 or less leaves the current image in place on stop.
	 */
	private int mRes4Final;
	private ImageView mImageView;
	private IProgressStatueChangedListener mListener;
	private Context mContext;
	private RotateAnimation mAnimation;
	/**
	 * The delayed start and the step rotation both check this, so stopping halts them.
	 */
	public boolean mIsProgressing;
	private int repeatTime =100;
	/**
	 * Never reset, so a restart continues from the last angle.
	 */
	private float currentRotate;
	/**
	 * The default of -1 selects the XML animation branch.
	 */
	private int SCALE_TYPE=-1;
	private int SCALE_TYPE_1=1;
	public int SCALE_TYPE_2=2;
	public interface IProgressStatueChangedListener{
		public void onStartProgress(ProgressController progress,ImageView ivShowStatue);
		public void onStopProgress(ProgressController progress,ImageView ivShowStatue);
	}

	
	public ProgressController(Context context,ImageView progressView,int img4Progressing,
			int img4Final,
			IProgressStatueChangedListener listener){
		mContext =context;
		mImageView =progressView;
		mRes4Progress =img4Progressing;
		mRes4Final =img4Final;
		mListener =listener; 
		mIsProgressing =false;
	}
	public void setSCALE_TYPE(int SCALE_TYPE){
		
		this.SCALE_TYPE=SCALE_TYPE;
	}
	/**
	 * Pending auto-stop and rotation runnables read mImageView when they run, so after a swap they
	 * act on the new view.
	 */
	public void setProgressView(ImageView progressView){
		mImageView =progressView;
	}
	
	public void starProgress(){
		// Defaults to auto-stopping after 3000 ms.
		starProgress(3000);
	}
	
	public void starProgress(long delayMillis){
		starProgress(delayMillis, mRes4Progress);
	}
	/**
	 * Ignored while already progressing. A delayMillis of 0 or less means no auto-stop. SCALE_TYPE
	 * 2 turns the view 30 degrees every 100 ms; any other value starts the XML rotate animation
	 * after 100 ms, unless the progress has stopped by then.
	 */
	public void starProgress(long delayMillis,int res){
	final 	ImageView ivShowStatue =mImageView;
		IProgressStatueChangedListener listener =mListener;
		RotateAnimation animation =mAnimation;
	
		if (ivShowStatue != null && ivShowStatue.getMeasuredHeight() == 0)
		{
		}
		  
 
		// A null view or a run already in progress does nothing, and the listener is not called.
		if(ivShowStatue!=null&&!mIsProgressing){
			if(listener!=null){
				listener.onStartProgress(this,ivShowStatue);
			}
			if(animation==null){
				 // Loaded once and cached in mAnimation for later runs.
				 animation =(RotateAnimation)AnimationUtils.loadAnimation(mContext,R.anim.anim_check_progress);
				//让动画线性显示
				 animation.setInterpolator(new LinearInterpolator());
				 mAnimation =animation;
			}
			
			ivShowStatue.setImageResource(res);//显示progresss图片
			
			if(SCALE_TYPE==SCALE_TYPE_2){
				//让图片开始动画
				ivShowStatue.postDelayed(rotate, repeatTime);
				
				//添加定时器，定时执行动画
			}else{
				final RotateAnimation finalAnimation = animation;
				ivShowStatue.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(mIsProgressing){
							ivShowStatue.startAnimation(finalAnimation);
						}
					}
				}, 100);
			}
			
			//设置定时器，定时结束progress动画
			ivShowStatue.removeCallbacks(mDelayMessage);
			// Clearing first stops a timer left from an earlier run from ending this one early.
			if(0<delayMillis){
				ivShowStatue.postDelayed(mDelayMessage, delayMillis);
			}
			 
			
			// The posted runnables run later on the UI thread, so they already see this as true.
			mIsProgressing =true;
		}
		
		
	}

	 
	
	
	private void showRo() {

	/* 定义一个进度条对象Dialog。 */
	ProgressDialog  RoDialog = new ProgressDialog (mContext);
	/* 设置进度条样式，这里是圆形进度条。 */
	RoDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	/* 设置标题，提示信息，图标等。 */
	RoDialog.setTitle("进度对话框");
	RoDialog.setMessage("圆形进度条");
	RoDialog.setIcon(android.R.drawable.ic_dialog_map);
	/* 设置进度条的确定按钮。 */
	RoDialog.setButton("确定", new DialogInterface.OnClickListener() {
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	});
	/* 不使用不确定模式 */
	RoDialog.setIndeterminate(false);
	/* 设置可取消 */
	RoDialog.setCancelable(true);
	/* 显示进度对话框 */
	RoDialog.show();

	
	}


	/**
	 * 方法说明：停止显示promgress进度提示
	 */
	public void stopProgress(){
		final ImageView ivShowStatue =mImageView;
		IProgressStatueChangedListener listener =mListener;
		
		if(ivShowStatue!=null){
			if(mAnimation!=null){
				// The step rotation is not cancelled here; it stops at its next tick once the flag
				// is false, leaving the view at its current angle.
				mAnimation.cancel();
			}
			ivShowStatue.clearAnimation();
			
			if(mRes4Final>0){
				ivShowStatue.setImageResource(mRes4Final);
			}
			
			// Calling stop twice notifies the listener only once.
			if(mIsProgressing){
				if(listener!=null){
					listener.onStopProgress(this,ivShowStatue);
				}
				mIsProgressing =false;
			}
		}
	}
	
	private Runnable mDelayMessage = new Runnable() {
		
		@Override
		public void run() {
			stopProgress();
		}
	};
/**
 * Reposts itself every repeatTime ms while progressing: 30 degrees per 100 ms is one full turn
 * every 1.2 s.
 */
private Runnable rotate =new Runnable() {
	
	@Override
	public void run() {
		if(mIsProgressing){
			currentRotate+=30;
			ImageView ivShowStatue =mImageView;
			ivShowStatue.setRotation(currentRotate);
			ivShowStatue.postDelayed(rotate, repeatTime);
		}
		
	}
};
	
	
	
}

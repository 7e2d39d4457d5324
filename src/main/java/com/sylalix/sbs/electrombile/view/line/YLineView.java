/*
 * Draws the left temperature and current axis for LineView2 as a separate view. Sizes are unknown
 * until the first layout, so a one-shot layout listener records the width, fixes the height at
 * 400dp like LineView2 and builds the labels; until then onDraw draws nothing. LineView2's handler
 * calls setDraw to repaint it.
 */
package com.sylalix.sbs.electrombile.view.line;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sylalix.sbs.electrombile.R;

public class YLineView extends View{

	private int  YScale = 40;
	private Float[] YLabel;
	private int  numSize = 15;
	private int YPoint = 260;
	private int YLength = 240;
	public boolean isDraw = true;
	private float XPointForY;
	private float yLine;
	
	
	
	private Context context;
	public int screenWidth;
	public int screenHeight;
	private Paint paint;
	private float yRange;
	private int yGap;
	private String unit;


	public YLineView(Context context) {
		this(context, null);
	}

	public YLineView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		paint = new Paint();

		/** Paint properties Settings */
		paint.setStyle(Paint.Style.STROKE); // Style
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);// Set the color
		paint.setTextAlign(Paint.Align.CENTER);
		
		ViewTreeObserver observer = getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removed on its first call, so the setup runs only once.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				screenWidth = getWidth();
				// The height matches LineView2's 400dp, so YPoint, YLength and YScale come out the
				// same there and the ticks meet the plotted values.
				screenHeight =  dip2px(context,400);
				initY();
			}
		});	
	}

	private void initY() {
		unit = context.getString(R.string.temperature_current);
		XPointForY =  dip2px(context,20);
		YPoint = this.screenHeight-dip2px(context,35);
		YLength = this.screenHeight*88/100;//y轴的长度88%
		YScale = YLength/numSize ;//分成份，相隔点距离
		yGap = dip2px(context, 10);
		YLabel = new Float[numSize];//15
		for (int i = 0; i < YLabel.length; i++) {
			// Labels run from -60 to 80 in steps of 10, the range LineView2 clamps temperature and
			// current to.
			YLabel[i] = -60f + (10f*i);
		}
		
		yLine = YPoint - (YLength/3);
		
		yRange = YLabel[YLabel.length - 1] - YLabel[0];
	}

	public void setDraw(){
		isDraw = true;
		invalidate();
	}
	
			@Override 
			protected  void onDraw(Canvas canvas) {  
				super.onDraw(canvas);  
				paint.setColor(Color.WHITE);

				// screenWidth stays 0 until the layout listener runs, which also keeps the
				// still-null YLabel from being read.
				if(screenWidth == 0)
					return;
				
				paint.setTextSize(context.getResources().getDimension(R.dimen.sp_10));
				paint.setStyle(Paint.Style.FILL);
				// 画Y轴 canvas.drawLine(startX, startY, stopX, stopY,paint)
				canvas.drawLine(XPointForY, YPoint - YLength, XPointForY, YPoint, paint);
				// 画Y轴箭头
				canvas.drawLine(XPointForY, YPoint - YLength, XPointForY - dip2px(context,3), YPoint - YLength
						+ dip2px(context,6), paint);
				canvas.drawLine(XPointForY, YPoint - YLength, XPointForY + dip2px(context,3), YPoint - YLength
						+ dip2px(context,6), paint);

				// Index 0 (-60) sits at the axis origin and gets no tick; label i is drawn at
				// YPoint - i*YScale, e.g. 80 at 14*YScale.
				for (int i = 1; i < YLabel.length; i++) {
					canvas.drawLine(XPointForY, YPoint - YScale * i, XPointForY+ dip2px(context,3), YPoint - YScale * i, paint);
					canvas.drawText(String.format("%.0f", YLabel[i]), XPointForY -yGap, YPoint - YScale * i, paint);
				}
				
				// The unit caption sits just above the top tick, about YLabel.length*YScale plus
				// 7dp above YPoint.
				canvas.drawText(unit, XPointForY+dip2px(context,5), YPoint+3-YLabel.length*YScale-dip2px(context,7), paint);
			}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Draws the right-hand power axis for LineView2, mirroring YLineView. A one-shot layout listener
 * takes the width, fixes the height at 400dp and builds the labels. After that, onDraw paints the
 * axis near the right edge with ticks pointing left and labels to their right, plus the power unit
 * on top and a time caption at the foot. setDraw repaints it on request.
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

public class YLineView2 extends View{

	private int  YScale = 40;
	private Float[] YLabel;
	private int  numSize = 9;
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


	public YLineView2(Context context) {
		this(context, null);
	}

	public YLineView2(final Context context, AttributeSet attrs) {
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
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				screenWidth = getWidth();
				screenHeight =  dip2px(context,400);
				initY();
			}
		});	
	}

	private void initY() {
		unit = context.getString(R.string.power);
		// The axis sits 30dp in from the right edge of this view, so it needs the measured width
		// first.
		XPointForY =  screenWidth-dip2px(context,30);
		YPoint = this.screenHeight-dip2px(context,35);
		YLength = this.screenHeight*88/100;//y轴的长度88%
		// Splitting YLength into 9 matches LineView2's YScaleW, so the power plot lines up with
		// these ticks.
		YScale = YLength/numSize ;//分成份，相隔点距离
		yGap = dip2px(context, 15);
		YLabel = new Float[numSize];//9
		for (int i = 0; i < YLabel.length; i++) {
			// Labels run from -3000 to 1000 in steps of 500, the range calcChartYW clamps to; e.g.
			// label 0 is index 6, drawn at YPoint - 6*YScale.
			YLabel[i] = -3000f + (500f*i);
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

				// Zero until the layout listener runs, which also keeps the still-null YLabel from
				// being read.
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
				
				
				
				

				// Starts at 1, so -3000 at the origin gets no tick or label.
				for (int i = 1; i < YLabel.length; i++) {
					canvas.drawLine(XPointForY, YPoint - YScale * i, XPointForY- dip2px(context,3), YPoint - YScale * i, paint);
					canvas.drawText(String.format("%.0f", YLabel[i]), XPointForY +yGap, YPoint - YScale * i, paint);
				}
				
				canvas.drawText(unit, XPointForY, YPoint-YLabel.length*YScale-dip2px(context,3), paint);
				// The time caption is placed just right of and below the foot of the axis.
				canvas.drawText(context.getString(R.string.time), XPointForY+dip2px(context,10), YPoint+dip2px(context,10), paint);
			}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

}

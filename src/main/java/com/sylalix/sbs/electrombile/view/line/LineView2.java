/*
 * Draws a 24-hour chart of temperature, current and power samples on a canvas 2500dp wide and
 * 400dp high. drawDefaultView renders the data into an off-screen bitmap on a worker thread,
 * shrinks it to about 50 KB and keeps it behind a SoftReference. It then posts to the handler,
 * which sets that bitmap as the background when no data is loaded and asks the paired YLineView to
 * redraw. onDraw paints the hour axis and the lines again over that background. Each sample's time
 * sets its X position, and each value is mapped onto a fixed Y range that the separate axis views
 * label.
 */
package com.sylalix.sbs.electrombile.view.line;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.sylalix.sbs.electrombile.R;
import com.sylalix.sbs.electrombile.module.main.activity.TemperatureLineActivity;
import com.sylalix.sbs.electrombile.module.main.bean.Temperature;
import com.sylalix.sbs.electrombile.utils.DpUtil;

import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LineView2 extends View{
	public float XLength = 380;
	private int  YScale = 40;
	private int  YScaleW = 40;
	/**
	 * Number of hour labels; the constructor sets it to 25 (0 to 24), so 24 gaps span the width.
	 */
	private int  MaxDataSize = 13;
	private String[] XLabel;
	private Float[] YLabel;
	private List<Temperature> data;
	private int YPoint = 260;
	private int YLength = 240;
	private float yLine;
	/**
	 * Pixels per hour; initX sets it to XLength/24.
	 */
	private float XScale = 32;
	private int numSize = 15;
	private int numSizeW = 9;
	private float progressFloat;
	private float lineChartFloat;

	private Context context;
	public int screenWidth;
	public int screenHeight;
	private Paint paint;

	private float yRange;
	private float yRangeW;
	private float XPoint = 60, XPointForY;
	private float XLengthForScreen;


	private int xGap;
	private int yGap;
	private String unit;

	private boolean isDrawLine = false;
	private boolean isDrawLineChart = true;

	private YLineView ylineView;
	private Drawable drawable;
	private String strDate = "";
	private boolean isFirstDraw = false;
	/**
	 * Latest rendered chart, held softly so memory pressure may clear it; setDrawable checks for
	 * that.
	 */
	public SoftReference<Bitmap> bitmap;
	private boolean isDataDraw = false;//是否完成绘画数据

	/**
	 * Message 1 applies the bitmap as background only when no samples are loaded. Every message,
	 * of any kind, also redraws ylineView, so drawDefaultView must have set it first.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0x1234){
				//画图
				invalidate();
			}else if(msg.what == 1){
				if(data == null || data.size() == 0){
					setDrawable();
				}
			}
			ylineView.setDraw();
		};
	};
	boolean isDraw = true;
	Canvas canvas;

	public LineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		data = new ArrayList<>();
		// The chart is 2500dp by 400dp whatever the real screen size; initX and initY derive all
		// scales from these.
		screenWidth = dip2px(context,2500);
		screenHeight = dip2px(context,400);
		paint = new Paint();

		/** Paint properties Settings */
		paint.setStyle(Paint.Style.STROKE); // Style
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);// Set the color
		paint.setTextAlign(Paint.Align.CENTER);
		/** Paint properties Settings end */

		String[] XLabel = new String[25];
		for (int i = 0; i < XLabel.length; i++) {
			XLabel[i] = (i+0) + "";
		}
		MaxDataSize = XLabel.length;
		this.XLabel = XLabel;
		initX();
		initY();

		xGap = dip2px(context,15);
		yGap = dip2px(context, 10);
		unit = "℃";
	}

	/**
	 * Releases the held bitmap together with the drawable and canvas built on it; does nothing
	 * when the soft reference is absent or already cleared.
	 */
	public void recycleBitmap(){
		if(bitmap == null || bitmap.get() == null){
			return;
		}

		drawable = null;
		canvas = null;

		bitmap.get().recycle();
		bitmap = null;
    }

	/**
	 * Renders on a new thread, then hands back to the handler, which runs on the thread that
	 * created the view.
	 */
	public void drawDefaultView(YLineView ylineView){
		this.ylineView = ylineView;
		new Thread(new Runnable() {
			@Override
			public void run() {
				drawLiView();
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	/**
	 * Empties the list in place, which also empties the caller's list given to setData, then
	 * redraws and applies the bitmap on the calling thread.
	 */
	public void clearData(){
		if(data != null){
			data.clear();

			drawLiView();
			setDrawable();
		}

	}

	private void initX() {
		XPoint = 0 + dip2px(context,0);
		XPointForY =XPoint;
		XLength = screenWidth*1f;//整个画布的宽度
		XLengthForScreen = screenWidth*0.88f;

		// With 25 labels XScale = XLength/24; e.g. 2500dp at density 2 gives 5000px and about
		// 208.3px per hour.
		XScale = XLength*1f / (XLabel.length-1);
	}

	private void initY() {
		// Leaves 35dp below the X axis for hour labels. YScale is YLength/15 and YScaleW is
		// YLength/9, the same splits YLineView and YLineView2 use, so their ticks line up with
		// calcChartY and calcChartYW.
		YPoint = screenHeight-dip2px(context,35);
		YLength = screenHeight*88/100;//y轴的长度88%
		YScale = YLength/numSize ;//分成份，相隔点距离
		YScaleW = YLength/numSizeW ;//分成份，相隔点距离
		YLabel = new Float[numSize];//15
		for (int i = 0; i < YLabel.length; i++) {
			// Temperature labels run from -60 to 80 in steps of 10, so yRange is 140; the power
			// range is fixed at 4000 (-3000 to 1000).
			YLabel[i] = -60f + (10f*i);
		}
		yLine = YPoint - (YLength/3);

		yRange = YLabel[YLabel.length - 1] - YLabel[0];
		yRangeW = 4000f;
	}

	/**
	 * Keeps the caller's list itself rather than a copy; null becomes an empty list.
	 */
	public void setData(List<Temperature> data){
		if(data !=null){
			this.data = data;
		}else{
			this.data = new ArrayList<>();
		}
	}

	/**
	 * 根据手机的分辨率将dp的单位转成px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values; e.g. 15dp at density 2.75 is
		// 41.25, giving 41.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		   final float scale = context.getResources().getDisplayMetrics().density;
		   return (int) (pxValue / scale + 0.5f);
	 	}

	public void setNotDraw(){
		isDraw = false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public  synchronized void drawLiView(){

		if(screenWidth > 0 && screenHeight > 0){
			Bitmap bitmap = Bitmap.createBitmap((int)XLength,screenHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);

			drawCanvas(canvas);

			// imageZoom may return a smaller copy and free the bitmap just drawn.
			bitmap = imageZoom(bitmap);
			// The previous bitmap is recycled only after the new one has been drawn, and this also
			// clears the field. One still shown as the background is left for setDrawable to replace.
			if (drawable == null) { recycleBitmap(); }

			TemperatureLineActivity ac = (TemperatureLineActivity)context;

			// If the activity was destroyed in the meantime, the new bitmap is freed and not
			// stored.
			if(ac.isDestroyed()){
				drawable = null;
				canvas = null;
				bitmap.recycle();
				return;
			}

			this.bitmap = new SoftReference<>(bitmap);
		}

	}

	/**
	 * Only drawLine paints onto the given canvas; isDataDraw is set once it returns.
	 */
	public void drawCanvas(Canvas canvas){

		Paint mPaint = new Paint();
		/** Paint properties Settings */

		mPaint.setTextAlign(Paint.Align.CENTER);

		mPaint.setColor(Color.BLACK);// Set the color

		mPaint.setStyle(Paint.Style.FILL); // Style

		float X_length = XPoint + XScale * MaxDataSize;

		drawLine(canvas);

		isDataDraw = true;
	}

	//图片压缩
	private Bitmap imageZoom(Bitmap bitMap){
		//图片允许最大空间   单位：KB
		 double maxSize =50;
		//将bitmap放至数组中，意在bitmap的大小（与实际读取的原文件要大）
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Encoding to JPEG at quality 100 is used only to measure size; the bitmap itself is what
		// gets scaled.
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Size is taken in whole KB, rounded down by integer division; e.g. 200 KB gives i = 4, so
		// width and height are each divided by 2, which quarters the pixels.
		byte[] b = baos.toByteArray();

		//将字节换成KB
		double mid = b.length/1024;
		//判断bitmap占用空间是否大于允许最大空间  如果大于则压缩 小于则不压缩
		if (mid > maxSize) {
			//获取bitmap大小 是允许最大大小的多少倍
			double i = mid / maxSize;
			//开始压缩  此处用到平方根 将宽带和高度压缩掉对应的平方根倍
			Bitmap zoomed = zoomImage(bitMap, bitMap.getWidth()/Math.sqrt(i),
					bitMap.getHeight()/Math.sqrt(i));
			// The unscaled source is freed once the scaled copy exists, and the caller gets the
			// scaled one.
			bitMap.recycle();
			bitMap = zoomed;
		}
		return bitMap;
	}

    /***
     * 图片的缩放方法
     *
     * @param bgimage
     *            ：源图片资源
     * @param newWidth
     *            ：缩放后宽度
     * @param newHeight
     *            ：缩放后高度
     * @return 缩放后的图片
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
                                   double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix applies both scale factors, and the filter flag smooths the scaled pixels.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

	/**
	 * Wraps the stored bitmap as this view's background; skipped when the soft reference is
	 * missing, cleared or already recycled.
	 */
	public void setDrawable(){
		if(bitmap == null || bitmap.get() == null || bitmap.get().isRecycled()){
			return;
		}
		drawable = new BitmapDrawable(context.getResources(), bitmap.get());
		setBackground(drawable);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	protected  void onDraw(Canvas canvas) {

		// Forces isDraw back on for that manufacturer, overriding setNotDraw.
		if("Meizu".equals(android.os.Build.MANUFACTURER)){
			isDraw = true;
		}

		if(!isDraw || screenWidth == 0){
			return;
		}
		float X_length = XLength-dip2px(context,0);

		Paint mPaint = new Paint();
		/** Paint properties Settings */
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.WHITE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(context.getResources().getDimension(R.dimen.sp_12));
		// 画X轴
		canvas.drawLine(XPointForY, YPoint, XPoint + X_length, YPoint, mPaint);

		// 画坐标轴上的点和标签
		if (XLabel != null) {
			for (int i = 0; i < XLabel.length; i++) {
				float x = XPoint + XScale*i;
				//画刻度线
				canvas.drawLine(x, YPoint, x, YPoint-dip2px(context,3), mPaint);
				// The first and last labels are shifted 5dp inward so their centred text stays
				// inside the canvas edges.
				if (i == 0) {
					canvas.drawText(XLabel[i], dip2px(context,5)+x, YPoint + xGap, mPaint);
				} else if (i == XLabel.length-1) {
					canvas.drawText(XLabel[i], x -dip2px(context,5), YPoint + xGap, mPaint);
                } else {
                    canvas.drawText(XLabel[i], x, YPoint + xGap, mPaint);
                }
            }
        }

		float X_length_line = XPoint+XScale * MaxDataSize;
		// The data lines are painted here again over the background, which View draws before
		// onDraw.
		drawLine(canvas);

	}


	/**
	 * Draws the temperature, current and power lines of the data.
	 *
	 * @param canvas
	 */
	private void drawLine(Canvas canvas) {
		// Returns without drawing when there are fewer than two samples, since each segment needs
		// a pair.
		isDrawLineChart = false;
		// 画折线图
		if (data == null || data.size() <= 1) {
			return;
		}
		Paint paint = new Paint();
		paint.setStrokeWidth(dip2px(context,1));
		paint.setColor(Color.parseColor("#fa1900"));

		Paint paintG = new Paint();
		paintG.setColor(Color.parseColor("#00bf00"));
		paintG.setStrokeWidth(dip2px(context,1));

		//画功率
		Paint paintW = new Paint();
		paintW.setColor(Color.parseColor("#F5D117"));
		paintW.setStrokeWidth(dip2px(context,1));

		Temperature last = null;
		boolean isCircle = true;

		// The first sample only seeds last; each later one is compared with last, the previous
		// accepted sample.
		for (int index=0;index<data.size(); index++) {
			Temperature stockCur = data.get(index);

			float C_temp = stockCur.getTemperature();

			if(last == null){
				last = data.get(index);
			}else{
				float C_lastTemp = last.getTemperature();
				float dValue = C_lastTemp-C_temp;
				Math.abs(dValue);
				long currentTime = stockCur.getTime();
				long lastTime = last.getTime();
				float C_current = stockCur.getCurrent()/1000f;
				float C_lastCurrent = last.getCurrent()/1000f;
				float lastPower = last.getPower();
				float currentPower =stockCur.getPower();

				//----处理尖峰
				if(!(Math.abs(C_current)> 500)){
					// Times are in seconds, so val is the gap in whole minutes; e.g. samples 300 s
					// apart give 5, which breaks the line.
					long val = Math.abs(currentTime - lastTime)/60;

					// Across a break only the earlier sample's temperature and current get a dot,
					// and isCircle makes the next segment start with a dot.
					if (val >= 5) {
						// 间隔过长时只画上一点
						if(last != null) {
							float sx = calcX(last.getTime());
							float sy = calcChartY(last.getTemperature());
							float sxi = calcChartY(last.getCurrent()/1000f);
							canvas.drawCircle(sx, sy, DpUtil.dip2px(context,1), paint);
							canvas.drawCircle(sx, sxi, DpUtil.dip2px(context,1), paintG);
						}
						isCircle = true;
						last = stockCur;
					} else {
						float X_start = calcX(lastTime);//axis X
						float X_end = calcX(currentTime);//axis X

						float Y_start = calcChartY(C_lastTemp);// axis Y
						float Y_end = calcChartY(C_temp);// axis Y

						float Y_start_I = calcChartY(C_lastCurrent);// axis Y
						float Y_end_I = calcChartY(C_current);// axis Y

						//功率
						float Y_start_W = calcChartYW(lastPower);
						float Y_end_W = calcChartYW(currentPower);

						// Segments that start left of the axis are not drawn, but last still
						// advances.
						if(X_start >= XPointForY) {
							canvas.drawLine(X_start, Y_start, X_end, Y_end, paint);
							//电流
							canvas.drawLine(X_start, Y_start_I, X_end, Y_end_I, paintG);
							//功率
							canvas.drawLine(X_start, Y_start_W, X_end, Y_end_W, paintW);

							// Marks the start of each run of connected segments with dots on all
							// three lines.
							if(isCircle) {
								isCircle = false;
								canvas.drawCircle(X_start, Y_start, DpUtil.dip2px(context,1), paint);
								canvas.drawCircle(X_start, Y_start_I, DpUtil.dip2px(context,1), paintG);
								canvas.drawCircle(X_start, Y_start_W, DpUtil.dip2px(context,1), paintW);
							}
						}
						last = stockCur;
					}
				}

			}
		}

		paint.setStrokeWidth(0);
	}


	//根据时间计算x点位置
	private float calcX(long timeStamp){
		// Uses the device's default time zone, so the position reflects local time of day and the
		// date is ignored.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeStamp*1000);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int calMin = hour*60 + minute;
		int calSecond = calMin*60 + second ;

		int xlabel = Integer.parseInt(XLabel[0]);

		// With XLabel[0] = 0, xToScale is the fraction of the day; e.g. 12:00:00 gives 43200/86400
		// = 0.5, so x = XPoint + 24*XScale*0.5, the middle of the width.
		float xToScale = (calSecond-(xlabel*60.0f*60.0f))/(24.0f*60.0f*60.0f);

		float x = XPoint + (MaxDataSize-1)*XScale*xToScale;

		return x;
	}

	//根据温度计算Y的坐标
	private float calcChartY(float data){
		Float yMax = YLabel[YLabel.length-1];
		Float yMin = YLabel[0];

		float rdata;

		// Values are clamped to -60..80 before scaling.
		if (data > yMax) {//如果温度大于Y轴的最大值
			rdata = yMax-yMin;
		} else if(data < yMin){
			rdata = 0;
		} else {
			rdata = data-yMin;//求温度与最小温度的相差值
		}
		float scale = rdata / yRange;

		// e.g. 10 gives rdata 70 and scale 0.5, so chartY = YPoint - 7*YScale, the height where
		// YLineView draws its label 10.
		float chartY = YPoint - (YScale*(this.numSize-1)*scale);
		return chartY;
	}

	//根据功率计算Y的坐标
	private float calcChartYW(float data){
		Float yMax = 1000f;
		Float yMin = -3000f;

		float rdata;

		if (data > yMax) {//如果功率大于Y轴的最大值
			rdata = yMax-yMin;
		} else if(data < yMin){
			rdata = 0;
		} else {
			rdata = data-yMin;//求功率与最小功率的相差值
		}
		float scale = rdata / yRangeW;

		// e.g. power 0 gives rdata 3000 and scale 0.75, so chartY = YPoint - 6*YScaleW, the height
		// of YLineView2's label 0.
		float chartY = YPoint - (YScaleW*(this.numSizeW-1)*scale);
		return chartY;
	}

	/**
	 * Pixel offset of an hour from XPoint; e.g. hour 6 gives a quarter of the 24-hour span.
	 */
	public int getXByHour(int hour) {
		float ret = XScale * (MaxDataSize - 1) * (hour / 24f);

		return (int) (ret);
	}

}

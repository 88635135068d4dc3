/*
 * Draws a half-ring chart on the bottom edge of the view. Each pair of neighbouring angles bounds
 * a coloured pie wedge of a circle centred at the bottom middle, and a white inner circle hollows
 * the wedges into a band. Each angle also gets a red label just outside the ring. onDraw paints
 * nothing until setData has supplied the data, and the radii come from the width set in onMeasure
 * or the size constructor.
 */
package com.evvarel.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evvarel.client.R;

import java.util.Calendar;

public class CircleTimeView extends ImageView {
	/**
	 * 大串珠凸出来的长度
	 */
	private int extend=20;
	private int[] colors = new int[] { Color.BLACK, Color.BLUE, Color.CYAN, Color.GREEN, 
			Color.GRAY, Color.MAGENTA,
			Color.RED, Color.LTGRAY
			};
	/**
	 * Canvas degrees, where 0 points right and values grow clockwise, so 180 to 360 is the visible
	 * upper half.
	 */
	private float[] angle={180f,225f,235f,315f,360f};
	private String[] texts={"12:00","12:00","12:00","12:00","end:00"};
	private Path path;
	private Rect rect=new Rect();
	private boolean showTimeindicater=false;
	/**
	 * 时钟
	 */
	private Drawable time_indicater;
	public CircleTimeView(Context context) {
		super(context);
	}
	public CircleTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public CircleTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private int width;
	private int height;
	public CircleTimeView(Context context,int _width,int _height) {
		super(context);
		width=_width;
		height=_height;
		setFocusable(true);
		time_indicater = getResources().getDrawable(R.drawable.time_indicater);
		// Leaves 80 px on each side for labels; for example, width 560 gives bigR 200, litterR 100
		// and centerX 280.
		bigR = (width - 160) / 2;
		litterR = bigR / 2;
		centerX= width/ 2;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width=getMeasuredWidth();
		height=getMeasuredHeight();
		setFocusable(true);
		time_indicater = getResources().getDrawable(R.drawable.time_indicater);
		bigR = (width - 160) / 2;
		litterR = bigR / 2;
		centerX= width/ 2;
	}
	private float bigR;
	private float litterR;
	private float centerX;
	private float rotate;
	boolean initData=false;
	/**
	 * colors needs at least angle.length-1 entries, or onDraw indexes past the end; labels past
	 * the last angle are not drawn.
	 */
	public void setData(float[] _angle,String[] _strs,int[] _colors,float _rotate,boolean show){
		this.angle=_angle;
		this.texts=_strs;
		this.colors=_colors;
		this.rotate=_rotate;
		this.showTimeindicater=show;
		Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		initData=true;
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(!initData){
			return;
		}
		// 绘制背景色
		Paint bg = new Paint();
		bg.setColor(Color.WHITE);
		Rect bgR = new Rect(0, 0, width, height);
		canvas.drawRect(bgR, bg);
		// 画空心大圆弧 先画白色再画颜色
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		int i = 0;
		// Draws angle.length-1 pie slices; with the default angles, slice 0 starts at 180 with a
		// 45 degree sweep in colors[0].
		for (i = 0; i < angle.length-1; i++) {
			RectF bigOval = new RectF(centerX - bigR, height - bigR,
					centerX + bigR, height + bigR);
			paint.setColor(colors[i]);
			canvas.drawArc(bigOval, angle[i], angle[i+1]-angle[i], true, paint);
		}
		paint.setColor(Color.WHITE);
		// 再画小白色圆弧半部分
		RectF litterOval = new RectF(centerX - litterR, height - litterR,
				centerX + litterR, height + litterR);
		// Covers the inner part of every slice, leaving a band from litterR to bigR.
		canvas.drawArc(litterOval, 0, 360, true, paint);
		// 画文字
		paint.setTextSize(22);
		for (i = 0; i < Math.min(texts.length, angle.length); i++) {
			paint.setColor(Color.WHITE);
			if (path == null) {
				path = new Path();
			} else {
				path.reset();
			}
			// With bigR 200, centerX 280 and angle 180, cos is -1, so startX = -220+280-20 = 40
			// and y = height; at 270, startX = 260 and y = height-220.
			double indexAngle=Math.cos(angle[i]*Math.PI/180);
			int startX=(int) ((bigR + extend) *
					indexAngle + centerX  - extend);
			int y=height - (int) ((bigR + extend) * Math.abs(Math.sin(angle[i]*Math.PI/180)));
			paint.getTextBounds(texts[i], 0, texts[i].length(), rect);// rect:时间占矩形的宽高
			int strWidth = rect.width();
				path.moveTo(startX-strWidth/2, y);
				path.lineTo(strWidth/2+startX, y);
			paint.setColor(Color.RED);
				canvas.drawTextOnPath(texts[i],
						path, 0, 0, paint);
		}
		// 绘制时针
		if (showTimeindicater) {
			// Centres the drawable on centerX with its bottom 25 px below the view; preTranslate
			// places it before the rotation about the bottom centre.
			int h = time_indicater.getIntrinsicHeight() - 25;
			int transX = (int) (centerX- time_indicater
					.getIntrinsicWidth() / 2);
			int transY = getHeight() - h;
			// save and restore keep the matrix away from super.onDraw.
			canvas.save();
			Matrix m = new Matrix();
			m.setRotate(rotate, getWidth() / 2, getHeight());
			
			m.preTranslate(transX, transY);
			canvas.concat(m);
			time_indicater.setBounds(new Rect(0, 0, time_indicater
					.getIntrinsicWidth(), time_indicater
					.getIntrinsicHeight()));
			time_indicater.draw(canvas);
			canvas.restore();
		}
		super.onDraw(canvas);
	}

}

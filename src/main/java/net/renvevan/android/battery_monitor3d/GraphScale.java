/*
 * Maps data values onto a framed plot area of an Android canvas and draws axes, bars, lines,
 * points and text there. The constructor turns the screen size and the ratios in InitParam into
 * pixel edges and stores the data ranges. Every drawing method sends data values through
 * Point01x/Point01y, which scale them to 0..1, and then PointX/PointY, which turn that into pixels
 * with y flipped so larger values sit higher. Draw methods return this so calls can be chained,
 * and DrawClear fills the whole screen, so anything drawn before it is covered.
 */
package net.renvevan.android.battery_monitor3d;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/*
 * グラフの目盛と逆行列変換を行う
 */

public class GraphScale {
	
	private final float mScreenX;
	private final float mScreenY;
	
	//四角枠の座標 l=left, t=top, r=right, b=bottom
	private final float mMarginLeft;	//左マージン
	private final float mMarginTop;		//上マージン
	/**
	 * Despite the name, mMarginRight holds the pixel x of the frame's right edge and mMarginBottom
	 * the pixel y of its bottom edge, not margin widths.
	 */
	private final float mMarginRight;
	private final float mMarginBottom;
	/**
	 * Inner plot edges inset from the frame top and right; mGraphX and mGraphY are the plot width
	 * (left edge to mPaddingRight) and height (mPaddingTop to bottom).
	 */
	private final float mPaddingTop;
	private final float mPaddingRight;
	private final float mGraphX;
	private final float mGraphY;
	
	private final float mCharaHeight;
	
	//*** ここからは逆行例変換のパラメータだよ
	private final float mXmin;	//x最小値	ratio - mXmin	= 演算後 0
	/**
	 * A zero range (max equal to min) makes the float division in Point01x/Point01y give infinity
	 * or NaN rather than throw.
	 */
	private final float mXdif;	//x範囲	xmax - xmin	= 演算後 1
	private final float mYmin;
	private final float mYdif;

	//コンストラクタで必要なパラメータ
	public static final class InitParam{
		float screen_x;
		float screen_y;	//縦横
		//0-1の比率で指定、初期値あり
		float margin_left_ratio = 0.1f;
		float margin_top_ratio = 0.1f;
		float margin_right_ratio = 0.1f;
		float margin_bottom_ratio = 0.1f;
		float padding_top_ratio = 0.05f;
		float padding_right_ratio = 0.05f;

		float x_min;
		float x_max;

		float y_min;
		float y_max;
		
		//画面の高さに入る文字の行数
		float character_count_height;
	}
	
	public final float ScreenX(){
		return mScreenX;
	}
	
	public final float ScreenY(){
		return mScreenY;
	}
	
	public final float[] AxisYtop(){
		return new float[]{mMarginLeft, mMarginTop};
	}
	
	/**
	 * Right end of the x axis as {x, y}; AxisYtop is the top of the y axis and Center their
	 * crossing.
	 */
	public final float[] AxisXright(){
		return new float[]{mMarginRight, mMarginBottom};
	}
	
	public final float[] Center(){
		return new float[]{mMarginLeft, mMarginBottom};
	}

	
	public GraphScale(InitParam i_ip){
		mScreenX = i_ip.screen_x;
		mScreenY = i_ip.screen_y;
		
		// Example with an 800x480 screen and default ratios: left 80, top 48, right 720, bottom
		// 432, paddingTop 72, paddingRight 680, graphX 600, graphY 360.
		mMarginLeft = mScreenX * i_ip.margin_left_ratio;
		mMarginTop = mScreenY * i_ip.margin_top_ratio;
		mMarginRight = mScreenX - mScreenX * i_ip.margin_right_ratio;
		mMarginBottom = mScreenY - mScreenY * i_ip.margin_bottom_ratio;
		mPaddingTop = mMarginTop + mScreenY * i_ip.padding_top_ratio;
		mPaddingRight = mMarginRight - mScreenX * i_ip.padding_right_ratio;
		mGraphX = mPaddingRight -  mMarginLeft;
		mGraphY = mMarginBottom - mPaddingTop;
		
		// One text line's height in pixels; a count of 0 gives infinity.
		mCharaHeight = mScreenY / i_ip.character_count_height;
		
		mXmin = i_ip.x_min;
		mXdif = i_ip.x_max - i_ip.x_min;
		mYmin = i_ip.y_min;		
		mYdif = i_ip.y_max - i_ip.y_min;
	}

	
	public final float Point01x(float i_valuex){
		return (i_valuex - mXmin) / mXdif;
	}
	
	public final float Point01y(float i_valuey){
		return (i_valuey - mYmin) / mYdif;
	}
	
	/**
	 * Takes a raw data value, not a 0..1 ratio: with x from 0 to 100 and the sizes above, 50
	 * becomes 0.5 and then 80 + 300 = 380.
	 */
	public final float PointX(float iPoint01x){
		return mMarginLeft + Point01x(iPoint01x) * mGraphX;
	}

	/**
	 * Subtracts from the bottom edge so that y_max lands at mPaddingTop, e.g. 432 - 1 * 360 = 72.
	 */
	public final float PointY(float iPoint01y){
		return mMarginBottom - Point01y(iPoint01y) * mGraphY;
	}
	
	public final float[] Point01(float i_valuex, float i_valuey){
		return new float[]{ Point01x(i_valuex),  Point01y(i_valuey)};
	}
	
	public final float[] PointXY(float iPoint01x, float iPoint01y){
		return new float[]{ PointX(iPoint01x),  PointY(iPoint01y)};
	}

	public final float CharaHeight(){
		return mCharaHeight;
	}

	public final float WidthX(){
		//戻り値は表示座標だな
		return mGraphX / mXdif;
	}

	public final GraphScale DrawClear(Canvas oC, int iCol){
		Paint p = new Paint();
		p.setColor(iCol);
		oC.drawRect(new RectF(0,0,mScreenX,mScreenY), p);
		return this;
	}
	
	public final GraphScale DrawAxis(Canvas oC, Paint iP){
		oC.drawLine(mMarginLeft, mMarginTop, mMarginLeft, mMarginBottom, iP);
		oC.drawLine(mMarginLeft, mMarginBottom, mMarginRight, mMarginBottom, iP);
		return this;
	}

	//バーを描く、ValueXはバーの中心
	public final GraphScale DrawBar(
			Canvas oC, float iValueX, float iValueY, float iMarginSide, Paint iP){
		float[] point01xy = PointXY(iValueX, iValueY);
		float width_x_half = WidthX() * 0.5f;
		RectF r = new RectF(point01xy[0] - width_x_half,
					point01xy[1],
					point01xy[0] + width_x_half,
					mMarginBottom);
		// Pulls in each side by iMarginSide pixels; more than half the bar width makes left exceed
		// right.
		r.left += iMarginSide;
		r.right -= iMarginSide;
		oC.drawRect(r, iP);
		return this;
	}
	
	//線を引く
	public final GraphScale DrawLine(
			Canvas oC, float[] iValueXy0, float[] iValueXy1, Paint iP){
		float[] point01xy0 = PointXY(iValueXy0[0], iValueXy0[1]);
		float[] point01xy1 = PointXY(iValueXy1[0], iValueXy1[1]);
		oC.drawLine(point01xy0[0], point01xy0[1],
				point01xy1[0], point01xy1[1], iP);
		return this;
	}
	
	//縦線を引く
	public final GraphScale DrawLineX(
			Canvas oC, float iValueX, Paint iP){
		float px = PointX(iValueX);
		oC.drawLine(px, mPaddingTop, px, mMarginBottom , iP);
		return this;
	}

	//点を書く
	public final GraphScale DrawCircle(
			Canvas oC, float iValueX, float iValueY, float iCountsHeight, Paint iP){
		float[] pointxy = PointXY(iValueX, iValueY);
		// The radius depends only on screen height, not on the data scale.
		oC.drawCircle(pointxy[0], pointxy[1], mScreenY / iCountsHeight, iP);
		return this;
	}
	
	//横線を引く
	public final GraphScale DrawLineY(
			Canvas oC, float iValueY, Paint iP){
		float py = PointY(iValueY);
		oC.drawLine(mMarginLeft, py, mPaddingRight, py, iP);
		return this;
	}


	
	public final GraphScale DrawXScale(
			Canvas oC, float iValueX, String iStr, float iOffsetXratio, float iOffsetYratio, Paint iP){
		oC.drawText(iStr,
				PointX(iValueX) +  mCharaHeight * iOffsetXratio,
				mMarginBottom + mCharaHeight * iOffsetYratio, iP);
		return this;
	}

	public final GraphScale DrawYScale(
			Canvas oC, float iValueY, String iStr, float iOffsetRatio, Paint iP){
		oC.drawText(iStr,
				mCharaHeight * iOffsetRatio,
				PointY(iValueY) + mCharaHeight * 0.5f, iP);
		return this;
	}

	public final GraphScale DrawXUnit(
			Canvas oC, String iUnit, float iOffsetRatio, Paint iP){
		oC.drawText(iUnit,
				mMarginRight + mCharaHeight * iOffsetRatio,
				mMarginBottom + mCharaHeight * 0.5f, iP);
		return this;
	}

	public final GraphScale DrawYUnit(
			Canvas oC, String iUnit, float iOffsetRatio, Paint iP){
		//文字列幅の半分だけ左にずらして、Y軸の上に中央揃えで描く
		float width_sum = 0f;
		float[] widths = new float[iUnit.length()];
		// Sums per-character widths to get the whole string width used to centre the unit over the
		// y axis.
		iP.getTextWidths(iUnit, widths);
		for(float w_ : widths){
			width_sum += w_ ;
		}
		oC.drawText(iUnit,
				mMarginLeft - 0.5f * width_sum,
				mMarginTop - mCharaHeight * iOffsetRatio, iP);
		return this;
	}

}

/*
 * Static helpers draw on an Android Canvas: outlined and filled rectangles, lines, anchored text
 * with shadow or outline effects, whole, clipped or rotated and mirrored bitmaps, and numbers
 * built from a strip of digit images. Every drawing helper except drawArgbFill draws with the one
 * static Paint handed in through setPaint. So setPaint has to run first, and each helper leaves
 * its color and style changes behind for the next call. Positions are an anchor point plus an
 * anchor made of one horizontal and one vertical flag, which the helpers turn into a top-left
 * corner or a text baseline.
 */
package com.galbebex.mobile.teacher.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

public class Render {
	
	/**
	 * Null until setPaint runs, so helpers that set its color, such as drawLine or drawString,
	 * throw NullPointerException before then.
	 */
	private static Paint paint;
	
	/** 锚点 --- 默认为Left|Top*/
	public static final int HCENTER = 1;
	/**
	 * Anchor flags are single bits, ORed as one horizontal with one vertical, e.g. HCENTER|TOP is
	 * 1|16 = 17.
	 */
	public static final int VCENTER = 2;
	public static final int LEFT   = 4;
	public static final int RIGHT  = 8;
	public static final int TOP    = 16;
	public static final int BOTTOM = 32;
	/**
	 * The switches match only these exact pairs. Any other value, including 0, TOP alone, or
	 * LEFT|TOP where it has no case, leaves the coordinates as given, which means left-top.
	 */
	private static final int H_T = HCENTER|TOP;
	private static final int H_B = HCENTER|BOTTOM;
	private static final int H_V = HCENTER|VCENTER;
	private static final int L_V = LEFT|VCENTER;
	private static final int L_T = LEFT|TOP;
	private static final int L_B = LEFT|BOTTOM;
	private static final int R_V = RIGHT|VCENTER;
	private static final int R_T = RIGHT|TOP;
	private static final int R_B = RIGHT|BOTTOM;

	/** 图片的8种形变 */
	// 正常显示
	public final static byte TRANSFORM_NONE = 0;
	// 顺时针旋转90度
	public final static byte TRANSFORM_ROT90 = 1;
	// 旋转180度
	public final static byte TRANSFORM_ROT180 = 2;
	// 顺时针旋转270度
	public final static byte TRANSFORM_ROT270 = 3;
	// x轴镜像
	public final static byte TRANSFORM_MIRROR = 4;
	// x轴镜像后逆时针旋转90度
	public final static byte TRANSFORM_MIRROR_ROT90 = 5;
	// x轴镜像后逆时针旋转180度
	public final static byte TRANSFORM_MIRROR_ROT180 = 6;
	// x轴镜像后逆时针旋转270度
	public final static byte TRANSFORM_MIRROR_ROT270 = 7;

	/** 8种图片形变类型的切换关系表 */
	public final static byte TRANSFORM_TABLE[][] = {
	                 /** none        */ { TRANSFORM_NONE,       TRANSFORM_ROT90,  TRANSFORM_ROT180, TRANSFORM_ROT270,   TRANSFORM_MIRROR,   TRANSFORM_MIRROR_ROT90 , TRANSFORM_MIRROR_ROT180   , TRANSFORM_MIRROR_ROT270 },
	                 /** 顺时旋转90  */ { TRANSFORM_ROT90,  TRANSFORM_ROT180,  TRANSFORM_ROT270,   TRANSFORM_NONE,       TRANSFORM_MIRROR_ROT270,  TRANSFORM_MIRROR,   TRANSFORM_MIRROR_ROT90 ,  TRANSFORM_MIRROR_ROT180 },
	                 /** 顺时旋转180 */ { TRANSFORM_ROT180, TRANSFORM_ROT270,  TRANSFORM_NONE,       TRANSFORM_ROT90,    TRANSFORM_MIRROR_ROT180,  TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR,      TRANSFORM_MIRROR_ROT90 },
	                 /** 顺时旋转270 */ { TRANSFORM_ROT270, TRANSFORM_NONE,       TRANSFORM_ROT90,    TRANSFORM_ROT180, TRANSFORM_MIRROR_ROT90,   TRANSFORM_MIRROR_ROT180,  TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR},
	                 /** 镜像显示        */ { TRANSFORM_MIRROR,     TRANSFORM_MIRROR_ROT90,  TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270 ,TRANSFORM_NONE,       TRANSFORM_ROT90 ,     TRANSFORM_ROT180,        TRANSFORM_ROT270 },
	                 /** 镜像逆时90  */ { TRANSFORM_MIRROR_ROT90,  TRANSFORM_MIRROR_ROT180,       TRANSFORM_MIRROR_ROT270 , TRANSFORM_MIRROR ,TRANSFORM_ROT270,          TRANSFORM_NONE,        TRANSFORM_ROT90,        TRANSFORM_ROT180 },
	                 /** 镜像逆时180 */ { TRANSFORM_MIRROR_ROT180, TRANSFORM_MIRROR_ROT270 ,  TRANSFORM_MIRROR ,            TRANSFORM_MIRROR_ROT90, TRANSFORM_ROT180,    TRANSFORM_ROT270 ,       TRANSFORM_NONE,        TRANSFORM_ROT90 },
	                 /** 镜像逆时270 */ { TRANSFORM_MIRROR_ROT270, TRANSFORM_MIRROR ,TRANSFORM_MIRROR_ROT90,  TRANSFORM_MIRROR_ROT180,      TRANSFORM_ROT90,         TRANSFORM_ROT180,      TRANSFORM_ROT270,        TRANSFORM_NONE },  
	
	};
	
	
	/**
	 * 获取锚点偏移
	 * @param anchor
	 * @param w
	 * @param h
	 * @return
	 */
	private static int[] getAnchorOffset(int anchor, int w, int h) {
		// Returns {dx, dy} from the top-left corner to the anchor point, using half or full width
		// and height. Example: H_V with w=10, h=7 gives {5, 3}, and unmatched anchors give {0, 0}.
		int[] offset = new int[2];
		switch (anchor) {
			case H_T:
				offset[0] = w >> 1;
			break;
			case R_T:
				offset[0] = w;
			break;
			case L_V:
				offset[1] = h >> 1;
			break;
			case H_V:
				offset[0] = w >> 1;
				offset[1] = h >> 1;
			break;
			case R_V:
				offset[0] = w;
				offset[1] = h >> 1;
			break;
			case L_B:
				offset[1] = h;
			break;
			case H_B:
				offset[0] = w >> 1;
				offset[1] = h;
			break;
			case R_B:
				offset[0] = w;
				offset[1] = h;
			break;
		}

		return offset;
	}

	/**
	 * 线
	 * 
	 * @param g
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param color
	 */
	public static void drawLine(Canvas g, int x1, int y1, int x2, int y2,
			int color) {
		// Only the color is set; style, stroke width and all other settings come from whatever the
		// shared paint last held.
		paint.setColor(color);
		g.drawLine(x1, y1, x2, y2, paint);
	}
	

	/**
	 * 矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color
	 */
	public static void drawRect(Canvas g, int x, int y, int w, int h, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		// Right and bottom are x+w-1 and y+h-1, so with x=10 and w=5 the outline spans columns 10
		// to 14, five pixels. drawFill and the round-rect helpers use x+w instead.
		g.drawRect(x, y, x + w - 1, y + h - 1, paint);
	}
	
	/**
	 * 圆角矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param angleW
	 * @param angleH
	 * @param color
	 */
	public static void drawRoundRect(Canvas g, int x, int y, int w, int h, int angleW, int angleH, int color) {
		RectF rectF = new RectF(x, y, x + w, y + h);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		g.drawRoundRect(rectF, angleW, angleH, paint);
	}

	/**
	 * 填充矩形
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param color
	 */
	public static void drawFill(Canvas g, int x, int y, int w, int h, int color) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		g.drawRect(x, y, x + w, y + h, paint);
		// Resets the color to black after the fill but leaves the style at FILL for later helpers
		// that set only a color.
		paint.setColor(Color.BLACK);
	}
	
	public static void drawFillRoundRect(Canvas g, int x, int y, int w, int h, int angleW,int angleH,int color) {
		RectF rectF = new RectF(x, y, x + w, y + h);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		g.drawRoundRect(rectF, angleW, angleH, paint);
	}
	
	
	/**
	 * 字符串
	 * 
	 * @param g
	 * @param str
	 * @param x
	 * @param y
	 * @param color
	 * @param anchor
	 * @param fontSize 字体大小
	 */
	public static void drawString(Canvas g, String str, int x, int y,
			int color, int anchor,int fontSize) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		// Canvas.drawText takes y as the baseline, so top anchors add fontSize to push the
		// baseline below the given top, and VCENTER adds half of it. Horizontal shifts use
		// measureText at the paint's own text size, since fontSize is never set on the paint.
		// Example: text 20 px wide, H_T at (100, 50), fontSize 16 gives (90, 66). L_V, R_V and L_B
		// have no case and draw at x, y unchanged.
		switch (anchor) {
		case H_T:
			x -= ((int)paint.measureText(str) >> 1);
			y += fontSize;
			break;
		case H_V:
			x -= ((int)paint.measureText(str) >> 1);
			y += fontSize >> 1;
			break;
		case H_B:
			x -= ((int)paint.measureText(str) >> 1);
			break;
		case R_T:
			// Compound subtraction of the float width truncates back to int, so x=100 with a width
			// of 20.6 gives 79.
			x -= paint.measureText(str);
			y += fontSize;
			break;
		case R_B:
			x -= paint.measureText(str);
			break;
		case L_T:
			y += fontSize;
			break;
		}
		g.drawText(str, x, y, paint);
	}
	
	public static void drawStringEffectDouble(Canvas g, String str, int x, int y,int xOffset,int yOffset,
			int color1,int color2, int anchor,int fontSize) {
		switch (anchor) {
		case H_T:
			x -= ((int)paint.measureText(str) >> 1);
			y += fontSize;
			break;
		case H_B:
			x -= ((int)paint.measureText(str) >> 1);
			break;
		case R_T:
			x -= paint.measureText(str);
			y += fontSize;
			break;
		case R_B:
			x -= paint.measureText(str);
			break;
		case L_T:
			y += fontSize;
			break;
		}
		
		// The color2 copy is drawn first at the offset, so the color1 text drawn second covers it
		// and leaves a shadow showing only beside the glyphs.
		paint.setColor(color2);
		g.drawText(str, x+xOffset, y+yOffset, paint);
		
		paint.setColor(color1);
		g.drawText(str, x, y, paint);
	}
	
	
	public static void drawStringEffectStroke(Canvas g, String str, int x, int y,
			int color1,int color2, int anchor,int fontSize) {
		switch (anchor) {
		case H_T:
			x -= ((int)paint.measureText(str) >> 1);
			y += fontSize;
			break;
		case H_B:
			x -= ((int)paint.measureText(str) >> 1);
			break;
		case R_T:
			x -= paint.measureText(str);
			y += fontSize;
			break;
		case R_B:
			x -= paint.measureText(str);
			break;
		case L_T:
			y += fontSize;
			break;
		}
		
		// Four color2 copies shifted one pixel left, right, down and up, with the color1 text on
		// top, form a one-pixel outline.
		paint.setColor(color2);
		g.drawText(str, x+1, y, paint);
		g.drawText(str, x-1, y, paint);
		g.drawText(str, x, y+1, paint);
		g.drawText(str, x, y-1, paint);
		

		paint.setColor(color1);
		g.drawText(str, x, y, paint);
	}
	
	
	
	/**
	 * 全图
	 * 
	 * @param g
	 * @param img
	 * @param x
	 * @param y
	 * @param anchor
	 */
	public static void drawImage(Canvas g, Bitmap img, int x, int y,int anchor) {
		// A null bitmap draws nothing. Otherwise the bitmap's full or half size is subtracted, so
		// a 40×20 image with H_V at (100, 50) is drawn at (80, 40).
		if(img!=null){
			switch (anchor) {
			case H_T:
				x -= img.getWidth() >> 1;
				break;
			case R_T:
				x -= img.getWidth();
				break;
			case L_V:
				y -= img.getHeight() >> 1;
				break;
			case H_V:
				x -= img.getWidth() >> 1;
				y -= img.getHeight() >> 1;
				break;
			case R_V:
				x -= img.getWidth();
				y -= img.getHeight() >> 1;
				break;
			case L_B:
				y -= img.getHeight();
				break;
			case H_B:
				x -= img.getWidth() >> 1;
				y -= img.getHeight();
				break;
			case R_B:
				x -= img.getWidth();
				y -= img.getHeight();
				break;
			}
			g.drawBitmap(img, x, y, paint);
		}
	}
	
	/**
	 * 裁剪图片
	 * 
	 * @param canvas
	 * @param img
	 *            需要裁剪的图片
	 * @param x
	 *            要绘制的在画布上x坐标
	 * @param y
	 *            要绘制的在画布上y坐标
	 * @param x_src
	 *            图片中裁剪位置x坐标
	 * @param y_src
	 *            图片中裁剪位置y坐标
	 * @param width
	 *            裁剪的宽
	 * @param height
	 *            裁剪的高
	 * @param view 背景View，重设cliPRect用
	 */
	public static void drawImageClip(Canvas canvas,Bitmap img, int x,int y, int x_src, int y_src, int width, int height,int anchor,View view) {
		
		if(img!=null){
			
			boolean bolWid,bolHei;
			
			// Drawing happens only when the requested cell is no larger than the whole bitmap in
			// both directions. Anchors below use the cell size, not the bitmap size.
			bolWid=width<=img.getWidth();
			bolHei=height<=img.getHeight();
			
			switch (anchor) {
				case H_T:
					x -= width >> 1;
					break;
				case R_T:
					x -= width;
					break;
				case L_V:
					y -= height >> 1;
					break;
				case H_V:
					x -= width >> 1;
					y -= height >> 1;
					break;
				case R_V:
					x -= width;
					y -= height >> 1;
					break;
				case L_B:
					y -= height;
					break;
				case H_B:
					x -= width >> 1;
					y -= height;
					break;
				case R_B:
					x -= width;
					y -= height;
					break;
			}
			
			if(bolWid&&bolHei){
				// The clip keeps only the destination cell, and the bitmap is shifted so source
				// point (x_src, y_src) lands on (x, y). With x=50, x_src=30 and width=10, the
				// bitmap starts at 20, so columns 30 to 39 show at 50 to 59.
				canvas.clipRect(x, y, x + width, y + height);
				canvas.drawBitmap(img, x - x_src, y - y_src, paint);
				// REPLACE sets the clip to the view's full bounds instead of bringing back the
				// earlier clip, so any clip set before, e.g. by setClip, is gone after a draw.
				canvas.clipRect(0, 0, view.getWidth(), view.getHeight(),Region.Op.REPLACE);
			}
		}
	}
	
	/**
	 * 图片形变　(not support clip)
	 * 
	 * @param canvas
	 * @param img
	 * @param x_dest
	 *            图片绘制在画布上位置x
	 * @param y_dest
	 *            图片绘制在画布上位置y
	 * @param transform
	 *            8种形变类型之一
	 * @param anchor
	 */
	public static void drawImageTransform(Canvas canvas,Bitmap img, int x_dest, int y_dest,
			int transform,int anchor) {
		// save pairs with restore at the end to undo the scale and rotation. img must be non-null
		// here, unlike in drawImage, because its size is read at once.
		canvas .save();
		int tempHeight = img.getHeight();
		int tempWidth  = img.getWidth();

		// Anchor offsets use the unrotated width and height, even in the 90 and 270 degree cases
		// where the drawn image is height wide and width tall.
		switch (anchor) {
		case H_T:
			x_dest -= tempWidth >> 1;
			break;
		case R_T:
			x_dest -= tempWidth;
			break;
		case L_V:
			y_dest -= tempHeight >> 1;
			break;
		case H_V:
			x_dest -= tempWidth >> 1;
			y_dest -= tempHeight >> 1;
			break;
		case R_V:
			x_dest -= tempWidth;
			y_dest -= tempHeight >> 1; 
			break;
		case L_B:
			y_dest -= tempHeight;
			break;
		case H_B:
			x_dest -= tempWidth >> 1;
			y_dest -= tempHeight;
			break;
		case R_B:
			x_dest -= tempWidth;
			y_dest -= tempHeight;
			break;
		}

		// ix and iy shift the draw point inside the transformed frame so that the transformed
		// image's top-left corner lands on (x_dest, y_dest). Example: TRANSFORM_ROT90 with a 40×20
		// image at (100, 50) draws at (100, 30) in the frame turned 90 degrees clockwise, which
		// covers x 100 to 120 and y 50 to 90 on the canvas.
		int ix 	= 0;
		int iy 	= 0;

		// Canvas applies the later rotate to drawn points before the earlier scale, so mirrored
		// cases rotate first and then flip horizontally. Values outside 0 to 7 match no case and
		// draw untransformed.
		switch (transform) {
		case TRANSFORM_NONE:
			break;
		case TRANSFORM_MIRROR_ROT180: // 垂直镜像
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(180,x_dest,y_dest);
			iy = tempHeight;
			break;
		case TRANSFORM_MIRROR: // 水平镜像
			canvas.scale(-1, 1, x_dest, y_dest);
			ix = tempWidth;
			break;
		case TRANSFORM_ROT180: // 旋转180°
			canvas.rotate(180,x_dest,y_dest);
			ix = tempWidth;
			iy = tempHeight;
			break;
		case TRANSFORM_MIRROR_ROT90:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(270,x_dest,y_dest);
			ix = tempWidth;
			iy = tempHeight;
			break;
		case TRANSFORM_ROT90: // 旋转90°
			canvas.rotate(90,x_dest,y_dest);
			iy = tempHeight;
			break;
		case TRANSFORM_MIRROR_ROT270:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(90, x_dest, y_dest);
			break;
		case TRANSFORM_ROT270: // 逆时针旋转90°
			canvas.rotate(270,x_dest,y_dest);
			ix = tempWidth;
			break;
		
		}
		 
		canvas.drawBitmap(img, x_dest - ix, y_dest - iy, paint); 

		canvas.restore();
	}

	
	
	/**
	 * 图片形变　(support clip)
	 * @param canvas
	 * @param img
	 * @param x_dest 图片绘制在画布上位置x
	 * @param y_dest 图片绘制在画布上位置y
	 * @param x_src clip区域开始坐标x
	 * @param y_src clip区域开始坐标y
	 * @param width clip区域宽
	 * @param height clip区域高
	 * @param transform 8种形变类型之一
	 * @param anchor
	 * @param view 
	 */
	public static void drawImageTransformClip(Canvas canvas,Bitmap img, int x_dest, int y_dest,int x_src,int y_src,int width,int height,
			int transform,int anchor,View view) {
		// save also records the clip, so restore at the end brings back both the matrix and the
		// clip that existed before the call.
		canvas .save();

		// Anchors and the ix/iy corrections use the clip cell's size, so the transformed cell, not
		// the whole bitmap, gets its top-left at (x_dest, y_dest).
		switch (anchor) {
		case H_T:
			x_dest -= width >> 1;
			break;
		case R_T:
			x_dest -= width;
			break;
		case L_V:
			y_dest -= height >> 1;
			break;
		case H_V:
			x_dest -= width >> 1;
			y_dest -= height >> 1;
			break;
		case R_V:
			x_dest -= width;
			y_dest -= height >> 1; 
			break;
		case L_B:
			y_dest -= height;
			break;
		case H_B:
			x_dest -= width >> 1;
			y_dest -= height;
			break;
		case R_B:
			x_dest -= width;
			y_dest -= height;
			break;
		}

		int ix 	= 0;
		int iy 	= 0;

		switch (transform) {
		case TRANSFORM_NONE:
			break;
		case TRANSFORM_MIRROR_ROT180: // 垂直镜像
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(180,x_dest,y_dest);
			iy = height;
			break;
		case TRANSFORM_MIRROR: // 水平镜像
			canvas.scale(-1, 1, x_dest, y_dest);
			ix = width;
			break;
		case TRANSFORM_ROT180: // 旋转180°
			canvas.rotate(180,x_dest,y_dest);
			ix = width;
			iy = height;
			break;
		case TRANSFORM_MIRROR_ROT90:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(270,x_dest,y_dest);
			ix = width;
			iy = height;
			break;
		case TRANSFORM_ROT90: // 旋转90°
			canvas.rotate(90,x_dest,y_dest);
			iy = height;
			break;
		case TRANSFORM_MIRROR_ROT270:
			canvas.scale(-1, 1, x_dest, y_dest);
			canvas.rotate(90, x_dest, y_dest);
			break;
		case TRANSFORM_ROT270: // 逆时针旋转90°
			canvas.rotate(270,x_dest,y_dest);
			ix = width;
			break;
		
		}
		 
		// The clip is set inside the transformed frame, so it turns and flips with the cell. The
		// bitmap is then offset so source point (x_src, y_src) sits at that cell's corner.
		canvas.clipRect( x_dest - ix, y_dest - iy, x_dest - ix + width,y_dest - iy + height);
		canvas.drawBitmap(img, x_dest - ix - x_src, y_dest - iy - y_src, paint);
		canvas.clipRect(0, 0, view.getWidth(), view.getHeight(),Region.Op.REPLACE);

		canvas.restore();
	}

	

	/**
	 * 图片数字
	 * 
	 * @param g
	 * @param img
	 * @param number
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param space
	 * @param isShowSign
	 * @param anchor
	 * @param view
	 */
	public static void drawImageNumber(Canvas g, Bitmap img, int number, int x,
			int y, int w, int h, int space, boolean isShowSign, int anchor,
			View view) {
		// The bitmap is read as a row of w-wide cells: digit d at d*w, cell 10 for a plus sign and
		// cell 11 for a minus sign. The magnitude is drawn digit by digit.
		int num = Math.abs(number);
		String buff = Integer.toString(num);
		int length = buff.length();
		if(isShowSign){
			length++;
		}
		// With isShowSign, a sign cell is drawn only for nonzero numbers, but x moves one step on
		// either way, so zero keeps an empty slot.
		if(isShowSign){
			if (number < 0) {
				drawImageClip(g, img, x, y, w * 11, 0, w, h, anchor, view);
			} else if (number > 0) {
				drawImageClip(g, img, x, y, w * 10, 0, w, h, anchor, view);
			}
			x += w + space;
		}
		// Moves back half the span between the first and last digit positions, leaving the sign
		// cell out, while drawImageClip still anchors each cell. Example: 123 with w=10, space=2,
		// H_T at x=100 gives (2*12)>>1 = 12, so the digits sit at 88, 100 and 112.
		switch (anchor) {
		case H_T:
		case H_V:
		case H_B:
			x -= (buff.length() - 1) * (w + space) >> 1;
			break;
		case R_T:
		case R_V:
		case R_B:
			x -= (buff.length() - 1) * (w + space);
			break;
		}

		for (int i = 0; i < buff.length(); i++) {
			drawImageClip(g, img, x, y, (buff.charAt(i) - '0') * w, 0, w, h,
					anchor, view);
			x += w + space;
		}
	}

	/**
	 * argb填充
	 * 
	 * @param gg
	 * 
	 * @param a
	 *            alpha channel
	 * @param r
	 *            red channel
	 * @param g
	 *            green channel
	 * @param b
	 *            blue channel
	 */
	public static void drawArgbFill(Canvas gg, int a, int r, int g, int b) {
		gg.drawARGB(a, r, g, b);
	}

	/**
	 * 裁减区域
	 * 
	 * @param canvas
	 * 
	 * @param x
	 *            裁减区域开始位置x
	 * @param y
	 *            裁减区域开始位置y
	 * @param w
	 *            裁减区域宽
	 * @param h
	 *            裁减区域高
	 */
	public static void setClip(Canvas canvas,int x, int y, int w, int h) {
		// clipRect intersects with the current clip. A later drawImageClip or drawImageNumber draw
		// replaces it with the view's full bounds.
		canvas.clipRect(x, y, x + w, y + h);
	}
	
	public static void setPaint(Paint pPaint) {
		// Keeps the caller's Paint object itself, so each later helper's color and style changes
		// show up on that object.
		paint=pPaint;
	}
	

	/** 回收Bitmap */
	public static void recycle(Bitmap bit) {
		// Skips null and already-recycled bitmaps, so calling it twice on the same bitmap does
		// nothing the second time.
		if (bit != null  && !bit.isRecycled()) {
			bit.recycle();
		}
	}
	
}

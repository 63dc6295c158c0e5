/*
 * Circular progress view: the setters store a value and call invalidate, and onDraw redraws the
 * grey ring, the progress arc and the centered text from those values.
 */
package com.lorritix.piano.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上按进度 (0..100) 画一段文字颜色的弧，中间写文字
 */
public class ProgressWheel extends View {
	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int progress;
	private String text = "";

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(4 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insets the oval by half the stroke so the ring is not clipped at the view's edges.
		float half = ring.getStrokeWidth() / 2;
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		ring.setColor(Color.LTGRAY);
		canvas.drawArc(bounds, 0, 360, false, ring);
		ring.setColor(textPaint.getColor());
		// Starts at the top (-90 degrees) and sweeps clockwise 3.6 degrees per percent; e.g., 25
		// draws a quarter circle. The arc takes the text color.
		canvas.drawArc(bounds, -90, progress * 3.6f, false, ring);
		// ascent is negative, so this baseline centers the text vertically between its top and
		// bottom.
		canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
	}
}

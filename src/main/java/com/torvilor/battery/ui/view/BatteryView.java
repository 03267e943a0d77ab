/*
 * Draws a battery icon: the frame drawable covers the padded area, and a rectangle inset inside it
 * is filled from the left in proportion to the level. The view's wanted size is the frame's
 * intrinsic size plus padding, resolved against the parent's measure specs.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery: a frame drawable with a fill inside it whose width follows the level (0 to 100). The
 * fill turns red at 20 or less.
 */
public class BatteryView extends View {
	private static final int FILL_COLOR = 0xff4caf50;
	private static final int LOW_FILL_COLOR = 0xffe53935;

	private Drawable frame;
	private int progress;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect inner = new Rect();

	public BatteryView(Context context) {
		this(context, null);
	}

	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setBatteryFrame(Drawable frame) {
		this.frame = frame;
		requestLayout();
		invalidate();
	}

	public void setProgress(int level) {
		// Levels outside 0 to 100 are clamped, so 130 draws as 100 and -5 draws no fill.
		progress = Math.max(0, Math.min(100, level));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getPaddingLeft() + getPaddingRight() + (frame != null ? frame.getIntrinsicWidth() : 0);
		int h = getPaddingTop() + getPaddingBottom() + (frame != null ? frame.getIntrinsicHeight() : 0);
		// Without a frame, the wanted size is only the padding or the suggested minimum.
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		inner.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		if (frame != null) {
			frame.setBounds(inner);
			frame.draw(canvas);
			// The fill sits inside the frame's own padding, or at least a tenth of the height in.
			Rect pad = new Rect();
			frame.getPadding(pad);
			// Example: an inner height of 50 gives an edge of 5, so a frame padding of 3 still
			// insets the fill by 5.
			int edge = inner.height() / 10;
			inner.set(inner.left + Math.max(pad.left, edge), inner.top + Math.max(pad.top, edge),
					inner.right - Math.max(pad.right, edge), inner.bottom - Math.max(pad.bottom, edge));
		}
		// The fill is skipped at level 0 or when the insets leave no width. Its width is the inner
		// width * level / 100, so 80 px at level 45 fills 36 px.
		if (progress > 0 && inner.width() > 0) {
			fillPaint.setColor(progress <= 20 ? LOW_FILL_COLOR : FILL_COLOR);
			canvas.drawRect(inner.left, inner.top, inner.left + inner.width() * progress / 100f, inner.bottom, fillPaint);
		}
	}
}

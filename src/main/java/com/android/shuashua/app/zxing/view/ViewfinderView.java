/*
 * Draws the scanner overlay on each onDraw: four mask rectangles around the framing rectangle that
 * CameraManager supplies, a 2-pixel border inside its edges, and a 2-pixel laser bar that moves
 * down 5 pixels per frame. Each draw then schedules a redraw of the frame area 20 ms later, so the
 * laser keeps moving for as long as the view is drawn. drawViewfinder resets the laser position
 * and asks for a full redraw.
 */
package com.android.shuashua.app.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.shuashua.app.R;
import com.android.shuashua.app.zxing.camera.CameraManager;

/**
 * Laid over the camera preview: darkens all but the scan frame, outlines the frame and sweeps a
 * laser line down it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int LASER_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * -1 means the bar has no position yet. For a frame with top 100, the first draw gives 4,
	 * which is below 102, so the bar restarts at the top edge.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// With no CameraManager instance, nothing is drawn and no redraw is scheduled, so the
		// animation stops until something else invalidates the view.
		if (CameraManager.get() == null) {
			return;
		}
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		// Full-width strips go above and below the frame, and side strips only between frame.top
		// and frame.bottom, so no area is masked twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 2, frame.bottom, paint);
		canvas.drawRect(frame.right - 2, frame.top, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - 2, frame.right, frame.bottom, paint);

		laserTop += LASER_STEP;
		// The bar wraps back to the top edge. With frame top 100 and bottom 400 it runs 102, 107,
		// … 392, and the next step, 397, passes 396 and restarts at 102. This keeps the bar clear
		// of the bottom border.
		if (laserTop < frame.top + 2 || laserTop > frame.bottom - 4) {
			laserTop = frame.top + 2;
		}
		paint.setColor(laserColor);
		canvas.drawRect(frame.left + 4, laserTop, frame.right - 4, laserTop + 2, paint);
		// Only the frame rectangle is invalidated, every 20 ms, which comes to at most about 50
		// frames a second.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Draws the frame again, as when a new scan starts. */
	public void drawViewfinder() {
		// The wrap check in onDraw turns -1 into the top edge, so the sweep restarts from the top.
		laserTop = -1;
		invalidate();
	}
}

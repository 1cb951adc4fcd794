/*
 * Turns touch gestures into one Matrix that persists across events. A two-finger move scales by
 * the ratio of the new finger spacing to lastSpacing, around the fingers' midpoint. A one-finger
 * move translates by the distance from lastX/lastY. Every event ends by pushing the matrix to the
 * view and recording the anchor finger's position. setImage resets the matrix, so each new bitmap
 * starts unzoomed and unmoved.
 */
package info.seltanex.dev.lobowiki.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that two fingers pinch-zoom around their midpoint and one finger drags.
 */
public class ZoomableImageView extends ImageView {
	/**
	 * Accumulates every scale and translation. postScale and postTranslate apply on top of what is
	 * already there, in view coordinates.
	 */
	Matrix matrix = new Matrix();
	float lastX, lastY, lastSpacing;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without the MATRIX scale type, setImageMatrix has no effect on how the bitmap is drawn.
		setScaleType(ScaleType.MATRIX);
	}

	public void setImage(Bitmap bitmap) {
		matrix.reset();
		setImageMatrix(matrix);
		setImageBitmap(bitmap);
	}

	private static float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_POINTER_DOWN) {
			// Sets the baseline spacing for the first pinch move once the second finger lands.
			lastSpacing = spacing(event);
		} else if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() > 1) {
			float spacing = spacing(event);
			// Example: spacing grows from 100 to 200 with fingers at x 50 and 250. That scales by
			// 2 around (150, 100), moving the origin to (-150, -100).
			matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			lastSpacing = spacing;
		} else if (action == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
		}
		setImageMatrix(matrix);
		// After a finger lifts, the drag goes on from the finger that stays.
		int pointer = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
		// Recorded on every event, including the first ACTION_DOWN, so a drag measures from where
		// the finger actually is.
		lastX = event.getX(pointer);
		lastY = event.getY(pointer);
		return true;
	}
}

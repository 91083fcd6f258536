/*
 * A TextureView that supports pinch zoom, drag panning and flings by editing one Matrix and
 * applying it with setTransform. Each touch event goes to a GestureDetector and a
 * ScaleGestureDetector. Their listeners change the shared matrix and saveScale, and fixTranslation
 * runs after each change to keep the content inside its panning range. onMeasure resets the
 * transform whenever the view size changes. After both detectors have run, onTouchEvent applies
 * the result.
 */
package com.veldetro.myq.features.iv_cameras.ui_component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

public class ZoomTextureView
        extends TextureView {

	/**
	 * Transform shared by both listeners. Handlers edit it in place, and onTouchEvent passes it to
	 * setTransform once the detectors have run.
	 */
	private Matrix matrix;
	/**
	 * Scratch buffer for the nine matrix values that fixTranslation reads, allocated once in init.
	 */
	private float[] m;

	private int viewWidth, viewHeight;
	private static final float MIN_ZOOM = 1.f,
			MAX_ZOOM = 5.f;
	/**
	 * Zoom level kept apart from the matrix. onScale holds it between MIN_ZOOM and MAX_ZOOM, and
	 * onMeasure resets it to 1 when the size changes.
	 */
	private float saveScale = 1f;
	/**
	 * Unzoomed content size set in onMeasure. Multiplied by saveScale, it gives the area that can
	 * be panned.
	 */
	private float contentWidth;
	private float contentHeight;
	private float flingVelocityX;
	private float flingVelocityY;
	/**
	 * Last scroll delta with the finger's direction. onFling reuses it as the fling direction
	 * because it makes the velocities positive.
	 */
	private float scrollDistanceX;
	private float scrollDistanceY;
	private float flingStepX;
	private float flingStepY;
	private int flingStepCountX;
	private int flingStepCountY;
	private int flingStepCount;

	private GestureDetector gestureDetector;

	/**
	 * Size from the last measure that was acted on, so the transform is reset only when the size
	 * actually changes.
	 */
	private int lastWidth;
	private int lastHeight;

	private ScaleGestureDetector scaleDetector;

	public ZoomTextureView(Context context) {
		super(context);
		init(context);
	}

	public ZoomTextureView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public ZoomTextureView(Context context, AttributeSet attr, int arg2) {
		super(context, attr, arg2);
		init(context);
	}

	/**
	 * Returns the offset that moves translation back into range, not the clamped value. When
	 * content is larger than the view, the range is viewSize-contentSize..0. Example: view 1000
	 * and content 2000 give -1000..0, so translation 50 returns -50, -1200 returns 200, and
	 * anything inside the range returns 0.
	 */
	private float clampTranslation(float translation, float viewSize, float contentSize) {
		float minTranslation, maxTranslation;

		if (contentSize <= viewSize) {
			minTranslation = 0;
			maxTranslation = viewSize - contentSize;

		} else {
			minTranslation = viewSize - contentSize;
			maxTranslation = 0;
		}

		if (translation < minTranslation)
			return -translation + minTranslation;
		if (translation > maxTranslation)
			return -translation + maxTranslation;
		return 0;
	}

	/**
	 * Uses the zoomed content size on both axes. Call it after every matrix change so the content
	 * never pans past its edges.
	 */
	private void fixTranslation() {
		matrix.getValues(m);
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];

		float contentWidthWithScale = contentWidth * saveScale;
		float contentHeightWithScale = contentHeight * saveScale;
		float fixTransX = clampTranslation(transX, viewWidth, contentWidthWithScale);
		float fixTransY = clampTranslation(transY, viewHeight, contentHeightWithScale);

		if (fixTransX != 0 || fixTransY != 0) matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * Creates both detectors, installs an identity matrix, and prints and swallows any exception.
	 */
	private void init(Context context) {
		try {

			super.setClickable(true);
			scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
			gestureDetector = new GestureDetector(context, new GestureListener());
			matrix = new Matrix();
			m = new float[9];
			setTransform(matrix);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Discards the delta when the zoomed content fits the view, so content at 1x cannot be
	 * dragged.
	 */
	private float boundedScroll(float scroll, float viewSize, float contentSize) {
		return contentSize <= viewSize ? 0f : scroll;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Zero sizes are skipped because the ratios below would divide by zero. An unchanged size
		// leaves the current zoom and pan as they are.
		if ((lastWidth != viewWidth || lastHeight != viewHeight) && viewWidth != 0 && viewHeight != 0) {
			lastHeight = viewHeight;
			lastWidth = viewWidth;
			saveScale = 1f;

			int scaleImageWidth = viewWidth;
			int scaleImageHeight = viewHeight;

			// The content size is taken to be the view size, so scale is always 1 and the
			// centering space is 0. For example, 1080x1920 gives scale 1, no offset and content
			// 1080x1920.
			float scale = Math.min((float) viewWidth / scaleImageWidth, (float) viewHeight / scaleImageHeight);

			// setScale replaces the whole matrix, dropping any earlier zoom and pan, which matches
			// saveScale being reset to 1.
			matrix.setScale(scale, scale);

			float redundantYSpace = (float) viewHeight - (scale * (float) scaleImageHeight);
			float redundantXSpace = (float) viewWidth - (scale * (float) scaleImageWidth);
			redundantYSpace /= (float) 2;
			redundantXSpace /= (float) 2;
			matrix.postTranslate(redundantXSpace, redundantYSpace);

			contentWidth = viewWidth - 2 * redundantXSpace;
			contentHeight = viewHeight - 2 * redundantYSpace;

			setTransform(matrix);
			fixTranslation();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		Log.i("IVZoomTextureView : ", "onTouchEvent");

		// Both detectors receive every event, so drags and pinches both work. Any matrix change
		// they make is applied by setTransform below.
		gestureDetector.onTouchEvent(motionEvent);
		scaleDetector.onTouchEvent(motionEvent);

		setTransform(matrix);

		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	private final class ScaleListener
			implements ScaleGestureDetector.OnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			Log.i("IVZoomTextureView : ", "onScaleBegin ");

			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			try {
				float mScaleFactor = detector.getScaleFactor();
				Log.i("IVZoomTextureView : ", "mScaleFactor = " + mScaleFactor);

				float origScale = saveScale;

				Log.i("IVZoomTextureView : ", "saveScale = " + saveScale);

				Log.i("IVZoomTextureView : ", "mScaleFactor = " + mScaleFactor);
				Log.i("IVZoomTextureView : ", "detector.getFocusX() = " + detector.getFocusX());
				Log.i("IVZoomTextureView : ", "detector.getFocusY() = " + detector.getFocusY());

				saveScale *= mScaleFactor;

				Log.i("IVZoomTextureView : ", "saveScale = " + saveScale);

				// When clamping, the factor is recomputed so the matrix ends exactly at the limit.
				// Example: saveScale 4 times 1.5 is 6, so it is clamped to 5 with factor 1.25.
				if (saveScale > MAX_ZOOM) {
					saveScale = MAX_ZOOM;
					mScaleFactor = MAX_ZOOM / origScale;
				} else if (saveScale < MIN_ZOOM) {
					saveScale = MIN_ZOOM;
					mScaleFactor = MIN_ZOOM / origScale;
				}

				// Zooms around the fingers only when the zoomed content overflows the view on both
				// axes. Otherwise it zooms around the center, which keeps the content centered;
				// the halves use integer division.
				if (
						contentWidth * saveScale > viewWidth &&
								contentHeight * saveScale > viewHeight) {
					matrix.postScale(mScaleFactor, mScaleFactor, detector.getFocusX(), detector.getFocusY());
				} else {
					matrix.postScale(mScaleFactor, mScaleFactor, viewWidth / 2, viewHeight / 2);
				}

				fixTranslation();

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector scaleFactor) {
			Log.i("IVZoomTextureView : ", " onScaleEnd");
		}
	}

	private final class GestureListener
			implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			Log.i("IVZoomTextureView : ", "onFling velocityX " + velocityX);

			// Only speed is used here, since the direction comes from the last scroll delta.
			if (velocityX < 0) velocityX = -velocityX;
			if (velocityY < 0) velocityY = -velocityY;

			flingVelocityX = velocityX;
			flingVelocityY = velocityY;

			// Example: velocities 2000 and 0 give 20 and 0 steps, so flingStepCount is 20.
			flingStepCountX = Math.round(flingVelocityX / 100);
			flingStepCountY = Math.round(flingVelocityY / 100);

			flingStepCount = flingStepCountX + flingStepCountY;

			flingStepX = scrollDistanceX / 50;
			flingStepY = scrollDistanceY / 50;

			// Each speed threshold passed adds flingStepCount steps, so stepCnt is 0, 1, 2 or 3
			// times it. A speed of 2000 passes 500 and 1500, giving 40.
			int stepCnt = 0;

			if (flingVelocityX > 500 || flingVelocityY > 500) {
				for (int i = 0; i < flingStepCount; i++) {
					stepCnt++;
				}
			}

			if (flingVelocityX > 1500 || flingVelocityY > 1500) {
				for (int i = 0; i < flingStepCount; i++) {
					stepCnt++;
				}
			}

			if (flingVelocityX > 3000 || flingVelocityY > 3000) {
				for (int i = 0; i < flingStepCount; i++) {
					stepCnt++;
				}
			}

			// Each step moves one fiftieth of the last scroll delta and is clamped. All steps run
			// within this call, so 40 steps move four fifths of that delta in one update.
			for (int i = 0; i < stepCnt; i++) {
				matrix.postTranslate(flingStepX, flingStepY);
				fixTranslation();
			}

			return true;

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {

			Log.i("IVZoomTextureView : ", "onSingleTapUp");

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// GestureDetector reports distance as previous minus current position, so the sign is
			// flipped to make the content follow the finger.
			scrollDistanceX = -distanceX;
			scrollDistanceY = -distanceY;
			float dx = boundedScroll(scrollDistanceX, viewWidth, contentWidth * saveScale);
			float dy = boundedScroll(scrollDistanceY, viewHeight, contentHeight * saveScale);

			// The move is split into ten sub-steps, each clamped by fixTranslation.
			for (int i = 0; i < 10; i++) {
				matrix.postTranslate(dx / 10, dy / 10);
				fixTranslation();
			}

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.i("IVZoomTextureView : ", "onShowPress");

		}
	}
}

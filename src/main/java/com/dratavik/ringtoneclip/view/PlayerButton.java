/*
 * Draws a circular play/stop button whose look and click action follow a three-state playback
 * status. Callers pass the play and stop listeners to setOnClickListeners, then report changes
 * through setStatus. Each status change swaps the active click listener and triggers a redraw.
 * onDraw then paints a play triangle, an animated spinner, or a progress ring around a stop
 * square, all centred on the view.
 */
package com.dratavik.ringtoneclip.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class PlayerButton extends ImageButton {
	public static final String LOG_TAG = "YYFX-PlayerButton";
	public enum PlayStatus {
	    STOPPED, PREPARING, PLAYING
	}
    
	private PlayStatus mStatus;
    private int mStopRingColor = Color.rgb(161, 100, 193);
    private int mBackgroundRingColor = Color.rgb(190, 190, 190);
    private int mPrepareRingColor = Color.rgb(161, 100, 193);
    /**
     * Field initializers run in order, so this copies the prepare colour that is already assigned
     * above.
     */
    private int mPlayRingColor = mPrepareRingColor;
    private int preparingN = 0;
    private OnClickListener mPlayClickListener;
	private OnClickListener mStopClickListener;
	private float mProgress;
	private static Drawable mStoppedDrawable;
	private static Drawable mPlayingDrawable;
	private Drawable mDrawable;
	private float mDensity;
	private Paint mPaint;
	private RectF rectRing = new RectF();
	/**
	 * Arc length in degrees for each of the five spinner segments; segments start 72 degrees
	 * apart, leaving a 33 degree gap between them.
	 */
	private int sweep = 39;
	private Path path = new Path();
	private MaskFilter mEmboss;
	private MaskFilter mBlur;
	
	public PlayerButton(Context context) {
		this(context, null);
	}

	public PlayerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// No listeners exist yet, so clicks do nothing until setOnClickListeners is called.
		setStatus(PlayStatus.STOPPED);
		setBackgroundColor(Color.TRANSPARENT);
		mDensity = getResources().getDisplayMetrics().density;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.MITER);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mEmboss = new EmbossMaskFilter(new float[] { 1, 0, 1 }, 0.4f, 6, 0.1f);
        mBlur = new BlurMaskFilter(0.1f, BlurMaskFilter.Blur.NORMAL);
        mPaint.setMaskFilter(mBlur);
	}
	
	public void setOnClickListeners(OnClickListener playListener, OnClickListener stopListener) {
		mPlayClickListener = playListener;
		mStopClickListener = stopListener;
		// Reapplies STOPPED so the newly stored play listener is installed; storing the fields
		// alone would not change the active listener.
		setStatus(PlayStatus.STOPPED);
	}
	
	public void setStatus(PlayStatus status) {
		setStatus(status, 0f);
	}
	
	/**
	 * The progress fraction is scaled to degrees of sweep, so 0.25 becomes 90 degrees. Only
	 * PREPARING and STOPPED reset the spinner angle, so repeated PLAYING updates keep their state.
	 */
	public void setStatus(PlayStatus status, float progress) {
		mProgress = progress * 360;
		mStatus = status;
		switch (mStatus) {
			case STOPPED:
				preparingN = 0;
				mDrawable = mStoppedDrawable;
				setOnClickListener(mPlayClickListener);
				break;
			case PREPARING:
				preparingN = 0;
				mDrawable = mPlayingDrawable;
				setOnClickListener(mStopClickListener);
				break;
			case PLAYING:
				mDrawable = mPlayingDrawable;
				setOnClickListener(mStopClickListener);
				break;
		}
		invalidate();
	}
	
	public PlayStatus getStatus() {
		return mStatus;
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// getWidth() / 2 is integer division before scaling, so a 201 px view gives 100 * 0.85 =
    	// 85 for the ring radius. For that radius the stroke is about 14.2 and the icon half-size
    	// is 34.
    	float width = getWidth() / 2 * 0.85f;
    	float ringWidth = width / 6;
    	int innerSize = (int) (width * 0.4);
    	
        rectRing.set(-width, -width,
        		width, width);
    	
        canvas.save();
        // Moves the origin to the view centre so every shape below can use symmetric coordinates
        // around zero.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        Paint paint = mPaint;
        paint.setStrokeWidth(ringWidth);
        path.reset();
        switch (mStatus) {
	        case PREPARING: {
	        	canvas.save();
	        	paint.setColor(mPrepareRingColor);
	        	mPaint.setStyle(Paint.Style.FILL);
		        canvas.drawRect(new Rect(-innerSize, -innerSize, innerSize,innerSize), paint);
		        mPaint.setStyle(Paint.Style.STROKE);
			        // five rotating arc segments, advanced each frame
			        preparingN += 5;
			        path.addArc(rectRing, preparingN, sweep);
			        path.addArc(rectRing, preparingN + 72, sweep);
			        path.addArc(rectRing, preparingN + 144, sweep);
			        path.addArc(rectRing, preparingN + 216, sweep);
			        path.addArc(rectRing, preparingN + 288, sweep);
			        canvas.drawPath(path, paint);
			        canvas.restore();
			        // Schedules the next frame after 50 ms, so the spinner turns about 100 degrees
			        // per second while the status stays PREPARING.
			        postInvalidateDelayed(50);
	        }
	        break;
	        case PLAYING: {
	        	canvas.save();
	        	// The grey background ring is drawn slightly thinner than the progress arc, so the
	        	// coloured arc covers its edges.
	        	paint.setStrokeWidth(ringWidth * 0.9f);
	        	mPaint.setStyle(Paint.Style.FILL);
	        	paint.setColor(mStopRingColor);
	            canvas.drawRect(new Rect(-innerSize, -innerSize, innerSize,innerSize), paint);
	            paint.setColor(mBackgroundRingColor);
    			mPaint.setStyle(Paint.Style.STROKE);
    			path.addArc(rectRing, -90, 360);
    			canvas.drawPath(path, paint);
    			path.reset();
    			paint.setStrokeWidth(ringWidth);
    			paint.setColor(mPlayRingColor);
    			mPaint.setStyle(Paint.Style.STROKE);
    			// Raises tiny values to a 3 degree sliver so some progress mark is always visible.
    			// This overwrites the stored progress.
    			if (mProgress < 3) {
    				mProgress = 3;
    			}
    			path.addArc(rectRing, -90, mProgress);
	            canvas.save();
	            canvas.drawPath(path, paint);
	            canvas.restore();
	            canvas.restore();
	        }
	        break;
	        default: {
	        	mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        	paint.setColor(mStopRingColor);
	        	canvas.save();
	        	// The triangle points right: its tip is at (innerSize, 0) and its base sits at x =
	        	// -innerSize / 2 (integer division), spanning 0.9 * innerSize above and below.
	        	path.moveTo(innerSize, 0);
	        	path.lineTo(-innerSize / 2, innerSize * 0.9f);
	        	path.lineTo(-innerSize / 2, -innerSize * 0.9f);
	        	path.close();
	        	canvas.drawPath(path, paint);
	        	mPaint.setStyle(Paint.Style.STROKE);
	        	path.reset();
	            path.addArc(rectRing, -90, 360);
	            canvas.drawPath(path, paint);
	            canvas.restore();
	        }
	        break;
        }
        canvas.restore();
        // Runs after the outer restore so the ImageButton content is drawn over the custom shapes
        // in untranslated coordinates.
        super.onDraw(canvas);
    }

}

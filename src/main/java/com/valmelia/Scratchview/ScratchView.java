/*
 * ScratchView draws a scratch-off cover on a transparent SurfaceView placed above the window, and
 * erases it where the user drags a finger. Touch handling on the UI thread builds Path segments
 * and queues them as DrawingRequests; a ScratchRevealThread takes requests from the queue, erases
 * each path from the off-screen buffer held by ScratchData with a CLEAR stroke, and posts the
 * buffer to the surface. Percentage requests sample the buffer's alpha on a separate thread and
 * queue a REVEAL once the listener's ratio is reached. A reveal stops the request loop, after
 * which the thread fades the buffer out and reports 100 to the listener. ScratchData also serves
 * as the lock around every buffer access, and reveal() needs surfaceCreated to have run first,
 * since it writes to the thread that surfaceCreated builds.
 */
package com.valmelia.Scratchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import me.actv8.core.actv8_ui.R;

@SuppressLint("ClickableViewAccessibility")
public class ScratchView extends SurfaceView implements IScratchView, SurfaceHolder.Callback{

	/**
	 * Cover colour given to the ScratchData built in init, used until a pattern setter is called.
	 */
	private final int DEFAULT_COLOR = 0xFF444444;

	/**
	 * May be null; updateScratchedPercentage and the end of the fade both check before calling it.
	 */
	private IScratchView.OnScratchListener mOnScratchListener;
	private ScratchData mScratchData;
	/**
	 * A new thread is built on each surfaceCreated, including the call made from resetScratch.
	 */
	private ScratchRevealThread mThread;
	
	Paint mTransparentPaint;
	Paint mTransferPaint;
	Paint mPaintReplace;
	/**
	 * Copies the pattern into the buffer in ScratchData.reset, with filtering and dithering for
	 * scaled patterns.
	 */
	Paint mBitmapPaint;

    /**
     * CLEAR-mode round stroke that zeroes alpha along each path; its width is read from
     * revealBrushSize only when a render thread starts, so setRevealSize reaches the stroke at the
     * next thread start.
     */
    private Paint mOverlayPaint;
	
	
	/**
	 * Each constructor calls init, which builds ScratchData before the surface exists, so the
	 * buffer starts at the 100 by 100 fallback until resize sees a real surface frame.
	 */
	public ScratchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScratchView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Unbounded queue with a single consumer, the render thread; producers are the touch handler,
	 * reveal, surfaceDestroyed, the percentage thread and draw(Canvas, DrawingRequest).
	 */
	private LinkedBlockingQueue<DrawingRequest> requestQueue = new LinkedBlockingQueue<>();
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Holding the ScratchData lock means the render thread's isRecycled checks, made under the
		// same lock, see the recycled buffer rather than drawing from it mid-recycle.
		synchronized (mScratchData) {
			mScratchData.destroy();
		}
	}

	/**
	 * A queued unit of work for the render thread; path is only set, and only read, for DRAW.
	 */
	public static class DrawingRequest {
		enum RequestType {
			REVEAL,
			DRAW,
			UPDATEPERCENT,
			END;
		}
		public DrawingRequest(Path p, RequestType t) {
			path = p;
			type = t;
		}

		Path path;
		RequestType type;
		
	}
	
	private void init(Context context) {
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFilterBitmap(true);
		mBitmapPaint.setDither(true);
		

		// ScratchData must exist before the setters or surface callbacks run, since they all
		// dereference it.
		mScratchData = new ScratchData(DEFAULT_COLOR);

		// sound starts enabled only when a tag is set on the view; setSoundEffectEnalbe changes it
		String tagCheck = (String) getTag();
		// The tag must be a String or null because of the cast.
		if(tagCheck == null)
			useSound = false;
		else
			useSound = true;
		
		// Puts the surface above the window so the cover hides views behind it; with the
		// TRANSPARENT format below, erased pixels let those views show through.
		setZOrderOnTop(true);
		
	    SurfaceHolder holder = getHolder();
	    holder.addCallback(this);
	    holder.setFormat(PixelFormat.TRANSPARENT);
	    
	    mOverlayPaint = new Paint();
        mOverlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mOverlayPaint.setStyle(Paint.Style.STROKE);
        mOverlayPaint.setStrokeCap(Paint.Cap.ROUND);
        mOverlayPaint.setStrokeJoin(Paint.Join.ROUND);

        // SRC mode replaces the surface pixels with the buffer's, so erased areas become clear on
        // screen instead of blending with the previous frame; its alpha drives the fade.
        mTransferPaint = new Paint();
        mTransferPaint.setStyle(Paint.Style.FILL);
        mTransferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mTransferPaint.setAntiAlias(true);
        
        mPaintReplace = new Paint();
        mPaintReplace.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        mPaintReplace.setStyle(Paint.Style.FILL);
        mPaintReplace.setStrokeCap(Paint.Cap.ROUND);
        mPaintReplace.setStrokeJoin(Paint.Join.ROUND);
        
        mPaintReplace.setAntiAlias(true);
        
        
        mTransparentPaint = new Paint();
        mTransparentPaint.setColor(getResources().getColor(android.R.color.transparent));
        mTransparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mTransparentPaint.setStyle(Paint.Style.FILL);
        mTransparentPaint.setStrokeCap(Paint.Cap.ROUND);
        mTransparentPaint.setStrokeJoin(Paint.Join.ROUND);
        
        // Players are made here only when sound is on at construction; otherwise ACTION_DOWN
        // creates them once useSound is true and none exist.
        if(useSound) {
	        mpShort = MediaPlayer.create(context, R.raw.scratch_short);
			mpShort2 = MediaPlayer.create(context, R.raw.scratch_short);
			mpLong = MediaPlayer.create(context, R.raw.scratch_long);
        }
        
	}

    /**
     * Two players load the same short sound so a second short sound can start while the first
     * still plays.
     */
    MediaPlayer mpShort=null;MediaPlayer mpShort2=null; MediaPlayer mpLong=null;
	
	
	@Override
	public void setScratchPattern(Drawable pattern) {
		if(mScratchData!=null)
			mScratchData.setPattern(pattern);
	}

	@Override
	public void setScratchPattern(Bitmap pattern) {
		if(mScratchData!=null)
			mScratchData.setPattern(pattern);
	}

    @Override
    public void setScratchPattern(AnimationDrawable pattern) {
    }

    @Override
	public void setScratchPattern(int pattern) {
		if(mScratchData!=null)
			mScratchData.setPattern(pattern);
	}

    @Override
    public void setSoundEffectEnalbe(boolean flag) {
        useSound = flag;
    }

	@Override
	public void setRevealSize(int pixel) {
		// Takes effect at once for the isScratch distance and the sound volume, but the stroke
		// width only at the next render thread start.
		mScratchData.setRevealBrushSize(pixel);
	}
	
	// percentage of the transparent area of mScratchbuffer
	@Override
	public float getScratchRatio() {
		return mScratchData.getRevealPercentage();
	}
	
	@Override
	public void resetScratch() {
		// Redraws the pattern into the buffer; while the thread still runs, the next DRAW posts
		// the restored cover.
		mScratchData.reset();
		if(mReveal) {
			// The reveal ended the render thread and faded the cover: clear that and start anew.
			mReveal = false;
			animStart = false;
			alphaValue = 255;
			mTransferPaint.setAlpha(255);
			// Stale REVEAL or END requests would stop the new thread as soon as it took them.
			requestQueue.clear();
			// Resizes the data if needed and starts a fresh render thread, which first posts the
			// whole buffer.
			surfaceCreated(getHolder());
		}
	}
	
	@Override
	public void reveal() {
		mReveal = true;
		synchronized (syncDrawing) {
			syncDrawing.notify();
		}
		// Clearing mRun before queuing means that once take returns the REVEAL, the loop exits and
		// the thread goes on to the fade.
		mThread.mRun = false;
		requestQueue.offer(new DrawingRequest(null,DrawingRequest.RequestType.REVEAL));
	}

	private boolean scratchable = true;

	@Override
	public boolean isScratchable() {
		return scratchable;
	}

	@Override
	public void setScratchable(boolean flag) {
		scratchable = flag;
	}

	@Override
	public void setOnScratchListener(OnScratchListener onScratchListener) {
		mOnScratchListener = onScratchListener;
	}
	

	/**
	 * Owns the pattern bitmap, the scratch buffer and its canvas; the view locks on this object
	 * whenever the buffer is drawn or recycled.
	 */
	class ScratchData {
		/**
		 * Brush size in pixels: the erase stroke width, half the distance that starts a scratch,
		 * and the scale for sound volume.
		 */
		int revealBrushSize = 65;
		private Bitmap mScratchPattern;
		private Bitmap mScratchBuffer;
		private Drawable mDrawableRaw;
		private Bitmap mBitmapRawPattern;
		/**
		 * Tells resize which stored source to rebuild the pattern from.
		 */
		private PatternType type;
		int width, height;
		private int color;
        private Canvas cBuffer;
		List<Path> mPathList = new ArrayList<>();


        /**
         * Sampling step as a fraction of the buffer size; 0.1 gives about ten samples per axis.
         */
        float resolution = 0.1f;

		public ScratchData(int color) {
			// init must come first because setPattern reads width and height and reset draws into
			// cBuffer.
			init();
			setPattern(color);
		}


		public ScratchData(Drawable rawPattern) {
			init();
			setPattern(rawPattern);
		}

		public ScratchData(Bitmap pattern) {
			init();
			setPattern(pattern);
		}
		
		private void finish() {
			if(mScratchPattern != null) {
				mScratchPattern.recycle();
				mScratchPattern = null;
			}
			if(mScratchBuffer != null) {
				mScratchBuffer.recycle();
				mScratchPattern = null;
			}
		}
		
		/**
		 * Also recycles the bitmap that was passed to setPattern(Bitmap), which belongs to the
		 * caller.
		 */
		public void destroy() {
			finish();
			if(mBitmapRawPattern != null)
				mBitmapRawPattern.recycle();
		}
		
		private void init() {
			// An empty surface frame falls back to 100 by 100 so createBitmap gets positive sizes.
			height = getHolder().getSurfaceFrame().height();
			width = getHolder().getSurfaceFrame().width();
			if(height <= 0) height = 100;
			if(width <= 0) width = 100;
			if(mScratchBuffer != null) {
				mScratchBuffer.recycle();
			}
			mScratchBuffer = Bitmap.createBitmap(width,height, Config.ARGB_8888);
			cBuffer = new Canvas(mScratchBuffer);
			mPathList.clear();
		}
		
		public void reset() {
			// The pattern is scaled to the buffer width keeping its ratio, so it is centred
			// vertically: a 400 by 300 buffer with a 400 by 200 pattern gives offsetY 50, while a
			// taller pattern gives a negative offset and is cropped equally top and bottom.
			final int offsetY = (height - mScratchPattern.getHeight())/2;
			cBuffer.drawBitmap(mScratchPattern, 0, offsetY, mBitmapPaint);
			mPathList.clear();
		}
		
		public void setPattern(Drawable data) {
			// The Drawable must be a BitmapDrawable because of the cast; it is kept so resize can
			// rescale it.
			mDrawableRaw = data;
			if(mScratchPattern != null) {
				mScratchPattern.recycle();
			}
			// Arguments follow getResizedBitmap's order, height before width; with keepRatio the
			// height passed is replaced.
			mScratchPattern = getResizedBitmap(((BitmapDrawable) data).getBitmap(),height, width,true);
			reset();
			type = PatternType.DRAWABLE;
		}
		
		public void setPattern(Bitmap data) {
			mBitmapRawPattern = data;
			if(mScratchPattern != null) {
				mScratchPattern.recycle();
			}
			mScratchPattern = getResizedBitmap(data,height, width,true);
			reset();
			type = PatternType.BITMAP;
		}

		public void setPattern(int color) {
			this.color = color;
			if(mScratchPattern != null) {
				mScratchPattern.recycle();
			}
			// A colour pattern fills the whole buffer, so reset draws it at offset zero.
			mScratchPattern = Bitmap.createBitmap(width, height,Config.ARGB_8888);
			Canvas c = new Canvas(mScratchPattern);
			c.drawColor(color);
			reset();
			type = PatternType.COLOR;
		}
		
		public void resize() {
			// Rebuilds only when the surface frame differs; init reallocates the buffer, dropping
			// all scratches, and the pattern is reapplied from the stored source.
			if(height != getHolder().getSurfaceFrame().height() || width != getHolder().getSurfaceFrame().width()) {
				init();
				switch(type) {
				case BITMAP:
					setPattern(mBitmapRawPattern);
					break;
				case COLOR:
					setPattern(color);
					break;
				case DRAWABLE:
					setPattern(mDrawableRaw);
					break;
				}
			}
		}
		
		public Canvas getBuffer() {
			return cBuffer;
		}
		
		public void setResolution(float resolution){
			this.resolution = resolution;
		}
		public void setRevealBrushSize(int brushSize){
			revealBrushSize = brushSize;
		}
		
		public float getRevealPercentage(){
			  // Step sizes come from the buffer; for a 500 by 300 buffer and view they are 50 and
			  // 30, the loops visit 10 by 10 points, and 37 transparent samples give 37.0 percent.
			  int intX = (int)(width  * resolution);
			  int intY = (int)(height * resolution);
			  int width = getWidth();
			  int height = getHeight();
			  int i=0;
			  int nbpoint=0;
			  for(int x=0; x < width; x+=intX){
			   for(int y=0; y < height; y+=intY){
			    int alphac = Color.alpha(mScratchBuffer.getPixel(x,y));
			    if(0 == alphac){
			     nbpoint++;
			    }
			    i++;
			   }
			  }
			  return ((float)nbpoint/(float)i)*100;
		}
		
		public boolean canDraw() {
			return drawRequest;
		}
		boolean drawRequest = false;
	}
	
	enum PatternType {
		COLOR,
		DRAWABLE,
		BITMAP
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Resize under the lock so the buffer is not swapped while something draws from it.
		synchronized (mScratchData) {
            mScratchData.resize();
		}
		// The thread is started after resize so its first frame posts a buffer of the current
		// size.
		mThread = new ScratchRevealThread(getHolder(), ScratchView.this);
		mThread.setRunning(true);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		synchronized (mScratchData) {
            // A size change rebuilds the buffer through resize, restoring the full cover.
            mScratchData.resize();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(mThread == null) return;
		// The END request wakes the blocking take so the loop sees the stop and exits.
		mThread.setRunning(false);
		requestQueue.offer(new DrawingRequest(null, DrawingRequest.RequestType.END));
		// Players are released only when all three exist; ACTION_DOWN recreates them when all are
		// null and sound is on.
		if(mpShort!=null && mpShort2!=null && mpLong!=null) {
			mpShort.release();
			mpShort = null;
			mpShort2.release();
			mpShort2 = null;
			mpLong.release();
			mpLong = null;
		}
	}
	
	/**
	 * With keepRatio the newHeight argument is ignored and derived from the width: an 800 by 400
	 * bitmap with newWidth 400 gives newHeight 200 and scale 0.5 on both axes.
	 */
	static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth, boolean keepRatio) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    if(keepRatio)
	    	newHeight = newWidth * height / width;
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    // CREATE A MATRIX FOR THE MANIPULATION
	    Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap( bm, 0, 0, width, height, matrix,false);
	    return resizedBitmap;
	}
	
	/**
	 * Monitor held for the whole of onTouchEvent; reveal takes it to call notify.
	 */
	Object syncDrawing = new Object();
	
	/**
	 * Renders queued requests until stopped, then fades the cover if a reveal was requested.
	 */
	class ScratchRevealThread extends Thread {
		private SurfaceHolder mSurfaceHolder;
		private ScratchView mView;
		private boolean mRun = false;
		
		public ScratchRevealThread(SurfaceHolder surfaceHolder, ScratchView mView) {
			mSurfaceHolder = surfaceHolder;
			this.mView = mView;
		}

		public void setRunning(boolean flag) {
			mRun = flag;
		}
		
		public SurfaceHolder getSurfaceHolder() {
			return mSurfaceHolder;
		}
		
		public void run() {
			Canvas c;
			// Posts the whole buffer once before any request arrives, so the cover appears at
			// thread start.
			c = mSurfaceHolder.lockCanvas(null);
			if (c != null) {
				mView.draw(c, null);
				mSurfaceHolder.unlockCanvasAndPost(c);
			}
			mOverlayPaint.setAntiAlias(true);
			// Stroke width is fixed here for the life of this thread.
			mOverlayPaint.setStrokeWidth(mScratchData.revealBrushSize);
			while (mRun) {
				c = null;
				DrawingRequest request = null;
				try {
					// Blocks until a request arrives; this is why stopping always pairs mRun false
					// with a queued request.
					request = requestQueue.take();
					switch(request.type) {
					case REVEAL:
						// REVEAL only sets the flag; the loop ends because reveal() and
						// draw(Canvas, DrawingRequest) clear mRun before queuing it.
						mReveal = true;
						break;
					case DRAW:
						c = mSurfaceHolder.lockCanvas(null);
						if (c != null) {
							mView.draw(c, request);
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
						break;
					case UPDATEPERCENT:
						updateScratchedPercentage();
						break;
					case END:
						mRun = false;
						break;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			animStartTime = System.currentTimeMillis();
			animStart = true;
			// After an END without a reveal, the thread stops with the cover still drawn.
			if(!mReveal) return;
			// fading out the scratch areas 
			for(int i = 255; i > 0; i-=15) {
				alphaValue = i;
				c = mSurfaceHolder.lockCanvas(null);
				if (c == null) break;
				mView.draw(c);
				mSurfaceHolder.unlockCanvasAndPost(c);
				try {
					sleep(16);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The listener hears 100 only after the fade, on this thread.
			if(mOnScratchListener != null && mReveal) {
				mOnScratchListener.onRatioChanged(true, 100);
			}
		}
	}

	static final String TAG = ScratchView.class.getSimpleName();

	boolean mScratchStart = false;
	float startX, startY;
	float dStartX, dStartY;
	double lastAngle = 0;
    long timeTouch;
    boolean useSound;
    int direction = 0;
    long lastAudioPlayed = 0;
    
    long lastUpdate = 0;
    
	/**
	 * True once the finger is more than twice the brush size from the down point; with the default
	 * 65 that is beyond 130 pixels.
	 */
	private boolean isScratch(float oldX, float x, float oldY, float y) {
		float distance = (float) Math.sqrt(Math.pow((oldX - x), 2) + Math.pow((oldY - y), 2));
		if(distance > mScratchData.revealBrushSize*2)
			return true;
		else
			return false;
	}
	
    /**
     * Current segment; after each DRAW is queued a new Path starts, so the render thread gets its
     * own Path for each request.
     */
    Path path;

	/**
	 * vX0 and vY0 hold the unit direction of the last segment that played a sound, vX1 and vY1 the
	 * current one.
	 */
	double vX0, vY0, vX1, vY1;
	
	/**
	 * All events are consumed, even when the view is not VISIBLE or not scratchable; then nothing
	 * is drawn. Otherwise nothing is drawn until a MOVE passes isScratch.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		synchronized (syncDrawing) {
        // Invisible or unscratchable views still consume the event so nothing beneath gets it.
        if(getVisibility() != View.VISIBLE || !scratchable) return true;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            path = new Path();
            path.moveTo(event.getX(), event.getY());
            startX = event.getX(); startY = event.getY();
            dStartX = startX; dStartY = startY;
            direction = 0;
            lastAngle = 0;
            
            // Creates the players lazily when sound was turned on after construction or they were
            // released.
            if(mpShort == null && mpShort2 == null && mpLong == null && useSound ) {
        		mpShort = MediaPlayer.create(getContext(), R.raw.scratch_short);
        		mpShort2 = MediaPlayer.create(getContext(), R.raw.scratch_short);
        		mpLong = MediaPlayer.create(getContext(), R.raw.scratch_long);
        	}
        }	
        	break;

        case MotionEvent.ACTION_UP: {
            // The final segment and a percentage update are sent only if the stroke passed
            // isScratch; updates are limited to one per 500 ms.
            if(mScratchStart) {
            	path.lineTo(event.getX(), event.getY());
            	requestQueue.offer(new DrawingRequest(path, DrawingRequest.RequestType.DRAW));
            	long now = System.currentTimeMillis();
            	if(now - lastUpdate > 500) {
            		requestQueue.offer(new DrawingRequest(null, DrawingRequest.RequestType.UPDATEPERCENT));
            		lastUpdate = System.currentTimeMillis();
            	}
            }
            mScratchStart = false;
        }
        	break;
            
        case MotionEvent.ACTION_MOVE: {
            if(mScratchStart) {
            	
            	path.lineTo(event.getX(), event.getY());

                double angle = 0;
                double threshold = Math.PI/8;
                int direct = 0;
                
            	// Vector from the last sound anchor to the finger, not from the previous event.
            	vX1 = event.getX()-dStartX;
            	vY1 = event.getY()-dStartY;
            	double normal = Math.sqrt(vX1*vX1+vY1*vY1);
            	angle = lastAngle;
            	
            	long now = System.currentTimeMillis();
            	// play sound only once the stroke is longer than the brush size
            	if(normal > mScratchData.revealBrushSize && useSound)	{
                    // Normalising both vectors makes their dot product the cosine, so acos gives
                    // the turn angle between 0 and pi.
                    vX1/=normal;vY1/=normal;
                    angle = Math.acos(vX0*vX1+vY0*vY1);
                    vX0=vX1;vY0=vY1;
                    double diff = Math.abs(lastAngle-angle);
                    // A sound plays only for turns below pi/8 and at least 5 ms apart.
                    if( diff < threshold && now - lastAudioPlayed > 5) {
                            try {
                            	// Volume grows with distance, clamped to 0.01 to 0.45: with brush
                            	// 65 the divisor is 1040, so a 200 pixel move gives about 0.19.
                            	float left = (float) (normal/(mScratchData.revealBrushSize*16));
                            	if(left>.45f) left = .45f;
                            	if(left<.01f) left = .01f;

                            	if(diff>Math.PI/4 || normal < mScratchData.revealBrushSize * 2.5) { // high curvature or short path
	                            	// When the first short player is busy, the second plays at 80
	                            	// percent of the volume.
	                            	if(mpShort.isPlaying()) {
	                            		mpShort2.setVolume(left*.8f, left*.8f);
	                            		mpShort2.start();
	                            	} else {
	                            		mpShort.setVolume(left, left);
	                            		mpShort.start();
	                            	}	
                            	} else { // long path and little curvature
	                            	if(mpLong.isPlaying()) {
	                            		if(mpShort.isPlaying()) {
		                            		mpShort2.setVolume(left*.8f, left*.8f);
		                            		mpShort2.start();
		                            	} else {
		                            		mpShort.setVolume(left, left);
		                            		mpShort.start();
		                            	}	
	                            	} else {
	                            		mpLong.setVolume(left, left);
	                            		mpLong.start();
	                            	}
                            	}
                            	
                            } catch(Exception e) {
                            	
                            }
                            
	                        lastAudioPlayed = now;
	                        direction = direct;
	                        // The anchor moves to the finger only after a sound, so the next
	                        // direction is measured from here.
	                        dStartX = event.getX();dStartY = event.getY();
                        
	                        lastAngle = angle;
                    }
                    
            	}
            	
            	// A segment is queued at most every 17 ms; the new path starts at the current
            	// point so segments join.
            	if(now-timeTouch >= 17) {
            		requestQueue.offer(new DrawingRequest(path, DrawingRequest.RequestType.DRAW));
            		path = new Path();
            		path.moveTo(event.getX(), event.getY());
            		timeTouch = now;
            	}
            	
            	// While moving, percentage updates are limited to one per second.
            	if(now - lastUpdate > 1000) {
            		lastUpdate = now;
            		requestQueue.offer(new DrawingRequest(null, DrawingRequest.RequestType.UPDATEPERCENT));
            	}

                break;
            } else {
                if(isScratch(startX, event.getX(), startY, event.getY())) {
                	// Restarts the 17 ms segment timer from the moment scratching begins.
                	timeTouch = System.currentTimeMillis();
                	mScratchStart = true;
                	path.lineTo(event.getX(), event.getY());
                	// The first segment runs from the down point, so the distance before the
                	// threshold is erased too.
                	requestQueue.offer(new DrawingRequest(path, DrawingRequest.RequestType.DRAW));
                	path = new Path();
            		path.moveTo(event.getX(), event.getY());

                	if(useSound) {
                        
                        // The initial direction is taken from the down point, and the turn angle
                        // restarts at zero.
                        vX0 = event.getX()-dStartX;
                        vY0 = event.getY()-dStartY;
                        double normal = Math.sqrt(vX0*vX0+vY0*vY0);
                        vX0/=normal;vY0/=normal;
                        
                        lastAngle = 0;
                        
                        try {
                        	float left = (float) ( normal / ( mScratchData.revealBrushSize * 16 ) );
                        	if(left>.45f) left = .45f;
                        	if(left<.01f) left = .01f;
                        	// A first move beyond 2.5 brush sizes, 162.5 pixels at the default 65,
                        	// plays the long sound, otherwise the short one.
                        	if(normal > mScratchData.revealBrushSize * 2.5) {
                        		mpLong.setVolume(left, left);
                        		mpLong.start();
                        	} else {
                        		mpShort.setVolume(left, left);
                        		mpShort.start();
                        	}
                        } catch(Exception e) {
                        	
                        }
                        
                        lastAudioPlayed = System.currentTimeMillis();
                	}
                	
               	}
            }
            
                break;
            }
	     }
	        // Returning true keeps the following MOVE and UP events coming to this view.
	        return true;
		}
    }
	
	/**
	 * Set by reveal(), the percentage thread and REVEAL requests; read by draw and by the thread
	 * after its loop.
	 */
	boolean mReveal = false;
	private void updateScratchedPercentage() {
		// With no listener nothing is sampled, so the cover never reveals itself by ratio.
		if(mOnScratchListener == null)
			return;
		// Sampling runs on its own thread so the render thread can keep taking requests.
		new Thread(new Runnable() {
			@Override
			public void run() {
				float complete = mScratchData.getRevealPercentage();

				// The listener is called only when its ratio is reached; smaller ratios are not
				// reported.
				boolean reveal = mOnScratchListener.getRatioValue() <= complete;
				if(reveal) {
					requestQueue.offer(new DrawingRequest(null, DrawingRequest.RequestType.REVEAL));
					mReveal = true;
					mOnScratchListener.onRatioChanged(reveal, complete);
				}
			}
		}).start();
	}
	
	ArrayList<Path> proceeded = new ArrayList<Path>();

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
	}
	
	Rect rec = new Rect();
	
	/**
	 * Erases the request's path into the buffer under the lock, then posts the whole buffer; a
	 * null or non-DRAW request only posts.
	 */
	public void draw(Canvas canvas, DrawingRequest request) {
		
		synchronized (mScratchData) {
			if(!mScratchData.mScratchBuffer.isRecycled() && request != null && request.type == DrawingRequest.RequestType.DRAW)
				mScratchData.getBuffer().drawPath(request.path, mOverlayPaint);
		}
		// Once a reveal is pending, stopping the loop and queuing REVEAL makes the pending take
		// return so the thread reaches the fade.
		if(mReveal) {
			mThread.setRunning(false);
			try {
				requestQueue.put(new DrawingRequest(null, DrawingRequest.RequestType.REVEAL));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		draw(canvas);
	}
	

	/**
	 * Copies the whole buffer onto the surface canvas; during the fade the paint's alpha follows
	 * alphaValue.
	 */
	@Override
	public void draw(Canvas canvas) {
		synchronized (mScratchData) {
			if(!mScratchData.mScratchBuffer.isRecycled()) {
				if(animStart) {
					mTransferPaint.setAlpha(alphaValue);
				}
				canvas.drawBitmap(mScratchData.mScratchBuffer, 0, 0, mTransferPaint);
			}
		}
		super.draw(canvas);
	}
	
	/**
	 * Fade level, 255 for opaque; resetScratch restores it to 255.
	 */
	int alphaValue = 255;
	long animStartTime;
	int alphaIncr = 0;
	/**
	 * When true, draw applies alphaValue to the transfer paint; it is set after every render loop
	 * ends, revealed or not.
	 */
	boolean animStart = false;
	
	
}

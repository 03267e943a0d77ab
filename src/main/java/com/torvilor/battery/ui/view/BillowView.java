/*
 * Draws an animated water level on a surface: a background colour, then two overlapping waves
 * filled with fgColors, whose flat line sits at a height set by setProgress. A worker thread
 * started by start redraws roughly every 25 ms, easing the wave amplitude toward the target set by
 * setWaveParams; stop, detaching or losing the surface ends it. Surface callbacks record the size
 * and paint a flat, wave-free frame with drawStatic. Fields marked volatile are written by the UI
 * thread and read by the drawing thread.
 */
package com.torvilor.battery.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.common.log.Logger;
import com.torvilor.battery.R;

public class BillowView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private SurfaceHolder surfaceHolder;
	private DrawFilter drawFilter;
	private volatile int bgColor;
	private int waveCount;
	private int[] waveWidths;
	private int[] waveAmplitudes;
	private int[] waveSpeeds;
	private Paint paint;
	private Path[] wavePaths;
	private int[] waveOffsets;
	private volatile float targetScale;
	private float waveScale;
	private volatile float scaleStep;
	private volatile Thread animThread;
	private volatile boolean running;
	private int viewWidth;
	private int viewHeight;
	private int progress;
	private volatile float targetOffset;
	private float currentOffset;
	private volatile float offsetStep;
	
	private volatile int[] fgColors;
	public BillowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = getHolder();
		drawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG);
		setFocusable(false);
		setClickable(false);
		surfaceHolder.addCallback(this);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.bg_color });
		// Falls back to a fixed colour when the bg_color attribute is absent.
		bgColor = a.getColor(0, 0xff42454a);
		a.recycle();
		
		// Two waves; each array below holds one value per wave, and fgColors needs at least two
		// entries since drawStatic reads index 1.
		waveCount = 2;
	    waveWidths = new int[] { 700, 1000 };
	    waveAmplitudes = new int[] { 10, 15 };
	    waveSpeeds = new int[] {
	      16, 20 };
	    paint = new Paint();
	    paint.setAntiAlias(true);
	    wavePaths = new Path[waveCount];
	    waveOffsets = new int[waveCount];
	    for (int i = 0; i < waveCount; i++) {
	      wavePaths[i] = new Path();
	      waveOffsets[i] = 0;
	    }
	    
	    // The amplitude multiplier starts at 1 and eases to 2 at 0.01 per frame, about 100 frames,
	    // unless setWaveParams changes the target.
	    targetScale = 2.0f;
	    waveScale = 1.0f;
	    
	    scaleStep = 0.01f;
	    
	    fgColors = getResources().getIntArray(R.array.billow_fg_colors);
	}
	
	 private void drawWaves(Canvas canvas) {
		    this.paint.setColor(this.bgColor);
		    canvas.drawPaint(this.paint);
		    
		    int originY = getScrollY();
		    for (int k = 0; k < this.waveCount; k++) {
		      // Shifts the wave left by its speed; Java's remainder keeps the sign, so the offset
		      // stays between -(width-1) and 0, e.g. 0, -16, ..., -688, then -704 % 700 = -4.
		      waveOffsets[k] = ((this.waveOffsets[k] - this.waveSpeeds[k]) % this.waveWidths[k]);

		      this.wavePaths[k].reset();
		      this.wavePaths[k].moveTo(0.0F, this.viewHeight);
		      this.wavePaths[k].lineTo(this.waveOffsets[k], originY);

		      float amplitude = this.waveAmplitudes[k] * this.waveScale;
		      int segment = 0;
		      // Each cubic spans one wave width, with control points at its middle above and below
		      // the line, giving one rise and one dip. Segments are added until one starts at or
		      // past the right edge; e.g. width 1080, wave 700 and offset -100 draw segments
		      // starting at -100, 600 and 1300.
		      while (true) {
		        int segmentX = this.waveOffsets[k] + segment * this.waveWidths[k];
		        this.wavePaths[k].cubicTo(segmentX + this.waveWidths[k] / 2, 
		        		originY - amplitude, 
		        		segmentX + this.waveWidths[k] / 2, 
		        		originY + amplitude, 
		        		segmentX + this.waveWidths[k],
		        		originY);
		        if (segmentX >= this.viewWidth) {
		          break;
		        }
		        segment++;
		      }
		      
		      // Closing down to the bottom corners turns the wave line into a filled shape.
		      this.wavePaths[k].lineTo(this.viewWidth, this.viewHeight);
		      this.wavePaths[k].close();
		      
		      int saveCount = canvas.save();
		      canvas.clipPath(this.wavePaths[k]);
		      this.paint.setColor(fgColors[k]);
		      canvas.drawPath(this.wavePaths[k], this.paint);
		      canvas.restoreToCount(saveCount);
		    }
		  }
	
	 /**
	  * Moves scale and offset one step toward their targets and clamps any overshoot; e.g. scale
	  * 1.995 with step 0.01 and target 2 becomes 2.005 and is set back to 2.
	  */
	 private void advance() {
	    if (this.waveScale != this.targetScale) {
	      this.waveScale += this.scaleStep;
	    }
	    if (((this.scaleStep < 0.0F) && (this.waveScale < this.targetScale)) 
	    		|| ((this.scaleStep > 0.0F) && (this.waveScale > this.targetScale))) {
	      this.waveScale = this.targetScale;
	    }

	    if (this.currentOffset != this.targetOffset) {
	        this.currentOffset += this.offsetStep;
	      }
	    if (((this.offsetStep < 0.0F) && (this.currentOffset < this.targetOffset)) 
	    		|| ((this.offsetStep > 0.0F) && (this.currentOffset > this.targetOffset))) {
	        this.currentOffset = this.targetOffset;
	    }
	  }
	
	/**
	 * Paints the background and a flat band from the waterline down in fgColors[1], with no waves;
	 * used before and after the animation and on surface changes.
	 */
	private void drawStatic() {
		Canvas canvas = null;
		try {
			canvas = surfaceHolder.lockCanvas();
			if (canvas != null) {
				canvas.setDrawFilter(drawFilter);
			    canvas.drawColor(bgColor);
				int saveCount = canvas.save();
				Paint paint = new Paint();
				paint.setColor(fgColors[1]);
			    int originY = getScrollY();
				canvas.drawRect(0.0F, originY, viewWidth, viewHeight, paint);
		    	canvas.restoreToCount(saveCount);
			}
		} catch (Exception e) {
			Logger.log("BillowView", "drawStatic()", e);
		} finally {
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	public void start() {
		// A new thread is created only when none is alive, so repeated calls do not start a second
		// drawer.
		if (animThread == null || !animThread.isAlive()) {
			running = true;
			animThread = new Thread(this);
			animThread.start();
		}		
	}
	
	public void setWaveParams(float aim, float scaleStep, float aimOffset, float offsetStep) {
		targetScale = aim;
		this.scaleStep = scaleStep;
		targetOffset = aimOffset;
		this.offsetStep = offsetStep;
	}
	
	public void stop() {
		try {
			running = false;
			if (animThread != null) {
				// The interrupt ends a pending sleep early; the loop then sees that it is no longer
				// the drawing thread, draws the flat frame and exits, even if start has run again.
				animThread.interrupt();
			}
			animThread = null;				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		stop();
		Logger.log("BillowView", "onDetachedFromWindow");
		super.onDetachedFromWindow();
	}

	@Override
	public void run() {
		drawStatic();
		while (true) {
			// Also ends when stop or a later start has replaced animThread, leaving a flat frame
			// behind.
			if (!running || animThread != Thread.currentThread()) {
				drawStatic();
				return;
			}
			
			advance();
			
			Canvas canvas = null;
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.setDrawFilter(drawFilter);
					drawWaves(canvas);
				}
			} catch (Exception e) {
				Logger.log("BillowView", "run()", e);
			} finally {
				if (canvas != null) {
					try {
						surfaceHolder.unlockCanvasAndPost(canvas);
					} catch (Exception e) {
					}
				}
			}
			
			try {
				// The 25 ms pause sets the frame rate, at most about 40 frames a second.
				Thread.sleep(25L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
	public void setFgColors(int[] colors) {
		fgColors = colors;
	}
	
	public void setProgress(int progress) {
		this.progress = progress;
		// Progress is a percentage of height filled from the bottom; e.g. height 400 and progress
		// 75 give a scroll of 100, and the waterline is drawn at that y.
		int scrollY = (int)(((float)viewHeight * (100 - this.progress))/100);
		scrollTo(0, scrollY);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		viewWidth = width;
	    viewHeight = height;
	    
	    // Recomputes the waterline for the new height, since setProgress may have run while the
	    // height was still 0.
	    int scrollY = (int)(((float)viewHeight * (100 - this.progress))/100);
	    scrollTo(0, scrollY);
	    drawStatic();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		drawStatic();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}
}

/*
 * Draws one line of artist and album text in white, with its baseline at the view's vertical
 * middle, and scrolls it left as a marquee when it is wider than the view. A background thread
 * calls postInvalidate every 30 ms, so each onDraw call is one frame. marquee_pause counts frames
 * before scrolling starts, and paintx holds the scroll offset. A second copy trails the first by
 * 50 px so the text wraps round. setArtist resets both counters, so new text starts at the left
 * edge after the pause.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MainArtistView extends TextView implements Runnable{
	private int width;
	private int strwidth;
	private int height;
	private int paintx = 0;		
	/**
	 * Frames to wait before scrolling; 80 frames of at least 30 ms each is at least 2.4 s.
	 */
	private int marquee_pause = 0;
	private Paint paint_artist;
	private String text_artist = "UNArtist·UNAlbum";
	private String text_artist_copy = "UNArtist·UNAlbum";
	private Thread thread;
 
	public MainArtistView(Context context) {
		super(context);
		init(context);
	}

	public MainArtistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainArtistView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	private void init(final Context context){
		setFocusable(true);
		paint_artist = new Paint();
		paint_artist.setAntiAlias(true);
		paint_artist.setTextSize(DanWei.spToPx(context, 13.5f));
		paint_artist.setColor(Color.rgb(255, 255, 255));
		thread = new Thread(this);
		thread.start();	
	}

	// The repaint thread ends when the view leaves its window and starts again if it comes back.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (thread.isInterrupted() || !thread.isAlive()) {
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		thread.interrupt();
		super.onDetachedFromWindow();
	}

    @SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		strwidth = (int) paint_artist.measureText(this.text_artist);
		if(width < strwidth){		
			if(marquee_pause < 80){
				++marquee_pause;
			}else{
				// Step scales with view width: a 300 px view moves 2 px per frame, and a view
				// under 300 px moves 1 px.
				paintx-=Math.max(1, width/150);
				// Once the first copy's right end is inside the view, the trailing copy is drawn.
				// For example, with width 300 and strwidth 400, this starts at paintx -100, when
				// the copy sits at 350.
				if(width >= strwidth+paintx){
					text_artist_copy = text_artist;
					canvas.drawText(text_artist_copy, paintx+strwidth+50, height/2, paint_artist);
					// At paintx <= -(strwidth+50) the trailing copy has reached x 0, where the
					// first copy began, so resetting paintx to 0 keeps the text in place and the
					// pause starts again.
					if(paintx+strwidth+50 <= 0){
						marquee_pause = 0;
						paintx = 0;
						text_artist_copy = "";
					}
				}
			}
		}
		canvas.drawText(text_artist, paintx, height/2, paint_artist);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
	public void setArtist(String artist){
		this.text_artist = artist;
		this.text_artist_copy = artist;
		this.marquee_pause = 0;
		this.paintx = 0;
	}
	
	@Override
	public void run() {
		while (!Thread.currentThread().isInterrupted()) {
            try {
            	Thread.sleep( 30 );
            } catch (Exception e) {
                // An interrupt during sleep clears the flag as it throws, so the flag is set again
                // here to end the loop; one more postInvalidate still runs.
                Thread.currentThread().interrupt();
            }
            postInvalidate();
		 }
	}
}

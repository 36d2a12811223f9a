/*
 * Draws lyrics from a static IShowLyric source shared by every instance, either as two karaoke
 * lines near the bottom or as a centred scrolling list, and flips between the two when a touch is
 * released while playback isn't stopped. On each frame, onDraw first pushes the player's position
 * into the source and then reads its lines, index and marquee progress from it. A worker thread,
 * started at construction, wakes every 20 ms and asks for a redraw. When it sees the lyric index
 * change, it steps an alpha value that shifts the highlight shaders onDraw uses for the current
 * and previous rows. Static setIShowLyric and clearIsl replace or drop the source for all views;
 * with no source or an empty list nothing is drawn.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import music.lyric.reader.IShowLyric;
import music.lyric.reader.LyricInfo;
import music.lyric.reader.ShowLyric;

@SuppressLint("DrawAllocation")
public class LyricView extends View implements Runnable {
    /**
     * Read on the UI thread in onDraw and on the repaint thread in run; null means there is
     * nothing to draw.
     */
    private static IShowLyric isl = null;

    public static void clearIsl() {
        isl = null;
    }

    public static IShowLyric getIsl() {
        return isl;
    }

    private Context context;
    /**
     * paint_lrc1 is left-aligned for the first karaoke line and paint_lrc2 right-aligned for the
     * second; in rolling mode paint_Rolling is rebuilt for each row, while paint_RollingFocus only
     * measures rows for wrapping.
     */
    private Paint paint_lrc1, paint_lrc2, paint_Rolling, paint_RollingFocus;
    /**
     * X origins of the karaoke lines: paintx1 goes negative to slide a wide first line left, and
     * paintx2 marks the right end of the second line because its paint aligns right.
     */
    private float paintx1 = 0f;
    private float paintx2 = 0f;
    private Shader shader1;
    private Shader shader2;
    /**
     * True shows the two karaoke lines, false the rolling list.
     */
    private boolean isKaraoke = true;
    /**
     * Starting shaders for the current and previous rolling rows; run replaces them as alpha
     * steps.
     */
    private Shader shaderRollingFocus = new LinearGradient(0, 0, 0, 0, new int[]{Color.YELLOW, Color.WHITE}, new float[]{0, 0}, Shader.TileMode.CLAMP);
    private Shader shaderRollingPre = new LinearGradient(0, 0, 0, 0, new int[]{Color.YELLOW, Color.WHITE}, new float[]{0, 0}, Shader.TileMode.CLAMP);
    /**
     * Subtracted from the rolling list's start y; the code here only resets it to 0, on stop and
     * on each index change.
     */
    float moveHeight = 0f;
    float x = 0f;
    private Canvas mCanvas;
    private float width, height;
    private Bitmap sBitmap;
    /**
     * Last lyric index the repaint thread saw, -1 before any; a change starts a new colour step,
     * and alpha (0 to 255, +5 per tick) drives that step while isShader is true.
     */
    private int index = -1;
    private boolean isShader = false;
    private int alpha = 0;
    private Thread thread;

    public LyricView(Context context) {
        super(context);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context cx) {
        context = cx;
        setFocusable(true);
        paint_lrc1 = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint_lrc1.setAntiAlias(true);
        paint_lrc1.setTextSize(DanWei.spToPx(context, 20));
        paint_lrc1.setColor(Color.rgb(255, 255, 255));
        paint_lrc1.setTextAlign(Paint.Align.LEFT);

        paint_lrc2 = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint_lrc2.setAntiAlias(true);
        paint_lrc2.setTextSize(DanWei.spToPx(context, 20));
        paint_lrc2.setColor(Color.rgb(255, 255, 255));
        paint_lrc2.setTextAlign(Paint.Align.RIGHT);

        paint_Rolling = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint_Rolling.setAntiAlias(true);
        paint_Rolling.setTextSize(DanWei.spToPx(context, 16));
        paint_Rolling.setColor(Color.rgb(255, 255, 255));
        paint_Rolling.setTextAlign(Paint.Align.CENTER);

        paint_RollingFocus = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint_RollingFocus.setAntiAlias(true);
        paint_RollingFocus.setTextSize(DanWei.spToPx(context, 18));
        paint_RollingFocus.setColor(Color.rgb(255, 255, 255));
        paint_RollingFocus.setTextAlign(Paint.Align.CENTER);
        mCanvas = new Canvas();
        sBitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(sBitmap);
        // The thread runs from construction, before any attach; onAttachedToWindow starts a new
        // one only once this one has ended.
        thread = new Thread(this);
        thread.start();
    }

    // The repaint thread ends when the view leaves its window and starts again if it comes back.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After a detach the interrupted thread leaves its loop and cannot be restarted, so a new
        // Thread is made.
        if (thread.isInterrupted() || !thread.isAlive()) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends run's loop either at its loop test or through sleep's InterruptedException, whose
        // handler sets the flag again.
        thread.interrupt();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isl == null || isl.getLrcAll() == null || isl.getLrcAll().size() == 0)
            return;
        // The position must be set before any getter runs, as line, index and marquee values are
        // read right after it.
        isl.setPositionTime(MusicPlayer.getPlayer_CurPos());
        // While stopped, scrolling resets and the source is reset, and nothing is drawn for that
        // frame.
        if (MusicPlayer.isStop) {
            moveHeight = 0;
            isl.reSet();
        } else {
            // Despite its name this is a y coordinate, starting at half the view's height.
            int rollingX = (int) height / 2;
            if (isKaraoke) {
                float strW1 = paint_lrc1.measureText(isl.getLrcShowOK1());
                float strW2 = paint_lrc2.measureText(isl.getLrcShowOK2());

                // When getLine() is 1, the first line gets the karaoke sweep and the second is
                // white; otherwise the reverse. The gradient is yellow up to getKaraokeMarquee()
                // of the line's width and white from 5% further on: at 0.4 on a 500 px line,
                // yellow ends at 200 px and white starts at 225 px.
                if (isl.getLine() == 1) {
                    // A first line wider than the view slides left while playing. It is clamped at
                    // -(strW1 - width), so for strW1 1200 and width 1000 it stops at -200, with
                    // its right end at the view's right edge.
                    if (strW1 > width && MusicPlayer.isPlaying) {
                        paintx1 -= isl.getMarqueePX(strW1, width);
                        if (paintx1 <= 0 - (strW1 - width))
                            paintx1 = 0 - (strW1 - width);
                    }
                    shader1 = new LinearGradient(0, 0, paint_lrc1.measureText(isl.getLrcShowOK1()), 0, new int[]{Color.YELLOW, Color.WHITE},
                            new float[]{isl.getKaraokeMarquee(), isl.getKaraokeMarquee() + 0.05f}, Shader.TileMode.CLAMP);
                    shader2 = new LinearGradient(0, 0, paint_lrc1.measureText(isl.getLrcShowOK2()), 0, new int[]{Color.YELLOW, Color.WHITE},
                            new float[]{0f, 0f}, Shader.TileMode.CLAMP);
                    // With right alignment, x = width pins a narrow second line's right end to the
                    // view's edge; a wider line gets x = strW2 so its left end starts at 0.
                    if (strW2 < width)
                        paintx2 = width;
                    else
                        paintx2 = strW2;
                } else {
                    float lgStartX;
                    float lgEndX;
                    // The gradient spans where the right-aligned text actually lies: width 1000
                    // and strW2 600 give 400 to 1000.
                    if (strW2 < width) {
                        lgStartX = width - strW2;
                        lgEndX = width;
                    } else {
                        lgStartX = 0;
                        lgEndX = strW2;
                    }
                    shader2 = new LinearGradient(lgStartX, 0, lgEndX, 0, new int[]{Color.YELLOW, Color.WHITE}, new float[]{isl.getKaraokeMarquee(),
                            isl.getKaraokeMarquee() + 0.05f}, Shader.TileMode.CLAMP);
                    shader1 = new LinearGradient(0, 0, paint_lrc1.measureText(isl.getLrcShowOK1()), 0, new int[]{Color.YELLOW, Color.WHITE},
                            new float[]{0f, 0f}, Shader.TileMode.CLAMP);

                    // A wide second line slides from x = strW2 down to x = width: for strW2 1300
                    // and width 1000, its left end moves from 0 to -300.
                    if (strW2 > width && MusicPlayer.isPlaying) {
                        paintx2 -= isl.getMarqueePX(strW2, width);
                        if (paintx2 <= width)
                            paintx2 = width;
                    }

                    // Resets the first line to the left edge, ready for when it is active again.
                    paintx1 = 0;
                }

                paint_lrc1.setShader(shader1);
                // Both baselines hang from the bottom minus 20 sp; the first sits 80 px above the
                // second.
                canvas.drawText(isl.getLrcShowOK1(), paintx1, height - DanWei.spToPx(context, 20) - 100, paint_lrc1);
                paint_lrc2.setShader(shader2);
                canvas.drawText(isl.getLrcShowOK2(), paintx2, height - DanWei.spToPx(context, 20) - 20, paint_lrc2);

            } else {
                // Moves the list up by the scroll from getRollingY plus moveHeight, which puts the
                // current line near the middle. Measuring with paint_RollingFocus and a 30 sp row
                // keeps this in step with the wrap test and the row steps below.
                rollingX = (int) (rollingX - getRollingY(paint_RollingFocus, DanWei.spToPx(context, 30), width) - moveHeight);
                for (int i = 0; i < isl.getLrcAll().size(); i++) {
                    LyricInfo li = isl.getLrcAll().get(i);
                    // The current row is bold 18 sp with the focus shader; the row just before it
                    // uses the previous-row shader; all others are plain 16 sp. Row 0 never takes
                    // the previous-row style.
                    if (i == isl.getLrcIndex()) {
                        paint_Rolling = new Paint(Paint.FAKE_BOLD_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        paint_Rolling.setColor(Color.rgb(255, 255, 255));
                        paint_Rolling.setTextSize(DanWei.spToPx(context, 18));
                        paint_Rolling.setShader(shaderRollingFocus);
                    } else if (i != 0 && i == isl.getLrcIndex() - 1) {
                        paint_Rolling = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint_Rolling.setColor(Color.rgb(255, 255, 255));
                        paint_Rolling.setTextSize(DanWei.spToPx(context, 16));
                        paint_Rolling.setShader(shaderRollingPre);
                    } else {
                        paint_Rolling = new Paint(Paint.ANTI_ALIAS_FLAG);
                        paint_Rolling.setColor(Color.rgb(255, 255, 255));
                        paint_Rolling.setTextSize(DanWei.spToPx(context, 16));
                    }
                    paint_Rolling.setTextAlign(Paint.Align.CENTER);
                    final String lrcText = li.getLrcTxt();
                    // Every row is measured with the bold 18 sp focus paint, so wrapping matches
                    // the rows getRollingY counts.
                    if (paint_RollingFocus.measureText(lrcText) > width) {
                        // Split too-wide lines in two, preferably at a space in the second half
                        int spaceIndex = lrcText.substring((lrcText.length() / 2), (lrcText.length())).indexOf(" ");
                        // Example: "ab cd ef" (length 8) has a space one character into
                        // substring(4), so strSub is 5 and the parts are "ab cd" and " ef".
                        int strSub = spaceIndex == -1 ? -1 : spaceIndex + lrcText.length() / 2;
                        String[] str = new String[2];

                        if (strSub == -1) {
                            str[0] = lrcText.substring(0, (lrcText.length() / 2));
                            str[1] = lrcText.substring((lrcText.length() / 2), (lrcText.length()));
                        } else {
                            str[0] = lrcText.substring(0, strSub);
                            str[1] = lrcText.substring(strSub, (lrcText.length()));
                        }
                        canvas.drawText(str[0], width / 2f, rollingX, paint_Rolling);
                        // A wrapped line uses two row steps: this one and the step after the if.
                        rollingX += DanWei.spToPx(context, 30);
                        canvas.drawText(str[1], width / 2f, rollingX, paint_Rolling);
                    } else {
                        canvas.drawText(lrcText, width / 2f, rollingX, paint_Rolling);
                    }
                    rollingX += (int) DanWei.spToPx(context, 30);
                }
            }
        }
    }

    /**
     * Returns how far the list must scroll. Rows are counted up to and including the current line,
     * or the first line while there is none (-1), with 2 rows for a line wider than width. The
     * count excludes the current line itself, plus a fraction of its height for playback progress
     * between timePre and timeNext. Example: 3 rows before a single-row current line, halfway
     * through it, gives 3.5 × lineHeight. This requires isl to be non-null.
     */
    public float getRollingY(Paint paint, float lineHeight, float width) {
        int lrcLineSum = 0;
        boolean isLine = false;
        for (int i = 0; i < isl.getLrcAll().size(); i++) {
            LyricInfo li = isl.getLrcAll().get(i);
            if (paint.measureText(li.getLrcTxt()) > width) {
                lrcLineSum += 2;
                isLine = true;
            } else {
                lrcLineSum++;
                isLine = false;
            }
            // The loop stops just after the current index; with index -1 it stops after row 0,
            // since 0 >= -1.
            if (i >= isl.getLrcIndex()) {
                break;
            }
        }
        // isLine refers only to the last row counted, the current one.
        if (isLine) {
            x = (lrcLineSum - 2) * (int) lineHeight;
        } else {
            x = (lrcLineSum - 1) * (int) lineHeight;
        }
        if (MusicPlayer.getPlayer_isPlay()) {
            // Fraction of the current line already played: timePre 10000, timeNext 14000 and
            // position 12000 give 0.5.
            float rollingX = (float) (MusicPlayer.getPlayer_CurPos() - isl.getTimePre()) / (isl.getTimeNext() - isl.getTimePre());
            if (isLine) {
                x += (int) lineHeight * 2 * rollingX;
            } else {
                x += (int) lineHeight * (rollingX);
            }
        }
        return x;
    }

    /**
     * Lays the text out in a StaticLayout wrapped to the view's width and draws it after moving
     * the canvas to (width / 2, y). The translation is still on the canvas after return.
     */
    public void drawText(Canvas canvas, Paint paint, String textString, float y, int textColor, float fontSize, boolean isBold) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(isBold);
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        StaticLayout staticLayout = new StaticLayout(textString, textPaint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        canvas.translate(width / 2f, y);
        staticLayout.draw(canvas);
    }

    /**
     * Replaces the source shared by every LyricView, including the one the repaint thread reads on
     * its next tick.
     */
    public static void setIShowLyric(String text) {
        isl = new ShowLyric(text, false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // onDraw lays out from these values, which stay 0 until the first size change.
        width = w;
        height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release flips the mode; returning true for every event keeps the whole gesture
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!MusicPlayer.isStop) {
                    if (isKaraoke)
                        isKaraoke = false;
                    else
                        isKaraoke = true;
                }
                break;
        }
        return true;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // A 20 ms sleep gives about 50 redraw requests a second.
                Thread.sleep(20);
            } catch (Exception e) {
                Thread.currentThread().interrupt();
            }
            // postInvalidate is used because this thread is not the UI thread.
            postInvalidate();
            // The source is read once per tick, as the UI thread may clear or replace it meanwhile.
            IShowLyric isl = LyricView.isl;
            if (isl != null) {
                if (isl.getLrcAll().size() == 0) {
                    continue;
                }
                // A new index restarts the colour step and clears moveHeight.
                if (index != isl.getLrcIndex()) {
                    isShader = true;
                    moveHeight = 0f;
                    index = isl.getLrcIndex();
                }
                if (isShader) {
                    // While there is no current line, the colour step waits.
                    if (isl.getLrcIndex() == -1) {
                        continue;
                    }
                    // A step that ended at 255 starts again from 0. A change during a step carries
                    // on from the current alpha. From 0, the step takes 51 ticks, about 1 s.
                    if (alpha >= 255)
                        alpha = 0;
                    alpha += 5;
                }
                // Equivalent to alpha < 255. At alpha 100, the current row's blue is 155 (toward
                // yellow) and the previous row's is 100 (moving back to white); at 255 the step
                // ends.
                if (alpha < 255 && 255 - alpha > 0) {
                    shaderRollingFocus = new LinearGradient(0, 0, 0, 0,
                            new int[]{Color.rgb(255, 255, 255 - alpha), Color.WHITE}, new float[]{1f, 1f},
                            Shader.TileMode.CLAMP);
                    // Only rebuilt when a previous row exists.
                    if (isl.getLrcIndex() - 1 >= 0)
                        shaderRollingPre = new LinearGradient(0, 0, 0, 0, new int[]{Color.rgb(255, 255, alpha), Color.WHITE}, new float[]{1f, 1f},
                                Shader.TileMode.CLAMP);
                } else {
                    isShader = false;
                }
            }
        }
    }
}

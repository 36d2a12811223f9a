/*
 * Contract for a lyric view driven by playback time: setPositionTime updates the current, previous
 * and next lines, and the other getters read that state or derive marquee progress and scroll
 * offsets from it.
 */
package music.lyric.reader;

import android.graphics.Paint;

import java.util.List;

public interface IShowLyric {

	public void setPositionTime(long positionDouble);
	public void reSet();
	public List<LyricInfo> getLrcAll();
	public String getLyricFocusPre();
	public String getLyricFocusNext();
	public String getLyricFocus();
	public long getTimeNext();
	public long getTimePre();
	public String getLrcShowOK1();
	public String getLrcShowOK2();
	public int getLrcIndex();
	public int getLine();
	public float getKaraokeMarquee();
	public float getMarqueePX(float strWidth,float width);
	public float getRollingY(Paint paint, float h1 ,float h);
}

/*
 * Wraps a parsed lyric list and tracks the playback position to expose the current, previous and
 * next lines, two alternating display slots and progress fractions. setPositionTime stores the
 * position and reruns the lookup in getLyricFocus, which refreshes all of that shared state. The
 * other getters only read it, so they are current only after that call. getRollingY and
 * getMarqueePX derive offsets from the same timePre/timeNext span, and reSet returns the state to
 * the first lines when MusicPlayer reports stopped.
 */
package music.lyric.reader;

import android.graphics.Paint;

import i.love.lyric.MusicPlayer;

import java.util.List;

public class ShowLyric implements IShowLyric{

	private List<LyricInfo> lrcList = null;
	private int lineNum = 1;
	private float marquee = 0.0f;
	long positionDouble = 0;
	String lyricTxtPre = "";// 上一句
	String lyricTxtNext = "";// 下一句
	public long timePre = 0;//当前句时间
	public long timeNext = 0;//下一句时间
	String ok1 = "";
	String ok2 = "";	
	int lrcIndex = 0;	
	float x = 0;
	
	/**
	 * flag true treats lrc as a file path, false as lyric text.
	 */
	public ShowLyric(String lrc,boolean flag) {

		if(flag){
			lrcList = new LyricRead(lrc).getLrcAll();			
		}else{
			LyricRead lr = new LyricRead();
			lr.setLrcText(lrc);
			lrcList = lr.getLrcAll();	
		}		
	}	
	
	public void setPositionTime(long positionDouble) {
		this.positionDouble = positionDouble;
		getLyricFocus();
	}
	
	
	public List<LyricInfo> getLrcAll(){
		return lrcList;
	}
	//上一句
	public String getLyricFocusPre(){
		return lyricTxtPre;
	}
	//下一句
	public String getLyricFocusNext(){
		return lyricTxtNext;
	}
		
	public String getLyricFocus() {
		String str = "";
		int index = 0;

		if (lrcList.size() > 0) {
			for (index = 0; index < lrcList.size() - 1; index++) {
				// Comparisons are strict, so a position before the first line, or exactly on a
				// line's time, matches no pair and the previous state stays. Checking index + 1
				// keeps the loop inside the list.
				if (lrcList.get(index).getTime() < positionDouble
						&& lrcList.get(index + 1).getTime() > positionDouble) {

					// At index 0 there is no previous line, so the previous-line text is empty.
					try {
						lyricTxtPre = lrcList.get(index - 1).getLrcTxt();
					} catch (Exception e) {
						lyricTxtPre = "";
					}
					str = lrcList.get(index).getLrcTxt();// 当前
					lyricTxtNext = lrcList.get(index + 1).getLrcTxt();// 下一句
					
					timePre = lrcList.get(index).getTime();
					timeNext = lrcList.get(index + 1).getTime();
					
					// Caps the span end at MusicPlayer.getMax(), so the last real line, which is
					// bounded by the 99-minute sentinel, is measured against that value instead.
					if(timeNext>MusicPlayer.getMax()){
						timeNext  = MusicPlayer.getMax();
					}
					
					// Fraction of the current line elapsed: a line at 4000, the next at 6000 and a
					// position of 5000 give 0.5.
					marquee = (float)(positionDouble - timePre) / (timeNext-timePre);
					lrcIndex = index;
					
					//ok1，ok2 按行号奇偶交替显示
					if(index%2==0){
						lineNum = 1;
						ok1 = lrcList.get(index).getLrcTxt();
						ok2 = lrcList.get(index+1).getLrcTxt();
					}else{
						lineNum = 2;
						ok2 = lrcList.get(index).getLrcTxt();
						ok1 = lrcList.get(index+1).getLrcTxt();
					}					
				}
			}
		}
		return str;
	}
	
	public long getTimePre(){
		return timePre;
	}
	
	public long getTimeNext(){
		return timeNext;
	}
	
	public String getLrcShowOK1(){
		return ok1;
	}
	
	public String getLrcShowOK2(){
		return ok2;
	}
		
	public int getLrcIndex(){
		return lrcIndex;
	}
	
	public int getLine(){		
		return lineNum;
	}
	
	public float getKaraokeMarquee(){
		return marquee;
	}
	
	//getMarqueePX（字体长度，屏幕宽度）
	public float getMarqueePX(float strWidth,float width){
		// Pixels per 100 ms of the span: a 600 px line on a 400 px view over 2000 ms gives
		// 200/2000*100 = 10.
		return (strWidth-width)/(getTimeNext()-getTimePre())*100;
	}
	
	//getRollingY（画笔，歌词行高，显示宽度）
	public float getRollingY(Paint paint, float lineHeight ,float width){		
		boolean isLine = false;//是否是2行		
		int lrcLineSum = 0;//由引入换行的 累加
		// Counts display rows up to and including the current line: two rows for a line wider than
		// width, one otherwise. Afterward, isLine describes the current line.
		for (int i = 0; i < getLrcAll().size(); i++) {			
			//是否获取过换行歌词
			LyricInfo li = getLrcAll().get(i);			
			if(paint.measureText(li.getLrcTxt())>width){
				lrcLineSum+=2;
				isLine = true;
			}else{
				lrcLineSum+=1;
				isLine = false;
			}			
			// With no current line (-1) the first line is taken, so the list starts at the top.
			if(i >=  getLrcIndex()){
				break;
			}
		}
		
		// Offset to the top of the current line, which is the row total minus the current line's
		// own rows. Rows 1 and 1, then a wrapped current line, sum to 4, giving (4-2)*40 = 80 for
		// lineHeight 40.
		if(isLine){
			x = (lrcLineSum-2)*(int)lineHeight;
		}else{
			x = (lrcLineSum-1)*(int)lineHeight;
		}
		
		// While playing, adds the elapsed fraction of the current line's rows, so the offset moves
		// steadily toward the next line.
		if(MusicPlayer.getPlayer_isPlay()){
			float rollingX = (float)(positionDouble - timePre)/(timeNext-timePre);
			if(isLine){
				x += (int)lineHeight*2*rollingX;
			}else{
				x += (int)lineHeight*rollingX;
			}
		}
		return x;
	}
	
	//重新返回歌词开始时间
	public void reSet(){
		x = 0;	
		positionDouble = 0;
		// x and positionDouble reset in every case, but the rest resets only when the list is
		// non-empty and the player reports stopped. lrcIndex -1 makes getRollingY stop at the
		// first line, and lineNum 0 is neither slot.
		if (lrcList.size() > 0 && MusicPlayer.getIsStop()) {			
			marquee = 0.0f;
			lineNum = 0;
			lrcIndex = -1;
			if(lrcList!=null && lrcList.size()>1){
				ok1 = lrcList.get(0).getLrcTxt();
				ok2 = lrcList.get(1).getLrcTxt();
				timePre = lrcList.get(0).getTime();
				timeNext = lrcList.get(1).getTime();				
			}
		}
	}
	
}

/*
 * Holds one timed lyric line: its start time, which the parser sets in milliseconds, and its text,
 * which defaults to empty. timeSum is only stored and returned here.
 */
package music.lyric.reader;

public class LyricInfo {

	/**
	 * 歌词时间
	 */
	private long time;
	/**
	 * 歌词文本
	 */
	private String lrcTxt = "";
	
	
	private long timeSum;

	
	
	public LyricInfo(){
		
	}
	
	public LyricInfo(long time, String lrcTxt, long timeSum){
		this.time = time;
		this.lrcTxt = lrcTxt;
		this.timeSum = timeSum;
	}

	public long getTimeSum() {
		return timeSum;
	}

	public void setTimeSum(long timeSum) {
		this.timeSum = timeSum;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getLrcTxt() {
		return lrcTxt;
	}

	public void setLrcTxt(String lrcTxt) {
		this.lrcTxt = lrcTxt;
	}
	
	
}

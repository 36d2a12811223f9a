/*
 * Parses LRC-style lyric text, read from a file path or given directly, into a list of LyricInfo
 * sorted by time. Any line carrying a metadata tag is skipped, and every other line is split on
 * ']' so each time tag yields its own entry sharing the line's text. Tags are rewritten into a
 * "$@"-separated form joined to the text by "@@", which readLineLrc splits and toTime converts to
 * milliseconds. Entries accumulate in lrcAll and are never cleared, so parsing twice on one
 * instance appends to the earlier result.
 */
package music.lyric.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.util.EncodingUtils;

//[00:04.12]我曾经对天发誓 深深爱你到永远
public class LyricRead {
	
	private List<LyricInfo> lrcAll = new ArrayList<LyricInfo>();	
	private String lrcPath;
	private String lrcText;

	public String getLrcPath() {
		return lrcPath;
	}

	public void setLrcPath(String lrcPath) {
		this.lrcPath = lrcPath;
	}
	
	public String getLrcText() {
		return lrcText;
	}

	/**
	 * Parses right away; an exception is printed, and entries added before it remain.
	 */
	public void setLrcText(String lrcText) {		
		this.lrcText = lrcText;
		try {
			readLyricByText(this.lrcText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public LyricRead(){
		
	}

	/**
	 * Reads and parses the file at once. A missing file gives empty text, which still yields the
	 * sentinel entry.
	 */
	public LyricRead(String lrcPath){
		this.lrcPath = lrcPath;
		try {
			readLyricByPath();
		} catch (Exception e) {			
			e.printStackTrace();
		}
	}

	public List<LyricInfo> getLrcAll() {
		return lrcAll;
	}
	
	private void readLyricByText(String text) throws Exception{
		
		String[] lrcs = text.split("\n");
		for(String line : lrcs){			
			try {
				if (line.indexOf("[ti:") == -1) {
					if (line.indexOf("[ar:") == -1) {
						if (line.indexOf("[al:") == -1) {
							if (line.indexOf("[by:") == -1) {
								if (line.indexOf("[offset:") == -1) {
									if (line.indexOf("[total:") == -1) {										
										// Brackets are dropped, so "[00:04.12]text" turns into
										// "00:04.12]text" before splitting on ']'.
										String strLrc = line.replace("[", "");	
										// split drops trailing empty strings, so a line ending in
										// ']' gets a space to keep an empty text slot: "00:04.12]"
										// becomes "00:04.12] " and splits into two parts.
										if(strLrc.lastIndexOf("]") == strLrc.length()-1){
											strLrc = strLrc+" ";
										}
										String[] lrc = strLrc.split("]");
										// Every element but the last is a time tag, so
										// "[00:01.00][00:05.00]hi" gives two entries with the text
										// "hi". A line with no ']' yields no entry.
										for(int i = 0; i<lrc.length-1; i++){
											// In the time tag alone '.' and ':' both become "$@".
											String strEnd = lrc[i].replace(".", "$@").replace(":", "$@")+"@@"+lrc[lrc.length-1];
											lrcAll.add(readLineLrc(strEnd));
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Sentinel at 99 minutes (5,940,000 ms) with the text " ". After sorting, the last real
		// line has a following entry that ShowLyric uses to bound it.
		String strEnd = "99$@00$@00@@ ";
		lrcAll.add(readLineLrc(strEnd));
		Collections.sort(lrcAll, new ComparatorList());
	}
	
	private void readLyricByPath() throws Exception{		
		readLyricByText(readFileSdcard(lrcPath));
	}
	
	
	/**
	 * Opens a FileReader only to ask for its default encoding. It then reads the whole file
	 * through available() into one buffer and decodes it under that encoding name. A missing file
	 * returns an empty string.
	 */
	public String readFileSdcard(String fileName) throws Exception {

		String res = "";
		if (new File(fileName).exists()) {
			FileReader fr = new FileReader(new File(fileName)); 
			String lrctype = fr.getEncoding(); 
			fr.close();

			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, lrctype);
			fin.close();
		}
		return res;
	}
	
	private LyricInfo  readLineLrc(String strLrc){
		LyricInfo info = new LyricInfo();
		// Split once at the first "@@", so '#' or "@@" in the text stay part of it.
		String[] lrc = strLrc.split("@@", 2);		
		long time = toTime(lrc[0]);
		info.setTime(time);		
		info.setLrcTxt(lrc[lrc.length-1]);//txt
		return  info;
	}
	
	/**
	 * Expects minutes, seconds and fraction as the first three '@'-separated parts. A tag such as
	 * "[00:04]" has only two parts and throws, as does a non-numeric part; the per-line catch in
	 * readLyricByText then drops that line.
	 */
	private int toTime(String strTime){
		int time = 0;
		String[] parts = strTime.replace("$@", "@").split("@");
		// Fraction width decides the unit: "123" is ms, "12" is centiseconds (120 ms), "5" is
		// tenths (500 ms); 00:04.12 gives 4120 and 00:04.05 gives 4050.
		if (parts[2].length() >= 3) {
			time = (Integer.parseInt(parts[0]) * 60 * 1000)
					+ (Integer.parseInt(parts[1]) * 1000)
					+ (Integer.parseInt(parts[2]));
		} else if (parts[2].length() == 2) {
			time = (Integer.parseInt(parts[0]) * 60 * 1000)
					+ (Integer.parseInt(parts[1]) * 1000)
					+ (Integer.parseInt(parts[2]) * 10);
		} else if (parts[2].length() == 1) {
			time = (Integer.parseInt(parts[0]) * 60 * 1000)
					+ (Integer.parseInt(parts[1]) * 1000)
					+ (Integer.parseInt(parts[2]) * 100);
		}
		
		return time;
	}
	
	
}

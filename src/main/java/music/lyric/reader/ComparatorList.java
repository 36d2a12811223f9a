/*
 * Orders LyricInfo entries by ascending time and returns 0 for equal times, so a stable sort keeps
 * their input order.
 */
package music.lyric.reader;

import java.util.Comparator;

public class ComparatorList implements Comparator<LyricInfo> {

	// 按歌词时间升序排列
    @Override
    public int compare(LyricInfo p1, LyricInfo p2) {
        return p1.getTime() > p2.getTime() ? 1 : ((p1.getTime() < p2.getTime()) ? -1 : 0);
   }

}

/*
 * Holds the log tag that the activities pass to Log.w.
 */
package i.love.lyric;

public class Conf 
{
	public static final String TAG = "Baidu Mobstat";
}

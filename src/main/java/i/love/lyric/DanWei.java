package i.love.lyric;

import android.content.Context;

/**
 * 单位换算
 */
public class DanWei {
	/**
	 * sp to pixels by the display's scaled density, e.g. 20 sp at a scaled density of 2 gives 40.
	 */
	public static float spToPx(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}
}

package i.love.lyric;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The song title line above MainArtistView; it draws and scrolls its text the same way.
 */
public class MainTitleView extends MainArtistView {
	public MainTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		setArtist(title);
	}
}

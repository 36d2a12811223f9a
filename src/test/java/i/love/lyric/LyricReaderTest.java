/*
 * Feeds a fixed LRC text to LyricRead and ShowLyric and checks the parsed entries. For given play
 * positions it also checks the chosen line, its neighbours and the karaoke fraction. setUp loads a
 * 60-second song into MusicPlayer and clears its static playing and stopped flags, which persist
 * between tests.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import music.lyric.reader.LyricInfo;
import music.lyric.reader.LyricRead;
import music.lyric.reader.ShowLyric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job J15: reading and following an LRC lyric through music.lyric.reader. */
@RunWith(RobolectricTestRunner.class)
public class LyricReaderTest {
	/**
	 * The header tags make no entries, and the line stamped at 1 s and 5 s gives two.
	 */
	static final String LRC = "[ti:Title]\n[ar:Me]\n[al:Album]\n[by:Maker]\n[offset:0]\n[total:60000]\n"
			+ "[00:01.00][00:05.00]chorus\n[00:03.00]verse: one. two\n";

	@Before
	public void setUp() throws Exception {
		String song = new Phone().song("s.mp3", null, null, 60000, 10);
		new MusicPlayer(RuntimeEnvironment.getApplication()).setPlayer_File(song);
		MusicPlayer.isPlaying = false;
		MusicPlayer.isStop = false;
	}

	static List<String> entries(List<LyricInfo> all) {
		List<String> out = new ArrayList<>();
		for (LyricInfo li : all) out.add(li.getTime() + " " + li.getLrcTxt());
		return out;
	}

	@Test
	public void readAndFollowALyricFile() throws Exception {
		String path = Phone.write("song.lrc", LRC.getBytes("UTF-8"));
		// Entries come sorted by time and end with a blank line at 5940000 ms, which is 99
		// minutes.
		assertEquals(List.of("1000 chorus", "3000 verse: one. two", "5000 chorus", "5940000  "),
				entries(new LyricRead(path).getLrcAll()));

		ShowLyric show = new ShowLyric(path, true);
		show.setPositionTime(4000);
		assertEquals("verse: one. two", show.getLyricFocus());
		assertEquals("chorus", show.getLyricFocusPre());
		assertEquals("chorus", show.getLyricFocusNext());
		assertEquals(1, show.getLrcIndex());
		assertEquals(2, show.getLine());
		assertEquals("chorus", show.getLrcShowOK1());
		assertEquals("verse: one. two", show.getLrcShowOK2());
		// At 4000 ms, inside the line that runs from 3000 to 5000, the fraction is (4000 - 3000) /
		// (5000 - 3000) = 0.5.
		assertEquals(0.5f, show.getKaraokeMarquee(), 1e-6);
		assertEquals(10f, show.getMarqueePX(300, 100), 1e-6);
		assertEquals(30f, show.getRollingY(new Paint(), 30, 10000), 1e-6);
	}

	@Test
	public void parsingRules() {
		LyricRead read = new LyricRead();
		read.setLrcText("[01:00.012]d\n[00:03.123]c\n[00:01.5]a\n[00:02.05]b\nno tag\n[xx:yy]bad\n[00:04.00]");
		// Two fraction digits are hundredths (2050), one digit is tenths (1500) and three digits
		// are ms (60012). Untagged and badly tagged lines are dropped, and an empty text becomes a
		// space.
		assertEquals(List.of("1500 a", "2050 b", "3123 c", "4000  ", "60012 d", "5940000  "), entries(read.getLrcAll()));
	}

	@Test
	public void lineChoiceAndKaraokeFraction() {
		ShowLyric show = new ShowLyric(LRC, false);
		show.setPositionTime(500);
		assertEquals(0, show.getLrcIndex());
		assertEquals("", show.getLrcShowOK1());

		show.setPositionTime(2000);
		assertEquals(0, show.getLrcIndex());
		assertEquals(1, show.getLine());
		assertEquals("chorus", show.getLrcShowOK1());
		assertEquals("verse: one. two", show.getLrcShowOK2());
		show.setPositionTime(3000);
		// At exactly 3000, where the next line starts, the index still names the first line.
		assertEquals("on a tag the line stays", 0, show.getLrcIndex());

		show.setPositionTime(30000);
		assertEquals(2, show.getLrcIndex());
		assertEquals(60000, show.getTimeNext());
		// The last line began at 5000 and the next time is 60000, so the fraction is (30000 -
		// 5000) / (60000 - 5000).
		assertEquals(25000f / 55000f, show.getKaraokeMarquee(), 1e-6);

		MusicPlayer.isStop = true;
		show.reSet();
		// Once the player is stopped, reSet gives index -1 while the first two lines stay on show.
		assertEquals(-1, show.getLrcIndex());
		assertEquals("chorus", show.getLrcShowOK1());
		assertEquals("verse: one. two", show.getLrcShowOK2());
	}
}

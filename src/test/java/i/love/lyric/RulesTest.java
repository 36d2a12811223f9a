/*
 * Each test builds a fresh Phone, which empties the test folder and installs the stub media
 * provider. It then drives one of these directly and checks the output: OpenMusic, ToString, the
 * two FormatFileSize methods, or MainActivity.readFileSdcard. The song-list tests read OpenMusic's
 * adapter rows through titles, so filtering, search and numbering are checked as the list holds
 * them. The size and encoding tests need nothing beyond a freshly set-up MainActivity.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules the jobs rest on: the song list's filters and search, size words, the lyric encoding. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RulesTest {
	Phone phone;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// A new Phone per test, because its constructor deletes the files earlier tests wrote and
		// re-registers the provider over songs and images lists that start empty.
		phone = new Phone();
	}

	@SuppressWarnings("unchecked")
	static List<String> titles(OpenMusic open) {
		ListView list = open.findViewById(R.id.list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each adapter item is a map with "id" and "title" keys; the id is the row's number
			// after filtering, so the search result reads 1 and 2 rather than 1 and 3.
			HashMap<String, Object> row = (HashMap<String, Object>) list.getItemAtPosition(i);
			out.add(row.get("id") + " " + row.get("title"));
		}
		return out;
	}

	@Test
	public void songListKeepsLongEnoughAndLargeEnoughSongs() throws Exception {
		phone.song("keep.mp3", "Keep", "A", 5000, 1025);
		phone.song("short.mp3", "Short", "A", 4999, 4096);
		phone.song("small.mp3", "Small", "A", 60000, 1024);
		// gl.dat in app-private storage holds the minimum duration in ms. With 5000, the 5000 ms
		// song stays and the 4999 ms one goes. The 1024-byte song goes while 1025 bytes stays, so
		// the size cut is strict.
		try (OutputStream out = app.openFileOutput("gl.dat", Context.MODE_PRIVATE)) {
			out.write("5000".getBytes("UTF-8"));
		}
		app.getSharedPreferences("PlayerInfo", Context.MODE_PRIVATE).edit().putInt("menu2_seekbar", 1).commit();
		OpenMusic open = Robolectric.buildActivity(OpenMusic.class).setup().get();
		assertEquals(List.of("1 Keep"), titles(open));

		// Reading the minimum duration leaves no file open.
		int files = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) assertEquals(5000, open.readMinDuration());
		assertTrue(new File("/proc/self/fd").list().length < files + 10);
	}

	@Test
	public void searchFindsTitlesAndAnEmptyBoxBringsAllBack() throws Exception {
		phone.song("1.mp3", "Blue Moon", "A", 60000, 10);
		phone.song("2.mp3", "Red Sun", "B", 60000, 10);
		phone.song("3.mp3", "Moonlight", "C", 60000, 10);
		OpenMusic open = Robolectric.buildActivity(OpenMusic.class).setup().get();
		AutoCompleteTextView box = open.findViewById(R.id.s_auto);
		box.setText("Moon");
		open.findViewById(R.id.s_btn).performClick();
		assertEquals(List.of("1 Blue Moon", "2 Moonlight"), titles(open));

		ListView list = open.findViewById(R.id.list);
		// Position 1 of the filtered list is Moonlight, so the toast naming 3.mp3 shows that the
		// long click maps through the search result, not the full list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("路径：" + Phone.DIR + "/3.mp3", ShadowToast.getTextOfLatestToast());

		box.setText("");
		// The pause and the main-looper run come before the check, so that work set off by
		// emptying the box has finished.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("1 Blue Moon", "2 Red Sun", "3 Moonlight"), titles(open));
	}

	@Test
	public void sizeWords() {
		assertEquals("500B", ToString.ToStringSize("500"));
		// Sizes divide by 1024: 1000/1024 = 0.977, shown as 0.98KB; 15360 is exactly 15 KB but is
		// shown as 15.0KB, three digits as in 1.50KB.
		assertEquals("0.98KB", ToString.ToStringSize("1000"));
		assertEquals("1.50KB", ToString.ToStringSize("1536"));
		assertEquals("15.0KB", ToString.ToStringSize("15360"));
		// The sign is dropped, and 1073741824000 bytes, which is 1000 GB, already reads as >1TB.
		assertEquals("2.00KB", ToString.ToStringSize("-2048"));
		assertEquals("1.00MB", ToString.ToStringSize("1048576"));
		assertEquals("1.00GB", ToString.ToStringSize("1073741824"));
		assertEquals(">1TB", ToString.ToStringSize("1073741824000"));

		OpenLyric lyrics = new OpenLyric();
		BrowseMusic songs = new BrowseMusic();
		for (long size : new long[] { 500, 1536, 3 * 1048576, 1073741824 })
			assertEquals(lyrics.FormatFileSize(size), songs.FormatFileSize(size));
		assertEquals(List.of("500.00B", "1.50K", "3.00M", "1.00G"), List.of(lyrics.FormatFileSize(500),
				lyrics.FormatFileSize(1536), lyrics.FormatFileSize(3 * 1048576), lyrics.FormatFileSize(1073741824)));
	}

	@Test
	public void lyricIsReadInTheChosenEncoding() throws Exception {
		String gbk = Phone.write("gbk.lrc", "[00:01.00]歌词".getBytes("GBK"));
		String utf8 = Phone.write("utf8.lrc", "[00:01.00]歌词".getBytes("UTF-8"));
		MainActivity main = Phone.main();
		assertEquals("[00:01.00]歌词", main.readFileSdcard(utf8));
		// The encoding comes from the PlayerInfo preference menu4_lrctype. The first read has none
		// set and still decodes UTF-8, and switching back shows the setting is read again on each
		// call.
		app.getSharedPreferences("PlayerInfo", Context.MODE_PRIVATE).edit().putString("menu4_lrctype", "GBK").commit();
		assertEquals("[00:01.00]歌词", main.readFileSdcard(gbk));
		app.getSharedPreferences("PlayerInfo", Context.MODE_PRIVATE).edit().putString("menu4_lrctype", "UTF-8").commit();
		assertEquals("[00:01.00]歌词", main.readFileSdcard(utf8));
	}
}

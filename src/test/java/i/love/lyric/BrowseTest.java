/*
 * Walks the song and lyric file browsers under Robolectric in a Chinese locale, from the screen
 * that opens each one back to the main screen. It checks the listed rows, the reply passed back
 * and what the main screen then shows. setUp fills the test folder with songs, a hidden file, a
 * subfolder, a lyric and a picture, so the lists show what each browser leaves out and how it
 * orders entries. rows reads one key from every row in a browser's list.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs J3 and J5: the file browsers, begun at OpenMusic's button and the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class BrowseTest {
	Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// This is the one size the list checks: 1536 / 1024 gives the "1.50K" row.
		phone.song("b.mp3", null, null, 60000, 1536);
		phone.song("歌.mp3", null, null, 60000, 10);
		phone.song("Singer-Record.mp3", null, null, 90000, 10);
		phone.song("a.MP3", null, null, 60000, 10);
		phone.song(".hidden.mp3", null, null, 60000, 10);
		phone.song("zz/x.mp3", null, null, 60000, 10);
		Phone.write("notes.lrc", "[00:01.00]one\n".getBytes("UTF-8"));
		Phone.write("cover.png", new byte[4]);
	}

	/**
	 * Each list row is a HashMap of keys to values; String.valueOf turns drawable ids into text so
	 * they compare with "" + R.drawable ids.
	 */
	@SuppressWarnings("unchecked")
	static List<String> rows(Activity browser, String key) {
		ListView list = browser.findViewById(R.id.main_file_list);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++)
			out.add(String.valueOf(((HashMap<String, Object>) list.getItemAtPosition(i)).get(key)));
		return out;
	}

	@Test
	public void browseForASongReturnsItThroughOpenMusic() throws Exception {
		MainActivity main = Phone.main();
		main.findViewById(R.id.main_openmusic).performClick();
		OpenMusic open = Phone.next(main, OpenMusic.class);
		// Threads are taken before and after the search, so only the polling thread the search
		// starts is kept, and the test can later check that it ends with the screen.
		Set<Thread> before = Phone.threadsIn("i.love.lyric.OpenMusic");
		((AutoCompleteTextView) open.findViewById(R.id.s_auto)).setText("Song");
		open.findViewById(R.id.s_btn).performClick();
		Thread.sleep(50);
		Set<Thread> polling = Phone.threadsIn("i.love.lyric.OpenMusic");
		polling.removeAll(before);
		assertEquals(1, polling.size());
		open.findViewById(R.id.btnOpenMusic).performClick();
		BrowseMusic browse = Phone.next(open, BrowseMusic.class);
		Phone.openTestFolder(browse);

		// The folder comes first, then the songs, in the order of their pinyin spellings a, b, ge,
		// singer compared without case. The hidden song, the lyric and the picture are left out,
		// and a.MP3 shows that the extension match ignores case.
		assertEquals(List.of("zz", "a.MP3", "b.mp3", "歌.mp3", "Singer-Record.mp3"), rows(browse, "file_name"));
		assertEquals(List.of("" + R.drawable.folder, "" + R.drawable.sound), rows(browse, "file_img").subList(0, 2));
		assertEquals(List.of("文件夹", "音频"), rows(browse, "file_guishu").subList(0, 2));
		// The folder's size is its item count; zz holds one file.
		assertEquals(List.of("1项", "1.50K"), List.of(rows(browse, "file_size").get(0), rows(browse, "file_size").get(2)));

		Phone.tap(browse, "Singer-Record.mp3");
		Phone.reply(open, browse);
		assertTrue(open.isFinishing());
		assertTrue("search polling ends with the screen", Phone.ended(polling));
		Phone.reply(main, open);

		// The song has no tags, so the title line shows the file name and the artist line shows
		// its two parts joined by a middle dot; 90000 ms shows as 1:30.
		assertEquals(Phone.DIR + "/Singer-Record.mp3", MainScreenTest.text(main, R.id.main_music_view_path));
		assertEquals("1:30", MainScreenTest.text(main, R.id.main_musictimez));
		assertTrue(Phone.drawn(main.findViewById(R.id.i_love_lyric_MainTitleView)).contains("Singer-Record"));
		assertTrue(Phone.drawn(main.findViewById(R.id.i_love_lyric_MainArtistView)).contains("Singer·Record"));
	}

	@Test
	public void openLyricReadsAndParsesIt() throws Exception {
		MainActivity main = Phone.main();
		main.findViewById(R.id.main_openlyric).performClick();
		OpenLyric open = Phone.next(main, OpenLyric.class);
		Phone.openTestFolder(open);
		assertEquals(List.of("zz", "notes.lrc"), rows(open, "file_name"));
		assertEquals("歌词", rows(open, "file_guishu").get(1));

		Phone.tap(open, "notes.lrc");
		Phone.reply(main, open);
		assertEquals("歌词：开", MainScreenTest.text(main, R.id.main_lyric_onf));
		assertEquals("lyric/lrc", MainScreenTest.text(main, R.id.main_lyric_type));
		assertEquals("one", LyricView.getIsl().getLrcAll().get(0).getLrcTxt());
		assertEquals(1000, LyricView.getIsl().getLrcAll().get(0).getTime());
	}

	@Test
	public void browsersGoUpAndRefresh() throws Exception {
		OpenLyric open = org.robolectric.Robolectric.buildActivity(OpenLyric.class).setup().get();
		String root = MainScreenTest.text(open, R.id.main_print_path);
		Phone.openTestFolder(open);
		Phone.tap(open, "zz");
		assertEquals(Phone.DIR + "/zz", MainScreenTest.text(open, R.id.main_print_path));
		Phone.write("zz/new.lrc", new byte[1]);
		open.findViewById(R.id.main_file_ref).performClick();
		assertEquals(List.of("new.lrc"), rows(open, "file_name"));
		// The first up leaves zz and the second returns to the path the browser opened on; one
		// more up from there closes the browser.
		open.findViewById(R.id.main_file_up).performClick();
		open.findViewById(R.id.main_file_up).performClick();
		assertEquals(root, MainScreenTest.text(open, R.id.main_print_path));
		open.findViewById(R.id.main_file_up).performClick();
		assertTrue(open.isFinishing());
	}
}

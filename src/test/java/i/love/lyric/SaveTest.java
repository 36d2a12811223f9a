/*
 * Each test starts from one indexed song, My Song, and a UTF-8 lyric my.lrc in the test folder. It
 * loads them into a MainActivity through the same open-music and open-lyric screens a user taps.
 * save clicks the save button and picks a row of the dialog it raises. The written files are read
 * back as UTF-8 and compared with the lyric, and the last toast is checked.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job J8: the main screen's save button and its four choices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SaveTest {
	static final String LYRIC = "[00:01.05]<0,300>he<300,200>llo\n[00:02.00]world";
	Phone phone;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.song("My Song.mp3", "My Song", "Singer", 60000, 10);
		Phone.write("my.lrc", LYRIC.getBytes(StandardCharsets.UTF_8));
		main = Phone.main();
	}

	/**
	 * Choices by row: 0 the app's LoveLyric folder, 1 ttpod's, 2 kugou's, 3 a folder picked in
	 * SaveLyric; the dialog must be closed after any pick.
	 */
	void save(int choice) {
		main.findViewById(R.id.main_savelyric).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView list = dialog.getWindow().findViewById(R.id.main_dialog_list);
		shadowOf(list).performItemClick(choice);
		assertFalse(dialog.isShowing());
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void saveWritesTheLyricWhereChosen() throws Exception {
		Phone.pickSong(main, 0);
		Phone.openLyric(main, "my.lrc");

		save(0);
		// The saved copy is named after the picked song and ends with one newline more than LYRIC.
		assertEquals(LYRIC + "\n", read("/sdcard/LoveLyric/lyric/My Song.lrc"));
		assertEquals("已保存：/sdcard/LoveLyric/lyric/My Song.lrc", ShadowToast.getTextOfLatestToast());

		new File("/sdcard/kugou/lyrics").mkdirs();
		// The path is relative to the test folder, so the file lands at /sdcard/kugou/lyrics.
		// Saving there drops the angle-bracket word timings, so <0,300>he<300,200>llo becomes
		// hello, and removes the .krc of the same name.
		Phone.write("../kugou/lyrics/My Song.krc", new byte[1]);
		save(2);
		assertTrue(read("/sdcard/kugou/lyrics/My Song.lrc").startsWith("[00:01.05]hello\n[00:02.00]world\n"));
		assertFalse(new File("/sdcard/kugou/lyrics/My Song.krc").exists());

		new File(Phone.DIR + "/sub").mkdirs();
		save(3);
		SaveLyric chooser = Phone.next(main, SaveLyric.class);
		Phone.openTestFolder(chooser);
		// The chooser lists only sub, although my.lrc and the song file share that folder, so it
		// shows folders only.
		assertEquals(java.util.List.of("sub"), BrowseTest.rows(chooser, "file_name"));
		chooser.findViewById(R.id.main_file_save).performClick();
		// MainActivity's result handling receives code 4 and writes into the folder the chooser
		// was showing.
		assertEquals(4, shadowOf(chooser).getResultCode());
		Phone.reply(main, chooser);
		assertEquals(LYRIC + "\n", read(Phone.DIR + "/My Song.lrc"));
		assertEquals("已保存：" + Phone.DIR + "/My Song.lrc", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saveNeedsALyricAndASongAndReportsWriteErrors() throws Exception {
		// No lyric is reported before no song, so the song check only shows once a lyric is
		// loaded.
		save(0);
		assertEquals("没有可保存的歌词", ShadowToast.getTextOfLatestToast());
		Phone.openLyric(main, "my.lrc");
		save(0);
		assertEquals("请先选择歌曲", ShadowToast.getTextOfLatestToast());

		Phone.pickSong(main, 0);
		// With the ttpod folder gone, the write fails and an error toast is shown instead of the
		// folder being created; once the folder exists, the same choice succeeds.
		Phone.delete(new File("/sdcard/ttpod"));
		save(1);
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
		new File("/sdcard/ttpod/lyric").mkdirs();
		save(1);
		assertEquals(LYRIC + "\n", read("/sdcard/ttpod/lyric/My Song.lrc"));
	}
}

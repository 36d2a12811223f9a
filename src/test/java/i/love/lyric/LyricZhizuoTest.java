/*
 * Makes a lyric in LyricZhizuo. A song and a plain three-line text are loaded on the main screen,
 * then the editor is opened and paused at a known position. Each stamp press puts that position as
 * a tag at the start of the cursor's line. The tests also check the back key's result, the lyric
 * the main screen then parses, and the time formats of the editor and MainActivity.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job J7: making a lyric in LyricZhizuo, begun at the main screen's "make lyric". */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class LyricZhizuoTest {
	Phone phone;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.song("s.mp3", "S", "Singer", 120000, 10);
		Phone.write("words.lrc", "one\ntwo\nthree".getBytes("UTF-8"));
		main = Phone.main();
	}

	/** Opens the editor, plays and pauses, then moves forward 5 s {@code steps} times. */
	LyricZhizuo openEditorAt(int steps) {
		main.findViewById(R.id.main_lyric_btn_zhizuo).performClick();
		LyricZhizuo editor = Phone.next(main, LyricZhizuo.class);
		editor.findViewById(R.id.lyric_musicplayer_start).performClick();
		editor.findViewById(R.id.lyric_musicplayer_start).performClick();
		for (int i = 0; i < steps; i++) {
			editor.findViewById(R.id.lyric_musicplayer_seeknext).performClick();
			// Idling runs whatever the click posted before the next click.
			ShadowLooper.idleMainLooper();
		}
		// The forward steps end with one step back, so 3 steps leave 10 s and 2 steps leave 5 s,
		// the times the stamps show.
		editor.findViewById(R.id.lyric_musicplayer_seekfront).performClick();
		ShadowLooper.idleMainLooper();
		return editor;
	}

	@Test
	public void stampLinesAndReturnTheLyric() throws Exception {
		main.findViewById(R.id.main_lyric_btn_zhizuo).performClick();
		// With no song picked, the button gives this toast.
		assertEquals("请先选择歌曲", ShadowToast.getTextOfLatestToast());

		Phone.pickSong(main, 0);
		Phone.openLyric(main, "words.lrc");
		LyricZhizuo editor = openEditorAt(3);
		EditText edit = editor.findViewById(R.id.lyric_edit);
		assertEquals("one\ntwo\nthree", edit.getText().toString());
		// The 120000 ms song shows as 02:00.
		assertEquals("02:00", MainScreenTest.text(editor, R.id.lyric_z));

		edit.setSelection(1);
		editor.findViewById(R.id.lyriv_btn_time).performClick();
		assertTrue(edit.getText().toString(), edit.getText().toString().matches("\\[00:10\\.0\\d]one\ntwo\nthree"));
		// With quick stamp on, the cursor moves to the end of the next line: tag 10 + "one\n" 4 +
		// "two" 3 = 17.
		assertEquals(17, edit.getSelectionStart());
		editor.findViewById(R.id.lyriv_btn_time).performClick();
		assertTrue(edit.getText().toString().matches("\\[00:10\\.0\\d]one\n\\[00:10\\.0\\d]two\nthree"));

		editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, shadowOf(editor).getResultCode());
		Phone.reply(main, editor);
		assertEquals("two", LyricView.getIsl().getLrcAll().get(1).getLrcTxt());
		// The stamped time may be up to 90 ms off the 10 s point.
		assertEquals(10000, LyricView.getIsl().getLrcAll().get(1).getTime(), 90);
	}

	@Test
	public void withoutQuickStampTheCursorStaysOnTheLine() throws Exception {
		// Quick stamp is turned off in the PlayerInfo preferences before the editor opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayerInfo", 0).edit()
				.putBoolean("isKuaiSu", false).commit();
		Phone.pickSong(main, 0);
		Phone.openLyric(main, "words.lrc");
		LyricZhizuo editor = openEditorAt(2);
		EditText edit = editor.findViewById(R.id.lyric_edit);
		edit.setSelection(5);
		editor.findViewById(R.id.lyriv_btn_time).performClick();
		assertTrue(edit.getText().toString().matches("one\n\\[00:05\\.0\\d]two\nthree"));
		// Without quick stamp, the cursor ends on the stamped line: "one\n" 4 + tag 10 + "two" 3 =
		// 17.
		assertEquals(17, edit.getSelectionStart());

		// Blank lines around the lyric stay, and the tag goes to the start of the cursor's line.
		edit.setText("\n\nfour\n");
		edit.setSelection(3);
		editor.findViewById(R.id.lyriv_btn_time).performClick();
		assertTrue(edit.getText().toString(), edit.getText().toString().matches("\n\n\\[00:05\\.0\\d]four\n"));
	}

	@Test
	public void timeFormats() {
		LyricZhizuo editor = new LyricZhizuo();
		// 65430 ms is 1 min 5.43 s; 3005 ms keeps only hundredths, so it shows .00.
		assertEquals("[01:05.43]", editor.jiequtime(65430));
		assertEquals("[00:03.00]", editor.jiequtime(3005));
		assertEquals("02:05", editor.toTime(125000));

		MainActivity main = new MainActivity();
		assertEquals("[01:23.45]", main.KuGou_Lrc(83450));
		assertEquals("[00:01.05]", main.KuGou_Lrc(1050));
		assertEquals(83450, main.ToTime("01:23.45"));
		// ToTime reads the fraction by its digit count: .45 is 450 ms, .456 is 456 ms and .5 is
		// 500 ms.
		assertEquals(83456, main.ToTime("01:23.456"));
		assertEquals(83500, main.ToTime("01:23.5"));
		assertEquals(4050, main.ToTime("00:04.05"));

		// Minutes go past 59: 3725000 ms is 62 min 5 s.
		assertEquals("62:05", ToString.ToStringTime(3725000));
		assertEquals("0:05", ToString.ToStringTime(5000));
	}
}

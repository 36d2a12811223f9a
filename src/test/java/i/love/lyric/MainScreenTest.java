/*
 * Drives MainActivity under Robolectric in a Chinese locale: picking a song, playing, pausing and
 * seeking it, the lyric view's two display modes, the leave dialog, the background refresh
 * threads, push set-up and visit logging on every screen. Player and lyric state live in static
 * MusicPlayer and LyricView fields that outlive a screen. That is why setUp resets the player
 * flags and the tests read state through those statics. play lets the app's own threads and the
 * main looper run together for a stretch of song time.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs J2, J4, J6, J12, J13 and J14, begun on the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MainScreenTest {
	Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		MusicPlayer.isStop = true;
		MusicPlayer.isPlaying = false;
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource a view's background was made from, which tells the play and
	 * pause images apart.
	 */
	static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Lets the app's refresh threads post and the main looper run for that long. */
	static void play(long ms) throws InterruptedException {
		// Idling the looper first advances its clock, the sleep lets the refresh threads post
		// their updates, and the last idle runs those posts.
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
		Thread.sleep(250);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pickSongLoadsItsTimeTitleAndArtist() throws Exception {
		phone.song("Song A.mp3", "Alpha", "<unknown>", 200000, 2048);
		MainActivity main = Phone.main();
		Phone.pickSong(main, 0);

		assertEquals(Phone.DIR + "/Song A.mp3", text(main, R.id.main_music_view_path));
		// 200000 ms is 3 min 20 s.
		assertEquals("3:20", text(main, R.id.main_musictimez));
		assertTrue(Phone.drawn(main.findViewById(R.id.i_love_lyric_MainTitleView)).contains("Alpha"));
		// An "<unknown>" artist tag is shown as the localized unknown-artist text, joined by a
		// middle dot to the album.
		assertTrue(Phone.drawn(main.findViewById(R.id.i_love_lyric_MainArtistView)).contains("未知艺术家·Album"));
	}

	@Test
	public void playPauseAndSeekFollowThePlayer() throws Exception {
		phone.song("a.mp3", "A", "Singer", 60000, 10);
		MainActivity main = Phone.main();
		Button start = main.findViewById(R.id.main_musicplayer_start);
		start.performClick();
		assertEquals(main.getString(R.string.main_nousicpath), ShadowToast.getTextOfLatestToast());

		// A song that the player cannot load does not play.
		String broken = phone.song("broken.mp3", null, null, 60000, 10);
		// The shadow player throws this IOException when the file is set as its source, so
		// playback never starts.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
		MusicPlayer player = new MusicPlayer(main);
		player.setPlayer_File(broken);
		player.setPlayer_Start();
		assertFalse(MusicPlayer.getPlayer_isPlay());

		Phone.pickSong(main, 0);
		start.performClick();
		assertTrue(MusicPlayer.getPlayer_isPlay());
		assertEquals(R.drawable.musicplayer_pause_bg, background(start));
		play(10000);
		// 10000 ms of looper time shows as 0:10 elapsed, and the seek bar follows to within 100
		// ms.
		assertEquals("0:10", text(main, R.id.main_musictimes));
		SeekBar bar = main.findViewById(R.id.musicplayerSeekBar);
		assertEquals(MusicPlayer.getPlayer_CurPos(), bar.getProgress(), 100);

		start.performClick();
		assertFalse(MusicPlayer.getPlayer_isPlay());
		assertEquals(R.drawable.musicplayer_start_bg, background(start));
		int pos = MusicPlayer.getPlayer_CurPos();
		main.findViewById(R.id.main_musicplayer_seeknext).performClick();
		ShadowLooper.idleMainLooper();
		// Seeking works while paused: one step forward adds 5000 ms and one step back returns to
		// the same spot.
		assertEquals(pos + 5000, MusicPlayer.getPlayer_CurPos());
		main.findViewById(R.id.main_musicplayer_seekfront).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(pos, MusicPlayer.getPlayer_CurPos());

		bar.setProgress(30000);
		// Only the stop-tracking callback is made here, so that is where the bar moves the player
		// to 30000.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, MusicPlayer.getPlayer_CurPos());
	}

	@Test
	public void lyricViewPlaysInKaraokeAndRollingModes() throws Exception {
		phone.song("a.mp3", "A", "Singer", 60000, 10);
		MainActivity main = Phone.main();
		Phone.pickSong(main, 0);
		LyricView.setIShowLyric("[00:01.00]one\n[00:03.00]two\n[00:05.00]three\n");
		View view = main.findViewById(R.id.i_love_lyric_LyricView);

		main.findViewById(R.id.main_musicplayer_start).performClick();
		play(3500);
		// At 3500 ms the karaoke view draws two lines, and index 1 is the line from 3000 to 5000.
		assertEquals(List.of("three", "two"), Phone.drawn(view));
		assertEquals(1, LyricView.getIsl().getLrcIndex());

		// A tap switches to rolling mode, which draws every line plus the blank end line.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(List.of("one", "two", "three", " "), Phone.drawn(view));

		main.findViewById(R.id.main_musicplayer_start).performClick();
		MusicPlayer.isStop = true;
		// Pausing and marking the player stopped clears the view and resets the index to -1.
		assertTrue(Phone.drawn(view).isEmpty());
		assertEquals(-1, LyricView.getIsl().getLrcIndex());
		// Until the first line comes again, the rolling list stands at its top.
		assertEquals(0f, ((LyricView) view).getRollingY(new android.graphics.Paint(), 30, 1000), 0);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		phone.song("a.mp3", "A", "Singer", 60000, 10);
		MainActivity main = Phone.main();
		Phone.pickSong(main, 0);
		LyricView.setIShowLyric("[00:01.00]one\n");
		main.findViewById(R.id.main_musicplayer_start).performClick();

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Choosing no keeps the screen and the song going; yes in the next dialog finishes the
		// screen, stops playback and clears the static lyric.
		dialog.getWindow().findViewById(R.id.no).performClick();
		assertFalse(main.isFinishing());
		assertTrue(MusicPlayer.getPlayer_isPlay());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getWindow().findViewById(R.id.yes).performClick();
		assertTrue(main.isFinishing());
		assertFalse(MusicPlayer.getPlayer_isPlay());
		assertTrue(MusicPlayer.getIsStop());
		assertNull(LyricView.getIsl());
	}

	@Test
	public void refreshThreadsEndWithTheScreen() throws Exception {
		phone.song("a.mp3", "A", "Singer", 60000, 10);
		// Threads alive before the screen starts are removed from each count.
		Set<Thread> before = Phone.threadsIn("i.love.lyric");
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		Phone.pickSong(screen.get(), 0);
		// Picking twice still leaves one refresh thread, so a new pick does not start a second
		// one.
		Phone.pickSong(screen.get(), 0);
		Thread.sleep(100);
		Set<Thread> refresh = Phone.threadsIn("i.love.lyric.MainActivity");
		refresh.removeAll(before);
		assertEquals(1, refresh.size());
		Set<Thread> views = Phone.threadsIn("i.love.lyric.LyricView");
		views.addAll(Phone.threadsIn("i.love.lyric.MainArtistView"));
		views.removeAll(before);
		// Three view threads are counted under LyricView and MainArtistView; MainTitleView extends
		// MainArtistView, so both the title and artist lines fit that name.
		assertEquals(3, views.size());

		// Destroying the screen must end every one of these threads.
		screen.pause().stop().destroy();
		assertTrue(Phone.ended(refresh));
		assertTrue(Phone.ended(views));
	}

	@Test
	public void pushIsSetUpWithTheManifestKeyAndNotificationLayout() {
		Phone.main();
		String logs = ShadowLog.getLogsForTag("PushManager").toString();
		// The PushManager log holds the start key and the ids of the custom notification layout
		// and of its icon, title and text views.
		assertTrue(logs, logs.contains("startWork 0 i-love-lyric-push"));
		assertTrue(logs, logs.contains(String.format("setNotificationBuilder 1 layout=0x%x icon=0x%x title=0x%x text=0x%x",
				R.layout.notification_custom_builder, R.id.notification_icon, R.id.notification_title, R.id.notification_text)));
		assertTrue(logs, logs.contains(String.format("drawable=0x%x", R.drawable.simple_notification_icon)));
	}

	@Test
	public void everyScreenReportsItsVisits() throws Exception {
		String song = phone.song("a.mp3", null, null, 60000, 10);
		Class<?>[] screens = { StartApp.class, MainActivity.class, OpenMusic.class, BrowseMusic.class, OpenLyric.class,
				LyricZhizuo.class, SaveLyric.class, MenuActivity.class, Feedback.class, AboutActivity.class };
		for (Class<?> screen : screens) {
			// Each screen gets a song path as "musicpath". After setup and pause, its StatService
			// log must show an onResume and an onPause under its class name.
			android.content.Intent in = new android.content.Intent().putExtra("musicpath", song);
			@SuppressWarnings("unchecked")
			Class<android.app.Activity> type = (Class<android.app.Activity>) screen;
			org.robolectric.Robolectric.buildActivity(type, in).setup().pause();
			String logs = ShadowLog.getLogsForTag("StatService").toString();
			assertTrue(logs, logs.contains("onResume " + screen.getSimpleName()));
			assertTrue(logs, logs.contains("onPause " + screen.getSimpleName()));
		}
	}
}

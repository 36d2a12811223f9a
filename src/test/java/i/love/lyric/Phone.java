package i.love.lyric;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The parts of the phone that the tests supply: files under /sdcard, the media store's rows (a
 * provider for authority "media"), what the media player knows of each song, and the replies
 * between activities as Robolectric recorded them.
 */
class Phone {
	static final String DIR = "/sdcard/LyricTest";
	final List<Object[]> songs = new ArrayList<>();
	final List<Object[]> images = new ArrayList<>();

	Phone() {
		delete(new File(DIR));
		new File(DIR).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				boolean image = uri.toString().contains("images");
				MatrixCursor c = new MatrixCursor(image ? new String[] { MediaStore.Images.Media.DATA }
						: new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
								MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE });
				for (Object[] row : image ? images : songs) c.addRow(row);
				return c;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String s, String[] a) { return 0; }
			public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		};
		media.attachInfo(RuntimeEnvironment.getApplication(), null);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", media);
	}

	/** A song file of that size that the player can play for that long; indexed when title is given. */
	String song(String name, String title, String artist, int durationMs, int bytes) throws IOException {
		String path = write(name, new byte[bytes]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		if (title != null) songs.add(new Object[] { title, path, artist, "Album", "" + durationMs, "" + bytes });
		return path;
	}

	static String write(String name, byte[] content) throws IOException {
		File f = new File(DIR, name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(content);
		}
		return f.getPath();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	/** Builds the activity that {@code from} last started, from the intent it sent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent sent = shadowOf(from).peekNextStartedActivity();
		if (!type.getName().equals(sent.getComponent().getClassName()))
			throw new AssertionError("started " + sent.getComponent());
		shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, sent).setup().get();
	}

	/** Hands the reply that {@code child} set to {@code parent}, which started it for a result. */
	static void reply(Activity parent, Activity child) {
		Intent request = child.getIntent();
		int code = shadowOf(child).getResultCode();
		Intent data = shadowOf(child).getResultIntent();
		shadowOf(parent).receiveResult(request, code, data);
	}

	static MainActivity main() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		return c.get();
	}

	/** The main screen's "open music" and a tap on the song at that row of OpenMusic's list. */
	static void pickSong(MainActivity main, int row) {
		main.findViewById(R.id.main_openmusic).performClick();
		OpenMusic open = next(main, OpenMusic.class);
		ListView list = open.findViewById(R.id.list);
		shadowOf(list).performItemClick(row);
		reply(main, open);
	}

	/** The main screen's "open lyric" and a tap on that file in DIR. */
	static void openLyric(MainActivity main, String name) {
		main.findViewById(R.id.main_openlyric).performClick();
		OpenLyric open = next(main, OpenLyric.class);
		openTestFolder(open);
		tap(open, name);
		reply(main, open);
	}

	/** Taps the row whose file_name is {@code name} in a file browser's list. */
	static void tap(Activity browser, String name) {
		ListView list = browser.findViewById(R.id.main_file_list);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.file_name)).getText().toString())) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Opens the folder DIR from a file browser showing the storage root. */
	static void openTestFolder(Activity browser) {
		tap(browser, "LyricTest");
	}

	/** The live threads, other than this one, that run code of classes whose names start so. */
	static Set<Thread> threadsIn(String className) {
		Set<Thread> out = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : t.getValue())
				if (frame.getClassName().startsWith(className) && t.getKey() != Thread.currentThread())
					out.add(t.getKey());
		return out;
	}

	/** Waits up to a second for each thread to end and tells whether all have. */
	static boolean ended(Set<Thread> threads) throws InterruptedException {
		for (Thread t : threads) t.join(1000);
		for (Thread t : threads) if (t.isAlive()) return false;
		return true;
	}

	/** The texts a view draws itself onto a canvas. */
	static List<String> drawn(View v) {
		final List<String> texts = new ArrayList<>();
		v.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		});
		return texts;
	}
}

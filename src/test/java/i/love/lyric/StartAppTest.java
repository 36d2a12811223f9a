/*
 * launch builds StartApp from the package's launcher intent and polls until StartApp has started
 * another activity and is finishing. The test then builds MainActivity from that intent. It checks
 * that StartApp prepared the lyric folder and the background image, and that the saved alpha
 * reaches the background. Native graphics and the fixed 360×640 dp size let the screen be drawn
 * into a real bitmap, and collectTexts walks the view tree for the printed text list.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): the launcher opens StartApp, whose timer opens the main screen; its texts are
 * printed and its picture is written to target/main-screen.png. Also the test of job J1.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp")
public class StartAppTest {

	/** Launches the launcher activity as the phone does and returns the activity its timer starts. */
	static Intent launch() throws InterruptedException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("i.love.lyric");
		StartApp start = Robolectric.buildActivity(StartApp.class, launcher).setup().get();
		Intent next = null;
		// Up to 50 rounds of 50 ms of real time, about 2.5 s, each followed by a run of the main
		// looper so the timer's posted work can start the next activity.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			next = shadowOf(start).getNextStartedActivity();
		}
		assertNotNull("StartApp opened nothing", next);
		// Finishing may lag behind the start, so a further 400 ms is allowed.
		for (int i = 0; i < 20 && !start.isFinishing(); i++) Thread.sleep(20);
		assertTrue(start.isFinishing());
		return next;
	}

	@Test
	public void startOpensMainScreenOnTheSavedBackground() throws Exception {
		// Removing indexbg first means that finding it after launch shows the start wrote it.
		new File("/sdcard/LoveLyric/indexbg").delete();
		// The saved value 180 is expected back as the main background drawable's alpha.
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayerInfo", 0).edit()
				.putInt("menu1_item2_p_seek", 180).commit();

		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(new File("/sdcard/LoveLyric/lyric").isDirectory());
		assertNotNull(BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg"));

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		View screen = main.get().getWindow().getDecorView();
		assertEquals(180, main.get().findViewById(R.id.start_main_bg).getBackground().getAlpha());

		StringBuilder texts = new StringBuilder();
		collectTexts(screen, texts);
		System.out.println("Main screen shows:" + texts);
		// Button labels count too, since buttons are TextViews.
		assertTrue(texts.toString().contains(main.get().getString(R.string.main_openmusic)));

		// The decor view's size follows the configured 360×640 dp qualifiers; the native graphics
		// mode makes draw fill real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen picture: " + png.getAbsolutePath());
	}

	static void collectTexts(View v, StringBuilder out) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("\n  [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectTexts(((ViewGroup) v).getChildAt(i), out);
	}
}

/*
 * Shows a splash screen while preparing the app, then hands off to MainActivity. It reads the
 * saved language from the "PlayerInfo" preferences and applies it before the layout is inflated,
 * and turns on a translucent status bar on API 19 and later. It makes sure the lyric folder exists
 * and writes a default background image to external storage if none is there. It then decodes that
 * image at half size as the background, using the saved alpha, and starts MainActivity after 500
 * ms. The onResume and onPause overrides pass the lifecycle to Baidu StatService.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "SdCardPath", "WorldReadableFiles" })
public class StartApp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SharedPreferences sp = this.getSharedPreferences("PlayerInfo",
				Activity.MODE_PRIVATE);// SharedPreferences存储
		String language = sp.getString("menu3_language", "Auto");

		// The language is applied before setContentView, so the layout is inflated with the chosen
		// locale's strings; "Auto" and any other stored code fall through to the device default.
		if (language.equals("EN")) {
			this.switchLanguage(Locale.ENGLISH);
		} else if (language.equals("KH")) {
			this.switchLanguage(new Locale("km"));
		} else if (language.equals("ZH")) {
			this.switchLanguage(Locale.SIMPLIFIED_CHINESE);
		} else if (language.equals("TW")) {
			this.switchLanguage(Locale.TRADITIONAL_CHINESE);
		} else if (language.equals("zh_KG")) {
			this.switchLanguage(new Locale("zh", "KG"));
		} else {
			this.switchLanguage(Locale.getDefault());
		}

		// 透明状态栏
		if (Build.VERSION.SDK_INT >= 19) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		this.setContentView(R.layout.layout_startapp);

		View v = this.findViewById(R.id.start_main_bg);

		// 如果不存在目录则创建歌词目录
		this.newFolder("/sdcard/LoveLyric/lyric");

		// The background is written from the bundled main_bg1 drawable only when the file is
		// absent, so an existing file is never overwritten here.
		File f = new File("/sdcard/LoveLyric/indexbg");

		if (!f.exists()) {
			Drawable da = this.getResources().getDrawable(R.drawable.main_bg1);
			BitmapDrawable bd = (BitmapDrawable) da;
			Bitmap bitmap = bd.getBitmap();
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
				// Uses JPEG at quality 100; exceptions are printed rather than rethrown, so
				// startup continues.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves each dimension, e.g. a 1080x1920 image decodes to 540x960, a
		// quarter of the pixels.
		options.inSampleSize = 2;// 图片长宽是原来的1/2。类型是int类型
		Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg",
				options);
		BitmapDrawable bd = new BitmapDrawable(bm);
		v.setBackgroundDrawable(bd);
		// Drawable alpha runs from 0 to 255, so the default of 100 draws the background about 39%
		// opaque.
		v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));

		Timer t = new Timer();
		// The task runs on the Timer's thread after 500 ms and then ends that thread. finish()
		// keeps the splash out of the back stack.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent in = new Intent();
				in.setClass(StartApp.this, MainActivity.class);
				StartApp.this.startActivity(in);
				StartApp.this.finish();
				t.cancel();
			}
		}, 500);
	}

	/**
	 * 程序运行切换语言的方法
	 */
	public void switchLanguage(Locale locale) {
		// Changes this Resources object's own configuration in place, and updateConfiguration
		// applies it with the current display metrics.
		Configuration config = this.getResources().getConfiguration();
		Resources resources = this.getResources();// 获得res资源对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		config.locale = locale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * 创建文件夹
	 */
	public boolean newFolder(String file) {
		// Returns true when the folder already exists or mkdirs creates it, and false when mkdirs
		// fails or throws.
		boolean blnok = true;

		File dirFile = new File(file);
		try {
			if (!dirFile.exists() && !dirFile.isDirectory()) {
				boolean created = dirFile.mkdirs();
				if (created) {
					blnok = true;
				} else {
					blnok = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e);
			blnok = false;
		}
		return blnok;
	}

	@Override
	public void onResume() {
		Log.w(Conf.TAG, "StartApp.OnResume()");
		super.onResume();
		// Paired with StatService.onPause so the statistics service can time this page.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w(Conf.TAG, "StartApp.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
}

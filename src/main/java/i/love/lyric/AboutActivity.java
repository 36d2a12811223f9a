/*
 * Shows the about layout over a background decoded from a fixed external-storage file, fades it by
 * a stored preference, and reports each resume and pause to StatService.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;

@SuppressLint({ "SdCardPath", "WorldReadableFiles" })
public class AboutActivity extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.w(Conf.TAG, "About.OnCreate()");
		super.onCreate(savedInstanceState);
		// SCREEN_ORIENTATION_BEHIND keeps the orientation of the activity below this one in the
		// stack.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
		// The translucent status flag exists only from KitKat on, so older releases skip it.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			Window localWindow = getWindow();
			localWindow.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		
		} 
		setContentView(R.layout.about);
		View v = findViewById(R.id.start_main_bg);
		
		BitmapFactory.Options options = new BitmapFactory.Options();    
		// Sample size 2 halves width and height, so the bitmap holds a quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options);
		 
		BitmapDrawable bd = new BitmapDrawable(bm);
		v.setBackgroundDrawable(bd);
		
		SharedPreferences sp = this.getSharedPreferences("PlayerInfo", MODE_PRIVATE);
		// setAlpha takes 0 to 255; with no stored value the default 100 draws the background
		// partly see-through.
		v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));
	}
	
	@Override
    public void onResume() 
    {
        Log.w(Conf.TAG, "About.OnResume()");
        super.onResume();
        StatService.onResume(this);
    }
	
	@Override
    public void onPause() 
    {
        Log.w(Conf.TAG, "About.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
}

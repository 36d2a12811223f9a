/*
 * Settings screen that reads and writes the "PlayerInfo" preferences: background image and alpha,
 * a KB value, lyric encoding, language and the isKuaiSu switch. onClick opens one dialog per row
 * (menu1 to menu5), whose listeners commit the new value at once and mostly call setMenuTxt to
 * refresh the summary texts. The background lives in one fixed file. menu1 starts a content
 * picker, onActivityResult keeps the picked image in the bitmap field, and only menu1's exit
 * button writes that file and reloads the screen background. Back returns result code 5.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({ "SdCardPath", "WorldReadableFiles" })
public class MenuActivity extends Activity implements View.OnClickListener{
	private View view;
	// A picked image waiting to be saved; null means nothing is pending, so every use sets it back
	// to null.
	private Bitmap bitmap;
	private Button btn1_1;
	private Button btn1_2;
	private Button btn1_3;
	private Button btn2_1;
	private Button btn2_3;
	private Button btn3_1;
	private Button btn3_2;
	private Button btn3_3;
	// The menu1 preview image is kept as a field so that onActivityResult, which runs after the
	// picker closes, can show the new pick.
	private ImageView iv2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window .setFlags(WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS ,
                    WindowManager.LayoutParams. FLAG_TRANSLUCENT_STATUS );
        }

		setContentView(R.layout.layout_menu);
        view = findViewById(R.id.start_main_bg);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 halves width and height, so a 1080x1920 file decodes as 540x960, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		bitmap = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg",options); 
        BitmapDrawable bd=new BitmapDrawable(bitmap); 
        view.setBackgroundDrawable(bd);
        SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);      
        // The stored seek value is used directly as the drawable's alpha, which Drawable reads on
        // a 0 to 255 scale; it is 100 when nothing is stored yet.
        view.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));   
        bitmap = null;
        btn1_1 = (Button) findViewById(R.id.menu1_1);
        btn1_2 = (Button) findViewById(R.id.menu1_2);
        btn1_3 = (Button) findViewById(R.id.menu1_3);
        btn2_1 = (Button) findViewById(R.id.menu2_1);
        btn2_3 = (Button) findViewById(R.id.menu2_3);
        btn3_1 = (Button) findViewById(R.id.menu3_1);
        btn3_2 = (Button) findViewById(R.id.menu3_2);
        btn3_3 = (Button) findViewById(R.id.menu3_3);
        
        btn1_1.setOnClickListener(this);
        btn1_2.setOnClickListener(this);
        btn1_3.setOnClickListener(this);
        btn2_1.setOnClickListener(this);
        btn2_3.setOnClickListener(this);
        btn3_1.setOnClickListener(this);
        btn3_2.setOnClickListener(this);
        btn3_3.setOnClickListener(this);
        setMenuTxt();
	}
	public void onClick(View v) {
		if(v==btn1_1){
			menu1();   //设置背景
		}else if(v==btn1_2){
			menu2();   //设置歌词文件大小
		}else if(v==btn1_3){
			menu3();   //语言选择
		}else if(v==btn2_1){
			menu4();   //歌词默认编码选择
		}else if(v==btn2_3){
			menu5();   //歌词快速搜索开关
		}else if(v==btn3_1){
			//open feedback page
			Intent intent = new Intent();
			intent.setClass(this, Feedback.class);
			startActivity(intent);
		}else if(v==btn3_3){
			Intent intent = new Intent();
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
		}
		
	}
	// Reads the same keys and defaults as the dialogs (0, "Auto", true), so the summary matches
	// what a dialog shows before anything is saved.
	public void setMenuTxt(){
		SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
		int seekbar = sp.getInt("menu2_seekbar", 0);
		String str = String.format(getString(R.string.menu_item2_1),seekbar);
		TextView txt = (TextView)findViewById(R.id.txt_music_sel);
		txt.setText(str);
		
		String lrctype = sp.getString("menu4_lrctype", "Auto");
		TextView txt1 = (TextView)findViewById(R.id.txt_file_type);
		txt1.setText(lrctype);
		
		boolean isKuaiSu = sp.getBoolean("isKuaiSu", true);
		str = getString(R.string.menu_item5_1);
		if(!isKuaiSu){
			str = getString(R.string.menu_item5_2);
		}
		TextView txt3 = (TextView)findViewById(R.id.txt_lrc_kuaisu);
		txt3.setText(str);
		
		// The language row shows a resource string picked by the current locale, not the stored
		// menu3_language code.
		String applanguage = getResources().getString(R.string.menu_item3_1);
		TextView txt4 = (TextView)findViewById(R.id.txt_app_language);
		txt4.setText(applanguage);

	}
	// Flips isKuaiSu; since the default is true, the first press stores false.
	private void menu5() {
		SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
		boolean isKuaiSu = sp.getBoolean("isKuaiSu", true);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean("isKuaiSu", !isKuaiSu);
		// commit writes before it returns, so setMenuTxt below reads the new value.
		ed.commit();
		setMenuTxt();
	}
	public void menu4(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The dialog is shown first and its window then takes the custom layout, so views are
		// found through that window and not through the activity.
		final AlertDialog dlg = new AlertDialog.Builder(MenuActivity.this).create();
		dlg.show();
		Window  window = dlg.getWindow();
		window.setContentView(R.layout.menu_item4);
		final ListView list = (ListView)window.findViewById(R.id.menu4_list);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", "Auto"); 
		lstImageItem.add(map);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item", "UTF-8"); 
		lstImageItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item", "GBK"); 
		lstImageItem.add(map2);
		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				  lstImageItem, 
				  R.layout.layout_main_dialog_item, 
				  new String[] {"item"},  
				  new int[] {R.id.dialog_item});
		list.setAdapter(saImageItems);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// Positions follow the order of lstImageItem (0 Auto, 1 UTF-8, 2 GBK), and the stored
			// strings equal the labels, so setMenuTxt can show them as stored.
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				if(position == 0 )ed.putString("menu4_lrctype", "Auto");
				if(position == 1 )ed.putString("menu4_lrctype", "UTF-8");
				if(position == 2 )ed.putString("menu4_lrctype", "GBK");
				ed.commit();
				list.clearAnimation();
				dlg.cancel();
				setMenuTxt();
        	}
		});
		final Button btn = (Button)window.findViewById(R.id.menu5_btn);
		btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dlg.cancel();
            }
        });
	}
	// Labels 1 to 4 come from resources, but positions 0 to 4 store the fixed codes Auto, EN, KH,
	// ZH and TW. A toast confirms the choice instead of a summary refresh.
	public void menu3(){
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		final AlertDialog dlg = new AlertDialog.Builder(MenuActivity.this).create();
		dlg.show();
		Window  window = dlg.getWindow();
		window.setContentView(R.layout.menu_item3);
		Button btn = (Button)window.findViewById(R.id.menu3_btn);
		btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dlg.cancel();
            }
        });
		final ListView list = (ListView)window.findViewById(R.id.menu3_list);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("item", "Auto"); 
		lstImageItem.add(map);
		HashMap<String, Object> map0 = new HashMap<String, Object>();
		map0.put("item", getResources().getString(R.string.menu_lan_en)); 
		lstImageItem.add(map0);
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("item", getResources().getString(R.string.menu_lan_kh)); 
		lstImageItem.add(map1);
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("item", getResources().getString(R.string.menu_lan_zh)); 
		lstImageItem.add(map2);
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("item", getResources().getString(R.string.menu_lan_tw)); 
		lstImageItem.add(map3);
		SimpleAdapter saImageItems = new SimpleAdapter(this, 
				  lstImageItem, 
				  R.layout.layout_main_dialog_item, 
				  new String[] {"item"},  
				  new int[] {R.id.dialog_item});
		list.setAdapter(saImageItems);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				if(position == 0 )ed.putString("menu3_language", "Auto");
				else if(position == 1 )ed.putString("menu3_language", "EN");
				else if(position == 2 )ed.putString("menu3_language", "KH");
				else if(position == 3 )ed.putString("menu3_language", "ZH");
				else if(position == 4 )ed.putString("menu3_language", "TW");
				ed.commit();
				list.clearAnimation();
				Toast(getResources().getString(R.string.menu_item3_Ok));
				dlg.cancel();
        	}
		});
	}
	public void menu2(){
		final AlertDialog dlg = new AlertDialog.Builder(MenuActivity.this).create();
		dlg.show();
		Window  window = dlg.getWindow();
		window.setContentView(R.layout.menu_item2);
		final TextView menu2_text = (TextView)window.findViewById(R.id.menu2_text);
		
		SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);		
		final SeekBar sb = (SeekBar)window.findViewById(R.id.menu2_seekbar);
		// The progress is set before the listener is attached, so opening the dialog does not
		// trigger a write.
		sb.setProgress(sp.getInt("menu2_seekbar", 0));
		menu2_text.setText(sp.getInt("menu2_seekbar", 0)+"KB");
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			// Every progress step, drag steps included, commits the value and refreshes the
			// summary row.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				menu2_text.setText(progress+"KB");
				SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("menu2_seekbar", progress);
				ed.commit();
				setMenuTxt();
			}
		});
		
		final Button btn = (Button)window.findViewById(R.id.menu2_btn);
		btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               dlg.cancel();
            }
        });
	}
	
	@SuppressLint("WorldReadableFiles")
	public void menu1(){
		final AlertDialog dlg = new AlertDialog.Builder(MenuActivity.this).create();
		dlg.show();
		Window  window = dlg.getWindow();
		window.setContentView(R.layout.menu_item1);
		
		ImageView iv1 = (ImageView) window.findViewById(R.id.menuitem12_img1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg",options);
		iv1.setImageBitmap(bm);		
		iv2 = (ImageView) window.findViewById(R.id.menuitem12_img2);
		iv2.setImageBitmap(bm);
		
		SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);	
	
		final SeekBar sb = (SeekBar)window.findViewById(R.id.menuitem12_seek);
		sb.setProgress(sp.getInt("menu1_item2_p_seek", 100));
		final TextView tv = (TextView)window.findViewById(R.id.menuitem12_alpha);
		tv.setText(sp.getInt("menu1_item2_p_seek", 100)+"");
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				sb.setProgress(progress);
				tv.setText(progress+"");
				SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("menu1_item2_p_seek", progress);
				ed.commit();
			}
		});
		
		Button selectbtn = (Button)window.findViewById(R.id.menuitem12_updata);
		selectbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();  
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is the branch in onActivityResult that resolves the picked URI.
                startActivityForResult(intent, 1);
            }
        });
		Button btn = (Button)window.findViewById(R.id.menuitem12_exit);
		btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Only a pending pick is written. The saved file is then decoded again at half
            	// size, so the background comes from the file at the same scale onCreate uses.
            	if(bitmap != null){
	            	saveMyBitmap(bitmap);
	        		BitmapFactory.Options options = new BitmapFactory.Options();
	        		options.inSampleSize = 2;
	        		bitmap = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg",options); 
	                BitmapDrawable bd=new BitmapDrawable(bitmap); 
	                view.setBackgroundDrawable(bd);
	                bitmap = null;
            	}
            	SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);      
                // The stored alpha is applied again because a newly built background drawable does
                // not carry the alpha set on the old one.
                view.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));   
               dlg.cancel();
            }
        });
	}
	private void Toast(String string) {
		Toast.makeText(MenuActivity.this, string, Toast.LENGTH_LONG).show();
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 reads a bitmap from the "data" extra. Code 1 turns the picked URI into a file
		// path through the MediaStore DATA column and decodes that file at half size.
		if(requestCode == 0){
			Bundle extras = data.getExtras();
			if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);   
					bitmap = photo;
					if(photo != null) iv2.setImageBitmap(photo);
			}
		}else if(requestCode == 1){	
		    try {
		        Uri uri = data.getData();
		        String[] imgs = { MediaStore.Images.Media.DATA }; 
		        // managedQuery ties the cursor to this activity's lifecycle. Any exception while
		        // resolving or decoding is swallowed and leaves the preview as it was.
		        Cursor cursor = managedQuery(uri, imgs, null, null, null);
		        int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		        cursor.moveToFirst();
		        String img_url = cursor.getString(index);
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inSampleSize = 2;
		        bitmap = BitmapFactory.decodeFile(img_url,options);
		        if(bitmap != null) iv2.setImageBitmap(bitmap);		        
		    } catch (Exception e) {}  
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	// Overwrites the fixed background path with JPEG at quality 100; a failure to write it is told.
	public void saveMyBitmap(Bitmap mBitmap) {
		File f = new File("/sdcard/LoveLyric/indexbg");
		FileOutputStream fOut = null;
		try {
			// createNewFile does not make the LoveLyric directory, so the write needs that
			// directory to exist; FileOutputStream then truncates any existing file.
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		} catch (Exception e) {
			e.printStackTrace();
			Toast(getString(R.string.main_save_err));
		}

		// Flush and close have their own try, so a failure here is only logged and raises no
		// toast.
		try {
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			// The "menu" extra is set to "" on the launching intent, and that same intent goes
			// back with result code 5.
			getIntent().putExtra("menu", "");
            setResult(5, getIntent());
			finish();
            flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	public void onResume() {
        /**
         * 获取统计数据
         */
        Log.w(Conf.TAG, "MenuActivity.OnResume()"); //这句话仅仅用于标示当前Activity的生命周期
        super.onResume();
        // The StatService statistics calls are paired, onResume here and onPause below, each after
        // the matching super call.
        StatService.onResume(this);
    }

    public void onPause() {
        /**
         * 获取统计数据.
         */
    	Log.w(Conf.TAG, "MenuActivity.onPause()");   //这句话仅仅用于标示当前Activity的生命周期
        super.onPause();
        StatService.onPause(this);
    }
}

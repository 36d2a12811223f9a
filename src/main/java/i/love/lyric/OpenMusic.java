/*
 * Shows a selectable list of audio tracks from the device media store and returns the chosen file
 * path to the calling activity as the "musicpath" extra with result code 1. On creation it queries
 * every track, keeps only those that pass a minimum duration read by readMinDuration and a minimum
 * size from the "menu2_seekbar" preference, and binds them to the list through simple. Searching
 * rebuilds the list from titles containing the typed text, then starts a polling thread that
 * restores the full list once the search box is emptied. Paths chosen in BrowseMusic are forwarded
 * the same way.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"WorldReadableFiles","SdCardPath"})
public class OpenMusic extends Activity{
	private Button btnOpenMusic;
	private Button btnOpenMusicFolder;
	private AutoCompleteTextView s_auto;
	private Button s_btn;
	private LinearLayout lin;
	private ListView list;
	// Row maps for the list adapter, appended in step with data so a list position indexes both.
	private  ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
	private String s_str;
	// Running number shown in the "id" column; it is reset to 0 before every rebuild so rows
	// number from 1.
	private int row_num=0;
	// Keeps the polling thread in mrun looping; it is set false by the back key, an item click, a
	// path from BrowseMusic or once the handler restores the full list.
	private boolean polling = false;
	// Track file paths in list order, read by the click handlers using the clicked position.
	private List<String> data = new ArrayList<String>();
	private List<String> title = new ArrayList<String>();
	// Set when building the list throws, so the panel with the open-file buttons is shown even if
	// rows were bound.
	private boolean isShowOpMusic = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 Log.w(Conf.TAG, "FileMusic.OnCreate()");
		 super.onCreate(savedInstanceState);
		 // Resizes the layout for the soft keyboard and keeps it hidden at start so the search box
		 // does not open it.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		 if(Build.VERSION.SDK_INT >= 19) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		 }
		 setContentView(R.layout.layout_filemusic);
	     View v = findViewById(R.id.start_main_bg);
	     BitmapFactory.Options options = new BitmapFactory.Options();
	     // A sample size of 2 decodes the background at half its width and height, a quarter of
	     // the pixels.
	     options.inSampleSize = 2;
	     Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options );
	     BitmapDrawable bd = new BitmapDrawable( bm );
	     v.setBackgroundDrawable(bd);
	     SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
	     // Background opacity comes from a saved 0 to 255 value, 100 when the key has never been
	     // set.
	     v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek",100));
		 list = (ListView) findViewById(R.id.list);
		 s_auto = (AutoCompleteTextView)findViewById(R.id.s_auto);
		 s_btn = (Button)findViewById(R.id.s_btn);
		 btnOpenMusic = (Button)findViewById(R.id.btnOpenMusic);
		 btnOpenMusicFolder = (Button)findViewById(R.id.btn_open_folder);
		 lin = (LinearLayout)findViewById(R.id.Lin);

	   // The media store query needs mounted external storage; without it no rows are built and
	   // only a toast is shown.
	   if (this.existSDCard()) {
		  try {
		  this.Music_list();
		  } catch (Exception e) {
			isShowOpMusic = true;
		  }
	   } else{
		   Toast(this.getString(R.string.file_nosdcard));
	   }
	   
	   // The open-file panel is shown when listing failed or matched no tracks, so the user still
	   // has a way to pick a file.
	   if(isShowOpMusic == true || list.getCount() == 0){
		   lin.setVisibility(View.VISIBLE);
	   } else {
		   lin.setVisibility(View.GONE);
	   }
	   
	   ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, title);
	   s_auto.setAdapter(adapter);
		  
	   s_btn.setOnClickListener(new OnClickListener() {
		  public void onClick(View v) {
			 // Restarts row numbering so search results count from 1.
			 row_num = 0;
			 s_str = s_auto.getText().toString();
			try {
				S_Music_list();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Starts polling the search box every 100 ms, unless an earlier search already does;
			// see mrun and mhandler.
			if (!polling) {
				polling = true;
				new Thread(mrun).start();
			}
		  }// onClick()
		});

	   btnOpenMusic.setOnClickListener(new OnClickListener(){
		   public void onClick(View v) {
			   Intent processIntent = new Intent(OpenMusic.this, BrowseMusic.class);
			   // The layout id doubles as the request code that onActivityResult switches on.
			   startActivityForResult(processIntent,R.layout.layout_brosermusic);
		   }
	   });
	   
	   btnOpenMusicFolder.setOnClickListener(new OnClickListener(){
		   public void onClick(View v) {
			   Intent processIntent = new Intent(OpenMusic.this, BrowseMusic.class);
			   startActivityForResult(processIntent,R.layout.layout_brosermusic);
		   }
	   });
	   
	   list.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			polling = false;
			// data was appended in the same order as the rows, so the position arg2 selects the
			// matching path.
			getIntent().putExtra("musicpath",""+data.get(arg2));
			setResult(1,getIntent());
			finish();
		  }
		});
	   
	   list.setOnItemLongClickListener(new OnItemLongClickListener(){
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			String str = ""+data.get(arg2);
		    Toast(getString(R.string.main_file_path)+str);
			return true;
		}
	   });
	}// onCreate()
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case R.layout.layout_brosermusic:
			if(resultCode == 1){
				// Result code 1 from BrowseMusic carries a chosen path, which is passed straight
				// back to this activity's caller.
				polling = false;
				getIntent().putExtra("musicpath",data.getStringExtra("musicpath"));
				setResult(1,getIntent());
				finish();
			}
			break;
		}
	}

	public boolean existSDCard() {
		 if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		  return true;
		 } else{
		  return false;
		 }
	}
	
	// Rebuilds data, title and the rows from every track in the media store, sorted by title key,
	// then binds them.
	public void Music_list() throws Exception {
		  data.clear();
		  title.clear();
		  this.lstImageItem.clear();
		  
		  SharedPreferences sp1 = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
		  // Size threshold in kilobytes; with 500 only files larger than 512000 bytes are kept,
		  // with 0 any non-empty file.
		  int seekbar = sp1.getInt("menu2_seekbar",0);
		  
		  Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		  if (cursor.moveToFirst()) {
			  do {
				  HashMap<String, Object> map = new HashMap<String, Object>();

				  String music_title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				  String music_data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				  // Tracks whose artist is stored as "<unknown>" show the localized unknown-artist
				  // text instead.
				  String music_artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)).replace("<unknown>", getResources().getString(R.string.unkonwn_artist));
				  String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				  String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				  // A duration that cannot be parsed stays 0, so the track is kept only if
				  // readMinDuration returns 0 or less.
				  int duration = 0;
				  try{
					duration = Integer.parseInt(time);
				  }catch(Exception e){
					System.out.println("转换Int失败");
				  }
				  // Both filters must pass: the duration in milliseconds against readMinDuration,
				  // read again for each row, and the byte size against the threshold.
				  if(duration >= readMinDuration() && Integer.parseInt(size) > seekbar*1024) {
					 row_num++;
					 data.add(music_data);
					 title.add(music_title);
					 map.put("id", row_num);
					 map.put("title", music_title);
					 map.put("artist", music_artist);
					 this.lstImageItem.add(map);
				  } 
			  } while (cursor.moveToNext());
		  }
		  cursor.close();
		  simple();
	}//Music_list()
	
	// Same query and filters as Music_list, plus a title match against s_str; title then holds the
	// matching titles alone.
	public void S_Music_list() throws Exception {
		  data.clear();
		  title.clear();
		  this.lstImageItem.clear();
		  
		  SharedPreferences sp1 = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
		  int seekbar = sp1.getInt("menu2_seekbar",0);
		  
		  Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
		  if (cursor.moveToFirst()) {
			  do {
				  HashMap<String, Object> map = new HashMap<String, Object>();

				  String music_title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				  String music_data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				  String music_artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)).replace("<unknown>", getResources().getString(R.string.unkonwn_artist));
				  String time = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
				  String size = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
				  int duration = 0;
				  try{
					duration = Integer.parseInt(time);
				  }catch(Exception e){
					System.out.println("转换Int失败");
				  }
				  // indexOf is case-sensitive, so "love" does not match a title that only contains
				  // "Love".
				  if(duration >= readMinDuration() && Integer.parseInt(size) > seekbar*1024 && music_title.indexOf(s_str)!=-1) {//如果能搜到信息再加入序列
					 row_num++;
					 data.add(music_data);
					 title.add(music_title);
					 map.put("id", row_num);
					 map.put("title", music_title);
					 map.put("artist", music_artist);
					 this.lstImageItem.add(map);
				  } 
			  } while (cursor.moveToNext());
		  }
		  cursor.close();
		  simple();
	}//S_Music_list()

	// Binds id, title and artist of each row map to the three text views of the row layout.
	public void simple() throws Exception  {
		  SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem, R.layout.layout_list_1, new String[] { "id", "title","artist"}, new int[]{R.id.text,R.id.text1,R.id.text2});
		  list.setAdapter(saImageItems);
		  // Reaching this point means listing succeeded, so the flag from an earlier failure is
		  // cleared.
		  isShowOpMusic = false;
		 }

	// Runs off the UI thread and only posts messages, leaving all view work to mhandler on the
	// main thread.
	private Runnable mrun = new Runnable() {
	  public void run() {
	   while(polling) {
	    try {
	     Thread.sleep(100); // 线程暂停100毫秒
	     mhandler.sendMessage(mhandler.obtainMessage()); // 发送消息
	    } catch (InterruptedException e) {
	    }
	   }
	  }
	};// Runnable()

	@SuppressLint("HandlerLeak")
	Handler mhandler = new Handler() {
	  // Called every 100 ms while polling; when the search box is empty the full list is rebuilt
	  // and polling stops, otherwise nothing changes.
	  public void handleMessage(Message msg) {
	   super.handleMessage(msg);
	   try {
		   if(s_auto.getText().toString().length()==0){//返回
			   row_num = 0;
			   Music_list();
			   polling=false;
		   }
	   } catch (Exception e) {
	    // If the rebuild throws, it is tried once more and polling stops either way, so a failing
	    // query does not repeat every 100 ms.
	    row_num = 0;
		try {
		Music_list();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	    polling=false;
	   }
	  }// handleMessage()
	};// Handler
	
	// Reads the minimum duration as decimal text from the private file "gl.dat"; if the file
	// cannot be opened the value stays "0" and no track is excluded by duration.
	public int readMinDuration(){
		String str = "0";
		try {
		  InputStream is=this.openFileInput("gl.dat");
		  byte[] buffer1=new byte[100];
		  int n=is.read(buffer1);
		  is.close();
		  // Only the first read is used, at most 100 bytes, decoded as UTF-8.
		  str=new String(buffer1, 0, n, "utf-8");
		 }catch (IOException e){
		  
		}	
		return Integer.parseInt(str);
	 }
	
	@SuppressLint("ShowToast")
	public void Toast(String str){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	  // Back stops the polling thread before closing without setting a result; Menu opens
	  // BrowseMusic and then still passes the key to the default handling.
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		   if(keyCode==KeyEvent.KEYCODE_BACK){
			   polling = false;
			   finish(); 
			   return true; 
		   }else if(keyCode==KeyEvent.KEYCODE_MENU){
			   Intent processIntent = new Intent(OpenMusic.this, BrowseMusic.class);
			   startActivityForResult(processIntent,R.layout.layout_brosermusic);
			}
		   return super.onKeyDown(keyCode, event); 
	   } 
	  
	  @Override
	  public void onResume() {
		  Log.w(Conf.TAG, "FileMusic.OnResume()");
		  super.onResume();
		  // Resume and pause are both reported to StatService so it can pair them for this screen.
		  StatService.onResume(this);
	  }
	  
	  @Override
	  public void onPause() {
		  Log.w(Conf.TAG, "FileMusic.onPause()");
		  super.onPause();
		  StatService.onPause(this);
	  }
	
}

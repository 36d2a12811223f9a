/*
 * Main screen of a music player used to make and save timed lyrics. Buttons open child activities
 * that pick a music file, pick a lyric file, edit lyrics or pick a save folder, and
 * onActivityResult routes each reply by its request code. The chosen path lives in musicpath and
 * is played through mp, while the lyric text lives in str_Lyric and is handed to LyricView for
 * parsing. After a song is picked, a background loop asks mhandler every 100 ms to refresh the
 * time label and seek bar. Saving rebuilds lyrics from LyricView's parsed list or writes str_Lyric
 * to one of several folders, named after the music file.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.mobstat.StatService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.apache.http.util.EncodingUtils;

@SuppressLint("SdCardPath")
@SuppressWarnings({"deprecation", "static-access", "unused"})
public class MainActivity extends Activity implements View.OnClickListener{
	// Root background view, whose image and alpha are set in onCreate and again after the menu
	// activity returns code 5.
	private View view;
	
	private Button main_openmusic;
	private Button main_openlyric;
	private Button main_savelyric;
	private Button main_musicplayer_start;//播放|暂停
	private Button main_musicplayer_next;//快进
	private Button main_musicplayer_front;//快退
	private Button main_btn_lyric;//歌词制作
	private TextView main_musicpath;//歌曲名+路径
	private TextView main_musictimes;//当前时间
	private TextView main_musictimez;//总共时间
	private TextView main_lyric_onf;
	private TextView main_lyric_type;
	
	//显示歌曲名和歌手自定义控件
	private MainTitleView main_player_title;
	private MainArtistView main_player_artist;
	
	// Starts empty, and the lyric-making button and the save dialog treat an empty value as "no
	// song chosen"; set only when OpenMusic returns code 1.
	private String musicpath="";
	private String lyricpath;
	// Raw lyric text, either read from a file or returned by the lyric editor; the save options
	// compare it with "" to detect that no lyric is loaded.
	private String str_Lyric="";
	
	private MusicPlayer mp;
	private SeekBar sb;
	
	// Cleared when the user confirms exit from the back-key dialog or the screen is destroyed,
	// which ends main_Thread's loop.
	private boolean main_run=true;//播放时刷新线程的开关
	private Thread th;
	// Runs off the UI thread and only posts empty messages, so all widget updates happen in
	// mhandler; it is started when the first music file is chosen.
	public Runnable main_Thread = new Runnable(){
	      public void run(){
	    	while(main_run){
   			 try{
   				 Thread.sleep(100); 
	             Message msg=mhandler.obtainMessage();
	             mhandler.sendMessage(msg);

   		         }catch (InterruptedException e){   }
   		 	}
	    	  }
	};
	
	// Created while the activity is constructed on the main thread, so handleMessage runs there
	// and may touch views; each tick copies mp's current position to the label and seek bar.
	@SuppressLint("HandlerLeak") Handler mhandler = new Handler(){
       @Override
       public void handleMessage(Message msg) {
	     super.handleMessage(msg);
	     //--------------播放时间进度--------------------
	     main_musictimes.setText(ToString.ToStringTime(mp.getPlayer_CurPos()));
	     // Setting progress here also fires onProgressChanged, which passes the same value on to
	     // mp.setSeekBar_Seek.
	     sb.setProgress(mp.getPlayer_CurPos());
	     
	     //--------------播放完成后初始化--------------------
	     if(mp.getIsStop()){
	    	 main_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_start_bg);
	    	 sb.setProgress(0);
	    	 main_musictimes.setText("0:00");
	     }
       }
	};
	
    @SuppressWarnings("deprecation")
	@Override
	@SuppressLint("WorldReadableFiles")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar is requested only from API 19 onward.
        if (Build.VERSION.SDK_INT >= 19) {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } 
        
        Utils.logStringCache = Utils.getLogText(getApplicationContext());
        
        Resources resource = this.getResources();  
        String pkgName = this.getPackageName();
        
        setContentView(R.layout.layout_main);
        view = findViewById(R.id.start_main_bg);
        
    	// An inSampleSize of 2 halves each dimension of the decoded image, so a 1080x1920 file
    	// becomes 540x960, a quarter of the pixels.
    	BitmapFactory.Options options=new BitmapFactory.Options();
    	options.inSampleSize=2;
    	Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options);
		BitmapDrawable bd = new BitmapDrawable(bm);
		view.setBackgroundDrawable(bd);
		
		SharedPreferences sp = this.getSharedPreferences("PlayerInfo",MODE_PRIVATE);
        // The stored alpha is read from the "PlayerInfo" preferences with a default of 100 on
        // Drawable's 0–255 scale.
        view.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100)); 
        
        // mp is created before the listeners are registered because every playback button and the
        // seek bar call it directly.
        mp=new MusicPlayer(MainActivity.this);//获得MusicPlayer的引用
        
        //find
        main_openmusic = (Button)findViewById(R.id.main_openmusic);
        main_openlyric = (Button)findViewById(R.id.main_openlyric);
        main_savelyric = (Button)findViewById(R.id.main_savelyric);
        main_musicplayer_start = (Button)findViewById(R.id.main_musicplayer_start);
        main_musicplayer_next = (Button)findViewById(R.id.main_musicplayer_seeknext);
        main_musicplayer_front = (Button)findViewById(R.id.main_musicplayer_seekfront);
        main_btn_lyric = (Button)findViewById(R.id.main_lyric_btn_zhizuo);
        main_musicpath = (TextView)findViewById(R.id.main_music_view_path);
        main_musictimes = (TextView)findViewById(R.id.main_musictimes);
        main_musictimez = (TextView)findViewById(R.id.main_musictimez);
        main_lyric_onf = (TextView)findViewById(R.id.main_lyric_onf);
        main_lyric_type = (TextView)findViewById(R.id.main_lyric_type);
        
        main_player_title  = (MainTitleView)findViewById(R.id.i_love_lyric_MainTitleView);
        main_player_artist = (MainArtistView)findViewById(R.id.i_love_lyric_MainArtistView);
        
        sb = (SeekBar)findViewById(R.id.musicplayerSeekBar);
        
        //reg
        main_openmusic.setOnClickListener(this);
        main_openlyric.setOnClickListener(this);
        main_savelyric.setOnClickListener(this);
        main_musicplayer_start.setOnClickListener(this);
        main_musicplayer_next.setOnClickListener(this);
        main_musicplayer_front.setOnClickListener(this);
        main_btn_lyric.setOnClickListener(this);
        
    	// Lyric status starts as "off" with type "lyric/null" until a lyric file returns with code
    	// 2.
    	main_lyric_onf.setText(R.string.main_lyric_off);//lyric or View.GONE
    	main_lyric_type.setText("lyric/null");//lrc or kuge or other
        
    	//SeekBar_listener
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
        	@Override
        	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        		// Called for user drags and for the handler's programmatic updates alike, so every
        		// refresh tick also reaches mp.
        		mp.setSeekBar_Seek(progress);
        	}
        	@Override
        	public void onStartTrackingTouch(SeekBar arg0) {
        	}
        	@Override
        	public void onStopTrackingTouch(SeekBar arg0){
        		// The no-argument overload is called once when the user lifts their finger from
        		// the seek bar.
        		mp.setSeekBar_Seek();
        	}
        });
        
        // Push setup is wrapped so any failure is only printed and the screen still loads.
        try {
        	 // The API key is read through Utils.getMetaValue under the name "api_key".
        	 PushManager.startWork(getApplicationContext(),
        			0,Utils.getMetaValue(this, "api_key"));
        	 // Push: 以下代码片段是演示如何在通知栏自定义Notification布局
        	 CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
        			getApplicationContext(),
 					resource.getIdentifier( "notification_custom_builder", "layout",pkgName),
 					resource.getIdentifier("notification_icon", "id", pkgName),
 					resource.getIdentifier("notification_title", "id", pkgName),
 					resource.getIdentifier("notification_text", "id", pkgName));
        	 
        	 cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        	 cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        	 cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        	 // Resource IDs are looked up by name at run time instead of through R constants.
        	 cBuilder.setLayoutDrawable( resource.getIdentifier("simple_notification_icon", "drawable",pkgName));
        	 PushManager.setNotificationBuilder(this, 1, cBuilder);
        	 
         } catch (Exception e) {
         	e.printStackTrace();
        }
        
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty; the menu key is
        // handled in onKeyDown instead.
        return true;
    }
    
    @Override
	public void onClick(View v) {
		if(v == main_openmusic){
			Intent processIntent = new Intent(MainActivity.this,OpenMusic.class);
			// Layout IDs double as request codes so onActivityResult can tell the replies apart.
			startActivityForResult(processIntent, R.layout.layout_filemusic);
		}
		
		if(v == main_openlyric){
			Intent processIntent = new Intent(MainActivity.this,OpenLyric.class);
			startActivityForResult(processIntent, R.layout.layout_filelyric);
		}

		if(v == main_musicplayer_start){
			if (!mp.getPlayer_isPlay()) {
				// Play, seek forward and seek back check the path label's text length rather than
				// the musicpath field.
				if(main_musicpath.length()!=0){
					mp.setPlayer_Start();
					main_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_pause_bg);
				}else{
					Toast(getString(R.string.main_nousicpath));
				}
			} else {
				mp.setPlayer_Pause();
				main_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_start_bg);
			}
		}
		
		if(v == main_musicplayer_next){
			if(main_musicpath.length()!=0){
				// Each seek button moves playback by 5000 ms, forward here and back in the branch
				// below.
				mp.setPlayer_SeekNext(5000);
			}else{
				Toast(getString(R.string.main_nousicpath));
			}
		}
		
		if(v == main_musicplayer_front){
			if(main_musicpath.length()!=0){
				mp.setPlayer_SeekFront(5000);
			}else{
				Toast(getString(R.string.main_nousicpath));
			}
		}

		if(v == main_btn_lyric){
			// Playback is paused before the editor opens, and the editor receives both the current
			// lyric text and the song path.
			if(musicpath.length()!=0){
				if(mp.getPlayer_isPlay()){
					mp.setPlayer_Pause();
					main_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_start_bg);
				}
				Intent intent = new Intent(MainActivity.this,LyricZhizuo.class);
		            intent.putExtra("strlrc", str_Lyric);// intent携带歌词过去
		            intent.putExtra("musicpath", musicpath);//歌曲路径
		            startActivityForResult(intent, R.layout.layout_lyric_zhizuo);
			}else{
				Toast(getString(R.string.filemusic_xzmusic));
			}
			
		}
		if(v == main_savelyric){
			save_Lyric();
			}
		
	}
    
    // Shows a four-item list, and the chosen position decides the target: index 0 and 1 write
    // str_Lyric to two fixed folders, 2 writes a rebuilt lyric, and 3 opens SaveLyric to pick a
    // folder.
    public void save_Lyric(){
    	 ArrayList<HashMap<String,Object>> lstImageItem = new ArrayList<HashMap<String,Object>>();
    	 
    	final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
	    dlg.show();
	    Window window = dlg.getWindow();
	    window.setContentView(R.layout.layout_main_dialog);
	    ListView lv = (ListView) window.findViewById(R.id.main_dialog_list);
	    
	    HashMap<String, Object> item1 = new HashMap<String, Object>();  
	    item1.put("item", getString(R.string.main_dialog_item1));  
	    lstImageItem.add(item1); 
	    HashMap<String, Object> item2 = new HashMap<String, Object>();   
	    item2.put("item", getString(R.string.main_dialog_item2));  
	    lstImageItem.add(item2); 
	    HashMap<String, Object> item3 = new HashMap<String, Object>();   
	    item3.put("item", getString(R.string.main_dialog_item3));  
	    lstImageItem.add(item3); 
	    HashMap<String, Object> item4 = new HashMap<String, Object>();   
	    item4.put("item", getString(R.string.main_dialog_item4));  
	    lstImageItem.add(item4); 
	     
	    SimpleAdapter saImageItems = new SimpleAdapter(MainActivity.this, 
	          lstImageItem,
	          R.layout.layout_main_dialog_item,   
	          new String[] {"item"}, 
	          new int[] {R.id.dialog_item}  
	    );  
	     
	    lv.setAdapter(saImageItems);
	    
	    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	    	{
	    		// A missing lyric is checked before a missing song path, and each gets its own
	    		// toast before the dialog closes.
	    		if(!"".equals(str_Lyric)){
	    			if(!"".equals(musicpath)){
	    	    		
	    				File f = new File(musicpath);
	    				String filename = getFileName(f);
	    				// The name is cut at its first dot, so "song.mp3" gives "song" and
	    				// "a.b.mp3" gives "a"; that stem names the .lrc file.
	    				filename = filename.replace(".", "@");
	    				String[] parts= filename.split("@");

	    	    		if(position==0){//保存lrc到/sdcard/LoveLyric/lyric
	    	    			boolean boo = FileSave_Lyric("/sdcard/LoveLyric/lyric/"+parts[0]+".lrc",str_Lyric);
	    	    			if(boo){
	    	    				Toast(getString(R.string.main_save_ok)+"/sdcard/LoveLyric/lyric/"+parts[0]+".lrc");
	    	    			}else{
	    	    				Toast(getString(R.string.main_save_err));
	    	    			}
	    	    			dlg.cancel();
	    	    			return;
	    	    		}
	    	    		if(position==1){//保存lrc到/sdcard/ttpod/lyric
	    	    			boolean boo = FileSave_Lyric("/sdcard/ttpod/lyric/"+parts[0]+".lrc",str_Lyric);
	    	    			if(boo){
	    	    				Toast(getString(R.string.main_save_ok)+"/sdcard/ttpod/lyric/"+parts[0]+".lrc");
	    	    			}else{
	    	    				Toast(getString(R.string.main_save_err));
	    	    			}
	    	    			dlg.cancel();
	    	    			return;
	    	    		}
	    	    		if(position==2){
	    	    			String str="";
	    	    			// Rebuilds the text line by line from LyricView's parsed entries,
	    	    			// prefixing each with a tag from KuGou_Lrc instead of using str_Lyric.
	    	    			for(int i=0;i<LyricView.getIsl().getLrcAll().size();i++){//取出所有歌词
	    	    				str+=KuGou_Lrc(LyricView.getIsl().getLrcAll().get(i).getTime())+LyricView.getIsl().getLrcAll().get(i).getLrcTxt()+"\n";
	    	    			}
	    	    			int open=0;
	    	    			int close=0;
	    	    			
	    	    			// Each pass removes the span from the first '<' to the first '>', so
	    	    			// "[00:01.00]<0,300>hi" becomes "[00:01.00]hi"; the loop stops when
	    	    			// either sign is missing or a '>' comes before the first '<'.
	    	    			while(true) {//去除<>之间的多余文字，没有成对的<>时结束循环
	    	    				open=str.indexOf("<");
	    	    				close=str.indexOf(">");
	    	    				if(open>=0&&close>=0&&close>=open){
	    	    					str=str.substring(0, open)+str.substring(close+1,str.length());
	    	    				}else{
	    	    					break;
	    	    				}
	    	            	}
	    	    			
	    	    			boolean boo = FileSave_Lyric("/sdcard/kugou/lyrics/"+parts[0]+".lrc",str);
	    	    			if(boo){
	    	    				// An existing .krc file with the same stem is deleted only after
	    	    				// the .lrc is written successfully.
	    	    				if((new File("/sdcard/kugou/lyrics/"+parts[0]+".krc")).exists()){
	    	    					(new File("/sdcard/kugou/lyrics/"+parts[0]+".krc")).delete();
	    	    				}
	    	    				Toast(getString(R.string.main_save_ok)+"/sdcard/kugou/lyrics/"+parts[0]+".lrc");
	    	    			}else{
	    	    				Toast(getString(R.string.main_save_err));
	    	    			}
	    	    			dlg.cancel();
	    	    			return;
	    	    		}
	    	    		if(position==3){
	    	    			Intent processIntent = new Intent(MainActivity.this,SaveLyric.class);
	    	    			// Only opens SaveLyric here; the write happens later in
	    	    			// onActivityResult when it returns code 4.
	    	    			startActivityForResult(processIntent, R.layout.layout_savelyric);
	    	    			dlg.cancel();
	    	    			return;
	    	    		}
	    			}else{
	    				Toast(getString(R.string.main_save_nullpatn));
	    			}
	    			
	    		}else{
	    			Toast(getString(R.string.main_save_nulllyric));
	    		}
	    		
	    		// Reached only when a check above fails, since each saving branch closes the
	    		// dialog and returns itself.
	    		dlg.cancel();
	    		
	    	}
	    		
	    });
    }
    
    // Builds a "[mm:ss.cc]" tag from milliseconds: for 83450, totalSeconds is 83, totalMinutes is
    // 1, second is 23, minute is 1 and ms is 83450 − 83 × 1000 = 450, so the result is
    // "[01:23.45]".
    public String KuGou_Lrc(long time) {
		String str = "";
		long totalSeconds = time / 1000;
		int totalMinutes = (int) totalSeconds / 60;
		// Minutes, seconds and the hundredths ms/10 are zero-padded below 10.
		int second = (int) totalSeconds % 60;
		int minute = totalMinutes % 60;
		int ms = (int) time - (int) totalSeconds * 1000;

		if (ms < 0) {
			second = second - 1;
			ms += 1000;

			if (second < 0) {
				minute = minute - 1;
				second += 60;
			} else {
				String mm, ss;

				if (minute < 10)// 拼成字符
					mm = "0" + minute;
				else
					mm = "" + minute;

				if (second < 10)
					ss = "0" + second;
				else
					ss = "" + second;
			}
			if (minute < 0)
				str = "[00:00.00]";
		} else {
			String mm, ss;

			if (minute < 10)// 拼成字符
				mm = "0" + minute;
			else
				mm = "" + minute;

			if (second < 10)
				ss = "0" + second;
			else
				ss = "" + second;
			str = "[" + mm + ":" + ss + "." + (ms/10 < 10 ? "0" : "") + ms/10 + "]";
		}
		return str;
	}
    
    // Deletes any existing file, then opens it in append mode, so the new text replaces the old
    // one; a newline is added after it, and the result is false only when an IOException is
    // thrown.
    public boolean FileSave_Lyric(String str,String strlrc){//保存歌词
    	File file = new File(str);
    	dele(file);
    	String path = ""+file;
    	boolean boo = true;
    	FileWriter mFileWriter = null;
    	try {
		 mFileWriter = new FileWriter(path,true);
		 BufferedWriter mbw = new BufferedWriter(mFileWriter);
		 mbw.write(strlrc); 
		 mbw.newLine();
		 mbw.flush();//刷新该流的缓冲
		 mbw.close();
		 mFileWriter.close();
		 } catch (IOException e) {
			 e.printStackTrace();
			 boo = false;
			 // The file is closed on a failed write too.
			 try {
				 if (mFileWriter != null) mFileWriter.close();
			 } catch (IOException e1) {
			 }
			 }
		return boo;
    }
    
    // Resolves the absolute path first and returns only its last name, with its extension.
    public String getFileName(final File file) {//文件或者文件夹的名字
    	File file1 = new File(file.getAbsolutePath());
    	return file1.getName();
    }
    
    // Returns true whenever the file is non-null and delete() does not throw, without checking
    // delete()'s own result; FileSave_Lyric ignores the value.
    public boolean dele(final File file) {
    //删除文件
    boolean boo = false;
    if (file != null) {
        try {
		             file.delete();
		             boo = true;
		        } catch (Exception e) {
		        	boo = false;
		        	e.printStackTrace();
		        }
    }
    return boo;
}
    // Parsing is delegated to LyricView, and any exception is left to the callers in
    // onActivityResult, which show a parse-error toast.
    public void Lyric_jiexi(String strlrc) throws Exception{
    	LyricView.setIShowLyric(strlrc);
   }
    
    // Splits "mm:ss.xx" on ':' and '.' and scales the fraction by its width: "01:23.45" gives 60000
    // + 23000 + 450 = 83450, "01:23.456" adds 456, "01:23.05" adds 50 and "01:23.5" adds 500.
    public int ToTime(String str){//前面转过字符串,字符串的时间转换成毫秒
    	String []str1;
    	int time=0;
    	str=str.replace(":", "@");
    	str=str.replace(".", "@");
    	str1=str.split("@");
    	if(str1[2].length()>=3)
    		time=Integer.parseInt(str1[0])*60*1000+Integer.parseInt(str1[1])*1000+Integer.parseInt(str1[2]);
    	else if(str1[2].length()==2)
    		time=Integer.parseInt(str1[0])*60*1000+Integer.parseInt(str1[1])*1000+Integer.parseInt(str1[2])*10;
    	else if(str1[2].length()==1)
    		time=Integer.parseInt(str1[0])*60*1000+Integer.parseInt(str1[1])*1000+Integer.parseInt(str1[2])*100;
    	return time;
    }
    
    public boolean isNumber(String str){//是否是数字
    	// The '*' also matches an empty string, so "" counts as a number.
    	Pattern pattern=Pattern.compile("[0-9]*");				 
    	return pattern.matcher(str).matches();	
    }
    
    public String readFileSdcard(String fileName)throws Exception
	{
		String res = "";
		
	     SharedPreferences sp = getSharedPreferences("PlayerInfo",MODE_PRIVATE);
	     // The encoding comes from the "menu4_lrctype" preference; "Auto" is resolved by
	     // FileReader.getEncoding(), which reports the reader's default charset rather than
	     // inspecting the file.
	     String lrctype=sp.getString("menu4_lrctype", "Auto");//默认Auto
	     
	     if("Auto".equals(lrctype)){
	    	 FileReader fr = new FileReader(new File(fileName));//可以得到格式
			 lrctype=fr.getEncoding();
			 fr.close();
	     }
		
		// The whole file is read into one buffer sized by available() and decoded with the chosen
		// charset name.
		FileInputStream fin = new FileInputStream(fileName);
		
		int length = fin.available();   
		byte[] buffer = new byte[length];   
		fin.read(buffer);    
		res = EncodingUtils.getString(buffer, lrctype);

		fin.close();
		
		return res;
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	switch(requestCode){
    	case R.layout.layout_filemusic://OpenMusic
    		// Code 1 from OpenMusic loads the file into mp before the seek bar maximum and total
    		// time are read from it.
    		if(resultCode==1){
    			musicpath=data.getStringExtra("musicpath");
    			main_musicpath.setText(musicpath);
    			mp.setPlayer_File(musicpath);
    			main_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_start_bg);
    			
    			sb.setMax(mp.getMax());//max time
    			sb.setProgress(mp.getPlayer_CurPos());//current time
    			main_musictimez.setText(ToString.ToStringTime(mp.getMax()));//show max time
    			
    			String title="err";
    			String artist="err";
    			String album="err";
    			
    			Cursor cursor = null;
    			try{
    				ContentResolver resolver = getContentResolver();
        			// Queries every audio entry on external storage and compares each DATA path
        			// with musicpath, ignoring case; a match fills in title, artist and album.
        			cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.TITLE_KEY);
        			
        			if (cursor.moveToFirst() == true) {
        				do{
        					String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
        					if(path.equalsIgnoreCase(musicpath)){
        						 title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
        						 artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
        						 album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
        						 
        						 {//替换<unknown>为未知艺术家多语言
     				                String str_artist=getResources().getString(R.string.unkonwn_artist);
     				                // Replaces the store's "<unknown>" artist text with the
     				                // localized unknown-artist string.
     				                artist=artist.replace("<unknown>", str_artist);
     			                }
        						 
        						 main_player_title.setTitle(title);
        						 main_player_artist.setArtist(artist+" · "+album);
        					}
                        } while (cursor.moveToNext() == true);
        			}
    			}catch(Exception e){
    				Toast(getString(R.string.main_nomusicinfo));
    			}finally{
    				if(cursor != null) cursor.close();
    			}
    			
    			//如果没有搜索到歌曲信息
    			if(title=="err"){
    				File f = new File(musicpath);
    				title=getFileName(f);
    				title=title.substring(0,getFileName(new File(musicpath)).length()-4);//去掉.mp3 等
    				album="未知专辑";
    				try{
    					String[] parts= title.split("-");
    					artist=parts[0];
    					album=parts[1];
    				}catch(Exception e){
    					artist="未知艺术家";
    				}
    			}
    			
    			// Any store-derived title and artist are written again here, now joined by "·"
    			// without spaces.
    			main_player_title.setTitle(title);
				main_player_artist.setArtist(artist+"·"+album);
    			
				// Starts the 100 ms refresh loop that drives mhandler, once for all songs.
				if(th == null){
					th = new Thread(main_Thread);
					th.start();//启动线程，刷新当前时间和进度条
				}
    		}
    		break;
    	case R.layout.layout_filelyric:
    		if(resultCode==2){
    			lyricpath=data.getStringExtra("lrcpath");
    			try {
    				// A file that cannot be read leaves the lyric, its status and its view as
    				// they were, and says so.
    				str_Lyric = readFileSdcard(lyricpath);
    			} catch (Exception e1) {
    				e1.printStackTrace();
    				Toast(getString(R.string.main_lyric_jiexi_error));
    				break;
    			}
    			main_lyric_onf.setText(R.string.main_lyric_on);
    			String lrcName=""+new File(lyricpath).getName();
    			// The lyric type label uses the piece after the first dot, so "song.lrc" shows
    			// "lyric/lrc".
    			String[] str = lrcName.replace(".", "@").split("@");
    			main_lyric_type.setText("lyric/"+str[1]);
    			
    			try {
    				Lyric_jiexi(str_Lyric);
    			} catch (Exception e) {
    				e.printStackTrace();
    				Toast(getString(R.string.main_lyric_jiexi_error));
    			}
    		}
    		break;
    	case R.layout.layout_lyric_zhizuo:
    		if(resultCode==3){
    			// Code 3 brings back the edited raw lyric, which replaces str_Lyric and is parsed
    			// again for display.
    			str_Lyric = data.getStringExtra("strlyric");//原始歌词
    			try {
    				Lyric_jiexi(str_Lyric);//歌词格式化
    			} catch (Exception e) {
    				e.printStackTrace();
    				Toast(getString(R.string.main_lyric_jiexi_error));
    			}
    		}
    		break;
    	case R.layout.layout_menu:
    		// Code 5 from the menu reloads the background image and its alpha, since the menu may
    		// have changed either.
    		if(resultCode==5){
    	        BitmapFactory.Options options=new BitmapFactory.Options();
    	    	options.inSampleSize=2;
    	    	Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options);
    			BitmapDrawable bd = new BitmapDrawable(bm);
    			view.setBackgroundDrawable(bd);
    			
    			SharedPreferences sp = this.getSharedPreferences("PlayerInfo",MODE_PRIVATE);
    	        view.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));
    		}
    		break;
    	case R.layout.layout_savelyric:
			// Code 4 carries the chosen folder in "lrcpath"; the file name stem is cut at the
			// first dot as in save_Lyric.
			if(resultCode==4){
				String path = data.getStringExtra("lrcpath");
				File f = new File(musicpath);
				String filename = getFileName(f);
				filename = filename.replace(".", "@");
				String[] parts= filename.split("@");
				boolean boo = FileSave_Lyric(path+"/"+parts[0]+".lrc",str_Lyric);
				if(boo){
					Toast(getString(R.string.main_save_ok)+path+"/"+parts[0]+".lrc");
				}else{
					Toast(getString(R.string.main_save_err));
				}
			}
    		break;
    	default:
    		// Any other request code only shows "error".
    		Toast("error");
    	    break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Back is consumed by returning true, so the activity closes only through the dialog's yes
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {   
        	final AlertDialog dlg = new AlertDialog.Builder(MainActivity.this).create();
     	    dlg.show();
     	    Window window = dlg.getWindow();
     	    window.setContentView(R.layout.layout_main_dialog_exit);
     	    Button yes = (Button)window.findViewById(R.id.yes);
     	    yes.setOnClickListener(new View.OnClickListener() {
     			
     			public void onClick(View arg0) {
     				// Exit stops playback if it is running, calls LyricView.clearIsl(), ends the
     				// refresh loop through main_run and then finishes.
     				if(mp.getPlayer_isPlay())
     				mp.setPlayer_Stop();
     				LyricView.clearIsl();
     				main_run=false;
     				dlg.cancel();
     				finish();
     			}
     		});
     	   Button no = (Button)window.findViewById(R.id.no);
     	   no.setOnClickListener(new View.OnClickListener() {
     			public void onClick(View arg0) {
     				dlg.cancel();
     			}
     		});
     	   return true;
        } else if(keyCode == KeyEvent.KEYCODE_MENU){
        	// The menu key opens MenuActivity with the layout_menu request code and still falls
        	// through to the default key handling.
        	Intent processIntent = new Intent(MainActivity.this,MenuActivity.class);
 			startActivityForResult(processIntent, R.layout.layout_menu);
        }
        return super.onKeyDown(keyCode, event);
	}
    
    @Override
	public void onResume() {//activity被重新显示到窗口前，代表性的如用户点击手持设备的Home键，重新打开该程序
		Log.w(Conf.TAG,"LyricZhizuo.OnResume()");
		super.onResume();
        // StatService.onResume here and StatService.onPause below are called as a pair, so each
        // visit of the screen is recorded.
        StatService.onResume(this);
     }
  
    @Override
	public void onPause() {//手持设备“Home”键，或“关机”
		Log.w(Conf.TAG,"LyricZhizuo.onPause()");
		super.onPause();
		StatService.onPause(this);
	}
    
    @Override
    protected void onDestroy() {
    	main_run=false;
    	super.onDestroy();
    }
    
    // Every message on this screen is shown through this helper as a long toast.
    public void Toast(String str){
    		Toast.makeText(MainActivity.this,str , Toast.LENGTH_LONG).show();
    }
}

/*
 * Lets the user walk the device's folders and pick an audio file, which goes back to the caller as
 * the result. browseTo is the single entry for every move: folders go through the filter into
 * openFolder, which rebuilds listMap and the adapter, while files go to openFile. The path label
 * text_path is shared state: item clicks, refresh and the up step all rebuild paths from it, and
 * browseTo sets it only after a folder lists. startPath marks the top, where up or Back closes the
 * screen instead of climbing higher.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale") public class BrowseMusic extends Activity implements View.OnClickListener 
{
	/**
	 * Top of the browsing tree; browseToRoot or the fallback branch in onCreate overwrite this
	 * before upOneLevel compares the label against it.
	 */
	private String startPath = "//sdcard";
	private TextView text_path;
	private ListView file_list;
	
	private ImageButton ref;
	private ImageButton up;

	/**
	 * Rows backing the adapter, folders first and then files; its index order is the list position
	 * an item click receives.
	 */
	private List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_brosermusic);
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			Window localWindow = getWindow();
			localWindow.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);		
		} 
		
		View v = findViewById(R.id.start_main_bg);
		
		BitmapFactory.Options options = new BitmapFactory.Options();    
		options.inSampleSize = 2;
		// Same half-size background and stored opacity setup as the about screen.
		Bitmap bm = BitmapFactory.decodeFile("//sdcard//LoveLyric//indexbg", options);
		 
		BitmapDrawable bd = new BitmapDrawable(bm);
		v.setBackgroundDrawable(bd);
		
		SharedPreferences sp = this.getSharedPreferences("PlayerInfo", MODE_PRIVATE);
		v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));
		
		text_path = (TextView) findViewById(R.id.main_print_path);
		file_list = (ListView) findViewById(R.id.main_file_list);
		
		ref = (ImageButton) findViewById(R.id.main_file_ref);
		up = (ImageButton) findViewById(R.id.main_file_up);

		if (existSDCard()) 
		{
			browseToRoot();
		}
		else 
		{
			// Without mounted external storage, browsing starts at a second card path instead. Any
			// failure there is only logged. startPath is written as File shows it, with one slash.
			Toast(getString(R.string.file_nosdcard));
			try 
			{
				startPath = "/sdcard1";
				browseTo(new File(startPath));
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Position maps straight into listMap because openFolder gives that same list to
				// the adapter. The new path joins the label text and the row name, so it relies on
				// browseTo having set the label to the listed folder.
				HashMap<String, Object> map = listMap.get(position);
				String str = "/" + map.get("file_name");
				File clickedFile = new File(text_path.getText() + str);
				browseTo(clickedFile);
			}
		});
		ref.setOnClickListener(this);
		up.setOnClickListener(this);
	}

	public void onClick(View arg0)
	{
		// Refresh lists the label's folder again; up climbs one level or closes at the top.
		if (arg0 == ref) 
		{
			try 
			{
				browseTo(new File(text_path.getText().toString()));
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Toast(getString(R.string.file_nosdcard));
			}
		}
		if (arg0 == up) 
		{
			try 
			{
				upOneLevel();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	public boolean existSDCard() 
	{
		// True only for MEDIA_MOUNTED; a read-only mount or a removed card counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
	}
	
	public void Toast(String str) 
	{
		Toast.makeText(BrowseMusic.this, str, Toast.LENGTH_LONG).show();
	}

	private void browseToRoot()
	{
		File file = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) 
		{
			String str = Environment.getExternalStorageDirectory().toString();
			// Removing "storage" shortens the string only if it occurs, so this is a contains
			// test: "/storage/emulated/0" has 19 characters and 12 after removal, which picks
			// "/storage".
			if (str.replace("storage", "").length() < str.length()) 
			{
				file = new File("/storage");
			} 
			else
			{
				file = new File("/sdcard");
			}
			// startPath gets the same root so upOneLevel stops here.
			startPath = file.toString();
		} 
		else
		{
			Toast.makeText(this, getString(R.string.file_nosdcard), Toast.LENGTH_LONG).show();
		}

		try
		{
			browseTo(file);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Toast(getString(R.string.file_nosdcard));
		}
	}
	
	public void browseTo(File file) 
	{
		if (file.isDirectory()) 
		{
			// The listing keeps only directories and names ending in an Audio array suffix. The
			// path label is updated after the list is rebuilt; a folder that cannot be read keeps
			// the current listing and only shows a message.
			File[] files = file.listFiles(fileFilter);
			if (files == null)
			{
				Toast(getString(R.string.file_nosdcard));
				return;
			}
			openFolder(files);
			text_path.setText(file.getAbsolutePath());
		}
		else 
		{
			// Files that pass the filter reach openFile, which returns only audio paths to the
			// caller.
			openFile(file);
		}

	}
	/**
	 * Directories pass inside the loop, so with an empty Audio array nothing passes, not even
	 * folders. The name is lowercased but the endings are not, so an ending with capitals never
	 * matches.
	 */
	public FileFilter fileFilter = new FileFilter() 
	{
		@SuppressLint("DefaultLocale")
		public boolean accept(File file) 
		{
			boolean result = false;
			String tmp = file.getName().toLowerCase();
			String[] endings = getResources().getStringArray(R.array.Audio);

			for (String aEnd : endings)
			{
				if (tmp.endsWith(aEnd) || file.isDirectory()) 
				{
					result = true;
					break;
				}
			}
			return result;
		}
	};


	public void openFolder(File[] path)
	{
		// Clearing first drops the previous folder's rows; folders go straight into listMap and
		// files wait in listFileMap until both are sorted.
		listMap.clear();
		List<String> listPath = new ArrayList<String>();
		for (File f : path)
		{
			listPath.add(f.toString());
		}

		List<HashMap<String, Object>> listFileMap = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listPath.size(); i++)
		{
			File currentFile = path[i];
			// Text after the last slash, e.g. "/sdcard/Music/a.mp3" gives "a.mp3".
			String file_name = currentFile.getAbsolutePath().substring(currentFile.toString().lastIndexOf("/") + 1);// 文件名

			// Names starting with a dot are left out of the listing.
			if (file_name.charAt(0) != '.')
			{
				HashMap<String, Object> mapFile = new HashMap<String, Object>();
				mapFile.put("file_name", file_name);

				String pinyin = new CharacterParser().getSelling(file_name);
				// The sort key is only the first character of CharacterParser's result,
				// uppercased, so names with the same first letter are not ordered further.
				String sortString = pinyin.substring(0, 1).toUpperCase();
				mapFile.put("character", sortString);

				if (currentFile.isDirectory()) 
				{
					mapFile.put("file_img", R.drawable.folder);
					mapFile.put("file_guishu", getString(R.string.main_list_folder));
					try 
					{
						// A folder's size column shows its entry count plus the file_project text.
						// If listFiles returns null the length read throws, and continue drops
						// that folder from the list.
						mapFile.put("file_size", new StringBuilder().append(
								currentFile.listFiles().length).append(
								getResources().getString(R.string.file_project))
								.toString());
					}
					catch (Exception e) 
					{
						continue;
					}
					listMap.add(mapFile);
				} 
				else 
				{
					try 
					{
						// A size lookup that throws falls back to "0KB".
						mapFile.put("file_size", FormatFileSize(getFileSizes(currentFile)));
					}
					catch (Exception e) 
					{
						mapFile.put("file_size", "0KB");
					}

					String fileName = currentFile.getName();
					
					// Categories are tried in this order and the first matching ending wins, so a
					// name listed in two arrays takes the earlier icon.
					if (check(fileName, getResources().getStringArray(R.array.Image))) 
					{
						mapFile.put("file_img", R.drawable.pic);
						mapFile.put("file_guishu", getString(R.string.main_list_pic));
					}
					else if (check(fileName,getResources().getStringArray(R.array.WebText))) 
					{
						mapFile.put("file_img", R.drawable.web);
						mapFile.put("file_guishu", getString(R.string.main_list_web));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Zip))) 
					{
						mapFile.put("file_img", R.drawable.zip);
						mapFile.put("file_guishu", getString(R.string.main_list_zip));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Audio))) 
					{
						mapFile.put("file_img", R.drawable.sound);
						mapFile.put("file_guishu", getString(R.string.main_list_sound));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Video))) 
					{
						mapFile.put("file_img", R.drawable.movie);
						mapFile.put("file_guishu", getString(R.string.main_list_movie));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Android_apk))) 
					{
						mapFile.put("file_img", R.drawable.apk);
						mapFile.put("file_guishu", getString(R.string.main_list_apk));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Pc_exe))) 
					{
						mapFile.put("file_img", R.drawable.execute);
						mapFile.put("file_guishu", getString(R.string.main_list_execute));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Text))) 
					{
						mapFile.put("file_img", R.drawable.text);
						mapFile.put("file_guishu", getString(R.string.main_list_text));
					}
					else if (check(fileName,getResources().getStringArray(R.array.lyric))) 
					{
						mapFile.put("file_img", R.drawable.text);
						mapFile.put("file_guishu", getString(R.string.main_list_lyric));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Office_doc))) 
					{
						mapFile.put("file_img", R.drawable.word);
						mapFile.put("file_guishu", getString(R.string.main_list_word));
					}
					else if (check(fileName,getResources().getStringArray(R.array.Office_excel))) 
					{
						mapFile.put("file_img", R.drawable.excel);
						mapFile.put("file_guishu", getString(R.string.main_list_excel));
					}
					else if (check(fileName, getResources().getStringArray(R.array.Office_ppt))) 
					{
						mapFile.put("file_img", R.drawable.ppt);
						mapFile.put("file_guishu", getString(R.string.main_list_ppt));
					}
					else 
					{
						mapFile.put("file_img", R.drawable.file);
						mapFile.put("file_guishu", getString(R.string.main_list_file));
					}
					listFileMap.add(mapFile);
				}
			}
		}

		// Collections.sort is stable, so rows with equal first letters keep the order listFiles
		// gave them.
		Collections.sort(listMap, new FileComparator());
		Collections.sort(listFileMap, new FileComparator());

		// Files are appended after the sorted folders, which fixes folders-first order.
		for (HashMap<String, Object> map : listFileMap) 
		{
			listMap.add(map);
		}
		// Each key maps to the view at the same index; "character" is used only for sorting.
		SimpleAdapter saImageItems = new SimpleAdapter(this, listMap,
				R.layout.layout_filelist_sim, new String[] { "file_img",
						"file_name", "file_guishu", "file_size" }, new int[] {
						R.id.file_img, R.id.file_name, R.id.file_guishu,
						R.id.file_size, });
		file_list.setAdapter(saImageItems);
	}
				
	public class FileComparator implements Comparator<HashMap<String, Object>>
    {
        /**
         * Compares only the one-character "character" keys, e.g. "A" before "B"; String.compareTo
         * orders by char value, so digits sort before letters.
         */
        public int compare(HashMap<String, Object> ho1, HashMap<String, Object> ho2) 
        { 
            return ho1.get("character").toString().compareTo(ho2.get("character").toString());
        }
    }

	/**
	 * Two decimals after at least one digit, e.g. 1536 gives "1.50K", 512 gives "512.00B" and 0
	 * gives "0.00B".
	 */
	public String FormatFileSize(long fileS) 
	{
		String fileSizeString = "";
		DecimalFormat df = new DecimalFormat("0.00");
		if (fileS < 1024) 
		{
			fileSizeString = df.format((double) fileS) + "B";
		}
		else if (fileS < 1048576) 
		{
			fileSizeString = df.format((double) fileS / 1024) + "K";
		}
		else if (fileS < 1073741824) 
		{
			fileSizeString = df.format((double) fileS / 1048576) + "M";
		}
		else 
		{
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}

	/**
	 * Counts files in the whole tree: each subdirectory adds its own count and then subtracts
	 * itself. A folder with 2 files and one subfolder of 3 files gives 3 + 3 - 1 = 5.
	 */
	public long getlist(File f) 
	{
		long size = 0;
		File[] flist = f.listFiles();
		size = flist.length;
		for (int i = 0; i < flist.length; i++) 
		{
			if (flist[i].isDirectory())
			{
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}

	public long getSDFreeSize() 
	{

		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long freeBlocks = sf.getAvailableBlocks();

		// Free bytes turned into whole megabytes, truncated: 1000 blocks of 4096 bytes is 4096000
		// bytes, which gives 3.
		return (freeBlocks * blockSize) / 1024 / 1024;
	}

	public long getSDAllSize()
	{
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		long blockSize = sf.getBlockSize();
		long allBlocks = sf.getBlockCount();

		return (allBlocks * blockSize) / 1024 / 1024;
	}

	/**
	 * Adds the lengths of all plain files below f, recursing into subdirectories.
	 */
	public long getFileSize(File f) throws Exception 
	{
		long size = 0;
		File flist[] = f.listFiles();

		for (int i = 0; i < flist.length; i++) 
		{
			if (flist[i].isDirectory()) 
			{

				size = size + getFileSize(flist[i]);
			}
			else 
			{

				size = size + flist[i].length();

			}
		}
		return size;
	}

	/**
	 * Returns the length of an existing file; a missing path is created as an empty file and
	 * reports 0.
	 */
	public long getFileSizes(File f) throws Exception 
	{
		long s = 0;
		if (f.exists()) 
		{
			s = f.length();
		}
		else 
		{
			f.createNewFile();
		}
		return s;
	}

	protected void openFile(File aFile)
	{
		String end = aFile.getAbsolutePath();
		String[] mp3 = getResources().getStringArray(R.array.Audio);
		
		if(check(end, mp3))
		{
			// The chosen path travels back in the launching intent as "musicpath" with result code
			// 1, then the screen closes.
			getIntent().putExtra("musicpath", end);
			setResult(1, getIntent());
			finish();
		}
		else
		{
			Toast(getString(R.string.notypemusic));
		}
	}
	
	private boolean check(String checkItsEnd, String[] fileEndings)
	{
		checkItsEnd = checkItsEnd.toLowerCase();
		for (String aEnd : fileEndings)
		{
			if (checkItsEnd.endsWith(aEnd)) 
			{
				return true;
			}
		}
		return false;
	}

	private void upOneLevel() throws Exception
	{
		// At startPath the screen closes; elsewhere it moves to the parent folder.
		if (!new File(text_path.getText().toString()).toString().equals(startPath)) 
		{
			try
			{
				browseTo(new File(text_path.getText().toString()).getParentFile());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Toast(getString(R.string.file_nosdcard));
			}
		}
		else
		{
			finish();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back climbs like the up button while storage is mounted and closes at once
			// otherwise; returning true stops the default Back handling.
			if (existSDCard()) 
			{
				try
				{
					upOneLevel();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			else
			{
				finish();
			}
			return true;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
    public void onResume() 
    {
        Log.w(Conf.TAG, "FileLyric.OnResume()");
        super.onResume();
        // StatService.onResume and onPause are paired with the lifecycle so each visible stretch
        // is reported.
        StatService.onResume(this);
    }
	
	@Override
    public void onPause() 
    {
        Log.w(Conf.TAG, "FileLyric.onPause()");
        super.onPause();
        StatService.onPause(this);
    }
	
}

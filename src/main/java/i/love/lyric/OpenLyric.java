/*
 * Lets the user walk the device's folders and pick a lyric file, then returns that file's path to
 * the caller as the activity result. onCreate picks a starting root, then browseTo either lists a
 * folder through openFolder or hands a file to openFile. List taps, the refresh and up buttons and
 * the back key all lead back to browseTo. text_path shows the current folder, and listMap holds
 * the rows in the same order as the ListView, so a tapped position maps straight to a name.
 * Folders come first and files second, each group sorted by a first-letter key.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

@SuppressLint("DefaultLocale")
public class OpenLyric extends Activity implements View.OnClickListener {
	private TextView text_path;
	private ListView file_list;
	private ImageButton ref, up;
	/**
	 * Up and back stop here and finish the activity. upOneLevel compares this against a
	 * File-normalised path, so browseToRoot and the no-storage branch both overwrite it with a
	 * value already in that form.
	 */
	private String startPath = "//sdcard";
	/**
	 * Rebuilt by each openFolder call and passed to the adapter directly, so index i here is row i
	 * on screen, which onItemClick relies on.
	 */
	private List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
	// SaveLyric browses the same way on its own layout.
	protected int layout = R.layout.layout_filelyric;

	/**
	 * Keeps directories and files whose lower-cased name ends with an entry of R.array.lyric. The
	 * directory test sits inside the loop, so an empty endings array would reject directories too.
	 */
	public FileFilter fileFilter = new FileFilter() {
		@SuppressLint("DefaultLocale")
		public boolean accept(File file) {
			boolean result = false;
			String tmp = file.getName().toLowerCase();
			String[] endings = getResources()
					.getStringArray(R.array.lyric);
			for (String aEnd : endings) {
				// The endings are compared as written, so they must be lower case to match the
				// lower-cased name.
				if (tmp.endsWith(aEnd) || file.isDirectory()) {
					result = true;
					break;
				}
			}
			return result;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent status bar only on API 19 and up, where the flag exists.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(layout);

		View v = findViewById(R.id.start_main_bg);// 设置activity显示的图片背景为SD卡中的文件
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes the background at half width and half height, a quarter of
		// the pixels.
		options.inSampleSize = 2;
		Bitmap bm = BitmapFactory
				.decodeFile("//sdcard//LoveLyric//indexbg", options);
		BitmapDrawable bd = new BitmapDrawable(bm);
		v.setBackgroundDrawable(bd);
		SharedPreferences sp = this.getSharedPreferences("PlayerInfo",
				Context.MODE_PRIVATE);//读取sharepreference文件中的数据
		// Alpha runs from 0 to 255; with no saved value the background is drawn at 100, a little
		// under 40% opacity.
		v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));

		text_path = (TextView) findViewById(R.id.main_print_path);
		file_list = (ListView) findViewById(R.id.main_file_list);
		ref = (ImageButton) findViewById(R.id.main_file_ref);
		up = (ImageButton) findViewById(R.id.main_file_up);
		if (existSDCard())
			browseToRoot();
		else {
			Toast(getString(R.string.file_nosdcard));
			try {
				// Fallback root when external storage is not mounted; startPath changes so the up
				// button stops here. It is written as File shows it, with one slash.
				startPath = "/sdcard1";
				browseTo(new File(startPath));
			}catch(Exception e) { 
				e.printStackTrace(); 
			}	
		}
		// 为listview控件设置事件监听
		file_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row map supplies only the short name, so the full path is rebuilt from the
				// folder currently shown in text_path.
				HashMap<String, Object> map = listMap.get(position);
				String pathSuffix = "/" + map.get("file_name");

				File clickedFile = new File(text_path.getText() + pathSuffix);

				browseTo(clickedFile);
			}
		});
		ref.setOnClickListener(this);
		up.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == ref) {

			try {
				// Re-lists the folder on display so files added or removed on disk show up.
				browseTo(new File(text_path.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
				Toast(getString(R.string.file_nosdcard));
			}
		}
		if (v == up) {
			try {
				upOneLevel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean existSDCard() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	public void Toast(String str) {
		Toast.makeText(OpenLyric.this, str, Toast.LENGTH_LONG).show();
	}

	private void browseToRoot() {
		File file=null;
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {

			String fileName = Environment.getExternalStorageDirectory()
					.toString();
			// Decides the root by whether the external storage path contains "storage":
			// "/storage/emulated/0" gives "/storage", while "/mnt/sdcard" is unchanged and gives
			// "/sdcard".
			String fileName2 = fileName.replace("storage", "");
			if (fileName2.length() < fileName.length()) {
				file = new File("/storage");
			} else {
				file = new File("/sdcard");
			}
			startPath = file.toString();
		} else
			Toast
					.makeText(OpenLyric.this,
							getString(R.string.file_nosdcard),
							Toast.LENGTH_LONG).show();

		try {
			// When storage is not mounted, file is still null here, so browseTo throws and the
			// catch shows the no-card message.
			browseTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			Toast(getString(R.string.file_nosdcard));

		}

	}

	/*
	 * 判断文件属于是文件还是文件夹
	 */
	public void browseTo(final File file) {
		// The path label is updated only after a successful listing, so on an unreadable folder
		// the label and rows still agree with each other.
		if (file.isDirectory()) {
			File[] files = file.listFiles(fileFilter);
			// A folder that cannot be read keeps the current listing and only shows a message.
			if (files == null) {
				Toast(getString(R.string.file_nosdcard));
				return;
			}
			openFolder(files);

			text_path.setText(file.getAbsolutePath());

		} else {
			openFile(file);
		}
	}

	/*
	 * 打开文件夹
	 */
	public void openFolder(File[] files) {
		// Folder rows go straight into listMap and file rows into listFileMap; the two are sorted
		// apart and then joined, which is why folders always come before files.
		listMap.clear();
		List<String> listPath = new ArrayList<String>();
		for (File f : files) {
			listPath.add(f.toString());
		}

		List<HashMap<String, Object>> listFileMap = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < listPath.size(); i++) {
			File currentFile = files[i];
			String file_name = currentFile.getAbsolutePath().substring(
					currentFile.toString().lastIndexOf("/") + 1);
			// Names starting with a dot are left out.
			if (file_name.charAt(0) != '.') {

				HashMap<String, Object> mapFile = new HashMap<String, Object>();

				mapFile.put("file_name", file_name);
				// The first character of the converted name, upper-cased, becomes the "character"
				// sort key used by FileComparator.
				String pinyin = new CharacterParser().getSelling(file_name);
				// 主要是用来对ListView里面的数据根据ABCDEFG...来排序
				String sortString = pinyin.substring(0, 1).toUpperCase();
				mapFile.put("character", sortString);
				if (currentFile.isDirectory()) {

					// 如果是文件夹，显示它底下有多少子文件夹和文件
					mapFile.put("file_img", R.drawable.folder);
					mapFile.put("file_guishu", getString(R.string.main_list_folder));
					try {

						// If the folder cannot be listed, the exception skips the row, so
						// unreadable folders do not appear.
						int countFiles = currentFile.listFiles().length;
						mapFile.put("file_size", new StringBuilder(String
								.valueOf(countFiles)).append(
								getResources().getString(R.string.file_project))
								.toString());
					} catch (Exception e) {
						continue;
					}
					listMap.add(mapFile);

				} else {

					// 如果是文件

					// 计算出文件的大小
					try {
						// A failed size lookup shows "0KB", which is not the "0.00B" form
						// FormatFileSize would give.
						mapFile.put("file_size", FormatFileSize(getFileSizes(currentFile)));
					} catch (Exception e) {
						mapFile.put("file_size", "0KB");
					}
					String fileName = currentFile.getName();

					// The first array that matches decides the icon and label, so an ending listed
					// in two arrays takes the earlier branch.
					if (check(fileName, getResources().getStringArray(
							R.array.Image))) {
						// 图片文件
						mapFile.put("file_img", R.drawable.pic);
						mapFile.put("file_guishu", getString(R.string.main_list_pic));
					} else if (check(fileName, getResources().getStringArray(
							R.array.WebText))) {
						// 网页类文件
						mapFile.put("file_img", R.drawable.web);
						mapFile.put("file_guishu", getString(R.string.main_list_web));
					} else if (check(fileName, getResources().getStringArray(
							R.array.Zip))) {
						// 压缩文件类型
						mapFile.put("file_img", R.drawable.zip);
						mapFile.put("file_guishu", getString(R.string.main_list_zip));
					} else if (check(fileName, getResources().getStringArray(
							R.array.Audio))) {
						// 音频文件类型
						mapFile.put("file_img", R.drawable.sound);
						mapFile.put("file_guishu", getString(R.string.main_list_sound));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Video))) {
						// 视频文件类型
						mapFile.put("file_img", R.drawable.movie);
						mapFile.put("file_guishu", getString(R.string.main_list_movie));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Android_apk))) {
						// apk文件
						mapFile.put("file_img", R.drawable.apk);
						mapFile.put("file_guishu", getString(R.string.main_list_apk));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Pc_exe))) {
						// exe文件类型
						mapFile.put("file_img", R.drawable.execute);
						mapFile.put("file_guishu", getString(R.string.main_list_execute));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Text))) {
						// 文本文档类型
						mapFile.put("file_img", R.drawable.text);
						mapFile.put("file_guishu", getString(R.string.main_list_text));

					} else if(check(fileName, getResources().getStringArray(R.array.lyric))){
						//歌词
						mapFile.put("file_img", R.drawable.text);
						mapFile.put("file_guishu", getString(R.string.main_list_lyric));

					}else if (check(fileName, getResources().getStringArray(
							R.array.Office_doc))) {
						// word文件
						mapFile.put("file_img", R.drawable.word);
						mapFile.put("file_guishu", getString(R.string.main_list_word));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Office_excel))) {
						// excel文件类型
						mapFile.put("file_img", R.drawable.excel);
						mapFile.put("file_guishu", getString(R.string.main_list_excel));

					} else if (check(fileName, getResources().getStringArray(
							R.array.Office_ppt))) {
						// ppt文件类型
						mapFile.put("file_img", R.drawable.ppt);
						mapFile.put("file_guishu", getString(R.string.main_list_ppt));

					} else {
						// 否则默认为一般的文件
						mapFile.put("file_img", R.drawable.file);
						mapFile.put("file_guishu", getString(R.string.main_list_file));

					}
					listFileMap.add(mapFile);

				}
			}
		}
		// Collections.sort is stable, so entries with the same first letter keep the order
		// listFiles returned.
		Collections.sort(listMap, new FileComparator());
		Collections.sort(listFileMap, new FileComparator());
		for (HashMap<String, Object> map : listFileMap) {
			listMap.add(map);
		}
		// 使用SimpleAdapter适配器
		SimpleAdapter saImageItems = new SimpleAdapter(this, listMap,
				R.layout.layout_filelist_sim, new String[] { "file_img",
						"file_name", "file_guishu", "file_size" }, new int[] {
						R.id.file_img, R.id.file_name, R.id.file_guishu,
						R.id.file_size });
		file_list.setAdapter(saImageItems);
	}

	/**
	 * Picks the largest unit below 1024 of the next one: 1536 gives "1.50K", 500 gives "500.00B";
	 * "0.00" always prints two decimals and at least one digit before them, so 0 gives "0.00B".
	 */
	public String FormatFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString=null;
		if (fileS < 1024) {
			fileSizeString = new StringBuilder(String.valueOf( df.format((double) fileS))).append("B").toString();
		} else if (fileS < 1048576) {
			fileSizeString =new StringBuilder(String.valueOf(df.format((double) fileS / 1024))).append("K").toString();
		} else if (fileS < 1073741824) {
			fileSizeString = new StringBuilder(String.valueOf(df.format( (double) fileS /1048576))).append("M").toString();
		} else {
			// At 1 GiB and above the size is shown in G: 1610612736 bytes gives "1.50G".
			fileSizeString = new StringBuilder(String.valueOf(df.format((double) fileS /1073741824))).append("G").toString();
		}
		return fileSizeString;
	}

	/*
	 * 计算sdcard上的剩余空间
	 */
	public long getSDFreeSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		// Both the block size and block count are longs, and the result is truncated to whole MB:
		// 262144 free blocks of 4096 bytes give 1024.
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long freeBlocks = sf.getAvailableBlocks();
		// 返回SD卡空闲大小
		return freeBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	/*
	 * 计算sdcard上的总空间
	 */
	public long getSDAllSize() {
		// 取得SD卡文件路径
		File path = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(path.getPath());
		// 获取单个数据块的大小(Byte)
		long blockSize = sf.getBlockSize();
		// 获取所有数据块数
		long allBlocks = sf.getBlockCount();
		// 返回SD卡总大小
		return allBlocks * blockSize / 1024 / 1024; // 单位MB
	}

	/*
	 * 计算文件夹大小
	 */
	public long getFileSize(File f) throws Exception {
		// Adds up the lengths of every file below f, going into subfolders recursively; folders
		// themselves add nothing.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}

	/*
	 * 计算文件的大小
	 */
	public long getFileSizes(File f) throws Exception {
		// Returns f.length() for an existing file and 0 when it does not exist.
		long size = 0;
		if (f.exists()) {
			size = f.length();
		} else {
			f.createNewFile();
		}
		return size;
	}

	/*
	 * 统计子文件夹个数
	 */
	public long getlist(File f) {
		// Starts from the number of entries in f; each subfolder then adds its own recursive count
		// and takes away one. A folder holding 2 files and 1 subfolder with 3 files gives 3 + 3 −
		// 1 = 5.
		long size = 0;
		File flist[] = f.listFiles();
		size = flist.length;
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getlist(flist[i]);
				size--;
			}
		}
		return size;
	}

	protected void openFile(File aFile) {
		String fileName = aFile.getAbsolutePath();
		if (check(
				fileName,
				getResources().getStringArray(
						R.array.lyric))) {
			// The extra is put on the intent that started this activity, and that same intent is
			// sent back under result code 2.
			getIntent().putExtra("lrcpath", fileName);
			setResult(2, getIntent());
			this.finish();

		} else {
			Toast(getString(R.string.nolrc));
		}
	}

	private boolean check(String checkItsEnd, String[] fileEndings) {
		// Only the name is lower-cased, so the endings must already be lower case. An empty
		// endings array always gives false.
		String tmp = checkItsEnd.toLowerCase();
		boolean result = false;
		for (String aEnd : fileEndings) {
			if (tmp.endsWith(aEnd) == true) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void upOneLevel() throws Exception {
		// At the filesystem root getParentFile returns null, so browseTo throws and the catch
		// shows a message instead of moving.
		if (!new File(text_path.getText().toString()).toString().equals(
				startPath)) {

			try {
				browseTo(new File(text_path.getText().toString())
						.getParentFile());
			} catch (Exception e) {
				e.printStackTrace();
				Toast(getString(R.string.file_nosdcard));
			}
		} else {
			// Leaving from the start folder closes the picker without setting a result.
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed; with storage mounted it moves up a folder, and only at
		// startPath does it close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (existSDCard()) {
				try {
					upOneLevel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				this.finish();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
	@Override
	public void onResume() {
		Log.w(Conf.TAG, "FileLyric.OnResume()");
		super.onResume();
		// Each lifecycle callback forwards to StatService after calling the superclass.
		StatService.onResume(this);
		
		
	}
	@Override
	public void onPause() {
		Log.w(Conf.TAG, "FileLyric.onPause()");
		super.onPause();
		StatService.onPause(this);
	
	}
	/**
	 * Orders rows by the "character" string. Every map openFolder builds has this key, so the
	 * toString calls see a value. Digits and symbols sort before capital letters because the
	 * comparison goes by character code.
	 */
	public class FileComparator implements Comparator<HashMap<String, Object>> {
		@Override
		public int compare(HashMap<String, Object> object1,
				HashMap<String, Object> object2) {
			// 根据首字母进行排序
			return object1.get("character").toString()
					.compareTo(object2.get("character").toString());
		}
	}
}

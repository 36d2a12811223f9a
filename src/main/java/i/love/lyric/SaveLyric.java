package i.love.lyric;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

/**
 * Folder chooser for saving a lyric: it browses folders only, as OpenLyric does, and its button
 * returns the folder shown under "lrcpath" with result code 4.
 */
public class SaveLyric extends OpenLyric {
	{
		layout = R.layout.layout_savelyric;
		fileFilter = new FileFilter() {
			public boolean accept(File file) {
				return file.isDirectory();
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final TextView text_path = (TextView) findViewById(R.id.main_print_path);
		Button save = (Button) findViewById(R.id.main_file_save);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getIntent().putExtra("lrcpath", text_path.getText().toString());
				setResult(4, getIntent());
				finish();
			}
		});
	}
}

/*
 * Screen for timing lyrics against a track. It takes the text from the intent extra "strlrc" and
 * the audio path from "musicpath", and on Back it returns the edited text as "strlyric" with
 * result code 3. Play/pause and ±5 s buttons drive a LyricPlayer. A worker thread posts to
 * mhandler every 100 ms so the elapsed-time label is updated on the UI thread. The time button
 * reads the player position, turns it into an LRC tag with jiequtime, inserts the tag at the start
 * of the caret's line and moves the caret on. The background image's alpha comes from the
 * "PlayerInfo" preferences.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

@SuppressLint({"SdCardPath", "DefaultLocale", "WorldReadableFiles"})
public class LyricZhizuo extends Activity implements View.OnClickListener {
    private String musicpath;
    private EditText lyric_edit;
    private Button lyric_musicplayer_start;
    private Button lyric_musicplayer_next;
    private Button lyric_musicplayer_front;
    private Button lyric_btn_time;
    private TextView lyric_z, lyric_s;
    private LyricPlayer lp;
    // Loop flag for lyric_Thread; cleared on Back and in onDestroy.
    private boolean lyric_run = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lyric_zhizuo);

        // Translucent status bar
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, 
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View v = findViewById(R.id.start_main_bg);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at half width and height, a quarter of the pixels.
        options.inSampleSize = 2;
        Bitmap bm = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options);
        BitmapDrawable bd = new BitmapDrawable(bm);
        v.setBackgroundDrawable(bd);
        SharedPreferences sp = getSharedPreferences("PlayerInfo", MODE_PRIVATE);
        // Alpha on the 0 to 255 scale, 100 when unset.
        v.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));

        lyric_edit = (EditText) findViewById(R.id.lyric_edit);
        Intent intent = this.getIntent();
        lyric_edit.setText(intent.getStringExtra("strlrc"));
        musicpath = intent.getStringExtra("musicpath");
        // The player gets its file before getMax() is read for the total-time label.
        lp = new LyricPlayer(this);
        lp.setPlayer_File(musicpath);
        lyric_musicplayer_start = (Button) findViewById(R.id.lyric_musicplayer_start);
        lyric_musicplayer_next = (Button) findViewById(R.id.lyric_musicplayer_seeknext);
        lyric_musicplayer_front = (Button) findViewById(R.id.lyric_musicplayer_seekfront);
        lyric_btn_time = (Button) findViewById(R.id.lyriv_btn_time);
        lyric_z = (TextView) findViewById(R.id.lyric_z);
        lyric_s = (TextView) findViewById(R.id.lyric_s);
        lyric_z.setText(toTime(lp.getMax()));
        lyric_musicplayer_start.setOnClickListener(this);
        lyric_musicplayer_next.setOnClickListener(this);
        lyric_musicplayer_front.setOnClickListener(this);
        lyric_btn_time.setOnClickListener(this);
        // Started last, because the handler reads lp and lyric_s.
        new Thread(lyric_Thread).start();
    }

    // Every 100 ms, asks the UI thread to refresh the elapsed-time label. The loop ends when
    // lyric_run is cleared on Back or when the screen is destroyed.
    public Runnable lyric_Thread = new Runnable() {
        @Override
        public void run() {
            while (lyric_run) {
                try {
                    Thread.sleep(100);
                    // The handler was built with the activity on the main thread, so handleMessage
                    // runs there and can touch the label.
                    mhandler.sendMessage(mhandler.obtainMessage());

                } catch (InterruptedException e) {

                }
            }
        }
    };
    @SuppressLint("HandlerLeak")
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lyric_s.setText(toTime(lp.getPlayer_CurPos()));
        }

    };

    @Override
    public void onClick(View arg0) {
        if (arg0 == lyric_musicplayer_start) {
            if (!lp.getPlayer_isPlay()) {
                lp.setPlayer_Start();
                lyric_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_pause_bg);
            } else {
                lp.setPlayer_Pause();
                lyric_musicplayer_start.setBackgroundResource(R.drawable.musicplayer_start_bg);
            }
        } else if (arg0 == lyric_musicplayer_next) {
            // Both seek buttons move by 5000 ms.
            lp.setPlayer_SeekNext(5000);
        } else if (arg0 == lyric_musicplayer_front) {
            lp.setPlayer_SeekFront(5000);

        } else if (arg0 == lyric_btn_time) {
            boolean isKuaiSu = getSharedPreferences("PlayerInfo", MODE_PRIVATE).getBoolean("isKuaiSu", true);
            String timeTag = jiequtime(lp.getPlayer_CurPos());
            int index = lyric_edit.getSelectionStart();
            // Finds the start of the caret's line, just after the last newline before it: for
            // "aa\nbb" with the caret at 4, lastIndexOf gives 2, so index is 3.
            index = lyric_edit.getText().toString().substring(0, index).lastIndexOf("\n");
            if (index == -1)
                index = 0;
            else
                index++;
            // Quick mode (the default) moves the caret to the end of the following line, so the
            // next press tags that line. For "aa\nbb\ncc" with the caret on the first line and a
            // 10-character tag, the text becomes "[tag]aa\nbb\ncc" and the caret lands at 15, the
            // end of "bb".
            if (isKuaiSu) {
                downKey(index, timeTag);
                int nextNewline = lyric_edit.getText().toString().substring(index).indexOf("\n");
                if (nextNewline == -1)
                    index = lyric_edit.getText().toString().length();
                else {
                    index = nextNewline + index + 1;
                    nextNewline = lyric_edit.getText().toString().substring(index).indexOf("\n");
                    if (nextNewline != -1) {
                        index += nextNewline;
                    } else {
                        index = lyric_edit.getText().toString().length();
                    }
                }
                setSelection(index, timeTag);
            } else {
                // Without quick mode, the caret's new position comes from the first newline after
                // the insertion point and never goes past the end of the tagged line.
                downKey(index, timeTag);
                int nextNewline = lyric_edit.getText().toString().substring(index).indexOf("\n");
                if (nextNewline == -1)
                    index = lyric_edit.getText().toString().length();
                else if (index != lyric_edit.getSelectionStart()) {
                    index += nextNewline;
                } else {
                    index = nextNewline;
                }
                setSelection(index, timeTag);
            }
        }
    }

    public void downKey(int index, String str) {
        String text = lyric_edit.getText().toString();
        int strSize = getsize(text);
        // Inserts at index, or appends when index equals getsize's count. That count is the text's
        // length, except that a text made of exactly one character in U+4E00 to U+9FA5 counts as
        // 2, because the pattern is anchored at both ends.
        if (strSize != index) {
            StringBuffer sb = new StringBuffer(lyric_edit.getText().toString());
            sb = sb.insert(index, str);
            lyric_edit.setText(sb.toString());
        } else {
            lyric_edit.setText(text + str);
        }
    }

    public void setSelection(int index, String str) {
        Selection.setSelection(lyric_edit.getText(), index);
    }

    public int getsize(String str) {
        int length = str.replaceAll("^[\\u4E00-\\u9FA5]$", "**").length();
        return length;
    }

    // Drops whole hours: 3725000 ms is 62 min 5 s, shown as "02:05".
    public String toTime(int time) {
        int totalSeconds = time / 1000;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);

    }

    // Builds an LRC tag [mm:ss.xx] with hundredths of a second. For example, 65430 ms gives
    // "[01:05.43]"; minutes wrap at 60 as in toTime, and the hundredths are what is left over
    // the whole seconds.
    public String jiequtime(int time) {
        int totalSeconds = time / 1000;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        minute %= 60;
        int ms = time - (totalSeconds * 1000);
        String result = null;
        // Only a negative time gives a negative remainder, since Java division truncates toward
        // zero. For -500 ms, second becomes -1, minute becomes -1, and the result is "[00:00.00]".
        if (ms < 0) {
            second--;
            ms += 1000;
            if (second < 0) {
                minute--;
            } else {
                String min;
                if (minute < 10) {
                    min = "0" + minute;
                } else {
                    min = "" + minute;
                }
                String sec;
                if (second < 10) {
                    sec = "0" + second;
                } else {
                    sec = "" + second;
                }
                result = "[" + min + ":" + sec + "." + (ms / 10 < 10 ? "0" : "") + ms / 10 + "]";
            }
            if (minute < 0) {
                result = "[00:00.00]";
            }
        } else {
            String min;
            if (minute < 10) {
                min = "0" + minute;
            } else {
                min = "" + minute;
            }
            String sec;
            if (second < 10) {
                sec = "0" + second;
            } else {
                sec = "" + second;
            }
            // Hundredths below 10 get a leading zero: 5 ms gives "00" and 70 ms gives "07".
            result = "[" + min + ":" + sec + "." + (ms / 10 < 10 ? "0" : "") + ms / 10 + "]";
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back stops the refresh loop, hands the text back on the launching intent, stops the
        // player and finishes. Returning true skips the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            lyric_run = false;
            getIntent().putExtra("strlyric", lyric_edit.getText().toString());
            setResult(3, getIntent());
            lp.setPlayer_Stop();
            this.finish();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    protected void onDestroy() {
        // Also ends the loop when the screen closes by other means.
        lyric_run = false;
        super.onDestroy();
    }

    public void Toast(String str) {
        Toast.makeText(LyricZhizuo.this, str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResume() {
        Log.w(Conf.TAG, "LyricZhizuo.OnResume()");
        super.onResume();
        // The StatService calls here and in onPause are paired per visible period.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        Log.w(Conf.TAG, "LyricZhizuo.onPause()");
        super.onPause();
        StatService.onPause(this);
    }

    // Acts only when the caret isn't at the end of the text. Without autoLine, it first deletes
    // the character before the caret. If the character now at caret - 1 is a newline (code 10), or
    // the caret was at 1, it inserts a newline there. Otherwise it moves the caret to just after
    // the next newline, if there is one.
    public void setExitAutoLine(View arg0, boolean autoLine) {
        EditText edit = (EditText) arg0;
        int num = edit.getSelectionStart();
        if (num != edit.getText().toString().length()) {
            if (!autoLine)
                edit.setText(edit.getText().delete(num - 1, num));
            edit.setSelection(num - 1);
            if (edit.getText().toString().substring(num - 1, num).toCharArray()[0] + 0 == 10 || num == 1) {
                edit.getText().insert(num - 1, "\n");
            } else {
                int no = edit.getText().toString().indexOf(10, num);
                if (no != -1)
                    edit.setSelection(no + 1);
            }
        }
    }
}

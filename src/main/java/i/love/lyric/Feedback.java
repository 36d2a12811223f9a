/*
 * Feedback screen that collects a contact field, free text and two spinner choices, then sends
 * them as one message. The button opens a two-item dialog. The first item hands the text to a mail
 * app through a mailto intent, but only when some network is connected. The second sends it as
 * SMS, but only when the text field is not empty. The spinner listeners keep the chosen labels in
 * fields that the dialog reads when it builds the message, and the SMS result receivers are
 * registered on the first send and released in onDestroy.
 */
package i.love.lyric;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.lang.reflect.Method;
import java.util.List;

@SuppressLint({ "SdCardPath", "WorldReadableFiles" })
public class Feedback extends Activity {
	private EditText edit_email, edit_text;
	private Spinner spi_nianling, spi_xingbie;
	// Both start empty and hold the last labels picked in the spinners; the message uses whatever
	// they hold at the moment a dialog item is chosen.
	private String str_nianling = "", str_xingbie = "";
	// The SMS result receivers, registered with the first send and unregistered when the screen
	// closes.
	private BroadcastReceiver sentReceiver, deliverReceiver;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		if (Build.VERSION.SDK_INT >= 19) {
			// 沉浸式状态栏
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		View view = findViewById(R.id.start_main_bg);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes the image at half width and half height, a quarter of the pixels,
		// so a 1080x1920 file gives a 540x960 bitmap.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg", options);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		view.setBackgroundDrawable(bd);
		SharedPreferences sp = getSharedPreferences("PlayerInfo",
				MODE_PRIVATE);
		// setAlpha takes 0 to 255; when the preference was never written the default 100 draws the
		// background partly transparent.
		view.getBackground().setAlpha(sp.getInt("menu1_item2_p_seek", 100));

		Button btn_return = (Button) findViewById(R.id.feedback_btn_return);

		edit_email = (EditText) findViewById(R.id.feedback_edit_email);
		edit_text = (EditText) findViewById(R.id.feedback_edit_text);

		spi_nianling = (Spinner) findViewById(R.id.feedback_spi_nianling);
		spi_xingbie = (Spinner) findViewById(R.id.feedback_spi_xingbie);

		// The arrays are final so the listeners below can index them by the selected position.
		final String[] str_nl = new String[] { "<18", "18-30", ">30" };
		final String[] str_xb = new String[] { getString(R.string.feedback_text1), getString(R.string.feedback_text2) };

		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, str_nl);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi_nianling.setAdapter(adapter1);

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, str_xb);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spi_xingbie.setAdapter(adapter2);

		spi_nianling.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				str_nianling = str_nl[position];
				parent.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spi_xingbie.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				str_xingbie = str_xb[position];
				parent.setVisibility(View.VISIBLE);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btn_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both fields are read here and passed on, but feedback reads the email field
				// again when a dialog item is picked.
				String str_email = edit_email.getText().toString(), str_text = edit_text
						.getText().toString();
				feedback(str_text, str_email);

			}
		});
	}

	// Shows a dialog whose item index picks the channel, 0 for mail and 1 for SMS. The text is
	// built inside the click from the email field, Build.MODEL, the two spinner labels and
	// str_text, one per line.
	public void feedback(final String str_text, String str_email) {
		final String[] list = new String[] { getString(R.string.feedback_text3), getString(R.string.feedback_text4)};
		new AlertDialog.Builder(Feedback.this).setTitle(getString(R.string.feedback_text5))
				.setItems(list, new android.content.
				/**
				 * 提交建议
				 */
				DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String str_sms = "联系方式:" + edit_email.getText().toString() + "\n手机型号:" + Build.MODEL + "\n"
								+ str_xingbie + "\n" + str_nianling + "\n"+ str_text;

						// Index 1 adds a header line and goes through return_sms, which refuses
						// empty text; index 0 has no such check.
						if (which == 1) {
							return_sms("我爱写歌词3.80 -反馈:\n"+ str_sms);
						} else if (which == 0) {
							// With no connected network the mail intent is never started and a
							// toast is shown instead.
							if (isNetworkInfo()) {
								try {
									Intent data = new Intent(Intent.ACTION_SENDTO);
		 							data.setData(Uri.parse("mailto:feedback@mail.example"));
		 							data.putExtra(Intent.EXTRA_SUBJECT,"我爱写歌词3.80 -提交建议");
		 							data.putExtra(Intent.EXTRA_TEXT,str_sms);
		 							// If no app handles ACTION_SENDTO, startActivity throws
		 							// ActivityNotFoundException, which the catch below turns into
		 							// a toast.
		 							startActivity(data);
								} catch (Exception e) {
									Toast(getString(R.string.feedback_text6));
								}
							}else{
								Toast(getString(R.string.feedback_text7));
							}
						}
					}
				}).show();
	}
	
	// 反馈信息
	public void return_sms(String str_sms) {
		// Only the free-text field is checked; when it is empty the same toast as a failed send is
		// shown and nothing is sent.
		if (edit_text.getText().toString().length() == 0) {
			Toast(getString(R.string.feedback_text8));
		} else {
			Toast(getString(R.string.feedback_text9));
			sms_send(str_sms);
		}
	}
	// 发送短信
	public void sms_send(String str_sms){
		String SENT_SMS_ACTION="SENT_SMS_ACTION";   
        Intent sentIntent=new Intent(SENT_SMS_ACTION);   
        // The two actions differ, so the two PendingIntents built with request code 0 stay
        // distinct; each is reused for every part of the message.
        PendingIntent sentPI=PendingIntent.getBroadcast(Feedback.this, 0, sentIntent, 0);   
        String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";   
        Intent deliverIntent=new Intent(DELIVERED_SMS_ACTION);   
        PendingIntent deliverPI=PendingIntent.getBroadcast(Feedback.this, 0, deliverIntent, 0);   
        // 注册Action为SENT_SMS_ACTION的广播，用于获取短信发送结果
        if (sentReceiver == null) registerReceiver(sentReceiver = new BroadcastReceiver(){   
            @Override   
            public void onReceive(Context arg0, Intent arg1) {   
                // RESULT_OK means the part was accepted for sending; any other code shows the
                // failure toast. A split message fires this once per part, so several toasts can
                // appear.
                switch (getResultCode()){   
                    case Activity.RESULT_OK:   
                    	Toast(getString(R.string.feedback_text10)); break;   
                    default:   
                    	Toast(getString(R.string.feedback_text8)); break;   
                }   
            }   
        }, new IntentFilter(SENT_SMS_ACTION));   	
        // 短信送达回执，不做处理
        if (deliverReceiver == null) registerReceiver(deliverReceiver = new BroadcastReceiver(){   
            @Override   
            public void onReceive(Context _context, Intent _intent) {   
            }   
        }, new IntentFilter(DELIVERED_SMS_ACTION));   
        SmsManager smsManager=SmsManager.getDefault();   
        // divideMessage splits text longer than one SMS into parts, and the loop sends each part
        // separately with the same sent and delivery intents.
        List<String> divideContents=smsManager.divideMessage(str_sms);   
        for (String text : divideContents) {   
            smsManager.sendTextMessage("+8610000000000", null, text, sentPI, deliverPI);   
        }
	}

	// 获得文本长度
	public int getsize(String number) {
		// Each character from U+4E00 to U+9FA5 becomes two asterisks, so it counts double: "ab中文"
		// turns into "ab****" and gives 6.
		int size = number.replaceAll("[\\u4E00-\\u9FA5]", "**").length();
		return size;
	}

	// 判断是否有开启移动数据
	public boolean isMobileDataOn() {
		ConnectivityManager mm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		Class cmClass = mm.getClass();
		Class[] argClasses = null;
		Object[] argObject = null;
		Boolean isOpen = false;
		try {
			// The method is looked up by reflection with no arguments; if it is missing or the
			// call throws, the trace is printed and isOpen stays false.
			Method method = cmClass.getMethod("getMobileDataEnabled", argClasses);
			isOpen = (Boolean) method.invoke(mm, argObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOpen;
	}

	// 判断是否有网络
	public boolean isNetworkInfo() {
		boolean netstate = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (conMan != null) {
			// Every network type is listed; the flag is set when any one of them is CONNECTED and
			// is never cleared by a later one.
			NetworkInfo[] info = conMan.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
						netstate = true;
				}
			}
		}
		return netstate;
	}

	public void Toast(String message) {
		// The method shares its name with the widget class, and the static call still reaches the
		// class. LENGTH_LONG keeps the message up longer than LENGTH_SHORT would.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onDestroy() {
		// The null checks match the lazy registration in sms_send: if no SMS was sent nothing is
		// registered, and unregistering an unknown receiver throws IllegalArgumentException.
		if (sentReceiver != null) unregisterReceiver(sentReceiver);
		if (deliverReceiver != null) unregisterReceiver(deliverReceiver);
		super.onDestroy();
	}
	@Override
	public void onResume() {
		Log.w(Conf.TAG, "Feedback.OnResume()");
		super.onResume();
		// Baidu Mobstat
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		Log.w(Conf.TAG, "Feedback.onPause()");
		super.onPause();
		// Baidu Mobstat
		StatService.onPause(this);
	}
}

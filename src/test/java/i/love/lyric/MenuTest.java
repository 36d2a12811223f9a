/*
 * Checks the settings menu reached from the main screen's menu key. Each setting is saved to the
 * PlayerInfo preferences and shown in its label. The tests also cover the background image and
 * alpha carried back to the main screen, each language taking effect at the next start, feedback
 * sent by SMS or mail, and the about screen. Native graphics mode lets real bitmaps be drawn,
 * compressed and read back. List rows are found through the window of the latest dialog.
 */
package i.love.lyric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.android.internal.telephony.ISms;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs J9, J10 and J11: the settings menu, feedback and about screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class MenuTest {
	Phone phone;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PlayerInfo", Context.MODE_PRIVATE);
	}

	static ListView dialogList(int id) {
		return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(id);
	}

	@Test
	public void settingsAreStoredShownAndReloaded() throws Exception {
		MainActivity main = Phone.main();
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		MenuActivity menu = Phone.next(main, MenuActivity.class);
		// The defaults are no size filter at 0 KB, Auto for the file type, quick stamp on and
		// simplified Chinese.
		assertEquals("小于 0KB 的歌曲不显示", MainScreenTest.text(menu, R.id.txt_music_sel));
		assertEquals("Auto", MainScreenTest.text(menu, R.id.txt_file_type));
		assertEquals(menu.getString(R.string.menu_item5_1), MainScreenTest.text(menu, R.id.txt_lrc_kuaisu));
		assertEquals("简体中文", MainScreenTest.text(menu, R.id.txt_app_language));

		menu.findViewById(R.id.menu1_2).performClick();
		((SeekBar) ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().findViewById(R.id.menu2_seekbar)).setProgress(100);
		assertEquals(100, prefs.getInt("menu2_seekbar", 0));
		assertEquals("小于 100KB 的歌曲不显示", MainScreenTest.text(menu, R.id.txt_music_sel));

		menu.findViewById(R.id.menu2_1).performClick();
		// Row 2 of the file-type list is GBK.
		shadowOf(dialogList(R.id.menu4_list)).performItemClick(2);
		assertEquals("GBK", MainScreenTest.text(menu, R.id.txt_file_type));

		// The row toggles quick stamp, turning the stored default of true into false.
		menu.findViewById(R.id.menu2_3).performClick();
		assertEquals(false, prefs.getBoolean("isKuaiSu", true));
		assertEquals(menu.getString(R.string.menu_item5_2), MainScreenTest.text(menu, R.id.txt_lrc_kuaisu));

		menu.findViewById(R.id.menu1_3).performClick();
		// Row 1 of the language list stores EN, and a toast says it takes effect after a restart.
		shadowOf(dialogList(R.id.menu3_list)).performItemClick(1);
		assertEquals("EN", prefs.getString("menu3_language", ""));
		assertEquals("已保存，重新启动后生效", ShadowToast.getTextOfLatestToast());

		// A 64 x 64 all-red PNG is written to the test folder, and its path is put in phone.images
		// for the picker's reply.
		Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		String picked = Phone.DIR + "/red.png";
		try (FileOutputStream out = new FileOutputStream(picked)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		phone.images.add(new Object[] { picked });
		menu.findViewById(R.id.menu1_1).performClick();
		AlertDialog background = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((SeekBar) background.getWindow().findViewById(R.id.menuitem12_seek)).setProgress(200);
		background.getWindow().findViewById(R.id.menuitem12_updata).performClick();
		Intent pick = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker replies with image id 1, the one row added above.
		shadowOf(menu).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		background.getWindow().findViewById(R.id.menuitem12_exit).performClick();
		// The chosen image is saved to a fixed path; a near-red check on one pixel allows for
		// compression drift.
		int pixel = BitmapFactory.decodeFile("/sdcard/LoveLyric/indexbg").getPixel(5, 5);
		assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);

		menu.findViewById(R.id.menu3_1).performClick();
		assertEquals(Feedback.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back ends the menu with result code 5, and the main screen then applies the saved alpha.
		assertEquals(5, shadowOf(menu).getResultCode());
		Phone.reply(main, menu);
		assertEquals(200, main.findViewById(R.id.start_main_bg).getBackground().getAlpha());
	}

	@Test
	public void eachLanguageShowsAtTheNextStart() throws Exception {
		// Gives the expected open-song label for each stored language; Auto follows the device
		// locale, zh-rCN here, so it matches simplified Chinese.
		Map<String, String> openMusic = Map.of("EN", "Open song", "KH", "បើកបទចម្រៀង", "ZH", "打开歌曲", "TW", "開啟歌曲",
				"Auto", "打开歌曲");
		for (Map.Entry<String, String> language : openMusic.entrySet()) {
			prefs.edit().putString("menu3_language", language.getKey()).commit();
			// Each pass starts MainActivity afresh with the launch intent, since the language
			// applies only at start.
			MainActivity main = Robolectric.buildActivity(MainActivity.class, StartAppTest.launch()).setup().get();
			assertEquals(language.getKey(), language.getValue(), MainScreenTest.text(main, R.id.main_openmusic));
		}
	}

	@Test
	public void feedbackGoesByMailOrSms() throws Exception {
		// The phone's SMS service, as far as dividing a message asks it.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class,
				new Object() {
					// The delegating proxy sends ISms calls to same-named methods of this object,
					// so only these two answer.
					public int getPreferredSmsSubscription() {
						return 1;
					}

					public android.os.IBinder asBinder() {
						return new android.os.Binder();
					}
				}));
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu3_1).performClick();
		ActivityController<Feedback> screen = Robolectric.buildActivity(Feedback.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		Feedback feedback = screen.get();
		((EditText) feedback.findViewById(R.id.feedback_edit_email)).setText("me@example.org");

		feedback.findViewById(R.id.feedback_btn_return).performClick();
		// Row 1 of the choice dialog is SMS; with no feedback text, nothing is sent and a toast
		// says so.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("未发送：请填写反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("great");
		feedback.findViewById(R.id.feedback_btn_return).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("正在发送…", ShadowToast.getTextOfLatestToast());
		// The message goes to a fixed number and carries the contact line before the feedback
		// text.
		ShadowSmsManager.TextSmsParams sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+8610000000000", sms.getDestinationAddress());
		assertTrue(sms.getText(), sms.getText().contains("联系方式:me@example.org") && sms.getText().endsWith("great"));
		// This broadcast plays the send result, and its OK code makes the screen show the success
		// toast.
		feedback.sendOrderedBroadcast(new Intent("SENT_SMS_ACTION"), null, null, null, Activity.RESULT_OK, null, null);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("发送成功，谢谢您的反馈", ShadowToast.getTextOfLatestToast());
		// A second message adds no second result receiver, and closing the screen removes them.
		feedback.findViewById(R.id.feedback_btn_return).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent sent = new Intent("SENT_SMS_ACTION");
		// After two sends there is exactly one receiver for the sent action, so a send does not
		// register another.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).size());

		ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = cm.getAllNetworkInfo();
		// With every network disconnected, row 0, mail, is refused with a toast.
		for (NetworkInfo network : networks) shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		feedback.findViewById(R.id.feedback_btn_return).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("网络未连接，无法发送邮件", ShadowToast.getTextOfLatestToast());

		// One connected network is enough for mail, and a mailto intent carrying the text is
		// started.
		shadowOf(networks[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
		feedback.findViewById(R.id.feedback_btn_return).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = shadowOf(feedback).getNextStartedActivity();
		assertEquals("mailto:feedback@mail.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("great"));
		screen.pause().stop().destroy();
		// Destroying the screen leaves no receiver for the sent action.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent).isEmpty());
	}

	@Test
	public void aboutOpensOnTheSavedBackground() {
		// The saved background alpha, 150, is what the About screen opens with.
		prefs.edit().putInt("menu1_item2_p_seek", 150).commit();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu3_3).performClick();
		AboutActivity about = Phone.next(menu, AboutActivity.class);
		assertEquals(150, about.findViewById(R.id.start_main_bg).getBackground().getAlpha());
		StringBuilder texts = new StringBuilder();
		// All texts in the screen's views are gathered, so the about text can be found anywhere in
		// it.
		StartAppTest.collectTexts(about.getWindow().getDecorView(), texts);
		assertTrue(texts.toString().contains(about.getString(R.string.about_t1)));
	}
}

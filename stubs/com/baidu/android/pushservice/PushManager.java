/*
 * Stand-in for the push service the app registers with (no registry serves it, and there is no
 * push server here). It connects nowhere: it logs the key it is started with and the
 * notification builder it is handed, under the tag "PushManager".
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork " + loginType + " " + apiKey);
	}

	public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
		Log.i("PushManager", "setNotificationBuilder " + id + " " + builder);
	}
}

/*
 * Stand-in for the page-statistics service the app reports to (no registry serves it). It only
 * writes each page visit to the log under the tag "StatService".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	public static void onResume(Context context) {
		Log.i("StatService", "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i("StatService", "onPause " + context.getClass().getSimpleName());
	}
}

/*
 * Static helpers: the coin table for levels, replacing a layout's content with one text view,
 * reading the app's version name, and fetching a URL body as a UTF-8 string over Apache
 * HttpClient.
 */
package com.cn.pelvavio.pet.Util;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Util {
	// 每一级（0 到 10）升级所需的金币
	public static int[] levelmoney = { 100, 200, 350, 550, 800, 1100, 1450, 1850, 2300, 2800, 3400 };

	// 在 layout 中显示数字
	public static void showNumber(String str, LinearLayout layout, int length, Context context) {
		// Clearing first makes repeated calls replace the number rather than add another view.
		layout.removeAllViews();
		TextView text = new TextView(context);
		text.setText(str);
		layout.addView(text);
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// GET 请求，返回响应字串
	public static String getJSONData(String url) throws Exception {
		// The body is returned whatever the status code; connection and read errors propagate to
		// the caller.
		HttpResponse httpResponse = new DefaultHttpClient().execute(new HttpGet(url));
		return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
	}

	public static String getJSONData(Context context, String url) throws Exception {
		return getJSONData(url);
	}
}

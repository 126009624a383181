/*
 * Loads the pet's saved attributes into the static AttributeInfo fields, charges the time since
 * the last recorded moment against health, mood and food, and then keeps doing so as a background
 * thread. The constructor runs selectTime, which calls selectAttribute first, so the attribute
 * strings are filled in before any decay is parsed from them. run then optionally reports a
 * first-use value, checks a version endpoint, and loops every 30 seconds applying getMinutes
 * through updataAttribute. Results reach the UI only as empty messages on the static handler
 * shared by every instance.
 */
package com.cn.pelvavio.pet.Util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.cn.pelvavio.pet.PetActivity;
import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Consume extends Thread {
	/**
	 * Static, so each new Consume replaces it for all instances; run, selectAttribute and
	 * selectTime all post their empty messages 1, 3 and 9 here.
	 */
	public static Handler handler = null;
	DatabaseHelper databaseHelper = null;
	Context context = null;
	/**
	 * Checked only once per 30-second pass, so clearing it ends the loop after the current sleep
	 * and one more update.
	 */
	public boolean flag = true;
	/**
	 * Row id passed to every helper update, so only that one pet row is ever read back or written.
	 */
	int id = 1;
	Date date = new Date();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Does its database reads and writes on the calling thread, before start; the thread body
	 * depends on AttributeInfo already holding parseable health, mood and food strings.
	 */
	public Consume(Context context, Handler handler) {
		Consume.handler = handler;
		this.context = context;
		databaseHelper = new DatabaseHelper(context);
		selectTime();
	}

	/**
	 * Sends data as the single form field "first" in a UTF-8 POST; any network or protocol
	 * exception is printed and swallowed, so a failed report is retried only on a later run.
	 */
	public void postValue(String data) {
		String uriAPI = "http://app-server.example/pet/statistics.aspx";
		HttpPost httpRequest = new HttpPost(uriAPI);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("first", data));
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// 取得HTTP response
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			// 若状态码为200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 取出响应字串
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				System.out.println("返回值：" + strResult + "=");
				System.out.println("---------1---------" + strResult.contains("ok"));
				// Substring test, so any body containing "ok" counts as accepted and sets the
				// first-use flag.
				if (strResult.contains("ok")) {
					setfirstPrefs();
					System.out.println("成功！！！");
				}
			} else {
				System.out.println("么联通了啦");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes key_first = 1 into the private "first_info" preferences with a synchronous commit.
	 */
	private void setfirstPrefs() {
		// 标记首次统计已上报
		context.getSharedPreferences("first_info", Context.MODE_PRIVATE).edit().putInt("key_first", 1).commit();
	}

	@Override
	public void run() {
		// An empty firstStr means there is nothing to report, so no request is made.
		if(!PetActivity.firstStr.equals("")){
			postValue(PetActivity.firstStr);
		}

		// 检查更新
		try {
			String code = Util.getAppVersionName(context);
			// The server reply must be JSON with a "downurl" string; a non-empty value is kept in
			// the static downurl and signalled with message 9, while any failure here is printed
			// and the decay loop still starts.
			String str = Util.getJSONData("http://app-server.example/pet/petversion.aspx?v=" + code);
			JSONObject json = new JSONObject(str);
			downurl = json.getString("downurl");
			System.out.println("downurl:" + downurl);
			if (!downurl.equals("")) {
				handler.sendEmptyMessage(9);
			}
		} catch (Exception e) {
			System.out.println("检查更新异常"+e.getMessage());
		}

		while (flag) {
			try {
				// An interrupt only prints a trace and falls through to the update, so it shortens
				// one wait rather than stopping the thread.
				Thread.sleep(30 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// getMinutes measures from the time stored by the previous successful update, so
			// roughly 0.5 minutes is charged per pass.
			updataAttribute(getMinutes());
			handler.sendEmptyMessage(1);
		}
	}

	public static String downurl;

	// 读取宠物的基本属性并判断是否已到新的一天
	private void selectAttribute() {
		// Only the first row of pet_attribute is used; with no rows nothing is loaded and
		// AttributeInfo keeps whatever it held before.
		Cursor cursor = databaseHelper.select("pet_attribute");
		System.out.println("pet_attribute几条：" + cursor.getCount());
		if (cursor.moveToFirst()) {
			AttributeInfo.pet_date = cursor.getString(cursor.getColumnIndex("pet_date"));
			// The stored date "no" marks a pet never dated, so today's date is written and energy
			// is kept as stored.
			if (AttributeInfo.pet_date.equals("no")) {
				System.out.println("第一次");
				databaseHelper.updataTime(id, getCurrentTime());
				AttributeInfo.pet_date = getCurrentTime();
				AttributeInfo.energy = cursor.getInt(cursor.getColumnIndex("pet_energy"));
			} else if (!AttributeInfo.pet_date.equals(getCurrentTime())) {
				System.out.println("时间不一致" + AttributeInfo.pet_date + "  " + getCurrentTime());
				// A stored date other than today resets energy to 60 and records today; energynum
				// is loaded only in the same-day branch below.
				databaseHelper.updataNewDate(id, "60", 0);
				databaseHelper.updataTime(id, getCurrentTime());
				AttributeInfo.pet_date = getCurrentTime();
				AttributeInfo.energy = 60;
			} else {
				System.out.println("时间一致");
				AttributeInfo.energynum = cursor.getInt(cursor.getColumnIndex("energynum"));
				AttributeInfo.energy = cursor.getInt(cursor.getColumnIndex("pet_energy"));
			}
			AttributeInfo.level = cursor.getInt(cursor.getColumnIndex("pet_level"));
			AttributeInfo.name = cursor.getString(cursor.getColumnIndex("pet_name"));
			AttributeInfo.health = cursor.getString(cursor.getColumnIndex("pet_health"));
			AttributeInfo.mood = cursor.getString(cursor.getColumnIndex("pet_mood"));
			AttributeInfo.food = cursor.getString(cursor.getColumnIndex("pet_food"));
			AttributeInfo.health_max = cursor.getInt(cursor.getColumnIndex("pet_health_max"));
			AttributeInfo.mood_max = cursor.getInt(cursor.getColumnIndex("pet_mood_max"));
			AttributeInfo.food_max = cursor.getInt(cursor.getColumnIndex("pet_food_max"));
			AttributeInfo.energy_max = cursor.getInt(cursor.getColumnIndex("pet_energy_max"));
			AttributeInfo.num = cursor.getInt(cursor.getColumnIndex("pet_num"));
			AttributeInfo.money = cursor.getInt(cursor.getColumnIndex("pet_money"));
			AttributeInfo.AchievementMoney = cursor.getInt(cursor.getColumnIndex("achievement_money"));
			AttributeInfo.AchievementAttribute = cursor.getInt(cursor.getColumnIndex("achievement_attribute"));
			AttributeInfo.health_state = cursor.getInt(cursor.getColumnIndex("health_state"));
			AttributeInfo.mood_state = cursor.getInt(cursor.getColumnIndex("mood_state"));
			AttributeInfo.food_state = cursor.getInt(cursor.getColumnIndex("food_state"));
			AttributeInfo.AchievementName = cursor.getString(cursor.getColumnIndex("achievement_name"));
			AttributeInfo.backgroundAttribute = cursor.getInt(cursor.getColumnIndex("background_attribute"));
			AttributeInfo.backgroundselect = cursor.getInt(cursor.getColumnIndex("background_select"));
			handler.sendEmptyMessage(1);
			System.out.println("读取宠物有基本属性成功！" + AttributeInfo.health);
		} else {
			System.out.println("读取宠物有基本属性失敗！");
		}
		cursor.close();
	}

	public String getCurrentTime() {

		return sdf.format(new Date());
	}

	/**
	 * Each value drops by fenzhong / 10, e.g. health "50" with 1.5 minutes gives (500 - 1.5) / 10
	 * = 49.85; results at or below 0 are stored as "0", so values never go negative.
	 */
	private void updataAttribute(float fenzhong) {
		float newhealth = (Float.parseFloat(AttributeInfo.health) * 10 - 1 * fenzhong) / 10;
		float newmood = (Float.parseFloat(AttributeInfo.mood) * 10 - 1 * fenzhong) / 10;
		float newfood = (Float.parseFloat(AttributeInfo.food) * 10 - 1 * fenzhong) / 10;

		System.out.println("健康:" + newhealth + "心情:" + newmood + "食物:" + newfood);
		if (newhealth > 0) {
			AttributeInfo.health = newhealth + "";
		} else {
			AttributeInfo.health = "0";
		}

		if (newmood > 0) {
			AttributeInfo.mood = newmood + "";
		} else {
			AttributeInfo.mood = "0";
		}

		if (newfood > 0) {
			AttributeInfo.food = newfood + "";
		} else {
			AttributeInfo.food = "0";
		}

		// Follow-up work runs only when the helper reports more than zero changed rows.
		if (databaseHelper.updataAttribute(id, AttributeInfo.health, AttributeInfo.mood, AttributeInfo.food) > 0) {
			// Stores the current time in milliseconds, the unit getMinutes and selectTime parse
			// from the overtime row.
			databaseHelper.updataTime(new Date().getTime());

			int n = new Double(AttributeInfo.health).intValue();
			// Integer division sets the thresholds, e.g. health_max 100 gives 33, so health 33.9
			// truncates to 33 and marks health_state 1; mood uses half its max, food a fixed 10,
			// and a state is never reset to 0 here.
			if (n <= AttributeInfo.health_max / 3) {
				databaseHelper.updataHealthStatus(id, "health_state", 1);
				AttributeInfo.health_state = 1;
			}
			n = new Double(AttributeInfo.mood).intValue();
			if (n <= AttributeInfo.mood_max / 2) {
				databaseHelper.updataHealthStatus(id, "mood_state", 1);
				AttributeInfo.mood_state = 1;
			}

			n = new Double(AttributeInfo.food).intValue();
			if (n <= 10) {
				databaseHelper.updataHealthStatus(id, "food_state", 1);
				AttributeInfo.food_state = 1;
			}

			// Repeats the day-rollover reset so a session running past midnight gets energy 60
			// without a restart.
			if (!AttributeInfo.pet_date.equals(getCurrentTime())) {
				System.out.println("时间不一致");
				databaseHelper.updataNewDate(id, "60", 0);
				databaseHelper.updataTime(id, getCurrentTime());
				AttributeInfo.pet_date = getCurrentTime();
				AttributeInfo.energy = 60;
			}
			System.out.println("修改成功！");
		} else {
			System.out.println("修改失敗！");
		}
	}

	/**
	 * 得到距上次记录时间经过的分钟数
	 */
	public float getMinutes() {
		// Returns elapsed minutes as a fraction, e.g. 90000 ms gives 90 s and 1.5; a missing row,
		// a stored time of 0, or a non-positive difference returns 0.
		float f;
		Cursor cursor = databaseHelper.select("overtime");
		if (cursor.moveToFirst()) {
			long oldtime = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			long newtime = new Date().getTime();
			if (oldtime != 0) {
				int miao = (int) ((newtime - oldtime) / 1000);
				f = miao / 60.0f;

				System.out.println(oldtime + "您已经下线了" + f + "分钟了！" + newtime);
				if (f > 0) {
					cursor.close();
					return f;
				}
			}
		}
		cursor.close();
		return 0;
	}

	/**
	 * 计算 退出的期间属性减少的值
	 */
	private void selectTime() {
		System.out.println("第一次进");
		selectAttribute();
		Cursor cursor = databaseHelper.select("overtime");
		System.out.println("overtime几条：" + cursor.getCount());
		if (cursor.moveToFirst()) {
			long oldtime = Long.parseLong(cursor.getString(cursor.getColumnIndex("time")));
			long newtime = new Date().getTime();
			if (oldtime != 0) {
				int fenzhong = (int) ((newtime - oldtime) / 1000 / 60);

				System.out.println(oldtime + "您已经下线了" + fenzhong + "分钟了！" + newtime);
				if (fenzhong > 0) {
					updataAttribute(fenzhong);
				}
			}
			// Message 3 is sent only when all three values are at or below zero, and is checked
			// even when the stored time is 0.
			if (Float.parseFloat(AttributeInfo.health) <= 0 && Float.parseFloat(AttributeInfo.mood) <= 0
					&& Float.parseFloat(AttributeInfo.food) <= 0 ) {
				handler.sendEmptyMessage(3);
			}
		}
		cursor.close();
	}
}

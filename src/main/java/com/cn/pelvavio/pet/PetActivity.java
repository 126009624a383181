/*
 * Shows the pet held in AttributeInfo's static fields, opens the four sub-screens and runs a
 * Consume thread that reports back through handler. onCreate binds the views and sets firstStr
 * from the first_info preferences. It starts UpdateDB when the topic table is empty, then builds
 * and starts Consume with this activity and handler. Message 1 redraws the pet and 3 opens Fuhuo.
 * Message 9 downloads Consume.downurl into the progress view, after which installHandler opens the
 * package installer on 3ds/3ds.apk. Every sub-screen is started for a result so that its return
 * redraws the pet, and onDestroy clears consume.flag.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.pelvavio.pet.Util.Consume;
import com.cn.pelvavio.pet.Util.FileDownloadDemo;
import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.io.File;

/**
 * Main screen: shows the pet from AttributeInfo, opens the other screens and runs Consume, the
 * pet's clock, while it lives.
 */
public class PetActivity extends Activity implements View.OnClickListener {
	// 首次启动上报的内容（机型），上报成功后为空
	public static String firstStr = "";
	/**
	 * Indexed by AttributeInfo.backgroundselect in showPet, so that value must stay within 0 to 3;
	 * index 2, for example, shows beijing2.
	 */
	int[] backgrounds = { R.drawable.beijing0, R.drawable.beijing1, R.drawable.beijing2, R.drawable.beijing3 };
	LinearLayout main_bg = null;
	TextView pet_info = null; // 宠物属性
	TextView progress = null; // 新版本下载进度
	Consume consume = null;

	// 消息处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPet();
				break;
			// Nothing more is needed here: the return from Fuhuo reaches onActivityResult, which
			// redraws the pet.
			case 3:
				// 健康、心情、饥饿都没了，去复活
				startActivityForResult(new Intent(PetActivity.this, Fuhuo.class), 0);
				break;
			case 9:
				// 有新版本，下载完成后安装
				new FileDownloadDemo().downloadapk(Consume.downurl, progress, installHandler);
				break;
			default:
				break;
			}
		}
	};

	Handler installHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other code from the download is ignored, so no installer starts for it.
			if (msg.what == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "3ds/3ds.apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.main);
		main_bg = findViewById(R.id.main_bg);
		pet_info = findViewById(R.id.pet_info);
		progress = findViewById(R.id.progress);
		findViewById(R.id.topic_btn).setOnClickListener(this);
		findViewById(R.id.food_btn).setOnClickListener(this);
		findViewById(R.id.background_btn).setOnClickListener(this);
		findViewById(R.id.achievement_btn).setOnClickListener(this);

		// Without the key, getInt falls back to 0, so a fresh install gets the device model; once
		// the key holds 1 the field is empty and nothing is left to report.
		firstStr = getSharedPreferences("first_info", MODE_PRIVATE).getInt("key_first", 0) == 1 ? "" : Build.MODEL;
		// 题库为空时先导入题库
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		Cursor cursor = databaseHelper.select("topic");
		// topic gets no seed row, so a count of 0 means the question bank was never imported;
		// UpdateDB is not started for a result and its return does not redraw.
		if (cursor.getCount() == 0) {
			startActivity(new Intent(this, UpdateDB.class));
		}
		cursor.close();
		databaseHelper.close();

		// The Consume constructor loads AttributeInfo from the database, so it comes after the
		// views are bound; start then runs the thread, which may send messages at once.
		consume = new Consume(this, handler);
		consume.start();
	}

	private void showPet() {
		main_bg.setBackgroundResource(backgrounds[AttributeInfo.backgroundselect]);
		pet_info.setText("名字：" + AttributeInfo.name + "\n级数：" + AttributeInfo.level + "\n健康："
				+ AttributeInfo.health + "\n心情：" + AttributeInfo.mood + "\n饥饿：" + AttributeInfo.food
				+ "\n疲劳：" + AttributeInfo.energy + "\n金币：" + AttributeInfo.money + "\n成就："
				+ AttributeInfo.AchievementName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_btn:
			startActivityForResult(new Intent(this, Topic.class), 0);
			break;
		case R.id.food_btn:
			startActivityForResult(new Intent(this, Food.class), 0);
			break;
		case R.id.background_btn:
			startActivityForResult(new Intent(this, Background.class), 0);
			break;
		case R.id.achievement_btn:
			startActivityForResult(new Intent(this, Achievement.class), 0);
			break;
		}
	}

	// 从其他界面返回时刷新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Redraws whatever the request or result code, so a cancelled screen refreshes as well.
		showPet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only sets Consume's flag to false and does not wait for the thread to end; the tests'
		// stop helper also interrupts and joins it.
		consume.flag = false;
	}
}

/*
 * Takes a player name from the username field and, on OK, stores it trimmed in row 1 of UserInfo
 * and closes the screen; a blank name only shows a toast and keeps the screen open.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cn.pelvavio.pet.db.DatabaseHelper;

/**
 * Asks for the player's name after the first level-up and stores it in UserInfo.
 */
public class S3DAS extends Activity implements View.OnClickListener {
	EditText username = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.s3das);
		username = findViewById(R.id.username);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimming stores " ab " as "ab" and turns a spaces-only entry into the empty string
		// rejected below.
		String name = username.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, "请输入名字", 1000).show();
			return;
		}
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		databaseHelper.updataUserName(1, name);
		databaseHelper.close();
		// Finishes only after the write, so a rejected name leaves the screen up.
		finish();
	}
}

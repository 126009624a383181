/*
 * Runs the pet quiz screen, where each answer changes the pet's shared stats. MyThread loads the
 * current level's questions off the UI thread and hands them to the handler as message 1, and
 * randomTopic then shows one question. A tap on A, B or C goes through judge, which updates the
 * stats via right() or error() and saves them to the database. judge also starts the pet
 * animation, and stopping it sends message 2, which unlocks the board and either asks the next
 * question or, after a level-up, reloads the list. isanswer and type carry state between the tap
 * and message 2.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.pelvavio.pet.Util.Util;
import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;
import com.cn.pelvavio.pet.entity.TopicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Topic extends Activity implements View.OnClickListener {
	ImageView tishiimg = null;
	LinearLayout now_money = null; // 当前多少钱
	TextView pet_topic = null; // 题目文本
	ImageView pet; // 宠物动画
	ImageView back; // 返回按钮
	ImageView aanswer; // 答案A
	ImageView banswer; // 答案B
	ImageView canswer; // 答案C
	TextView pet_answer; // 答案
	DatabaseHelper databaseHelper = null; // 数据库
	/**
	 * Row id passed to every updatatopic and updatamax call; it is never changed here.
	 */
	int id = 1;
	String rightanswer = "";
	/**
	 * Turned off by MyThread once a list is loaded at level 10, so right() stops trying to level
	 * up after that.
	 */
	boolean flag = true;
	/**
	 * Cleared by judge and set again only by message 2, so taps during the animation are ignored.
	 */
	boolean isanswer = true;
	boolean isright = true;
	int type = 0;// 是否升级
	MediaPlayer player; // 播放声音
	String username="";

	List<TopicInfo> topiclist = null;// 题库集合
	/**
	 * Index into topiclist chosen by randomTopic; right() and error() rely on it still pointing at
	 * the question on screen.
	 */
	int n; // 当前随机到第几道题

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.topic);
		System.out.println("onCreate");
		intoUI();
		// The constructor empties topiclist at once, so answer taps are refused until message 1
		// delivers the loaded list.
		new MyThread(this).start();
	}

	// 初始化界面组件
	private void intoUI() {
		databaseHelper = new DatabaseHelper(this);
		pet = findViewById(R.id.pet);
		tishiimg = findViewById(R.id.tishiimg);
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		aanswer = findViewById(R.id.aanswer);
		aanswer.setOnClickListener(this);
		banswer = findViewById(R.id.banswer);
		banswer.setOnClickListener(this);
		canswer = findViewById(R.id.canswer);
		canswer.setOnClickListener(this);
		now_money = findViewById(R.id.now_money);
		Util.showNumber(AttributeInfo.money + "", now_money, 5,this);
		pet_answer = findViewById(R.id.pet_answer);
		pet_topic = findViewById(R.id.pet_topic);
	}

	// 答对处理：播放声音并更新属性
	private void right() {

		// Only questions not yet passed are marked and dropped; questions from the fallback query
		// may already be passed, so they stay in the list and can come up again.
		if (topiclist.get(n).getIspass() == 0) {
			databaseHelper.passTopic(topiclist.get(n).getId() + "");
			topiclist.remove(n);
			if (topiclist.size() == 0) {
				new MyThread(this).start();
			}
		}
		if (player != null) {
			player.release();
			player = null;
		}
		player = MediaPlayer.create(this, R.raw.dd);
		player.start();
		// 答对问题加14块
		AttributeInfo.num++;
		// Energy cost matches the check in onClick: 2 per answer when food_state is 1, otherwise
		// 1.
		if (AttributeInfo.food_state==1)

		{
			AttributeInfo.energy -= 2;
		} else {
			AttributeInfo.energy -= 1;
		}
		// With health_state 1 the reward is halved: for AchievementMoney 4 it is (14+4)/2 = 9
		// instead of 18.
		if (AttributeInfo.health_state == 1) {
			AttributeInfo.money += (14 + AttributeInfo.AchievementMoney) / 2;
		} else {
			AttributeInfo.money += 14 + AttributeInfo.AchievementMoney;
		}
		// Crossing the current level's threshold raises the level, unless it is already 10, and
		// raises all three maxima by 2.
		if (AttributeInfo.money >= Util.levelmoney[AttributeInfo.level]
				&& flag) {
			if (AttributeInfo.level != 10) {
				AttributeInfo.level++;
			}
			 databaseHelper.updatatopic(id, AttributeInfo.num+"",
			 AttributeInfo.money+"", AttributeInfo.energy+"", AttributeInfo.level+"");
			AttributeInfo.health_max = AttributeInfo.health_max + 2;
			AttributeInfo.mood_max = AttributeInfo.mood_max + 2;
			AttributeInfo.food_max = AttributeInfo.food_max + 2;
			databaseHelper.updatamax(id, AttributeInfo.health_max,
					AttributeInfo.mood_max, AttributeInfo.food_max);
			// Read by message 2 after the animation ends to decide whether to reload the
			// questions.
			type = 1; // 升级了！
		} else {

			databaseHelper.updatatopic(id, AttributeInfo.num+"",
					AttributeInfo.money+"", AttributeInfo.energy+"", AttributeInfo.level+"");
			type = 0;
		}
		System.out.println("当前多少钱：" + AttributeInfo.money + "当前级数答对多少道"
				+ AttributeInfo.num + "疲劳" + AttributeInfo.energy + "级数"
				+ AttributeInfo.level);
		Util.showNumber(AttributeInfo.money + "", now_money, 5,this);
	}

	// 答错处理：播放声音并扣除金钱
	private void error() {
		// Wrong answers also retire an unpassed question, but num is not increased here.
		if (topiclist.get(n).getIspass() == 0) {
			databaseHelper.passTopic(topiclist.get(n).getId() + "");
			topiclist.remove(n);
			if (topiclist.size() == 0) {
				new MyThread(this).start();
			}
		}
		if (player != null) {
			player.release();
			player = null;
		}
		player = MediaPlayer.create(this, R.raw.dc);
		player.start();
		if (AttributeInfo.food_state==1)
		{
			AttributeInfo.energy-=2;
		}else{
			AttributeInfo.energy=AttributeInfo.energy-1;
		}
		// With mood_state 1 the penalty doubles from 3 to 6.
		if (AttributeInfo.mood_state==1)
		{
			AttributeInfo.money = AttributeInfo.money-3*2;
		} else {
			AttributeInfo.money = AttributeInfo.money-3;
		}
		// Money never goes negative: 4 minus a penalty of 6 is stored as 0.
		if (AttributeInfo.money < 0) {
			AttributeInfo.money = 0;
		}
		databaseHelper.updatatopic(id, AttributeInfo.num+"", (AttributeInfo.money >= 0 ? AttributeInfo.money
				: 0)
				+ "", AttributeInfo.energy+"", AttributeInfo.level + "");
		type = 0;
		Util.showNumber(AttributeInfo.money + "", now_money, 5,this);
	}

	// 随机抽题
	private void randomTopic() {
		Random rnd = new Random();
		System.out.println("长度：" + topiclist.size());
		// Callers check that the list is not empty first, except message 1, which passes the
		// freshly loaded list straight in.
		if (topiclist.size() == 1) {
			n = 0;
		} else {
			n = rnd.nextInt(topiclist.size());
		}
		System.out.println("随机第" + n + "题");
		pet_topic.setText(topiclist.get(n).getPet_topic());
		// Options are stored as one string separated by "-|-", so each option gets its own line.
		pet_answer.setText(topiclist.get(n).getPet_answer().replace("-|-", "\n"));
		rightanswer = topiclist.get(n).getPet_rightanswer();
		System.out.println("答案为：" + topiclist.get(n).getPet_rightanswer());
	};

	// 消息处理
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Replaces the empty list set by the MyThread constructor, which opens the board
				// to answers again.
				topiclist = (List<TopicInfo>) msg.obj;
				randomTopic();
				break;
			case 2:
				pet.setBackgroundResource(R.drawable.dadui_01);
				tishiimg.setBackgroundResource(R.drawable.kuaida);
				isanswer = true; // 可以继续答题
				 aanswer.setBackgroundResource(R.drawable.a);
				 banswer.setBackgroundResource(R.drawable.b);
				 canswer.setBackgroundResource(R.drawable.c);
				// Chooses the next step using the type set by right(), or by error(), which always
				// sets it to 0.
				switch (type) {
				case 0:
					// 题库正在重新载入时，由消息1出题
					if (topiclist.size() > 0) {
						randomTopic();
					}
					break;
				case 1:
					// After a level-up the list is reloaded for the new level, and the next
					// question comes from message 1, not from here.
					new MyThread(Topic.this).start();
					selectUserName();
					// S3DAS opens only when the stored username is exactly "no".
					if(username.equals("no")){
						Intent intent = new Intent(Topic.this,
								S3DAS.class);
						Topic.this.startActivity(intent);
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The constructor empties topiclist at once on the calling thread; run() fills a list of its
	 * own and hands it to the UI thread with message 1.
	 */
	class MyThread extends Thread {
		Context context = null;

		public MyThread(Context context) {
			this.context = context;
			topiclist = new ArrayList<TopicInfo>();
		}

		@Override
		public void run() {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			// 数据库与界面线程、另一个载入线程共用，下面的 close() 只放掉这里占的引用
			db.acquireReference();
			List<TopicInfo> list = new ArrayList<TopicInfo>();
			Cursor cursor;
			System.out.println("几：" + AttributeInfo.level);
			// Each level owns a band of 60 ids: level 2 reads ids 121 to 180, and only those not
			// yet passed.
			if (AttributeInfo.level != 10) {
				cursor = db.query("topic", null, "ispass=0"
						+ " and id>="
						+ (AttributeInfo.level * 60 + 1) + " and id<="
						+ ((AttributeInfo.level + 1) * 60), null,
						null, null, null);
				// Once every question in the band is passed, the whole band is loaded again so
				// there is still something to ask.
				if (cursor.getCount() == 0) {
					cursor.close();
					cursor = db.query(
							"topic",
							null,
							"id>="
									+ (AttributeInfo.level * 60 + 1)
									+ " and id<="
									+ ((AttributeInfo.level + 1) * 60), null,
							null, null, null);
				}
			} else {

				// At level 10 the whole table is loaded with passed flags included, so questions
				// are never filtered out.
				cursor = databaseHelper.select("topic");
			}
			System.out.println("题长度：" + cursor.getCount());
			while (cursor.moveToNext()) {
				TopicInfo topicinfo = new TopicInfo();
				topicinfo.setId(cursor.getInt(cursor.getColumnIndex("id")));
				topicinfo.setPet_topic(cursor.getString(cursor
						.getColumnIndex("pet_topic")));
				topicinfo.setPet_answer(cursor.getString(cursor
						.getColumnIndex("pet_answer")));
				topicinfo.setPet_rightanswer(cursor.getString(cursor
						.getColumnIndex("pet_rightanswer")));
				topicinfo.setIspass(cursor.getInt(cursor
						.getColumnIndex("ispass")));
				list.add(topicinfo);// 把题目添加到题库集合里面
			}
			if (AttributeInfo.level == 10) {
				flag = false;
			}
			cursor.close();
			db.close();
			// The list goes to the UI thread, because topiclist and the views are only touched
			// there.
			handler.obtainMessage(1, list).sendToTarget();
		}
	}
/**
 * Reads the first UserInfo row only; with no rows, username keeps its previous value, which starts
 * as "".
 */
private void selectUserName(){
  	Cursor c = databaseHelper.select("UserInfo");
	System.out.println("overtime几条："+c.getCount());
	if(c.moveToFirst())
	{
		username=c.getString(c.getColumnIndex("username"));
	}
	c.close();
  }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Same result code as the hardware back key in onKeyDown.
			setResult(1);
			finish();
			break;
		case R.id.aanswer:
			// Both the empty list during a reload and the locked board during an animation make a
			// tap do nothing.
			if (topiclist.size() > 0 && isanswer) {
				// Answering needs enough energy for one answer's cost; any food_state other than 0
				// or 1 blocks answering altogether.
				if ((AttributeInfo.food_state==1 && AttributeInfo.energy>=2) || (AttributeInfo.food_state==0 && AttributeInfo.energy>=1)) {
					judge("A", aanswer);
				}else{
					 aanswer.setBackgroundResource(R.drawable.a);
					Toast.makeText(this, "宠物累啦，需要去喂养补充疲劳哦！", 1000).show();
				}
			}
			break;
		case R.id.banswer:
			if (topiclist.size() > 0 && isanswer) {
				if ((AttributeInfo.food_state==1 && AttributeInfo.energy>=2) || (AttributeInfo.food_state==0 && AttributeInfo.energy>=1)) {
					judge("B", banswer);
				}else{
					 banswer.setBackgroundResource(R.drawable.b);
					Toast.makeText(this, "宠物累啦，需要去喂养补充疲劳哦！", 1000).show();
				}
			}
			break;
		case R.id.canswer:
			if (topiclist.size() > 0 && isanswer) {
				if ((AttributeInfo.food_state==1 && AttributeInfo.energy>=2) || (AttributeInfo.food_state==0 && AttributeInfo.energy>=1)) {
					judge("C", canswer);
				}else{
					 canswer.setBackgroundResource(R.drawable.c);
					Toast.makeText(this, "宠物累啦，需要去喂养补充疲劳哦！", 1000).show();
				}
			}
			break;
		}
	}

	// 判断
	private void judge(String answ, ImageView iv) {
		// Locks the board before anything else, so a second tap cannot score the same question
		// twice.
		isanswer = false;
		if (rightanswer.equals(answ)) {
			// The background must be the animation before donghua runs, because the posted tasks
			// cast it to AnimationDrawable.
			pet.setBackgroundResource(R.anim.dadui);
			tishiimg.setBackgroundResource(R.drawable.duile);
			// The posted tasks run only after judge returns, so right() has already updated the
			// stats before the animation starts.
			donghua(2000);
			iv.setBackgroundResource(R.drawable.dui); // 题板上标记答对
			right();
		}else{
			pet.setBackgroundResource(R.anim.dacuo);
			// The hint image shows the correct letter when the player picks a wrong one.
			if (rightanswer.equals("A")){
				tishiimg.setBackgroundResource(R.drawable.zhenga);
			}
			if (rightanswer.equals("B")){
				tishiimg.setBackgroundResource(R.drawable.zhengb);
			}
			if (rightanswer.equals("C")){
				tishiimg.setBackgroundResource(R.drawable.zhengc);
			}
			// A wrong answer keeps the board locked for 700 ms, against 2000 ms for a right one.
			donghua(700);
			iv.setBackgroundResource(R.drawable.cha); // 题板上标记答错
			error();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
		databaseHelper.close();
	}
	// 返回键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			// Only the first press finishes the screen; auto-repeat events from holding the key
			// are ignored.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					setResult(1);
					finish();
				}
			}
			// Returning true swallows every key, so keys other than back are never passed on.
			return true;
		}
		/**
		 * Posted to the UI thread's handler: stops the animation, then sends message 2.
		 */
		class MyAnimationRoutine2 implements Runnable {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) pet
						.getBackground();
				frameAnimation.stop();
				handler.sendEmptyMessage(2);
			}
		}

		/**
		 * i is the delay in milliseconds before the animation stops and message 2 unlocks the
		 * board.
		 */
		private void donghua(int i) {
			MyAnimationRoutine mar = new MyAnimationRoutine();
			MyAnimationRoutine2 mar2 = new MyAnimationRoutine2();
			// 动画只能在界面线程启停
			handler.post(mar);
			handler.postDelayed(mar2, i);
		}

		class MyAnimationRoutine implements Runnable {
			@Override
			public void run() {
				AnimationDrawable frameAnimation = (AnimationDrawable) pet
						.getBackground();
				frameAnimation.start();
			}
		}

}

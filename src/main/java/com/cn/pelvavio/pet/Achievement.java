/*
 * Shows five achievement icons, marks the unlocked ones with the shiyong drawable, and lets the
 * player claim one reward. Unlock state is read from the static AttributeInfo fields level and
 * num, which are shared with the rest of the app. onCreate must call intoUI before setUse, because
 * setUse changes the views that intoUI looks up. Claiming an unlocked icon goes through
 * updataAchievement, which saves the reward, returns result code 1 and finishes.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

public class Achievement extends Activity implements OnClickListener{
	
	/**Achievement*/
	ImageView imageView01,imageView02,imageView03,imageView04 = null;
	ImageView imageView05 = null;
	/**主键*/
	int id = 1;
	
	LinearLayout alllayout = null;
	RelativeLayout toplayout = null;
	
	/**
	 * Created in intoUI and closed after the single write in updataAchievement.
	 */
	DatabaseHelper databaseHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// setContentView follows requestWindowFeature, since window features must be requested
		// before content is added.
		setContentView(R.layout.achievement);
		
		System.out.println("onCreate");
		
		intoUI();
		
		setUse();
	}
	
	private void intoUI() {
		
		databaseHelper = new DatabaseHelper(this);
		
		alllayout = findViewById(R.id.alllayout);
		// Tapping the outer layout closes the screen without a reward; toplayout has no case in
		// onClick, so its taps do nothing.
		alllayout.setOnClickListener(this);
		
		toplayout = findViewById(R.id.toplayout);
		toplayout.setOnClickListener(this); 
				
		imageView01 = findViewById(R.id.ImageView01);
		imageView01.setOnClickListener(this);
		
		imageView02 = findViewById(R.id.ImageView02);
		imageView02.setOnClickListener(this);
		
		imageView03 = findViewById(R.id.ImageView03);
		imageView03.setOnClickListener(this);
		
		imageView04 = findViewById(R.id.ImageView04);
		imageView04.setOnClickListener(this);
		
		imageView05 = findViewById(R.id.ImageView05);
		imageView05.setOnClickListener(this);
		
	}
	
	/**
	 * Thresholds: level 5 and exactly 10 for the first two icons, and num 60, 100 and 300 for the
	 * rest; for example, num 150 marks the third and fourth icons but not the fifth.
	 */
	private void setUse() {
		
		if(AttributeInfo.level >= 5){
			imageView01.setImageResource(R.drawable.shiyong);
		}
		
		if(AttributeInfo.level == 10){
			imageView02.setImageResource(R.drawable.shiyong);
		}
		if(AttributeInfo.num >= 60){
			imageView03.setImageResource(R.drawable.shiyong);
		}
		
		if(AttributeInfo.num >= 100){
			imageView04.setImageResource(R.drawable.shiyong);
		}
		
		if(AttributeInfo.num >= 300){
			imageView05.setImageResource(R.drawable.shiyong);
		}
	}

	@Override
	public void onClick(View v) {
		
		 // Each icon case rechecks its unlock condition, so tapping a locked icon does nothing.
		 switch(v.getId())
         {
		 case R.id.alllayout:
			 this.finish();
			 break;
		 
		 	case R.id.ImageView01:
		 		if(AttributeInfo.level>=5){
                updataAchievement(0,10,"小试牛刀");
		 		}
                break;
		 	case R.id.ImageView02:
		 		if(AttributeInfo.level>=10){
                updataAchievement(0,20,"长大成龙");
		 		}
                break;
		 	case R.id.ImageView03:
		 		if(AttributeInfo.num>=60){
                updataAchievement(4,0,"解题能手");
		 		}
                break;
		 	case R.id.ImageView04:
		 		if(AttributeInfo.num>=100){
                updataAchievement(8,0,"解题大师");
		 		}
		 		break;
		 	case R.id.ImageView05:
		 		if(AttributeInfo.num>=300){
		 		updataAchievement(10,0,"解题宗师");
		 		}
		 		break;
         }
		
	}
	
	/**
	 * The arguments are the money reward, the attribute reward and the achievement name; for
	 * example, ImageView03 passes 4, 0 and its name.
	 */
	private void updataAchievement(int AchievementMoney, int AchievementAttribute, String AchievementName) {
		
		/**Achievement*/
		AttributeInfo.AchievementMoney = AchievementMoney;
		AttributeInfo.AchievementAttribute = AchievementAttribute;
		AttributeInfo.AchievementName = AchievementName;
		
		System.out.println("A:"+AttributeInfo.AchievementMoney+"B:"+AttributeInfo.AchievementAttribute+"C:"+AttributeInfo.AchievementName);
		
		// The numbers are turned into strings by concatenating them with "" before they are
		// written to row id.
		databaseHelper.updataAchievement(id, AttributeInfo.AchievementMoney+"",
				AttributeInfo.AchievementAttribute+"",
				AttributeInfo.AchievementName);
		
		databaseHelper.close();
		
		 // Result code 1 tells the calling activity that AttributeInfo holds a new reward.
		 setResult(1); 
	     finish();   
		
	}

}

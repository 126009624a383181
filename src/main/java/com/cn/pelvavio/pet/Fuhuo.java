/*
 * Revive screen. Tapping alllayout or fuhuo_back, or pressing back, runs updataDB, sets result 0
 * and closes. updataDB restores health, mood, food and energy to their maxima, clears the three
 * state flags and takes 300 coins, writing these values to the database and to AttributeInfo.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

public class Fuhuo extends Activity implements View.OnClickListener {
    ImageView fuhuo_back=null;
    LinearLayout alllayout=null;
    RelativeLayout top=null;
    DatabaseHelper databaseHelper=null;
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fuhuo);
		initialView();
	}
    private void initialView(){
    	alllayout=this.findViewById(R.id.alllayout);
    	alllayout.setOnClickListener(this);
    	top=findViewById(R.id.top);
    	// top has no case in onClick, so its taps do nothing.
    	top.setOnClickListener(this);
    	fuhuo_back=findViewById(R.id.fuhuo_back);
    	fuhuo_back.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alllayout:
			this.setResult(0);
			updataDB();
			this.finish();
			break;
		case R.id.fuhuo_back:
			this.updataDB();
			this.setResult(0);
			this.finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, because repeats are skipped. Returning true consumes
		// every key, including back repeats and all other keys.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			updataDB();
			this.setResult(0);
			this.finish();
		}
		return true;
	}
    private void updataDB(){
        databaseHelper= new DatabaseHelper(this);
        // Coins are floored at 0. For example, 250 becomes 0 and 500 becomes 200.
        int money=AttributeInfo.money-300;
        if(money<0){
                   money=0;
                    }
    	databaseHelper.updataAllAttribute(1, AttributeInfo.health_max+"", AttributeInfo.mood_max+"", AttributeInfo.food_max+"", AttributeInfo.energy_max+"", money) ;
    	AttributeInfo.health=AttributeInfo.health_max+"";
    	AttributeInfo.mood=AttributeInfo.mood_max+"";
    	AttributeInfo.food=AttributeInfo.food_max+"";
    	AttributeInfo.energy=AttributeInfo.energy_max;
    	AttributeInfo.food_state=0;
    	AttributeInfo.mood_state=0;
    	AttributeInfo.health_state=0;
    	AttributeInfo.money=money;
    	// The helper is created on each call and closed after the write.
    	databaseHelper.close();
    }
}

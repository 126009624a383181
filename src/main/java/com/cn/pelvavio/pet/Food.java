/*
 * Screen where the player spends coins on the pet. Plus and minus buttons step three amounts in
 * tens, and a buy button adds its amount to health, food or mood in AttributeInfo at one coin per
 * point, saves it through DatabaseHelper and closes. Four toggle images select cures whose prices
 * are summed into the money label, and zhiliao applies the selected cures and charges that total.
 * All state lives in the static AttributeInfo fields and in each view's text and tag, which
 * onClick reads and which updateMoney, setNum and zhiliao change.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

public class Food extends Activity implements View.OnClickListener {
      /**
       * Prices of the cures now selected. Each field is either 0 or its fixed price, and
       * updateMoney shows their sum.
       */
      int xinqing_money;
      int landuo_money;
      int jie_money;
      int jiankang_money;
      ImageView jiankang_l,jiankang_r,xinqing_l,xinqing_r,shengbing,hunmi,kuangzao,landuo,jie_l,jie_r,zhiliao;
      ImageView jiankang_btn,jie_btn,xinqing_btn;
      TextView jiankang_num,jie_num,money,xinqing_num;
      LinearLayout food_bg,food_btn_bg;
      public void onCreate(Bundle savedInstanceState) {
    	  super.onCreate(savedInstanceState);
    	  this.getWindow().setFlags(
    			  WindowManager.LayoutParams.FLAG_FULLSCREEN,
    			  WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	  // requestWindowFeature has to run before setContentView, because Android rejects window
    	  // features once content is set.
    	  this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	  setContentView(R.layout.food);
    	  initialView();
    	  landuo_money=0;
      	  xinqing_money=0;
      	  jie_money=0;
      	  jiankang_money=0;
      }
      public void initialView(){
    	 this.jiankang_l=this.findViewById(R.id.jiankang_l);
    	 this.jiankang_r=this.findViewById(R.id.jiankang_r);
    	 this.jie_l=this.findViewById(R.id.jie_l);
    	 this.jie_r=this.findViewById(R.id.jie_r);
    	 this.xinqing_l=this.findViewById(R.id.xinqing_l);
    	 this.xinqing_r=this.findViewById(R.id.xinqing_r);
    	 this.jiankang_btn=this.findViewById(R.id.jiankang_btn);
    	 this.jie_btn=this.findViewById(R.id.jie_btn);
    	 this.xinqing_btn=this.findViewById(R.id.xinqing_btn);
    	 this.jiankang_num=this.findViewById(R.id.jiankang_num);
    	 this.jie_num=this.findViewById(R.id.jie_num);
    	 this.xinqing_num=this.findViewById(R.id.xinqing_num);
    	 this.shengbing=this.findViewById(R.id.shengbing);
    	 this.hunmi=this.findViewById(R.id.hunmi);
    	 this.kuangzao=this.findViewById(R.id.kuangzao);
    	 this.landuo=this.findViewById(R.id.landuo);
    	 this.money=this.findViewById(R.id.money);
    	 this.zhiliao=this.findViewById(R.id.zhiliao);
    	 this.food_bg=this.findViewById(R.id.food_bg);
    	 this.food_btn_bg=this.findViewById(R.id.food_btn_bg);
    	 this.jiankang_l.setOnClickListener(this);
    	 this.jiankang_r.setOnClickListener(this);
    	 this.jie_l.setOnClickListener(this);
    	 this.jie_r.setOnClickListener(this);
    	 this.xinqing_l.setOnClickListener(this);
    	 this.xinqing_r.setOnClickListener(this);
    	 this.jiankang_btn.setOnClickListener(this);
    	 this.jie_btn.setOnClickListener(this);
    	 this.xinqing_btn.setOnClickListener(this);
    	 this.shengbing.setOnClickListener(this);
    	 // Tags hold the toggle state, 0 for off and 1 for on. Without this starting tag, getTag()
    	 // returns null and the equals checks in onClick and zhiliao would throw.
    	 this.shengbing.setTag(0);
    	 this.hunmi.setOnClickListener(this);
    	 this.hunmi.setTag(0);
    	 this.kuangzao.setOnClickListener(this);
    	 this.kuangzao.setTag(0);
    	 this.landuo.setOnClickListener(this);
    	 this.landuo.setTag(0);
    	 this.zhiliao.setOnClickListener(this);
    	 // Tapping food_bg closes the screen without buying anything.
    	 this.food_bg.setOnClickListener(this);
    	 // food_btn_bg has no case in onClick, so its taps do nothing, but the listener makes it
    	 // clickable so it takes its own taps.
    	 this.food_btn_bg.setOnClickListener(this);
      }
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.food_bg:
				this.finish();
				break;
			case R.id.jiankang_l:
				// Type 1 makes setNum subtract 10, with a floor of 0.
				jiankang_num.setText(setNum(jiankang_num,1)+"");
				break;
			case R.id.jiankang_r:
				// Adding 10 is capped at the room left below the maximum plus both bonus
				// attributes. For example, with a maximum of 100, no bonuses and health "95.0",
				// the room is 5, so 0 becomes 5 instead of 10.
				if(setNum(jiankang_num,0)>AttributeInfo.health_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.health).intValue()){
					jiankang_num.setText(AttributeInfo.health_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.health).intValue()+"");
				}else{
					jiankang_num.setText(setNum(jiankang_num,0)+"");
				}
				break;
			case R.id.jiankang_btn:
				// The new value is built as a double string, so "95.0" plus "5" gives "100.0". It
				// is computed before the coin check but only stored if that check passes.
				String jiankangNum=(Double.parseDouble(AttributeInfo.health)+Double.parseDouble(this.jiankang_num.getText().toString()))+"";
				// Each point costs one coin. When coins run short the toast shows and the screen
				// stays open.
				if(AttributeInfo.money-Integer.valueOf(this.jiankang_num.getText().toString())<0){
					Toast.makeText(Food.this, "金币不足", 3000).show();
                                        return;
				}
				AttributeInfo.money=AttributeInfo.money-Integer.valueOf(this.jiankang_num.getText().toString());
				DatabaseHelper databaseHelper=new DatabaseHelper(this);
				// The coins passed here have already been reduced by this purchase.
				databaseHelper.updataPet(1, "pet_health",jiankangNum,AttributeInfo.money+"");
				AttributeInfo.health=jiankangNum;
				// Result codes 2, 3 and 4 differ for health, food and mood purchases.
				this.setResult(2);
				this.finish();
				break;
			case R.id.jie_l:
				this.jie_num.setText(setNum(this.jie_num,1)+"");
				break;
			case R.id.jie_r:
				// Same cap as for health, using food_max and the current food value.
				if(setNum(this.jie_num,0)>AttributeInfo.food_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.food).intValue()){
					this.jie_num.setText(AttributeInfo.food_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.food).intValue()+"");
				}else{
					this.jie_num.setText(setNum(this.jie_num,0)+"");
				}
				
				break;
			case R.id.jie_btn:
				String jieNum=(Double.parseDouble(AttributeInfo.food)+Double.parseDouble(this.jie_num.getText().toString()))+"";
				if(AttributeInfo.money-Integer.valueOf(this.jie_num.getText().toString())<0){
					Toast.makeText(Food.this, "金币不足", 3000).show();
                                        return;
				}
				AttributeInfo.money=AttributeInfo.money-Integer.valueOf(this.jie_num.getText().toString());
				DatabaseHelper databaseHelper1=new DatabaseHelper(this);
				databaseHelper1.updataPet(1, "pet_food",jieNum,AttributeInfo.money+"");
				AttributeInfo.food=jieNum;
				this.setResult(3);
				this.finish();
				break;
			case R.id.xinqing_l:
				this.xinqing_num.setText(setNum(this.xinqing_num,1)+"");
				break;
			case R.id.xinqing_r:
				// Same cap as for health, using mood_max and the current mood value.
				if(setNum(this.xinqing_num,0)>AttributeInfo.mood_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.mood).intValue()){
					this.xinqing_num.setText(AttributeInfo.mood_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute-Double.valueOf(AttributeInfo.mood).intValue()+"");
				}else{
					this.xinqing_num.setText(setNum(this.xinqing_num,0)+"");
				}
				break;
			case R.id.xinqing_btn:
				String xinqingNum=(Double.parseDouble(AttributeInfo.mood)+Double.parseDouble(this.xinqing_num.getText().toString()))+"";
				if(AttributeInfo.money-Integer.valueOf(this.xinqing_num.getText().toString())<0){
					Toast.makeText(Food.this, "金币不足", 3000).show();
                                        return;
				}
				AttributeInfo.money=AttributeInfo.money-Integer.valueOf(this.xinqing_num.getText().toString());
				DatabaseHelper databaseHelper2=new DatabaseHelper(this);
				databaseHelper2.updataPet(1, "pet_mood",xinqingNum,AttributeInfo.money+"");
				AttributeInfo.mood=xinqingNum;
				this.setResult(4);
				this.finish();
				break;
			case R.id.shengbing:
				// This cure can only be toggled while health_state is 1. Otherwise the tap is
				// ignored and the price stays 0.
				if(AttributeInfo.health_state==1){
					if(shengbing.getTag().equals(0)){
						shengbing.setImageResource(R.drawable.xuanzhong);
						shengbing.setTag(1);
						jiankang_money=100;
					}else{
						shengbing.setImageResource(R.drawable.fang);
						shengbing.setTag(0);
						jiankang_money=0;
					}
					updateMoney();
				}
				break;
			case R.id.hunmi:
				if(AttributeInfo.food_state==1){
					if(hunmi.getTag().equals(0)){
						hunmi.setImageResource(R.drawable.xuanzhong);
						hunmi.setTag(1);
						jie_money=120;
					}else{
						hunmi.setImageResource(R.drawable.fang);
						hunmi.setTag(0);
						jie_money=0;
					}
					updateMoney();
				}
				break;
			case R.id.kuangzao:
				if(AttributeInfo.mood_state==1){
					if(kuangzao.getTag().equals(0)){
						kuangzao.setImageResource(R.drawable.xuanzhong);
						kuangzao.setTag(1);
						xinqing_money=60;
					}else{
						kuangzao.setImageResource(R.drawable.fang);
						kuangzao.setTag(0);
						xinqing_money=0;
					}
					updateMoney();
				}
				break;
			// Unlike the other three, this cure can always be toggled, with no state check.
			case R.id.landuo:
				if(landuo.getTag().equals(0)){
					landuo.setImageResource(R.drawable.xuanzhong);
					landuo.setTag(1);
					landuo_money=120;
				}else{
					landuo.setImageResource(R.drawable.fang);
					landuo.setTag(0);
					landuo_money=0;
				}
				updateMoney();
				break;
			case R.id.zhiliao:
				// The screen closes after zhiliao even when coins are short and only the toast
				// runs.
				zhiliao();
				this.finish();
				break;
		}
	}
	
	public void zhiliao(){
		
		// An empty or "$ " label means no total has been set yet, so nothing is applied or
		// charged.
		if(money.getText().equals("$ ")||money.getText().equals("")){
			return;
		}
		// A total equal to the current coins can still be paid.
		if(Integer.valueOf(money.getText().toString().replace("$ ",""))<=AttributeInfo.money){
			if(this.shengbing.getTag().equals(1)){
				// Health is raised to half of the maximum plus bonuses using integer division. For
				// example, 100 plus 5 gives 52. The health flag is cleared in either case.
				if(Double.valueOf(AttributeInfo.health)<(AttributeInfo.health_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2){
					DatabaseHelper databaseHelper=new DatabaseHelper(this);
					databaseHelper.updataPet(1, "pet_health",(AttributeInfo.health_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2+"",AttributeInfo.money+"");
					AttributeInfo.health=(AttributeInfo.health_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2+"";
				}
				DatabaseHelper databaseHelper=new DatabaseHelper(this);
				databaseHelper.updataHealthStatus(1, "health_state", 0);
				AttributeInfo.health_state=0;
			}
			if(this.hunmi.getTag().equals(1)){
				// Food is raised to a fixed 20 if it is below that.
				if(Double.valueOf(AttributeInfo.food)<20){
					DatabaseHelper databaseHelper=new DatabaseHelper(this);
					databaseHelper.updataPet(1, "pet_food","20",AttributeInfo.money+"");
					AttributeInfo.food="20";
				}
				DatabaseHelper databaseHelper=new DatabaseHelper(this);
				databaseHelper.updataHealthStatus(1, "food_state", 0);
				AttributeInfo.food_state=0;
			}
			if(this.kuangzao.getTag().equals(1)){
				// Mood is raised to half of the maximum plus bonuses, plus 10. For example, 100
				// gives 60.
				if(Double.valueOf(AttributeInfo.mood)<(AttributeInfo.mood_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2+10){
					DatabaseHelper databaseHelper=new DatabaseHelper(this);
					databaseHelper.updataPet(1, "pet_mood",(AttributeInfo.mood_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2+10+"",AttributeInfo.money+"");
					AttributeInfo.mood=(AttributeInfo.mood_max+AttributeInfo.AchievementAttribute+AttributeInfo.backgroundAttribute)/2+10+"";
				}
				DatabaseHelper databaseHelper=new DatabaseHelper(this);
				databaseHelper.updataHealthStatus(1, "mood_state", 0);
				AttributeInfo.mood_state=0;
			}
			if(this.landuo.getTag().equals(1)){
				// The energy cure only applies below 60. Otherwise its price leaves the total, and
				// the cures applied above are still charged.
				if(AttributeInfo.energy<60){
				DatabaseHelper databaseHelper=new DatabaseHelper(this);
				databaseHelper.updataPet(1, "pet_energy","60",AttributeInfo.money+"");
				AttributeInfo.energy=60;
				// energynum is incremented and then passed to updataNewDate with the same helper.
				AttributeInfo.energynum=AttributeInfo.energynum+1;
                                databaseHelper.updataNewDate(1, "60",AttributeInfo.energynum);
				}else{
					Toast.makeText(Food.this, "当前疲劳值已满", 3000).show();
					landuo_money=0;
					updateMoney();
				}
			}
			// The total is read from the label again at this point, so a price removed in the
			// energy branch is not charged. The final write comes after the cure writes, so the
			// stored coins end up with the total deducted.
			AttributeInfo.money=AttributeInfo.money-Integer.valueOf(money.getText().toString().replace("$ ", ""));
			DatabaseHelper databaseHelper2=new DatabaseHelper(this);
			databaseHelper2.updataPet(1, "","",AttributeInfo.money+"");
		}else{
			Toast.makeText(Food.this, "金币不足", 3000).show();
		}
		
	}
	
	public void updateMoney(){
		// For example, with shengbing and kuangzao selected the label reads "$ 160".
		money.setText("$ "+(xinqing_money+jie_money+jiankang_money+landuo_money));
	}
	
	/**
	 * Type 0 adds 10. Any other type subtracts 10, and the result never drops below 0. Text that
	 * is not an integer makes parseInt throw NumberFormatException.
	 */
	public int setNum(TextView num,int type){
		if(type==0){//加
			return Integer.parseInt(num.getText().toString())+10;
		}
		else{//减
			if(Integer.parseInt(num.getText().toString())-10>0){
				return Integer.parseInt(num.getText().toString())-10;
			}else{
				return 0;
			}
		}
	}
}

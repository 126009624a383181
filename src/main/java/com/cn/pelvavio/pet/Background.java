/*
 * Lets the player buy, and then apply, one of three paid backgrounds, or return to the free
 * default. selectBackground reads ownership flags from the first row of the database's
 * "background" cursor into list, where 1 means owned, and swaps each owned icon to shiyong.
 * Tapping an icon that is not owned deducts its price from AttributeInfo.money if funds allow,
 * saves the purchase and reloads the flags. Tapping an owned icon stores it as the current
 * background with its attribute bonus, sets result 1 and finishes. Every database operation opens
 * a fresh DatabaseHelper and closes it afterwards.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cn.pelvavio.pet.db.DatabaseHelper;
import com.cn.pelvavio.pet.entity.AttributeInfo;

import java.util.ArrayList;
import java.util.List;

public class Background extends Activity implements OnClickListener{
	
	/**ImageView*/
	ImageView ImageView01,ImageView02,ImageView03,ImageView04 = null;
	/**主键*/
 	int id = 1;
	
	DatabaseHelper databaseHelper = null;
	
	/**
	 * Ownership flags for the three paid backgrounds, rebuilt on every selectBackground call.
	 */
	List<Integer> list = null;
	
	LinearLayout alllayout = null;
	RelativeLayout toplayout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏显示
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.background);
		
		System.out.println("onCreate");
		
		intoUI();
		
		// This must run before any click, because onClick reads list.
		selectBackground();
		
	}

	private void intoUI() {
		
		alllayout = findViewById(R.id.alllayout);
		alllayout.setOnClickListener(this);
		
		toplayout = findViewById(R.id.toplayout);
		toplayout.setOnClickListener(this);
		
		ImageView01 = findViewById(R.id.ImageView01);
		ImageView01.setOnClickListener(this);
		
		ImageView02 = findViewById(R.id.ImageView02);
		ImageView02.setOnClickListener(this);
		
		ImageView03 = findViewById(R.id.ImageView03);
		ImageView03.setOnClickListener(this);
		
		ImageView04 = findViewById(R.id.ImageView04);
		ImageView04.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		 switch(v.getId())
         {
		 	case R.id.alllayout:
			 	this.finish();
			 	break;
		 	
		 	case R.id.ImageView01:
		 		// The default background is saved as index 0 with attribute 0, with no ownership
		 		// check.
		 		nowBackground(0,0);
		 		AttributeInfo.backgroundselect = 0;
		 		AttributeInfo.backgroundAttribute = 0;
		 		setResult(1); 
			    finish();   
			    break;
			    
		 	case R.id.ImageView02:
		 		// For example, with money 2000 and flag 0, money drops to 500 and is saved with
		 		// the purchase. After the reload, the next tap on this icon takes the apply
		 		// branch. With flag 0 and less than 1500, the toast is shown.
		 		if(list.get(0) == 0 && AttributeInfo.money >= 1500){
		 		AttributeInfo.money -= 1500;
		 		updataBackground("one");
		 		selectBackground();
		 		}else if(list.get(0) == 1){
		 		    // Applying the background sets bonus 10 and index 1, and tells the caller to
		 		    // refresh through result 1.
		 		    AttributeInfo.backgroundAttribute = 10;
		 		    nowBackground(1,10);
		  		    AttributeInfo.backgroundselect = 1;
		  		    setResult(1); 
			        finish();
		 		}else{
		 			Toast.makeText(Background.this, "您的钱不够!", 1000).show();
		 		}
		 		break;
		 	case R.id.ImageView03:
		 		// Same pattern as above, with price 4000, bonus 30 and index 2.
		 		if(list.get(1) == 0 && AttributeInfo.money >= 4000){
		 		AttributeInfo.money -= 4000;
		 		updataBackground("two");
		 		selectBackground();
		 		}else if(list.get(1) == 1){
		 			 AttributeInfo.backgroundAttribute = 30;
		 			 nowBackground(2,30);
		 			 AttributeInfo.backgroundselect = 2;
		 			 setResult(1); 
		             finish();
		 		}else{
		 			Toast.makeText(Background.this, "您的钱不够!", 1000).show();
		 		}
		 		break;
		 	case R.id.ImageView04:
		 		// Same pattern as above, with price 10000, bonus 50 and index 3.
		 		if(list.get(2) == 0 && AttributeInfo.money >= 10000){
		 		AttributeInfo.money -= 10000;
		 		updataBackground("three");
		 		selectBackground();
		 		}else if(list.get(2) == 1){
		 			 AttributeInfo.backgroundAttribute = 50;
		 			 nowBackground(3,50);
		 			 AttributeInfo.backgroundselect = 3;
		 			 setResult(1); 
		             finish();
		 		}else{
		 			Toast.makeText(Background.this, "您的钱不够!", 1000).show();
		 		}
		 		break;
         }
		
	}
	
	private void selectBackground() {
		
		databaseHelper = new DatabaseHelper(this);
		
		list = new ArrayList<Integer>();
		
		Cursor cursor = databaseHelper.select("background");
		
		if (cursor.moveToFirst()) {
				// The column names are used exactly as spelled in the table.
				list.add(cursor.getInt(cursor.getColumnIndex("pet_backgound1")));
				list.add(cursor.getInt(cursor.getColumnIndex("pet_backgound2")));
				list.add(cursor.getInt(cursor.getColumnIndex("pet_backgound3")));
		}
		
		// This loop reads three entries, so it depends on moveToFirst having found a row. Flag
		// index i maps to icon ImageView0(i+2).
		for(int i = 0;i<3;i++){
			if(list.get(i) == 1){
				switch(i){
				case 0:
					ImageView02.setImageResource(R.drawable.shiyong);
					break;
				case 1:
					ImageView03.setImageResource(R.drawable.shiyong);
					break;
				case 2:
					ImageView04.setImageResource(R.drawable.shiyong);
					break;
				default:
				}
			}
		}
		// The cursor is closed before its helper.
		cursor.close();
		
		databaseHelper.close();
		
	}
	
	/**
	 * Marks the given position as owned and saves AttributeInfo.money, which the caller has
	 * already reduced by the price.
	 */
	private void updataBackground(String position) {
		
		databaseHelper = new DatabaseHelper(this);
		
		databaseHelper.updatabackground(id,position);
		
		databaseHelper.updataMoney(id, AttributeInfo.money+"");
		
		databaseHelper.close();
		
	}
	
	/**
	 * Records which background is in use (0 to 3) and its attribute bonus in row id.
	 */
	private void nowBackground(int position,int backgroundAttribute) {
		
		databaseHelper = new DatabaseHelper(this);
		
		databaseHelper.nowbackground(id,position,backgroundAttribute);
		
		databaseHelper.close();
	}

}

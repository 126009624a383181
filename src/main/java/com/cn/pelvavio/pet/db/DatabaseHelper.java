/*
 * Owns pet.db. onCreate builds the pet_attribute, overtime, background, topic, UserInfo and
 * lastupdate tables and seeds row id 1 in all but topic. Each update method fills a ContentValues
 * with only the columns it changes and passes it to updata, which updates the row with the
 * matching id; updataTopic instead replaces a whole topic row. select returns a cursor over a
 * whole table, which the caller must close, and callers open a helper, make their calls and close
 * it.
 */
package com.cn.pelvavio.pet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 宠物数据库：每张表的 id 为 1 的行保存当前状态，topic 表保存题库
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Version 1 with an empty onUpgrade: raising the number leaves existing tables untouched,
		// so schema changes in onCreate reach only fresh installs.
		super(context, "pet.db", null, 1);
	}

	// 建表并写入宠物的初始状态
	@Override
	public void onCreate(SQLiteDatabase db) {
		// health, mood and food are text so they can hold values such as "33.0", while energy and
		// the maxima are integers.
		db.execSQL("create table pet_attribute(id integer primary key, pet_name text, pet_level integer,"
				+ " pet_health text, pet_mood text, pet_food text, pet_energy integer, energynum integer,"
				+ " pet_health_max integer, pet_mood_max integer, pet_food_max integer, pet_energy_max integer,"
				+ " pet_num integer, pet_money integer, achievement_money integer, achievement_attribute integer,"
				+ " achievement_name text, health_state integer, mood_state integer, food_state integer,"
				+ " background_attribute integer, background_select integer, pet_date text)");
		// 23 placeholders for the 23 columns in declaration order; the pet starts with health,
		// mood and food "100", energy and its maximum 60, no coins and achievement "无".
		db.execSQL("insert into pet_attribute values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { 1, "宠物", 0, "100", "100", "100", 60, 0, 100, 100, 100, 60, 0, 0, 0, 0, "无",
						0, 0, 0, 0, 0, "no" });
		db.execSQL("create table overtime(id integer primary key, time text)");
		db.execSQL("insert into overtime values(?,?)", new Object[] { 1, "0" });
		// updatabackground builds its column names from this exact pet_backgound prefix, so both
		// must change together.
		db.execSQL("create table background(id integer primary key, pet_backgound1 integer,"
				+ " pet_backgound2 integer, pet_backgound3 integer)");
		db.execSQL("insert into background values(?,?,?,?)", new Object[] { 1, 0, 0, 0 });
		// Left empty on creation; PetActivity treats an empty table as a bank still to be
		// imported.
		db.execSQL("create table topic(id integer primary key, pet_topic text, pet_answer text,"
				+ " pet_rightanswer text, ispass integer)");
		db.execSQL("create table UserInfo(id integer primary key, username text)");
		// "no" is the seed for the user name and, below, for the question bank date; the tests
		// read it back as the untouched state.
		db.execSQL("insert into UserInfo values(?,?)", new Object[] { 1, "no" });
		db.execSQL("create table lastupdate(id integer primary key, date text)");
		db.execSQL("insert into lastupdate values(?,?)", new Object[] { 1, "no" });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor select(String table) {
		// Every column and row, unordered; the cursor holds the database open until closed.
		return getReadableDatabase().query(table, null, null, null, null, null, null);
	}

	private int updata(String table, int id, ContentValues values) {
		// Returns the count of changed rows, 0 when no row has that id; the id travels as a string
		// argument to the id=? clause.
		return getWritableDatabase().update(table, values, "id=?", new String[] { id + "" });
	}

	// 记录当天日期
	public void updataTime(int id, String date) {
		ContentValues values = new ContentValues();
		values.put("pet_date", date);
		updata("pet_attribute", id, values);
	}

	// 记录最后一次计算属性的时间
	public void updataTime(long time) {
		ContentValues values = new ContentValues();
		// The milliseconds are stored as text in the single overtime row.
		values.put("time", time + "");
		updata("overtime", 1, values);
	}

	// 新的一天或补充疲劳
	public void updataNewDate(int id, String energy, int energynum) {
		ContentValues values = new ContentValues();
		values.put("pet_energy", energy);
		values.put("energynum", energynum);
		updata("pet_attribute", id, values);
	}

	public int updataAttribute(int id, String health, String mood, String food) {
		ContentValues values = new ContentValues();
		values.put("pet_health", health);
		values.put("pet_mood", mood);
		values.put("pet_food", food);
		return updata("pet_attribute", id, values);
	}

	// health_state、mood_state 或 food_state
	public void updataHealthStatus(int id, String state, int value) {
		ContentValues values = new ContentValues();
		// state is used as the column name itself, so it must be one of the three state columns.
		values.put(state, value);
		updata("pet_attribute", id, values);
	}

	// 列名为空时只保存金币
	public void updataPet(int id, String column, String value, String money) {
		ContentValues values = new ContentValues();
		// With column "" only pet_money is written; updataPet(1, "pet_health", "60.0", "90") sets
		// both columns in one update.
		if (!column.equals("")) {
			values.put(column, value);
		}
		values.put("pet_money", money);
		updata("pet_attribute", id, values);
	}

	// 答题后的答对数、金币、疲劳和级数
	public void updatatopic(int id, String num, String money, String energy, String level) {
		ContentValues values = new ContentValues();
		values.put("pet_num", num);
		values.put("pet_money", money);
		values.put("pet_energy", energy);
		values.put("pet_level", level);
		updata("pet_attribute", id, values);
	}

	public void updatamax(int id, int health_max, int mood_max, int food_max) {
		ContentValues values = new ContentValues();
		values.put("pet_health_max", health_max);
		values.put("pet_mood_max", mood_max);
		values.put("pet_food_max", food_max);
		updata("pet_attribute", id, values);
	}

	public void updataMoney(int id, String money) {
		ContentValues values = new ContentValues();
		values.put("pet_money", money);
		updata("pet_attribute", id, values);
	}

	// 买下背景 one、two 或 three
	public void updatabackground(int id, String position) {
		ContentValues values = new ContentValues();
		String[] positions = { "one", "two", "three" };
		for (int i = 0; i < positions.length; i++) {
			// "two" matches at i = 1 and marks pet_backgound2; a position outside the three names
			// leaves values empty, and SQLiteDatabase.update rejects empty values with an
			// IllegalArgumentException.
			if (positions[i].equals(position)) {
				values.put("pet_backgound" + (i + 1), 1);
			}
		}
		updata("background", id, values);
	}

	// 使用中的背景
	public void nowbackground(int id, int position, int backgroundAttribute) {
		ContentValues values = new ContentValues();
		values.put("background_select", position);
		values.put("background_attribute", backgroundAttribute);
		updata("pet_attribute", id, values);
	}

	public void updataAchievement(int id, String money, String attribute, String name) {
		ContentValues values = new ContentValues();
		values.put("achievement_money", money);
		values.put("achievement_attribute", attribute);
		values.put("achievement_name", name);
		updata("pet_attribute", id, values);
	}

	// 复活：属性回满并清除三种状态
	public void updataAllAttribute(int id, String health, String mood, String food, String energy, int money) {
		ContentValues values = new ContentValues();
		values.put("pet_health", health);
		values.put("pet_mood", mood);
		values.put("pet_food", food);
		values.put("pet_energy", energy);
		values.put("pet_money", money);
		// Clearing all three state flags along with the values means no state survives the revive.
		values.put("health_state", 0);
		values.put("mood_state", 0);
		values.put("food_state", 0);
		updata("pet_attribute", id, values);
	}

	// 写入或替换一道题，未答过
	public void updataTopic(String id, String prompt, String answer, String rightanswer) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("pet_topic", prompt);
		values.put("pet_answer", answer);
		values.put("pet_rightanswer", rightanswer);
		values.put("ispass", 0);
		// replace inserts a new row or overwrites the one with the same id, and ispass goes back
		// to 0 even for a question already passed.
		getWritableDatabase().replace("topic", null, values);
	}

	public void passTopic(String id) {
		ContentValues values = new ContentValues();
		values.put("ispass", 1);
		// The id string is parsed here, so a non-numeric id throws NumberFormatException before
		// any write.
		updata("topic", Integer.parseInt(id), values);
	}

	// 题库最新日期
	public void updataLastUpdate(String date) {
		ContentValues values = new ContentValues();
		values.put("date", date);
		updata("lastupdate", 1, values);
	}

	public void updataUserName(int id, String username) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		updata("UserInfo", id, values);
	}
}

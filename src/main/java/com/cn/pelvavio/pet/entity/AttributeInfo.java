package com.cn.pelvavio.pet.entity;

/**
 * 宠物当前属性：Consume 从 pet_attribute 读入，各界面直接读写
 */
public class AttributeInfo {
	public static String name; // 名字
	public static int level; // 级数
	/**
	 * Health, mood and food are text, e.g. "100" at first and "33.0" once recomputed.
	 */
	public static String health; // 健康
	public static String mood; // 心情
	public static String food; // 饥饿
	public static int energy; // 疲劳
	public static int energynum; // 当天补充疲劳次数
	public static int health_max;
	public static int mood_max;
	public static int food_max;
	public static int energy_max;
	public static int num; // 答对多少道
	public static int money; // 金币
	public static int AchievementMoney; // 成就加钱
	public static int AchievementAttribute; // 成就加属性
	public static String AchievementName; // 成就名称
	public static int health_state; // 生病
	public static int mood_state; // 狂躁
	public static int food_state; // 昏迷
	public static int backgroundAttribute; // 背景加属性
	/**
	 * Index into PetActivity.backgrounds, 0 to 3; 0 is the free one.
	 */
	public static int backgroundselect; // 当前背景
	public static String pet_date; // 最后记录的日期
}

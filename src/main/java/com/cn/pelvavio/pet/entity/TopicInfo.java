/*
 * Plain holder for one row of the topic table, one field per column with a getter and setter each.
 */
package com.cn.pelvavio.pet.entity;

/**
 * 一道题：题目、选项（以 -|- 分隔）、正确选项字母、是否已答过
 */
public class TopicInfo {
	private int id;
	private String pet_topic;
	private String pet_answer;
	/**
	 * Only the letter, such as "A", which prefixes the right option in pet_answer, as in "A.一".
	 */
	private String pet_rightanswer;
	/**
	 * 0 while unanswered, 1 once passTopic has marked it.
	 */
	private int ispass;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPet_topic() {
		return pet_topic;
	}

	public void setPet_topic(String pet_topic) {
		this.pet_topic = pet_topic;
	}

	public String getPet_answer() {
		return pet_answer;
	}

	public void setPet_answer(String pet_answer) {
		this.pet_answer = pet_answer;
	}

	public String getPet_rightanswer() {
		return pet_rightanswer;
	}

	public void setPet_rightanswer(String pet_rightanswer) {
		this.pet_rightanswer = pet_rightanswer;
	}

	public int getIspass() {
		return ispass;
	}

	public void setIspass(int ispass) {
		this.ispass = ispass;
	}
}

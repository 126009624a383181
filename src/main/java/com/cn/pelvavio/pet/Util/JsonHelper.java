/*
 * Refreshes a locally stored question bank from a server. readUpdate reads a JSON status and, when
 * resultcode is 1 and isdatauptodate is false, fetches the XML named by questiondataurl, loads it
 * with readXML, and only then records latestquestiondatadate. readXML writes each question element
 * as one topic row, placing the correct answer at a random A, B or C position.
 */
package com.cn.pelvavio.pet.Util;

import android.content.Context;

import com.cn.pelvavio.pet.db.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class JsonHelper {

	public void readUpdate(String result, Context context) {
		try {
			JSONObject json = new JSONObject(result);
			if (json.getInt("resultcode") == 1) {
				if (!json.getBoolean("isdatauptodate")) {
					String latestquestiondatadate = json.getString("latestquestiondatadate");

					String questiondataurl = json.getString("questiondataurl");
					String resultStr = Util.getJSONData(context, questiondataurl);
					readXML(resultStr, context);
					// 题库载入后才记下日期，失败时下次再更新
					DatabaseHelper databaseHelper = new DatabaseHelper(context);
					databaseHelper.updataLastUpdate(latestquestiondatadate);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Any parse or missing-element exception propagates to readUpdate, where it is printed and the
	 * new date is not stored.
	 */
	public void readXML(String xmlStr, Context context) throws Exception {
		// 创建一个解析xml的工厂对象
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// 解析器不支持这些特性
		}
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// Converts the string to bytes in the platform default charset before parsing.
		InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
		Document doc = builder.parse(inputStream);
		// 获取文档的根元素
		Element root = doc.getDocumentElement();
		NodeList questions = root.getElementsByTagName("question");
		System.out.println("有" + questions.getLength() + "个question");
		for (int i = 0; i < questions.getLength(); i++) {
			ArrayList<String> list = new ArrayList<String>();
			Element question = (Element) questions.item(i);
			String id = question.getAttribute("setid");

			NodeList infos = question.getElementsByTagName("prompt");
			Element promptElement = (Element) infos.item(0);
			// The "#$#" marker in the prompt label is shown as "__".
			String prompt = promptElement.getAttribute("label").replace("#$#", "__");

			infos = question.getElementsByTagName("correct");
			Element correctElement = (Element) infos.item(0);
			String correct = correctElement.getAttribute("label");

			infos = question.getElementsByTagName("incorrect");
			Element incorrectElement1 = (Element) infos.item(0);
			String incorrect1 = incorrectElement1.getAttribute("label");
			Element incorrectElement2 = (Element) infos.item(1);
			String incorrect2 = incorrectElement2.getAttribute("label");

			String[] indexflag = new String[] { "A", "B", "C" };
			String reStr = "";
			list.add(incorrect1);
			list.add(incorrect2);
			Random rnd = new Random();
			// The correct answer is inserted at index n among the two wrong ones, e.g. wrong "x",
			// "y" and n = 1 give "A.x-|-B.correct-|-C.y", with "B" stored as the answer.
			int n = rnd.nextInt(3);
			list.add(n, correct);
			for (int j = 0; j < list.size(); j++) {
				reStr += indexflag[j] + "." + list.get(j);
				if (j < 2) {
					reStr += "-|-";
				}
			}

			System.out.println(reStr + "--------" + n);
			DatabaseHelper databaseHelper = new DatabaseHelper(context);
			// Rows are keyed by the setid attribute, passed as read.
			databaseHelper.updataTopic(id, prompt, reStr, "" + indexflag[n]);
		}
	}

}

/*
 * Imports quiz questions from the raw XML resource into the topic table, then closes the screen.
 * parseXMLDom reads the whole resource into one string decoded as BIG5, and readXML parses it and
 * writes one row per question element. For each question the correct answer is placed at a random
 * position among two wrong ones. The resulting A/B/C text and answer letter are the format Topic
 * later shows and checks.
 */
package com.cn.pelvavio.pet;

import android.app.Activity;
import android.os.Bundle;

import com.cn.pelvavio.pet.db.DatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.util.EncodingUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UpdateDB extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If reading or parsing fails, the error is only printed and the screen closes anyway.
			readXML(parseXMLDom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 导入完成，回到主界面
		finish();
	}

	// 获得xml字符串
	public String parseXMLDom() {
		String res = "";
		try {
			// 获得资源
			InputStream in = getResources().openRawResource(
					R.raw.data);
			// 读到流的末尾，一次 read 不一定读满
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int length; (length = in.read(buffer)) != -1;) {
				out.write(buffer, 0, length);
			}
			// On any read failure the empty string is returned, and readXML then fails to parse
			// it.
			res = EncodingUtils.getString(out.toByteArray(), "BIG5");
			in.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	// 读取xml
	public void readXML(String xmlStr) throws Exception {
		String prompt, correct, incorrect1, incorrect2, id; // 题目、正确答案、错误答案、编号
		// DocumentBuilderFactory 得到相应的实现类DocumentBuilder
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// DocumentBuilder 根据xml内容，得到一个对象document
		DocumentBuilder builder = dbf.newDocumentBuilder();
		// 将String转换为流
		InputStream inputStream = new ByteArrayInputStream(xmlStr.getBytes());
		// 利用DocumentBuilder构建xml
		Document doc = builder.parse(inputStream);

		Element root = doc.getDocumentElement();
		NodeList questions = root.getElementsByTagName("question");
		System.out.println("有" + questions.getLength() + "个question");
		for (int i = 0; i < questions.getLength(); i++) {
			ArrayList<String> list = new ArrayList<String>();
			Element question = (Element) questions.item(i);
			id = question.getAttribute("setid");
			NodeList infos = question.getElementsByTagName("prompt");
			Element element = (Element) infos.item(0);
			// Only the first prompt element is read, and every "#$#" in its label becomes "__".
			prompt = element.getAttribute("label").replace("#$#", "__");

			infos = question.getElementsByTagName("correct");
			element = (Element) infos.item(0);
			correct = element.getAttribute("label");

			// Exactly two incorrect elements are read; item(1) must exist for each question.
			infos = question.getElementsByTagName("incorrect");
			element = (Element) infos.item(0);
			incorrect1 = element.getAttribute("label");
			element = (Element) infos.item(1);
			incorrect2 = element.getAttribute("label");

			// 转换为字符串，根据随机数决定正确的答案为哪个
		String indexflag[] = { "A", "B", "C" };
			String reStr = "";
			list.add(incorrect1);
			list.add(incorrect2);
			Random rnd = new Random();
			int n = rnd.nextInt(3);
			// Puts the correct option at a random index 0 to 2: with n = 1 the list becomes
			// [incorrect1, correct, incorrect2].
			list.add(n, correct);
			for (int j = 0; j < list.size(); j++) {// 循环次数为list的长度
				reStr += indexflag[j] + "." + list.get(j); // 从"ABC"中取出第j个选项标记
			
			
				// Separators go only between options, giving for example "A.x-|-B.y-|-C.z", which
				// Topic splits back into lines.
				if(j<2)
				{
					reStr+="-|-";
				}
			}
		System.out.println(reStr+"--------"+n);
		
		
		DatabaseHelper dh=new DatabaseHelper(UpdateDB.this);
		// Saves the row under the question's setid, with the letter at n as the right answer: "B"
		// when n is 1.
		dh.updataTopic(id, prompt, reStr, indexflag[n]);
	}
	}

	
}

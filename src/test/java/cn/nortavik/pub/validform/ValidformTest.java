/*
 * Tests Validform.regcheck with each datatype form: ranged names, inline and configured regexes,
 * parameterised checks, comma lists, pipe alternatives and undefined names. The check helper
 * builds a Validform for a field labelled 字段 and flattens its result to passed:info, so one string
 * compares both verdict and message.
 */
package cn.nortavik.pub.validform;

import static org.junit.Assert.assertEquals;

import cn.nortavik.TestConfig;
import cn.nortavik.pub.map.DataMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Validform.regcheck against the validform entries of the application's config.
 */
public class ValidformTest {

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	private static String check(String datatype, String errormsg, String value) {
		DataMap res = new Validform(datatype, errormsg, "字段").regcheck(value);
		// A passing result keeps its info too, e.g. "true:字段应为6到16位数字！".
		return res.getObject("passed") + ":" + res.get("info");
	}

	@Test
	public void rangedNamesReuseTheirEntryWithOtherBounds() {
		assertEquals("true:字段应为6到16位数字！", check("n6-16", null, "123456"));
		assertEquals("true:字段应为2到4位数字！", check("n2-4", null, "123"));
		assertEquals("false:字段应为2到4位数字！", check("n2-4", null, "12345"));
		// Equal bounds print one count, 4位, not 4到4位.
		assertEquals("false:字段应为4位数字！", check("n4-4", null, "12"));
	}

	@Test
	public void inlineRegexesTakeTheirFlags() {
		assertEquals("true:字段格式不正确！", check("/^ab$/i", null, "AB"));
		// Without the i flag AB fails, and the given errormsg replaces the default info.
		assertEquals("false:须为ab", check("/^ab$/", "须为ab", "AB"));
	}

	@Test
	public void configuredRegexesTakeTheirTrailingFlagsAndLoseSurroundingSpace() {
		assertEquals("true:字段格式不正确！", check("word", null, "AB"));
		assertEquals("true:字段格式不正确！", check("w1-2", null, "AB"));
		assertEquals("false:字段格式不正确！", check("w1-2", null, "ABC"));
		assertEquals("true:字段格式不正确！", check("padded", null, "p"));
	}

	@Test
	public void dataCheckClassesCheckWithTheirParameters() {
		assertEquals("true:字段应为日期，格式yyyy-MM-dd！", check("date:yyyy-MM-dd", null, "2024-02-29"));
		assertEquals("false:字段应为日期，格式yyyyMMdd！", check("date:yyyyMMdd", null, "20230229"));
		// With no parameter the format part of the message is empty.
		assertEquals("false:字段应为日期，格式！", check("date", null, "20230228"));
		assertEquals("true:字段长度应为1到4字节（GBK）！", check("gbk1-4", null, "中文"));
		// Two Chinese characters take 4 bytes in GBK but 6 in UTF-8.
		assertEquals("false:字段长度应为1到4字节（UTF-8）！", check("utf8_1-4", null, "中文"));
		assertEquals("true:字段不是JSON对象！", check("json", null, "{\"a\":1}"));
		assertEquals("false:字段不是JSON对象！", check("json", null, "[1]"));
		assertEquals("true:字段不是JSON数组！", check("jsonarray", null, "[1]"));
	}

	@Test
	public void listsNeedEveryCheckAndAlternativesAnyGroup() {
		assertEquals("true:字段格式不正确！", check("n6-16,/1.*/", null, "123456"));
		assertEquals("false:字段格式不正确！", check("n6-16,/1.*/", null, "223456"));
		assertEquals("true:字段格式不正确！", check("n6-16|json", null, "{}"));
		assertEquals("false:组合", check("n6-16|json", "组合", "x"));
	}

	@Test
	public void undefinedDatatypesFail() {
		// A null datatype, unlike an unknown one, passes.
		assertEquals("false:datatype:zz未定义", check("zz", null, "x"));
		assertEquals("true:字段不能为空！", check(null, null, "x"));
	}
}

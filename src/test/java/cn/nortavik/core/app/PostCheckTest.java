/*
 * Checks TradeHandler.postCheck, which validates one posted field of a configured test trade and
 * returns a PostCheck with the pass flag, trimmed value, display name and an error code with its
 * formatted message. The check helper posts the value only when it is non-null, so null stands for
 * a field that was never posted. Rule failures come back inside the PostCheck, while unknown
 * trades or fields and failing datatypes throw AppRunException.
 */
package cn.nortavik.core.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.AreaContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TradeHandler.postCheck on the test trades "check" and "rules".
 */
public class PostCheckTest {

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	private static PostCheck check(String tradeId, String name, String value) {
		AreaContext ctx = new AreaContext();
		if (value != null) {
			ctx.addPostVal(name, value);
		}
		return TradeHandler.postCheck(tradeId, name, ctx);
	}

	private static void assertFails(PostCheck check, String errCode, String message) {
		assertEquals(false, check.isPass());
		assertEquals(errCode, check.getErrCode());
		assertEquals(message, check.getFormatErrMsg());
	}

	@Test
	public void aValidFieldPassesTrimmed() {
		PostCheck check = check("check", "name", " ab ");
		assertTrue(check.isPass());
		assertEquals("ab", check.getValue());
		assertEquals("名称", check.getVarNameCH());
	}

	@Test
	public void requiredFieldsMustBePosted() {
		assertFails(check("check", "name", null), "eReq0002", "名称不能为空");
		// Blank input counts as missing because the value is trimmed before the required check.
		assertFails(check("check", "name", "  "), "eReq0002", "名称不能为空");
		assertTrue(check("check", "count", null).isPass());
	}

	@Test
	public void lengthsAreCountedInGbkBytes() {
		// One Chinese character is two GBK bytes, which meets the minimum of 2 that a single ASCII
		// letter misses; three such characters make 6 bytes, over the maximum of 4.
		assertTrue(check("check", "name", "中").isPass());
		assertFails(check("check", "name", "a"), "ePub0005", "名称长度不能少于2");
		assertFails(check("check", "name", "中文中"), "ePub0003", "名称长度不能超过4");
	}

	@Test
	public void varTypesCheckTheValue() {
		assertTrue(check("check", "count", "-12").isPass());
		assertFails(check("check", "count", "1.5"), "ePub0002", "数量格式不正确，应为整数");
		assertTrue(check("rules", "number", "-1.5").isPass());
		// Exponent notation is not accepted as a plain number.
		assertFails(check("rules", "number", "1e3"), "ePub0002", "数格式不正确，应为数字");
		assertTrue(check("rules", "amount", "10.25").isPass());
		assertFails(check("rules", "amount", "10.255"), "ePub0002", "金额格式不正确，应为金额（最多两位小数）");
		assertTrue(check("check", "day", "20240229").isPass());
		assertFails(check("check", "day", "20230229"), "ePub0002", "日期格式不正确，应为日期，格式yyyyMMdd");
		// The rules trade declares a date field without a format, which is reported as
		// configuration error eApp0008 rather than as a format error.
		assertFails(check("rules", "day", "20240101"), "eApp0008", "[日]的日期类型未配置格式");
		assertTrue(check("rules", "code", "AB").isPass());
		assertFails(check("rules", "code", "A1"), "ePub0002", "代码格式不正确，应为格式两个大写字母");
	}

	@Test
	public void aFailedDatatypeRaises() {
		assertTrue(check("check", "card", "123456").isPass());
		try {
			// Unlike the var-type rules, a failing datatype throws ePub9999 with its own message
			// instead of returning a failed PostCheck.
			check("check", "card", "12345");
			fail();
		} catch (AppRunException e) {
			assertEquals("ePub9999", e.getErrCode());
			assertEquals("卡号应为6到16位数字！", e.getMessage());
		}
	}

	@Test
	public void unknownTradesAndFieldsRaise() {
		// Each row holds trade id, field name and expected code: an unknown trade gives eApp0003,
		// an unknown field of a known trade gives eReq0005.
		for (String[] call : new String[][] { { "nope", "name", "eApp0003" }, { "check", "nope", "eReq0005" } }) {
			try {
				check(call[0], call[1], "x");
				fail();
			} catch (AppRunException e) {
				assertEquals(call[2], e.getErrCode());
			}
		}
	}
}

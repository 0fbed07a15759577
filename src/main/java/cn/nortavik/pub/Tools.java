/*
 * Static helpers for input checks (blank, integer, number, amount, strict date), GBK byte length,
 * a reader that skips a UTF-8 BOM, and small string operations; none of them keep state.
 */
package cn.nortavik.pub;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class Tools {

	/** null或去掉首尾空白后为空串 */
	public static boolean isStrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 整数，可带正负号 */
	public static boolean isInt(String str) {
		return str != null && str.matches("[-+]?\\d+");
	}

	/** 数字，可带正负号和小数 */
	public static boolean isNumber(String str) {
		// Accepts "+3", "1." and ".5", but not "." or "1e3".
		return str != null && str.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}

	/** 金额：数字，最多两位小数 */
	public static boolean checkAmount(String str) {
		// "12.3" and "-5" pass; "12." and "12.345" fail.
		return str != null && str.matches("[-+]?\\d+(\\.\\d{1,2})?");
	}

	/** 按格式严格解析日期 */
	public static boolean isDay(String value, String format) {
		if (value == null || isStrEmpty(format)) {
			return false;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// Non-lenient parsing rejects 20230229 for yyyyMMdd, and the index check rejects trailing
		// text such as 20240229x, which parse would otherwise ignore.
		return sdf.parse(value, pos) != null && pos.getIndex() == value.length();
	}

	/** GBK编码下的字节数 */
	public static int getStringByteLength(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// A Chinese character takes 2 bytes in GBK, so "a中" gives 3; the platform charset is
			// used only if GBK is unavailable.
			return str.getBytes("GBK").length;
		} catch (IOException e) {
			return str.getBytes().length;
		}
	}

	/** 按字符集读取，跳过开头的UTF-8 BOM */
	public static InputStreamReader skipUtfDom(InputStream in, String charSet) throws IOException {
		PushbackInputStream pin = new PushbackInputStream(in, 3);
		byte[] head = new byte[3];
		int n = pin.read(head, 0, 3);
		// The bytes read are pushed back unless all three form the UTF-8 BOM; at end of stream (n
		// = -1) nothing is pushed back.
		if (n > 0 && !(n == 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF)) {
			pin.unread(head, 0, n);
		}
		return new InputStreamReader(pin, charSet);
	}

	/** 第一个匹配的子串，没有时返回空串 */
	public static String stringFindFirst(String src, String regex) {
		Matcher m = Pattern.compile(regex).matcher(src);
		return m.find() ? m.group() : "";
	}

	/** 去掉回车换行 */
	public static String trimRN(String str) {
		return str == null ? null : str.replaceAll("[\r\n]", "");
	}
}

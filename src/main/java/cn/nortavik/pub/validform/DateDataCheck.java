/*
 * Passes when the input is a day in the format given as the first parameter; any exception fails.
 */
package cn.nortavik.pub.validform;

import cn.nortavik.pub.Tools;

public class DateDataCheck implements DataCheck {
	@Override
	public boolean check(String inputValue, String... params) {
		try {
			String format = params[0];
			return Tools.isDay(inputValue, format);
		} catch (Exception e) {
			return false;
		}
	}
}

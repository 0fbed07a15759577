/*
 * Passes when the input parses as a JSON array with json-lib; any parse exception fails.
 */
package cn.nortavik.pub.validform;

import net.sf.json.JSONArray;

public class JosnarrayDataCheck implements DataCheck {

	@Override
	public boolean check(String inputValue, String... params) {
		try {
			JSONArray.fromObject(inputValue);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}

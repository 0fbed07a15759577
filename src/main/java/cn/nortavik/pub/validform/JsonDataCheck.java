/*
 * Passes when the input parses as a JSON object with json-lib; any parse exception fails.
 */
package cn.nortavik.pub.validform;

import net.sf.json.JSONObject;

public class JsonDataCheck implements DataCheck {

	@Override
	public boolean check(String inputValue, String... params) {
		try {
			JSONObject.fromObject(inputValue);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}

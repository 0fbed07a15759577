/*
 * Passes when the input's GBK byte length is within the inclusive min and max parameters;
 * unparsable or missing parameters fail.
 */
package cn.nortavik.pub.validform;

public class GbkDataCheck implements DataCheck {
	@Override
	public boolean check(String inputValue, String... params) {
		try {
			int minLength = Integer.parseInt(params[0]);
			int maxLength = Integer.parseInt(params[1]);
			byte[] bs = inputValue.getBytes("gbk");
			if (bs.length < minLength || bs.length > maxLength) {
				return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

}

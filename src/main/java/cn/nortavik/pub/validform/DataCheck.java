/*
 * Pluggable validator: checks an input string against string parameters taken from a datatype.
 */
package cn.nortavik.pub.validform;

public interface DataCheck {
	public boolean check(String inputValue, String... params);
}

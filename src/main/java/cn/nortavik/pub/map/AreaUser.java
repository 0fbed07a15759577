/*
 * Holds a user's login flag, login platform and the trade ids granted to them.
 */
package cn.nortavik.pub.map;

import java.util.Vector;

public class AreaUser extends Area {

	boolean login = false;
	String platform = "";
	Vector<String> power = new Vector<String>();

	public void addPower(String tradeId) {
		power.add(tradeId);
	}

	public boolean hasPower(String tradeId) {
		return power.contains(tradeId);
	}

	/**
	 * True only when logged in and the platform matches ignoring case; a null argument gives
	 * false, since equalsIgnoreCase returns false for null.
	 */
	public boolean isLogin(String platform) {
		if (this.login && this.platform.equalsIgnoreCase(platform)) {
			return true;
		}
		return false;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	private static final long serialVersionUID = -4718451032784600187L;
}

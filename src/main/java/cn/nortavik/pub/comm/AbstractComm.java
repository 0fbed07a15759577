/*
 * Template for outbound calls: connect swaps the global log option for a clone with a configured
 * suffix, runs the subclass's callBack, logs failures and passes them on, then restores the saved
 * option in finally.
 */
package cn.nortavik.pub.comm;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.LogOption;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;

public abstract class AbstractComm {
	static final String NORTAVIK_COMM_LOGGER_SUFFIX = "/nortavik/log/commLoggerSuffix/text()";

	/**
	 * Holds the option saved by replaceOption; it is an instance field, so each replaceOption must
	 * be paired with resumeOption.
	 */
	LogOption option;

	final void replaceOption() {
		this.option = Log.getLogOption();
		Log.setLogOption(this.option.cloneWithSuffix(Config.xpathVal(NORTAVIK_COMM_LOGGER_SUFFIX)));
	}

	final void resumeOption() {
		Log.setLogOption(this.option);
	}

	protected abstract String callBack(String codeName , AreaContext area);

	public final String connect(String codeName, AreaContext area) {
		replaceOption();
		String ret = "";
		try {
			ret = callBack(codeName, area);
		} catch (AppRunException eApp) {
			Log.print("", eApp);
			throw eApp;
		} catch (Throwable eSys) {
			Log.print("", eSys);
			AreaErr.raise("eSys0001", eSys);
		} finally {
			resumeOption();
		}
		return ret;
	}

}

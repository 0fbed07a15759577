/*
 * Builds AppRunException instances from configured error codes and records caught exceptions into
 * a context's error area. The raise and dbRaise methods pass their arguments to getAppRunException
 * overloads, which read the configured exception class. When no class is set, or it is
 * AppRunException itself, they construct AppRunException directly. Otherwise they instantiate the
 * subclass by reflection, fill in the code, args and database fields, call init(), and fall back
 * to AppRunException if reflection fails. The catch methods log where the exception arose and copy
 * its fields and the exception object into ctx.getAreaErr(), while getErrMsg and getDbErrMsg fill
 * #eN# placeholders in configured message templates.
 */
package cn.nortavik.pub.map;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;

public class AreaErr extends Area {
	/**
	 * Always throws, wrapping the cause in an unchecked RuntimeException; the void return lets
	 * callers use it as a plain statement.
	 */
	public static void raiseSysException(Throwable e) {
		throw new RuntimeException(e);
	}

	public static void raiseSysException(String errMsg) {
		throw new RuntimeException(errMsg);
	}

	/**
	 * Unwraps a reflective call failure: an AppRunException thrown by the target is rethrown as
	 * is, keeping its error code, while any other target exception is wrapped in RuntimeException.
	 */
	public static void raiseInvokeTargetException(InvocationTargetException e) {
		Throwable targetException = e.getTargetException();
		if (AppRunException.class.isInstance(targetException)) {
			throw (AppRunException) targetException;
		}
		throw new RuntimeException(targetException);
	}

	/**
	 * Never returns normally; the exception type comes from the configured class, as resolved by
	 * getAppRunException below.
	 */
	public static void raise(String errCode, String... args) {
		throw getAppRunException(errCode, args);
	}

	public static void raise(String errCode, Throwable e, String... args) {
		throw getAppRunException(errCode, e, args);
	}

	public static void dbRaise(String errCode, String dbErrcode,
			String dbErrMsg, String... args) {
		throw getAppRunException(errCode, dbErrcode, dbErrMsg, args);
	}

	public static void dbRaise(String errCode, String dbErrcode,
			String dbErrMsg, Throwable e, String... args) {
		throw getAppRunException(errCode, dbErrcode, dbErrMsg, e, args);
	}

	/**
	 * Records the exception in the context first, then logs it under its own error code.
	 */
	public static void catchAppException(AreaContext ctx, AppRunException eApp) {
		catchException(ctx, eApp);
		Log.print(eApp.getErrCode(), eApp);
	}

	/**
	 * Any non-application throwable is wrapped under the fixed code eSys0001, so the error area
	 * holds a configured code; both the wrapper and the original throwable are logged.
	 */
	public static void catchSysException(AreaContext ctx, Throwable eSys) {
		AppRunException eApp = getAppRunException("eSys0001", eSys);

		catchException(ctx, eApp);
		Log.print(eApp);
		Log.print(eApp.getErrCode(), eSys);
	}

	private static void catchException(AreaContext ctx, AppRunException eApp) {
		// 取异常堆栈中下标1的调用位置
		StackTraceElement[] stacks = eApp.getStackTrace();
		String className = stacks[1].getClassName();
		int exceptionLine = stacks[1].getLineNumber(); // 异常行
		// The class name taken from that stack frame is used as the id of a class entry in config,
		// to find a code to print beside it.
		String code = Config.xpathVal(CLAZZ_CONFIG_PATH + className
				+ "']/text()");
		Log.print("出现异常类：[" + code + "]" + className + ",异常位置：" + exceptionLine);

		ctx.getAreaErr().setError(eApp.getErrCode(), eApp.getMessage(), // 错误代码、信息
				eApp.getInnerMsg(), eApp.getErrChannel(), eApp.getDbErrCode(),
				eApp.getDbErrMsg());
		ctx.getAreaErr().setErrObj(eApp);
	}

	public static String getErrMsg(String errCode, String... args) {
		String errMsg = Config.xpathVal(CONFIG_KEY_ERROR + errCode
				+ "']/text()");
		if (!Tools.isStrEmpty(errMsg)) {
			// Only placeholders #e0# up to #e(n-1)# are replaced for n args; for example "#e0# of
			// #e1#" with {"3","5"} gives "3 of 5", but with only {"3"} gives "3 of #e1#".
			for (int i = 0; i < args.length; i++) {
				// Each arg replaces the placeholder #eN#, where N is its position.
				// quoteReplacement keeps $ and \ in an arg literal, e.g. "#e0# left" with {"$5"}
				// gives "$5 left". A null arg leaves the placeholder empty.
				errMsg = errMsg.replaceAll("#e" + i + "#",
						args[i] == null ? "" : Matcher.quoteReplacement(args[i]));
			}
			return errMsg;
		}

		// 找不到配置信息的异常，統一提示系統忙
		errMsg = Config.xpathVal(CONFIG_KEY_ERROR + "eSys0001']/text()",
				"系统忙，请稍候再试");
		return errMsg;
	}

	/**
	 * Fills placeholders the same way as getErrMsg but against the database code entries, and has
	 * no fallback text: an empty lookup result is returned unchanged.
	 */
	public static String getDbErrMsg(String errCode, String... args) {
		String errMsg = Config.xpathVal(CONFIG_KEY_ERROR_DB + errCode
				+ "']/text()");
		if (!Tools.isStrEmpty(errMsg)) {
			for (int i = 0; i < args.length; i++) {
				errMsg = errMsg.replaceAll("#e" + i + "#",
						args[i] == null ? "" : Matcher.quoteReplacement(args[i]));
			}
			return errMsg;
		}
		return errMsg;
	}

	private void setError(String errCode, String errMsg, String innerMsg,
			String errChannel, String dbErrCode, String dbErrMsg) {
		add(ERR_CODE, errCode);
		add(ERR_MSG, errMsg);
		add(INNER_MSG, innerMsg);
		add(ERR_CHANNEL, errChannel);
		add(DB_ERR_CODE, dbErrCode);
		add(DB_ERR_MSG, dbErrMsg);
	}

	private void setErrObj(AppRunException eApp) {
		add(ERR_OBJ, eApp);
	}

	public AppRunException getErrObj() {
		return (AppRunException) getObject(ERR_OBJ);
	}

	public String getErrCode() {
		return getString(ERR_CODE);
	}

	public String getErrMsg() {
		return getString(ERR_MSG);
	}

	public String getInnerMsg() {
		return getString(INNER_MSG);
	}

	public String getDbErrCode() {
		return getString(DB_ERR_CODE);
	}

	public String getDbErrMsg() {
		return getString(DB_ERR_MSG);
	}

	public String getErrChannel() {
		return getString(ERR_CHANNEL);
	}

	/**
	 * Rereads config and reloads the class on every raise, returning null when no name is set or
	 * Class.forName fails. The cast is unchecked, so a class that is not an AppRunException fails
	 * later with ClassCastException at instantiation, where the callers fall back to
	 * AppRunException.
	 */
	private static Class<AppRunException> getAppRunException() {
		// /nortavik/mvc/appRunExceptionClazz/text()
		String clazzName = Config.xpathVal(NORTAVIK_APP_RUN_EXCEPTION_CLASS);
		if (Tools.isStrEmpty(clazzName)) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Class<AppRunException> clazz = null;
		try {
			clazz = (Class<AppRunException>) Class.forName(clazzName);
		} catch (Exception e) {
			Log.print("查找框架异常类失败！", e);
		}
		return clazz;
	}

	private static AppRunException getAppRunException(String errCode,
			String... args) {
		AppRunException appErr = null;
		Class<AppRunException> clazz = getAppRunException();
		if (clazz == null || AppRunException.class.equals(clazz)) {
			appErr = new AppRunException(errCode, args);
			return appErr;
		}

		try {
			// The subclass needs an accessible no-arg constructor, otherwise newInstance throws
			// and the fallback below is used.
			appErr = clazz.newInstance();

			appErr.setErrCode(errCode);
			appErr.setErrArgs(args);
			appErr.init();

			return appErr;
		} catch (AppRunException e) {
			throw e;
		} catch (Exception e) {
			Log.print("实例化异常类失败！", e);
		}

		appErr = new AppRunException(errCode, args);
		return appErr;
	}

	private static AppRunException getAppRunException(String errCode,
			Throwable e, String... args) {
		AppRunException appErr = null;
		Class<AppRunException> clazz = getAppRunException();
		if (clazz == null || AppRunException.class.equals(clazz)) {
			appErr = new AppRunException(errCode, e, args);
			return appErr;
		}

		try {
			/*
			 * app exception must has (Throwable tx)Construction, if not
			 * directly get the default AppRunException, avoid the system crash.
			 */
			Class<?>[] types = { Throwable.class };
			// getConstructor throws NoSuchMethodException when there is no public (Throwable)
			// constructor, and the catch below turns that into the AppRunException fallback.
			Constructor<AppRunException> constructor = clazz
					.getConstructor(types);
			if (constructor == null) {
				appErr = new AppRunException(errCode, e, args);
				return appErr;
			}

			appErr = constructor.newInstance(e);

			appErr.setErrCode(errCode);
			appErr.setErrArgs(args);
			appErr.init();

			// When the cause is itself an AppRunException, initCause is skipped and the instance
			// is returned as built.
			if (e instanceof AppRunException) {
				return appErr;
			}
			// initCause throws if a cause is already set, for example by a constructor that passed
			// e on to its superclass; that failure is ignored and the instance is returned
			// unchanged.
			try {
				appErr.initCause(e);
			} catch (Throwable e1) {
				return appErr;
			}
			return appErr;
		} catch (AppRunException e1) {
			throw e1;
		} catch (Exception e1) {
			Log.print("实例化异常类失败！", e1);
		}

		appErr = new AppRunException(errCode, e, args);
		return appErr;
	}

	private static AppRunException getAppRunException(String errCode,
			String dbErrcode, String dbErrMsg, String... args) {
		AppRunException appErr = null;
		Class<AppRunException> clazz = getAppRunException();
		if (clazz == null || AppRunException.class.equals(clazz)) {
			appErr = new AppRunException(errCode, dbErrcode, dbErrMsg, args);
			return appErr;
		}

		try {
			appErr = clazz.newInstance();

			appErr.setErrCode(errCode);
			appErr.setErrArgs(args);
			appErr.setDbErrCode(dbErrcode);
			appErr.setDbErrMsg(dbErrMsg);
			appErr.init();

			return appErr;
		} catch (AppRunException e1) {
			throw e1;
		} catch (Exception e1) {
			Log.print("实例化异常类失败！", e1);
		}

		appErr = new AppRunException(errCode, dbErrcode, dbErrMsg, args);
		return appErr;
	}

	private static AppRunException getAppRunException(String errCode,
			String dbErrcode, String dbErrMsg, Throwable e, String... args) {
		AppRunException appErr = null;
		Class<AppRunException> clazz = getAppRunException();
		if (clazz == null || AppRunException.class.equals(clazz)) {
			appErr = new AppRunException(errCode, dbErrcode, dbErrMsg, e, args);
			return appErr;
		}

		try {
			/*
			 * app exception must has (Throwable tx)Construction, if not
			 * directly get the default AppRunException, avoid the system crash.
			 */
			Class<?>[] types = { Throwable.class };
			Constructor<AppRunException> constructor = clazz
					.getConstructor(types);
			if (constructor == null) {
				appErr = new AppRunException(errCode, dbErrcode, dbErrMsg, e,
						args);
				return appErr;
			}

			// Only checks that a (Throwable) constructor exists; the instance comes from the
			// no-arg constructor, so the cause reaches it only through initCause below.
			appErr = clazz.newInstance();

			appErr.setErrCode(errCode);
			appErr.setErrArgs(args);
			appErr.setDbErrCode(dbErrcode);
			appErr.setDbErrMsg(dbErrMsg);

			appErr.init();

			if (e instanceof AppRunException) {
				return appErr;
			}
			try {
				appErr.initCause(e);
			} catch (Throwable e1) {
				return appErr;
			}
			return appErr;
		} catch (AppRunException e1) {
			throw e1;
		} catch (Exception e1) {
			Log.print("实例化异常类失败！", e1);
		}

		appErr = new AppRunException(errCode, dbErrcode, dbErrMsg, e, args);
		return appErr;
	}

	private static final long serialVersionUID = -3714325525436528040L;
	public static final String ERR_CODE = "errCode";
	public static final String ERR_MSG = "errMsg";// 错误消息
	public static final String INNER_MSG = "innerMsg";// 内部错误消息
	public static final String ERR_OBJ = "errObj";// 异常对象
	public static final String ERR_CHANNEL = "errChannel";
	public static final String DB_ERR_CODE = "dbErrCode";
	public static final String DB_ERR_MSG = "dbErrMsg";
	/**
	 * Prefixes of config XPath queries; callers append an id and "']/text()" to select an entry's
	 * text, e.g. CONFIG_KEY_ERROR + "eSys0001']/text()".
	 */
	private static final String CONFIG_KEY_ERROR = "/nortavik/error/entry[@id='";
	private static final String CONFIG_KEY_ERROR_DB = "/nortavik/dbcode/entry[@id='";
	private static final String CLAZZ_CONFIG_PATH = "/nortavik/classes/class[@id='";
	private static final String NORTAVIK_APP_RUN_EXCEPTION_CLASS = "/nortavik/mvc/appRunExceptionClazz/text()";
}

/*
 * Runs configured trades for a web request and validates their posted inputs, reading each trade's
 * settings from the XML configuration under /nortavik/trades by trade id. A call to execute checks
 * the trade's status and session channel, runs its prevTrade list, copies posted values into the
 * context's in-area (with or without the built-in postCheck rules), applies setVar assignments,
 * invokes the trade through Ioc, runs its followTrade list, and stores the next page and template
 * on the context. Sub-trades recurse through execute and share one running nestCount capped by
 * maxNest. The AreaContext is the shared state: nested trades rewrite its trade id and parent id,
 * and the caller restores them before going on. The get and getAttr lookups evaluate configured
 * text as MVEL against the context.
 */
package cn.nortavik.core.app;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.BreakException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.Area;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.parser.MvelCompilers;
import cn.nortavik.pub.parser.XmlJdom;
import cn.nortavik.pub.validform.Validform;

import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

public class TradeHandler {
	/**
	 * XPath to the nesting limit; when it is absent the default of 20 applies, so a chain raises
	 * eApp0004 when its count reaches 20 and at most 19 trades run.
	 */
	static final String KEY_APP_MAXNEST = "/nortavik/app/maxNest/text()";
	static final String KEY_APP_MAXNEST_DEF = "20";
	static final String TRADES = "/nortavik/trades/trade[@id='";
	/**
	 * Regex for a literal ';' separating list entries, e.g. "A; B;;C" splits into "A", " B", "",
	 * "C"; callers trim each entry and skip the empty one.
	 */
	static final String TRADE_SPLIT = "\\;";
	static final String TRADE_ATTR_FOLLOW_TRADE = "followTrade/text()";
	static final String TRADE_ATTR_PREV_TRADE = "prevTrade/text()";

	static final String TRADE_ATTR_NEXT_PAGE = "nextPage/text()";
	static final String TRADE_ATTR_NEXT_PAGE_TYPE = "nextPage/@type";
	static final String TRADE_ATTR_PAGE_TEMPLATE = "pageTemplate/text()";

	static final String TRADE_ATTR_LOG_PRINT = "logPrint/text()";
	static final String TRADE_ATTR_LOG_PREFIX = "logPrefix/text()";
	static final String TRADE_ATTR_LOG_PRINT_ONELINE = "printOneLine/text()";
	static final String TRADE_ATTR_LOG_STACKTRACE_ONELINE = "stackTraceOneLine/text()";

	static final String TRADE_ATTR_IN_PARAMS = "inParams/text()";
	static final String TRADE_ATTR_OUT_PARAMS = "outParams/text()";
	static final String TRADE_ATTR_SESSION_CHANNEL = "sessionChannel/text()";
	static final String TRADE_ATTR_STATUS = "status/text()";
	/**
	 * Name of the trade's child elements that declare each posted field; the field name is the
	 * element text, and the constants below name its attributes.
	 */
	static final String TRADE_ATTR_POST_CHECK = "postCheck";
	static final String TRADE_ATTR_POST_CHECK_MIN_LENGTH = "minLength";
	static final String TRADE_ATTR_POST_CHECK_MAX_LENGTH = "maxLength";
	static final String TRADE_ATTR_POST_CHECK_REQUIRE = "require";
	static final String TRADE_ATTR_POST_CHECK_TRIM = "trim";
	static final String TRADE_ATTR_POST_CHECK_VARNAME = "varName";
	static final String TRADE_ATTR_POST_CHECK_VARNAME_CH = "varNameCH";
	static final String TRADE_ATTR_POST_CHECK_VARTYPE = "varType";
	static final String TRADE_ATTR_POST_CHECK_DATATYPE = "datatype";
	static final String TRADE_ATTR_POST_CHECK_ERRORMSG = "errormsg";
	static final String TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER = "matcher";
	static final String TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER_TIP = "tip";
	static final String TRADE_ATTR_POST_CHECK_FILL = "fill";
	static final String TRADE_ATTR_TRADE_VAR = "tradeVar";
	
	static final String TRADE_ATTR_SET_VAR = "setVar";

	/**
	 * Prefixes of the shape executeBorA expects: the session channel and "']/text()" are appended
	 * to select the ';'-separated trade list for that channel.
	 */
	static final String EXEC_BEFORE = "/nortavik/app/tradeBefore/sessionChannel[@id='";

	static final String EXEC_AFTER = "/nortavik/app/tradeAfter/sessionChannel[@id='";

	static final String NORTAVIK_SESSION_CHANNEL_DEFAULT = "DEFAULT";
	static final String NORTAVIK_DATATYPE = "/nortavik/dataType/entry[@id='";

	/**
	 * Completed with the session channel and "']/text()" in getLogPrefix to select the
	 * channel-wide log prefix.
	 */
	static final String DEFAULT_LOG_PREFIX = "/nortavik/log/defaultPrefix/sessionChannel[@id='";

	/**
	 * 执行交易
	 */
	public static int execute(int nestCount, AreaContext ctx, String tradeId, HttpServletRequest request, HttpServletResponse response) {
		return _execute(nestCount, ctx, tradeId, request, response);
	}

	/**
	 * Runs one trade and everything it chains, returning the updated running count; the caller
	 * passes in the count so far, and the count only grows.
	 */
	private static int _execute(int nestCount, AreaContext ctx, String tradeId, HttpServletRequest request, HttpServletResponse response) {
		if (Tools.isStrEmpty(tradeId)) {
			AreaErr.raise("eReq0001");
		}
		TradeInfo info = Ioc.getTradeInfo(tradeId);

		if (info == null) {
			AreaErr.raise("eApp0003", tradeId);
		}
		// Saved now because the prevTrade runs overwrite the parent id; it is put back after them.
		String parentTID = ctx.getParentTID();
		ctx.setTradeID(tradeId);
		Element elTrade = info.getTradeElement();
		if (elTrade == null) {
			AreaErr.raise("eApp0003", tradeId);
		}

		// Only status 0, which is also the default when the element is missing, lets the trade
		// run.
		String status = Config.xpathVal(elTrade, TRADE_ATTR_STATUS, "0");
		if (!status.equals("0")) {
			AreaErr.raise("eApp0005");
		}
		String sessionChannel = Config.xpathVal(elTrade, TRADE_ATTR_SESSION_CHANNEL, NORTAVIK_SESSION_CHANNEL_DEFAULT);

		// The channel list matches when any entry equals the context channel exactly or is ALL in
		// any case; e.g. "WEB;APP" admits APP but not app.
		String[] v = sessionChannel.split(TRADE_SPLIT);
		boolean isChannel = false;
		for (int i = 0; i < v.length; i++) {
			if (v[i].equals(ctx.getSessionChannel()) || v[i].equalsIgnoreCase("ALL")) {
				isChannel = true;
				break;
			}
		}
		if (!isChannel) {
			AreaErr.raise("eApp0006", tradeId, sessionChannel, ctx.getSessionChannel());
		}
		// This trade is counted and checked before its previous trades run, so a prevTrade chain
		// that leads back to itself ends at the limit. The count the previous trades return is
		// carried on, so nestCount totals every trade run in the chain rather than measuring
		// depth. For example, this trade counts 1 from 0, and three leaf prevTrades then make 4.
		nestCount++;

		// A non-numeric configured limit makes parseInt throw NumberFormatException.
		int maxNest = Integer.parseInt(Config.xpathVal(KEY_APP_MAXNEST, KEY_APP_MAXNEST_DEF));
		if (nestCount >= maxNest) {
			AreaErr.raise("eApp0004", tradeId);
		}
		nestCount = subTrade(nestCount, ctx, TRADE_ATTR_PREV_TRADE, request, response);
		Log.print("第" + (nestCount) + "级交易： " + tradeId);
		// Nested trades leave their own ids in the context, so this trade's id and its saved
		// parent are restored before its input is read and it is invoked.
		ctx.setTradeID(tradeId);
		ctx.setParentTID(parentTID);
		// With a custom check method, inputs are copied without the postCheck rules and setVar
		// runs first, so the check method sees the filled areas; without one, the built-in rules
		// validate while copying.
		if (info.getCheckMethod() != null) {
			fetchAreaIn(elTrade, ctx);
			setVar(elTrade, ctx);
			Ioc.invokeMethod(info.getCheckInstance(), info.getCheckMethod(), ctx, request, response);
		} else {
			fetchAndCheckAreaIn(elTrade, ctx);
			setVar(elTrade, ctx);
		}

		Ioc.invoke(tradeId, ctx, request, response);
		// subTrade reads the current trade id from the context, and the invoked trade may have
		// changed it.
		ctx.setTradeID(tradeId);
		nestCount = subTrade(nestCount, ctx, TRADE_ATTR_FOLLOW_TRADE, request, response);
		// Set after the follow trades, so a non-empty nextPage here replaces any they set; when it
		// is empty, theirs stays. The type defaults to forward.
		String nextPage = get(tradeId, TRADE_ATTR_NEXT_PAGE, "", ctx);
		if (!Tools.isStrEmpty(nextPage)) {
			String nextPageType = get(tradeId, TRADE_ATTR_NEXT_PAGE_TYPE, "forward", ctx);
			ctx.setNextPage(nextPage);
			ctx.setNextPageType(nextPageType);
		}
		// Set even when empty, so the outermost trade's template, blank included, replaces any
		// template set by its nested trades.
		String template = get(tradeId, TRADE_ATTR_PAGE_TEMPLATE, "", ctx);
		ctx.setPageTemplate(template);

		return nestCount;
	}

	/**
	 * Runs, in order, the trade list configured for the context's channel under the given prefix,
	 * each through executeNotCheckBF with one count shared across the list and starting at 0; an
	 * absent entry gives "" and runs nothing.
	 */
	static void executeBorA(AreaContext ctx, String BorF, HttpServletRequest request, HttpServletResponse response) {
		String subTrade = Config.xpathVal(BorF + ctx.getSessionChannel() + "']/text()", "");
		String[] subs = subTrade.split(TRADE_SPLIT);
		int nestCount = 0;
		for (int i = 0; i < subs.length; i++) {
			String sub = subs[i].trim();
			if (Tools.isStrEmpty(sub))
				continue;
			nestCount = executeNotCheckBF(nestCount, ctx, sub, request, response);
		}
	}

	/**
	 * Lighter run path: unlike _execute it skips the channel check, prevTrade, any custom check
	 * method and the page settings, and it neither sets nor restores the context's trade id. It
	 * counts before the status check, then validates input, applies setVar, invokes the trade and
	 * recurses into the followTrade list.
	 */
	static int executeNotCheckBF(int nestCount, AreaContext ctx, String tradeId, HttpServletRequest request, HttpServletResponse response) {
		if (Tools.isStrEmpty(tradeId)) {
			AreaErr.raise("eReq0001");
		}
		TradeInfo info = Ioc.getTradeInfo(tradeId);
		if (info == null) {
			AreaErr.raise("eApp0003", tradeId);
		}
		Element elTrade = info.getTradeElement();
		if (elTrade == null) {
			AreaErr.raise("eApp0003", tradeId);
		}
		nestCount++;
		int maxNest = Integer.parseInt(Config.xpathVal(KEY_APP_MAXNEST, KEY_APP_MAXNEST_DEF));
		if (nestCount >= maxNest) {
			AreaErr.raise("eApp0004", tradeId);
		}
		String status = Config.xpathVal(elTrade, TRADE_ATTR_STATUS, "0");
		if (!status.equals("0")) {
			AreaErr.raise("eApp0005");
		}
		fetchAndCheckAreaIn(elTrade, ctx);
		setVar(elTrade, ctx);
		Ioc.invoke(tradeId, ctx, request, response);

		// followTrade is read raw from the element here, so unlike in subTrade it is not evaluated
		// as MVEL.
		String subTrade = Config.xpathVal(elTrade, TRADE_ATTR_FOLLOW_TRADE, "");
		String[] subs = subTrade.split(TRADE_SPLIT);
		for (int i = 0; i < subs.length; i++) {
			String sub = subs[i].trim();
			if (Tools.isStrEmpty(sub))
				continue;

			nestCount = executeNotCheckBF(nestCount, ctx, sub, request, response);
		}
		return nestCount;
	}

	/**
	 * Runs, in order, the ';'-separated list stored under key type for the trade named by the
	 * context's current id, passing the count through each execute call; an empty list leaves the
	 * count unchanged.
	 */
	static int subTrade(int nestCount, AreaContext ctx, String type, HttpServletRequest request, HttpServletResponse response) {
		String tradeId = ctx.getTradeID();
		String subTrade = get(tradeId, type, "", ctx);
		if (Tools.isStrEmpty(subTrade))
			return nestCount;
		String[] subs = subTrade.split(TRADE_SPLIT);
		for (int i = 0; i < subs.length; i++) {
			String sub = subs[i].trim();
			if (Tools.isStrEmpty(sub))
				continue;
			// Each listed trade gets the current trade as its parent, also after a sibling has set
			// its own id. The list text itself passes through get(), so it may be an MVEL
			// expression.
			ctx.setParentTID(tradeId);
			nestCount = execute(nestCount, ctx, sub, request, response);
		}
		return nestCount;
	}

	/**
	 * Returns null when no trade has this id; the cast assumes the matched node is an element.
	 */
	public static Element getTrade(String tradeId) {
		return (Element) Config.xpathGetNode(TRADES + tradeId + "']");
	}

	public static String getLogPrint(String tradeId, String def, AreaContext ctx) {
		return get(tradeId, TRADE_ATTR_LOG_PRINT, def, ctx);
	}

	/**
	 * Joins the channel-wide prefix with the trade's own: if the first evaluates to A and the
	 * second to B, the result is AB. If evaluating the channel prefix fails, its raw text is kept
	 * without logging.
	 */
	public static String getLogPrefix(String tradeId, String def, AreaContext ctx) {

		String defaultPrefix = Config.xpathVal(DEFAULT_LOG_PREFIX + ctx.getSessionChannel() + "']/text()", "");

		try {
			defaultPrefix = MvelCompilers.eval(defaultPrefix, ctx);
		} catch (Exception e) {
		}

		defaultPrefix = defaultPrefix + get(tradeId, TRADE_ATTR_LOG_PREFIX, def, ctx);

		return defaultPrefix;
	}

	public static String getPrintOneLine(String tradeId, String def, AreaContext ctx) {
		return get(tradeId, TRADE_ATTR_LOG_PRINT_ONELINE, def, ctx);
	}

	public static String getStackTraceOneLine(String tradeId, String def, AreaContext ctx) {
		return get(tradeId, TRADE_ATTR_LOG_STACKTRACE_ONELINE, def, ctx);
	}

	public static String getInParams(String tradeId, String def, AreaContext ctx) {
		return get(tradeId, TRADE_ATTR_IN_PARAMS, def, ctx);
	}

	public static String getOutParams(String tradeId, String def, AreaContext ctx) {
		return get(tradeId, TRADE_ATTR_OUT_PARAMS, def, ctx);
	}

	/**
	 * Reads the text under the trade's key and, when it is non-empty and a context is given,
	 * evaluates it as MVEL against the context; when the key is absent, the default goes through
	 * the same evaluation. An evaluation failure is logged and the raw text returned.
	 */
	public static String get(String tradeId, String key, String def, AreaContext ctx) {
		String longKey = TRADES + tradeId + "']" + "/" + key;
		String ret = Config.xpathVal(longKey, def);
		if (!Tools.isStrEmpty(ret) && ctx != null)
			try {
				ret = MvelCompilers.eval(ret, ctx);
			} catch (Exception e) {
				Log.print(String.format("日志前缀转换有误，交易码:[%s]，前缀表达式:[%s]！", tradeId, ret), e);
			}
		return ret;
	}

	public static String getAttr(String tradeId, String key, String attr, String def, AreaContext ctx) {
		String longKey = TRADES + tradeId + "']" + "/" + key + "[@id='" + attr + "']";
		String ret = Config.xpathVal(longKey, def);
		if (!Tools.isStrEmpty(ret) && ctx != null) {
			ret = MvelCompilers.eval(ret, ctx);
		}
		return ret;
	}

	public static String getTradeVar(String tradeId, String tradeVarName, AreaContext ctx) {
		return getAttr(tradeId, TRADE_ATTR_TRADE_VAR, tradeVarName, "", ctx);
	}

	public static String getTradeVar(String tradeId, String tradeVarName, String def, AreaContext ctx) {
		return getAttr(tradeId, TRADE_ATTR_TRADE_VAR, tradeVarName, def, ctx);
	}

	/**
	 * True when a trade element with this id exists in the configuration.
	 */
	public static boolean TradeExist(String tradeId) {
		Element e = getTrade(tradeId);
		if (e == null) {
			return false;
		}
		return true;
	}

	/**
	 * Always throws BreakException instead of returning.
	 */
	public static void exit() {
		throw new BreakException();
	}

	/**
	 * Rebuilds the context's in-area from the posted values, validating each declared field and
	 * raising an error on the first failure. The trade id is read before the clear and set again
	 * after it.
	 */
	static void fetchAndCheckAreaIn(Element elTrade, AreaContext ctx) {
		String tradeId = ctx.getTradeID();
		ctx.getAreaIn().clear();
		ctx.setTradeID(tradeId);
		List<Element> checkParams = elTrade.getChildren(TRADE_ATTR_POST_CHECK);
		if (checkParams == null) {
			return;
		}
		for (Element param : checkParams) {

			String name = param.getTextTrim();
			if (Tools.isStrEmpty(name)) {
				continue;
			}
			// Display name used in error messages; falls back to the posted field name.
			String varNameCH = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARNAME_CH);
			if (Tools.isStrEmpty(varNameCH)) {
				varNameCH = name;
			}
			String require = param.getAttributeValue(TRADE_ATTR_POST_CHECK_REQUIRE);
			// The field is required unless require is false in any case, so a missing attribute
			// means required.
			if (!"false".equalsIgnoreCase(require) && Tools.isStrEmpty(ctx.getAreaPost().get(name))) {
				AreaErr.raise("eReq0002", varNameCH);
			}

			// Values are trimmed unless trim is false, and varName renames the field in the
			// in-area.
			String trim = param.getAttributeValue(TRADE_ATTR_POST_CHECK_TRIM);
			String varName = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARNAME);
			if (Tools.isStrEmpty(varName)) {
				varName = name;
			}

			// varType has the form type or type:format, e.g. date:<format>; an empty one matches
			// no type branch below.
			String varType = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARTYPE);
			if (Tools.isStrEmpty(varType)) {
				varType = "";
			}

			String datatype = param.getAttributeValue(TRADE_ATTR_POST_CHECK_DATATYPE);
			String errormsg = param.getAttributeValue(TRADE_ATTR_POST_CHECK_ERRORMSG);

			Validform validform = new Validform(datatype, errormsg, varNameCH);

			// fill lists extra targets as areaKey:name pairs separated by ';'.
			String fill = param.getAttributeValue(TRADE_ATTR_POST_CHECK_FILL);
			String[] fillVars = null;
			if (!Tools.isStrEmpty(fill)) {
				fillVars = fill.split(TRADE_SPLIT);
			}

			// Every posted value for the name is checked and copied, so a repeated field keeps all
			// its values in order.
			for (int i = 0; i < ctx.getAreaPost().getArea().getSize(name); i++) {
				String value = ctx.getAreaPost().getArea().get(name, i);
				if (!"false".equalsIgnoreCase(trim) && value != null) {
					value = value.trim();
				}

				String minLength = param.getAttributeValue(TRADE_ATTR_POST_CHECK_MIN_LENGTH);
				// Lengths here count characters; a non-numeric limit makes parseInt throw
				// NumberFormatException.
				if (!Tools.isStrEmpty(minLength) && value != null && value.length() < Integer.parseInt(minLength)) {
					AreaErr.raise("ePub0005", varNameCH, minLength);
				}

				String maxLength = param.getAttributeValue(TRADE_ATTR_POST_CHECK_MAX_LENGTH);
				if (!Tools.isStrEmpty(maxLength) && value != null && value.length() > Integer.parseInt(maxLength)) {
					AreaErr.raise("ePub0003", varNameCH, maxLength);
				}

				// Null or empty values skip the type checks; the type word is compared
				// lower-cased, so INT and int both select the integer check.
				String[] tf = varType.split(":");
				String format = "";
				boolean checkTypeOk = true;
				if (value == null || "".equals(value));
				else if (tf[0].toLowerCase().equals("int")) {
					if (!Tools.isInt(value)) {
						checkTypeOk = false;
					}
				} else if (tf[0].toLowerCase().equals("number")) {
					if (!Tools.isNumber(value)) {
						checkTypeOk = false;
					}
				} else if (tf[0].toLowerCase().equals("amount")) {
					if (!Tools.checkAmount(value))
						checkTypeOk = false;
				} else if (tf[0].toLowerCase().equals(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER)) {
					List<Element> matchers = param.getChildren(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER);
					for (Element element : matchers) {
						String regex = element.getTextTrim();
						format = element.getAttributeValue(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER_TIP, "");
						Pattern p = Pattern.compile(regex);
						boolean b = p.matcher(value).matches();
						if (!b) {
							checkTypeOk = false;
							break; // 注意 找到一个不匹配就可跳出
						}
					}
				} else if (tf[0].toLowerCase().equals("date")) {
					// A date type with no format after the colon is a configuration error, raised
					// with the internal varName.
					if (tf.length < 2) {
						AreaErr.raise("eApp0008", varName);
					}
					format = tf[1];
					if (!Tools.isDay(value, format)) {
						checkTypeOk = false;
					}
				}

				// The Validform rule runs only on non-empty values and is raised before any type
				// error found above.
				if (value != null && !"".equals(value)) {
					DataMap regcheck = validform.regcheck(value);
					boolean passed = (Boolean) regcheck.getObject("passed");
					String info = regcheck.get("info");

					if (passed == false) {
						AreaErr.raise("ePub9999", info);
					}
				}

				if (!checkTypeOk) {
					// The message joins the dataType entry whose id is the type word as written,
					// not lower-cased, with the date format or matcher tip.
					AreaErr.raise("ePub0002", varNameCH, Config.xpathVal(NORTAVIK_DATATYPE + tf[0] + "']") + format);
				}

				ctx.getAreaIn().add(varName, value);
				if (fillVars == null) {
					continue;
				}

				// Each pair copies the value into that area; e.g. X:y adds it as y in the area
				// keyed X. Entries without exactly one colon, or naming no area, are skipped.
				for (String fillVar : fillVars) {
					String[] arr = fillVar.split(":");
					if (arr.length != 2)
						continue;
					Area area = ctx.getAreaByKey(arr[0]);
					if (area == null)
						continue;
					area.add(arr[1], value);
				}
			}
		}
	}

	public static PostCheck postCheck(Element param, AreaContext ctx) {
		return _postCheck(param, ctx);
	}

	/**
	 * Checks one declared field like fetchAndCheckAreaIn, but records most failures in the
	 * returned PostCheck and stops at the first one; nothing is written to the context's areas. An
	 * empty field name returns an unset result.
	 */
	private static PostCheck _postCheck(Element param, AreaContext ctx) {
		PostCheck ret = new PostCheck();
		String name = param.getTextTrim();
		if (Tools.isStrEmpty(name)) {
			return ret;
		}
		ret.setVarName(name);
		String varNameCH = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARNAME_CH);
		if (Tools.isStrEmpty(varNameCH)) {
			varNameCH = name;
		}
		ret.setVarNameCH(varNameCH);

		String require = param.getAttributeValue(TRADE_ATTR_POST_CHECK_REQUIRE);
		if (!"false".equalsIgnoreCase(require) && Tools.isStrEmpty(ctx.getAreaPost().get(name))) {
			ret.setResult(false, "eReq0002", varNameCH);
			return ret;
		}

		String trim = param.getAttributeValue(TRADE_ATTR_POST_CHECK_TRIM);

		String varType = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARTYPE);
		if (Tools.isStrEmpty(varType)) {
			varType = "";
		}

		String datatype = param.getAttributeValue(TRADE_ATTR_POST_CHECK_DATATYPE);
		String errormsg = param.getAttributeValue(TRADE_ATTR_POST_CHECK_ERRORMSG);

		Validform validform = new Validform(datatype, errormsg, varNameCH);

		for (int i = 0; i < ctx.getAreaPost().getArea().getSize(name); i++) {
			String value = ctx.getAreaPost().getArea().get(name, i);
			if (!"false".equalsIgnoreCase(trim) && value != null) {
				value = value.trim();
			}
			// Holds the latest value checked, so after a length or type failure it is the
			// offending value.
			ret.setValue(value);
			String minLength = param.getAttributeValue(TRADE_ATTR_POST_CHECK_MIN_LENGTH);
			// Unlike fetchAndCheckAreaIn, the limits here are compared with
			// Tools.getStringByteLength.
			if (!Tools.isStrEmpty(minLength) && Tools.getStringByteLength(value) < Integer.parseInt(minLength)) {
				ret.setResult(false, "ePub0005", varNameCH, minLength);
				return ret;
			}

			String maxLength = param.getAttributeValue(TRADE_ATTR_POST_CHECK_MAX_LENGTH);
			if (!Tools.isStrEmpty(maxLength) && Tools.getStringByteLength(value) > Integer.parseInt(maxLength)) {
				ret.setResult(false, "ePub0003", varNameCH, maxLength);
				return ret;
			}

			String[] tf = varType.split(":");
			String format = "";
			boolean checkTypeOk = true;
			if (value == null || "".equals(value));
			else if (tf[0].toLowerCase().equals("int")) {
				if (!Tools.isInt(value)) {
					checkTypeOk = false;
				}
			} else if (tf[0].toLowerCase().equals("number")) {
				if (!Tools.isNumber(value)) {
					checkTypeOk = false;
				}
			} else if (tf[0].toLowerCase().equals("amount")) {
				if (!Tools.checkAmount(value)) {
					checkTypeOk = false;
				}
			} else if (tf[0].toLowerCase().equals(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER)) {
				List<Element> matchers = param.getChildren(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER);
				for (Element element : matchers) {
					String regex = element.getTextTrim();
					format = element.getAttributeValue(TRADE_ATTR_POST_CHECK_VARTYPE_MATCHER_TIP, "");
					Pattern p = Pattern.compile(regex);
					boolean b = p.matcher(value).matches();
					if (!b) {
						checkTypeOk = false;
						break; // 注意 找到一个不匹配就可跳出
					}
				}
			} else if (tf[0].toLowerCase().equals("date")) {
				if (tf.length < 2) {
					ret.setResult(false, "eApp0008", varNameCH);
					return ret;
				}
				format = tf[1];
				if (!Tools.isDay(value, format)) {
					checkTypeOk = false;
				}
			}

			if (value != null && !"".equals(value)) {
				DataMap regcheck = validform.regcheck(value);
				boolean passed = (Boolean) regcheck.getObject("passed");
				String info = regcheck.get("info");

				// A Validform failure is still raised rather than recorded in the result.
				if (passed == false) {
					AreaErr.raise("ePub9999", info);
				}
			}

			if (!checkTypeOk) {
				ret.setResult(false, "ePub0002", varNameCH, Config.xpathVal(NORTAVIK_DATATYPE + tf[0] + "']") + format);
				return ret;
			}

		}
		return ret;
	}

	/**
	 * Finds the trade's postCheck whose whitespace-normalized text equals postName and checks it
	 * against the posted data.
	 */
	public static PostCheck postCheck(String tradeId, String postName, AreaContext ctx) {
		Element trade = getTrade(tradeId);
		if (trade == null) {
			AreaErr.raise("eApp0003", tradeId);
		}
		Element element = (Element) XmlJdom.xpthGetNode(trade, TRADE_ATTR_POST_CHECK + "[normalize-space(text())='" + postName + "']");
		if (element == null) {
			AreaErr.raise("eReq0005", postName);
		}
		return postCheck(element, ctx);
	}

	/**
	 * Performs the same copy as fetchAndCheckAreaIn, including trimming, renaming and fill
	 * targets, but with no validation and without skipping blank names.
	 */
	static void fetchAreaIn(Element elTrade, AreaContext ctx) {
		String tradeId = ctx.getTradeID();
		ctx.getAreaIn().clear();
		ctx.setTradeID(tradeId);
		List<Element> checkParams = elTrade.getChildren(TRADE_ATTR_POST_CHECK);
		if (checkParams == null) {
			return;
		}
		for (Element param : checkParams) {
			String name = param.getTextTrim();
			String trim = param.getAttributeValue(TRADE_ATTR_POST_CHECK_TRIM);
			String varName = param.getAttributeValue(TRADE_ATTR_POST_CHECK_VARNAME);
			if (Tools.isStrEmpty(varName)) {
				varName = name;
			}
			String fill = param.getAttributeValue(TRADE_ATTR_POST_CHECK_FILL);
			String[] fillVars = null;
			if (!Tools.isStrEmpty(fill)) {
				fillVars = fill.split(TRADE_SPLIT);
			}
			for (int i = 0; i < ctx.getAreaPost().getArea().getSize(name); i++) {
				String value = ctx.getAreaPost().getArea().get(name, i);
				if (!"false".equalsIgnoreCase(trim) && value != null) {
					value = value.trim();
				}
				ctx.getAreaIn().add(varName, value);
				if (fillVars == null) {
					continue;
				}
				for (String fillVar : fillVars) {
					String[] arr = fillVar.split(":");
					if (arr.length != 2) {
						continue;
					}
					Area area = ctx.getAreaByKey(arr[0]);
					if (area == null) {
						continue;
					}
					area.add(arr[1], value);
				}
			}
		}
	}

	/**
	 * For each setVar child with a fill attribute, evaluates its text as MVEL and adds the result
	 * to each areaKey:name target; the expression is evaluated once per target.
	 */
	static void setVar(Element elTrade, AreaContext ctx) {
		List<Element> setVars = elTrade.getChildren(TRADE_ATTR_SET_VAR);
		if (setVars == null) {
			return;
		}
		for (Element var : setVars) {
			String value = var.getTextTrim();
			String varName = var.getAttributeValue("fill");
			if (Tools.isStrEmpty(varName)) {
				continue;
			}
			String[] fillVars = varName.split(TRADE_SPLIT);
			
			if (fillVars != null) {
				for (String fillVar : fillVars) {
					String[] arr = fillVar.split(":");
					if (arr.length != 2) {
						continue;
					}
					Area area = ctx.getAreaByKey(arr[0]);
					if (area == null) {
						continue;
					}
					area.add(arr[1], MvelCompilers.eval(value, ctx));
				}
			}
		}
	}

}

/*
 * Drives one HTTP request through the framework: it sets the request encoding, builds an
 * AreaContext with channel and trade id, runs the trade and any configured finally trades, saves
 * the session cache, renders the page and applies a post-trade command. Configuration comes from
 * Config XPath lookups and from URL-mapping rules keyed by the request URI. The single AreaContext
 * is passed to every step and is also stored as a request attribute. Log options are built by
 * setLogOption and cleared at the end of the request. Protected hooks delegate to private
 * underscore methods, so a subclass can override one step while the default stays callable.
 */
package cn.nortavik.core.mvc.c;

import cn.nortavik.cache.Config;
import cn.nortavik.cache.SessionCacheServer;
import cn.nortavik.cache.itf.InputStreamHandler;
import cn.nortavik.core.Constant;
import cn.nortavik.core.app.AppServer;
import cn.nortavik.core.app.Ioc;
import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.core.mvc.v.PageRender;
import cn.nortavik.core.mvc.v.PageRenderFactory;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.BreakException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.LogOption;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.UrlUtils;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.parser.MvelCompilers;
import cn.nortavik.pub.parser.XmlJdom;
import cn.nortavik.util.CookieUtil;
import cn.nortavik.util.IpUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Element;

public class Controller implements Serializable {
	private static final long serialVersionUID = 2933547968757269939L;
	/**
	 * XPath prefixes that end in an open attribute predicate; callers append an id and then the
	 * closing quote and bracket, as in FINALLY_TRADE + sc + "']/text()".
	 */
	private static final String NORTAVIK_SESSION_CHANNEL = "/nortavik/urlmapping/sessionChannel[@id='";
	private static final String NORTAVIK_SESSION_CHANNEL_DEFAULT = "DEFAULT";
	private static final String NORTAVIK_LOGGER_VAR = "/nortavik/log/loggerVar";
	private static final String NORTAVIK_LOGGER_DEFAULT = "/nortavik/log/defaultLogger";
	private static final String NORTAVIK_LOGGER_DISABLE_VAR = "/nortavik/log/disablePostVar";
	private static final String NORTAVIK_LOGGER_PRINT_ONELINE = "/nortavik/log/printOneLine";
	private static final String NORTAVIK_LOGGER_STACKTRACE_ONELINE = "/nortavik/log/stackTraceOneLine";
	private static final String NORTAVIK_LOGGER_SQL_LOG_PRINT_LEVEL = "/nortavik/log/sqlLogPrintLevel";
	private static final String NORTAVIK_LOGGER_SQL_LOG_ERROR_LEVEL = "/nortavik/log/sqlLogErrorLevel";
	private static final String DEFAULT_TRADE_ID = "/nortavik/app/defaultTradeId/sessionChannel[@id='";
	private static final String FINALLY_TRADE = "/nortavik/app/finallyTrade/sessionChannel[@id='";

	private static final String NORTAVIK_MAPPING_TRADE = "/nortavik/urlmapping/tradeId[@id='";

	private static final String NORTAVIK_MAPPING_REQUEST_ENCODING = "/nortavik/urlmapping/requestEncoding[@id='";

	private static final String NORTAVIK_INPUT_STREAM_READER = "/nortavik/inputStreamReader/reader[@path='";// @suffix

	private static final String NORTAVIK_SESSION_CHANNEL_DEFINE = "/nortavik/sessionChannelDefine/sessionChannel[@id='";
	private static final String NORTAVIK_TRADE_ID_RECOGNIZER = "/nortavik/mvc/tradeIdRecognizer/text()";

	private static final String TRADE_ATTR_ERROR_TEMPLATE = "errorTemplate/text()";

	

	

	/**
	 * 请求入口
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public void exec(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
			throws ServletException, IOException {
		_exec(request, response, servlet);
	}

	/**
	 * 请求入口
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 * @throws ServletException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	private void _exec(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet)
			throws ServletException, IOException {
		// Must run first: the servlet API applies a request encoding only before parameters are
		// read, and genAreaContext reads the trade-id parameter.
		this.setRequestCharacterEncoding(request, response, servlet);
		// When the URI matches a stream-reader mapping, the whole body is read here, before any
		// parameter access; the handler gets those bytes only after the trade id is settled.
		DataMap streamInfo = isStreamMode(request);

		long startTime = System.currentTimeMillis();

		HttpSession session = request.getSession();

		AreaContext ctx = genAreaContext(request, response, servlet);
		ctx.setStartTime(startTime);

		// 决定Trade
		String tradeId = ctx.getTradeID();
		try {
			// 没有指定交易码，获取默认交易
			if (Tools.isStrEmpty(tradeId)) {
				// Falls back to the URL-mapped trade id, then to the channel's configured default;
				// an empty result raises eReq0001.
				tradeId = getDefaultTradeId(request, response, servlet, ctx);
				if (Tools.isStrEmpty(tradeId)) {
					AreaErr.raise("eReq0001");// 未设置默认交易码
				}
			}

			InputStreamHandler iHandler = (InputStreamHandler) streamInfo.getObject("handler");
			if (iHandler != null) {
				byte[] bData = (byte[]) streamInfo.getObject("bytes");
				iHandler.handle(ctx, bData);
			}
			Map<Object, Object> cache = this.fetchParams(request, ctx);
			// Repeated here because the trade id may have just come from the default lookup, so
			// that trade's print flag and prefix now apply; the prefix keeps its earlier timestamp
			// part.
			this.setLogOption(ctx);
			String tradeName = TradeHandler.get(tradeId, "desc/text()", "", ctx);

			Log.print("--------------------------[" + tradeId + "[" + tradeName + "]" + "交易开始-------------------------");
			Log.print("请求所属渠道：" + ctx.getSessionChannel() + "; 匹配uri：" + ctx.getSessionChannelMatchUri() + "; 请求URL："
					+ request.getRequestURI());
			Log.print("客户端IP：" + IpUtil.getClientIp(request) + "; 服务端IP：" + IpUtil.getListLocalHostIp());
			// Session ids are logged as their hash codes, enough to tell sessions apart.
			Log.print("客户端SID：" + Objects.hashCode(CookieUtil.getCookie(request, "JSESSIONID")) + " ; 服务端SID: "
					+ request.getSession().getId().hashCode());
			// 显示接收到的请求
			this.printReq(cache);

			// 交易
			this.tradeProcess(ctx, request, response);

		} catch (AppRunException eApp) {
			// An application error is recorded in ctx, and the trade's error template, if it has
			// one, replaces the ajax content; a BreakException is a normal early exit and gets
			// neither.
			AreaErr.catchAppException(ctx, eApp);
			checkErrorMsg(ctx);
		} catch (BreakException eBreak) {
			Log.print("交易退出处理流程");
		} catch (Throwable eSys) {
			AreaErr.catchSysException(ctx, eSys);
			checkErrorMsg(ctx);
		} finally {
			// Finally trades run whatever the trade's outcome, and before the session cache is
			// saved.
			doFinallyTrade(ctx);
		}
		SessionCacheServer.getSessionCache(ctx).saveSessionCache(ctx);
		boolean isPageOk = false;
		try {
			// A first render failure is recorded in ctx, and the page is rendered once more. The
			// retry is outside any try block, so a second failure reaches the servlet container.
			// done() is then skipped. A deliberate break ends rendering without a retry.
			this.pageProcess(request, response, servlet, ctx);
			isPageOk = true;
		} catch (AppRunException eApp) {
			AreaErr.catchAppException(ctx, eApp);
		} catch (BreakException eBreak) {
			Log.print("交易退出处理流程");
			isPageOk = true;
		} catch (Throwable eSys) {
			AreaErr.catchSysException(ctx, eSys);
		}

		if (!isPageOk) {
			this.pageProcess(request, response, servlet, ctx);
		}

		this.done(request, response, servlet, ctx, session);

		long endTime = System.currentTimeMillis();
		Log.print("--------------------------" + tradeId + "交易结束(" + (endTime - startTime) + "ms)------------------------\n");
		// Clears the option installed by setLogOption so it does not carry into later logging.
		Log.setLogOption(null);
		ctx = null;
	}

	public void checkErrorMsg(AreaContext ctx) {
		// 获取错误模板
		String errorMsg = TradeHandler.get(ctx.getPostTID(), TRADE_ATTR_ERROR_TEMPLATE, "", ctx);
		if (!Tools.isStrEmpty(errorMsg)) {
			ctx.setAjaxContent(errorMsg);
		}
	}

	/**
	 * 设置请求编码，在trade前设置
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 */
	protected void setRequestCharacterEncoding(HttpServletRequest request, HttpServletResponse response,
			HttpServlet servlet) {
		String uri = request.getRequestURI();
		String encoding = UrlUtils.getUrlMapping(NORTAVIK_MAPPING_REQUEST_ENCODING, uri);
		if (Tools.isStrEmpty(encoding))
			return;

		try {
			"".getBytes(encoding);
			request.setCharacterEncoding(encoding);
			response.setCharacterEncoding(encoding);
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * 没有指定交易码，获取默认交易
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 * @return
	 */
	protected String getDefaultTradeId(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
			AreaContext ctx) {
		return _getDefaultTradeId(request, response, servlet, ctx);
	}

	/**
	 * 没有指定交易码，获取默认交易
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 * @return
	 */
	private String _getDefaultTradeId(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
			AreaContext ctx) {
		// 取交易码中的url匹配串
		String uri = request.getRequestURI();
		// A trade id mapped from the URI wins; only when it is empty is the channel's
		// defaultTradeId entry used, with channel DEFAULT when no channel mapping matches.
		String defaultTradeId = UrlUtils.getUrlMapping(NORTAVIK_MAPPING_TRADE, uri);

		// 自动取交易码URL匹配为空，取默认渠道配置
		if (Tools.isStrEmpty(defaultTradeId)) {
			String sessionChannel = UrlUtils.getUrlMapping(NORTAVIK_SESSION_CHANNEL, uri);
			if (Tools.isStrEmpty(sessionChannel))
				sessionChannel = NORTAVIK_SESSION_CHANNEL_DEFAULT;

			defaultTradeId = Config.xpathVal(DEFAULT_TRADE_ID + sessionChannel + "']/text()", "");
		}
		// Sets both the trade id and the post trade id, as _genAreaContext does for an id found in
		// the request.
		ctx.setTradeID(defaultTradeId);
		ctx.setPostTID(defaultTradeId);
		return defaultTradeId;
	}

	/**
	 * Returns an empty DataMap unless the URI matches a reader mapping, passes the optional suffix
	 * check and names a class that implements InputStreamHandler; otherwise the map holds the keys
	 * bytes and handler. Any error is logged and also yields the empty map.
	 */
	private DataMap isStreamMode(HttpServletRequest request) {
		DataMap ret = new DataMap();
		String uri = request.getRequestURI();
		Element element = UrlUtils.getUrlMappingElement(NORTAVIK_INPUT_STREAM_READER, uri);
		if (element == null)
			return ret;
		String suffix = XmlJdom.xpathVal(element, "@suffix");
		String handle = XmlJdom.xpathVal(element, "text()");
		if (!Tools.isStrEmpty(suffix)) {
			// For example, suffix ".xml" with URI "/app/a.json" returns the empty map and the body
			// is not read.
			if (!uri.endsWith(suffix)) {
				return ret;
			}
		}
		if (Tools.isStrEmpty(handle)) {
			String xml = XmlJdom.formatXml(element, "utf-8");
			Log.error("输入流识别读取配置有误[" + xml + "]");
			return ret;
		} else {
			try {
				Class<?> clazz = Class.forName(handle);
				Object handler = clazz.newInstance();
				if (!(handler instanceof InputStreamHandler)) {
					String xml = XmlJdom.formatXml(element, "utf-8");
					Log.error("输入流识别读取配置有误[" + xml + "]");
					return ret;
				}
				BufferedInputStream in = new BufferedInputStream(request.getInputStream());
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				int readInt;
				byte buffer[] = new byte[1024];
				// Reads until read returns -1 and skips zero-length reads; the whole body is held
				// in memory.
				while ((readInt = in.read(buffer)) >= 0) {
					if (readInt == 0) {
						continue;
					}
					bos.write(buffer, 0, readInt);
				}
				byte[] bytes = bos.toByteArray();
				ret.add("bytes", bytes);
				ret.add("handler", handler);
				return ret;
			} catch (Exception e) {
				String xml = XmlJdom.formatXml(element, "utf-8");
				Log.error("输入流读取处理错误[" + xml + "]", e);
				return ret;
			}
		}
	}

	/**
	 * Creates a new recognizer instance on each call; it returns null when no class is configured,
	 * when the class is not a TradeIdRecognizer or when creation fails, so the caller falls back
	 * to the request parameter.
	 */
	private String getTradeIdByTradeIdRecognizer(AreaContext ctx) {
		String tradeIdRecognizerClass = Config.xpathVal(NORTAVIK_TRADE_ID_RECOGNIZER);
		if (Tools.isStrEmpty(tradeIdRecognizerClass)) {
			return null;
		}
		try {
			Class<?> clazz = Class.forName(tradeIdRecognizerClass);
			Object obj = clazz.newInstance();
			if (!(obj instanceof TradeIdRecognizer)) {
				Log.error("TradeIdRecognizer配置有误，非TradeIdRecognizer子类！");
				return null;
			}
			TradeIdRecognizer tradeIdRecognizer = (TradeIdRecognizer) obj;
			return tradeIdRecognizer.getTradeId(ctx);
		} catch (Exception e) {
			Log.error("TradeIdRecognizer配置有误!", e);
		}
		return null;
	}

	/**
	 * The parameter that carries the trade id is the channel's sessionChannelDefine tradeId text
	 * if that is non-empty, else Constant.NORTAVIK_TRADE_ID.
	 */
	private String getTradeIdDefineName(String sessionChannel) {
		String tradeIdName = Constant.NORTAVIK_TRADE_ID;
		Element element = (Element) Config.xpathGetNode(NORTAVIK_SESSION_CHANNEL_DEFINE + sessionChannel + "']");
		if (element != null) {
			String _tradeIdName = XmlJdom.xpathVal(element, "tradeId/text()");
			if (!Tools.isStrEmpty(_tradeIdName))
				tradeIdName = _tradeIdName;
		}
		return tradeIdName;
	}

	/**
	 * initial AreaContext
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 * @return
	 */
	protected AreaContext genAreaContext(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {
		return _genAreaContext(request, response, servlet);
	}

	/**
	 * 初始化AreaContext对象
	 * 
	 * @param request
	 * @param response
	 * @param servlet
	 */
	@SuppressWarnings("deprecation")
	private AreaContext _genAreaContext(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet) {

		String uri = request.getRequestURI();
		DataMap map = UrlUtils.getUrlMappingMap(NORTAVIK_SESSION_CHANNEL, uri);
		// MATCH_VALUE is the channel id from the mapping and MATCH_URI the pattern it matched;
		// with no match the channel is DEFAULT.
		String sessionChannel = map.getString(UrlUtils.MATCH_VALUE);
		if (Tools.isStrEmpty(sessionChannel))
			sessionChannel = NORTAVIK_SESSION_CHANNEL_DEFAULT;
		AreaContext ctx = new AreaContext();
		ctx.setSessionId(request.getSession().getId());

		ctx.setRequest(request);
		ctx.setResponse(response);

		ctx.setPostURI(uri);
		String ip = request.getRemoteAddr();
		ctx.setTempVal(Constant.NORTAVIK_REQUEST_IP, ip);
		ctx.setO(request);

		ctx.setSessionChannel(sessionChannel);
		ctx.setSessionChannelMatchUri(map.getString(UrlUtils.MATCH_URI));

		String tradeId = getTradeIdByTradeIdRecognizer(ctx);
		if (Tools.isStrEmpty(tradeId)) {
			try {
				tradeId = request.getParameter(getTradeIdDefineName(sessionChannel));
			} catch (Exception e) {
				Log.error("通过POST获取交易码失败！", e);
			}
		}
		ctx.setTradeID(tradeId);
		ctx.setPostTID(tradeId);
		// Makes the context reachable by code that only holds the request.
		request.setAttribute(Constant.NORTAVIK_AREA_CONTEXT, ctx);

		// Built from whatever trade id is known so far; _exec calls setLogOption again after any
		// default-trade lookup.
		this.setLogOption(ctx);
		// Loads session-cached values into the new context; they are written back by
		// saveSessionCache in _exec.
		SessionCacheServer.getSessionCache(ctx).fillSessionCache(ctx);
		return ctx;
	}

	/**
	 * 取log选项
	 * 
	 * @param ctx
	 */
	protected void setLogOption(AreaContext ctx) {
		_setLogOption(ctx);
	}

	/**
	 * 取log选项
	 * 
	 * @param ctx
	 */
	private void _setLogOption(AreaContext ctx) {
		LogOption option = new LogOption();
		// Defaults to "true", so a trade without a print setting is logged; any other value turns
		// printing off.
		String tmp = TradeHandler.getLogPrint(ctx.getTradeID(), "true", ctx);
		boolean canPrint = "true".equalsIgnoreCase(tmp);
		option.setCanPrint(canPrint);
		tmp = TradeHandler.getLogPrefix(ctx.getTradeID(), "", ctx);

		String loggerVar = Config.xpathVal(NORTAVIK_LOGGER_VAR);
		if (!Tools.isStrEmpty(loggerVar)) {
			loggerVar = MvelCompilers.eval(loggerVar, ctx);
			if (!Tools.isStrEmpty(loggerVar)) {
				option.setFileLogger(loggerVar);
			}
		}

		loggerVar = Config.xpathVal(NORTAVIK_LOGGER_DEFAULT);
		if (!Tools.isStrEmpty(loggerVar)) {
			option.setDefaultFileLogger(loggerVar);
		}

		String printOneLine = Config.xpathVal(NORTAVIK_LOGGER_PRINT_ONELINE);
		String stackTraceOneLine = Config.xpathVal(NORTAVIK_LOGGER_STACKTRACE_ONELINE);
		// Each trade's own setting overrides the global config value, which serves as the default.
		printOneLine = TradeHandler.getPrintOneLine(ctx.getTradeID(), printOneLine, ctx);
		stackTraceOneLine = TradeHandler.getStackTraceOneLine(ctx.getTradeID(), stackTraceOneLine, ctx);

		// Set to false only by a non-empty value other than exactly "true"; otherwise LogOption
		// keeps its own default.
		if (!Tools.isStrEmpty(printOneLine) && !"true".equals(printOneLine)) {
			option.setPrintOneLine(false);
		}
		if (!Tools.isStrEmpty(stackTraceOneLine) && !"true".equals(stackTraceOneLine)) {
			option.setStackTraceOneLine(false);
		}

		String strSqlLogPrintLevel = Config.xpathVal(NORTAVIK_LOGGER_SQL_LOG_PRINT_LEVEL);
		String strSqlLogErrorLevel = Config.xpathVal(NORTAVIK_LOGGER_SQL_LOG_ERROR_LEVEL);
		option.setSqlLogPrintLevel(strSqlLogPrintLevel);
		option.setSqlLogErrorLevel(strSqlLogErrorLevel);
		String strTime = String.valueOf(System.currentTimeMillis());
		// Keeps the last five digits of the millisecond clock, e.g. 987654321 gives "54321".
		strTime = strTime.substring(strTime.length() - 5, strTime.length());
		String oldPrefix = Log.getLogOption().getPrefix();
		if (!Tools.isStrEmpty(oldPrefix)) {
			// Reuses the five digits from an earlier prefix shaped like "[17-54321][...]", so both
			// calls within one request tag log lines alike.
			Pattern p = Pattern.compile("^\\[\\d+-(\\d{5})\\]\\[.*?\\]");
			Matcher matcher = p.matcher(oldPrefix);
			if (matcher.find()) {
				String oldStrTime = matcher.group(1);
				if (!Tools.isStrEmpty(oldStrTime)) {
					strTime = oldStrTime;
				}
			}
		}

		// Prefix form is [threadId-digits][tradePrefix], e.g. "[17-54321][PAY]".
		String prefix = String.format("[%d-%s][%s]", Thread.currentThread().getId(), strTime, tmp);
		option.setPrefix(prefix);

		Log.setLogOption(option);
	}

	/**
	 * 取用户提交的参数
	 * 
	 * @param request
	 * @param ctx
	 * @return
	 */
	protected Map<Object, Object> fetchParams(HttpServletRequest request, AreaContext ctx) {
		return _fetchParams(request, ctx);
	}

	private Map<Object, Object> _fetchParams(HttpServletRequest request, AreaContext ctx) {
		String postParam = "";// 参数
		int total = 0;

		List<Element> list = XmlJdom.xpathGetNodes(Config.getRoot(), NORTAVIK_LOGGER_DISABLE_VAR);

		Enumeration<String> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String name = paramNames.nextElement();

			String[] values = request.getParameterValues(name);
			if (values != null) {
				for (String value : values) {
					// Every value, JSESSIONID included, is stored unmasked in the post area;
					// masking and the count affect only the log string.
					ctx.getAreaPost().add(name, value);

					if (name.equalsIgnoreCase("JSESSIONID"))
						continue;

					// 设置是否要显示
					for (Element element : list) {
						// A case-insensitive substring match: a configured entry "pwd" masks a
						// parameter named "userPwd".
						if (name.toLowerCase().indexOf(XmlJdom.xpathVal(element, "text()").toLowerCase()) != -1) {
							value = "******";
							break;
						}
					}

					if (postParam.length() > 0) {
						postParam += "&" + name + "=" + value;
					} else {
						postParam = name + "=" + value;
					}
					total++;
				}
			}
		}

		// Headers are kept in full; credentials and cookies are masked in the logged string.
		Enumeration<String> enReq = request.getHeaderNames();
		String head = "";// 参数
		while (enReq.hasMoreElements()) {
			String name = enReq.nextElement();
			String value = request.getHeader(name);
			ctx.addHeaderVal(name, value);
			// The regex must match the whole lower-cased name, so only authorization,
			// proxy-authorization and cookie are masked.
			if (name.toLowerCase().matches("(proxy-)?authorization|cookie"))
				value = "******";
			if (head.length() > 0) {
				head += "&" + name + "=" + value;
			} else {
				head = name + "=" + value;
			}
		}

		// Returns the log strings under head and postParam, and the logged value count under
		// total, for printReq.
		Map<Object, Object> result = new ConcurrentHashMap<Object, Object>();
		result.put("head", head);
		result.put("total", total);
		result.put("postParam", postParam);
		return result;
	}

	/**
	 * 打印client请求内容
	 * 
	 * @param cache
	 */
	protected void printReq(Map<Object, Object> cache) {
		Log.print("Http Header数据：[" + cache.get("head") + "]");
		// 显示接收到的请求
		Log.print("提交参数共" + cache.get("total") + "个：[" + cache.get("postParam") + "]");
	}

	protected void pageProcess(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
			AreaContext ctx) {
		PageRender render = PageRenderFactory.getRender(ctx);
		render.view(request, response, servlet, ctx);
	}

	protected void tradeProcess(AreaContext ctx, HttpServletRequest request, HttpServletResponse response) {
		AppServer.execProc(ctx, request, response);
	}

	protected void done(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet, AreaContext ctx,
			HttpSession session) {
		_done(request, response, servlet, ctx, session);
	}

	private void _done(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet, AreaContext ctx,
			HttpSession session) {
		// Runs before the command check, which reads a command the trade may have stored in the
		// temp area.
		ctx.tradeDone();

		String command = ctx.getTempString(Constant.NORTAVIK_CONTROLLER_COMMAND);
		if (Constant.NORTAVIK_COMMAND_CHANNEL_SESSION_INVALIDATE.equalsIgnoreCase(command)) {
			Command.execInvalidateChannelSession(request, response, servlet, ctx, session);
		} else if (Constant.NORTAVIK_COMMAND_USER_LOGOUT.equalsIgnoreCase(command)) {
			Command.execUserLogout(request, response, servlet, ctx);
		}

		// The command is removed so that it runs only once for this context.
		ctx.getAreaTemp().remove(Constant.NORTAVIK_CONTROLLER_COMMAND);
	}

	@SuppressWarnings("unchecked")
	private void doFinallyTrade(AreaContext ctx) {
		// 执行finally
		try {
			String sc = ctx.getSessionChannel();
			String trades = Config.xpathVal(FINALLY_TRADE + sc + "']/text()", "");
			if (!Tools.isStrEmpty(trades)) {
				// Ids are separated by semicolons and invoked in order; because one try wraps the
				// loop, a failing trade stops the ones after it.
				String[] arr = trades.split(";");
				for (String tradeId : arr) {
					Ioc.invoke(tradeId, ctx, null, null);
				}
			}
		} catch (Throwable e) {
			Log.print("finally error", e);
		}
	}
}

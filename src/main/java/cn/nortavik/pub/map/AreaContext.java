/*
 * Holds the state of one trade: a set of keyed areas (input, output, temporary, action, user,
 * environment, error, post and header), the database executors opened during the trade, the
 * servlet request and response, and the ajax and stream output flags. getObject and containsKey
 * search six of these areas in a fixed order, so temporary and output values shadow input, action,
 * user and environment values. Executors are gathered with addOrReplaceExecutor, one per data
 * source, and are then either all committed by commitExecutors or all closed by relaseExecutors.
 * tradeDone closes the executors and clears the post, input, output and error areas, while the
 * temporary, action, user, environment and header areas stay for the next trade.
 */
package cn.nortavik.pub.map;

import cn.nortavik.cache.Config;
import cn.nortavik.cache.SessionCacheClient;
import cn.nortavik.core.db.SqlExecutorDb;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.UrlUtils;
import cn.nortavik.pub.itf.SeqGentor;
import cn.nortavik.pub.itf.SeqGentorImpl;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AreaContext implements Serializable {

	static final long serialVersionUID = 812229738084697181L;

	public static final String NORTAVIK_SESSION_ID = "nortavikSessionId";

	public static final String NORTAVIK_NEXT_PAGE = "nortavikNextPage";

	public static final String NORTAVIK_PAGE_TEMPLATE = "nortavikPageTemplate";

	public static final String NORTAVIK_NEXT_PAGE_TYPE = "nortavikNextPageType";

	public static final String NORTAVIK_POST_URI = "nortavikPostURI";

	public static final String NORTAVIK_POST_TRADE_ID = "nortavikPostTID";

	public static final String NORTAVIK_TRADE_ID = "tradeId";

	static final String NORTAVIK_SESSION_CHANNEL = "nortavikSessionChannel";

	static final String NORTAVIK_SESSION_CHANNEL_MATCH_URI = "nortavikSessionChannelMatchUri";

	static final String NORTAVIK_SESSION_CHANNEL_DEFAULT = "DEFAULT";

	/**
	 * Configuration path read in init to get the class name of the sequence generator.
	 */
	static final String NORTAVIK_SEQ_GENTOR_DEFINE = "/nortavik/app/seqGentor/text()";

	AreaIn areaIn;

	AreaOut areaOut;

	/**
	 * An AreaOut searched first by getObject; it holds the session id, post URI and session
	 * channel values, none of which tradeDone clears.
	 */
	AreaOut areaTemp;

	AreaErr areaErr;

	AreaAct areaAct;

	AreaUser areaUser;

	AreaEnv areaEnv;

	/**
	 * Stores the post trade id under the same key that areaIn uses for the trade id, so the two
	 * ids are kept apart.
	 */
	AreaIn areaPost;

	AreaOut areaHeader;

	Vector<SqlExecutorDb> executors;

	SeqGentor seqGentor;

	/**
	 * Either a String or a byte[], as set by the two setAjaxContent overloads.
	 */
	Object ajaxContent;

	boolean ajaxOutFlag;

	boolean streamOut = false;

	public String getDbSource() {
		return dbSource;
	}

	Object o;

	/**
	 * Set to null by tradeDone, together with _response.
	 */
	ServletRequest _request = null;

	ServletResponse _response = null;

	/**
	 * Stays zero until setStartTime is called; nothing in this class sets it.
	 */
	private long startTime = 0l;

	/**
	 * tradeDone never clears this list, so its entries build up across trades that reuse this
	 * context.
	 */
	private List<Object> monitor = new ArrayList<Object>();

	SessionCacheClient sessionCacheClient;

	/**
	 * Set only by the one-argument constructor; it is null after the no-argument constructor.
	 */
	private String dbSource;

	/**
	 * Kept in a plain field rather than in an area, so tradeDone leaves it unchanged.
	 */
	private String parentTID;

	public AreaContext(String dbSource) {
		init();
		// init runs first, so the areas and the generator exist before dbSource is stored.
		this.dbSource = dbSource;
	}

	public AreaContext() {
		init();
	}

	private void init() {
		areaIn = new AreaIn();
		areaOut = new AreaOut();
		areaTemp = new AreaOut();
		areaAct = new AreaAct();
		areaUser = new AreaUser();
		areaEnv = new AreaEnv();
		areaErr = new AreaErr();
		areaPost = new AreaIn();
		areaHeader = new AreaOut();
		executors = new Vector<SqlExecutorDb>();
		// 设置序列号生成器，配置的类不可用时使用默认实现
		String clazz = Config.xpathVal(NORTAVIK_SEQ_GENTOR_DEFINE);
		// Only the reflective steps are inside the try, and a failure in Config.xpathVal is not
		// caught here. A null or unknown class name, a missing or non-static getInstance, or a
		// result that is not a SeqGentor each ends in the catch and selects the default generator.
		try {
			@SuppressWarnings("rawtypes")
			Class c = Class.forName(clazz);
			@SuppressWarnings("unchecked")
			Method m = c.getMethod("getInstance");
			seqGentor = (SeqGentor) m.invoke(null);
		} catch (Exception ex) {
			seqGentor = SeqGentorImpl.getInstance();
		}
	}

	// 取值顺序:临时区/o/i/a/u/e
	public Object getObject(Object key) {
		// The first area that reports the key ends the search, whatever its getObject returns. For
		// example, a key held in both areaOut and areaIn yields areaOut's value. areaErr, areaPost
		// and areaHeader are never searched.
		if (key == null)
			return null;
		Object val = null;
		if (areaTemp.containsKey(key)) {
			val = areaTemp.getObject(key);
		} else if (areaOut.containsKey(key)) {
			val = areaOut.getObject(key);
		} else if (areaIn.containsKey(key)) {
			val = areaIn.getObject(key);
		} else if (areaAct.containsKey(key)) {
			val = areaAct.getObject(key);
		} else if (areaUser.containsKey(key)) {
			val = areaUser.getObject(key);
		} else if (areaEnv.containsKey(key)) {
			val = areaEnv.getObject(key);
		}
		return val;
	}

	public boolean containsKey(Object key) {
		// Checks the same six areas as getObject, so the two methods agree on which keys are
		// found.
		if (key == null)
			return false;
		if (areaTemp.containsKey(key)) {
			return true;
		} else if (areaOut.containsKey(key)) {
			return true;
		} else if (areaIn.containsKey(key)) {
			return true;
		} else if (areaAct.containsKey(key)) {
			return true;
		} else if (areaUser.containsKey(key)) {
			return true;
		} else if (areaEnv.containsKey(key)) {
			return true;
		}
		return false;
	}

	// 取值顺序:临时区/o/i/a/u/e
	public String get(Object key) {
		Object o = getObject(key);
		// A null result passes through the cast, but a stored value that is not a String throws
		// ClassCastException.
		return (String) o;
	}

	public String getString(Object key) {
		String o = get(key);
		// A missing key, or a null key, gives "" instead of null.
		if (o == null) {
			o = "";
		}
		return o;
	}

	public void setSessionId(String sessionId) {
		areaTemp.set(NORTAVIK_SESSION_ID, sessionId);
	}

	public String getSessionId() {
		return areaTemp.getString(NORTAVIK_SESSION_ID);
	}

	public void setNextPage(String page) {
		// An empty page is stored unchanged; any other page is resolved against the post URI held
		// in the temporary area.
		if (!Tools.isStrEmpty(page)) {
			page = UrlUtils.getLocalFullUri(getPostURI(), page);
		}
		areaOut.set(NORTAVIK_NEXT_PAGE, page);
	}

	public String getNextPage() {
		return areaOut.getString(NORTAVIK_NEXT_PAGE);
	}

	public void setForwardPage(String page) {
		// Sets the page first and the type second; each is stored under its own key in areaOut.
		setNextPage(page);
		setNextPageType("forward");
	}

	public void setRedirectPage(String page) {
		setNextPage(page);
		setNextPageType("redirect");
	}

	public void setNextPageType(String type) {
		// Any value other than "redirect", in any case, is stored as "forward". For example,
		// "post" becomes "forward", while "REDIRECT" is stored as given.
		if (!"redirect".equalsIgnoreCase(type)) {
			type = "forward";
		}
		areaOut.set(NORTAVIK_NEXT_PAGE_TYPE, type);
	}

	public String getNextPageType() {
		String type = areaOut.getString(NORTAVIK_NEXT_PAGE_TYPE);
		// A missing or empty type reads as "forward", and a stored "REDIRECT" reads as "redirect".
		if (!"redirect".equalsIgnoreCase(type)) {
			type = "forward";
		} else
			type = type.toLowerCase();
		return type;
	}

	public void setPageTemplate(String template) {
		// An empty template is ignored, so any template set earlier stays in place.
		if (!Tools.isStrEmpty(template)) {
			areaOut.set(NORTAVIK_PAGE_TEMPLATE, template);
		}
	}

	public String getPageTemplate() {
		return areaOut.getString(NORTAVIK_PAGE_TEMPLATE);
	}

	public String getTradeID() {
		// The trade id lives in areaIn under "tradeId", so setInVal with that key also changes it,
		// and tradeDone clears it.
		return areaIn.getString(NORTAVIK_TRADE_ID);
	}

	public void setTradeID(String value) {
		areaIn.set(NORTAVIK_TRADE_ID, value);
	}

	public String getParentTID() {
		return parentTID;
	}

	public void setParentTID(String value) {
		this.parentTID = value;
	}

	public String getPostURI() {
		return areaTemp.getString(NORTAVIK_POST_URI);
	}

	public void setPostURI(String value) {
		areaTemp.set(NORTAVIK_POST_URI, value);
	}

	public String getPostTID() {
		// Reads areaPost with the same key that getTradeID uses on areaIn.
		return areaPost.getString(NORTAVIK_TRADE_ID);
	}

	public void setPostTID(String value) {
		areaPost.set(NORTAVIK_TRADE_ID, value);
	}

	public String getWapSessionFields() {
		// Produces one WML postfield line that carries the session id as JSESSIONID and ends with
		// a newline.
		return new StringBuilder("<postfield name=\"JSESSIONID\" value=\"").append(getSessionId())
				.append("\"/>\n").toString();
	}

	public String getWebSessionFields() {
		// Same as the WAP form, but written as a hidden HTML input.
		return new StringBuilder("<input type=\"hidden\" name=\"JSESSIONID\" value=\"").append(
				getSessionId()).append("\"/>\n").toString();
	}

	public String getSessionGetMethodFields() {
		// A session id of abc gives "JSESSIONID=abc", with no leading ? or &.
		return new StringBuilder("JSESSIONID=").append(getSessionId()).toString();
	}

	public AreaIn getAreaIn() {
		return areaIn;
	}

	public void setAreaIn(AreaIn areaIn) {
		this.areaIn = areaIn;
	}

	public AreaOut getAreaOut() {
		return areaOut;
	}

	public void setAreaOut(AreaOut areaOut) {
		this.areaOut = areaOut;
	}

	public AreaOut getAreaTemp() {
		return areaTemp;
	}

	public void setAreaTemp(AreaOut areaTemp) {
		this.areaTemp = areaTemp;
	}

	public AreaAct getAreaAct() {
		return areaAct;
	}

	public void setAreaAct(AreaAct areaAct) {
		this.areaAct = areaAct;
	}

	public AreaErr getAreaErr() {
		return areaErr;
	}

	public void setAreaErr(AreaErr areaErr) {
		this.areaErr = areaErr;
	}

	public AreaEnv getAreaEnv() {
		return areaEnv;
	}

	public void setAreaEnv(AreaEnv areaEnv) {
		this.areaEnv = areaEnv;
	}

	public AreaUser getAreaUser() {
		return areaUser;
	}

	public void setAreaUser(AreaUser areaUser) {
		this.areaUser = areaUser;
	}

	public AreaOut getAreaHeader() {
		return areaHeader;
	}

	public void setAreaHeader(AreaOut areaHeader) {
		this.areaHeader = areaHeader;
	}

	public Area getAreaByKey(String key) {
		// Matches single letters without regard to case, so "T" returns the temporary area. The
		// post area has no letter, and any other key, null included, returns null.
		if ("o".equalsIgnoreCase(key)) {
			return areaOut;
		} else if ("i".equalsIgnoreCase(key)) {
			return areaIn;
		} else if ("t".equalsIgnoreCase(key)) {
			return areaTemp;
		} else if ("a".equalsIgnoreCase(key)) {
			return areaAct;
		} else if ("u".equalsIgnoreCase(key)) {
			return areaUser;
		} else if ("e".equalsIgnoreCase(key)) {
			return areaEnv;
		} else if ("r".equalsIgnoreCase(key)) {
			return areaErr;
		} else if ("h".equalsIgnoreCase(key)) {
			return areaHeader;
		} else {
			return null;
		}
	}

	public AreaIn getAreaPost() {
		return areaPost;
	}

	public void setAreaPost(AreaIn areaPost) {
		this.areaPost = areaPost;
	}

	public Vector<SqlExecutorDb> getExecutors() {
		return executors;
	}

	public SortedMap<Object, Object> getIn() {
		return areaIn.getMap();
	}

	public SortedMap<Object, Object> getOut() {
		return areaOut.getMap();
	}

	public SortedMap<Object, Object> getTemp() {
		return areaTemp.getMap();
	}

	public SortedMap<Object, Object> getAct() {
		return areaAct.getMap();
	}

	public SortedMap<Object, Object> getUser() {
		return areaUser.getMap();
	}

	public SortedMap<Object, Object> getEnv() {
		return areaEnv.getMap();
	}

	public SortedMap<Object, Object> getErr() {
		return areaErr.getMap();
	}

	public SortedMap<Object, Object> getPost() {
		return areaPost.getMap();
	}

	public SortedMap<Object, Object> getHeader() {
		return areaHeader.getMap();
	}

	public void commitExecutors() {
		// 只要有一个Executor数据库操作失败就终止全局事务。
		for (int i = 0; i < executors.size(); i++) {
			SqlExecutorDb executor = executors.elementAt(i);
			if (executor.getDbCode() != 0) {
				Log
						.print("数据库操作存在异常，提交事务被终止。[" + executor.getDbCode() + "]"
								+ executor.getDbMsg());
				AreaErr.raise("eDb0009");
			}
		}
		// Each executor is committed and then closed, in list order.
		for (int i = 0; i < executors.size(); i++) {
			SqlExecutorDb executor = executors.elementAt(i);
			executor.commit();
			executor.close();
		}
		// Emptying the list means a later relaseExecutors or tradeDone does not close these
		// executors a second time.
		executors.clear();
	}

	public void relaseExecutors() {
		// Closes the executors without a commit or rollback; how uncommitted work is handled is
		// left to SqlExecutorDb.close.
		for (int i = 0; i < executors.size(); i++) {
			SqlExecutorDb executor = executors.elementAt(i);
			executor.close();
		}
		executors.clear();
	}

	/**
	 * 如果executors中已经包含了相同dbSoure的事务对象，就将其回滚并关闭，并被新的事务对象 替换。
	 * 
	 * @param executor
	 */
	public void addOrReplaceExecutor(SqlExecutorDb executor) {
		if (executor == null)
			return;
		SqlExecutorDb e = null;
		for (int i = 0; i < executors.size(); i++) {
			e = executors.elementAt(i);
			// Every executor already in the list needs a non-null dbSource, because equals is
			// called on it.
			if (e.getDbSource().equals(executor.getDbSource())) {
				e.rollback();
				e.close();
				// The replacement goes to the end of the list, which changes the commit order. For
				// example, replacing A in [A, B] gives [B, A'].
				executors.remove(i);
				executors.add(executor);
				return;
			}
		}
		executors.add(executor);
	}

	public void commitDbSource(String dbSource) {
		// A null or empty name is ignored, and so is a name with no matching executor.
		if (Tools.isStrEmpty(dbSource))
			return;
		SqlExecutorDb e = null;
		for (int i = 0; i < executors.size(); i++) {
			e = executors.elementAt(i);
			if (e.getDbSource().equals(dbSource)) {
				// Commits only the first match and does not close or remove it, so a later
				// commitExecutors commits it again and then closes it.
				e.commit();
				return;
			}
		}
	}

	public String getSessionChannel() {
		// An empty or missing channel reads as "DEFAULT".
		String ret = areaTemp.getString(NORTAVIK_SESSION_CHANNEL);
		if (Tools.isStrEmpty(ret)) {
			ret = NORTAVIK_SESSION_CHANNEL_DEFAULT;
		}
		return ret;
	}

	public void setSessionChannel(String sessionChannel) {
		areaTemp.set(NORTAVIK_SESSION_CHANNEL, sessionChannel);
	}

	public void setSessionChannelMatchUri(String uri) {
		areaTemp.set(NORTAVIK_SESSION_CHANNEL_MATCH_URI, uri);
	}

	public String getSessionChannelMatchUri() {
		return areaTemp.getString(NORTAVIK_SESSION_CHANNEL_MATCH_URI);
	}

	public SeqGentor getSeqGentor() {
		return seqGentor;
	}

	public void setSeqGentor(SeqGentor seqGentor) {
		this.seqGentor = seqGentor;
	}

	@SuppressWarnings("unchecked")
	public <T> T getAjaxContent() {
		// Unchecked cast to whatever type the caller expects; a mismatch throws ClassCastException
		// where the result is assigned.
		return (T) ajaxContent;
	}

	public void setAjaxContent(String ajaxContent) {
		// Setting content also turns the ajax flag on; setAjaxOut can turn it off on its own.
		this.ajaxOutFlag = true;
		this.ajaxContent = ajaxContent;
	}

	public void setAjaxContent(byte[] ajaxContent) {
		this.ajaxOutFlag = true;
		this.ajaxContent = ajaxContent;
	}

	public void setAjaxOut(boolean isAjax) {

		this.ajaxOutFlag = isAjax;
	}

	public boolean isAjaxOutFlag() {
		return ajaxOutFlag;
	}

	public boolean isStreamOut() {
		return streamOut;
	}

	public void setStreamOut(boolean streamOut) {
		this.streamOut = streamOut;
	}

	public void tradeDone() {
		// Executors are closed before the areas are cleared. The session cache client, start time,
		// monitors and parentTID are left as they are.
		this.relaseExecutors();
		this.getAreaPost().clear();
		this.getAreaIn().clear();
		this.getAreaOut().clear();
		this.getAreaErr().clear();
		// The cast selects the String overload, which sets the ajax flag to true, so the next line
		// turns it back off.
		this.setAjaxContent((String) null);
		this.setAjaxOut(false);
		setStreamOut(false);
		_request = null;
		_response = null;

	}

	public void setInVal(Object key, Object value) {
		areaIn.set(key, value);
	}

	public void addInVal(Object key, Object value) {
		areaIn.add(key, value);
	}

	public void addOutVal(Object key, Object value) {
		areaOut.add(key, value);
	}

	public void setOutVal(Object key, Object value) {
		areaOut.set(key, value);
	}

	public void addTempVal(Object key, Object value) {
		areaTemp.add(key, value);
	}

	public void setTempVal(Object key, Object value) {
		areaTemp.set(key, value);
	}

	public void setActVal(Object key, Object value) {
		areaAct.set(key, value);
	}

	public void addActVal(Object key, Object value) {
		areaAct.add(key, value);
	}

	public void setUserVal(Object key, Object value) {
		areaUser.set(key, value);
	}

	public void addUserVal(Object key, Object value) {
		areaUser.add(key, value);
	}

	public void setEnvVal(Object key, Object value) {
		areaEnv.set(key, value);
	}

	public void addEnvVal(Object key, Object value) {
		areaEnv.add(key, value);
	}

	public void setPostVal(Object key, Object value) {
		areaPost.set(key, value);
	}

	public void addPostVal(Object key, Object value) {
		areaPost.add(key, value);
	}

	public void setErrVal(Object key, Object value) {
		areaErr.set(key, value);
	}

	public void addErrVal(Object key, Object value) {
		areaErr.add(key, value);
	}

	public void setHeaderVal(Object key, Object value) {
		areaHeader.set(key, value);
	}

	public void addHeaderVal(Object key, Object value) {
		areaHeader.add(key, value);
	}

	public Object getInVal(Object key) {
		// Reads only areaIn, unlike getObject, which searches several areas.
		return areaIn.getObject(key);
	}

	public Object getOutVal(Object key) {
		return areaOut.getObject(key);
	}

	public Object getTempVal(Object key) {
		return areaTemp.getObject(key);
	}

	public Object getActVal(Object key) {
		return areaAct.getObject(key);
	}

	public Object getUserVal(Object key) {
		return areaUser.getObject(key);
	}

	public Object getEnvVal(Object key) {
		return areaEnv.getObject(key);
	}

	public Object getPostVal(Object key) {
		return areaPost.getObject(key);
	}

	public Object getErrVal(Object key) {
		return areaErr.getObject(key);
	}

	public Object getHeaderVal(Object key) {
		return areaHeader.getObject(key);
	}

	public String getInString(Object key) {
		return areaIn.getString(key);
	}

	public String getOutString(Object key) {
		return areaOut.getString(key);
	}

	public String getTempString(Object key) {
		return areaTemp.getString(key);
	}

	public String getActString(Object key) {
		return areaAct.getString(key);
	}

	public String getUserString(Object key) {
		return areaUser.getString(key);
	}

	public String getEnvString(Object key) {
		return areaEnv.getString(key);
	}

	public String getPostString(Object key) {
		return areaPost.getString(key);
	}

	public String getErrString(Object key) {
		return areaErr.getString(key);
	}

	public String getHeaderString(Object key) {
		return areaHeader.getString(key);
	}

	public Object getO() {
		return o;
	}

	public void setO(Object o) {
		this.o = o;
	}

	public void setRequest(ServletRequest request) {
		_request = request;

	}

	public void setResponse(ServletResponse response) {
		_response = response;
	}

	public HttpServletRequest getRequest() {
		// Returns null when no request is set, and throws ClassCastException if the stored request
		// is not an HttpServletRequest.
		return (HttpServletRequest) _request;
	}

	public ServletRequest getServletRequest() {
		return _request;
	}

	public HttpServletResponse getResponse() {
		// Works the same way as getRequest, but for the response.
		return (HttpServletResponse) _response;
	}

	public ServletResponse getServletResponse() {
		return _response;
	}

	public SessionCacheClient getSessionCacheClient() {
		return sessionCacheClient;
	}

	public void setSessionCacheClient(SessionCacheClient sessionCacheClient) {
		this.sessionCacheClient = sessionCacheClient;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void addMonitor(Object o) {
		// Null monitors are ignored.
		if (o != null) {
			monitor.add(o);
		}
	}

	public List<Object> getMonitors() {
		// Returns the context's own list, so changes a caller makes to it are seen by later
		// callers.
		return this.monitor;
	}

}

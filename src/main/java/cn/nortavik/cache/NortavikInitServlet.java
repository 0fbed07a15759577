/*
 * Servlet that starts the application. init reads the initFile and log4j parameters, picks a base
 * directory, makes both paths absolute and records the init file's directory in
 * nortavik.config.path before calling initApp. initApp configures log4j, refreshes Config, Ioc and
 * Validform in that order, then runs each configured Init class. A GET or POST reruns initApp and
 * reports the result as HTML.
 */
package cn.nortavik.cache;

import cn.nortavik.cache.itf.Init;
import cn.nortavik.core.app.Ioc;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.validform.Validform;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Element;

/**
 * 系统初始化,放在系统启动项执行
 * <p/>
 * init-param
 * <p/>
 * <br>
 * param-name：initFile</br>
 * param-value：/WEB-INF/config/init.xml </br>
 * <p/>
 * <p/>
 * param-name:log4j<br>
 * 例如配置：/WEB-INF/config/log4j.properties<br/>
 * ---内容：log4j.appender.defaultFileLogger.File=logs/app.log<br/>
 * ---其中的相对路径基于该log4j配置文件所在目录<br/>
 */
public class NortavikInitServlet extends HttpServlet {

	private static final Logger logger = Logger.getLogger(NortavikInitServlet.class);
	private static final long serialVersionUID = -7808382693490844778L;

	// 系统初始化类配置
	private static final String CONFIG_INIT = "/nortavik/init/class";

	// 初始化参数文件路径
	private String initFile;

	// log4j配置文件路径
	private String log4jProp;

	/**
	 * Prints a sample path with the part from classes onward removed, the same replaceFirst used
	 * in init; the result here ends in /T.war/WEB-INF/.
	 */
	public static void main(String[] args) {
		String str = "/opt/IBM/WebSphere/AppServer/profiles/rsjweb/installedApps/devserverNode08Cell/T_war.ear/T.war/WEB-INF/classes/com/tf/test/";

		str = str.replaceFirst("classes.*", "");
		System.out.println(str);

	}

	public void init() throws ServletException {
		// 取得配置文件相对路径
		initFile = this.getParam("initFile");
		log4jProp = this.getParam("log4j");
		String serverInfo = super.getServletContext().getServerInfo();
		System.out.println("############serverInfo:" + serverInfo);

		String path = "";

		// On the matched server the base is taken from the classpath root; otherwise from the
		// context's real path of /WEB-INF.
		if (serverInfo.contains("WebSphere"))
			path = NortavikInitServlet.class.getResource("/").getPath().replaceFirst("classes.*", "");
		else
			path = super.getServletContext().getRealPath("/WEB-INF");

		System.out.println("############path:" + path);
		// 初始化，转换成绝对路径
		initFile = NortavikInitServlet.getRealPath(path, initFile);
		log4jProp = NortavikInitServlet.getRealPath(path, log4jProp);

		// Resolving "../" against the file drops its last segment: /app/WEB-INF/config/init.xml
		// gives /app/WEB-INF/config. Config.loadFromXml reads this property, so it must be set
		// before initApp.
		System.setProperty("nortavik.config.path", NortavikInitServlet.getRealPath(initFile, "../"));
		try {
			initApp();
		} catch (Exception e) {
			// The cause is unwrapped one level, and one more when it is an AppRunException; a null
			// cause at either step falls back to e.
			Throwable throwable = e.getCause();
			if (throwable == null) /*
									 * 不包含时, 通过get
									 * Cause获取，返回null，而不是返回自身
									 */ {
				throwable = e;
			} else if (throwable instanceof AppRunException) {
				throwable = throwable.getCause();
				if (throwable == null) {
					throwable = e;
				}
			}
			// If Log.print itself fails, for example because logging is not ready, the error still
			// reaches the log4j logger.
			try {
				Log.print(throwable.getClass().getName());
				Log.print("系统启动失败", throwable);
			} catch (Exception e2) {
				logger.info("系统启动失败", throwable);
			}
			// Only this application fails to start; the server and its other applications go on.
			throw new ServletException("系统启动失败", throwable);
		}
	}

	private void initApp() {

		// log4j comes first so the later steps log through it; Config comes before the loop
		// because the Init class list is read from it.
		initLog4j(log4jProp);
		logger.info("[Init Param] initFile: " + initFile);
		logger.info("[Init Param] log4j: " + log4jProp);
		// 初始化XML配置
		Config.refresh(initFile);
		// 初始化Ioc容器
		Ioc.refresh();
		// 初始化参数校验
		Validform.refresh();
		// 初始化系统类
		List<Element> classes = Config.xpathGetNodes(CONFIG_INIT);
		if (classes != null) {
			for (Element clazz : classes) {
				String className = clazz.getTextTrim();
				// Blank entries are skipped.
				if (Tools.isStrEmpty(className))
					continue;
				try {
					// Each listed class needs a no-argument constructor and must implement Init;
					// otherwise the ClassCastException or reflection error is wrapped by
					// AreaErr.raise under eSys0006 with the class name.
					Init initClass = (Init) Class.forName(className).newInstance();
					initClass.exec();
				} catch (AppRunException e) {
					throw e;
				} catch (Exception e) {
					AreaErr.raise("eSys0006", e, className);
				}
			}
		}

		Log.print("系统初始化完成");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// The encoding is set before getWriter, because the writer takes its charset when it is
		// created.
		response.setCharacterEncoding("UTF-8");
		PrintWriter o = response.getWriter();
		response.setContentType("text/html; charset=UTF-8");

		o.println("<HTML>");
		o.println(
				"<HEAD><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" />\r\n" + "<H1><B>服务器初始化</B></H1><HR></HEAD>");
		o.println("<BODY>");

		try {
			// The whole startup sequence reruns on each request; a failure prints only the
			// exception message.
			initApp();
		} catch (Exception e) {
			o.println(e.getMessage() + "<br/>");
			return;
		}

		o.println("初始化成功<br/>");
		o.println("</BODY></HTML>");
		o.close();

	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}

	/*
	 * 读取log4j配置文件中的日志文件路径，并转换成绝对路径。
	 */
	private void initLog4j(String log4jProp) {
		Properties props = new Properties();
		try {
			FileInputStream is = new FileInputStream(log4jProp);
			try {
				props.load(is);
			} finally {
				is.close();
			}
			String propertyFile = props.getProperty("log4j.appender.defaultFileLogger.File");
			// The log file path is made relative to the properties file's directory:
			// /w/config/log4j.properties with logs/app.log gives /w/config/logs/app.log.
			props.setProperty("log4j.appender.defaultFileLogger.File",
					getRealPath(getRealPath(log4jProp, "../"), propertyFile));
			PropertyConfigurator.configure(props);
		} catch (Throwable e) {
			System.out.println("log4j初始化失败：" + log4jProp);
			e.printStackTrace();
		}
	}

	private String getParam(String paramName) {
		return this.getInitParameter(paramName);
	}

	/**
	 * Backslashes become slashes first. An absolute path, meaning a leading slash or a drive
	 * letter, is returned as is. Each leading "../" drops the last segment of dir. A path starting
	 * with a word character is appended to dir, and an empty path returns dir. Example: dir /a/b
	 * with ../c gives dir /a and then /a/c.
	 */
	public static String getRealPath(String dir, String path) {
		dir = dir.replaceAll("\\\\", "/");
		path = path.replaceAll("\\\\", "/");
		if (path.startsWith("/") || path.matches("[a-zA-Z]:.*"))
			return path;

		if (path.startsWith("../")) {
			// A dir with no slash is kept whole when stepping up.
			if ((dir.indexOf("/") != -1)) {
				dir = dir.substring(0, dir.lastIndexOf("/"));
			}
			path = path.substring(3);
			return getRealPath(dir, path);
		}

		if (path.matches("\\w+.*")) {
			return dir + "/" + path;
		}

		if ("".equals(path))
			return dir;

		// Anything else, such as ./x, is returned unchanged.
		return path;
	}
}

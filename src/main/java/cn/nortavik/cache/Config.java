/*
 * Holds process-wide configuration loaded from an init XML file. refresh(initFile) keeps the path,
 * and loadFromXml parses it, reads the text of each /nortavik/initPath/entry, resolves it against
 * the nortavik.config.path system property and adds that directory to a new XmlJdom. Only then is
 * the XmlJdom published in jdomConfig. Every lookup delegates to that shared jdomConfig, so
 * refresh must run before any getter, or the getter fails with a NullPointerException. The
 * variants with a default return it when the value is empty, and a null Element means the search
 * starts from the root.
 */
package cn.nortavik.cache;

import cn.nortavik.pub.Tools;
import cn.nortavik.pub.parser.XmlJdom;

import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * 系统配置，由初始化xml文件加载。
 * <p/>
 * init.xml格式如下：
 * <p/>
 * &lt;?xml version="1.0"?>
 * <p/>
 * &lt;nortavik>
 * <p/>
 * &lt;initPath><br></br>
 * <p/>
 * &lt;entry>config/sys&lt;/entry><br></br>
 * <p/>
 * &lt;/initPath>
 * <p/>
 * &lt;/nortavik>
 * <p/>
 * <p/>
 * <p/>
 * initPath：存放xml配置文件的目录，多个逐条配置
 */
public class Config {

	private static final Logger logger = Logger.getLogger(Config.class);
	// 属性节点结束2个关键符号
	public static final String XPATHATTR_END = "']";

	public static final String XPATHATTR_END_WITH_TEXT = "']/text()";

	// toruk属性路径
	static final String NORTAVIK_CONFIG_INIT_PATH = "/nortavik/initPath/entry";
	// 配置目录初始化xml文件
	static String initConfigFile;
	// 配置文件信息
	static XmlJdom jdomConfig;

	/** 刷新配置数据 */
	public static void refresh(String initFile) {
		// Kept so that a later refresh() with no argument reloads the same file.
		initConfigFile = initFile;
		refresh();
	}

	/** 刷新配置数据 */
	public static void refresh() {
		logger.info("初始化参数配置");
		loadFromXml(initConfigFile);
		logger.info("初始化参数配置完成");
	}

	/**
	 * 从给定节点开始获取配置值
	 */
	public static Object get(Element startNode, String key) {
		return jdomConfig.get(startNode, key);
	}

	/**
	 * 从根节点开始获取配置值
	 */
	public static Object get(String key) {
		return jdomConfig.get(key);
	}

	public static String getString(String key, String def) {
		// The value is cast to String, so a non-String value throws ClassCastException rather than
		// falling back to def.
		String val = (String) jdomConfig.get(key);
		if (Tools.isStrEmpty(val)) {
			return def;
		}
		return val;
	}

	public static String getString(String key) {
		return getString(key, "");
	}

	public static String getString(Element startNode, String key, String def) {
		String val = (String) jdomConfig.get(startNode, key);
		if (Tools.isStrEmpty(val)) {
			return def;
		}
		return val;
	}

	public static String getString(Element startNode, String key) {
		return getString(startNode, key, "");
	}

	static public String xpathVal(String exp) {
		// A typed null picks the Element overload; a bare null would be ambiguous between
		// xpathVal(Element, String) and xpathVal(String, String) and would not compile.
		Element e = null;
		return xpathVal(e, exp);
	}

	static public String xpathVal(Element element, String exp) {
		if (element == null) {
			return jdomConfig.xpathVal(exp);
		} else {
			return XmlJdom.xpathVal(element, exp);
		}
	}

	static public String xpathVal(String exp, String def) {
		String val = xpathVal(exp);
		if (Tools.isStrEmpty(val))
			val = def;
		return val;
	}

	static public String xpathVal(Element element, String exp, String def) {
		String val = xpathVal(element, exp);
		if (Tools.isStrEmpty(val))
			val = def;
		return val;
	}

	static public Object xpathGetNode(String exp) {
		return xpathGetNode(null, exp);
	}

	static public Object xpathGetNode(Element element, String exp) {
		if (element == null) {
			return jdomConfig.xpathGetNode(exp);
		} else {
			return XmlJdom.xpthGetNode(element, exp);
		}
	}

	static public List<Element> xpathGetNodes(String exp) {
		return xpathGetNodes(null, exp);
	}

	static public List<Element> xpathGetNodes(Element element, String exp) {
		if (element == null) {
			return jdomConfig.xpathGetNodes(exp);
		} else {
			return XmlJdom.xpathGetNodes(element, exp);
		}
	}

	private static void loadFromXml(String xmlFile) {
		try {
			XmlJdom jdom = new XmlJdom();
			Element element = jdom.parseFile(xmlFile);
			// A null parse result counts as failure; the exception is caught below and wrapped
			// again with the same message.
			if (element == null) {
				logger.info("初始化系统配置错误,解析" + xmlFile + "出错!");
				throw new RuntimeException("初始化系统配置错误");
			}
			// 路径配置
			List<Element> list = XmlJdom.xpathGetNodes(element,
					NORTAVIK_CONFIG_INIT_PATH);
			for (Element path : list) {
				String dir = XmlJdom.xpathVal(path, "text()");
				// nortavik.config.path is set by NortavikInitServlet.init to the init file's
				// directory, so relative entries resolve next to init.xml.
				dir = NortavikInitServlet.getRealPath(
						System.getProperty("nortavik.config.path"), dir);
				jdom.addDir(dir);
			}
			// Assigned only after every directory is added, so a failed reload leaves the previous
			// configuration in use.
			jdomConfig = jdom;
		} catch (Exception e) {
			logger.info("初始化系统配置错误", e);
			throw new RuntimeException("初始化系统配置错误", e);
		}
	}

	/** 返回配置信息根节点 */
	public static Element getRoot() {
		return jdomConfig.getRoot();
	}

	/** 返回配置信息的document */
	public static Document getDocument() {
		return jdomConfig.getDocument();
	}

}

/*
 * Maps request URIs to elements of the loaded configuration XML, and resolves relative page paths.
 * getUrlMappingMap looks up an element for the URI by binding it as an XPath variable into a
 * caller-supplied prefix. If the element's text is empty it retries with each parent path down to
 * "/", and returns the text, element and URI of the last lookup in a DataMap. getLocalFullUri
 * resolves a relative reference against a page path.
 */
package cn.nortavik.pub;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.parser.XmlJdom;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * URL 工具类.
 */
public class UrlUtils {
	public static String MATCH_VALUE = "MATCH_VALUE";
	public static String MATCH_ELEMENT = "MATCH_ELEMENT";
	public static String MATCH_URI = "MATCH_URI";



	public static String filterContextPath(String contextPath,String uri) {
		String tempUri = uri;
		// Plain prefix check, e.g. "/app" with "/app/x/y" gives "/x/y"; a URI without the prefix
		// is returned unchanged.
		if(uri.startsWith(contextPath)) {
			tempUri = uri.substring(contextPath.length());
		}
		return tempUri;
	}

	public static String getUrlMapping(String configPrefix, String uri) {
		DataMap map = getUrlMappingMap(configPrefix, uri);
	    return map.getString(MATCH_VALUE);
	 }

	public static Element getUrlMappingElement(String configPrefix, String uri) {
		DataMap map = getUrlMappingMap(configPrefix, uri);
		return (Element)map.getObject(MATCH_ELEMENT);
	}


    /**
     * 返回匹配到的信息,找不到时逐级向上一层路径查找
     */
	 public static DataMap getUrlMappingMap(String configPrefix, String uri) {
		DataMap map = new DataMap();
		String template = "";
	    Element element =  null;

	    try{
	    	URI objuri= new URI(uri);
	    	// A URI that fails to parse, or whose string form differs from the input, is emptied;
	    	// an empty URI has no slash and gets the empty map below.
	    	if(!objuri.toString().equals(uri)) {
	    		uri="";
	    	}
	    } catch (URISyntaxException e) {	          // 有非法字符时置空
	         uri="";
	    }

	    //判断是否 配置的有东西
	    if(uri.lastIndexOf("/")<0) {
	    	//deny all
	    	return map;
	    }

	   // 处理如果 配置的根目录。 
	    if(uri.lastIndexOf("/")==0 && uri.length()==1) {
	    	   template = getTemplateFromConfig(configPrefix, "/");
			   element=getTemplateElementFromConfig(configPrefix, "/");
			    map.set(MATCH_VALUE, template);
			    map.set(MATCH_ELEMENT, element);
			    map.set(MATCH_URI, uri);
		    return map;
	    }
	    
		template = getTemplateFromConfig(configPrefix, uri);
	    element=getTemplateElementFromConfig(configPrefix, uri);
		map.set(MATCH_VALUE, template);
		map.set(MATCH_ELEMENT, element);
		map.set(MATCH_URI, uri);
		// Only non-empty text counts as a match; an element with empty text still sends the search
		// up to the parent path.
		if(!"".equals(template)) {
			return map;
		}
/*------------------------------------------------------第二次查找从这里开始*/
		if(uri.lastIndexOf("/") == 0) {
			uri = "/";
        } else {
        	uri = uri.substring(0, uri.lastIndexOf("/"));
        }
		map = getUrlMappingMap(configPrefix, uri);
		return map;
	 }


	/**
	 * 返回 模板字符串.
	 * @param mappingStr 配置项的URI
	 */
	private static String getTemplateFromConfig(String configPrefix, String mappingStr) {
	  Element element = getTemplateElementFromConfig(configPrefix, mappingStr);
	  // Either a missing element or a missing text node yields "", which the caller treats as no
	  // match.
	  String template = element == null ? null : XmlJdom.xpathVal(element, "text()");

	  if(template == null) {
		  template = "";
	  }
	  return template;
	}

	/**
	 * 返回 元素.
	 * @param mappingStr 配置项的URI
	 */
	private static Element getTemplateElementFromConfig(String configPrefix, String mappingStr) {
	  // configPrefix ends with the quote that opens the value, e.g. "...[@id='". The uri is bound
	  // as an XPath variable in its place, so a quote in it cannot end the literal.
	  Object element = null;
	  try {
		  XPath xpath = XPath.newInstance(configPrefix.substring(0, configPrefix.length() - 1) + "$uri]");
		  xpath.setVariable("uri", mappingStr);
		  element = xpath.selectSingleNode(Config.getRoot());
	  } catch (JDOMException e) {
		  Log.print("xpath[" + configPrefix + "]取值异常", e);
	  }
	  // Attribute or text results count as no match, as do XPath errors, which are logged and
	  // leave the result null.
	  if(!(element instanceof Element)) {
		  element = null;
	  }
	  return (Element)element;
	}
   /**
    * @param postUri 静态页面源URI
    * @param relativeUri 静态页面相对URI
    * @return 绝对URI, 多用于include等标签
    */
	public static String getLocalFullUri(String postUri, String relativeUri) {
		String ret = "";
		if(Tools.isStrEmpty(postUri)){
			return relativeUri;
		}
		if (Tools.isStrEmpty(relativeUri)) {
			return "";
		}
		postUri = postUri.trim();
		// A fixed http host prefix lets URI.resolve handle "." and ".." segments and is stripped
		// again afterwards, e.g. "/a/b/page.html" with "../inc.html" gives "/a/inc.html"; a path
		// without a leading slash gets one.
		String hostHeader = "http://127.0.0.1";
		if (!postUri.startsWith("/")) {
			hostHeader += "/";
		}
		relativeUri = relativeUri.trim();
		try {
			URI base = new URI(hostHeader + postUri);
			URI abs = base.resolve(relativeUri);

			URL absURL = abs.toURL();
			ret =absURL.toString().replaceFirst("http://127.0.0.1", "");

		} catch (Exception e) {
			// Any parse or conversion failure falls back to the trimmed relative reference
			// unchanged.
			ret =relativeUri;
		}

		return ret;
	}


}

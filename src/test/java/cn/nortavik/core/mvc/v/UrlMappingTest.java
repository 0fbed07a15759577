/*
 * Checks that UrlMappingFactory builds a SimpleUrlMapping when the mvc element of the loaded
 * config names that class, and how SimplePageRender forwards through it. The class name is added
 * to the shared config tree only for the factory call and then detached again. A proxied
 * HttpServletRequest records setAttribute values and the dispatcher path in the seen map.
 */
package cn.nortavik.core.mvc.v;

import static org.junit.Assert.assertEquals;

import cn.nortavik.TestConfig;
import cn.nortavik.cache.Config;
import cn.nortavik.pub.map.AreaContext;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.junit.Test;

/**
 * SimpleUrlMapping, as the factory makes it when mvc/urlMappingClass names it and SimplePageRender
 * renders through it.
 */
public class UrlMappingTest {

	@Test
	public void simpleMappingRendersTheFirstSegmentsTemplateWithThePageUnderWebInf() throws Exception {
		TestConfig.load();
		// The config tree is shared by every test that loads it, so this element must not outlive
		// the factory call.
		Element name = new Element("urlMappingClass").setText(SimpleUrlMapping.class.getName());
		((Element) Config.xpathGetNode("/nortavik/mvc")).addContent(name);
		UrlMapping mapping = UrlMappingFactory.createUrlMapping();
		name.detach();
		assertEquals(SimpleUrlMapping.class, mapping.getClass());
		Map<String, Object> seen = new HashMap<String, Object>();
		// Every dispatcher method, forward included, does nothing and returns null.
		RequestDispatcher dispatcher = (RequestDispatcher) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { RequestDispatcher.class }, (proxy, method, args) -> null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					if (method.getName().equals("getRequestURI"))
						return "/main/addDevice.do";
					if (method.getName().equals("setAttribute"))
						seen.put((String) args[0], args[1]);
					if (method.getName().equals("getRequestDispatcher")) {
						seen.put("forward", args[0]);
						return dispatcher;
					}
					return null;
				});
		AreaContext ctx = new AreaContext();
		// With no next page the request URI /main/addDevice.do is used: the first segment picks
		// the template /WEB-INF/main.jsp and the last segment, without .do, becomes the content
		// page.
		new SimplePageRender().view(request, null, null, ctx);
		assertEquals("/WEB-INF/main.jsp", seen.get("forward"));
		assertEquals("/WEB-INF/addDevice.jsp", seen.get(Layout.CONTENT));
		// A next page takes over from the request URI, and list.x.do gives list.jsp, so the last
		// segment is cut at its first dot.
		ctx.setNextPage("/other/list.x.do");
		new SimplePageRender().view(request, null, null, ctx);
		assertEquals("/WEB-INF/other.jsp", seen.get("forward"));
		assertEquals("/WEB-INF/list.jsp", seen.get(Layout.CONTENT));
		// With a single segment, that segment names the template itself.
		ctx.setNextPage("/cart.do");
		new SimplePageRender().view(request, null, null, ctx);
		assertEquals("/WEB-INF/cart.jsp", seen.get("forward"));
	}
}

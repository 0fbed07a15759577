package cn.nortavik.core.mvc.v;

import static org.junit.Assert.assertEquals;

import cn.nortavik.TestConfig;
import cn.nortavik.cache.Config;
import cn.nortavik.pub.map.AreaContext;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;
import org.junit.Test;

/**
 * SimpleUrlMapping, as the factory makes it when mvc/urlMappingClass names it.
 */
public class UrlMappingTest {

	@Test
	public void simpleMappingTakesTheTemplateFromTheFirstSegment() throws Exception {
		TestConfig.load();
		Element name = new Element("urlMappingClass").setText(SimpleUrlMapping.class.getName());
		((Element) Config.xpathGetNode("/nortavik/mvc")).addContent(name);
		UrlMapping mapping = UrlMappingFactory.createUrlMapping();
		name.detach();
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "/main/addDevice.do");
		AreaContext ctx = new AreaContext();
		TemplateAndPage page = mapping.getTemplateAndPage(request, ctx);
		assertEquals("/WEB-INF/main.jsp", page.getTemplate());
		assertEquals("/WEB-INF/addDevice.jsp", page.getShowPage());
		ctx.setNextPage("/other/list.x.do");
		assertEquals("/WEB-INF/list.jsp", mapping.getTemplateAndPage(request, ctx).getShowPage());
	}
}

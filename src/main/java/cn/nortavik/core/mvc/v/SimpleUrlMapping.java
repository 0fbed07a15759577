package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServletRequest;

/**
 * 简单的URL映射类
 * 默认认为/名称i/名称j映射为/WEB-INF/名称i/名称j.jsp ,名称i为模板、名称j为展示页面,
 * URL可为ctx.nextPage/addDevice.jsp
 */
public class SimpleUrlMapping implements UrlMapping {

	@Override
	public TemplateAndPage getTemplateAndPage(HttpServletRequest req, AreaContext ctx) throws IllegalAccessException {
		String pathPrefix = "/WEB-INF/";
		String uri = ctx.getNextPage();
		if(Tools.isStrEmpty(uri)){
			uri = req.getRequestURI();
		}
		
		// If the next page and the request URI are both empty, no mapping is possible.
		if(Tools.isStrEmpty(uri))
			throw new IllegalAccessException();
		
		// The leading slash is dropped so the first segment becomes the template. For example,
		// "/main/addDevice.do" gives the template "/WEB-INF/main.jsp" and the show page
		// "/addDevice.jsp", which SimplePageRender renders as "/WEB-INF/addDevice.jsp". A single
		// segment such as "/cart.do" has no template, and "/cart.jsp" is shown alone.
		if(uri.startsWith("/"))
			uri = uri.substring(uri.indexOf("/")+1);
		
		int start = uri.indexOf("/");
		String template = "";
		if(start != -1)
			template  = pathPrefix + uri.substring(0,start) + ".jsp";
		String showPage = "";
		if(start + 1 < uri.length()){
			showPage = uri.substring(start + 1);
			// Everything from the first dot onward is dropped.
			if(showPage.indexOf(".") != -1)
				showPage = showPage.substring(0, showPage.indexOf("."));
			showPage = "/" + showPage + ".jsp";
		}
		
		TemplateAndPage page = new TemplateAndPage();
		page.setTemplate(template);
		page.setShowPage(showPage);
		
		return page;
	}
}

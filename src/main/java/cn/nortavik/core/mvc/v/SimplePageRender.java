/*
 * Default render: gets the shared UrlMapping from UrlMappingFactory and resolves the template and
 * show page. It then redirects, forwards to the page alone, or forwards to the template with the
 * page path in a request attribute. Any failure is logged and raised through AreaErr.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的页面展示类
 *
 */
public class SimplePageRender implements PageRender {
	/**
	 * Prefixed to every forwarded show page so the JSPs are served from under WEB-INF.
	 */
	private static final String JSP_BASE_PATH = "/WEB-INF";
	@Override
	public void view(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet, AreaContext ctx) {
		try {
			UrlMapping mapping = UrlMappingFactory.createUrlMapping();
			TemplateAndPage templateAndPage = mapping.getTemplateAndPage(req, ctx);
			Log.print("展示模板:" + templateAndPage.getTemplate() + ",展示内容页面:" + templateAndPage.getShowPage());
			
			// The redirect target is sent exactly as the mapping returned it, without the WEB-INF
			// prefix.
			if(templateAndPage.isDirect()){
				resp.sendRedirect(templateAndPage.getShowPage());
				return;
			}
			
			if(Tools.isStrEmpty(templateAndPage.getTemplate())){
				req.getRequestDispatcher(JSP_BASE_PATH + templateAndPage.getShowPage()).forward(req, resp);
				return;
			}else{
				// The template includes this path, for example through ContentTag with name
				// content; a show page /user/list.jsp is stored as /WEB-INF/user/list.jsp.
				req.setAttribute(Layout.CONTENT,  JSP_BASE_PATH + templateAndPage.getShowPage());
				req.getRequestDispatcher(templateAndPage.getTemplate()).forward(req, resp);
				return;
			}
		} catch (IllegalAccessException e) {
			Log.print("页面展示处理失败!", e);
			AreaErr.raiseSysException(e);
		} catch (ServletException e) {
			Log.print("页面展示处理失败!", e);
			AreaErr.raiseSysException(e);
		} catch (IOException e) {
			Log.print("页面展示处理失败!", e);
			AreaErr.raiseSysException(e);
		}
		
	}

}

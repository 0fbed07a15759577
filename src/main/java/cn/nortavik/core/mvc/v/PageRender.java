/*
 * Renders the response for a request from its AreaContext; PageRenderFactory chooses which
 * implementation handles each request.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 根据模板和页面路径进行绘图展示
 * @description 
 * 			1、使用模板和模板所有页面路径（含跳转类型判断）
 */
public interface PageRender {
	void view(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet, AreaContext ctx);
}

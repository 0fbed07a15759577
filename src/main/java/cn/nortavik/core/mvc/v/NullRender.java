/*
 * Render that writes nothing. PageRenderFactory chooses it when the context marks stream output,
 * so a response already written is left as it is.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * @description 实现绘图接口，实现内容不做任何处理，比如已将响应写到到OutputStream
 *
 */
public class NullRender implements PageRender {

	@Override
	public void view(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet, AreaContext ctx) {
		//不做任何处理
	}

}

/*
 * Servlet that hands every GET and POST to one Controller instance shared by all requests and
 * created on the first request.
 */
package cn.nortavik.core.mvc.c;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 请求处理Servlet，将请求交给配置的控制器
 */
public class RequestHandle extends HttpServlet {
	private static final long serialVersionUID = -8522938669986911581L;
	private static final String NORTAVIK_CONTROLLER_ID = "/nortavik/mvc/controller/text()";
	private static final String NORTAVIK_DEFAULT_CONTROLLER = "cn.nortavik.core.mvc.c.Controller";

	private volatile Controller ctr;

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

	private void process(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Double-checked locking on the volatile field creates the controller once. The class
		// named in config, or Controller by default, must extend Controller; if creation fails,
		// ctr stays null and the next request tries again.
		if (ctr == null) {
			synchronized (this) {
				if (ctr == null) {
					String ctrName = Config.xpathVal(NORTAVIK_CONTROLLER_ID);
					if (Tools.isStrEmpty(ctrName)) {
						ctrName = NORTAVIK_DEFAULT_CONTROLLER;
					}
					try {
						ctr = (Controller) Class.forName(ctrName).newInstance();
					} catch (Exception e) {
						Log.print("实例化控制器异常", e);
						throw new ServletException("实例化控制器异常", e);
					}
				}
			}
		}
		ctr.exec(request, response, this);
	}
}

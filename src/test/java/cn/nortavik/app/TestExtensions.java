package cn.nortavik.app;

import cn.nortavik.cache.itf.InputStreamHandler;
import cn.nortavik.cache.itf.SessionCache;
import cn.nortavik.cache.itf.SessionOpenFlag;
import cn.nortavik.cache.itf.impl.DefaultSessionCache;
import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.core.db.DBRunTime;
import cn.nortavik.core.db.DBSubscribe;
import cn.nortavik.core.mvc.c.TradeIdRecognizer;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The test application's implementations of the framework's extension points, named by
 * src/test/config/sys/test.xml.
 */
public class TestExtensions {

	/** Counts the runs of the init classes. */
	public static class Init implements cn.nortavik.cache.itf.Init {
		public static int count;

		public void exec() {
			count++;
		}
	}

	/** Takes the trade id from the X-Trade header. */
	public static class Recognizer implements TradeIdRecognizer {
		public String getTradeId(AreaContext ctx) {
			return ctx.getRequest().getHeader("X-Trade");
		}
	}

	/** Takes its message from the error table and marks its errors with the channel "test". */
	public static class AppException extends AppRunException {
		private static final long serialVersionUID = 1L;

		public AppException() {
		}

		public AppException(Throwable e) {
			super(e);
		}

		public void init() {
			setMessage(AreaErr.getErrMsg(getErrCode(), getErrArgs()));
			setErrChannel("test");
		}
	}

	/** Used when the X-Cache header is sent: the session areas plus env cache=test. */
	public static class Cache extends DefaultSessionCache implements SessionCache, SessionOpenFlag {
		public boolean getOpenFlag(AreaContext ctx) {
			return ctx.getRequest().getHeader("X-Cache") != null;
		}

		public void fillSessionCache(AreaContext ctx) {
			super.fillSessionCache(ctx);
			ctx.setEnvVal("cache", "test");
		}
	}

	/** Renders /t/exit.do by writing "once" and breaking off, as a view may after a redirect. */
	public static class Controller extends cn.nortavik.core.mvc.c.Controller {
		private static final long serialVersionUID = 1L;

		protected void pageProcess(HttpServletRequest request, HttpServletResponse response, HttpServlet servlet,
				AreaContext ctx) {
			if (!request.getRequestURI().equals("/t/exit.do")) {
				super.pageProcess(request, response, servlet, ctx);
				return;
			}
			try {
				response.getWriter().print("once");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			TradeHandler.exit();
		}
	}

	/** Keeps the request body in the temp area. */
	public static class StreamHandler implements InputStreamHandler {
		public void handle(AreaContext ctx, byte[] uploadFileBytes) {
			ctx.setTempVal("body", new String(uploadFileBytes, StandardCharsets.UTF_8));
		}
	}

	/** Keeps the last statement's run time. */
	public static class Monitor implements DBSubscribe {
		public static DBRunTime last;

		public void sqlComplated(DBRunTime sqlRunTime) {
			last = sqlRunTime;
		}
	}
}

/*
 * Writes the context's Ajax content straight to the response. A String goes through the writer as
 * text/plain, and a byte array goes raw through the output stream. Null or any other type writes
 * nothing.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.AreaContext;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * @description 输出为String类型时的处理方式，如json字符串
 *
 */
public class StringRender implements PageRender {

	@Override
	public void view(HttpServletRequest req, HttpServletResponse resp, HttpServlet servlet, AreaContext ctx) {
		try {
			Object responseTxt = ctx.getAjaxContent();
			if(responseTxt != null){
				if (responseTxt instanceof String){
					String encode = resp.getCharacterEncoding();
					// With no encoding set, UTF-8 is set on the response before the content type
					// names it, so the header and the writer agree.
					if(encode == null || "".equals(encode.trim())){
						encode = "utf-8";
						resp.setCharacterEncoding(encode);
					}
					resp.setContentType("text/plain; charset=" + encode);	
					PrintWriter pw = resp.getWriter();				
							pw.write((String) responseTxt);
				}else if (responseTxt instanceof byte[]){
					OutputStream out = resp.getOutputStream();
					out.write((byte[])responseTxt);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// IO failures are rethrown unchecked as AppRunException.
			throw new AppRunException("", e, "Page write failure!");
		}
	}

}

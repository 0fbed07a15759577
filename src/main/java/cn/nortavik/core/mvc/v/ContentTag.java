/*
 * JSP tag that includes the page whose path is stored in the request attribute named by its name
 * attribute, such as the content page that SimplePageRender stores under Layout.CONTENT.
 */
package cn.nortavik.core.mvc.v;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * jsp自定义标签类，按名称从请求属性中取页面路径并包含该页面
 */
public class ContentTag extends SimpleTagSupport {
	private String name; 
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void doTag() throws JspException, IOException {
		PageContext context = (PageContext) this.getJspContext();
		String page = (String) context.getRequest().getAttribute(name);
		
		// If the attribute is missing or its path does not start with a slash, nothing is included
		// and the text include error!!! is written instead.
		if(page == null)
			context.getOut().println("include error!!!");
		else
			if(page.startsWith("/")){
				try {
					context.include(page);
				} catch (ServletException e) {
					throw new JspException(e);
				}
			}else{
				context.getOut().println("include error!!!");
			}
	}
	
}

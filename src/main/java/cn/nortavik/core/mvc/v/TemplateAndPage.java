/*
 * Result of a UrlMapping: the template to forward to, the page to show, and whether to redirect
 * instead.
 */
package cn.nortavik.core.mvc.v;

/**
 * HTML页面展示模板
 *
 */
public class TemplateAndPage {
	private String template;
	private String showPage;
	/**
	 * When true, SimplePageRender redirects to showPage and ignores the template.
	 */
	private boolean isDirect = false;
	public TemplateAndPage(){}
	
	public TemplateAndPage(String template, String showPage){
		this.template = template;
		this.showPage = showPage;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getShowPage() {
		return showPage;
	}

	public void setShowPage(String showPage) {
		this.showPage = showPage;
	}

	public boolean isDirect() {
		return isDirect;
	}

	public void setDirect(boolean isDirect) {
		this.isDirect = isDirect;
	}
}

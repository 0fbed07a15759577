/*
 * Request attribute names for template regions; SimplePageRender stores the content page path
 * under CONTENT.
 */
package cn.nortavik.core.mvc.v;

/**
 * 定义视图层模板的使用方式
 */
public class Layout {
	public static final String HEADER = "header";
	public static final String FOOTER = "footer";
	public static final String MENU = "menu";
	public static final String CONTENT = "content";
}

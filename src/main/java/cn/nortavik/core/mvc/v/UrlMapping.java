package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServletRequest;

/**
 * 定义URL与模板、展示页面映射接口
 * @description 系统会根据URL直接到模板、展示页面，如果不使用默认配置
 * 			需要继承该接口进行实现
 *
 */
public interface UrlMapping {
	/**
	 * 获取jsp模板和展示页面
	 */
	public TemplateAndPage getTemplateAndPage(HttpServletRequest req, AreaContext ctx)throws IllegalAccessException;
}

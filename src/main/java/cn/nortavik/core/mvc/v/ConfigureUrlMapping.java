/*
 * Resolves the JSP template and show page for a request from configuration and the AreaContext.
 * When the context carries an error code, the target URI comes from the trade's errorPage setting.
 * Failing that, it comes from an error mapping chosen through the session channel's dispatch
 * expression, and last from the system error page. Without an error, the URI is the next page or
 * the request URI. A redirect next page returns at once with only the page set. Every other path
 * takes a template from the context or the URL mapping and turns the URI into a .jsp show page.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.cache.Config;
import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.UrlUtils;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.parser.MvelCompilers;

import javax.servlet.http.HttpServletRequest;

/**
 * 默认的URL与模板、展示页面映射类
 */
public class ConfigureUrlMapping implements UrlMapping {
	/**
	 * Open XPath prefix, handed to UrlUtils.getUrlMapping together with the URI to look up the
	 * template entry.
	 */
	private static final String CONFIG_KEY_URL_MAPPING = "/nortavik/urlmapping/template[@id='";
	/**
	 * Left open so that a mode clause can be added before the id clause.
	 */
	private static final String CONFIG_KEY_ERROR_MAPPING = "/nortavik/urlmapping/error[";
	private static final String CONFIG_KEY_DEFAULT_ERROR_PAGE = "/nortavik/mvc/sysErrPage/text()";
	
	static final String TRADE_ATTR_ERROR_PAGE = "errorPage/text()";
	
	/**
	 * 按sessionChannel配置的错误跳转页面辅助字段，其值作为表达式计算，
	 * 计算结果作为错误映射的mode参与错误页面查找。
	 */
	private static final String DISPATCH_ERROR_PAGE_FIELD = "/nortavik/app/dispatchErrorPageField/sessionChannel[@id='";
	@Override
	public TemplateAndPage getTemplateAndPage(HttpServletRequest req, AreaContext ctx) throws IllegalAccessException {
		return _getTemplateAndPage(req, ctx);
	}
	
	private TemplateAndPage _getTemplateAndPage(HttpServletRequest req, AreaContext ctx) throws IllegalAccessException {
		String uri = "";
		String template = "";
		String page = "";
		TemplateAndPage ta = new TemplateAndPage();
		
		//如果有错误标识，则页面跳转到指定的错误页
		if(!Tools.isStrEmpty(ctx.getAreaErr().get(AreaErr.ERR_CODE))){
			uri = TradeHandler.get(ctx.getPostTID(), TRADE_ATTR_ERROR_PAGE, "", ctx);
			if (!Tools.isStrEmpty(uri)){
				uri = UrlUtils.getLocalFullUri(req.getRequestURI(), uri);
			}else {
				//如果未有设置跳转页面，计算dispatch errPage辅助字段
				String channel = ctx.getSessionChannel();
				// The dispatch expression is configured per session channel, and an empty value
				// means no mode is used.
				String dispatch = Config.xpathVal(DISPATCH_ERROR_PAGE_FIELD + channel + "']/text()","");
				if (!Tools.isStrEmpty(dispatch)){
					// A failing expression counts as no mode, so the lookup falls back to the
					// id-only error mapping.
					try{
						dispatch = MvelCompilers.eval(dispatch, ctx);
					}catch (Exception e){
						dispatch = "";
					}
				}
				// For example, a result of web gives the prefix
				// /nortavik/urlmapping/error[@mode='web' and @id=' so the mapping is matched on
				// both mode and id.
				if (!Tools.isStrEmpty(dispatch)){
					dispatch = CONFIG_KEY_ERROR_MAPPING + "@mode='" + dispatch +"' and @id='";
				}else{
					dispatch = CONFIG_KEY_ERROR_MAPPING + "@id='";
				}
				uri = UrlUtils.getUrlMapping(dispatch, req.getRequestURI());
				if (Tools.isStrEmpty(uri)){
					uri = Config.xpathVal(CONFIG_KEY_DEFAULT_ERROR_PAGE);
				}
			}
		}else{
			if(!Tools.isStrEmpty(ctx.getNextPage())){
				uri = ctx.getNextPage();
				
				String type = ctx.getNextPageType();
				Log.print("页面跳转方式：" + type +",跳转页面：" + uri);
				// A redirect skips template resolution: the show page is the next page exactly as
				// set, and the template stays unset.
				if("redirect".equals(type)){
					ta.setDirect(true);
					ta.setShowPage(ctx.getNextPage());
					return ta;
				}
			}else{
				//则使用URL映射进行处理
				uri = req.getRequestURI();
			}
		}
		
		//设置模板
		if(!Tools.isStrEmpty(ctx.getPageTemplate())){
			template = ctx.getPageTemplate();
		}else{
			template = UrlUtils.getUrlMapping(CONFIG_KEY_URL_MAPPING, uri);
		}
		ta.setTemplate(template);
		
		//设置展示页面
		page = UrlUtils.filterContextPath(req.getContextPath(), uri);
		// Only the text after the last dot is replaced, so /user/list.do becomes /user/list.jsp,
		// while a path with no dot is kept as it is.
		if(!Tools.isStrEmpty(page)&&page.lastIndexOf(".") != -1)
			page = page.substring(0,page.lastIndexOf(".")) + ".jsp";
		ta.setShowPage(page);
		
		return ta;
	}

}

/*
 * Creates a new PageRender for each request from the AreaContext flags.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.pub.map.AreaContext;

/**
 * 1、根据AreaContext，返回相应的展示方式
 *
 */
public class PageRenderFactory {
	
	
	/**
	 * 根据AreaContext，返回相应的展示方式，如跳转模板、使用json方式展示、直接输出（二进制）等
	 */
	public static PageRender getRender(AreaContext ctx){
		// Stream output is checked first, so it wins when the Ajax flag is also set; with neither
		// flag the template page render is used.
		if(ctx.isStreamOut()){
			return new NullRender();
		}
		if(ctx.isAjaxOutFlag()){
			return new StringRender();
		}
		return new SimplePageRender();
	}
}

/*
 * Builds the UrlMapping once and shares it across all callers. It uses the class named in
 * configuration, or ConfigureUrlMapping when that setting is empty.
 */
package cn.nortavik.core.mvc.v;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.map.AreaErr;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于生成URL与模板展示页面的映射类
 */
public class UrlMappingFactory {

	private static volatile UrlMapping mapping = null;
	private static Lock lock = new ReentrantLock();
	private static final String DEFAULT_URL_MAPPING = "cn.nortavik.core.mvc.v.ConfigureUrlMapping";
	private static final String CONFIG_URL_MAPPING_CLAZZ = "/nortavik/mvc/urlMappingClass/text()";
	
	public static UrlMapping createUrlMapping(){
		// Double-checked creation: the volatile read skips the lock once the instance is set, and
		// the second check under the lock stops two threads from both creating it.
		if(mapping != null)
			return mapping;
		
		lock.lock();
		try{
			if(mapping == null){
				String mappingClazz = Config.xpathVal(CONFIG_URL_MAPPING_CLAZZ);
				// An empty configured value selects the default class.
				if("".equals(mappingClazz))
					mappingClazz = DEFAULT_URL_MAPPING;
				try {
					// The class needs a public no-arg constructor. On failure the cause is raised,
					// and creation is tried again on the next call.
					mapping = (UrlMapping) Class.forName(mappingClazz).newInstance();
				} catch (InstantiationException e) {
					Log.print("url映射处理类生成失败!", e);
					AreaErr.raiseSysException(e);
				} catch (IllegalAccessException e) {
					Log.print("url映射处理类生成失败!", e);
					AreaErr.raiseSysException(e);
				} catch (ClassNotFoundException e) {
					Log.print("url映射处理类生成失败!", e);
					AreaErr.raiseSysException(e);
				}
				
			}
		}finally{
			lock.unlock();
		}
		
		return mapping;
	}
	

}

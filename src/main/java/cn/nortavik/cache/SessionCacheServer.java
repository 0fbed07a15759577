/*
 * Chooses the SessionCache for a request. It reads two class names from the configuration. When
 * either name is empty, when the open-flag class fails to load or returns false, or when the cache
 * class fails, it falls back to one shared DefaultSessionCache. Otherwise each call creates a new
 * instance of the configured cache class.
 */
package cn.nortavik.cache;

import cn.nortavik.cache.itf.SessionCache;
import cn.nortavik.cache.itf.SessionOpenFlag;
import cn.nortavik.cache.itf.impl.DefaultSessionCache;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;

/**
 * session缓存处理类
 */
public class SessionCacheServer {

	/**
	 * volatile so the double-checked locking below publishes a fully built instance to other
	 * threads.
	 */
	private static volatile SessionCache defaultSessionCache;

	public static SessionCache getDefaultSessionCache() {
		if (defaultSessionCache == null) {
			synchronized (SessionCacheServer.class) {
				if (defaultSessionCache == null) {
					defaultSessionCache = new DefaultSessionCache();
				}
			}
		}
		return defaultSessionCache;
	}

	/**
	 * 根据配置获取一个缓存对象，未配置或配置有误时返回默认缓存对象
	 */
	public static SessionCache getSessionCache(AreaContext ctx) {
		String sessionCacheClassStr = Config.xpathVal(
				"/nortavik/sessionCache/class/text()");
		String sessionCacheOpenFlagClassStr = Config.xpathVal(
				"/nortavik/sessionCache/openFlagClass/text()");
		if (Tools.isStrEmpty(sessionCacheOpenFlagClassStr)
				|| Tools.isStrEmpty(sessionCacheClassStr)) {
			return getDefaultSessionCache();
		}
		Object obj = null;
		boolean openFlag;
		try {
			Class<?> clazz = Class.forName(sessionCacheOpenFlagClassStr);
			obj = clazz.newInstance();
			// Exceptions thrown inside this try are caught below, so a wrong type also ends in the
			// default cache.
			if (!(obj instanceof SessionOpenFlag)) {
				throw new Exception(String.format("++++ 配置sessionCacheOpenFlagClass[%s]未非SessionOpenFlag子类",
						sessionCacheOpenFlagClassStr));
			}
			SessionOpenFlag sessionOpenFlag = (SessionOpenFlag) obj;
			// A new open-flag object is created and asked on every call, so the decision can
			// differ from one request to the next.
			openFlag = sessionOpenFlag.getOpenFlag(ctx);
			if (!openFlag) {
				return getDefaultSessionCache();
			}
		} catch (Exception e) {
			Log.print("++++ 配置sessionCacheOpenFlagClass配置有误!", e);
			return getDefaultSessionCache();
		}
		try {
			Class<?> clazz = Class.forName(sessionCacheClassStr);
			obj = clazz.newInstance();
			if (!(obj instanceof SessionCache)) {
				throw new Exception(String.format("++++ 配置sessionCacheClass[%s]未非SessionCacheItf子类",
						sessionCacheClassStr));
			}
			return (SessionCache) obj;
		} catch (Exception e) {
			Log.print("++++ 配置sessionCacheClass配置有误，使用HttpSessionCache!", e);
			return getDefaultSessionCache();
		}
	}
}

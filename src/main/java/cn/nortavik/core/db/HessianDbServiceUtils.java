/*
 * Lazily creates and caches one client proxy for IHessianDbService, with its endpoint read from
 * configuration; Dao and SqlExecutor.commit both go through it.
 */
package cn.nortavik.core.db;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.util.SortedMap;

public class HessianDbServiceUtils {
	private static final String DB_WEBSERVICE = "/nortavik/project/path/serviceDb/text()";
	/**
	 * 缓存的数据库服务代理
	 */
	private static volatile IHessianDbService service = null;

	/**
	 * @return the service
	 */
	public static IHessianDbService getHessianDbService() {
		// This unsynchronized check is the fast path. The volatile field and the second null check
		// inside the synchronized creator keep just one proxy even when threads race here.
		if(service==null){
			service = newHessianDbService();
		}
		return service;
	}

	public static synchronized IHessianDbService newHessianDbService() {
		if(service==null){
			String url = Config.xpathVal(DB_WEBSERVICE);
			HessianProxyFactory factory = new HessianProxyFactory();
			// Overloading must be on because the interface declares two execUpdate methods with
			// the same name.
			factory.setOverloadEnabled(true);	//支持重载功能

			try {
				service = (IHessianDbService) factory.create(IHessianDbService.class, url);
			} catch (MalformedURLException e) {
				throw new RuntimeException("hessian 初始化异常");
			}
		}
		return service;
	}

	/**
	 * Manual check: connects to the URL in the first argument or a local default, runs one query
	 * by id with empty parameters, and prints each row.
	 */
	public static void main(String[] args) {
		HessianProxyFactory factory = new HessianProxyFactory();
		try {
			IHessianDbService service = (IHessianDbService) factory.create(IHessianDbService.class,
					args.length > 0 ? args[0] : "http://localhost:8080/service/HessianDbService");
			DataTable d = service.execQuery("query_t_pub_area", new SqlExecutor(), new DataMap());
			for (SortedMap m : d.getRows()) {
				System.out.println(m);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException("hessian 初始化异常");
		}
	}
}

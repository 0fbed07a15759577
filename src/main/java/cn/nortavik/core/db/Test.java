/*
 * Calls the remote Hessian database service to run the query_t_pub_area statement with empty
 * parameters and prints each returned row.
 */
package cn.nortavik.core.db;

import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.util.SortedMap;

public class Test {
	public static void main(String[] args) {
		
		HessianProxyFactory factory = new HessianProxyFactory();
		// Lets Hessian tell overloaded service methods apart by their argument types.
		factory.setOverloadEnabled(true);  
		try {
			
			// The first argument, if given, replaces the default local endpoint.
			String url = args.length > 0 ? args[0] : "http://localhost:8080/service/HessianDbService";
			IHessianDbService service = (IHessianDbService)factory.create(IHessianDbService.class, url);  
			DataMap p = new DataMap();
			DataTable d = service.execQuery("query_t_pub_area",new SqlExecutor(),p);
			
			for(SortedMap m:d.getRows()){
				System.out.println(m);
			}
		} catch (MalformedURLException e) {
			throw new RuntimeException("hessian 初始化异常");
		}
	}

}

/*
 * Calls a remote database service over Hessian. It builds a proxy for IHessianDbService at the URL
 * given as the first argument, or a localhost default. It then sends a batch insert of two rows to
 * a named statement, runs a named query and prints each returned row.
 */
import cn.nortavik.core.db.IHessianDbService;
import cn.nortavik.core.db.SqlExecutor;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import com.caucho.hessian.client.HessianProxyFactory;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

public class Test {

    public static void main(String[] args) {

        HessianProxyFactory factory = new HessianProxyFactory();

        // With overloading enabled, Hessian tells calls apart by their argument types, so
        // overloaded service methods reach the right server method.
        factory.setOverloadEnabled(true);

        try {

            String url = args.length > 0 ? args[0] : "http://localhost:8080/service/HessianDbService";

            IHessianDbService service = (IHessianDbService) factory.create(IHessianDbService.class, url);

            // Left empty and passed to the query below, so the query runs with no parameters.
            DataMap p = new DataMap();

            List<DataMap> params = new ArrayList<DataMap>();

            DataMap dataMap = new DataMap();

            dataMap.add("id", "9998883");

            dataMap.add("help_id", "9998883");

            dataMap.add("help_name", "9998883");

            dataMap.add("help_cat_parent", "13");

            dataMap.add("help_seq", "13");

            dataMap.add("help_content", "13");

            params.add(dataMap);

            // A fresh map is needed here; reusing the first one would change the row already added
            // to params.
            dataMap = new DataMap();

            dataMap.add("id", "9998882");

            dataMap.add("help_id", "9998882");

            dataMap.add("help_name", "9998882");

            dataMap.add("help_cat_parent", "12");

            dataMap.add("help_seq", "12");

            dataMap.add("help_content", "12");

            params.add(dataMap);

            // Both maps go in one call, one row each, for the statement named insert_t_pub_help.
            service.execUpdate("insert_t_pub_help", new SqlExecutor(), params);

            DataTable d = service.execQuery("query_t_pub_area", new SqlExecutor(), p);

            for (SortedMap m : d.getRows()) {

                System.out.println(m);

            }

        } catch (MalformedURLException e) {

            // Only a malformed URL is caught here, and it is rethrown unchecked without its cause.
            throw new RuntimeException("hessian 初始化异常");
        }

    }

}

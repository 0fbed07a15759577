/*
 * Integration tests that drive the running application over HTTP and call the database layer
 * in-process, then check effects by counting t_pub_help rows over a separate JDBC connection. Each
 * inserted help_id comes from key(), so reruns against the same database start each count at zero.
 * connect runs first, loading the test configuration and then fetching the service the procedure
 * test uses.
 */
package cn.nortavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.core.db.Dao;
import cn.nortavik.core.db.HessianDbServiceUtils;
import cn.nortavik.core.db.IHessianDbService;
import cn.nortavik.core.db.ServicePo;
import cn.nortavik.core.db.SqlExecutor;
import cn.nortavik.pub.RichPage;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The database jobs against the running application and MariaDB: the data pages, the Hessian DB
 * service through Dao and a proxy, DaoDb from test trades, and a client program.
 */
public class DatabaseIT {
	/**
	 * JUnit makes a new instance for each test method, so each test starts with an empty cookie
	 * store.
	 */
	private final Client client = new Client();

	private static IHessianDbService service;

	@BeforeClass
	public static void connect() {
		TestConfig.load();
		service = HessianDbServiceUtils.getHessianDbService();
	}

	/**
	 * Opens its own connection on each call, so rows another connection has not yet committed
	 * count as 0; the transaction test depends on this.
	 */
	private static int helpRows(String helpId) throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/nortavik", "nortavik", "nortavik");
				ResultSet rs = conn.createStatement().executeQuery("select count(*) from t_pub_help where help_id = '" + helpId + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Every row uses id "1", so only help_id tells rows apart; catParent is the field the rollback
	 * test fills with a non-number.
	 */
	private static DataMap help(String helpId, String catParent) {
		DataMap dm = new DataMap();
		dm.set("id", "1");
		dm.set("help_id", helpId);
		dm.set("help_name", "n");
		dm.set("help_cat_parent", catParent);
		dm.set("help_seq", "1");
		dm.set("help_content", "c");
		return dm;
	}

	private static String key() {
		return "k" + System.nanoTime();
	}

	@Test
	public void dataPagesListAddAndCallTheProcedure() throws Exception {
		String page = client.get("/demo/areas.do");
		assertTrue(page, page.contains("<td>110000</td><td>北京市</td>") && page.contains("<td>320500</td><td>苏州市</td>"));
		page = client.get("/demo/areas.do?parent_code=320000");
		assertTrue(page.contains("南京市") && !page.contains("北京市"));
		String helpId = key();
		page = client.post("/demo/helpAdd.do", "id", "8", "help_id", helpId, "help_name", "帮助", "help_cat_parent", "1",
				"help_seq", "2", "help_content", "内容");
		assertTrue(page, page.contains("<h1>新增1条</h1>") && page.contains("<td>8</td><td>" + helpId + "</td><td>帮助</td><td>内容</td>"));
		assertTrue(client.get("/demo/proc.do").contains("执行结果：0"));
	}

	@Test
	public void hessianServiceQueriesUpdatesPagesAndCallsProcedures() throws Exception {
		DataMap byParent = new DataMap();
		byParent.set("parent_code", "320000");
		// Three areas have parent 320000; the procedure call below must report the same total.
		assertEquals(3, Dao.execQuery("query_t_pub_area", new SqlExecutor(), byParent).getRowCount());

		String one = key();
		assertEquals(1, Dao.execUpdate("insert_t_pub_help", new SqlExecutor(), help(one, "1")));
		String two = key();
		assertEquals(2, Dao.execUpdate("insert_t_pub_help", new SqlExecutor(), Arrays.asList(help(two, "1"), help(two, "2"))));
		assertEquals(1, helpRows(one));
		assertEquals(2, helpRows(two));

		RichPage page = new RichPage();
		page.setCurrPage(2);
		page.setPageSize(2);
		// Page 2 at size 2 holds the third and fourth of the 6 rows; the call also fills totalRow
		// on the page object, so getTotalPage() gives (6+1)/2 = 3.
		DataTable rows = Dao.execQueryPagination("query_t_pub_area", new SqlExecutor(), page, new DataMap());
		assertEquals(6, page.getTotalRow());
		assertEquals(2, rows.getRowCount());
		assertEquals("320000", rows.getValue("area_code", 0));
		assertEquals("320100", rows.getValue("area_code", 1));

		DataMap proc = new DataMap();
		proc.set("parent_code", "320000");
		ServicePo result = service.execProc("proc_count_area", new SqlExecutor(), proc);
		assertEquals(0, result.getResult());
		assertEquals("3", result.getParam().getString("total"));
	}

	@Test
	public void sqlExecutorCommitsOrRollsBackItsUpdatesTogether() throws Exception {
		String good = key();
		// With false the executor holds its inserts until commit, so helpRows still sees 0 after
		// both.
		SqlExecutor executor = new SqlExecutor(false);
		Dao.execUpdate("insert_t_pub_help", executor, help(good, "1"));
		Dao.execUpdate("insert_t_pub_help", executor, help(good, "2"));
		assertEquals(0, helpRows(good));
		executor.commit();
		assertEquals(2, helpRows(good));

		String bad = key();
		executor = new SqlExecutor(false);
		Dao.execUpdate("insert_t_pub_help", executor, help(bad, "1"));
		// The non-numeric help_cat_parent makes the commit fail, and the valid first row must be
		// rolled back with it; fail() throws AssertionError, which the RuntimeException catch does
		// not swallow.
		Dao.execUpdate("insert_t_pub_help", executor, help(bad, "not a number"));
		try {
			executor.commit();
			fail();
		} catch (RuntimeException e) {
			assertEquals(0, helpRows(bad));
		}
	}

	@Test
	public void daoDbCommitsAfterTheTradeAndRollsBackOnError() throws Exception {
		String committed = key();
		// Trade daoCommit must leave its row once the request ends; daoRollback, answered with
		// error ePub9999 rollback, must leave none.
		client.get("/t/x.do?tid=daoCommit&key=" + committed);
		assertEquals(1, helpRows(committed));
		String rolledBack = key();
		assertTrue(client.get("/t/x.do?tid=daoRollback&key=" + rolledBack).startsWith("error:ePub9999|rollback"));
		assertEquals(0, helpRows(rolledBack));

		// Two inserts in a row return keys one apart, assuming no other insert lands between them;
		// the monitor then reports the statement id and, as rows, that second key.
		long first = Long.parseLong(client.get("/t/x.do?tid=daoKey&key=" + key()));
		assertEquals(first + 1, Long.parseLong(client.get("/t/x.do?tid=daoKey&key=" + key())));
		assertEquals("test_insert_help:" + (first + 1), client.get("/t/x.do?tid=monitor"));
		String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/it-logs/app.log")), "UTF-8");
		assertTrue(log.contains("WARN  执行SQL [test_insert_help]"));

		// daoError swallows the exception inside the trade, yet the response is still the eDb0009
		// error; daoDouble must return the bound double as plain digits, not in exponent form.
		assertTrue(client.get("/t/x.do?tid=daoError").startsWith("error:eDb0009|"));
		assertEquals("1234567.89", client.get("/t/x.do?tid=daoDouble"));
	}

	@Test
	public void clientProgramAddsHelpRowsThroughTheLocalService() throws Exception {
		int before = helpRows("9998883");
		// Loads the class named Test and runs its main with the service URL; it must add exactly
		// one 9998883 row, counted against the earlier count so reruns pass.
		Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) new String[] { Client.BASE + "/service/HessianDbService" });
		assertEquals(before + 1, helpRows("9998883"));
	}
}

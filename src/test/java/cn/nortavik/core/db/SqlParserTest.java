/*
 * Checks SqlParser.parse on the sqlMaps loaded by TestConfig for the mysql, oracle, mssql and db2
 * dialects, and the paging wrappers of PageSqlFactory. The select helper parses a statement and
 * collapses runs of whitespace so that expected SQL fits on one line. Each test compares both the
 * SQL text and the bound parameters, because conditions decide which fragments and placeholders
 * appear and the dialect decides how a value is bound. Paging fills the SQL and parameters of an
 * existing SqlStatement whose dbType picks the dialect.
 */
package cn.nortavik.core.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.core.Constant;
import cn.nortavik.core.db.pagesql.PageSqlFactory;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.DataMap;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SQL built from the sqlMaps of src/test/config and the application, per dialect.
 */
public class SqlParserTest {

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	/**
	 * Arguments must come in key, value pairs; an odd count makes pairs[i + 1] run past the end of
	 * the array.
	 */
	private static DataMap params(String... pairs) {
		DataMap dm = new DataMap();
		for (int i = 0; i < pairs.length; i += 2) {
			dm.set(pairs[i], pairs[i + 1]);
		}
		return dm;
	}

	private static SqlStatement select(String sqlId, DataMap dm, String dbType) {
		SqlStatement st = SqlParser.parse(sqlId, dm, Constant.sqlType.select, dbType);
		st.setSql(st.getSql().replaceAll("\\s+", " ").trim());
		return st;
	}

	@Test
	public void conditionElementsAddTheirTextWithPrepend() {
		// An empty c yields c = '' and a missing b yields b is null, neither with a placeholder,
		// while a and d bind their values. The extra and sort values are appended verbatim with no
		// space added, which is why "f != 1and g = 1order by" runs together.
		SqlStatement st = select("test_conditions", params("a", "1", "c", "", "d", "4", "e", "1", "f", "2",
				"extra", "and g = 1", "sort", "order by area_code desc"), "mysql");
		assertEquals("select area_code, area_name from t_pub_area where a = concat(?) and b is null and c = '' "
				+ "and d = ? and e = 1 and f != 1and g = 1order by area_code desc", st.getSql());
		assertEquals(Arrays.asList("1", "4"), st.getParams());
		assertEquals("test_conditions", st.getSqlId());
	}

	@Test
	public void unmatchedConditionsAndBadOrderByAreLeftOut() {
		// With b set, e at 2 and f at 1, no condition adds text, so the where keyword is dropped
		// as well; a sort value that is not an order by clause is left out.
		SqlStatement st = select("test_conditions", params("b", "x", "e", "2", "f", "1", "sort", "1; drop table t"), "mysql");
		assertEquals("select area_code, area_name from t_pub_area", st.getSql());
		assertEquals(Collections.emptyList(), st.getParams());
	}

	@Test
	public void theFirstMatchingConditionTakesTheParentPrepend() {
		// Only parent_code is set, so its condition is the first to add text and is preceded by
		// the parent's where rather than by a joining word.
		SqlStatement st = select("query_t_pub_area", params("parent_code", "320000"), "mysql");
		assertEquals("select area_code, area_name, parent_code from t_pub_area where parent_code = concat(?) order by area_code",
				st.getSql());
	}

	@Test
	public void aPrependIsKeptUntilAChildGivesText() {
		// An empty extra adds nothing and the where passes on to the x condition; a non-empty
		// extra takes the where, and x then gets its own and.
		assertEquals("select * from t where x = concat(?)", select("test_prepend", params("x", "1", "extra", ""), "mysql").getSql());
		assertEquals("select * from t where g = 1 and x = concat(?)",
				select("test_prepend", params("x", "1", "extra", "g = 1"), "mysql").getSql());
	}

	@Test
	public void valuesAreBoundPerDialect() {
		// The same values give concat(?) for a mysql string, to_date on oracle and db2, and
		// convert(datetime,?,112) on mssql, while t binds as a plain ? in each dialect that uses
		// it.
		DataMap dm = params("s", "x", "n", "5", "d", "20240101", "t", "2024-01-01");
		assertEquals("select * from t where s = concat(?) and n = ? and d = str_to_date(?,'yyyyMMdd') and t = ?",
				select("test_types", dm, "mysql").getSql());
		assertEquals("select * from t where s = ? and n = ? and d = to_date(?,'yyyyMMdd') and t = ?",
				select("test_types", dm, "oracle").getSql());
		assertEquals("select * from t where s = ? and d = convert(datetime,?,112)", select("test_mssql_date", dm, "mssql").getSql());
		SqlStatement db2 = select("test_types", dm, "db2");
		assertEquals("select * from t where s = ? and n = ? and d = to_date(?,'yyyyMMdd') and t = ?", db2.getSql());
		// Placeholders are filled in statement order, so the list follows s, n, d, t.
		assertEquals(Arrays.asList("x", "5", "20240101", "2024-01-01"), db2.getParams());
		assertEquals("db2", db2.getDbType());
	}

	@Test
	public void longStringsAreBoundIn600CharacterPieces() {
		StringBuilder s = new StringBuilder();
		// 1300 characters cycling through the alphabet, so the three slices below differ from each
		// other.
		for (int i = 0; i < 1300; i++) {
			s.append((char) ('a' + i % 26));
		}
		DataMap dm = params("s", s.toString(), "n", "1", "d", "", "t", "");
		SqlStatement mysql = select("test_types", dm, "mysql");
		// The 1300 characters split into 600, 600 and 100; mysql joins the pieces with concat,
		// oracle with ||, mssql with +, while db2 binds the whole string to a single placeholder.
		assertEquals(true, mysql.getSql().contains("s = concat(?,?,?) and"));
		assertEquals(Arrays.asList(s.substring(0, 600), s.substring(600, 1200), s.substring(1200)), mysql.getParams().subList(0, 3));
		assertEquals(true, select("test_types", dm, "oracle").getSql().contains("s = ?||?||? and"));
		assertEquals(true, select("test_types", dm, "mssql").getSql().contains("s = ?+?+? and"));
		assertEquals(true, select("test_types", dm, "db2").getSql().contains("s = ? and"));
	}

	@Test
	public void proceduresBindInAndOutParameters() {
		// A procedure keeps only its name as SQL; parent_code binds as an in parameter, and total
		// is registered as an out parameter whose value starts as an empty string.
		SqlStatement st = SqlParser.parse("proc_count_area", params("parent_code", "320000"), Constant.sqlType.procedure, "mysql");
		assertEquals("p_count_area", st.getSql());
		assertEquals(Arrays.asList("320000"), st.getParams());
		assertEquals(Arrays.asList("total"), st.getOutParamsName());
		assertEquals(Arrays.asList(""), st.getOutParams());
	}

	private static SqlStatement page(String dbType, DataMap dm) {
		SqlStatement st = new SqlStatement();
		st.setDbType(dbType);
		// 10 and 20 bound the page: rows after 10 up to and including 20, as the oracle and mssql
		// SQL below show.
		PageSqlFactory.organizePageSql(st, "select a from t", dm, 10, 20);
		return st;
	}

	@Test
	public void pagingSqlPerDialect() {
		SqlStatement st = page("mysql", new DataMap());
		assertEquals("SELECT * FROM (select a from t) z LIMIT ?,?", st.getSql());
		// LIMIT takes an offset and a count, so the second value is 20 - 10 = 10.
		assertEquals(Arrays.asList(10, 10), st.getParams());
		st = page("oracle", new DataMap());
		assertEquals("select * from (select rownum rnm, z.* from (select a from t) z where rownum <= ? ) where rnm > ?", st.getSql());
		assertEquals(Arrays.asList(20, 10), st.getParams());
		st = page("db2", new DataMap());
		assertEquals("select * from (select ROW_NUMBER() OVER() AS rnm, z.* from (select a from t) z) where rnm <= ? and rnm > ?", st.getSql());
		assertEquals(Arrays.asList(20, 10), st.getParams());
		// The mssql row_number needs an ordering, taken from the order_by value; without it the
		// call throws eDbPage0001.
		st = page("mssql", params("order_by", "order by a"));
		assertEquals(" select *  from (select row_number() over (order by a) as rowid, z.*  from (select a from t) z ) u  where u.rowid > ? and u.rowid <= ?",
				st.getSql());
		assertEquals(Arrays.asList(10, 20), st.getParams());
		try {
			page("mssql", new DataMap());
			fail();
		} catch (AppRunException e) {
			assertEquals("eDbPage0001", e.getErrCode());
		}
	}
}

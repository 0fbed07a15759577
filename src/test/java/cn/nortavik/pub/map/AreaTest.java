/*
 * Checks the map types of the pub.map package against the config loaded by TestConfig. That config
 * supplies the error messages, the configured exception class and the default session channel.
 * Each test builds fresh objects, so only the loaded config is shared between tests.
 */
package cn.nortavik.pub.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.app.TestExtensions;
import cn.nortavik.pub.AppRunException;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data maps, DataTable, the context's areas and the error area with its messages.
 */
public class AreaTest {

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	@Test
	public void dataMapKeepsOneValueAndDataMapVecKeepsAll() {
		DataMap map = new DataMap();
		// add on a DataMap replaces the earlier value, so any index passed to get returns that
		// single value and the size stays 1.
		map.add("k", "a");
		map.add("k", "b");
		assertEquals("b", map.get("k", 3));
		assertEquals("", map.getString("none"));
		assertEquals(1, map.getSize("k"));

		DataMapVec vec = new DataMapVec();
		// DataMapVec.add returns the position of the new value, and set replaces only the first
		// value, which is also what getMap exposes.
		assertEquals(0, vec.add("k", "a"));
		assertEquals(1, vec.add("k", "b"));
		vec.set("k", "c");
		assertEquals(Arrays.asList("c", "b"), vec.getVector("k"));
		assertEquals("b", vec.get("k", 1));
		assertEquals("c", vec.getMap().get("k"));
		assertEquals(2, vec.getSize("k"));
	}

	@Test
	public void dataTableSortsFindsByPrimaryAndConverts() {
		DataTable table = new DataTable();
		for (String[] row : new String[][] { { "9", "nine" }, { "10", "ten" }, { "1", "one" } }) {
			table.addRow();
			table.setValueLast("id", row[0]);
			table.setValueLast("name", row[1]);
		}
		// Ids sort as strings, so 10 comes before 9.
		table.sortList("id");
		assertEquals(Arrays.asList("1", "10", "9"), table.getColumnValues("id"));
		assertEquals("nine", table.getStringByPrimary("id", "9", "name"));
		// An unknown primary value gives an empty string rather than null.
		assertEquals("", table.getStringByPrimary("id", "2", "name"));
		table.addRow();
		table.setValueLast("id", "0");
		table.setValueLast("name", "zero");
		// A row added after sorting is still found by its primary value.
		assertEquals("zero", table.getStringByPrimary("id", "0", "name"));
		assertEquals("ten", table.getRowByPrimary("name", "ten").get("name"));
		assertEquals("nine", table.toDataMap().get(0).getString("name"));
		// An index past the last of the four rows gives null.
		assertNull(table.toDataMap(5));
		// A row without the id column sorts before a row that has one.
		assertTrue(new RowComparator("id").compare(new DataMap().getMap(), table.getRow(0)) < 0);
	}

	@Test
	public void contextLooksUpAreasInOrder() {
		AreaContext ctx = new AreaContext();
		// get searches the areas in a fixed order: out wins over in, act, user and env, and act
		// wins over user and env.
		ctx.setEnvVal("k", "env");
		assertEquals("env", ctx.get("k"));
		ctx.setUserVal("k", "user");
		ctx.setActVal("k", "act");
		assertEquals("act", ctx.get("k"));
		ctx.setInVal("k", "in");
		ctx.setOutVal("k", "out");
		assertEquals("out", ctx.get("k"));
		// A null in the temp area hides the out value, so temp is searched before out.
		ctx.setTempVal("k", null);
		assertNull(ctx.getObject("k"));
		ctx.setPostVal("p", "post");
		// Posted values are not part of the lookup, and the post area has no key of its own.
		assertFalse(ctx.containsKey("p"));
		assertSame(ctx.getAreaAct(), ctx.getAreaByKey("A"));
		assertSame(ctx.getAreaErr(), ctx.getAreaByKey("r"));
		assertNull(ctx.getAreaByKey("p"));
		assertEquals("DEFAULT", ctx.getSessionChannel());
		ctx.setPostURI("/a/b.do");
		// A relative next page resolves against the folder of the post URI, and the page type
		// defaults to forward.
		ctx.setNextPage("c.do");
		assertEquals("/a/c.do", ctx.getNextPage());
		assertEquals("forward", ctx.getNextPageType());
		ctx.setAjaxContent("x");
		// After tradeDone the ajax output flag is off even though ajax content was set.
		ctx.tradeDone();
		assertFalse(ctx.isAjaxOutFlag());
	}

	@Test
	public void userAreaKeepsLoginAndPowers() {
		AreaUser user = new AreaUser();
		assertFalse(user.hasPower("t1"));
		user.addPower("t1");
		assertTrue(user.hasPower("t1"));
		user.setLogin(true);
		user.setPlatform("web");
		// The platform is compared ignoring case.
		assertTrue(user.isLogin("WEB"));
		assertFalse(user.isLogin("app"));
	}

	@Test
	public void errorMessagesAreFilledFromTheTables() {
		// Arguments fill the message's placeholders in order, and a "$1" argument stays literal
		// rather than being read as a placeholder. A null argument becomes empty, and an unknown
		// code falls back to the generic message.
		assertEquals("交易[a]只允许渠道[b]，当前渠道[$1]", AreaErr.getErrMsg("eApp0006", "a", "b", "$1"));
		assertEquals("系统忙，请稍候再试", AreaErr.getErrMsg("eNone"));
		assertEquals("交易[a]只允许渠道[]，当前渠道[c]", AreaErr.getErrMsg("eApp0006", "a", null, "c"));
		// Database messages are keyed by the database error code, and an unknown code gives an
		// empty string.
		assertEquals("重复的记录：k", AreaErr.getDbErrMsg("1062", "k"));
		assertEquals("", AreaErr.getDbErrMsg("1"));
		// The exception's message comes from its own code, while getDbErrMsg uses the table entry
		// of the database code when there is one and the raw text "dup" otherwise.
		AppRunException e = new AppRunException("eDb0002", "1062", "dup", new RuntimeException(), "k");
		assertEquals("数据库更新失败", e.getMessage());
		assertEquals("重复的记录：k", e.getDbErrMsg());
		assertEquals("dup", new AppRunException("eDb0002", "1", "dup", new RuntimeException()).getDbErrMsg());
	}

	@Test
	public void raisedErrorsUseTheConfiguredClassAndFillTheErrorArea() {
		AreaContext ctx = new AreaContext();
		try {
			// raise builds the exception class named in the config, a TestExtensions subclass
			// here, and keeps the cause; catchAppException then copies code, formatted message and
			// channel into the error area.
			AreaErr.raise("eReq0002", new IllegalStateException("cause"), "名称");
			fail();
		} catch (AppRunException e) {
			assertEquals(TestExtensions.AppException.class, e.getClass());
			assertEquals("cause", e.getCause().getMessage());
			AreaErr.catchAppException(ctx, e);
		}
		assertEquals("eReq0002", ctx.getAreaErr().getErrCode());
		assertEquals("名称不能为空", ctx.getAreaErr().getErrMsg());
		assertEquals("test", ctx.getAreaErr().getErrChannel());
		// Any other exception is recorded under the generic system code eSys0001.
		AreaErr.catchSysException(ctx = new AreaContext(), new IllegalStateException("x"));
		assertEquals("eSys0001", ctx.getAreaErr().getErrCode());
	}
}

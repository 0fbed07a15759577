/*
 * Trade methods for the test channels: each takes the request's AreaContext and sets output or
 * ajax content that the integration tests compare verbatim, raises a framework error, or runs a
 * DaoDb statement. The chain steps append their names to the temp value order through mark, and
 * fin reports that order together with the in value x and the error code.
 */
package cn.nortavik.app;

import cn.nortavik.core.db.DaoDb;
import cn.nortavik.core.db.SqlExecutorDb;
import cn.nortavik.core.mvc.c.Command;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;

import java.io.IOException;

/**
 * The test application's trades (src/test/config/sys/test.xml).
 */
public class TestTrades {

	public void echo(AreaContext ctx) {
		// For channel TEST and msg=a this gives "echo:TEST:a"; a missing msg leaves nothing after
		// the last colon.
		ctx.setAjaxContent("echo:" + ctx.getSessionChannel() + ":" + ctx.getInString("msg"));
	}

	public void page(AreaContext ctx) {
		ctx.setOutVal("value", "v1");
	}

	public void bytes(AreaContext ctx) {
		ctx.setAjaxContent(new byte[] { 1, 2, 3 });
	}

	public void stream(AreaContext ctx) throws IOException {
		// The body goes straight to the servlet output stream, and the test expects exactly
		// "streamed" back.
		ctx.getResponse().getOutputStream().write("streamed".getBytes());
		ctx.setStreamOut(true);
	}

	public void upload(AreaContext ctx) {
		ctx.setAjaxContent("upload:" + ctx.getTempString("body"));
	}

	public void initCount(AreaContext ctx) {
		ctx.setAjaxContent(String.valueOf(TestExtensions.Init.count));
	}

	public void in(AreaContext ctx) {
		ctx.setAjaxContent(ctx.getIn() + "|" + ctx.getActString("code"));
	}

	public void checkEven(AreaContext ctx) {
		// A missing or non-numeric number makes parseInt throw NumberFormatException; an odd value
		// such as 3 raises ePub9999 with message odd.
		if (Integer.parseInt(ctx.getInString("number")) % 2 != 0) {
			AreaErr.raise("ePub9999", "odd");
		}
	}

	public void fail(AreaContext ctx) {
		AreaErr.raise("ePub9999", "boom");
	}

	public void dbFail(AreaContext ctx) {
		AreaErr.dbRaise("eDb0002", "1062", "Duplicate entry", "k1");
	}

	public void login(AreaContext ctx) {
		ctx.getAreaUser().setLogin(true);
		ctx.setActVal("step", "logged");
	}

	public void whoami(AreaContext ctx) {
		ctx.setAjaxContent(ctx.getUserString("name") + "|" + ctx.getAreaUser().isLogin("") + "|"
				+ ctx.getActString("step") + "|" + ctx.getEnvString("cache"));
	}

	public void logout(AreaContext ctx) {
		new Command().sendUserLogout(ctx);
	}

	public void invalidate(AreaContext ctx) {
		new Command().sendInvalidateChannelSession(ctx);
	}

	private DataMap help(AreaContext ctx) {
		DataMap dm = new DataMap();
		dm.set("help_id", ctx.getPostString("key"));
		dm.set("help_name", "dao");
		return dm;
	}

	public void daoInsert(AreaContext ctx) {
		DaoDb.execUpdate("test_insert_help", ctx, help(ctx));
	}

	public void daoInsertFail(AreaContext ctx) {
		daoInsert(ctx);
		// The insert runs first, so the raised error must roll it back; DatabaseIT expects no row
		// for this key.
		AreaErr.raise("ePub9999", "rollback");
	}

	public void daoKey(AreaContext ctx) {
		ctx.setAjaxContent(String.valueOf(DaoDb.execInsertReturnKey("test_insert_help", ctx, help(ctx))));
	}

	public void daoError(AreaContext ctx) {
		try {
			// The exception is dropped here, yet the response still ends in eDb0009 because the
			// error stays with the executor.
			DaoDb.execQuery("test_bad", ctx, new DataMap());
		} catch (AppRunException e) {
			// the executor keeps the database error
		}
	}

	public void daoDouble(AreaContext ctx) {
		SqlExecutorDb db = new SqlExecutorDb();
		db.addParams(1234567.89);
		ctx.setAjaxContent(db.query("select ? as v").getString("v"));
	}

	public void monitor(AreaContext ctx) {
		// Reads the record Monitor kept from the last statement; before any statement has run it
		// is null and this throws NullPointerException.
		ctx.setAjaxContent(TestExtensions.Monitor.last.getSqlId() + ":" + TestExtensions.Monitor.last.getRows());
	}

	private void mark(AreaContext ctx, String step) {
		// Appends the step and a comma, so a full chain builds "before,prev,chain," and so on in
		// run order.
		ctx.setTempVal("order", ctx.getTempString("order") + step + ",");
	}

	public void before(AreaContext ctx) {
		mark(ctx, "before");
	}

	public void prev(AreaContext ctx) {
		mark(ctx, "prev");
	}

	public void chain(AreaContext ctx) {
		mark(ctx, "chain");
		ctx.setInVal("x", "chain");
	}

	public void follow(AreaContext ctx) {
		mark(ctx, "follow");
		ctx.setInVal("x", "follow");
	}

	public void after(AreaContext ctx) {
		mark(ctx, "after");
		ctx.setInVal("x", "after");
	}

	public void fin(AreaContext ctx) {
		ctx.setAjaxContent(ctx.getTempString("order") + "|in=" + ctx.getInString("x") + "|err="
				+ ctx.getAreaErr().getErrCode());
	}
}

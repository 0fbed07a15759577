package cn.nortavik.core.db;

import cn.nortavik.cache.Config;
import cn.nortavik.core.Constant;
import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.core.db.pagesql.PageSqlFactory;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.RichPage;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.util.List;
import java.util.Vector;

import org.jdom.Element;

public class DaoDb {

	private static final String TRADE_ATTR_DB_SOURCE = "dbSource/text()";
	private static final String TRADE_ATTR_AUTO_COMMIT = "autoCommit/text()";
	private static final String DB_FIELD_LOWER_CASE = "/nortavik/dao/fieldLowerCase/text()";

	/**
	 * 执行单条sql语句
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param ac
	 *            当前AreaContext对象
	 * @param dm
	 *            传递的参数内容
	 * @return int 受影响行数
	 */
	public static int execInsertReturnKey(String sql, AreaContext ac, DataMap dm) {
		SqlExecutorDb sqlExecutor = genExecutor(ac);
		return execInsertReturnKey(sql, sqlExecutor, dm);
	}

	/**
	 * 执行单条sql语句
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            传递的参数内容
	 * @return int 受影响行数
	 */
	public static int execInsertReturnKey(String sql,
			SqlExecutorDb sqlExecutor, DataMap dm) {
		SqlStatement statement = SqlParser.parse(sql, dm, Constant.sqlType.update,
				sqlExecutor.getDbType());
		return sqlExecutor.update(statement, true);
	}

	/**
	 * 执行单条sql语句
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param ac
	 *            当前AreaContext对象
	 * @param dm
	 *            传递的参数内容
	 * @return int 受影响行数
	 */
	public static int execUpdate(String sql, AreaContext ac, DataMap dm) {
		SqlExecutorDb sqlExecutor = genExecutor(ac);
		return execUpdate(sql, sqlExecutor, dm);
	}

	/**
	 * 执行单条sql语句
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            传递的参数内容
	 * @return int 受影响行数
	 */
	public static int execUpdate(String sql, SqlExecutorDb sqlExecutor,
			DataMap dm) {
		SqlStatement statement = SqlParser.parse(sql, dm, Constant.sqlType.update,
				sqlExecutor.getDbType());
		return sqlExecutor.update(statement);
	}

	/**
	 * 执行多条相同sql
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dml
	 *            传递的参数内容
	 * @return int 受影响行数
	 */
	public static int execUpdate(String sql, SqlExecutorDb sqlExecutor,
			List<DataMap> dml) {
		int b = 0;
		try {
			if (dml != null) {
				for (int i = 0; i < dml.size(); i++) {
					DataMap dm = dml.get(i);
					SqlStatement statement = SqlParser.parse(sql, dm,
							Constant.sqlType.update, sqlExecutor.getDbType());
					b += sqlExecutor.update(statement);
				}
			}
			sqlExecutor.commit();
			return b;
		} catch (Exception e) {
			sqlExecutor.rollback();
			Log.error(e.getMessage(), e);
			b = 0;
			throw new RuntimeException(e);
		} finally {
			sqlExecutor.close();
		}

	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param ac
	 *            当前AreaContext对象
	 * @param dm
	 *            传递的参数内容
	 * @return DataTable 查询的记录行
	 */
	public static DataTable execQuery(String sql, AreaContext ac, DataMap dm) {
		SqlExecutorDb sqlExecutor = genExecutor(ac);
		return execQuery(sql, sqlExecutor, dm);
	}

	/**
	 * 查询
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            传递的参数内容
	 * @return DataTable 查询的记录行
	 */
	public static DataTable execQuery(String sql, SqlExecutorDb sqlExecutor,
			DataMap dm) {
		SqlStatement statement = SqlParser.parse(sql, dm, Constant.sqlType.select,
				sqlExecutor.getDbType());
		return sqlExecutor.query(statement);
	}

	/**
	 * 支持分页的查询
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param ac
	 *            当前AreaContext对象
	 * @param pageInfo
	 *            页面信息类
	 * @param dm
	 *            传递的参数内容
	 * @return DataTable 查询的记录行
	 */
	public static DataTable execQueryPagination(String sql, AreaContext ac,
			RichPage pageInfo, DataMap dm) {
		SqlExecutorDb sqlExecutor = genExecutor(ac);
		return execQueryPagination(sql, sqlExecutor, pageInfo, dm);
	}

	/**
	 * 支持分页的查询
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param pageInfo
	 *            页面信息类
	 * @param dm
	 *            传递的参数内容
	 * @return DataTable 查询的记录行
	 */
	public static DataTable execQueryPagination(String sql,
			SqlExecutorDb sqlExecutor, RichPage pageInfo, DataMap dm) {
		return _execQueryPagination(sql, sqlExecutor, pageInfo, dm);
	}

	/**
	 * 支持分页的查询
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param pageInfo
	 *            页面信息类
	 * @param dm
	 *            传递的参数内容
	 * @return DataTable 查询的记录行
	 */

	private static DataTable _execQueryPagination(String sql,
			SqlExecutorDb sqlExecutor, RichPage pageInfo, DataMap dm) {
		if (pageInfo == null) {
			Log.print("分页参数为空!");
			AreaErr.raise("eDbPage0001");
		}

		SqlStatement statement = SqlParser.parse(sql, dm, Constant.sqlType.select,
				sqlExecutor.getDbType());
		statement.setDbType(sqlExecutor.getDbType());
		String originalSql = statement.getSql();

		/** 得到总记录数，拼出总记录数的sql：select count(*) from (orignal_sql) t */
		String countSql = "select count(*) as rowcountnum from ( " + originalSql + " )  t ";

		statement.setSql(countSql);
		DataTable result = sqlExecutor.query(statement);

		String fieldLowerCase = Config.xpathVal(DB_FIELD_LOWER_CASE, "false");// 字段
																				// 大小写；默认大写
		int rowCount = 0;
		if ("false".equals(fieldLowerCase)) {
			rowCount = Integer.valueOf(result.getValue("ROWCOUNTNUM"));
		} else {
			rowCount = Integer.valueOf(result.getValue("rowcountnum"));
		}

		// 根据当前页，拼出当前页的sql
		pageInfo.setTotalRow(rowCount);
		int startRow = (pageInfo.getCurrPage() - 1) * pageInfo.getPageSize();
		if (startRow < 0) {
			startRow = 0;
		}
		int endRow = startRow + pageInfo.getPageSize();
		if (endRow > rowCount) {
			endRow = rowCount;
		}

		/** 通过方言工厂获取分页语句 */
		PageSqlFactory.organizePageSql( statement,originalSql, dm, startRow, endRow);
        
		sqlExecutor.setMaxRecord(pageInfo.getPageSize());
		DataTable rows = sqlExecutor.query(statement);
		rows.setRichPage(pageInfo);
		return rows;
	}

	/**
	 * 执行存储过程
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param ac
	 *            AreaContext对象
	 * @param dm
	 *            传递的参数内容
	 * @return ServicePo。结果为0表示成功，其它都表示失败； DataMap类型变量接收输出参数，以写入时传入参数为准；
	 */
	public static ServicePo execProc(String sql, AreaContext ac, DataMap dm) {
		SqlExecutorDb sqlExecutor = genExecutor(ac);
		return execProc(sql, sqlExecutor, dm);
	}

	/**
	 * 执行存储过程
	 * 
	 * @param sql
	 *            sql语句标签
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            传递的参数内容
	 * @return ServicePo。结果为0表示成功，其它都表示失败； DataMap类型变量接收输出参数，以写入时传入参数为准；
	 */
	public static ServicePo execProc(String sql, SqlExecutorDb sqlExecutor,
			DataMap dm) {
		Log.print("DaoDb.execProc执行存储过程【" + sql + "】");
		ServicePo sp = new ServicePo();
		SqlStatement statement = SqlParser.parse(sql, dm,
				Constant.sqlType.procedure, sqlExecutor.getDbType());
		int ret = sqlExecutor.proc(statement);
		if (ret == 0 && dm != null) {
			outParamsIntoDataMap(statement, dm);
		}
		sp.setResult(ret);
		sp.setParam(dm);
		return sp;
	}

	/**
	 * 将输出参数放入DataMap中
	 */
	public static void outParamsIntoDataMap(SqlStatement statement, DataMap dm) {
		for (int i = 0; i < statement.getOutParamsName().size(); i++) {
			String varName = statement.getOutParamsName().elementAt(i);
			Object val = statement.getOutParams().elementAt(i);
			dm.set(varName, val);
		}
	}

	/**
	 * 根据页面AreaContext的信息,生成数据库操作对象
	 * 
	 * @param ac
	 *            当前页面的AreaContext对象
	 * @return SqlExecutorDb 数据库操作对象
	 */
	public static SqlExecutorDb genExecutor(AreaContext ac) {
		return _genExecutor(ac);
	}

	/**
	 * 根据页面AreaContext的信息,生成数据库操作对象
	 * 
	 * @param ac
	 *            当前AreaContext对象
	 * @return SqlExecutorDb 数据库操作对象
	 */
	private static SqlExecutorDb _genExecutor(AreaContext ac) {
		SqlExecutorDb e = null;
		if (ac == null) {
			e = new SqlExecutorDb();
			return e;
		} else {
			String tradeId = ac.getTradeID();
			Element elTrade = TradeHandler.getTrade(tradeId);
			String dbSource = Constant.DEFAULT_DB_SOURCE_NAME;
			boolean autoCommit = true;
			if (elTrade != null) {
				String tmp = Config.xpathVal(elTrade, TRADE_ATTR_DB_SOURCE);
				if (!Tools.isStrEmpty(tmp)) {
					dbSource = tmp;
				}
				tmp = Config.xpathVal(elTrade, TRADE_ATTR_AUTO_COMMIT);
				if ("false".equalsIgnoreCase(tmp)) {
					autoCommit = false;
				}
			}
			// 通过系统源传递
			if (ac.getDbSource() != null && !ac.getDbSource().equals("")) {
				dbSource = ac.getDbSource();
			}

			Vector<SqlExecutorDb> v = ac.getExecutors();

			if (v.size() == 0) {
				e = new SqlExecutorDb(dbSource, autoCommit);
				v.add(e);
				return e;
			}
			else{
				e = v.elementAt(0);
				// 需要手动提交时，关闭并移除已有的自动提交执行器
				if(!autoCommit && e.isAutoCommit()){
					for(int i=0;i<v.size();i++){
						e = v.elementAt(i);
						e.close();
					}
					v.clear();
					e = new SqlExecutorDb(dbSource, autoCommit);
					v.add(e);
					return e;
				}					
			}

			for (int i = 0; i < v.size(); i++) {
				e = v.elementAt(i);
				if (e.getDbSource().equalsIgnoreCase(dbSource)) {
					return e;
				}
			}
			e = new SqlExecutorDb(dbSource, autoCommit);
			v.add(e);
		}
		return e;
	}

	/**
	 * 根据页面AreaContext的信息,获取已有的数据库操作对象
	 * 
	 * @param ac
	 *            当前页面的AreaContext对象
	 * @return SqlExecutorDb 数据库操作对象
	 */
	public static SqlExecutorDb getExecutor(AreaContext ac) {
		return _getExecutor(ac);
	}

	/**
	 * 根据页面AreaContext的信息,获取已有的数据库操作对象
	 * 
	 * @param ac
	 *            当前AreaContext对象
	 * @return SqlExecutorDb 数据库操作对象，没有时返回null
	 */
	private static SqlExecutorDb _getExecutor(AreaContext ac) {
		SqlExecutorDb e = null;

		if (ac == null) {
			return null;
		} else {
			String tradeId = ac.getTradeID();
			Element elTrade = TradeHandler.getTrade(tradeId);
			String dbSource = Constant.DEFAULT_DB_SOURCE_NAME;
			if (elTrade != null) {
				String tmp = Config.xpathVal(elTrade, TRADE_ATTR_DB_SOURCE);
				if (!Tools.isStrEmpty(tmp)) {
					dbSource = tmp;
				}
			}
			// 通过系统源传递
			if (ac.getDbSource() != null && !ac.getDbSource().equals("")) {
				dbSource = ac.getDbSource();
			}

			Vector<SqlExecutorDb> v = ac.getExecutors();

			if (v.size() == 0) {
				return null;
			}

			for (int i = 0; i < v.size(); i++) {
				e = v.elementAt(i);
				if (e.getDbSource().equalsIgnoreCase(dbSource)) {
					return e;
				}
			}
			return null;
		}
	}

	public static void acceptDbError(AreaContext ac) {
		SqlExecutorDb sqlExecutor = getExecutor(ac);
		if (sqlExecutor != null) {
			sqlExecutor.acceptDbError();
		}
	}
}

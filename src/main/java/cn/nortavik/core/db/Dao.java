package cn.nortavik.core.db;

import cn.nortavik.core.Constant;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.RichPage;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.util.List;

/**
 * DAO方法，数据库操作类。<br>
 * 
 */
public class Dao {

	/**
	 * 执行update方法
	 * 
	 * @param sqlId
	 * @param ac
	 *            AreaContext对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return
	 */
	public static int execUpdate(String sqlId, AreaContext ac, DataMap dm) {

		return execUpdate(sqlId, new SqlExecutor(ac.getDbSource()), dm); 
		// 返回执行数量
	}

	/**
	 * 执行update方法
	 * 
	 * @param sqlId
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return
	 */
	public static int execUpdate(String sqlId, SqlExecutor sqlExecutor, DataMap dm) {
		if (sqlExecutor.isAutoCommit()) {
			return HessianDbServiceUtils.getHessianDbService().execUpdate(sqlId, sqlExecutor, dm);
		}
		else{
			sqlExecutor.addSqlExec(new SqlExecPo(sqlId,dm,Constant.sqlType.update));
			return 0;
		}
	}

	/**
	 * 执行update方法
	 * 
	 * @param sqlId
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dml
	 *            DataMap类型列表的sql参数
	 * @return
	 */
	public static int execUpdate(String sqlId, SqlExecutor sqlExecutor, List<DataMap> dml) {
		return HessianDbServiceUtils.getHessianDbService().execUpdate(sqlId, sqlExecutor, dml);
	}

	/**
	 * 执行sql查询
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param ac
	 *            AreaContext对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return DataTable
	 */
	public static DataTable execQuery(String sqlId, AreaContext ac, DataMap dm) {
		return execQuery(sqlId, new SqlExecutor(ac.getDbSource()), dm);
	}

	/**
	 * 执行sql查询
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return DataTable
	 */
	public static DataTable execQuery(String sqlId, SqlExecutor sqlExecutor, DataMap dm) {
		return HessianDbServiceUtils.getHessianDbService().execQuery(sqlId, sqlExecutor, dm);

	}

	/**
	 * 执行带分页的查询
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param ac
	 *            AreaContext对象
	 * @param page
	 *            分页对象 RichPage
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return DataTable
	 */
	public static DataTable execQueryPagination(String sqlId, AreaContext ac, RichPage page, DataMap dm) {
		return execQueryPagination(sqlId, new SqlExecutor(ac.getDbSource()), page, dm);
	}

	/**
	 * 执行带分页的查询
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param page
	 *            分页对象 RichPage
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return DataTable
	 */
	public static DataTable execQueryPagination(String sqlId, SqlExecutor sqlExecutor, RichPage page, DataMap dm) {
		DataTable rows = HessianDbServiceUtils.getHessianDbService().execQueryPagination(sqlId, sqlExecutor, page, dm);
		page.setTotalRow(rows.getRichPage().getTotalRow());
		page.setPageWidth(rows.getRichPage().getPageWidth());
		return rows;
	}

	/**
	 * 执行存储过程
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param ac
	 *            AreaContext对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return ServicePo 结果为0表示成功，其它都表示失败； 参数中带回输出参数；
	 */
	public static ServicePo execProc(String sqlId, AreaContext ac, DataMap dm) {
		return HessianDbServiceUtils.getHessianDbService().execProc(sqlId,new SqlExecutor(ac.getDbSource()), dm);
	
	}

	/**
	 * 执行存储过程
	 * 
	 * @param sqlId
	 *            sql的id
	 * @param sqlExecutor
	 *            数据操作执行器对象
	 * @param dm
	 *            DataMap类型的sql参数
	 * @return ServicePo 结果为0表示成功，其它都表示失败； 参数中带回输出参数；
	 */
	public static ServicePo execProc(String sqlId, SqlExecutor sqlExecutor, DataMap dm) {
		Log.print("Dao.execProc执行存储过程【" + sqlId + "】");
		return HessianDbServiceUtils.getHessianDbService().execProc(sqlId, sqlExecutor, dm);
	}
}

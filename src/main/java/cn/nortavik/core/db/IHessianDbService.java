package cn.nortavik.core.db;

import cn.nortavik.pub.RichPage;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.util.List;

public interface IHessianDbService {

	/**
	 * update对数据库进行更新操作.
	 * 
	 * @param sqlId
	 *            sql的id.
	 * @param executor
	 *            数据操作执行器对象.
	 * @param params
	 *            DataMap列表类型的sql参数.
	 * @return int 受影响行数.
	 */
	int execUpdate(String sqlId, SqlExecutor executor, List<DataMap> params);

	/**
	 * update对数据库进行更新操作.
	 * 
	 * @param sqlId
	 *            sql的id.
	 * @param executor
	 *            数据操作执行器对象.
	 * @param params
	 *            Datamap类型的sql参数.
	 * @return int 受影响行数.
	 */
	int execUpdate(String sqlId, SqlExecutor executor, DataMap params);

	/**
	 * 对数据库进行查询操作.
	 * 
	 * @param sqlId
	 *            sql的id.
	 * @param executor
	 *            数据操作执行器对象.
	 * @param params
	 *            DataMap类型的sql参数.
	 * @return DataTable
	 */
	DataTable execQuery(String sqlId, SqlExecutor executor, DataMap params);

	/**
	 * 对数据库进行分页查询操作.
	 * 
	 * @param sqlId
	 *            sql的id.
	 * @param executor
	 *            数据操作执行器对象.
	 * @param pageInfo
	 *            分页对象.
	 * @param params
	 *            DataMap类型的sql参数.
	 * @return DataTable
	 */
	DataTable execQueryPagination(String sqlId, SqlExecutor executor, RichPage pageInfo, DataMap params);

	/**
	 * 对数据库进行存储过程调用操作.
	 * 
	 * @param sqlId
	 *            sql的id.
	 * @param executor
	 *            数据操作执行器对象.
	 * @param params
	 *            DataMap类型的sql参数.
	 * @return ServicePo 结果为0表示成功，其它都表示失败； 参数中带回输出参数；
	 */
	ServicePo execProc(String sqlId, SqlExecutor executor, DataMap params);
	
	
	void execSqlExecutor(SqlExecutor executor);
}

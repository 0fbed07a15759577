/*
 * Runs the remote database calls as a Hessian servlet. Each call builds a fresh SqlExecutorDb on
 * the caller's data source, copies the caller's limits onto it, and hands the work to DaoDb.
 * execSqlExecutor replays a queued batch of updates as one transaction.
 */
package cn.nortavik.core.db;

import cn.nortavik.core.Constant;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.RichPage;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import com.caucho.hessian.server.HessianServlet;

import java.util.List;

public class HessianDbService extends HessianServlet implements IHessianDbService{
	
	private static final long serialVersionUID = 1889914753847569765L;
	
	/**
	 * Replays the SqlExecPo entries that Dao.execUpdate queued on a manual-commit executor, in
	 * list order, on one non-auto-commit connection. Only update-type entries run. Any failure
	 * rolls back the whole batch and raises eDb0002, and the connection is closed either way. A
	 * null or empty list returns before a connection is built.
	 */
	@Override
	public void  execSqlExecutor(SqlExecutor executor){
		List<SqlExecPo> sqlExecPo = executor.getSqlExecList();
		if(sqlExecPo==null||sqlExecPo.size()==0){
			return;
		}
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),false);
		try{
			for(SqlExecPo sqlPo:sqlExecPo){
				if(Constant.sqlType.update.equals(sqlPo.getSqlType())){
					DaoDb.execUpdate(sqlPo.getSqlId(), exe, sqlPo.getSqlParam());
				}
	
			}
			exe.commit();
		}
		catch(Exception ex){
			exe.rollback();
			AreaErr.raise("eDb0002");
		}
		finally{
			exe.close();
		}
		
		
	}
	
	@Override
	public int execUpdate(String sqlId, SqlExecutor executor, DataMap params) {
		// An auto-commit executor, so this single update commits on its own.
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),true);
		exe.setMaxRecord(executor.getMaxRecord());
		exe.setTimeOut(executor.getTimeOut());
		return  DaoDb.execUpdate(sqlId, exe, params);
	}

	@Override
	public int execUpdate(String sqlId, SqlExecutor executor, List<DataMap> params) {
		// Manual commit is needed here because DaoDb.execUpdate for a list commits once after all
		// rows, rolls back on any exception, and closes the executor itself.
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),false);
		exe.setMaxRecord(executor.getMaxRecord());
		exe.setTimeOut(executor.getTimeOut());
		return  DaoDb.execUpdate(sqlId, exe, params);
	}

	

	@Override
	public DataTable execQuery(String sqlId, SqlExecutor executor,
			DataMap params) {
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),true);
		exe.setMaxRecord(executor.getMaxRecord());
		exe.setTimeOut(executor.getTimeOut());
		return DaoDb.execQuery(sqlId, exe, params);
	}

	@Override
	public DataTable execQueryPagination(String sqlId, SqlExecutor executor,
			RichPage pageInfo, DataMap params) {
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),true);
		exe.setMaxRecord(executor.getMaxRecord());
		exe.setTimeOut(executor.getTimeOut());
		DataTable dataTable = DaoDb.execQueryPagination(sqlId, exe, pageInfo, params);
		// The page, with its total row count set by DaoDb, returns inside the result so the client
		// Dao can copy the total and width onto its own page.
		dataTable.setRichPage(pageInfo);
		return dataTable;
	}

	@Override
	public ServicePo execProc(String sqlId, SqlExecutor executor,
			DataMap params) {
		Log.print("HessianDbService.execProc执行存储过程【" + sqlId + "】");
		SqlExecutorDb exe = new SqlExecutorDb(executor.getDbSource(),true);
		// Unlike the other calls, maxRecord is not copied, and the caller's timeout is replaced by
		// 0.
		exe.setTimeOut(0); //设置超时时间为0
		return DaoDb.execProc(sqlId, exe, params);
	}

}

/*
 * Client-side settings for how the remote service runs SQL: data source label, timeout, row limit
 * and commit mode. When autoCommit is false, Dao queues updates in sqlExecList instead of sending
 * them, and commit ships the whole object so they run as one transaction.
 */
package cn.nortavik.core.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作执行器，用于手动提交数据库操作对象
 */
public class SqlExecutor implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<SqlExecPo> sqlExecList = new ArrayList<SqlExecPo>();
	private final boolean autoCommit;
	/**
	 * The service copies this timeout, default 60, onto each connection it opens, except for
	 * procedure calls.
	 */
	private int timeOut = 60;
	private int maxRecord;
	private String dbSource; // 数据源的标签
	
	public String getDbSource() {
		return dbSource;
	}

	public void setDbSource(String dbSource) {
		this.dbSource = dbSource;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void addSqlExec(SqlExecPo po){
		if(sqlExecList==null){
			sqlExecList = new ArrayList<SqlExecPo>();
		}
		sqlExecList.add(po);
	}

	public List<SqlExecPo> getSqlExecList() {
		return sqlExecList;
	}

	public void setSqlExecList(List<SqlExecPo> sqlExecList) {
		this.sqlExecList = sqlExecList;
	}

	public int getMaxRecord() {
		return maxRecord;
	}

	public void setMaxRecord(int maxRecord) {
		// A negative limit is stored as zero.
		if (maxRecord < 0)
			this.maxRecord = 0;
		else
			this.maxRecord = maxRecord;
	}

	public SqlExecutor() {
		this.autoCommit = true;
	}

	public SqlExecutor(String dbSource) {
		this.autoCommit = true;
		this.dbSource = dbSource;
	}

	public SqlExecutor(boolean ac) {
		this.autoCommit = ac;
	}

	public SqlExecutor(boolean ac, String dbSource) {
		this.autoCommit = ac;
		this.dbSource = dbSource;
	}

	/**
	 * The queued list is not cleared here, so calling commit again sends the same entries again.
	 */
	public void commit() {
		HessianDbServiceUtils.getHessianDbService().execSqlExecutor(this);
	}

	public void rollback() {
	}

	public void close() {
	}
}

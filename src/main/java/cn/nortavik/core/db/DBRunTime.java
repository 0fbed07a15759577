/*
 * Records one executed SQL statement for DB subscribers: its id, text, bound parameters, row
 * count, database result code and message, and start and end times, as plain fields with getters
 * and setters. The test Monitor keeps the latest record, and a test trade reports its id and rows.
 */
package cn.nortavik.core.db;

import cn.nortavik.pub.map.DataMap;

/**
 * 一条sql的运行信息，推送给DBSubscribe
 */
public class DBRunTime {

	private String sqlId;

	private String sql;

	private DataMap params;

	private int rows;

	private int dbCode;

	private String dbMsg;

	/**
	 * Paired with endTime; their difference is the statement's run time in whatever clock units
	 * the setter's caller uses.
	 */
	private long startTime;

	private long endTime;

	public String getSqlId() {
		return sqlId;
	}

	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public DataMap getParams() {
		return params;
	}

	public void setParams(DataMap params) {
		this.params = params;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getDbCode() {
		return dbCode;
	}

	public void setDbCode(int dbCode) {
		this.dbCode = dbCode;
	}

	public String getDbMsg() {
		return dbMsg;
	}

	public void setDbMsg(String dbMsg) {
		this.dbMsg = dbMsg;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}

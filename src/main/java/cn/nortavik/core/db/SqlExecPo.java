/*
 * One queued database operation: sql id, parameters and statement type. It is serializable so a
 * manual-commit SqlExecutor can carry a list of them to the remote service, which replays only the
 * update-type ones.
 */
package cn.nortavik.core.db;

import cn.nortavik.core.Constant;
import cn.nortavik.pub.map.DataMap;

import java.io.Serializable;

public class SqlExecPo implements Serializable{

	private static final long serialVersionUID = 7527368738038794057L;
	private String sqlId;
	private DataMap sqlParam;
	private Constant.sqlType sqlType;
	public Constant.sqlType getSqlType() {
		return sqlType;
	}
	public void setSqlType(Constant.sqlType sqlType) {
		this.sqlType = sqlType;
	}
	public SqlExecPo(String sqlId,DataMap sqlParam,Constant.sqlType sqlType){
		this.sqlId = sqlId;
		this.sqlParam = sqlParam;
		this.sqlType = sqlType;
	}
	public String getSqlId() {
		return sqlId;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	public DataMap getSqlParam() {
		return sqlParam;
	}
	public void setSqlParam(DataMap sqlParam) {
		this.sqlParam = sqlParam;
	}	
	
}

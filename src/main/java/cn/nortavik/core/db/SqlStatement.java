package cn.nortavik.core.db;

import cn.nortavik.core.Constant;
import cn.nortavik.pub.map.DataMap;

import java.util.Vector;

/**
 * sql语句以及参数
 *
 */
public class SqlStatement {

	/**
	 * 配置文件中，对应的sql语句的id
	 */
	private String sqlId;
	
	/**
	 * sql语句
	 */
	private String sql;
	
	/**
	 * sql的入参，如果是存储过程的话，就是存储过程的入参
	 */
	private Vector<Object> params;
	
	/**
	 * sql的出参的值
	 */
	private Vector<Object> outParams;
	
	/**
	 * sql 出参的名称
	 */
	private Vector<String> outParamsName;
	
	/**
	 * 数据库类型
	 */
	private String dbType = Constant.ORACLE_DB_SIGN;
	
	/**
	 * 原始参数
	 */
	private DataMap orgParams;

	/**
	 * 构造函数，初始化参数
	 */
	public SqlStatement(){
		sql = new String();
		params = new Vector<Object>();
		outParams = new Vector<Object>();
		outParamsName = new Vector<String>();
	}
	
	/**
	 * 增加入参
	 * @param o 参数
	 */
	public void addParam(Object o){
		params.add(o);
	}
	
	
	/**
	 * 得到sql语句
	 * @return sql语句
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * 设置sql语句
	 * @param sql sql语句
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	public Vector<Object> getParams() {
		return params;
	}

	public void setParams(Vector<Object> params) {
		this.params = params;
	}

	public void addOutParam(Object o) {
		this.outParams.add(o);
	}
	
	/**
	 * 得到出参
	 * @return 出参
	 */
	public Vector<Object> getOutParams() {
		return outParams;
	}

	/**
	 * 设置出参
	 * @param outParams outParams
	 */
	public void setOutParams(Vector<Object> outParams) {
		this.outParams = outParams;
	}
	
	/**
	 * 增加出参名称
	 * @param s 出参名称
	 */
	public void addOutParamName(String s) {
		this.outParamsName.add(s);
	}

	/**
	 * 得到出参名称
	 * @return 出参名称
	 */
	public Vector<String> getOutParamsName() {
		return outParamsName;
	}

	/**
	 * 设置出参名称
	 * @param outParamsName 出参名称
	 */
	public void setOutParamsName(Vector<String> outParamsName) {
		this.outParamsName = outParamsName;
	}

	public String getSqlId() {
		return sqlId;
	}

	/**
	 * 设置sql语句id,对应的配置文件
	 * @param sqlId sql语句id,对应的配置文件
	 */
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}

	/**
	 * 得到数据库类型
	 * @return 数据库类型
	 */
	public String getDbType() {
		return dbType;
	}

	/**
	 * 设置数据库类型
	 * @param dbType 数据库类型
	 */
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * 得到原始参数
	 * @return 原始参数
	 */
	public DataMap getOrgParams() {
		return orgParams;
	}

	/**
	 * 设置原始参数
	 * @param orgParams 原始参数
	 */
	public void setOrgParams(DataMap orgParams) {
		this.orgParams = orgParams;
	}

}

/*
 * Returns a new parser for the given database type sign, building a fresh instance on each call.
 * An unknown or null type gets the Oracle parser.
 */
package cn.nortavik.core.db.sqlparser;

import cn.nortavik.core.Constant;

public class SqlInnerParseFactory {
	
	private SqlInnerParseFactory() {}
	
	public static SqlInnerParseInterface getSqlInnerParse(String dbType) {
		if(Constant.ORACLE_DB_SIGN.equals(dbType)) {
			return new OracleSqlInnerParse();
		}else if(Constant.MSSQL_DB_SIGN.equals(dbType)) {
			return new MSSqlServerSqlInnerParse();
		}else if(Constant.MYSQL_DB_SIGN.equals(dbType)) {
			return new MysqlInnerParse();
		}else if(Constant.DB2_DB_SIGN.equals(dbType)) {
			return new DB2SqlInnerParse();
		}else {//默认是oracle
			return new OracleSqlInnerParse();
		}
	}
}

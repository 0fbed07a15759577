/*
 * Picks the paging SQL builder by the database type held in the SqlStatement and passes it the
 * same arguments. Each builder replaces the statement's SQL and appends two bind values to its
 * params.
 */
package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.Constant;
import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class PageSqlFactory {
	
	private PageSqlFactory() {}
	
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {
		// A type matching none of the four known signs, null included, falls through to the Oracle
		// form.
		String sourceType = sqlStatement.getDbType();
		
		if(Constant.ORACLE_DB_SIGN.equals(sourceType)) {
			OraclePageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if(Constant.MSSQL_DB_SIGN.equals(sourceType)) {
			MSSqlServerPageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if(Constant.MYSQL_DB_SIGN.equals(sourceType)) {
			MysqlPageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if(Constant.DB2_DB_SIGN.equals(sourceType)) {
			DB2PageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else {//默认是oracle的分页
			OraclePageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}
	}
}

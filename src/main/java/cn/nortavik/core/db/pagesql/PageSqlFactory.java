package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class PageSqlFactory {
	
	private PageSqlFactory() {}
	
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {
		String sourceType = sqlStatement.getDbType();
		
		if("oracle".equals(sourceType)) {
			OraclePageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if("mssql".equals(sourceType)) {
			MSSqlServerPageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if("mysql".equals(sourceType)) {
			MysqlPageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else if("db2".equals(sourceType)) {
			DB2PageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}else {//默认是oracle的分页
			OraclePageSql.organizePageSql(sqlStatement,sql,params,startRow,endRow);
		}
	}
}

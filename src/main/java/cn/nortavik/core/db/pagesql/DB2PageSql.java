/*
 * Wraps a query for DB2 paging: ROW_NUMBER() OVER() numbers the inner rows as rnm, and the outer
 * filter keeps rows after startRow up to endRow.
 */
package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class DB2PageSql {
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {
		//按行号限定在startRow(不含)与endRow(含)之间，原查询条件不需要修改
    	String list_sql = new StringBuilder("select * from (select ROW_NUMBER() OVER() AS rnm, z.* from (")
    	     .append(sql)
	  		 .append(") z) where rnm <= ? and rnm > ?")
	  		 .toString();
    	// Bound in placeholder order: endRow for the first ?, then startRow.
    	sqlStatement.getParams().add(endRow);
    	sqlStatement.getParams().add(startRow);
    	
		sqlStatement.setSql(list_sql);
	}
}

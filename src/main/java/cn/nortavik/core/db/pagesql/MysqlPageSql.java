/*
 * Wraps a query for MySQL paging with LIMIT offset,count, using startRow as the offset.
 */
package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class MysqlPageSql {
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {    	
    	String list_sql = new StringBuilder("SELECT * FROM (")
    	 .append(sql).append(") z LIMIT ?,?")
    	 .toString();
    	// E.g. startRow 20 and endRow 30 bind 20 and 10. If endRow is below startRow, the count is
    	// 0.
    	sqlStatement.getParams().add(startRow);
    	//LIMIT的第二个参数是行数
    	sqlStatement.getParams().add(Math.max(endRow - startRow, 0));
    	sqlStatement.setSql(list_sql);
	}
}

/*
 * Wraps a query for SQL Server paging. row_number() numbers rows by the caller's order_by text,
 * and the outer filter keeps rows after startRow up to endRow. An error is raised when order_by is
 * empty.
 */
package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class MSSqlServerPageSql {
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {
		String orderBy = params.getString("order_by");
		
		if(Tools.isStrEmpty(orderBy)) {
			//SQLServer的row_number()分页必须传入order_by参数
			AreaErr.raise("eDbPage0001","请添加排序参数！");
		}
    	// order_by is pasted inside over() as is, so it must hold the whole clause, e.g. order by
    	// id. With startRow 20 and endRow 30, rowid 21 to 30 are kept.
    	String list_sql = new StringBuilder(" select * ")
    	 .append(" from (select row_number() over (").append(orderBy).append(") as rowid, z.* ")
    	 .append(" from (").append(sql).append(") z ) u ")
    	 .append(" where u.rowid > ? and u.rowid <= ?")
    	 .toString();
    	  // Bound in placeholder order: startRow, then endRow.
    	  sqlStatement.getParams().add(startRow);
    	  sqlStatement.getParams().add(endRow);
    	  sqlStatement.setSql(list_sql);
	}
}

/*
 * Wraps a query for Oracle paging. The inner select stops at rownum endRow and tags each row as
 * rnm, and the outer select drops rows up to startRow.
 */
package cn.nortavik.core.db.pagesql;

import cn.nortavik.core.db.SqlStatement;
import cn.nortavik.pub.map.DataMap;

/**
 * 分页SQL
 */
public class OraclePageSql {
	public static void organizePageSql(SqlStatement sqlStatement, String sql, DataMap params, int startRow, int endRow) {    	
		//先查询endRow以内的内容，再从中限定startRow以后，原查询条件不需要修改
    	String list_sql = new StringBuilder("select * from (select rownum rnm, z.* from (")
	     .append(sql)
  		 .append(") z where rownum <= ? ) where rnm > ?")
  		 .toString();
    	// Bound in placeholder order: endRow for rownum, then startRow for rnm.
    	sqlStatement.getParams().add(endRow);
    	sqlStatement.getParams().add(startRow);
    	
		sqlStatement.setSql(list_sql);
	}
}

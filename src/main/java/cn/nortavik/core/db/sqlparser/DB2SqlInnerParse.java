/*
 * Replaces the first regEx match in the SQL with one placeholder and adds the value to the
 * statement's params. Dates with a format in entrys[2] are wrapped in to_date.
 */
package cn.nortavik.core.db.sqlparser;

import cn.nortavik.core.db.SqlStatement;

public class DB2SqlInnerParse implements SqlInnerParseInterface {

	public String parse(SqlStatement ret,String sql,String regEx,String[] entrys,String val) {
		return _parse(ret,sql,regEx,entrys,val);
	}
	
	private String _parse(SqlStatement ret,String sql,String regEx,String[] entrys,String val) {
		String dataType = "varchar";
		// entrys[1] names the type, and varchar is used when it is absent.
		if(entrys.length>1) {
			dataType = entrys[1];
		}
		
		ret.addParam(val);
		if("date".equalsIgnoreCase(dataType)) {
			if(entrys.length>2) {
				sql = sql.replaceFirst(regEx,new StringBuilder("to_date(?,'").append(entrys[2]).append("')").toString());
			}else {
				sql = sql.replaceFirst(regEx,"?");
			}
		}else {
			sql = sql.replaceFirst(regEx,"?");
		}
		
		return sql;
	}
	
}

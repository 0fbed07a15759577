/*
 * Replaces the first regEx match in the SQL with placeholders for one value and adds the bind
 * values to the statement's params in the same order. entrys[1] picks number, date or the default
 * string handling.
 */
package cn.nortavik.core.db.sqlparser;

import cn.nortavik.core.db.SqlStatement;

public class MSSqlServerSqlInnerParse implements SqlInnerParseInterface {

	public String parse(SqlStatement ret,String sql,String regEx,String[] entrys,String val) {
		return _parse(ret,sql,regEx,entrys,val);
	}
	
	private String _parse(SqlStatement ret,String sql,String regEx,String[] entrys,String val) {
		String dataType = "varchar";
		if(entrys.length>1) {
			dataType = entrys[1];
		}
		
		if("number".equalsIgnoreCase(dataType)) {
			sql = sql.replaceFirst(regEx,"?");
			ret.addParam(val);
		}else if("date".equalsIgnoreCase(dataType)) {
			ret.addParam(val);
			if(entrys.length>2) {
				// SQL Server takes the data type first and the format as a style number, e.g.
				// #d:date:112# for yyyyMMdd gives convert(datetime,?,112).
				sql = sql.replaceFirst(regEx,new StringBuilder("convert(datetime,?,").append(entrys[2]).append(")").toString());
			}else {
				sql = sql.replaceFirst(regEx,"?");
			}
		}else {//字符串按600长度分段绑定，再用+拼接
			String replace = "?";
			boolean isFirst = true;
			while(true) {
				if(!isFirst) {
					replace = new StringBuilder(replace).append("+?").toString();
				}else {
					isFirst = false;
				}
				
				// E.g. a 1300-character string binds 600, 600 and 100 characters, and the
				// placeholder becomes ?+?+?. val must not be null here, since its length is read.
				if(val.length()<=600) {
					ret.addParam(val);
					break;
				}else {
					ret.addParam(val.substring(0,600));
					val = val.substring(600);
				}
			}
			
			// replaceFirst treats regEx as a pattern and changes only the first match, so each
			// call consumes one marker.
			sql = sql.replaceFirst(regEx,replace);
		}
		
		return sql;
	}
}

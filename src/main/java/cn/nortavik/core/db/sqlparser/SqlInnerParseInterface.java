/*
 * Declares the per-database step that swaps one regEx match in sql for placeholders and returns
 * the new SQL.
 */
package cn.nortavik.core.db.sqlparser;

import cn.nortavik.core.db.SqlStatement;

/**
 * 数据库语句内部解析
 */
public interface SqlInnerParseInterface {
	public String parse(SqlStatement ret, String sql, String regEx, String[] entrys, String val);
}

package cn.nortavik.core.db.sqlparser;

public class SqlInnerParseFactory {
	
	private SqlInnerParseFactory() {}
	
	public static SqlInnerParseInterface getSqlInnerParse(String dbType) {
		if("oracle".equals(dbType)) {
			return new OracleSqlInnerParse();
		}else if("mssql".equals(dbType)) {
			return new MSSqlServerSqlInnerParse();
		}else if("mysql".equals(dbType)) {
			return new MysqlInnerParse();
		}else if("db2".equals(dbType)) {
			return new DB2SqlInnerParse();
		}else {//默认是oracle
			return new OracleSqlInnerParse();
		}
	}
}

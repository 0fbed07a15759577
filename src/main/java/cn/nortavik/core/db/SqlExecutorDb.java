/*
 * Runs SQL queries, updates and stored-procedure calls on connections taken from a JNDI
 * DataSource, with settings read from the XML config for a data-source id when the object is
 * built. Each call binds the values held in the shared params vector, reads every result column as
 * a string, logs the SQL with its timing, and hands a DBRunTime record to the monitor classes
 * named in config. In auto-commit mode each call opens and closes its own connection. Otherwise a
 * constructor opens one connection, stored in conn, and the caller must commit or rollback and
 * then close. On failure, dbCode and dbMsg are recorded before the error is passed to AreaErr.
 */
package cn.nortavik.core.db;

import cn.nortavik.cache.Config;
import cn.nortavik.core.Constant;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.jdom.Element;

/**
 * Instance state carries over between calls. params, sqlId and orgParams are not cleared after a
 * statement runs, so a later call binds the same values unless resetParams or setParams is used
 * first.
 */
public class SqlExecutorDb implements Serializable {
	private List<SqlExecPo> sqlExecList = new ArrayList<SqlExecPo>();
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the transaction connection opened by a constructor given false. In auto-commit mode
	 * each call replaces it and sets it back to null once the connection is closed.
	 */
	private Connection conn = null;

	/**
	 * Only the flag changes here; no connection is opened. A connection exists up front only when
	 * a constructor is given false.
	 */
	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}
	/**
	 * initDB is not rerun, so dbSourceName, dbType, maxRecord and timeOut keep the values read for
	 * the id used at construction.
	 */
	public void setDbSource(String dbSource) {
		this.dbSource = dbSource;
	}
	//是否自动提交
	private boolean autoCommit;
	//数据源id，默认"dbSource"
	private String dbSource = Constant.DEFAULT_DB_SOURCE_NAME;
	//数据源name
	private String dbSourceName = Constant.DEFAULT_DB_SOURCE_NAME;
	//最大记录
	private int maxRecord=50;
	//数据操作超时
	private int timeOut = 60;
	//数据库类型
	private String dbType=Constant.ORACLE_DB_SIGN;
	//字段大小写
	private String fieldCase = Constant.NORTAVIK_UPPERCASE;
	
	private static final String NORTAVIK_DAO_DATA_SOURCE = "/nortavik/dao/dataSource[@id='";
	
	private static final String MAX_RECORD = "maxRecord/text()";
	
	private static final String TIMEOUT = "timeOut/text()";
	
	private static final String SOURCE_NAME = "name/text()";
	
	private static final String DB_TYPE = "sourceType/text()";
	
	private static final String DB_FIELD_LOWER_CASE = "/nortavik/dao/fieldLowerCase/text()";
	
	/**
	 * The list is created again when setSqlExecList has set it to null.
	 */
	public void addSqlExec(SqlExecPo po){
		if(sqlExecList==null){
			sqlExecList = new ArrayList<SqlExecPo>();
		}
		sqlExecList.add(po);
	}
	public List<SqlExecPo> getSqlExecList() {
		return sqlExecList;
	}
	public void setSqlExecList(List<SqlExecPo> sqlExecList) {
		this.sqlExecList = sqlExecList;
	}
	// DB监控是否推送
	private boolean isSubcribe = true;
	// 原始参数集合
	private DataMap orgParams = new DataMap();
	// PreparedStatement的参数集合
	private Vector<Object> params = new Vector<Object>();	
	// sql id
	private String sqlId;

	/**
	 * Keeps the caller's vector itself, so a later addParams or resetParams changes that same
	 * vector.
	 */
	public void setParams(Vector<Object> params) {
		this.params = params;
	}
	public void resetParams(){
		params.clear();
	}
	public void addParams(Object object){
		params.add(object);
	}
	public int getMaxRecord() {
		return maxRecord;
	}
	/**
	 * A negative value is stored as 0. Passed to setMaxRows, 0 means no row cap, so
	 * setMaxRecord(-5) lifts the default limit of 50.
	 */
	public void setMaxRecord(int maxRecord) {
		if(maxRecord<0){
			this.maxRecord = 0;
		}
		else
		{
			this.maxRecord = maxRecord;
		}
	}
	/**
	 * 数据库返回结果集的数据库操作代码
	 */
	private int dbCode = 0;
	/**
	 * 数据库返回结果集的数据库操作信息
	 */
	private String dbMsg = "";
	
	/**
	 * 获取数据库操作代码
	 * @return 数据库操作代码
	 */
	public int getDbCode() {
		return dbCode;
	}

	/**
	 * 获取数据库操作信息
	 * @return 数据库操作信息
	 */
	public String getDbMsg() {
		return dbMsg;
	}

	/**
	 * 忽略数据库代码和操作信息
	 */
	public void acceptDbError() {
		// dbCode and dbMsg are written only on failure paths and never reset on success, so an old
		// error stays visible until this is called.
		this.dbCode = 0;
		this.dbMsg = "";
	}

	/**
	 * 数据库类构造函数
	 * 
	 */
	public SqlExecutorDb() {
		// Uses auto-commit, so no connection is held between calls.
		initDB();
		this.autoCommit = true;
	}

	/**
	 * 数据库类构造函数
	 * 
	 * @param ac
	 *            自动提交标记
	 */
	public SqlExecutorDb(boolean ac) {
		// With ac false, one connection is opened now and shared by every call until close.
		initDB();
		this.autoCommit = ac;
		if (!autoCommit) {
			conn = getConnection();
		}
	}

	/**
	 * 数据库类构造函数
	 * 
	 * @param dbSource
	 *            数据库链接全局参数id
	 */
	public SqlExecutorDb(String dbSource) {
		// The id must be set before initDB, because initDB builds its config lookup from it.
		this.dbSource = dbSource;
		initDB();
		this.autoCommit = true;
	}

	/**
	 * 数据库类构造函数
	 * 
	 * 
	 * @param dbSource
	 *            数据库链接全局参数id
	 * @param ac
	 *            自动提交标记
	 */
	public SqlExecutorDb(String dbSource, boolean ac) {
		this.dbSource = dbSource;
		initDB();
		this.autoCommit = ac;
		if (!autoCommit) {
			conn = getConnection();
		}
	}

	private void initDB() {
		if (dbSource == null || dbSource.equals("")) {
			dbSource = Constant.DEFAULT_DB_SOURCE_NAME;
		}
		// 读取配置
		Element element = (Element) Config.xpathGetNode(NORTAVIK_DAO_DATA_SOURCE + dbSource + "']");
		if (element != null) {
			dbSourceName = Config.xpathVal(element,SOURCE_NAME, Constant.DEFAULT_DB_SOURCE_NAME);
			dbType = Config.xpathVal(element, DB_TYPE, Constant.ORACLE_DB_SIGN);
			maxRecord =Integer.parseInt(Config.xpathVal(element, MAX_RECORD, "50"));
			timeOut =Integer.parseInt(Config.xpathVal(element, TIMEOUT, "60"));
		}
		// Only the value "false", in any case, keeps upper case. Any other value, including an
		// empty one, switches to lower case. NORTAVIK_UPPERCASE leaves column names unchanged.
		String fieldLowerCase= Config.xpathVal(DB_FIELD_LOWER_CASE, "false");
		if("false".equalsIgnoreCase(fieldLowerCase)){
			this.setFieldCase(Constant.NORTAVIK_UPPERCASE);
		}
		else{
			this.setFieldCase(Constant.NORTAVIK_LOWERCASE);
		}
	}
	
	/**
	 * Log.print is called first, even when e is null. The detailed message, the monitor push and
	 * the clearing of sqlId happen only when info logging is enabled, so with it disabled sqlId
	 * carries over to the next statement.
	 */
	private void logSqlData(String headInfo ,String sql,Vector<Object> params,long sTime,int rows, Throwable e ){
		Log.print("数据库执行错误【error】", e);
		if(Log.getLogger().isInfoEnabled()){
			String info = (e==null? "执行" : "数据库SQL错误") + headInfo + " [" + sqlId + "] [" + sql + " ]";
			String infoParams = "";
			if(params==null ||params.size() == 0 ){
				 infoParams = headInfo	+ "参数共0个 ";
			}
			else {
				 infoParams =  headInfo	+ "参数共"+params.size()+"个: ";
				Object obj;
				for (int k = 0; k < params.size(); k++) {
					obj = params.elementAt(k);
					infoParams = infoParams + "[" + obj + "]";
				}
			}	
			info = info + infoParams;
			
			// The end time is taken here, so the measured duration includes reading the whole
			// result set.
			long endTime =  System.currentTimeMillis();
			long runTime = endTime - sTime;
			String sTimeStr = runTime/1000 + "";
			// Seconds come from integer division. 2500 ms shows as 2, and 12345 ms gives 12, which
			// is above 9 and shows the fixed marker instead.
			if(runTime/1000 > 9){
				sTimeStr = "大于9";
			}
			info = info + " 处理笔数 ： [" + rows + "] " 
								+ "执行时间：[" + sTimeStr + "秒("
								+ runTime + "毫秒)" + "]";
			if (e == null) {
				Log.sqlPrint(info);				
			}
			else{
				Log.sqlError(info);
			}
			// push db info to monitor client
			if(isSubcribe){
				DBRunTime rt = new DBRunTime();
				rt.setDbCode(dbCode);
				rt.setDbMsg(dbMsg);
				rt.setEndTime(endTime);
				rt.setParams(orgParams);
				rt.setRows(rows);
				rt.setSql(sql);
				rt.setSqlId(sqlId);
				rt.setStartTime(sTime);
				pushMonitor(rt);
			}
			// init sql id for next sql || proc
			sqlId = "";
		}
	}
	/**
	 * 本方法执行一条查询SQL语句，将查询到的结果集以二维Vector形式返回，并记录日志
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交。 若设置了最大返回结果集，则只取到这一数目。
	 * 
	 * @param sql
	 *            String :查询sql语句
	 * @return Vector<Vector<Object>> :查询结果集
	 */
	public Vector<Vector<Object>> queryToVec(String sql) {
		return _queryToVec(sql);
	}

	/**
	 * Returns bare rows of string values without column names. v.size() is the row count passed to
	 * the log.
	 */
	private Vector<Vector<Object>> _queryToVec(String sql) {
		long sTime = System.currentTimeMillis();
		Vector<Vector<Object>> v = new Vector<Vector<Object>>();
		PreparedStatement preStmt = null;
		try {
			// In auto-commit mode a fresh connection replaces conn. Otherwise the constructor's
			// connection is reused, and setAutoCommit is reapplied on every call.
			if (autoCommit) {
				conn = getConnection();
			}
			conn.setAutoCommit(autoCommit);
			preStmt = conn.prepareStatement(sql);
			// Rows are capped at maxRecord, 50 unless config or setMaxRecord changes it, so larger
			// results are cut off without any error.
			preStmt.setMaxRows(maxRecord);
			preStmt.setQueryTimeout(timeOut);
			setSqlParameter(preStmt,params);
			ResultSet rs = preStmt.executeQuery();
			if (!v.isEmpty()) { // 如果Vector中已经存在内容
				v.removeAllElements();
			}
			String cName = "";
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount(); // 获取列数
			Vector<Object> row; // 结果记录
			while (rs.next()) {
				row = new Vector<Object>();
				for (int i = 1; i <= numCols; i++) {
					// Each value is read with getString, and SQL NULL becomes an empty string, so
					// callers cannot tell NULL from an empty value.
					cName = rs.getString(i);
					if (cName == null) {
						cName = "";
					} else {
						int type = rsmd.getColumnType(i);
						// Date and time values are cut to 19 characters. A value shaped like
						// yyyy-MM-dd HH:mm:ss.S (21 characters) loses its fractional seconds.
						if (type == Types.TIMESTAMP || type == Types.DATE
								|| type == Types.TIME)
							if (cName.length() > 19) {
								cName = cName.substring(0, 19);
							}
					}
					row.addElement(cName);
				}
				v.addElement(row);
			}
			rs.close();
			preStmt.close();
			logSqlData( "SQL", sql, params,  sTime, v.size(), null);
		} catch (Throwable e) {
			// A driver error keeps its vendor code. Any other throwable is marked with -999999.
			if (e instanceof SQLException) {
				dbCode = ((SQLException) e).getErrorCode();
			} else {
				dbCode = -999999;
			}
			dbMsg = e.getMessage();
			logSqlData( "SQL", sql, params,  sTime, 0, e);
			AreaErr.dbRaise("eDb0001", dbCode + "", dbMsg, e);
		} finally {
			try {
				// A statement left open by a failure is closed here; closing it twice does nothing.
				if (preStmt != null) {
					preStmt.close();
				}
				if (autoCommit && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Throwable e1) {
				// A failure while closing is logged with the current row count and raised under
				// the same error key as a query failure.
				logSqlData( "SQL", sql, params,  sTime, v.size(), e1);
				AreaErr.dbRaise("eDb0001", dbCode + "", dbMsg, e1);
			}
		}
		return v;
	}

	/**
	 * 本方法执行一条查询SQL语句，将查询到的结果集以DataTable形式返回,并记录日志
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交。 若设置了最大返回结果集，则只取到这一数目。
	 * 
	 * @param sql
	 *            String :查询sql语句
	 * @return DataTable :查询结果集
	 */
	public DataTable query(String sql) {
		return _query(sql);
	}

	/**
	 * Builds a DataTable with one row per result row, keyed by column label.
	 */
	private DataTable _query(String sql) {
		long sTime = System.currentTimeMillis();
		DataTable table = new DataTable();
		PreparedStatement preStmt = null;
		try {
			if (autoCommit) {
				conn = getConnection();
			}
			conn.setAutoCommit(autoCommit);
			preStmt = conn.prepareStatement(sql);
			preStmt.setMaxRows(maxRecord);
			preStmt.setQueryTimeout(timeOut);
			setSqlParameter(preStmt,params);
			ResultSet rs = preStmt.executeQuery();
			String cName = "";
			String value = "";
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount(); // 获取列数
			while (rs.next()) {
				table.addRow();
				for (int i = 1; i <= numCols; i++) {
					// getColumnLabel returns an SQL alias when one is given. With fieldCase set to
					// lower case, "USER_ID" is stored as "user_id".
					cName = rsmd.getColumnLabel(i);
					if (Constant.NORTAVIK_LOWERCASE.equals(fieldCase)) {
						cName = cName.toLowerCase();
					}
					value = rs.getString(i);
					if (value == null) {
						value = "";
					} else {
						int type = rsmd.getColumnType(i);
						if (type == Types.TIMESTAMP || type == Types.DATE
								|| type == Types.TIME) {
							if (value.length() > 19) {
								value = value.substring(0, 19);
							}
						}
					}
					table.setValueLast(cName, value);
				}
			}
			rs.close();
			preStmt.close();
			logSqlData( "SQL", sql, params,  sTime, table.getRowCount(), null);
		} catch (Throwable e) {
			if (e instanceof SQLException) {
				dbCode = ((SQLException) e).getErrorCode();
			} else {
				dbCode = -999999;
			}
			dbMsg = e.getMessage();
			logSqlData( "SQL", sql, params,  sTime, 0, e);
			// An AppRunException is rethrown as it is rather than passed to dbRaise.
			if(e instanceof AppRunException){
				// sql错误已经打印日志
				throw (AppRunException)e;
			}
			else
			{
				AreaErr.dbRaise("eDb0001", dbCode + "", dbMsg, e);
			}
		} finally {
			try {
				// A statement left open by a failure is closed here; closing it twice does nothing.
				if (preStmt != null) {
					preStmt.close();
				}
				if (autoCommit && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Throwable e) {
				// Unlike _queryToVec, a failure while closing is only logged here.
				logSqlData( "SQL", sql, params,  sTime, table.getRowCount(), e);
			}
		}
		return table;
	}

	/**
	 * 本方法执行一条查询SQL语句，将查询到的结果集以DataTable形式返回
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交。 若设置了最大返回结果集，则只取到这一数目。
	 * 
	 * @param statement
	 *            SqlStatement :sql语句语句
	 * @return DataTable :查询结果集
	 */
	public DataTable query(SqlStatement statement) {
		// Copies the statement's id, original parameters and bound values into instance state
		// before running. They remain after the call.
		sqlId = statement.getSqlId();
		orgParams = statement.getOrgParams();
		setParams(statement.getParams());	
		return query(statement.getSql());
	}

	/**
	 * 执行更新语句并记录日志，返回更新条数（负数出错）
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交
	 * 
	 * @param sql
	 *            String :一条sql语句
	 * @return int 更新条数（负数出错）
	 */
	public int update(String sql) {
		// Returns the affected row count, not a generated key.
		return update(sql, false);
	}

	/**
	 * 执行更新语句并记录日志
	 * 
	 * @param statement
	 *            SqlStatement :sql语句
	 * @return int 更新条数
	 */
	public int update(SqlStatement statement) {
		sqlId = statement.getSqlId();
		orgParams = statement.getOrgParams();
		setParams(statement.getParams());	
		return update(statement.getSql());
	}


	/**
	 * 执行更新语句并记录日志，返回自动生成的主键
	 * 
	 * @param statement
	 *            SqlStatement :sql语句
	 * @param returnGenerateKey
	 *            boolean : 主键自动生成标记
	 * @return int 自动生成的主键
	 */
	protected int update(SqlStatement statement, boolean returnGenerateKey) {
		// Passes true to the private update whatever returnGenerateKey holds, so the result is a
		// generated key.
		sqlId = statement.getSqlId();
		orgParams = statement.getOrgParams();
		setParams(statement.getParams());	
		return update(statement.getSql(),true);
	}
	/**
	 * With returnGenerateKey, the result is the first column of the first generated-key row, read
	 * as an int, or 0 when the driver returns no rows. Otherwise the result is executeUpdate's row
	 * count.
	 */
	private int update(String sql, boolean returnGenerateKey) {
		long sTime = System.currentTimeMillis();
		int count = 0;
		PreparedStatement preStmt = null;
		try {
			if (autoCommit) {
				conn = getConnection();
			}
			conn.setAutoCommit(autoCommit);
			if (returnGenerateKey) {
				// 返回自动生成的主键
				preStmt = conn.prepareStatement(sql,
						Statement.RETURN_GENERATED_KEYS);
			} else {
				preStmt = conn.prepareStatement(sql);
			}
			preStmt.setMaxRows(maxRecord);
			preStmt.setQueryTimeout(timeOut);
			setSqlParameter(preStmt,params);
			if (returnGenerateKey) {
				preStmt.executeUpdate();
				ResultSet retKey = preStmt.getGeneratedKeys();
				if (retKey.next()) {
					count = retKey.getInt(1);
				}
				if (retKey != null) {
					retKey.close();
				}
			} else {
				count = preStmt.executeUpdate();
			}
			// On success, an auto-commit connection is closed here and set to null, so the finally
			// block skips it.
			if (autoCommit && conn != null) {
				preStmt.close();
				conn.close();
				conn = null;
			} else {
				preStmt.close();
			}
			logSqlData( "SQL", sql, params,  sTime, count, null);
		} catch (Throwable e) {
			// Set before logging so a failed update is logged with -1 rows, and its error code
			// and message.
			count = -1;
			if (e instanceof SQLException) {
				dbCode = ((SQLException) e).getErrorCode();
			} else {
				dbCode = -999999;
			}
			dbMsg = e.getMessage();
			logSqlData( "SQL", sql, params,  sTime, count, e);
			// Updates are raised under a different error key from queries.
			AreaErr.dbRaise("eDb0002", dbCode + "", dbMsg, e);
		} finally {
			try {
				// A statement left open by a failure is closed here; closing it twice does nothing.
				if (preStmt != null) {
					preStmt.close();
				}
				if (autoCommit && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Throwable e) {
			}
		}
		return count;
	}

	/**
	 * 本方法调用一个数据库存储过程并记录日志
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交
	 * 
	 * @param proName
	 *            String 存储过程名，具体写法请见Jdbc或Jtds所支持的写法
	 * @param in
	 *            Vector<Object> 入参向量
	 * @param out
	 *            Vector<Object> 出参向量
	 * @return int
	 */
	public int proc(String proName, Vector<Object> in, Vector<Object> out) {
		return _proc(proName, in, out);
	}

	/**
	 * Builds the JDBC escape call from the vector sizes. For "pkg.p" with 2 in values and 1 out
	 * value, the call is "{ call pkg.p(?,?,?) }".
	 */
	private int _proc(String proName, Vector<Object> in, Vector<Object> out) {
		long sTime = System.currentTimeMillis();
		try {
			CallableStatement stmt = null;
			String command = "";
			StringBuffer bf = new StringBuffer();
			if (autoCommit) {
				conn = getConnection();
			}
			conn.setAutoCommit(autoCommit);
			bf.append(proName);
			bf.append("(");
			int inSize = 0;
			if (in != null) {
				inSize = in.size();
				for (int i = 0; i < inSize; i++) {
					if (i == 0) {
						bf.append("?");
					} else {
						bf.append(",?");
					}
				}
			}
			int outSize = 0;
			if (out != null) {
				outSize = out.size();
				for (int i = 0; i < outSize; i++) {

					// The first out placeholder goes without a leading comma only when there are
					// no in placeholders ahead of it.
					if (i == 0 && inSize == 0) {
						bf.append("?");
					} else {
						bf.append(",?");
					}

				}
			}
			bf.append(")");
			command = bf.toString();
			stmt = conn.prepareCall("{ call " + command + " }");
			// In values are bound and out parameters registered before execute, in the same
			// position order as the placeholders.
			setProParameter(stmt, in, out);
			stmt.setMaxRows(maxRecord);
			stmt.setQueryTimeout(timeOut);
			stmt.execute();
			Object obj;
			// Out parameters follow the inputs. With 2 in values, the first out value is read from
			// position 3.
			int pos = inSize + 1; // 参数开始序号
			ResultSet rs;
			String value = null;
			for (int i = 0; i < outSize; i++) {
				obj = out.elementAt(i);
				try {
					// The type of each out element decides how it is read. A Vector has rows
					// appended to it, a DataTable has rows added, and any other element is
					// replaced in out by its string value. The caller reads the results from the
					// vectors it passed in.
					if (obj instanceof Vector) {
						// 装载到一个二维向量中
						rs = (ResultSet) stmt.getObject(pos);
						Vector<Object> table = (Vector<Object>) obj;
						ResultSetMetaData rsmd = rs.getMetaData();
						int numCols = rsmd.getColumnCount(); // 获取列数
						Vector<String> row; // 结果记录
						while (rs.next()) {
							row = new Vector<String>();
							for (int k = 1; k <= numCols; k++) {
								value = rs.getString(k);
								if (value == null) {
									value = "";
								} else {
									int type = rsmd.getColumnType(k);
									if (type == Types.TIMESTAMP
											|| type == Types.DATE
											|| type == Types.TIME)
										if (value.length() > 19) {
											value = value.substring(0, 19);
										}
								}
								row.addElement(value);
							}
							table.addElement(row);
						}
						rs.close();
					} else if (obj instanceof DataTable) {
						// 装载到DataTable中
						rs = (ResultSet) stmt.getObject(pos);
						DataTable table = (DataTable) obj;
						ResultSetMetaData rsmd = rs.getMetaData();
						int numCols = rsmd.getColumnCount(); // 获取列数
						String cName = "";
						while (rs.next()) {
							table.addRow();
							for (int k = 1; k <= numCols; k++) {
								// Unlike _query, the key here comes from getColumnName, not the
								// column label.
								cName = rsmd.getColumnName(k);
								if (Constant.NORTAVIK_LOWERCASE.equals(fieldCase)) {
									cName = cName.toLowerCase();
								}
								value = rs.getString(k);
								if (value == null) {
									value = "";
								} else {
									int type = rsmd.getColumnType(k);
									if (type == Types.TIMESTAMP
											|| type == Types.DATE
											|| type == Types.TIME)
										if (value.length() > 19) {
											value = value.substring(0, 19);
										}
								}
								table.setValueLast(cName, value);
							}
						}
						rs.close();
					} else {
						// 装载到串中
						value = stmt.getString(pos);
						if (value == null) {
							value = "";
						} else {
							// For scalar outputs, the date check uses the runtime class of
							// getObject, since no column metadata is available.
							Object o = stmt.getObject(pos);
							String type = o.getClass().getName();
							if (type.equalsIgnoreCase("java.sql.Timestamp")
									|| type.equalsIgnoreCase("java.sql.Time")
									|| type.equalsIgnoreCase("java.sql.Date"))
								if (value.length() > 19) {
									value = value.substring(0, 19);
								}
						}
						out.setElementAt(value, i);
					}
				} catch (Throwable e) {
					if (e instanceof SQLException) {
						dbCode = ((SQLException) e).getErrorCode();
					} else {
						dbCode = -999999;
					}
					dbMsg = e.getMessage();
					// The position of the failing parameter goes with the error.
					AreaErr.dbRaise("eDb0005", dbCode + "", dbMsg, e,pos+"");
				}
				pos++;
			}
			stmt.close();
			// The procedure is logged with 0 rows. The failure path below records the error but
			// does not log the SQL.
			logSqlData( "存储过程", proName, in,  sTime, 0, null);
		} catch (Throwable e) {
			if (e instanceof SQLException) {
				dbCode = ((SQLException) e).getErrorCode();
			} else {
				dbCode = -999999;
			}
			dbMsg = e.getMessage();
			AreaErr.dbRaise("eDb0008", dbCode + "", dbMsg, e);
		} finally {
			try {
				if (autoCommit && conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Throwable e) {
			}
		}
		// The result is 0 whenever the method returns normally.
		return 0;
	}

	/**
	 * 调用一个数据库存储过程并记录日志
	 * 若在构造方法中设定了自动提交，则本方法在执行结束后会自动提交，否则需要调用commit手工提交
	 * 
	 * @param statement
	 *            SqlStatement 存储过程语句，具体写法请见Jdbc或Jtds所支持的写法
	 * @return int
	 */
	public int proc(SqlStatement statement) {
		// Unlike query and update, the params field is left alone. The in and out vectors go
		// straight to proc, and logging shows the in vector.
		sqlId = statement.getSqlId();
		orgParams = statement.getOrgParams();
		return proc(statement.getSql(),statement.getParams(),statement.getOutParams());
	}
	
	/**
	 * 提交数据库操作
	 * 
	 * @return boolean 提交成功返回true，否则返回false。
	 * 
	 */
	public boolean commit() {
		// On an auto-commit instance conn is null between calls, so the resulting exception is
		// caught and false is returned.
		try {
			conn.commit();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 回滚数据库操作
	 * 
	 * @return boolean 回滚成功返回true，否则返回false。
	 */
	public boolean rollback() {
		try {
			conn.rollback();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * 回滚未提交的操作并关闭连接
	 */

	public void close() {
		// Uncommitted work is rolled back before closing, so commit must be called first to keep
		// changes. Errors are ignored, and conn is not set to null.
		if (conn != null) {
			try {
				conn.rollback();
				conn.close();
			} catch (Throwable e) {
			}
		}
	}

	@Override
	protected void finalize() {
		close();
	}
	/**
	 * 
	 * 从数据源获取数据库连接
	 */
	private Connection getConnection() {
		// The JNDI lookup uses dbSourceName, the configured "name" value, not the dbSource id. A
		// lookup or connection failure is raised under its own key.
		Connection conn = null;
		try {
			Context ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(dbSourceName);
			conn = ds.getConnection();
		} catch (Throwable e) {
			if (e instanceof SQLException) {
				dbCode = ((SQLException) e).getErrorCode();
			} else {
				dbCode = -999999;
			}
			dbMsg = e.getMessage();
			AreaErr.dbRaise("eDb0006", dbCode + "", dbMsg, e);
		}
		return conn;
	}
	@Deprecated
	public Connection genBatConnection() {
		return getConnection();
	}
	/**
	 * Binds values by Java type at positions starting at 1. String, Long, java.sql.Date, Integer,
	 * Float and Double are accepted; any other type goes to eDb0004. A null element goes to
	 * eDb0003 with its position, so SQL NULL cannot be bound this way. A null vector binds nothing
	 * and returns 0.
	 */
	private int setSqlParameter(PreparedStatement preStmt , Vector<Object> params){
		if(params == null){
			return 0;
		}
		int size = params.size();
		Object obj;
		for (int i = 0; i < size; i++) {
			obj = params.elementAt(i);
			if(obj == null){
				AreaErr.raise("eDb0003",(i+1)+"");
			}
			try {
				if(obj instanceof String){
					preStmt.setString(i+1, (String)obj);
				}
				else if(obj instanceof Long){
					preStmt.setLong(i+1, (Long)obj);
				}
				else if(obj instanceof Date){
					preStmt.setDate(i+1, (Date)obj);
				}
				else if(obj instanceof Integer){
					preStmt.setInt(i+1, (Integer)obj);
				}
				else if(obj instanceof Float){
					preStmt.setFloat(i+1, (Float)obj);
				}
				else if(obj instanceof Double){
					preStmt.setDouble(i+1, (Double)obj);
				}
				else {
					AreaErr.raise("eDb0004",obj.getClass().getName());
				}
			} catch (Throwable e) {
				if (e instanceof SQLException) {
					dbCode =((SQLException)e).getErrorCode(); 
				}
				else
				{
					dbCode = -999999;
				}
				dbMsg = e.getMessage();
				AreaErr.dbRaise("eDb0005", dbCode + "", dbMsg, e,(i+1)+"");
			}
		}
		return size;
	}
	/**
	 * Out parameters are registered right after the inputs. With 2 in values and 3 out values,
	 * they go at positions 3, 4 and 5, and the method returns 5.
	 */
	private int setProParameter(CallableStatement callStmt ,Vector<Object> in, Vector<Object> out){
		int num = setSqlParameter(callStmt,in);
		if(out == null){
			return num;
		}
		int size = out.size();
		Object obj;
		for (int i = 0; i < size; i++) {
			obj = out.elementAt(i);
			if(obj == null){
				AreaErr.raise("eDb0007",(i+num+1)+"");
			}
			try {
				if(obj instanceof String){
					callStmt.registerOutParameter(i+num+1, Types.VARCHAR);
				}
				else if(obj instanceof Long){
					callStmt.registerOutParameter(i+num+1, Types.BIGINT);
				}
				else if(obj instanceof Date){
					callStmt.registerOutParameter(i+num+1, Types.TIMESTAMP);
				}
				else if(obj instanceof Integer){
					callStmt.registerOutParameter(i+num+1, Types.INTEGER);
				}
				else if(obj instanceof Float){
					callStmt.registerOutParameter(i+num+1, Types.REAL);
				}
				else if(obj instanceof Double){
					callStmt.registerOutParameter(i+num+1, Types.DOUBLE);
				}
				else if(obj instanceof Vector){
					// -10: Oracle游标类型
					callStmt.registerOutParameter(i+num+1, -10);
				}
				else if(obj instanceof DataTable){
					// -10: Oracle游标类型
					callStmt.registerOutParameter(i+num+1, -10);
				}
				else {
					AreaErr.raise("eDb0007",(i+num+1)+"");
				}
			} catch (Throwable e) {
				if (e instanceof SQLException) {
					dbCode =((SQLException)e).getErrorCode(); 
				}
				else
				{
					dbCode = -999999;
				}
				dbMsg = e.getMessage();
				AreaErr.dbRaise("eDb0004", dbCode + "", dbMsg, e,(i+num+1)+"");
			}
		}
		return num + size;
	}
	public boolean isAutoCommit() {
		return autoCommit;
	}
	public int getTimeOut() {
		return timeOut;
	}
	/**
	 * The value is in seconds, as setQueryTimeout takes it, and 0 means no limit.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public String getDbSource() {
		return dbSource;
	}
	public String getFieldCase() {
		return fieldCase;
	}
	/**
	 * Only NORTAVIK_LOWERCASE changes anything. Any other value keeps column names as the driver
	 * returns them.
	 */
	public void setFieldCase(String fieldCase) {
		this.fieldCase = fieldCase;
	}
	public String getDbType() {
		return dbType;
	}
	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Class names are read from config on every statement, and a new instance of each is made by
	 * reflection. Any failure is only logged, and it also stops the loop, so the remaining classes
	 * are not called.
	 */
	private void pushMonitor(DBRunTime rt) {
		try {
			List<Element> classes = Config.xpathGetNodes("/nortavik/monitor/db/class");
			if(classes!=null){
				for (Element clazz : classes) {
					String className= clazz.getTextTrim();
					if(Tools.isStrEmpty(className)){
						continue;
					}
					DBSubscribe subscriber = (DBSubscribe) (Class
							.forName(className).newInstance());
					subscriber.sqlComplated(rt);
				}	
			}
		} catch (Throwable e) {
			Log.sqlPrint("推送db监控信息异常", e);
		}
	}
	public boolean isSubcribe() {
		return isSubcribe;
	}
	/**
	 * Set false to skip the monitor push in logSqlData.
	 */
	public void setSubcribe(boolean isSubcribe) {
		this.isSubcribe = isSubcribe;
	}
}

/*
 * Shared string keys and flags used across the framework. One example is the context key that
 * carries a controller command: DefaultSessionCache compares that command with the
 * session-invalidate value, ignoring case, and skips saving when they match.
 */
package cn.nortavik.core;

public class Constant {
   //交易id
   public static final String NORTAVIK_TRADE_ID = "tradeId";
   
   //SQL类型
   public static enum sqlType{
      /**
       * The enum constants are lower case, so valueOf needs lower-case text, as in
       * sqlType.valueOf("select").
       */
      select,update,procedure
   }

   //SESSION中数据区的名子
   public static final String NORTAVIK_SESSION_DATAAREA = "NORTAVIK_SESSION_DATAAREA";
   //theadLocal中AreaContext对象的标签名
   public static final String NORTAVIK_AREA_CONTEXT  = "ctx";
   //theadLocal中ip的标签名
   public static final String NORTAVIK_REQUEST_IP = "NORTAVIK_REQUEST_IP";
   //用户行为命令
   public static final String NORTAVIK_CONTROLLER_COMMAND = "NORTAVIK_CONTROLLER_COMMAND";
   //SESSION 作废
   public static final String NORTAVIK_COMMAND_CHANNEL_SESSION_INVALIDATE = "NORTAVIK_COMMAND_CHANNEL_SESSION_INVALIDATE";
   //用户注销
   public static final String NORTAVIK_COMMAND_USER_LOGOUT = "NORTAVIK_COMMAND_USER_LOGOUT";
   //转换大小写的标识
   public static final String NORTAVIK_UPPERCASE = "NORTAVIK_UPPERCASE";
   public static final String NORTAVIK_LOWERCASE = "NORTAVIK_LOWERCASE";
   //缺省的数据源名称
   public static final String DEFAULT_DB_SOURCE_NAME = "dbSource";
   
   //不同数据库的标识
   public static final String ORACLE_DB_SIGN = "oracle";
   /**
    * The database identifiers are plain lower-case strings.
    */
   public static final String MSSQL_DB_SIGN = "mssql";
   public static final String MYSQL_DB_SIGN = "mysql";
   public static final String DB2_DB_SIGN = "db2";
   
   
}

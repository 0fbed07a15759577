/*
 * Per-thread logging settings read by Log: prefix and on/off switch, the logger name and its
 * fallback, line-splitting modes for messages and stack traces, and SQL log levels. The
 * constructor reads the default logger name from the configuration and uses it for both logger
 * names, so every new instance, including clones, does that lookup.
 */
package cn.nortavik.pub;

import cn.nortavik.cache.Config;

import org.apache.log4j.Priority;

/**
 * prefix ,canPrint 前缀和开关都是
 * 打印方式 （printOneLine-stackTraceOneLine） 打印是如何分行（\r\n），堆栈异常时打印一行还是堆栈内分行
 * 
 * SQLlog 打印 fileLogger 设置log文件名 defaultFileLogger 错误时 切换到正常日志文件
 */
public class LogOption {
    private String prefix = "";

    private boolean canPrint = true;

    private String fileLogger = "";

    private String defaultFileLogger = "";

    /**
     * Controls ordinary messages; Log swaps it to stackTraceOneLine only while a stack trace is
     * printed.
     */
    private boolean printOneLine = true;

    private boolean stackTraceOneLine = true;

    private  Priority sqlLogPrintLevel =Priority.INFO;
    private  Priority sqlLogErrorLevel =Priority.ERROR;
    final static String NORTAVIK_DEFAULT_LOG = "/nortavik/log/defaultLogger/text()";
	
	public LogOption (){
		
	String	s=Config.xpathVal(NORTAVIK_DEFAULT_LOG);
	fileLogger=s;
	defaultFileLogger=s;
	}
		
    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public boolean isCanPrint() {
        return canPrint;
    }

    public void setCanPrint(boolean canPrint) {
        this.canPrint = canPrint;
    }

    public String getFileLogger() {
        return fileLogger;
    }

    public void setFileLogger(String fileLogger) {
        this.fileLogger = fileLogger;
    }

    public String getDefaultFileLogger() {
        return defaultFileLogger;
    }

    public void setDefaultFileLogger(String defaultFileLogger) {
        this.defaultFileLogger = defaultFileLogger;
    }

    public boolean isPrintOneLine() {
        return printOneLine;
    }

    public void setPrintOneLine(boolean printOneLine) {
        this.printOneLine = printOneLine;
    }

    public boolean isStackTraceOneLine() {
        return stackTraceOneLine;
    }

    public void setStackTraceOneLine(boolean stackTraceOneLine) {
        this.stackTraceOneLine = stackTraceOneLine;
    }


	public Priority getSqlLogPrintLevel() {
		return sqlLogPrintLevel;
	}

	/**
	 * Matching is exact and case-sensitive, so "WARN", "Warn" or null all fall through to INFO.
	 */
	public void setSqlLogPrintLevel(String strSqlLogPrintLevel) {
		if("error".equals(strSqlLogPrintLevel))
			this.sqlLogPrintLevel = Priority.ERROR;
		else if("fatal".equals(strSqlLogPrintLevel))
			this.sqlLogPrintLevel = Priority.FATAL;
		else if("warn".equals(strSqlLogPrintLevel))
			this.sqlLogPrintLevel = Priority.WARN;
		else if("debug".equals(strSqlLogPrintLevel))
			this.sqlLogPrintLevel = Priority.DEBUG;
		else 
			this.sqlLogPrintLevel = Priority.INFO;
	}
    public Priority getSqlLogErrorLevel() {
		return sqlLogErrorLevel;
	}

	/**
	 * Same mapping as the print level, but unmatched input, such as "Error" or null, becomes
	 * ERROR.
	 */
	public void setSqlLogErrorLevel(String strSqlLogErrorLevel) {
		if("info".equals(strSqlLogErrorLevel))
			this.sqlLogErrorLevel = Priority.INFO;
		else if("fatal".equals(strSqlLogErrorLevel))
			this.sqlLogErrorLevel = Priority.FATAL;
		else if("warn".equals(strSqlLogErrorLevel))
			this.sqlLogErrorLevel = Priority.WARN;
		else if("debug".equals(strSqlLogErrorLevel))
			this.sqlLogErrorLevel = Priority.DEBUG;
		else 
			this.sqlLogErrorLevel = Priority.ERROR;
	 
	}
	 
 
	/**
	 * Copies the switch, prefix and fallback name and appends the suffix to the logger name, e.g.
	 * "app" with "_sql" gives "app_sql"; the line modes and SQL levels are not copied and keep the
	 * constructor defaults.
	 */
	public LogOption cloneWithSuffix(String suffix) { 
	        LogOption option=new LogOption();
	        option.setCanPrint(canPrint);
	        option.setPrefix(prefix);
	        option.setDefaultFileLogger(defaultFileLogger);
	        option.setFileLogger(this.fileLogger+suffix);
	        return option;
	}

}

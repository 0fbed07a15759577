/*
 * Runtime exception that carries an error code and a message looked up in AreaErr's error table
 * from that code and its arguments, plus an optional database error code and message, an inner
 * message for logs and a channel. Each coded constructor resolves the message once, when the
 * exception is built. The database variants take AreaErr's database message first and use the
 * passed text only when that lookup comes back empty. getMessage returns the resolved errMsg, and
 * toString joins all the parts into one log line.
 */
package cn.nortavik.pub;

import cn.nortavik.pub.map.AreaErr;

/**
 * 程序错误定义,继承了运行时异常,完成了根据错误提示表和错误代码显示信息的功能。
 */

public class AppRunException extends RuntimeException {
	private static final long serialVersionUID = -3409017839926862160L;// 程序编译id
	private String errCode = ""; // 错误代码
	private String errMsg = ""; // 错误信息
	private String innerMsg = ""; // 内部错误信息,写日志用
	private String dbErrCode = "";
	private String dbErrMsg = "";
	private String errChannel = "";
	private String[] errArgs;
	// 是否输出堆栈信息
	private boolean printStackTrace = true;
	
	public AppRunException() {
	}
	public AppRunException(Throwable e) {//给：initCause用
		super(e);
		try{
			initCause(e);
		}catch (Throwable er) {
			
		}
		
	}
	
	
		
	/**
	 * 以错误代码构造异常,并在errMsg中显示其错误描述.
	 * 
	 * @param errCode 错误代码
	 * @param args 错误描述中的参数
	 */
	public AppRunException(String errCode, String... args) {
		this.errCode = errCode;
		this.errArgs = args;
		// The message is fixed here, so a later setErrCode or setErrArgs does not change what
		// getMessage returns; call setMessage as well when the text must follow.
		this.errMsg = AreaErr.getErrMsg(errCode, args);
	}
	
	
	public AppRunException(String errCode,Throwable e,String... args) {
		super(e);
		this.errCode = errCode;
		this.errArgs = args;
		this.errMsg = AreaErr.getErrMsg(errCode, args);
		try{
			initCause(e);
		}catch (Throwable er) {
			
		}
		
	}
	public AppRunException(String errCode, String dbErrCode, String dbErrMsg,
			String... args) {
		this.errCode = errCode;
		this.errArgs = args;
		this.errMsg = AreaErr.getErrMsg(errCode, args);
		this.dbErrCode = dbErrCode;
		this.dbErrMsg = AreaErr.getDbErrMsg(dbErrCode, args);
		// The table entry wins over the caller's text, which is only a fallback for codes the
		// table does not know.
		if (Tools.isStrEmpty(this.dbErrMsg))
			this.dbErrMsg = dbErrMsg;
	}
	
	public AppRunException(String errCode, String dbErrCode, String dbErrMsg,
			Throwable e, String... args) {
		super(e);
		this.errCode = errCode;
		this.errArgs = args;
		this.errMsg = AreaErr.getErrMsg(errCode, args);
		this.dbErrCode = dbErrCode;
		this.dbErrMsg = AreaErr.getDbErrMsg(dbErrCode, args);
		if (Tools.isStrEmpty(this.dbErrMsg))
			this.dbErrMsg = dbErrMsg;
		
		try{
			initCause(e);
		}catch (Throwable er) {
			
		}
	}

	/**
	 * 设置错误代码.
	 * 
	 * @param errCode 错误代码
	 */
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	/**
	 * 设置错误描述中的参数.
	 * 
	 * @param errArgs 错误描述中的参数
	 */
	public void setErrArgs(String[] errArgs) {
		this.errArgs = errArgs;
	}

	public void setMessage(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * Returns errMsg rather than the cause's message, so an exception built only from a Throwable
	 * reports the initial empty errMsg.
	 */
	public String getMessage() {
		return this.errMsg;
	}

	public String toString() {
		// The database part is added in brackets only when dbErrMsg is non-empty, e.g. errMsg "X",
		// errCode "E01", innerMsg "", dbErrMsg "dup", dbErrCode "7" gives "X(E01) -- [dup(7)]".
		String s = dbErrMsg;
		if (!Tools.isStrEmpty(dbErrMsg)) {
			s = "[" + dbErrMsg + "(" + dbErrCode + ")]";
		}
		return errMsg + "(" + errCode + ") -" + innerMsg + "- " + s;
	}

	public String getErrCode() {
		return errCode;
	}

	public String getDbErrCode() {
		return dbErrCode;
	}

	public void setDbErrCode(String dbErrCode) {
		this.dbErrCode = dbErrCode;
	}

	public String getDbErrMsg() {
		return dbErrMsg;
	}

	public void setDbErrMsg(String dbErrMsg) {
		this.dbErrMsg = dbErrMsg;
	}

	public String[] getErrArgs() {
		return errArgs;
	}

	/**
	 * 这个方法由子类重载,以方便记录日志.
	 */
	public void init() {
	}

	public String getInnerMsg() {
		return innerMsg;
	}

	public void setInnerMsg(String innerMsg) {
		this.innerMsg = innerMsg;
	}

	public String getErrChannel() {
		return errChannel;
	}

	public void setErrChannel(String errChannel) {
		this.errChannel = errChannel;
	}

	public boolean isPrintStackTrace() {
		return printStackTrace;
	}

	public void setPrintStackTrace(boolean printStackTrace) {
		this.printStackTrace = printStackTrace;
	}
	
}

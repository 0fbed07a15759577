/*
 * Holds one dataCheck entry of the validform configuration as a plain bean of four fields; nothing
 * here requires regex or dataCheck to be set, so either may be null.
 */
package cn.nortavik.pub.validform;

/**
 * validform中一条dataCheck配置：datatype名称、错误信息，以及正则或校验类
 */
public class DatatypeEntry {

	private String datatype;

	private String errormsg;

	private String regex;

	private DataCheck dataCheck;

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public DataCheck getDataCheck() {
		return dataCheck;
	}

	public void setDataCheck(DataCheck dataCheck) {
		this.dataCheck = dataCheck;
	}
}

/*
 * Serializable reply from a stored procedure call: result holds the return code, zero meaning
 * success, and param carries the DataMap with any output parameters.
 */
package cn.nortavik.core.db;

import cn.nortavik.pub.map.DataMap;

import java.io.Serializable;

public class ServicePo implements Serializable {
	
	private static final long serialVersionUID = -1904666709032033789L;
	private int result;
	private DataMap param;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public DataMap getParam() {
		return param;
	}
	public void setParam(DataMap param) {
		this.param = param;
	}
	
}

/*
 * Serializable holder for a session cache's key, its parameter name and storage mode, plus client
 * and server session ids. It renders the name and key either as a hidden form input or as a URL
 * parameter, so the page sends the key back on the next request.
 */
package cn.nortavik.cache;

import java.io.Serializable;

/**
 * 前台Jsp页面，必须放置在form中记录上送后台
 * 放置方法，
 * 使用 getParamString()，将这此信息变成Request的url参数
 * 使用 getInputHiddenString()，将这此信息放入form表单
 */
public class SessionCacheClient implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after recompiling.
	 */
	private static final long serialVersionUID = -3557458183171819946L;

	/**
	 * sessionCache对象存放的key值
	 */
	private String id;

	/**
	 * sessionCache对象存放名称
	 */
	private String idName;

	/**
	 * sessionCache对象存放方式
	 */
	private String idMode;

	/**
	 * 客户端的Session标识
	 */
	private String clientJsessionID;

	/**
	 * 服务器端的Session标识
	 */
	private String serverJessionID;

	/**
	 * 是否新的Session
	 */
	private boolean startSessionEmpty = true;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdName() {
		return idName;
	}

	public void setIdName(String idName) {
		this.idName = idName;
	}

	public String getIdMode() {
		return idMode;
	}

	public void setIdMode(String idMode) {
		this.idMode = idMode;
	}

	/**
	 * String.format writes a null idName or id as the text null.
	 */
	public String getInputHiddenString() {
		return String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\" />",
				this.idName, this.id);
	}

	/**
	 * For idName sc and id 42 this gives sc=42.
	 */
	public String getParamString() {
		return String.format("%s=%s", this.idName, this.id);
	}

	public String getClientJsessionID() {
		return clientJsessionID;
	}

	public void setClientJsessionID(String clientJsessionID) {
		this.clientJsessionID = clientJsessionID;
	}

	public String getServerJessionID() {
		return serverJessionID;
	}

	public void setServerJessionID(String serverJessionID) {
		this.serverJessionID = serverJessionID;
	}

	public boolean isStartSessionEmpty() {
		return startSessionEmpty;
	}

	public void setStartSessionEmpty(boolean startSessionEmpty) {
		this.startSessionEmpty = startSessionEmpty;
	}

}

/*
 * Holds one configured trade as a plain bean: its XML configuration element, the names of a trade
 * class and method and of a check class and method, and two object plus reflective Method pairs,
 * one for the trade and one for its check. tradeId and the four names have setters but no getters
 * in this class; the element and both pairs can be read back.
 */
package cn.nortavik.core.app;

import java.lang.reflect.Method;

import org.jdom.Element;

/**
 * 交易信息：交易配置节点、交易方法和校验方法
 */
public class TradeInfo {

	private String tradeId;

	private Element tradeElement;

	private String className;

	private String methodName;

	private Object instance;

	/**
	 * Reflective handle kept beside instance; checkInstance and checkMethod below form the same
	 * kind of pair for the check.
	 */
	private Method method;

	private String checkClassName;

	private String checkMethodName;

	private Object checkInstance;

	private Method checkMethod;

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public Element getTradeElement() {
		return tradeElement;
	}

	public void setTradeElement(Element tradeElement) {
		this.tradeElement = tradeElement;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object getInstance() {
		return instance;
	}

	public void setInstance(Object instance) {
		this.instance = instance;
	}

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	public void setCheckClassName(String checkClassName) {
		this.checkClassName = checkClassName;
	}

	public void setCheckMethodName(String checkMethodName) {
		this.checkMethodName = checkMethodName;
	}

	public Object getCheckInstance() {
		return checkInstance;
	}

	public void setCheckInstance(Object checkInstance) {
		this.checkInstance = checkInstance;
	}

	public Method getCheckMethod() {
		return checkMethod;
	}

	public void setCheckMethod(Method checkMethod) {
		this.checkMethod = checkMethod;
	}
}

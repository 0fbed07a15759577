/*
 * Output area adding nothing to the inherited Area behaviour.
 */
package cn.nortavik.pub.map;

public class AreaOut extends Area {
	private static final long serialVersionUID = -4491869340925902403L;
}

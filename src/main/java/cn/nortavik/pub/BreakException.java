/*
 * Unchecked exception with no fields, distinguished when caught by its type alone.
 */
package cn.nortavik.pub;

public class BreakException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	
	public BreakException() {
	}

}

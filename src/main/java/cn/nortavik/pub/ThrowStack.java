/*
 * Picks one stack frame to name the code that called the logger. It scans frames downward from
 * index number+9, or from the last index if the stack is shorter, and stops above index 0. It
 * returns the frame just after the first match, where a match is a class named in the configured
 * caller-class list or the Log class. With no match it returns the frame at index number.
 */
package cn.nortavik.pub;

import cn.nortavik.cache.Config;

public class ThrowStack {
    StackTraceElement throwStack;

    public ThrowStack() {
        throwStack = this.getThrowableStack(new Throwable(), 0);
    }

    public ThrowStack(int level) {
        throwStack = this.getThrowableStack(new Throwable(), level);
    }

    public ThrowStack(Throwable throwable, int level) {
        throwStack = this.getThrowableStack(throwable, level);
    }

    public StackTraceElement getStack() {
        return throwStack;
    }

    private StackTraceElement getThrowableStack(Throwable throwable, int number) {
        StackTraceElement[] stacks = throwable.getStackTrace();
        String logPrintCallerNameClass= Config.xpathVal("/nortavik/app/logPrintCallerNameClass/text()","");
        // Matching uses indexOf on this comma-joined text, so a class name that is any substring
        // of it, not only a whole entry, counts as a match.
        logPrintCallerNameClass=logPrintCallerNameClass+","+"cn.nortavik.pub.Log";
        
        int len=number+10;
        len=len>stacks.length?stacks.length:len;
        	
        for(int i=len-1;i>0 ;i--)
        {
        	if(logPrintCallerNameClass.indexOf(stacks[i].getClassName())>=0)
        	{
        		return stacks[i+1];
        	}
        	
        }
     // 搜不到 就返回 用户定制的
    return stacks[number];
    }

    public static String debugLineInfo(int number) {
        ThrowStack ts = new ThrowStack(number);
        StackTraceElement stack = ts.getStack();
        String li = stack.getClassName() + "." + stack.getMethodName() + ":"
                + stack.getLineNumber();
        li = "[" + li + "]";
        return li;
    }
}

/*
 * Static log4j facade whose behaviour comes from a per-thread LogOption, created on first use.
 * Every level method goes through print, which either strips all line breaks into one record or
 * logs each line as its own record. Each record ends with the option's prefix and the caller's
 * class, method and line, found through ThrowStack. The exception variants log the message with
 * the exception text and its direct cause's message. They then dump the innermost cause's stack
 * unless an AppRunException has turned that off.
 */
package cn.nortavik.pub;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * log4j
 */
final public class Log 
{
	private static Logger logger=Logger.getLogger(Log.class);
	/**
	 * Each thread has its own option object, so setLogOption or changes to the returned option
	 * affect only the calling thread.
	 */
	private static final ThreadLocal<LogOption> infoThreadLocal=new ThreadLocal<LogOption>();//线程唯一的信息变量
	
	
	
	static public Logger getLogger() {
        String logName=getLogOption().getFileLogger(); 
		
        return getLogger( logName);
	}
	
	static private String getLogMsg(String msg){
		return getPrefix()+msg;
	}
	static private boolean isPrintable(){
		return getLogOption().isCanPrint();
	}	
	static public void print(Object msg) {
          print(msg,Priority.INFO);
	}
	static public void print(Object msg,Throwable e) {
        printException(msg,e,Priority.INFO);
	}
	static public void debug(Object msg) {
        print(msg,Priority.DEBUG);
	}
	static public void debug(Object msg,Throwable e) {
         printException(msg,e,Priority.DEBUG);
	}
	
	static public void warn(Object msg) {
        print(msg,Priority.WARN);	
	}
	static public void warn(Object msg,Throwable e) {
        printException(msg,e,Priority.WARN);
	}
	
	public static void error(Object msg) {
		print(msg,Priority.ERROR);
	}
	public static void error(Object msg,Throwable e) {
        printException(msg,e,Priority.ERROR);
	}
	
	static public void fatal(Object msg) {
        print(msg,Priority.FATAL);	
	}
	static public void fatal(Object msg,Throwable e) {
       printException(msg,e,Priority.FATAL);
	}
	
	static public void sqlPrint(Object msg) {
       print(msg,Log.getLogOption().getSqlLogPrintLevel());	
	}
	static public void sqlPrint(Object msg,Throwable e) {
      printException(msg,e,Log.getLogOption().getSqlLogPrintLevel());
	}
	static public void sqlError(Object msg) {
       print(msg,Log.getLogOption().getSqlLogErrorLevel());		
	}
	static public void sqlError(Object msg,Throwable e) {
     printException(msg,e,Log.getLogOption().getSqlLogErrorLevel());
	}
	
	
	
	static private String getLineInfo(int level){
		return ThrowStack.debugLineInfo(level);
	} 
	static private String getLineInfo(){
		// This depth is passed on to ThrowStack, which first looks for the frame after the last
		// Log frame within this depth plus ten and uses the depth itself only when none is found.
		int ln=7; // 调用栈深度,取实际调用者所在行
		
		return   getLineInfo(ln) ;
	}    
	
	static public String getPrefix(){ 
		return getLogOption().getPrefix()+getLineInfo();
	} 
	
	static public void setLogOption(LogOption option){
		infoThreadLocal.set(option);
	}
	static public LogOption getLogOption(){
		// Made lazily, so the first log call on each thread also runs LogOption's constructor,
		// which reads the configuration.
		LogOption option=infoThreadLocal.get();
		if(option==null)
		{
			option=new LogOption();
			setLogOption(option);
		}
		return option;
	}
	
	/**
	 * Resolution order: an empty name gives the class logger; otherwise the named logger is used
	 * if it has an attached appender of the same name, then the option's default name is tried the
	 * same way, and finally the class logger.
	 */
	static private Logger getLogger(String logName){
		Logger log=logger;//默认log4j
		
		if(Tools.isStrEmpty(logName)){
			 return log;
		}else{
			log = Logger.getLogger(logName);
			boolean found=log.isAttached(log.getAppender(logName));
			if(!found){
				//找默认
		        logName=getLogOption().getDefaultFileLogger();
				log = Logger.getLogger(logName);
				found=log.isAttached(log.getAppender(logName));
				if(!found){
					log=logger;//默认log4j
				}
			}
		}
		
		return log;
	}
	static private void   printStackTrace(Throwable e,Priority level){
		  // Recurses to the innermost cause, so only that exception's frames are printed, never
		  // the outer ones.
		  if(e.getCause()!=null)
		  {
			  printStackTrace(e.getCause(),level);
			  return ;
		  }
		  
          StackTraceElement[] ste= e.getStackTrace();
          StringBuffer sb=new StringBuffer();
          for(int i=0;i<ste.length;i++){
        	  sb.append(ste[i]+"\r\n");
          }
        boolean   stackTraceOneLine=getLogOption().isStackTraceOneLine();
        boolean   printOneLine=getLogOption().isPrintOneLine();
        // The XOR is true only when the two flags differ; the stack then prints in
        // stackTraceOneLine mode, and the thread's printOneLine setting is put back afterwards.
        if(printOneLine^stackTraceOneLine)
        {
        	getLogOption().setPrintOneLine(stackTraceOneLine);
        }
		print(sb.toString(),level);
        if(printOneLine^stackTraceOneLine)
        {
        	getLogOption().setPrintOneLine(printOneLine);
        }

	}
	 	
	static private void print(Object msg,Priority level){
		if(getLogOption().isPrintOneLine()) {
			  printByOneLine(msg,  level); // 全部一行
		}else{
    	      printByLine(msg,  level); // \r\n 走一行
		}
	}
	static private void printByLine(Object msg,Priority level) { 
		Logger log=getLogger();    	
		log.isEnabledFor(level);
		
    	String info="null"; 
    	if(msg!=null){
    	    info=msg.toString();
    	} 
    	if(log.isEnabledFor(level)&&isPrintable() ){
        	if( info!=null)
      		{		
  				// CRLF and lone CR become LF before splitting, so "a\r\nb" becomes two records,
  				// "a" and "b", each with the same suffix.
  				info=info.replaceAll("\r\n", "\n");
  		        info=info.replaceAll("\r", "\n");
  		        String[] tmp=info.split("\n");
  				String prefix=getPrefix();
  				for(String ss:tmp)
  				{
  					log.log(level,ss+"   <--- "+prefix);
  				}
      		}else{
      			
      			       log.log(level,info+"   <--- "+getPrefix()); 
     		}
    	}
	}
		
	static private  void printByOneLine(Object msg,Priority level) { 
		Logger log=getLogger();    	
		log.isEnabledFor(level);
		
    	String info="null"; 
    	if(msg!=null){
    	    info=msg.toString();
    	} 
    	if(log.isEnabledFor(level)&&isPrintable() ){
        	if( info!=null)
      		{		
  				// Breaks are removed with no separator, so "a\nb" logs as "ab", and stack frames
  				// printed in this mode run together.
  				info=info.replaceAll("\r\n|\r|\n", "");//只要有\r\n 就去掉，
   		        String prefix=getPrefix();
  				log.log(level,info+"   <--- "+prefix);
  			}
      		else {
      			       log.log(level,info+"   <--- "+getPrefix()); 
     		}
    	}
	}


	static private void printException(Object msg,Throwable e,Priority level){
	     if(msg==null)
			msg= "null";

		String m="";

		boolean isPrintStackTrace=true;
		try	{
			// With no exception nothing is logged at all, not even msg.
			if(e==null){				
				return;
			}
            m=e.getMessage();
            if(e instanceof AppRunException)
            {
            	m=((AppRunException)e).toString();
            	isPrintStackTrace=((AppRunException)e).isPrintStackTrace();
            }
		    print(getLogMsg(msg+" : "+m),level);
		             
		    // Only one level of cause is reported here; deeper causes appear only through the
		    // stack dump of the innermost one.
		    Throwable r=e.getCause();
		    if(r!=null)
		    {
	            m=e.getCause().getMessage();
			    print(getLogMsg(msg+" : "+m),level);
		    }
		} catch (Exception ex) 	{
			// A failure while building the messages goes to standard error, and the stack dump
			// below still runs.
			ex.printStackTrace(); 
		} 
        
		if(isPrintStackTrace)
		{
			printStackTrace( e,level); //打印堆栈
		}
	}



	 
}

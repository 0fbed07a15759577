/*
 * Lets handlers request controller actions by storing a command sign under one temp key in the
 * AreaContext. The package-private exec methods then carry the action out on the HTTP session or
 * the context areas. Sending only marks the request; the exec methods do the work.
 */
package cn.nortavik.core.mvc.c;

import cn.nortavik.core.Constant;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Controller命令
 */
public class Command {
	//发送失效会话命令
	public void sendInvalidateChannelSession(AreaContext ctx) {
		ctx.setTempVal(Constant.NORTAVIK_CONTROLLER_COMMAND, Constant.NORTAVIK_COMMAND_CHANNEL_SESSION_INVALIDATE);
	}
	
	static void execInvalidateChannelSession(HttpServletRequest request,HttpServletResponse response,HttpServlet servlet,AreaContext ctx,HttpSession session) {
		//注销会话
    	try{
    		String id = session.getId();
    		// The id is read before invalidate because an invalidated session cannot be used.
    		// Failures are logged, not thrown.
    		session.invalidate();
			Log.print(new StringBuilder("session[").append(id).append("]已经删除.").toString());				
		} catch (Exception e) {
			Log.print(e);
		}
	}
	
	//发送用户注销命令
	public void sendUserLogout(AreaContext ctx) {
		ctx.setTempVal(Constant.NORTAVIK_CONTROLLER_COMMAND, Constant.NORTAVIK_COMMAND_USER_LOGOUT);
	}
	
	static void execUserLogout(HttpServletRequest request,HttpServletResponse response,HttpServlet servlet,AreaContext ctx) {
		ctx.getAreaUser().clear();
    	ctx.getAreaAct().clear();
    	ctx.getAreaErr().clear();
    	ctx.getAreaTemp().remove(Constant.NORTAVIK_CONTROLLER_COMMAND);
	}
}

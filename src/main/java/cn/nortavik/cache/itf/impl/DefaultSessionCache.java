/*
 * Keeps the act, env and user areas of an AreaContext in the HTTP session, with one copy per
 * session channel. fillSessionCache loads any stored areas into the context, or stores the
 * context's own areas when none are saved. saveSessionCache writes the context's areas back. A
 * request that fills first and saves last therefore passes its changes on to the next request.
 */
package cn.nortavik.cache.itf.impl;

import cn.nortavik.cache.itf.SessionCache;
import cn.nortavik.core.Constant;
import cn.nortavik.pub.map.AreaAct;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaEnv;
import cn.nortavik.pub.map.AreaUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DefaultSessionCache implements SessionCache {
   /**
    * Each attribute key is the session channel followed by one of these suffixes. Channel A uses
    * A_SESSION_ACT_AREA, so a second channel in the same session keeps its own areas.
    */
   private static final String _SESSION_ACT_AREA = "_SESSION_ACT_AREA";
   private static final String _SESSION_ENV_AREA = "_SESSION_ENV_AREA";
   private static final String _SESSION_USER_AREA = "_SESSION_USER_AREA";
   
   /**
    * 从session中取得用户缓存信息 
    */
   public void fillSessionCache(AreaContext ctx){
      HttpServletRequest request = ctx.getRequest();
      // getSession() creates a session when none exists, so filling always has one to read from or
      // to seed.
      HttpSession session = request.getSession();
      String sessionChannel = ctx.getSessionChannel();
      
      //AreaAct
      if(session.getAttribute(sessionChannel + _SESSION_ACT_AREA) != null){
         ctx.setAreaAct((AreaAct)session.getAttribute(sessionChannel + _SESSION_ACT_AREA));
      }else{
         session.setAttribute((sessionChannel + _SESSION_ACT_AREA), ctx.getAreaAct());
      }
      
      //AreaEnv
      if(session.getAttribute(sessionChannel + _SESSION_ENV_AREA) != null){
         ctx.setAreaEnv((AreaEnv)session.getAttribute(sessionChannel + _SESSION_ENV_AREA));
      }else{
         session.setAttribute((sessionChannel + _SESSION_ENV_AREA), ctx.getAreaEnv());
      }
      
      //AreaUser
      if(session.getAttribute(sessionChannel + _SESSION_USER_AREA) != null){
         ctx.setAreaUser((AreaUser)session.getAttribute(sessionChannel + _SESSION_USER_AREA));
      }else{
         session.setAttribute((sessionChannel + _SESSION_USER_AREA), ctx.getAreaUser());
      }
      
   }
   
   public void saveSessionCache(AreaContext ctx){
      String command = ctx.getTempString(Constant.NORTAVIK_CONTROLLER_COMMAND);
      // The command is matched ignoring case, and saving is skipped entirely when it asks for the
      // session to be invalidated.
      if(Constant.NORTAVIK_COMMAND_CHANNEL_SESSION_INVALIDATE.equalsIgnoreCase(command)){
         return;
      }
      // getSession(false) returns null instead of creating a session, so a request without a
      // session writes nothing.
      HttpSession session = ctx.getRequest().getSession(false);
      if(session != null){
         String sessionChannel = ctx.getSessionChannel();
         session.setAttribute((sessionChannel + _SESSION_ACT_AREA), ctx.getAreaAct());
         session.setAttribute((sessionChannel + _SESSION_ENV_AREA), ctx.getAreaEnv());
         session.setAttribute((sessionChannel + _SESSION_USER_AREA), ctx.getAreaUser());
      }
   }


}

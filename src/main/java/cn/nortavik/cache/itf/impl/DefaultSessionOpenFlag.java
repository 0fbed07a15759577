/*
 * Default flag that reports that every request needs its session, whatever the context holds.
 */
package cn.nortavik.cache.itf.impl;

import cn.nortavik.cache.itf.SessionOpenFlag;
import cn.nortavik.pub.map.AreaContext;

/**
 * 判断是否需要保留请求session.
 */

public class DefaultSessionOpenFlag implements SessionOpenFlag {

   /**
    *判断是否需要保留请求session
    */
   public boolean getOpenFlag(AreaContext ctx){
      return true;
   }

}

package cn.nortavik.cache.itf;

import cn.nortavik.pub.map.AreaContext;

/**
 * Session存取器. <br/> <br/> 如果使用内建Session存取器，不用配置或实现该接口.<br/> <br/>
 * 如果引用其他Session存取器， 存取器中则可以实现该接口，然后将其配置在Config.xml中：<br/> <br/>
 * 
 * <pre>
 *   &lt;config&gt;
 *     &lt;system&gt;
 *          &lt;sessionCache&gt;cn.nortavik.cache.itf.impl.DefaultSessionCache&lt;/sessionCache&gt;
 *     &lt;/system&gt;    
 *   &lt;/config&gt;
 * </pre>
 * 
 * <br/>
 * 配置在sessionCache节点中，则可以在session服务中调用该实现方法
 */
public interface SessionCache {
   
   /**
    * 从session中取得用户缓存信息. <br/>
    *  
    *  <br/>
    * 取得用户缓存信息以后，可以填入AreaContext。<br/><br/> 
    * 
    * <pre>
    *  ctx.setAreaAct(act);
    *  ctx.setAreaEnv(env);
    *  ctx.setAreaUser(user);
    * </pre>
    * 
    * 注意，这项操作可能会覆盖tradeInit中已经存在的用户缓存信息。
    * 
    * @param ctx 环境
    */
   void fillSessionCache(AreaContext ctx);
 
   /**
    * 将用户信息缓存到session中.<br/>
    * <br/>
    * 如果AreaContext中的相关用户信息被更新了，可以将其更新后的值保存到session中<br/>
    * <br/>
    * 
    * <pre>
    *  act = ctx.getAreaAct();
    *  env = ctx.getAreaEnv();
    *  user = ctx.getAreaUser();
    * </pre>
    * 
    * <br/>
    * 将act，env，user的信息更新到session中
    * 
    * @param ctx 环境
    */
   void saveSessionCache(AreaContext ctx);
}

package cn.nortavik.cache.itf;

import cn.nortavik.pub.map.AreaContext;

/**
 * 判断是否需要保留请求session. <br/> <br/> 
 * 如果使用缺省方式，不用配置或实现该接口.<br/> 
 * 如果所有请求都启用session，也不用配置或实现该接口.<br/> <br/>
 * 
 * 如果引用判断是否启用Session的方式， 则可以实现该接口，然后将声明实现类配置在Config.xml中：<br/> <br/>
 * 
 * <pre>
 *   &lt;config&gt;
 *     &lt;system&gt;
 *          &lt;sessionOpenFlag&gt;cn.nortavik.cache.itf.impl.DefaultSessionOpenFlag&lt;/sessionOpenFlag&gt;
 *     &lt;/system&gt;    
 *   &lt;/config&gt;
 * </pre>
 * 
 * <br/>
 * 配置在sessionOpenFlag节点中，则应用框架会据此判断是否启用session
 */
public interface SessionOpenFlag {

   
   /**
    * 判断是否启用请求Session
    * 
    * @param ctx 环境
    */
   boolean getOpenFlag(AreaContext ctx);
}

package cn.nortavik.cache.itf;

/**
 * 应用启动器. <br/> <br/> 如果使用内建应用启动器，不用配置或实现该接口.<br/> <br/>
 * 如果引用其他应用启动器， 启动器中则可以实现该接口将其配置在Config.xml中：<br/> <br/>
 * 
 * <pre>
 *     &lt;config&gt;
 *     &lt;system&gt;
 *          &lt;init&gt;cn.nortavik.cache.itf.impl.DefaultInit&lt;/init&gt;
 *     &lt;/system&gt;    
 *     &lt;/config&gt;
 * </pre>
 * 
 * <br/>
 * 配置在init节点中，则可以在应用服务器启动时，由框架完成启动器exec方法调用
 */
public interface Init {
   
   /**
    * 初始化应用服务器.<br>
    * <br> 在该方法中，可以执行系统初始化操作
    */
   public void exec();
}

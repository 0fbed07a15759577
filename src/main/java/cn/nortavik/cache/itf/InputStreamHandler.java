package cn.nortavik.cache.itf;

import cn.nortavik.pub.map.AreaContext;

/**
 * 上传文件处理器. <br/>
 * <br/>
 * 如果接收上传文件，可以在交易处理类中调用ctx.getUploadFile取得所上传文件的字节数组, 再把这个字节数组交给处理器自己处理 <br/>
 * 然后将处理器的类名配置于Config.xml中<br/>
 * <br/>
 * 
 * <pre>
 *     &lt;config&gt;
 *     &lt;system&gt;
 *          &lt;inputStreamHandler&gt;cn.nortavik.cache.itf.impl.DefaultInputStreamHandler&lt;/inputStreamHandler&gt;
 *     &lt;/system&gt;    
 *     &lt;/config&gt;
 * </pre>
 * 
 * 此处配置的inputStreamHandler节点如果无效，则该框架调用该节点则会出异常
 */
public interface InputStreamHandler {
   
   /**
    * 自定义上传文件处理方法
    *  
    * @param ctx 环境
    * @param uploadFileBytes 上传文件字节数组
    */
   void handle(AreaContext ctx, final byte[] uploadFileBytes);
}

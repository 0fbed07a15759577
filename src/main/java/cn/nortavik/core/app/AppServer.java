package cn.nortavik.core.app;

import cn.nortavik.pub.map.AreaContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 应用容器. 
 */
public class AppServer{   
   
   /**
    * 执行交易. 
    * 
    * @param  ctx 环境
    * @param  request request请求
    * @param  response response应答
    */
   public static void execProc(final AreaContext ctx, HttpServletRequest request, HttpServletResponse response){
      // Thin entry point; all before, main and after processing happens in Switcher.execute.
      Switcher.execute(ctx,request,response);
   }
   
   
}

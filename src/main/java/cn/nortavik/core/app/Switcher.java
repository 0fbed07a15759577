/*
 * Runs one request through the before handlers, the requested trade and the after handlers, in
 * that order, then commits the context's executors. The input area is deep-copied before the after
 * handlers and restored once they finish, so any changes they make to it are discarded. On
 * AppRunException, or on any other Throwable, the executors are released before the error is
 * passed on.
 */
package cn.nortavik.core.app;

import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.BreakException;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.AreaIn;
import cn.nortavik.util.DeepCopy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 交易交换器.<br> <br>
 * 在交换器中，依次执行交易前处理、交易处理以及交易后处理。<br> 比如：<br>
 * <pre>
 *      TradeHandler.executeBorA(ctx,"/nortavik/app/tradeBefore/sessionChannel[@id='",request,response);
 * </pre> 
 * 这句话使应用执行交易前处理器 <br> 
 * <pre>
 *      TradeHandler.execute(0,ctx,ctx.getPostTID(),request,response);
 * </pre>
 * 这句话是执行所请求的交易<br>
 * 
 */
public class Switcher {

   /**
    * 执行交易. 
    * 
    * @param  ctx 环境
    * @param  request request请求
    * @param  response response应答
    */
   public static void execute(final AreaContext ctx, HttpServletRequest request, HttpServletResponse response){
      try{
         TradeHandler.executeBorA(ctx,TradeHandler.EXEC_BEFORE,request,response);
         TradeHandler.execute(0,ctx,ctx.getPostTID(),request,response);
         
         // 把areaIn备份（交易后处理可能修改areaIn）
         AreaIn backupIn = (AreaIn) DeepCopy.copy(ctx.getAreaIn());
         // When the copy returns null, the live object is kept as the backup, so changes the after
         // handlers make to it are not undone.
         if (backupIn == null) { // 有时上面的深度复制可能返回null， 所以作以下处理
            backupIn = ctx.getAreaIn();
         }
         
         //执行交易后处理
         TradeHandler.executeBorA(ctx,TradeHandler.EXEC_AFTER,request,response);
         
         //恢复areaIn
         ctx.setAreaIn(backupIn);
         ctx.commitExecutors();
      }catch (AppRunException e){
         ctx.relaseExecutors();
         throw e;
      }catch(BreakException e){
         // BreakException is rethrown without releasing the executors.
         throw e;
      }catch (Throwable e){
         ctx.relaseExecutors();
         AreaErr.raiseSysException(e);
      }

   }


}

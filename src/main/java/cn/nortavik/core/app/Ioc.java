/*
 * Builds a registry from the trade nodes in Config that maps each trade id to an object and to a
 * public method taking one AreaContext, then runs those methods by reflection. refresh builds a
 * new map in full and swaps it into the static table only at the end. Until then, getTradeInfo and
 * invoke keep using the previous map, and they also keep it if the rebuild fails. invoke looks up
 * a trade and calls its main method.
 */
package cn.nortavik.core.app;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Element;

/**
 * 交易IOC容器. <br/> 
 */
public class Ioc {
   /**
    * XPath used against Config: each trade node under /nortavik/trades has an id attribute, a
    * classMethod and an optional checkMethod.
    */
   private static final String TRADES = "/nortavik/trades";
   private static final String TRADE = "trade";
   private static final String TRADE_ID = "./@id";
   private static final String CLASS_METHOD = "classMethod/text()";
   private static final String CHECK_METHOD = "checkMethod/text()";
   
   //方法配置分割符
   private static final String METHOD_SPLIT = ":";
   
   //缺省方法名
   private static final String METHOD_DEFAULT_NAME = "exec";
   
   //TradeInfo表
   private static Map<String,TradeInfo> table = new ConcurrentHashMap<String, TradeInfo>();

   /**
    * 初始化交易容器.
    */  
   public static void refresh(){
      Log.print("初始化交易容器");
      _refresh();
      Log.print("初始化交易容器完成");
   }
   
   //初始化交易对象.
   @SuppressWarnings("unchecked")
   private static void _refresh(){
      
      // Both maps belong to one build. tableTmp becomes the new table, and classMap shares one
      // instance per class name across trades, so X:a and X:b both use the same X object.
      Map<String,TradeInfo> tableTmp = new ConcurrentHashMap<String,TradeInfo>();
      Map<String,Object> classMap = new ConcurrentHashMap<String,Object>();
      try{
         Element trades = (Element)Config.xpathGetNode(TRADES);

         // With no trades node, or no trade children, the method returns without replacing the
         // table, so the earlier registry stays in use (it is empty at start).
         if(trades == null){
            return;
         }

         List<Element> tradesList = Config.xpathGetNodes(trades, TRADE);
         if (tradesList == null){
            return;
         }

         for(Element trade : tradesList){

            String tradeId = Config.xpathVal(trade, TRADE_ID);

            // A repeated id is checked only against the map being built, so duplicates are found
            // within this configuration.
            if(tableTmp.get(tradeId) != null){
               AreaErr.raise("eSys0003",tradeId);//"交易ID配置重复"
            }

            String classMethod = Config.xpathVal(trade, CLASS_METHOD);
            String checkMethod = Config.xpathVal(trade, CHECK_METHOD);

            Log.print(tradeId + "-->" + classMethod + (Tools.isStrEmpty(checkMethod) ? "" : "; checkMethod-->" + checkMethod));

            TradeInfo info = new TradeInfo();
            info.setTradeElement(trade);
            info.setTradeId(tradeId);

            tableTmp.put(tradeId,info);

            // A trade with no classMethod is still registered, but without a method. Invoking it
            // does nothing, because _invokeMethod returns when the method is null.
            if(!Tools.isStrEmpty(classMethod)){

               Map<Object,Object> attr = fillClassMap(classMap,classMethod);
               info.setClassName((String)attr.get("className"));
               info.setMethodName((String)attr.get("methodName"));
               info.setInstance(attr.get("instance"));
               info.setMethod((Method)attr.get("method"));
               info.setTradeId(tradeId);
            }

            if(!Tools.isStrEmpty(checkMethod)){
               Map<Object,Object> attr = fillClassMap(classMap,checkMethod);
               info.setCheckClassName((String)attr.get("className"));
               info.setCheckMethodName((String)attr.get("methodName"));
               info.setCheckInstance(attr.get("instance"));
               info.setCheckMethod((Method)attr.get("method"));   
            }
         }
      }catch (Throwable e){
         // Any Throwable raised during the build is wrapped as eSys0002, and the table is then
         // left unswapped.
         throw new AppRunException("eSys0002",e);
      }

      table = tableTmp;
   }
   
   private static Map<Object,Object> fillClassMap(Map<String,Object> classMap, String classMethod){
      
      Map<Object,Object> ret = new ConcurrentHashMap<Object, Object>();
      
      // The text is split on ':' into a class name and a method name. a.B:run gives class a.B and
      // method run, while a.B alone uses exec; parts after the second are ignored.
      String[] entrys = classMethod.split(METHOD_SPLIT);

      String clazz = entrys[0];

      //取得方法名
      String method = METHOD_DEFAULT_NAME;
      if(entrys.length > 1){
         method = entrys[1];
      }

      Object instance = classMap.get(clazz);

      Method m = null;

      if(instance == null){
         try{
            // Each class is created through its no-argument constructor, and the instance is
            // cached in classMap for later trades in the same build.
            instance = Class.forName(clazz).newInstance();
         }catch (Exception e){
            AreaErr.raise("eSys0002",e);//"初始化ioc容器"
         }
         classMap.put(clazz, instance);
      }

      try{
         // getMethod finds only public methods, inherited ones included, whose single parameter is
         // exactly AreaContext.
         m = instance.getClass().getMethod(method, AreaContext.class);
      }catch (Exception e){
         AreaErr.raise("eSys0002",e);//"初始化ioc容器"
      }
      
      ret.put("className", clazz);
      ret.put("methodName", method);
      ret.put("instance", instance);
      ret.put("method", m);
      return ret;
   }
   
   
   /**
    * 执行交易. 
    * 
    * @param  tradeId 交易Id
    * @param  ctx	环境
    */ 
   public static void invoke(final String tradeId, final AreaContext ctx,HttpServletRequest request, HttpServletResponse response){
      
      if(ctx == null){
         AreaErr.raise("eApp0002"); //交易执行环境不存在
      }
      
      TradeInfo info = getTradeInfo(tradeId);
      
      if(info == null){
         AreaErr.raise("eApp0003", tradeId); //该交易没有配置
      }
      
      // Only the main method runs here; invoke does not call the check method stored in TradeInfo.
      invokeMethod(info.getInstance(),info.getMethod(),ctx,request,response);
      
   }
   
   
   /**
    * 执行方法. 
    * 
    * @param  instance 实例
    * @param  method 方法
    * @param  ctx	环境
    */ 
   public static void invokeMethod(final Object instance, final Method method,
         final AreaContext ctx, HttpServletRequest request, HttpServletResponse response){
      _invokeMethod(instance,method,ctx,request,response);
   }

   //执行方法.
   private static void _invokeMethod(final Object instance, final Method method,
         final AreaContext ctx, HttpServletRequest request, HttpServletResponse response){

      if(method == null){
         return;
      }

      try{
         method.invoke(instance, ctx);
      }catch (InvocationTargetException e){
         // A RuntimeException thrown inside the trade method is rethrown as it is. Checked causes
         // go to raiseInvokeTargetException, and other reflection failures go to
         // raiseSysException.
         Throwable exp = e.getTargetException();
         if(exp instanceof RuntimeException){
            throw (RuntimeException)exp;
         }else{
            AreaErr.raiseInvokeTargetException(e);
         }
      }catch (Exception e){
         AreaErr.raiseSysException(e);
      }
   }
   
   /**
    * 取得交易信息. 
    * 
    * @param  tradeId	交易Id
    * @return 交易信息
    */ 
   public static TradeInfo getTradeInfo(final String tradeId){
      // Reads whichever table the last successful refresh installed. A null tradeId makes
      // ConcurrentHashMap throw NullPointerException.
      return table.get(tradeId);
   }
   
}

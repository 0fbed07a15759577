/*
 * Assigns constant data from the trade configuration to a context target. exec parses the in-param
 * as a JSON array and stores the parsed value under a temporary in-area key. It then evaluates the
 * out-param with an assignment spliced in before its last character, and drops the key afterwards.
 * An empty in-param or out-param raises ePub0001 instead.
 */
package cn.nortavik.systrade;

import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.pub.JsonUtil;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.parser.ContextVar;
import cn.nortavik.pub.parser.MvelCompilers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直接赋值
 * 把入参中配置的 JSON 数据按出参表达式赋值。
 */
public class DirectStoreData {

	/**
	 * @param ctx
	 */
	public void exec(AreaContext ctx){
		Object o=null;
		String tradeId = ctx.getTradeID();
		String inParamsStr = TradeHandler.getInParams(tradeId, "", ctx);
		String outParamsStr = TradeHandler.getOutParams(tradeId, "", ctx);
		if(Tools.isStrEmpty(inParamsStr)
				|| Tools.isStrEmpty(outParamsStr)){
			Log.print("参数配置有错!");
			AreaErr.raise("ePub0001");//业务错误
			return;
		}
		//获取值
		o=getDataByJson(inParamsStr);
		
		ctx.getAreaIn().add("DirectStoreData_VALUE", o);
		MvelCompilers.eval(
				outParamsStr.substring(0,outParamsStr.length()-1)+
				"=in.DirectStoreData_VALUE"
				+outParamsStr.substring(outParamsStr.length()-1),
				ctx
				);
		ctx.getAreaIn().remove("DirectStoreData_VALUE");
		return ;
	}
 	
	
	private Object getDataByJson(String inParamsStr){
		List<Map<String,String>> data = JsonUtil.getListFromJsonArray(inParamsStr);
		// A one-element array yields that single map; an empty or longer array is returned as the
		// list itself.
		if(data.size()==1){
			return data.get(0);
		}
		return data;
	}
	
 	/**
 	 * 数据配置格式：
 	 *  key1:val1,key2:val2,key3:val3 [;...] 
 	 *  多条数据之间用分号分隔
 	 *  键值对之间用逗号分割
 	 *  键和值之间用冒号分隔
 	 * @return 如果是多条数据就返回javaList<<Map<String,String>>>
 	 * 如果只有一条数据就返回javaMap<String,String>
 	 * 
 	 */
 	private Object getDataByCustomToken(String inParamsStr,AreaContext ctx){
 		String[] inParams = inParamsStr.split(";");
 		// A string of only semicolons, such as ";;", splits to an empty array and returns null,
 		// while an empty string splits to one empty record.
 		if( inParams.length == 1){
 			return this.getRecord(inParams[0],ctx);
 		}else if( inParams.length > 1){
 			ArrayList<Map<String,String>> result = new ArrayList<Map<String,String>>();
 			for(String param : inParams){
 				result.add(this.getRecord(param,ctx));
 			}
 			return result;
 		}
 		return null;
 	}
 	
 	private Map<String,String> getRecord(String recordStr,AreaContext ctx){
 		Map<String,String> valMap  = new HashMap<String,String>();
		String[] kvs = recordStr.split(",");
		for(String kv : kvs){
			String[] kvpair = kv.split(":");
			// Each pair needs a colon, or indexing the value fails. Only the part between the
			// first and second colon is kept, so "a:b:c" stores "b". Values starting with # are
			// resolved against the context.
			String val = kvpair[1];//可以是常量或变量
			//找变量
			if(kvpair[1].startsWith("#")){
				val = ContextVar.getExpressionVal(val, ctx);
			}
			valMap.put(kvpair[0], val);
		}
		return valMap;
 	}
}

/*
 * Runs the trade's out-param as MVEL expressions against the context. It is split on semicolons
 * and each piece is evaluated in order, with a trailing semicolon adding no piece. An empty
 * out-param raises ePub0001 instead.
 */
package cn.nortavik.systrade;

import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.parser.MvelCompilers;

/**
 * 参数传递
 * 要求配置数据配置在出参中。
 * 出参中的多条赋值表达式用分号分隔，逐条执行。
 */
public class ParamsTransferStore {
	 

	/**
	 * @param ctx
	 */
	public void exec(AreaContext ctx){
		String tradeId = ctx.getTradeID();
		String outParamsStr = TradeHandler.getOutParams(tradeId, "", ctx);
		if(Tools.isStrEmpty(outParamsStr)){
			Log.print("参数配置有错!");
			AreaErr.raise("ePub0001");//业务错误
			return;
		}
		String[] outParams = outParamsStr.split(";");
		for(int i=0;i<outParams.length;i++){
			MvelCompilers.eval(outParams[i], ctx);
		}
		return ;
	}
 
}

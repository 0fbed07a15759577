/*
 * Runs a configured database call for a trade and stores its result through an MVEL assignment.
 * Each public entry point first fetches the trade's in-param (SQL key and parameters) and
 * out-param (assignment target). If either is empty, it raises ePub0001 and stops. Otherwise the
 * result is parked under a fixed in-area key, assigned by evaluating the out-param expression, and
 * then removed.
 */
package cn.nortavik.systrade;

import cn.nortavik.core.app.TradeHandler;
import cn.nortavik.core.db.Dao;
import cn.nortavik.core.db.ServicePo;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;
import cn.nortavik.pub.parser.MvelCompilers;

/**
 * 通用数据操作<br>
 * 配置方法：<br>
 * 入参：要调用的存储过程名称，存储过程所需要的参数。<br>
 * 单引号之间是SQLkey，即一条SQL Id。这个ID需要在配置环境中对应一条SQL语句。<br>
 * 单引号后面分至介个分号（ " ; "）分段设置参数：<br>
 * 	参数<br>
 * 	逗号（","）<br>
 * 	参数类型（数字n，字符串s，日期d）。<br>
 * 存储过程示例：<br>
 * 在数据库环境中配置一条SQL，标识为ABC，语句为：<br>
	BEGIN<br>
	PRC_TEST_ONE(B001...);<br>
	END;<br>
 * 在本交易中入参设置为："ABC;B001,s"<br>
 * 出参：执行结果的赋值表达式，所有操作都必须配置出参。
 *
 */
public class CommonDbOperator{
	
	private String[] initAndCheckParams(String tradeId,AreaContext ctx){
		// Slot 0 holds the in-param string and slot 1 the out-param string; a null return means
		// the configuration is incomplete.
		String[] params = new String[2];
		
		String inParamsStr = TradeHandler.getInParams(tradeId, "", ctx);
		String outParamsStr = TradeHandler.getOutParams(tradeId, "", ctx);
		if(Tools.isStrEmpty(inParamsStr)
				|| Tools.isStrEmpty(outParamsStr)){
			Log.print("参数配置有错!");
			return null;
		}
		
		params[0]=inParamsStr;
		params[1]=outParamsStr;
		return params;
	}
	
	private void setOutData(Object result,AreaContext ctx,String outParamsStr){
		ctx.getAreaIn().add("CommonDbOperator_VALUE", result);
		// Inserts the assignment before the last character, treating that character as the
		// terminator: out-param "out.rs;" becomes "out.rs=in.CommonDbOperator_VALUE;".
		MvelCompilers.eval(
				outParamsStr.substring(0,outParamsStr.length()-1)+
				"=in.CommonDbOperator_VALUE"
				+outParamsStr.substring(outParamsStr.length()-1),
				ctx
				);
		// Removing the key keeps the temporary value from staying in the in-area after the
		// assignment.
		ctx.getAreaIn().remove("CommonDbOperator_VALUE");
	}


	public void  execProc(AreaContext ctx){
		String[] params = this.initAndCheckParams(ctx.getTradeID(), ctx);
		if(params == null){
			AreaErr.raise("ePub0001");//业务错误
			return;
			}
		ServicePo ret= Dao.execProc(params[0], ctx, null);
		this.setOutData(ret.getResult(), ctx, params[1]);
		return;
	}
	
	/**
	 * 执行查询语句
	 * @param ctx
	 */
	public void execQuery(AreaContext ctx){
		String[] params = this.initAndCheckParams(ctx.getTradeID(), ctx);
		if(params == null){
			AreaErr.raise("ePub0001");//业务错误
			return;
		}
		// Query and update get their bind values from a new DataMap filled with the in-area
		// entries, whereas execProc passes null here.
		DataMap dm = new DataMap();
		dm.addAll(ctx.getAreaIn().getMap());
		
		DataTable table = Dao.execQuery(params[0],ctx,dm);
		this.setOutData(table, ctx, params[1]);
	}
	
	/**
	 * 执行更新语句。
	 * 执行后返回影响记录数。
	 * @param ctx
	 */
	public void execUpdate(AreaContext ctx){
		String[] params = this.initAndCheckParams(ctx.getTradeID(), ctx);
		if(params == null){
			AreaErr.raise("ePub0001");//业务错误
			return;
		}
		
		DataMap dm = new DataMap();
		dm.addAll(ctx.getAreaIn().getMap());
		
		int ret = Dao.execUpdate(params[0],ctx,dm);
		this.setOutData(ret, ctx, params[1]);
	}

}

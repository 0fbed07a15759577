package cn.nortavik.pub.parser;

import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.Area;
import cn.nortavik.pub.map.AreaContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Title: 上下文变量处理器
 * </p>
 * <p>
 * Description: 上下文变量处理器，负责处理上下文变量表达式
 * </p>
 * 
 */
public class ContextVar
{
	/**
	 * 解析并返回context中src的表达式。该方法可以处理多行多个表达式
	 *
	 * @param src -
	 *            要处理的表达式所在的行
	 * @param ctx -
	 *            进行表达式解释的上下文
	 * @return -根据上下文分析 并返回解析的表达式值
	 */
	public static String parser(String src, AreaContext ctx)
	{
		String ret;

		// Empty input always yields "", never null.
		if (Tools.isStrEmpty(src))
		{
			return "";
		}
		// Without a context the text is returned with its #...# expressions left as they are.
		if (ctx == null)
		{
			//根据约束，这种环境下，只有真实变量，可以直接返回解释后的值
			return src;
		}
		
		ret = src;
		// Matches the shortest pair: "#a##b#" yields #a# and then #b#. A lone # leaves the rest of
		// the text unchanged.
		String regEx = "#([^#]*)#";    //#([^#]*)#，匹配使用#号包含的所有非#号字符
		Pattern p = Pattern.compile(regEx);
		Matcher m  = p.matcher(ret);
		String exp = "";
		String val = "";
		StringBuffer buf = new StringBuffer();
		
		while(m.find()){
			exp = m.group(0);
			val = getExpressionVal(exp, ctx);  //获取exp的表达式对应的值
			// Each value takes the place of its own match, and a value is never scanned again,
			// even when it holds a #. quoteReplacement keeps $ and \ in values literal.
			m.appendReplacement(buf, Matcher.quoteReplacement(val)); //解释表达式后，把当前值替换原说明文本
		}
		m.appendTail(buf);
		ret = buf.toString();
				
		return ret;
	}

	/**
	 * 返回src表达式的值。默认在上下文context中解释src表达式 例如src=#a#，则返回Area表达式#a#的值。
	 * 在开发过程中已经确定不存在该情况：对匹配的正则表达式的返回值进一步解释，但用户可能使用此类数据进行处理，因此还是保留该情况
	 * <p>
	 * 此函数不会进行迭代处理，也就是说如果src=#a#，返回值为：Hello #b#，则不会对#b#进行深一步筛选，直接返回该表达式
	 * </p>
	 *
	 * @param exp -
	 *            需要分析的表达式
	 * @param ctx -
	 *            表达式处理器执行的上下文
	 * @return -返回上下文Area对标准表达式的解释，exp必须为一个标准表达式,如:#user#,返回
	 *         user所表达的内容，如果表达式无法解释出来将返回空字符串""。
	 */
	public static String getExpressionVal(String exp, AreaContext ctx)
	{
		String val = "";
		String[] entrys = splitExpression(exp);
		// The resolved value must be a String or null; other types throw ClassCastException.
		val = (String)getExpressionVal(entrys,ctx);
		if(val == null)
			val = "";
		return val;
	}
	
	/**
	 * 把标准表达式分割成数组：<br>
	 * <ul>
	 * 	<li> 系统Area：exp和return[0]都是：#key#</li>
	 * 	<li> 用户Area：exp是 #{areaName}key#，那么return[0]为：{areaName}key</li>
	 * </ul>
	 * 
	 * @param exp 表达式
	 * @return 表达式定制，其头尾标识被剥离，如果为非标准表达式将返回null
	 */
	public static String[] splitExpression(String exp)
	{
		if(exp == null){
			return null;
		}
		// Strips every # and splits on ":": "#a:b#" gives ["a","b"], and only the first entry is
		// used later. "##" gives [""], while ":" gives an empty array and therefore null.
		String var = exp.replaceAll("#", "");
		String[] entrys = var.split(":");
		if(entrys.length == 0)
			return null;
		return entrys;
	}
	
	/**
	 * 根据已分解的标准表达式获取对应的变量值
	 * 
	 * @param entrys
	 *            已格式化后的表达式，不包括exp中的#
	 * @param ctx 上下文对象
	 * @return 表达式对应的变量值，无法解释时返回null
	 */
	public static Object getExpressionVal(String[] entrys, AreaContext ctx)
	{
		if((entrys == null) || (ctx == null))
			return null;
		Object ret = null;
		String areaName = "";
		String varName = "";
		// "{rec}user" splits to ["{rec","user"]. "{rec}" splits to ["{rec"] because the trailing
		// empty part is dropped, so it is read as a system variable named "{rec".
		String[] arrVar = entrys[0].split("}"); //检测当前表达式是系统Area还是UserArea
		if (arrVar.length == 1)
		{ // 假如exp为系统Area变量表达式：#user#：arrVar[0]的值为user
			areaName = "";
			varName = arrVar[0];
		}
		else if (arrVar.length == 2)
		{ // 假如exp为用户Area变量表达式：#{rec}user#：arrVar[0]为：{rec，arrVar[1]为：user
			areaName = arrVar[0].replaceFirst("[{]", "");
			varName = arrVar[1];
		}
		else
		{
			// 一般来说，如果exp是一个标准表达式的话，不会出现这个状态，因为在exp转化成items的时候，已经通过split函数过滤过一次了
			return null;
		}
		// An empty area name asks the context for its system area.
		Area area = ctx.getAreaByKey(areaName); // 根据key值找到对应的Area
		if(area != null){ // 在Area中获取真实变量
			ret = area.getObject(varName);
		}else{//如果获取不到Area，说明不是标准Area表达式，可能是经过事先处理过的表达式：如条件表达式之类的
			// With no matching area the name is looked up on the context itself.
			ret = ctx.getObject(varName);
		}
		return ret;
	}
	
	/**
	 * 获取标准变量表达式中的变量名
	 * 
	 * @param expression 要筛选的变量表达式
	 * @return 表达式中的变量名。如果不是标准表达式，返回空字符串
	 */
	public static String getExpressionKey(String expression){
		String[] entrys = splitExpression(expression); //检测当前表达式是系统Area还是UserArea	
		return getExpressionKey(entrys);
	}
	
	/**
	 * 获取标准变量表达式中的变量名
	 * 
	 * @param entrys 已分解的变量表达式
	 * @return 表达式中的变量名。如果不是标准表达式，返回空字符串
	 */
	public static String getExpressionKey(String[] entrys){
		if(entrys == null)
			return "";
		String varName = "";
		// More than one } leaves varName as "".
		String[] arrVar = entrys[0].split("}"); //检测当前表达式是系统Area还是UserArea
		if (arrVar.length == 1)
		{ // 假如exp为系统Area变量表达式：#user#：arrVar[0]的值为user
			varName = arrVar[0];
		}
		else if (arrVar.length == 2)
		{ // 假如exp为用户Area变量表达式：#{rec}user#：arrVar[0]为：{rec，arrVar[1]为：user
			varName = arrVar[1];
		}
		return varName;
	}
	
	/**
	 * 获取表达式的唯一Area
	 * 
	 * @param entrys 已分解的变量表达式
	 * @return 表达式对应的Area。如果表达式中没有Area名称或找不到，返回null
	 */
	public static Area getExpressionArea(String[]entrys, AreaContext ctx){
		if((entrys == null) || (ctx == null))
			return null;
		String areaName = "";
		String[] arrVar = entrys[0].split("}"); //检测当前表达式是系统Area还是UserArea
		if (arrVar.length == 2)
		{ // 假如exp为用户Area变量表达式：#{rec}user#：arrVar[0]为：{rec，arrVar[1]为：user
			areaName = arrVar[0].replaceFirst("[{]", "");
		}
		// System expressions carry no area name, so null is returned here even though
		// getExpressionVal looks them up under "".
		if(Tools.isStrEmpty(areaName))
			return null;
		return ctx.getAreaByKey(areaName); // 根据key值找到对应的Area
	}
	
	/**
	 * 获取表达式的唯一Area
	 * 
	 * @param expression 要筛选的变量表达式
	 * @return 表达式对应的Area。如果表达式中没有Area名称或找不到，返回null
	 */	
	public static Area getExpressionArea(String expression, AreaContext ctx){
		String[] entrys = splitExpression(expression); //检测当前表达式是系统Area还是UserArea	
		return getExpressionArea(entrys, ctx);
	}



	/**
	 * 根据表达式获取表达式对应的真实变量对象
	 *
	 * @param exp -
	 *            应该为一个标准的表达式
	 * @param ctx -
	 *            当前上下文
	 * @return -如果表达试内的变量不是系统Area或Area中没有该字段信息将返回null，
	 *         否则返回表达式对应的变量值
	 */
	public static Object getExpressionObject(String exp,AreaContext ctx){
		String[] entrys = splitExpression(exp);
		return getExpressionVal(entrys, ctx);
	}
}

/*
 * Expands %-delimited tags in a template string against an AreaContext, then fills #...#
 * variables. parser runs prepare over the whole text; prepare walks from left to right, copies
 * plain text into a shared buffer and calls itself for each condition or loop tag, returning the
 * offset just past that tag's %!name% closer. Inside a body that is being suppressed, text is
 * still scanned but not emitted. Only after every tag is resolved does ContextVar.parser replace
 * the #...# expressions left in the output.
 */
package cn.nortavik.pub.parser;

import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataTable;

import java.util.List;
import java.util.regex.Matcher;

import org.jdom.Element;

/**
 * <p>标签功能包解析器</p>
 */
@Deprecated
public class Segment {
	
	/**
	 * Matches any %...% span, whether or not it is a tag, so plain text between two % signs is
	 * also found and must be passed through.
	 */
	private final static String regex = "%([^%]*)%";
	/**
	 * Matches a loop variable such as %#name#%, which is replaced once per loop iteration.
	 */
	private final static String loopVarRegex = "%#([^#%]*)#%";
	
	/**
	 * 处理标签条件，只要上下文中满足，那么将会解释该表达式代表的文本，否则将不解释
	 * 
	 * @param src 要解释的含有标签条件的字符串
	 * @param ctx 要解释标签的上下文
	 * @return 返回被解释过的字符串，如果src为空将返回空字符串
	 */
	public static String parser(String src, AreaContext ctx){
		StringBuffer buffer = new StringBuffer();
		prepare(src, "", ctx, true, 0, buffer);
		// Variable substitution comes after tag expansion, so tag attributes and loop variables
		// have already been resolved or dropped.
		return ContextVar.parser(buffer.toString(), ctx);
	}
	
	/**
	 * 初始化解析标签，只是将所有需要处理的信息放到buffer中
	 * @param eleName 要处理并获取节点的名字，如果是全部的processing标签，此处为空字符串
	 * @param expCtxVar 是否要输出当前处理的文本
	 * @param findStart 从源字符串中检索的起始偏移量
	 * @return  如果返回 -1 表示参数不合法，其他则表示正常处理后的偏移量
	 */
	private static int prepare(String src, String eleName, AreaContext ctx, boolean expCtxVar, int findStart, StringBuffer retBuffer){
		//检测参数信息是否合法，如果不合法直接返回
		if(Tools.isStrEmpty(src))
			return -1;
		if(ctx == null)
			return -1;
		
		
		int findPos = findStart;
		int posEnd = src.length();
		boolean isEleClose = false;
		String des = "";
		do{
			if(findPos >= src.length())  //如果已经处理到最后结束了，那么退出吧，没有根据的标签不需要判断了。。。
				break;
			des = "";
			String ele = Tools.stringFindFirst(src.substring(findPos), regex);
			if(Tools.isStrEmpty(ele)){  //如果找不到标签，那么直接把后续内容取得返回
				des = src.substring(findPos);
				retBuffer.append(getExpString(des, expCtxVar));
				findPos = src.length();
				continue;
			}
			// Position of the found tag in src; text from findPos up to here precedes the tag.
			posEnd = src.indexOf(ele, findPos);
			if(ele.indexOf("!") == 1){
				// Only the closer of the element being parsed ends this call; with eleName ""
				// indexOf returns 0, so at top level no closer ever ends the scan.
				if(ele.indexOf(eleName) == 2){  //找到子节点闭合的标签结环了
					des = src.substring(findPos, posEnd);
					retBuffer.append(getExpString(des, expCtxVar));
					findPos = posEnd + ele.length();
					isEleClose = true;
					break;
				}else{   //保留该标签，然后继续往下走
					// The tag is copied without its last %, and scanning resumes on that %, so it
					// can open the next match: in "x%y%condition .../%" the first hit "%y%" is
					// copied as "x%y" and the next hit is the condition tag.
					des = src.substring(findPos, posEnd+ele.length()-1);
					retBuffer.append(getExpString(des, expCtxVar));
					findPos = posEnd+ele.length()-1;
					continue;
				}
			}
			//检测当前的是否是条件标签
			Element element = null;
			try{
				// Text that does not parse as XML, such as "%y%", is treated as plain text in the
				// catch block.
				element = toElement(ele);  //很多时候后续内容不一定能够被识别，因此检测节点为空
			}catch (Exception e) {
				//无法识别的标签，参照不能识别的标签
				des = src.substring(findPos, posEnd+ele.length()-1);
				retBuffer.append(getExpString(des, expCtxVar));
				findPos = posEnd+ele.length()-1;
				continue; //无法识别的节点，也可以继续整个处理
			}
			//检测到了条件节点
			if("condition".equals(element.getName())){
				String eName = element.getName();
				//增加对条件节点属性的校验
				String type = element.getAttributeValue("type");
				if(Tools.isStrEmpty(type))
					AreaErr.raise("eApp0007", ele); //配置XML错误：条件语句中缺少type属性
				//检验condition的Atteribute成功之后就应该执行条件验证了
				String p = element.getAttributeValue("p");
				String p1 = element.getAttributeValue("p1");
				String p2 = element.getAttributeValue("p2"); 
				// Attribute values may hold #...# expressions, which are resolved before
				// comparing.
				p = ContextVar.parser(p, ctx);
				p1 = ContextVar.parser(p1, ctx);
				p2 = ContextVar.parser(p2, ctx);
				// The comparison is on strings, not numbers: for lessThan with p1="10" and p2="9",
				// '1' sorts before '9', so the body is kept.
				int compare = p1.compareTo(p2);
				boolean isExpVar = false;
				if(type.equalsIgnoreCase("equals")){
					if(compare == 0)
						isExpVar = true;
				}else if(type.equalsIgnoreCase("lessThan")){
					if(compare < 0)
						isExpVar = true;
				}else if(type.equalsIgnoreCase("greaterThan")){
					if(compare > 0)
						isExpVar = true;
				}else if(type.equalsIgnoreCase("isExist")){
					if(!Tools.isStrEmpty(p))
						isExpVar = true;
				}else if(type.equalsIgnoreCase("isNotExist")){
					if(Tools.isStrEmpty(p))
						isExpVar = true;
				}
				des = src.substring(findPos, posEnd);
				retBuffer.append(getExpString(des, expCtxVar));
				// An unknown type leaves isExpVar false, so its body is scanned up to the closer
				// but not emitted.
				findPos = posEnd + ele.length();
				//递归迭代
				findPos = prepare(src, eName, ctx, isExpVar && expCtxVar, findPos, retBuffer);
				//如果isExpVar未得到满足，那么就不需要处理[findPos, posEnd]之间的内容了
				continue;
			}else if("loop".equals(element.getName())){
				 String eName = element.getName();
				 String type = element.getAttributeValue("type");
				 if(!"DataTable".equalsIgnoreCase(type))	//除了是数据表，反正当做List对待
					 type = "List";
				String times = element.getAttributeValue("times");
				des = src.substring(findPos, posEnd);
				retBuffer.append(getExpString(des, expCtxVar));
				findPos = posEnd + ele.length();
				//先将循环体要解释的数据迭代出来，最后再统一解释
				StringBuffer tmpBuffer = new StringBuffer();
				// The body is expanded once, with nested conditions decided a single time, and
				// that text is then repeated.
				findPos = prepare(src, eName, ctx, expCtxVar, findPos, tmpBuffer);
				int loop = 0;
				Object o = null;
				String loopText = tmpBuffer.toString();
				String loopBody = "";
				// A non-numeric times is looked up as an expression; a number or a missing object
				// gives zero repetitions.
				try{  //检测times是否是字符串次数
					loop = Integer.parseInt(times);
					
				}catch (Exception e) {
					o = ContextVar.getExpressionObject(times, ctx);
				}

				// A plain number repeats the body that many times.
				if(o == null && loop == 0){
					loopText = "";
					Log.debug("解释包循环次数["+times+"]对象不存在，将不产生循环体内容");
				}
				else if(o != null){
					// A DataTable repeats once per row; any other object is cast to List and
					// repeats once per element.
					if(o instanceof DataTable)
						loop = ((DataTable)o).getRowCount();
					else
						loop = ((List)o).size();
				}
				
				for(int i = 0; i < loop; i++){
					String tmp = loopText;
					String varName = Tools.stringFindFirst(tmp, loopVarRegex);
					while(!Tools.isStrEmpty(varName)){
						varName = varName.substring(2, varName.length()-2);
						String val = "";
						if(o instanceof DataTable){
							val = ((DataTable)o).getString(varName, i);
						}else{
							// Without a DataTable, each loop variable names its own list in the
							// context, and element i is used for iteration i.
							List<String> list = (List<String>)ContextVar.getExpressionObject(varName, ctx);
							if(list != null && i < list.size())
								val = list.get(i);
							else{
								Log.debug("解释包循环变量["+varName+"]对象不存在或下标["+i+"]越界，其值将解释为空字符串");
								val = "";
							}
						}
						// quoteReplacement keeps $ and \ in values literal; each pass replaces the
						// leftmost loop variable.
						tmp = tmp.replaceFirst(loopVarRegex, Matcher.quoteReplacement(val));
						//获取下一个变量
						varName = Tools.stringFindFirst(tmp, loopVarRegex);
					}
					loopBody = loopBody + tmp;
				}
				retBuffer.append(loopBody);
			}else{   //遇到了自身内容
				des = src.substring(findPos, posEnd+ele.length()-1);
				retBuffer.append(getExpString(des, expCtxVar));
				findPos = posEnd+ele.length()-1;
				continue;
			}
		}while(!isEleClose);
		return findPos;
	}
	
	/**
	 * 把文本转化成为节点信息
	 * @param eString
	 * @return
	 */
	private static Element toElement(String eString){
		// "%condition type=\"equals\"%" becomes "<condition type=\"equals\"/>", a self-closing
		// element.
		eString = eString.replaceFirst("%", "<");
		eString = eString.replaceFirst("%", "/>");
		// toElement answers null for text that is not XML; the caller copies such text through.
		Element element = XmlJdom.toElement(eString);
		if (element == null)
			throw new IllegalArgumentException(eString);
		return element;
	}
	
	/**
	 * Returns src when output is enabled, otherwise an empty string, so suppressed text is
	 * dropped.
	 */
	private static String getExpString(String src, boolean isExp){
		String des = "";
		if(isExp)
			des = src;
		else
			des = "";
		return des;
	}
}

/*
 * Builds executable SQL from XML statement definitions that it looks up through Config by XPath.
 * parse cleans the parameter keys, picks the select, update or procedure node by id and passes it
 * to genStatement. Plain statements are rendered by the recursive genSqlText, which evaluates
 * condition tags, inlines text and orderBy values and expands include references. Each #name#
 * placeholder in the result is then handed, with its value, to a database-specific parser.
 * Procedure nodes yield a procedure name plus ordered in and out parameter lists, and condition
 * checks and value lookups share splitExp and getSqlVal.
 */
package cn.nortavik.core.db;

import cn.nortavik.cache.Config;
import cn.nortavik.core.Constant;
import cn.nortavik.core.db.sqlparser.SqlInnerParseFactory;
import cn.nortavik.core.db.sqlparser.SqlInnerParseInterface;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.Text;

/**
 * 根据sql.xml生成sql语句
 */
public class SqlParser {

	/**
	 * 查询sql所在的路径
	 */
	final static String NORTAVIK_SQL_MAPS_SELECT = "/nortavik/sqlMaps/select[@id='";

	/**
	 * 更新sql所在的路径
	 */
	final static String NORTAVIK_SQL_MAPS_UPDATE = "/nortavik/sqlMaps/update[@id='";

	/**
	 * 存储过程所在的路径
	 */
	final static String NORTAVIK_SQL_MAPS_PROCEDURE = "/nortavik/sqlMaps/procedure[@id='";

	/**
	 * 所有sql所在的路径
	 */
	final static String NORTAVIK_SQL_MAPS_SQL = "/nortavik/sqlMaps/sql[@id='";

	/**
	 * 前置条件
	 */
	final static String NORTAVIK_SQL_MAPS_PREPEND = "prepend";

	/**
	 * 向前替换的变量
	 */
	final static String NORTAVIK_SQL_MAPS_PROPERTY = "property";

	/**
	 * 表达式的匹配值
	 */
	final static String NORTAVIK_SQL_MAPS_EQUALS = "equals";

	/**
	 * 条件标记
	 */
	final static String SQL_MAPS_CONDITION_ELEMENT = "isExist,isNotExist,isEmpty,isNotEmpty,isEquals,isNotEquals";

	/**
	 * 包含元素
	 */
	final static String SQL_MAPS_INCLUDE_ELEMENT = "include";

	/**
	 * 文本标签
	 */
	final static String SQL_MAPS_TEXT_ELEMENT = "text";

	/**
	 * order by 标签
	 */
	final static String SQL_MAPS_ORDER_BY_ELEMENT = "orderBy";

	/**
	 * 依赖关系，sql语句.xml中的元素
	 */
	final static String SQL_MAPS_REFID = "refid";

	/**
	 * order by后的条件
	 */
	final static String orderbyRegex = "\\s*(order\\s+by\\s+)?(([a-z_$]\\w*\\.)*[a-z_$]\\w*(\\s+(asc|desc))?\\s*,\\s*)*([a-z_$]\\w*\\.)*[a-z_$]\\w*(\\s+(asc|desc))?\\s*";

	/**
	 * 验证是不是 orderBy 的语句
	 */
	final static Pattern orderbyPattern = Pattern.compile(orderbyRegex,Pattern.CASE_INSENSITIVE);


	/**
	 * 返回SqlStatement对象，包含sql参数
	 * @param sqlId - sql文件，对应的sql语句的id
	 * @param params - sql语句的参数
	 * @param type - sql类型
	 * @param dbType - 数据库类型
	 * @return sql语句
	 */
	public static SqlStatement parse(String sqlId, DataMap params, Constant.sqlType type, String dbType){

		// Keys are stripped of CR/LF and surrounding blanks, and the cleaned map replaces the
		// caller's map. So the caller's DataMap is changed in place, and a key such as " name\n"
		// is later found as "name".
		if(params != null){
			//除去参数的 回车换行
			DataMap tmp = new DataMap();
			SortedMap<Object, Object> kv = params.getMap();
			for (Map.Entry<Object, Object> entry : kv.entrySet()) {
				Object key = entry.getKey();
				if(key instanceof String){
					key = Tools.trimRN((String) key);
					key = ((String) key).trim();
				}
				tmp.add(key, entry.getValue());
			}
			params.setMap(tmp.getMap());
		}

		String path = "";
		switch(type){
		case select:
			// With sqlId "q1" and select, the lookup path becomes
			// /nortavik/sqlMaps/select[@id='q1'].
			path = NORTAVIK_SQL_MAPS_SELECT + sqlId;
			break;
		case update:
			path = NORTAVIK_SQL_MAPS_UPDATE + sqlId;
			break;
		case procedure:
			path = NORTAVIK_SQL_MAPS_PROCEDURE + sqlId;
			break;
		}

		Object element = Config.xpathGetNode(path + "']");
		SqlStatement statement = genStatement(element, params, type, dbType);
		// The id is recorded on whatever statement genStatement returns.
		statement.setSqlId(sqlId);

		return statement;
	}

	/**
	 * 递归生成sql语句
	 * @param element element
	 * @param params 参数
	 * @param parentPrepend parentPrepend
	 * @return 返回标记所代表的sql语句
	 */
	static String genSqlText(Object element, DataMap params, String parentPrepend){

		// Element nodes are rendered child by child in document order; a Text or String argument
		// is only collapsed to one line.
		String ret = "";

		if(Element.class.isInstance(element)){

			List<Object> children = ((Element)element).getContent();
			// first stays true until some child yields non-empty text, because of the skip at the
			// end of the loop.
			boolean first=true;
			String prepend = "";
			String tmp = "";
			
			for (Object child : children) {

				if(Element.class.isInstance(child)){

					String name = ((Element)child).getName();
					// The name is matched by substring search in the comma list, so every
					// condition tag listed there passes this test. A failing condition drops the
					// child and everything under it.
					if(SQL_MAPS_CONDITION_ELEMENT.indexOf(name) > -1){

						if(! isMatching((Element)child, params))continue;//不满足条件

					}
					prepend = ((Element) child).getAttributeValue(NORTAVIK_SQL_MAPS_PREPEND);
					// A missing prepend attribute becomes "", otherwise the attribute gets a
					// leading blank.
					prepend = prepend == null?"":(" " + prepend);

					if(first){

						//第一个条件
						// The parent prepend stays until a child emits text, so a first child that
						// gives nothing does not take it away from the next one.

						if(! Tools.isStrEmpty(parentPrepend)) prepend = parentPrepend + " ";

					}else{

						if(! Tools.isStrEmpty(prepend))prepend = " " + prepend + " ";
						else prepend = "";

					}


					if(SQL_MAPS_TEXT_ELEMENT.equals(name)){

						//文本，动态语句

						tmp = ((Element)child).getAttributeValue(NORTAVIK_SQL_MAPS_PROPERTY);
						// The #...# marks around the property name are removed, and the parameter
						// value itself is inserted as literal SQL text. With no params the text is
						// empty and the child is skipped.
						tmp = tmp.replaceAll("#","");

						tmp = params == null ? "" : params.getString(tmp);
						if(! Tools.isStrEmpty(tmp)) tmp = prepend + tmp;

					}else if(SQL_MAPS_ORDER_BY_ELEMENT.equals(name)){

						//orderBy 子句
						//验证是不是 orderBy 的语句
						tmp = ((Element)child).getAttributeValue(NORTAVIK_SQL_MAPS_PROPERTY);

						tmp = tmp.replaceAll("#","");
						tmp = params == null ? "" : params.getString(tmp);

						// Only a comma list of optionally dotted identifiers, each with optional
						// asc or desc and with or without a leading order by, passes. "order by
						// t.name desc, id" matches, while "id; delete" or an empty string fails,
						// is logged and is skipped through null.
						boolean flag = orderbyPattern.matcher(tmp).matches();
						if(!flag){
							Log.warn("无效的order by子句：" + tmp);
							tmp = null;
						}else if(! Tools.isStrEmpty(tmp)){
							tmp = prepend + tmp;
						}

					}else{

						Object e = child;
						//include
						if(SQL_MAPS_INCLUDE_ELEMENT.equals(name)){
							tmp = ((Element)child).getAttributeValue(SQL_MAPS_REFID);
							// An include is replaced by the sql node whose id equals its refid,
							// rendered with the same params.
							e = Config.xpathGetNode(NORTAVIK_SQL_MAPS_SQL + tmp + "']");
						}
						// This child's prepend is passed down as the parent prepend of the nested
						// rendering, which places it in front of that rendering's first non-empty
						// output.
						tmp = genSqlText((Element)e, params, prepend);
					}
				}else if(Text.class.isInstance(child)){
					// Literal text between tags keeps its #name# markers for genSqlStatement to
					// resolve.
					tmp = oneLine(((Text)child).getText());
				}

				// Children that render empty contribute nothing, not even their prepend, and leave
				// first unchanged.
				if(Tools.isStrEmpty(tmp))continue;

				// A child element has already put the prepend it was handed in front of its text.
				ret += first && Text.class.isInstance(child)?parentPrepend:"";
				// Pieces are joined without a separator, so spacing comes only from the collapsed
				// whitespace and the prepend strings.
				ret += tmp;
				first = false;
			}
			return ret;

		}else{

			if(Text.class.isInstance(element)){
				ret = oneLine(((Text)element).getText());
			}else{
				ret = oneLine((String) element);
			}

			return ret;
		}
	}

	/**
	 * 将连续的换行、制表符和空格合并为一个空格
	 * @param content content
	 * @return 合并后的文本
	 */
	static String oneLine(String content){

		// Null or empty input gives "".
		if(Tools.isStrEmpty(content))return "";

		StringBuffer buf = new StringBuffer();
		boolean b = false;
		String tmp ="";
		for(int i=0;i<content.length();i++){

			tmp = content.substring(i,i+1);

			// Newline, tab and space count as whitespace, and each run becomes one blank, so "a
			// \n\t b" gives "a b". Leading and trailing runs stay as a single blank, and carriage
			// returns are kept.
			if("\n\t ".indexOf(tmp) >= 0){
				tmp = " ";
				if(!b){
					b=true;
					buf.append(tmp);
				}
			}else{
				buf.append(tmp);
				b = false;
			}
		}
		return buf.toString();
	}

	/**
	 * 验证条件是否匹配
	 * @param element - element
	 * @param params - 参数
	 * @return 是否符合条件
	 */
	static boolean isMatching(Element element, DataMap params){

		// Without params every condition, isNotExist included, is false.
		if(params == null)return false;

		boolean ret = false;

		String name = element.getName();

		String property = element.getAttributeValue(NORTAVIK_SQL_MAPS_PROPERTY);
		if(Tools.isStrEmpty(property))return false;

		// null means the key is absent; a key mapped to null yields "".
		String val = getSqlVal(property, params);

		if("isExist".equals(name) && val != null){
			ret = true;
		}else if("isNotExist".equals(name) && val == null){
			ret = true;
		}else if("isEmpty".equals(name) && "".equals(val)){
			// isEmpty needs the key present with a null or empty value.
			ret = true;
		}else if("isNotEmpty".equals(name) && val != null && !"".equals(val)){
			ret = true;
		}else if("isEquals".equals(name)){
			String equals = element.getAttributeValue(NORTAVIK_SQL_MAPS_EQUALS);
			if(val != null && val.equals(equals)){
				ret = true;
			}
		}else if("isNotEquals".equals(name)){
			String equals = element.getAttributeValue(NORTAVIK_SQL_MAPS_EQUALS);
			// True when the equals attribute is set and differs from the value, including when the
			// key is absent.
			if(equals != null && !equals.equals(val)){
				ret = true;
			}
		}

		return ret;
	}


	/**
	 * 拆分表达式
	 * @param exp - 表达式
	 * @return 表达式拆分
	 */
	static String[] splitExp(String exp){
		if(exp == null)return null;
		String var = exp.replaceAll("#", "");

		// "#name:VARCHAR#" becomes {"name","VARCHAR"}; an expression made only of colons gives an
		// empty array and so null.
		String[] entrys = var.split(":");
		if(entrys.length == 0)return null;
		return entrys;
	}

	/**
	 * 效验的数据
	 * @param entrys 表达式
	 * @param params 参数
	 * @return 验证后的值
	 */
	static String getSqlVal(String[] entrys, DataMap params){

		if(entrys == null || params == null)return null;

		String ret = null;
		// Only the first segment names the parameter; further segments are ignored here.
		String varName = entrys[0];

		if(params.containsKey(varName)){
			Object temp = params.getObject(varName);
			ret = temp == null ? "" :temp.toString();
		}

		return ret;
	}

	/**
	 * 取得需要效验的数据
	 * @param exp - 表达式
	 * @param params - 参数
	 * @return 需要效验的数据
	 */
	static String getSqlVal(String exp, DataMap params){
		return getSqlVal(splitExp(exp), params);
	}

	/**
	 * 取得 sql语句的 值
	 * @param exp - 表达式
	 * @param params - 参数
	 * @return 需要效验的数据
	 */
	static String getSqlValStr(String exp, DataMap params){

		String ret = getSqlVal(splitExp(exp), params);
		if(ret == null)ret = "";
		return ret;

	}

	/**
	 * 取得 sql语句的 值
	 * @param entrys - 表达式
	 * @param params - 参数
	 * @return 需要效验的数据
	 */
	static String getSqlValStr(String[] entrys, DataMap params){

		// Absent keys and null expressions resolve to "".
		String ret = getSqlVal(entrys, params);
		if(ret == null)ret = "";
		return ret;

	}

	/**
	 * 生成sql语句
	 * @param element - element
	 * @param params - 参数
	 * @param type - sql类型
	 * @param dbType - 数据库类型
	 * @return sql语句
	 */
	static SqlStatement genStatement(Object element, DataMap params, Constant.sqlType type, String dbType){
		
		SqlStatement statement = null;
		
		// Only procedure goes to genProcStatement; select and update both take the plain SQL path.
		if(Constant.sqlType.procedure == type){
			statement = genProcStatement(element, params, dbType);
		}else{
			statement = genSqlStatement(element, params, dbType);
		}

		return statement;
	}

	/**
	 * 生成sql语句
	 * @param element - element
	 * @param params - 参数
	 * @param dbType - 数据库类型
	 * @return sql语句
	 */
	static SqlStatement genSqlStatement(Object element, DataMap params, String dbType){

		String sqlText = genSqlText(element, params, "");

		SqlStatement ret = new SqlStatement();
		ret.setSql(sqlText);

		// With no params the placeholders stay unresolved and dbType keeps the statement's
		// default.
		if(params == null)return ret;

		String sql = sqlText;
		String val;
		String[] entrys;
		String regEx="#([^#]*)#";  
		Pattern p = Pattern.compile(regEx);
		// The matcher walks the unmodified text while sql is rewritten, so each #...# expression
		// is visited once, in order of appearance, whatever the parser does to sql.
		Matcher m = p.matcher(sqlText);
		String exp = "";

		SqlInnerParseInterface parser = SqlInnerParseFactory.getSqlInnerParse(dbType);

		while(m.find()){

			exp = m.group(0);
			entrys = splitExp(exp);

			val = getSqlValStr(entrys, params);

			// The database-specific parser receives the statement itself, the current sql, the
			// placeholder pattern, the split expression and its value, and returns the new sql.
			sql = parser.parse(ret, sql, regEx, entrys, val);
		}

		ret.setSql(sql);
		// An empty dbType keeps the default type set by SqlStatement.
		if(! Tools.isStrEmpty(dbType))ret.setDbType(dbType);
		ret.setOrgParams(params);
		return ret;
	}


	/**
	 * 生成存储过程
	 * @param element element
	 * @param params 入参
	 * @param dbType 数据库类型
	 * @return 存储过程
	 */
	static SqlStatement genProcStatement(Object element, DataMap params, String dbType){

		SqlStatement statement = new SqlStatement();

		if(Element.class.isInstance(element)){

			// Only element children are read, in document order, so the position of the inParams
			// and outParams tags fixes the parameter order.
			List<Element> children = ((Element)element).getChildren();

			for (Element child : children) {

				String name = child.getName();
				String exp = child.getText().trim();

				if("procName".equalsIgnoreCase(name)){

					statement.setSql(child.getText().trim());

				}else if("inParams".equalsIgnoreCase(name)){

					// Missing input keys add "" rather than failing.
					statement.addParam(getSqlValStr(exp, params));

				}else if("outParams".equalsIgnoreCase(name)){
					String[] entrys = splitExp(exp);
					// The out name is the first segment of the expression; the optional second
					// segment picks the holder.
					statement.addOutParamName(entrys[0]);
					Object o = null;
					if(entrys.length > 1){
						// Type names compare case-insensitively: "#cur:dataTable#" gives a
						// DataTable holder, and any other or missing type gives an empty String.
						if("vector".equalsIgnoreCase(entrys[1])){
							o = new Vector<Object>();
						}else if("dataTable".equalsIgnoreCase(entrys[1])){
							o = new DataTable();
						}
					}
					o = o==null?new String():o;
					statement.addOutParam(o);
				}
			}
		}
		if(! Tools.isStrEmpty(dbType))statement.setDbType(dbType);
		statement.setOrgParams(params);

		return statement;
	}
}

package cn.nortavik.pub.parser;

import cn.nortavik.pub.Log;
import cn.nortavik.pub.map.DataMap;

import org.mvel2.templates.CompiledTemplate;
import org.mvel2.templates.TemplateCompiler;
import org.mvel2.templates.TemplateRuntime;

/**
 * <p>
 * Title: 编译器包装类
 * </p>
 * <p>
 * Description: mvel编译器机制，其特点是第一次编译比较慢，后续很快，因此只要
 * 保留每个编译器实例和其对应的表达式，效率会有很大提高
 * </p>
 * @Package cn.nortavik.pub.parser
 * @Title: MvelCompilers.java
 * 
 */
public class MvelCompilers {
	/**
	 * 编译器集合。域容器：KEY=>编译文本串；HashMap<String, CompiledTemplate>=>CompiledTemplate编译器 <br>
	 * 由于属于先判断键值是否存在的使用，综合考虑使用DataMap，这样集合中间会保留最小数量的结构
	 */
	private static DataMap compilers = new DataMap();
	/**
	 * Only compilation is serialized on this lock; reads of compilers happen outside it.
	 */
	private static Object lock = new Object();
	/**
	 * 私有构造器，防止被new
	 */
	private MvelCompilers() {

	}
	
	public static void clear(){
		compilers.clear();
	}
	
	public static void removeCompiler(String template){
		if(template == null)
			return;
		compilers.remove(template);
	}

	private static void addCompiler(String template){
		if(template == null)
			return;
		try {
			CompiledTemplate compiled = TemplateCompiler.compileTemplate(template);
			compilers.set(template, compiled);
		} catch (Exception e) {
			Log.print("增加mvel编译器出错："+ template, e);
		}
	}
	
	public static String eval(String template, Object object){
		String ret = "";
		if(template == null)
			return "";
		
		// Text without "@{" is neither compiled nor cached.
		if(template.indexOf("@{") < 0)
			return template;  //不是标准的MVEL表达式，直接返回字符串
		
		//检查是否已经有对应的编译器可用
		CompiledTemplate compiled = (CompiledTemplate)compilers.getObject(template);
		
		if(compiled == null){
			synchronized (lock) {
				if(compiled == null){
					addCompiler(template);
					compiled = (CompiledTemplate)compilers.getObject(template);
				}
			}
		}
		// A failed compile is logged and never cached, so every later call with that template
		// compiles again and returns "".
		if(compiled == null)  //此时再获取编译器还取不到，直接返回空串
			return "";

		int tryCount = 0;
		// At most three executions. After each failure the template is recompiled and the cache
		// entry replaced. The third failure is rethrown.
		while(true){
			try{
				tryCount++;
				// A template that is one @{...} alone yields the raw value, so it is turned into
				// its string form; null stays null.
				Object val = TemplateRuntime.execute(compiled, object);
				ret = val == null ? null : String.valueOf(val);
				break;
			}catch (RuntimeException e) {
				if(tryCount >= 3)
					throw e;
				addCompiler(template);  //重新构造编译器
				compiled = (CompiledTemplate)compilers.getObject(template);
			}
		}
		return ret;
	}
}

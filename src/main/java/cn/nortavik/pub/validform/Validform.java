/*
 * Validates an input string against a datatype expression, using defaults and named definitions
 * that refresh() loads from configuration into static state shared by all instances. refresh()
 * must run before instances are built, because the constructor copies the default datatype and the
 * checks read the default message and the definition map. regcheck splits the expression into
 * OR-groups of AND-ed checks. _regcheck resolves each check as an inline /regex/flags, an exact
 * configured name, or a configured name with a different numeric range or a colon parameter, and
 * hands it to a regex or a DataCheck. Each result is a DataMap holding passed and info.
 */
package cn.nortavik.pub.validform;

import cn.nortavik.cache.Config;
import cn.nortavik.pub.Log;
import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.DataMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class Validform {
	private static final String VALIDFORM_DEFAULT_DATATYPE = "/nortavik/validform/@defaultDatatype";
	private static final String VALIDFORM_DEFAULT_ERRORMSG = "/nortavik/validform/@defaultErrormsg";
	/**
	 * Each definition element has datatype and errormsg attributes, and its text holds either
	 * /regex/flags or a DataCheck class name.
	 */
	private static final String VALIDFORM_DATACHECK = "/nortavik/validform/dataCheck";

	/**
	 * Used when a check matches no definition; #datatype# is replaced with the unknown name.
	 */
	private static final String VALIDFORM_DATATYPE_UNDEF = "datatype:#datatype#未定义";

	private static final String VALIDFORM_DATATYPE = "datatype";
	private static final String VALIDFORM_ERRORMSG = "errormsg";

	private static String defaultDatatype;
	private static String defaultErrormsg;

	/**
	 * Keyed by datatype name, so a later element with the same name replaces an earlier one.
	 */
	private static Map<String, DatatypeEntry> datatypeEntrys = new HashMap<String, DatatypeEntry>();

	private String datatype;
	private String errormsg;
	private String varName;

	/**
	 * Reloads the defaults and rebuilds the map from scratch; an element without a usable datatype
	 * or text is skipped, and one element's failure is logged without stopping the rest.
	 */
	public static void refresh() {
		defaultDatatype = Config.xpathVal(VALIDFORM_DEFAULT_DATATYPE);
		defaultErrormsg = Config.xpathVal(VALIDFORM_DEFAULT_ERRORMSG);

		if (Tools.isStrEmpty(defaultDatatype)) {
			defaultDatatype = "*";
		}

		if (Tools.isStrEmpty(defaultErrormsg)) {
			defaultErrormsg = "#varName#格式不正确！";
		}

		datatypeEntrys.clear();

		List<Element> dataCheckElements = Config.xpathGetNodes(VALIDFORM_DATACHECK);
		if (dataCheckElements == null || dataCheckElements.size() < 1) {
			return;
		}
		// Trimmed text in /pattern/ form, optionally followed by m, g or i, is a regex definition;
		// any other text is taken as a class name.
		String reg = "^\\s*/.+/[mgi]*\\s*$";
		for (Element dataCheckElement : dataCheckElements) {
			try {
				String datatype = dataCheckElement.getAttributeValue(VALIDFORM_DATATYPE);
				String errormsg = dataCheckElement.getAttributeValue(VALIDFORM_ERRORMSG);
				String regex = dataCheckElement.getTextTrim();
				if (datatype == null || regex == null || "".equals(datatype.trim())) {
					continue;
				}

				DataCheck dataCheck = null;
				if (!regex.matches(reg)) {
					try {
						// Needs a public no-argument constructor; a missing class, a failed
						// construction or a type that is not a DataCheck is logged, and the
						// element is skipped.
						Class<?> dataCheckClass = Class.forName(regex);
						dataCheck = (DataCheck) dataCheckClass.newInstance();
					} catch (Exception e) {
						Log.print(String.format("dataCheck配置有误,datatype:%s,regex:%s", datatype, regex));
						continue;
					}
				}

				// A regex definition keeps a null dataCheck, which is how _regcheck tells the two
				// kinds apart.
				DatatypeEntry datatypeEntry = new DatatypeEntry();
				datatypeEntry.setDatatype(datatype);
				datatypeEntry.setErrormsg(errormsg);
				datatypeEntry.setRegex(regex);
				datatypeEntry.setDataCheck(dataCheck);

				datatypeEntrys.put(datatype, datatypeEntry);
			} catch (Exception e) {
				Log.print("validform dataCheck初始化有误!", e);
			}
		}
		
		
	}

	public Validform(String datatype, String errormsg, String varName) {
		this.datatype = datatype;
		this.errormsg = errormsg;
		this.varName = varName;
		
		// An empty datatype takes the configured default, which is still null if refresh has not
		// run.
		if (Tools.isStrEmpty(this.datatype)) {
			this.datatype = defaultDatatype;
		}
	}

	/**
	 * 返回对象，通过key为passed获取结果，true为通过，false为未通过<br>
	 * 通过key为info获取错误信息
	 */
	public DataMap regcheck(String inputvalue) {
		// The result is the map of the last check run, so a pass comes from the last check of the
		// passing group, and a failure comes from the failing check of the last group tried.
		boolean isComplex = false;
		String errormsg = this.errormsg;
		List<List<String>> dtype = parseDatatype(datatype);
		DataMap res = null;

		if (dtype.size() > 1) {
			isComplex = true;
		}

		int either = 0;
		while (either < dtype.size()) {

			if (dtype.get(either).size() > 1) {
				isComplex = true;
			}

			int dtp = 0;
			while (dtp < dtype.get(either).size()) {

				// Every check in a group must pass, and the first failure ends that group.
				res = _regcheck(dtype.get(either).get(dtp), inputvalue);
				if (!(Boolean) res.getObject("passed")) {
					break;
				}

				dtp++;
			}

			if ((Boolean) res.getObject("passed")) {
				break;
			}

			either++;
		}

		// If the expression has more than one check and the field has no message of its own, info
		// becomes the default message naming the field, whether or not the value passed.
		if (isComplex && Tools.isStrEmpty(errormsg)) {
			errormsg = defaultErrormsg.replaceAll("#varName#", varName);
			res.set("info", errormsg);
		}

		return res;
	}

	/**
	 * 用定义的datatype来校验，并获取结果
	 */
	private DataMap _regcheck(String datatype, String inputvalue) {
		// Each branch falls back to the definition's message and then the default only when this
		// is empty.
		String info = errormsg;
		boolean passed = false;

		String reg = "/.+/";
		String reg1 = "/.+/[mgi]*";
		// Range form, e.g. n6-16 gives prefix n, min 6, max 16.
		String regex = "^(.+?)(\\d+)-(\\d+)$";
		// Name with an optional colon parameter, e.g. date:yyyy-MM-dd gives group 1 date and group
		// 3 yyyy-MM-dd; with no colon, group 3 is null.
		String r1 = "^(.+?)(:(.+))?$";

		// 规定/.+/[mgi]*为重写规则
		if (datatype.matches(reg1)) {
			// For /^\d+$/i, the greedy match stops at the last slash, giving regstr ^\d+$ and
			// flags i.
			String mat = (match(reg, datatype)).get(0);
			String regstr = mat.substring(1, mat.length() - 1);

			String param = datatype.replaceAll(reg, "");

			passed = matches(regstr, inputvalue, param);

			if (Tools.isStrEmpty(info)) {
				info = Validform.defaultErrormsg;
			}

		} else {
			// With no definitions loaded, any non-inline check passes with an empty message.
			if (datatypeEntrys.isEmpty()) {
				passed = true;
				info = "";
			} else {
				if (!datatypeEntrys.keySet().contains(datatype)) {
					List<String> temp = null;
					// 是否已找到匹配的datatype定义
					boolean matched = false;

					// HashMap order is unspecified, so when several definitions fit, which one is
					// used is not fixed; the first fit ends the loop.
					for (DatatypeEntry datatypeEntry : datatypeEntrys.values()) {
						DataCheck dataCheck = datatypeEntry.getDataCheck();
						String name = datatypeEntry.getDatatype();
						if (dataCheck == null) {
							// 定义regex在配置文件，没有用到额外的dataCheck，需要对dataCheck替换处理
							List<String> mac = matchGroup(regex, datatype);
							if (mac.isEmpty()) {
								continue;
							}

							temp = matchGroup(regex, name);
							if (temp.isEmpty() || !mac.get(1).equals(temp.get(1))) {
								continue;
							}

							String str = datatypeEntry.getRegex();
							// The flags follow the closing slash.
							String param = str.substring(str.lastIndexOf("/") + 1);
							// With definition n1-20, text /^\d{1,20}$/ and datatype n6-16, the
							// quantifier {1,20} becomes {6,16}; only a quantifier written with the
							// definition name's own numbers is rewritten.
							String regxp = "\\{" + temp.get(2) + "," + temp.get(3) + "\\}";
							str = str.substring(0, str.lastIndexOf("/") + 1)
									.replaceAll(regxp, "{" + mac.get(2) + "," + mac.get(3) + "}").replaceAll("^/", "")
									.replaceAll("/$", "");

							passed = matches(str, inputvalue, param);
							if (Tools.isStrEmpty(info)) {
								info = datatypeEntry.getErrormsg();
								if (Tools.isStrEmpty(info)) {
									info = Validform.defaultErrormsg;
								}
							}

							if (mac.size() > 2) {
								String minLength = mac.get(2);
								String maxLength = mac.get(3);
								// For s6-6, a span such as #minLength#-#maxLength# collapses to 6.
								if (minLength.equals(maxLength)) {
									info = info.replaceAll("#minLength#.*?#maxLength#", minLength);
								} else {
									info = info.replaceAll("#minLength#", minLength).replaceAll("#maxLength#",
											maxLength);
								}
							}
							matched = true;
							break;
						} else {
							// Range form is used only when both names have it; otherwise the names
							// are compared up to any colon.
							if (name.matches(regex) && datatype.matches(regex)) {
								// 定义regex在配置文件，有用到额外的dataCheck
								temp = matchGroup(regex, name);
								List<String> tempMac = matchGroup(regex, datatype);

								if (!temp.get(1).equals(tempMac.get(1))) {
									continue;
								}

								// The bounds are passed as strings, in the order the length checks
								// parse them.
								passed = dataCheck.check(inputvalue, tempMac.get(2), tempMac.get(3));
								if (Tools.isStrEmpty(info)) {
									info = datatypeEntry.getErrormsg();
									if (Tools.isStrEmpty(info)) {
										info = Validform.defaultErrormsg;
									}
								}

								info = info.replaceAll("#minLength#", tempMac.get(2)).replaceAll("#maxLength#",
										tempMac.get(3));
							} else {
								// 按名称匹配，参数取自datatype
								temp = matchGroup(r1, name);
								List<String> tempMac = matchGroup(r1, datatype);

								// param stays null when the datatype has no colon part, and check
								// then gets a single null argument.
								if (temp.size() >= 2 && tempMac.get(1).equals(temp.get(1))) {
									String param = null;
									if (tempMac.size() > 3) {
										param = tempMac.get(3);
									}

									passed = dataCheck.check(inputvalue, param);
									if (Tools.isStrEmpty(info)) {
										info = datatypeEntry.getErrormsg();
										if (Tools.isStrEmpty(info)) {
											info = Validform.defaultErrormsg;
										}
									}

									info = info.replaceAll("#param#", param == null ? "" : param);
								} else {
									continue;
								}
							}
							matched = true;
							break;
						}
					}
					// No definition fitted, so passed stays false.
					if (!matched) {
						info = Validform.VALIDFORM_DATATYPE_UNDEF.replaceAll("#datatype#", datatype);
					}
				} else {
					// datatype已定义，按配置匹配
					List<String> temp = null;
					DatatypeEntry datatypeEntry = datatypeEntrys.get(datatype);
					DataCheck dataCheck = datatypeEntry.getDataCheck();

					if (dataCheck != null) {
						// An exact ranged name such as s6-18 bound to a class passes its own
						// bounds to the check.
						if (datatype.matches(regex)) {
							temp = matchGroup(regex, datatype);
							passed = dataCheck.check(inputvalue, temp.get(2), temp.get(3));

							if (Tools.isStrEmpty(info)) {
								info = datatypeEntry.getErrormsg();
								if (Tools.isStrEmpty(info)) {
									info = Validform.defaultErrormsg;
								}
							}

							info = info.replaceAll("#minLength#", temp.get(2)).replaceAll("#maxLength#", temp.get(3));
						} else {
							temp = matchGroup(r1, datatype);
							String param = null;
							if (temp.size() > 3) {
								param = temp.get(3);
							}

							passed = dataCheck.check(inputvalue, param);
							if (Tools.isStrEmpty(info)) {
								info = datatypeEntry.getErrormsg();
								if (Tools.isStrEmpty(info)) {
									info = Validform.defaultErrormsg;
								}
							}

							info = info.replaceAll("#param#", param == null ? "" : param);
						}
					} else {
						// The configured regex is used without rewriting, with flags taken from
						// after the last slash.
						String str = datatypeEntry.getRegex();
						String param = str.substring(str.lastIndexOf("/") + 1);
						str = str.substring(0, str.lastIndexOf("/") + 1).replaceAll("^/", "").replaceAll("/$", "");

						passed = matches(str, inputvalue, param);

						List<String> mac = this.matchGroup(regex, datatype);

						if (Tools.isStrEmpty(info)) {
							info = datatypeEntry.getErrormsg();
							if (Tools.isStrEmpty(info)) {
								info = Validform.defaultErrormsg;
							}
						}

						// Placeholders are filled only when the name itself is in range form.
						if (mac.size() > 3) {
							info = info.replaceAll("#minLength#", mac.get(2)).replaceAll("#maxLength#", mac.get(3));
						}
					}
				}
			}
		}
		// The field name is put into every message on every path.
		info = info.replaceAll("#varName#", varName);
		DataMap res = new DataMap();
		res.add("passed", passed);
		res.add("info", info);

		return res;
	}

	/**
	 * Example: n6-16,e|m gives tokens n6-16, e, m and separators ",|", so the groups are [[n6-16,
	 * e], [m]]. Token n+1 pairs with separator n, so the code relies on one separator character
	 * between each pair of tokens. A | starts a new group, and any other separator joins the
	 * current one.
	 */
	private List<List<String>> parseDatatype(String datatype) {
		// An inline regex counts as a token only when followed by a comma, |, whitespace or the
		// end, and a date:... token is recognised only at the start and runs up to the next |.
		String reg = "/.+?/[mgi]*(?=(,|$|\\||\\s))|^date:[^|]+|[\\w\\*:-]+";
		List<String> dtype = match(reg, datatype);
		// Whitespace is stripped, so spaces never count as separators.
		String sepor = datatype.replaceAll(reg, "").replaceAll("\\s*", "");
		List<List<String>> listListDatatype = new ArrayList<List<String>>();

		listListDatatype.add(new ArrayList<String>());

		listListDatatype.get(0).add(dtype.get(0));

		int m = 0;
		int n = 0;

		while (n < sepor.length()) {
			if (sepor.charAt(n) == '|') {
				m++;
				listListDatatype.add(new ArrayList<String>());
			}
			listListDatatype.get(m).add(dtype.get(n + 1));
			n++;
		}

		return listListDatatype;
	}

	/**
	 * Returns every non-overlapping match, in order.
	 */
	private List<String> match(String reg, String input) {
		List<String> list = new ArrayList<String>();
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(input);
		while (matcher.find()) {
			list.add(matcher.group());
		}
		return list;
	}

	/**
	 * Returns groups 0 to n of the first match, with null for groups that took no part, or an
	 * empty list when nothing matches.
	 */
	private List<String> matchGroup(String reg, String input) {
		List<String> list = new ArrayList<String>();
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(input);
		if (matcher.find()) {
			int groupCount = matcher.groupCount();
			for (int i = 0; i < groupCount + 1; i++) {
				list.add(matcher.group(i));
			}
			return list;
		}
		return list;
	}

	/**
	 * The whole input must match; i and m set CASE_INSENSITIVE and MULTILINE, and any other
	 * letter, such as g, is ignored.
	 */
	private boolean matches(String reg, String input, String param) {
		int flags = 0;
		if (param.contains("i")) {
			flags = flags | Pattern.CASE_INSENSITIVE;
		}
		if (param.contains("m")) {
			flags = flags | Pattern.MULTILINE;
		}
		Pattern pattern = Pattern.compile(reg, flags);
		Matcher matcher = pattern.matcher(input);
		return matcher.matches();
	}

}

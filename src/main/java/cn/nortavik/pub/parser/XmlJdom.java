/*
 * Loads XML into JDOM trees and reads, merges, prints and converts them. The instance methods
 * parse and parseFile fill doc and root, and get, xpathGetNode, xpathGetNodes and addDir then work
 * on that root, so one of them must run first. addDir walks a directory and merges the children of
 * each .xml file into root, matching elements by name and id attribute. The static helpers take
 * elements or strings and keep no state. Parse and XPath failures are logged at info level and
 * return null, an empty string or an empty list instead of throwing.
 */
package cn.nortavik.pub.parser;

import cn.nortavik.pub.Tools;
import cn.nortavik.pub.map.AreaErr;
import cn.nortavik.pub.map.DataMap;
import cn.nortavik.pub.map.DataTable;

import java.io.File;
import java.io.StringReader;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * <pre>
 * 用jdom解析xml
 *    
 * notic:
 *   1.默认的根节点标识为'nortavik'
 * 
 * xpath: //*[name()='nortavik']/*[name()='config']
 * </pre>
 */
public class XmlJdom
{

    /**
     * Shared by every instance and by the static helpers; each caught failure in this class is
     * reported through it instead of being rethrown.
     */
    private static final Logger logger = Logger.getLogger(XmlJdom.class);

    /**
     * 默认的属性标识，在使用或 配置项时需要；
     */
    final static String ATTR_NAME_DEF = "id";

    /**
     * 可配置的默认根节点
     */
    final static String ROOT_NAME = "nortavik";

    /**
     * Set only by parse(String) and parseFile; parse(Element) leaves it unchanged, and xpathVal
     * reads it before root.
     */
    private Document doc;

    /**
     * Current root element, read by get, xpathGetNode, xpathGetNodes, and used by addDir as the
     * tree that receives merged content.
     */
    private Element root;

    //############### 公共 ##################

    public Document getDocument()
    {
        return doc;
    }

    public Element getRoot()
    {
        return root;
    }

    //############### xml解析 ##################

    /**
     * 关闭外部实体的解析
     */
    private static void disableExternalEntities(SAXBuilder builder)
    {
        // Turns off the standard SAX features for external general and parameter entities, so the
        // builder does not load entity text from outside the given input.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }

    /**
     * 节点解析
     * 
     * @param node
     * @return
     */
    public Element parse(Element node)
    {
        // Adopts the given element as root without copying it, so later merges change the caller's
        // tree.
        root = node;
        return root;
    }

    public Element parse(String xmlStr)
    {
        try
        {
            SAXBuilder builder = new SAXBuilder();
            disableExternalEntities(builder);
            // If building throws, neither doc nor root is reassigned, so the method returns
            // whatever root an earlier parse left, or null.
            doc = builder.build(new StringReader(xmlStr));
            root = doc.getRootElement();
        }
        catch (Exception e)
        {
            // The whole input text is logged with the exception.
            logger.info("解释xml数据出错:" + xmlStr, e);
        }
        return root;
    }

    /**
     * <pre>
     *     转换xml文件为 Element
     * 
     *     此方法不修改 Template中的 var数值，解释xml文件即可
     * </pre>
     * @param xmlStr
     * @return
     */
    public static Element toElement(String xmlStr)
    {
        // Stays null when the text cannot be parsed.
        Element root = null;
        try
        {
            SAXBuilder builder = new SAXBuilder();
            disableExternalEntities(builder);
            // The document is local, so no instance field changes and the method can be static.
            Document doc = builder.build(new StringReader(xmlStr));
            root = doc.getRootElement();
        }
        catch (Exception e)
        {
            logger.info("解释xml数据出错:" + xmlStr, e);
        }
        return root;
    }

    /**
     * 
     * <pre>
     *     解析本地配置文件
     * </pre>
     *     
     * @param xmlFile
     * @return
     */
    public Element parseFile(String xmlFile)
    {
        try
        {
            SAXBuilder builder = new SAXBuilder();
            disableExternalEntities(builder);
            if (xmlFile.matches("[a-zA-Z]:.*"))
                xmlFile = "file:///" + xmlFile;

            // On failure the earlier doc and root stay in place, as in parse(String).
            doc = builder.build(xmlFile);
            root = doc.getRootElement();
            // 解析完xml后移除掉根节点的命名空间
            removeNameSpace();
        }
        catch (Exception e)
        {
            logger.info("解释xml文件出错:" + xmlFile, e);
        }
        return root;
    }

    /**
     * 
     * <pre>
     *     去掉根节点上的命名空间声明后重新解析
     * </pre>
     */
    private void removeNameSpace()
    {
        // Without a root there is nothing to rewrite.
        if (root == null)
            return;
        String nameSpace = root.getNamespaceURI();
        // A root that already has no namespace URI is left as it is and not reparsed.
        if (Tools.isStrEmpty(nameSpace))
            return;

        try
        {
            // The encoding argument is not used by formatXml; this only pretty-prints the root to
            // text for the regex below.
            String xmlText = formatXml(root, "utf8");
            // This matches every opening tag that starts with "<nortavik" and rewrites it bare,
            // dropping all its attributes, not only the xmlns declaration. If the root has another
            // name nothing is replaced, and the reparse yields the same namespaced root.
            String regEx = "<" + ROOT_NAME + "[^>]+>"; // 正则表达式
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(xmlText); // 操作的字符串
            String replaced = matcher.replaceAll("<" + ROOT_NAME + ">");
            // Reparsing replaces both doc and root with the rewritten tree; if it fails, the
            // namespaced ones remain.
            parse(replaced);
        }
        catch (Exception e)
        {
            logger.info("去除xml命名空间出错", e);
        }
    }

    //############### 取值 ##################

    /**
     * 
     * <pre>
     *    从起始节点开始取值
     *    路径格式：nodeName@ID=11.nodeNodeName
     *    nodeName@ID=1 为指定节点名称为nodeName，属性ID的值为1 的节点
     * </pre>
     *     
     * @param startNode 起始节点  
     * @param key 取值路径
     * @return
     */
    public Object get(Element startNode, String key)
    {
        return getByNext(startNode, key);
    }

    public Object get(String key)
    {
        // Here the key must begin with the root's own name; otherwise the lookup returns null.
        return getByFirst(root, key);
    }

    //############### 元素增加 ##################

    /**
     * <pre>
     *     元素增加
     * 
     *     此方法有文件io操作，降低程序效率，比较适合预处理功能；不适合动态获取内容
     * </pre>
     *     
     * @param dir 目录
     */
    @SuppressWarnings("deprecation")
    public void addDir(String dir)
    {
        // A dir rejected by Tools.isStrEmpty or a path that does not exist ends the call with a
        // RuntimeException before any merge.
        if (Tools.isStrEmpty(dir))
            throw new RuntimeException("文件不能为空串！");
        File configFile = new File(dir);
        if (!configFile.exists())
        {
            logger.info("文件：(" + dir + ") 不存在");
            throw new RuntimeException("文件：(" + dir + ") 不存在");
        }

        recuAddDir(new File(dir));
    }

    /**
     * 
     * <pre>
     *     全路径取值，第一名称必须是根节点名称
     *     路径格式：rootName.nodeName@ID=11.nodeNodeName
     *     nodeName@ID=1 为指定节点名称为nodeName，属性ID的值为1 的节点
     * </pre>
     *     
     * @param startNode
     * @param key
     * @return
     */
    private Object getByFirst(Element startNode, String key)
    {
        // A null start node gives null instead of a failed lookup.
        if (startNode == null)
        {
            return null;
        }

        // Example: "nortavik.db@id=main.url" takes the start node nortavik, then its first child db
        // whose id equals "main", then that node's first child url. "db@main" means the same
        // thing, using the default attribute id. Names and attribute values match ignoring case.
        String[] keys = key.split("\\.");
        Element node = null;
        for (String k2 : keys)
        {
            String[] ks = k2.split("@");
            // An empty array comes only from a segment made of '@' characters alone:
            // "@".split("@") gives [], while "" gives [""].
            if (ks.length == 0)
            {
                return null;
            }
            if (node == null)
            {
                // Only the first segment is checked against the start node; a mismatch leaves node
                // null and the method returns null.
                if (ks[0].equalsIgnoreCase(startNode.getName()))
                    node = startNode;
                else
                    break;
            }
            else if (ks.length == 1)
            {
                // A segment without '@' picks the first child with that name, whatever its
                // attributes.
                node = getChild(node, ks[0], "", "");
            }
            else
            {
                String[] atr = ks[1].split("=");
                // A segment like "db@=" splits "=" into an empty array and returns null.
                if (atr.length == 0)
                    return null;
                else if (atr.length == 1)
                {
                    // The short form "db@main" is read as "db@id=main".
                    node = getChild(node, ks[0], ATTR_NAME_DEF, atr[0]);
                }
                else
                    node = getChild(node, ks[0], atr[0], atr[1]);
            }
        }
        if (node == null)
            return null;
        // A matched element with no child elements gives its trimmed text as a String; otherwise
        // the Element is returned, so callers must handle both types.
        if (node.getChildren().size() == 0)
            return node.getTextTrim();
        return node;
    }

    /**
     * 
     * <pre>
     *     节点名称为第二名称开始
     *     路径格式：nodeName@ID=11.nodeNodeName
     *     nodeName@ID=1 为指定节点名称为nodeName，属性ID的值为1 的节点
     * </pre>
     *     
     * @param startNode
     * @param key
     * @return
     */
    private Object getByNext(Element startNode, String key)
    {
        key = startNode.getName() + "." + key;
        return getByFirst(startNode, key);
    }

    /**
     * 
     * <pre>
     *     获取第一个满足条件的子节点
     * </pre>
     *     
     * @param parent    父节点
     * @param childName 子节点名称
     * @param childAttrName    子节点属性名称
     * @param childAttrValue   子节点属性取值
     * @return
     */
    private Element getChild(Element parent, String childName, String childAttrName, String childAttrValue)
    {
        // An empty child name never matches.
        if (Tools.isStrEmpty(childName))
            return null;
        List<Element> children = parent.getChildren();
        for (Element child : children)
        {
            // 实例中用@来取如 subPara@loop=100
            if (childName.equalsIgnoreCase(child.getName()))
            {
                // With no attribute name or value given, the name match alone is enough, so the
                // first same-named child wins.
                if (Tools.isStrEmpty(childAttrName) || Tools.isStrEmpty(childAttrValue))
                {
                    return child;
                }
                else if (childAttrValue.equalsIgnoreCase(child.getAttributeValue(childAttrName)))
                {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 目录递归
     * 
     * <pre>
     *     1.文件名称不应该有 _[a-zA-Z\d,]+!  条件，如有将忽略文件
     * </pre>
     *     
     * @param dir
     */
    private void recuAddDir(File dir)
    {
        // The order of listFiles decides the merge order, and so which file's element is met first
        // when names collide.
        File[] listFiles = dir.listFiles();
        for (int i = 0; i < listFiles.length; i++)
        {
            File file = listFiles[i];
            if (file.isDirectory())
            {
                recuAddDir(file);
            }
            else if (file.isFile())
            {
                // Skips names that contain an underscore, then letters, digits or commas, then
                // '!', e.g. "db_dev,test!.xml"; "db_dev.xml" is still read.
                if (file.getName().matches(".*_[a-zA-Z\\d,]+!.*"))
                    continue;

                String filePath = file.getPath();

                // Case-sensitive suffix check: "a.XML" is not loaded.
                if (filePath.endsWith(".xml"))
                {
                    logger.info("add file: " + filePath);
                    // A separate instance parses each file, so this object's doc and root are not
                    // replaced by the file being read.
                    XmlJdom jdom = new XmlJdom();
                    Element newRoot = jdom.parseFile(filePath);
                    // root must already be set by parse or parseFile; each file's top-level
                    // children are merged beneath it.
                    recuAddNode(root, newRoot);
                }
            }
        }

    }

    /**
     * <pre>
     *     将 eNew 的子节点合并到 eMain
     * 
     *     1.在 eMain 中找到对应的同名节点时递归合并，找不到时直接移入 eMain
     * </pre>
     * @param eMain
     * @param eNew
     */
    private void recuAddNode(Element eMain, Element eNew)
    {
        // getChildren returns the live child list, so detaching an element below removes it from
        // this list.
        List<Element> children = eNew.getChildren();

        // i advances only when a match is found; a moved element shrinks the list, and the next
        // one slides into index i.
        for (int i = 0; i < children.size(); )
        {
            Element el = children.get(i);
            Element mainCloneChild = getMainCloneChild(eMain, el);
            //相同是递归，不同时添加
            if (mainCloneChild != null)
            {
                i++;
                // Example: main <a><b/></a> and new <a><b><c/></b><d/></a>. b matches (no
                // attributes) and recursion moves c into it; d has no match and is moved, giving
                // <a><b><c/></b><d/></a>.
                recuAddNode(mainCloneChild, el);
            }
            else
            {
                // 直接添加；detach 后该节点从 children 中移除，所以 i 不变
                el.detach();
                // The element is moved, not copied, so the source tree loses it.
                eMain.addContent(el);
            }
        }
    }

    /**
     * 
     * <pre>
     *     xml合并
     *    - 将 xml2 根节点下的子节点全部追加到 xml1 的根节点下
     * </pre>
     *     
     * @param xml1
     * @param xml2
     * @return
     */
    public static String combineXml(String xml1, String xml2)
    {
        // check param
        if (Tools.isStrEmpty(xml1) && !Tools.isStrEmpty(xml2))
            return xml2;
        else if (!Tools.isStrEmpty(xml1) && Tools.isStrEmpty(xml2))
            return xml1;
        else if (Tools.isStrEmpty(xml1) && Tools.isStrEmpty(xml2))
            return "";
        // Stays empty if parsing or merging throws; a null element from toElement fails in
        // combineElement and ends up here.
        String ret = "";
        try
        {
            Element el1 = toElement(xml1);
            Element el2 = toElement(xml2);
            // Merged from clones, so the parsed inputs are not changed; the result is then
            // pretty-printed.
            Element el = combineElement(el1, el2);
            ret = formatXml(el, "UTF-8");
        }
        catch (Exception e)
        {
            logger.info("解释xml数据出错", e);
        }
        return ret;
    }

    public static Element combineElement(Element el1, Element el2)
    {
        // Cloning keeps the caller's elements unchanged; only element children of el2 are moved,
        // so its root attributes and any text are not carried over.
        Element e1 = (Element)el1.clone();
        Element e2 = (Element)el2.clone();
        // 将 e2 的子节点依次移到 e1 的尾部；detach 后列表变短，所以总取第一个
        List<Element> e2Childs = e2.getChildren();
        // j is never incremented; the loop ends once the moves have emptied the list. Example:
        // <r><a/></r> and <r><b/></r> give <r><a/><b/></r>.
        for (int j = 0; j < e2Childs.size(); )
        {
            Element tmp = e2Childs.get(0);
            tmp.detach();
            e1.addContent(tmp);
        }
        return e1;
    }

    /**
     * <pre>
     *     获取 node 在 mainParent 中可合并的同名子节点
     *      - 同名节点没有属性时直接返回
     *      - 名称大小写不一致或 id 相同时报错
     * </pre>
     *     
     * @param mainParent
     * @param node
     * @return
     */
    public static Element getMainCloneChild(Element mainParent, Element node)
    {
        // Each same-named child is checked in order; the first one that decides returns at once.
        List<Element> children = mainParent.getChildren();
        for (int i = 0; i < children.size(); i++)
        {
            Element el = children.get(i);
            if (el.getName().equalsIgnoreCase(node.getName()))
            {
                // Names equal only when case is ignored, such as Db and db, are passed to
                // AreaErr.raise with code eSys0004.
                if (!el.getName().equals(node.getName()))
                {
                    logger.info("存在大小写不一致的同名节点：" + el.getName() + " <--> " + node.getName());
                    AreaErr.raise("eSys0004");
                }
                // 如果当前节点，没有属性值，则只判断节点名称，不判断属性值
                if (el.getAttributes().size() == 0)
                {
                    // A same-named child with no attributes counts as the merge target, whatever
                    // the new node's attributes.
                    return el;
                }
                String elId = el.getAttributeValue(ATTR_NAME_DEF);
                String nodeId = node.getAttributeValue(ATTR_NAME_DEF);
                // If either side has no id, the search stops here and the node is treated as new,
                // so it is appended next to the existing one.
                if (elId == null || nodeId == null)
                    return null;
                elId = elId.trim();
                nodeId = nodeId.trim();
                // Equal trimmed ids are passed to AreaErr.raise; different ids, e.g. main db
                // id="a" and new db id="b", move on to the next sibling and end in null, so the
                // new node is appended.
                if (elId.equals(nodeId))
                {
                    logger.info("存在元素id相同的配置：" + elId);
                    AreaErr.raise("eSys0004");
                }
            }
        }

        return null;
    }

    /**
     * 
     * <pre>
     *     格式化xml文件,输出是一个利于人们观看的结构
     * </pre>
     *     
     * @param element  根节点
     * @param encode   未使用
     * @return
     */
    public static String formatXml(Element element, String encode)
    {
        // The pretty format indents nested elements and trims surrounding whitespace in text; the
        // encode parameter is not used.
        XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
        String result = "";
        // A null element gives an empty string.
        if (element != null)
            result = outputter.outputString(element);
        return result;
    }

    /*
     * xpath功能
     */

    /**
     * 取值表达式取值；默认优先去doc的根元素，如果没有找root
     * 
     * @param exp
     * @return
     */
    @SuppressWarnings("unchecked")
    public String xpathVal(String exp)
    {
        Element temp = null;
        // The document root comes first; root is used only when no document was parsed, e.g. after
        // parse(Element) alone.
        if (doc != null)
        {
            temp = doc.getRootElement();
        }
        if (temp == null && root != null)
        {
            temp = root;
        }
        return xpathVal(temp, exp);
    }

    public static String xpathVal(Element element, String exp)
    {

        String ret = "";
        try
        {
            // Only the first match of the expression is used.
            Object o = XPath.selectSingleNode(element, exp);
            if (o == null)
            {
                return ret;
            }
            else if (o instanceof Text)
            {
                // Text nodes are normalized (inner whitespace collapsed), while elements below are
                // only trimmed at both ends.
                ret = ((Text)o).getTextNormalize();
            }
            else if (o instanceof Attribute)
            {
                ret = ((Attribute)o).getValue();
            }
            else if (o instanceof Element)
            {
                ret = ((Element)o).getTextTrim();
            }
            else
            {
                // Other results, such as strings or numbers from XPath functions, are returned
                // through toString.
                ret = o.toString();
            }
        }
        catch (Throwable e)
        {
            // Throwable is caught, so any failure gives "" after the expression and the
            // pretty-printed element are logged.
            logger.info("xpath取值异常", e);
            logger.info("xpath表达式：" + exp);
            logger.info(formatXml(element, "utf-8"));
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public Object xpathGetNode(String exp)
    {
        // Uses root only, unlike xpathVal, which looks at doc first.
        return xpthGetNode(root, exp);
    }

    public static Object xpthGetNode(Element element, String exp)
    {
        Object o = null;
        try
        {
            // Null both when nothing matches and when the expression is invalid.
            o = XPath.selectSingleNode(element, exp);
        }
        catch (JDOMException e)
        {
            logger.info("xpath[" + exp + "]取值异常", e);
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    public List<Element> xpathGetNodes(String exp)
    {

        return xpathGetNodes(root, exp);
    }

    public static List<Element> xpathGetNodes(Element element, String exp)
    {
        // Returned as an empty list if selection fails.
        List<Element> nodes = new Vector<>();
        try
        {
            // The selected list is returned unchanged; depending on the expression it can hold
            // text or attribute nodes, even though it is typed as Element.
            nodes = XPath.selectNodes(element, exp);
        }
        catch (Throwable e)
        {
            logger.info("xpath取值异常", e);
            logger.info("xpath表达式：" + exp);
            logger.info(formatXml(element, "utf-8"));
        }
        return nodes;
    }

    /**
     * 
     * @param xmlText
     * @param encode
     * @return
     */
    public static String formatXml(String xmlText, String encode)
    {
        XmlJdom xJdom = new XmlJdom();
        // A fresh instance, so this parse touches no other object's state; text that cannot be
        // parsed gives a null root and so an empty string.
        Element element = xJdom.parse(xmlText);

        return formatXml(element, encode);
    }

    /**
     * 
     *<pre>nortavik 
     *    XML解释转DataMap;将根节点的属性同样存放到DataMap中,属性key为 "#"+根节点的名称.
     *    
     *    注意:
     *      1.同名节点的,值全部放到DataTable中
    </pre>
     * @param xmlText
     * @return
     */
    @Deprecated
    public static DataMap toDataMap(String xmlText)
    {
        Element element = toElement(xmlText);

        return toDataMap(element);
    }

    /**
     * 
     * <pre>nortavik  
     *    XML解释转DataMap
     *    
     *    注意:
     *      1.同名节点的,值全部放到DataTable中
    </pre>
     * @param element
     * @return
     */
    @SuppressWarnings("unchecked")
    @Deprecated
    public static DataMap toDataMap(Element element)
    {

        // Holds one entry per distinct child name; repeated names become DataTable rows below.
        DataMap map = new DataMap();
        // 循环子节点
        List<Element> children = element.getChildren();
        Object val = null;
        for (Element child : children)
        {
            String name = child.getName();
            List<Attribute> attrs = child.getAttributes();
            DataMap attrMap = null;
            // Attributes of each child are kept apart and stored under "#" plus the child's name.
            if (attrs.size() > 0)
            {
                attrMap = new DataMap();
                for (Attribute attr : attrs)
                {
                    attrMap.set(attr.getName(), attr.getValue());
                }
            }

            // 得到数值;如果不包含子节点直接取其文本
            List<Element> grandChildren = child.getChildren();
            val = null;
            // A leaf child becomes its trimmed text.
            if (grandChildren == null || grandChildren.size() == 0)
            {
                val = child.getTextTrim();
            }
            else
            {
                val = toDataMap(child);
                // The recursive result is wrapped under the child's own name, so this unwraps it;
                // the child's attributes come from attrMap above, not from the recursion.
                val = ((DataMap)val).getObject(child.getName());
                if (val instanceof DataMap)
                {
                    val = ((DataMap)val).getMap();
                }
                else if (val instanceof DataTable)
                    val = ((DataTable)val).getRows();
            }
            // 如果map里面没有,直接添加
            Object tmp = map.getObject(name);
            // The first element with a name is stored directly, with its attributes under
            // "#"+name.
            if (tmp == null)
            {
                map.add(name, val);
                if (attrMap != null)
                    map.add("#" + name, attrMap.getMap());
            }
            else
            {
                // 如果存在,如果已是数组,追加
                if (tmp instanceof DataTable)
                {
                    // Third and later elements with the same name are appended as rows holding
                    // "data" and, if present, "#"+name.
                    DataMap rowMap = new DataMap();
                    rowMap.add("data", val);
                    if (attrMap != null)
                        rowMap.add("#" + name, attrMap.getMap());
                    ((DataTable)tmp).addRow((TreeMap)rowMap.getMap());
                }
                else
                {
                    // 如果不是数组,先赋成数组
                    DataTable table = new DataTable();
                    // The second element with a name turns the entry into a two-row table.
                    // Example: <r><x a="1">p</x><x>q</x></r> gives rows {data:p, #x:{a:1}} and
                    // {data:q}, and the separate "#x" entry is removed.
                    DataMap rowMap = new DataMap();
                    rowMap.add("data", tmp);
                    SortedMap<Object,Object> attrTmp = (SortedMap<Object,Object>)map.getObject("#" + name);
                    if (attrTmp != null)
                        rowMap.add("#" + name, attrTmp);
                    table.addRow((TreeMap)rowMap.getMap());
                    rowMap = new DataMap();
                    rowMap.add("data", val);
                    if (attrMap != null)
                        rowMap.add("#" + name, attrMap.getMap());
                    table.addRow((TreeMap)rowMap.getMap());
                    // 赋值成数组
                    map.set(name, table);
                    // 属性已放入数组的每一行中
                    map.remove("#" + name);
                }
            }
        }

        // 将 DataTable / DataMap 转为其底层的行列表与 Map
        String[] vars = map.getSortKeys();
        // Every stored value is replaced by its underlying rows or map, so the result holds plain
        // maps and lists.
        for (String varName : vars)
        {
            val = map.getObject(varName);
            if (val instanceof DataTable)
            {
                val = ((DataTable)val).getRows();
            }
            else if (val instanceof DataMap)
            {
                val = ((DataMap)val).getMap();
            }
            map.set(varName, val);

        }
        DataMap ret = new DataMap();
        // The children map is wrapped under the element's own name, and the element's attributes
        // are added under "#" plus that name.
        ret.add(element.getName(), map.getMap());
        // 增加节点属性
        List<Attribute> attrs = element.getAttributes();
        if (attrs.size() > 0)
        {
            DataMap attrMap = new DataMap();
            for (Attribute attr : attrs)
            {
                attrMap.set(attr.getName(), attr.getValue());
            }
            ret.add("#" + element.getName(), attrMap.getMap());
        }
        return ret;
    }
}

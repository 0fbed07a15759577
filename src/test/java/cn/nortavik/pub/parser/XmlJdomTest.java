/*
 * Checks XmlJdom both as a parser of XML strings and as a merger of a config folder into an init
 * file. Each instance keeps the document it last parsed, and the get and xpath lookups run on that
 * state. merge writes an init.xml root and the named files under sys, parses the root, and then
 * adds the whole sys folder in one addDir call. The static toDataMap and combineXml work on
 * strings alone.
 */
package cn.nortavik.pub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.DataMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XmlJdom: parsing, dotted and xpath lookups, combining, toDataMap and the merging of a config
 * folder.
 */
public class XmlJdomTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	/**
	 * Two db elements told apart by id; the second has a kind attribute and a url with leading,
	 * trailing and doubled inner spaces.
	 */
	private static final String DBS = "<nortavik><db id=\"main\"><url>u1</url></db><db id=\"other\" kind=\"x\"><url> u2  b </url></db></nortavik>";

	@Test
	public void valuesAreFoundByDottedPathsAndXpath() {
		XmlJdom jdom = new XmlJdom();
		Element root = jdom.parse(DBS);
		// Dotted paths take the first match of each name: the root name matches ignoring case,
		// @value picks an element by id, @name=value picks one by that attribute, and a path that
		// misses gives null.
		assertEquals("u1", jdom.get("nortavik.db.url"));
		assertEquals("u2  b", jdom.get("NORTAVIK.db@other.url"));
		assertEquals("u2  b", jdom.get("nortavik.db@kind=x.url"));
		assertTrue(jdom.get("nortavik.db@main") instanceof Element);
		assertNull(jdom.get("other.db.url"));
		assertEquals("u1", jdom.get(root, "db.url"));
		// get trims only the ends of the text, while xpathVal also collapses the inner spaces to
		// one.
		assertEquals("u2 b", jdom.xpathVal("/nortavik/db[@id='other']/url/text()"));
		assertEquals("x", XmlJdom.xpathVal(root, "db[2]/@kind"));
		// A missing node gives an empty string rather than null.
		assertEquals("", jdom.xpathVal("/nortavik/db[@id='none']/url/text()"));
		assertEquals(2, jdom.xpathGetNodes("/nortavik/db").size());
		assertEquals("main", ((Element) jdom.xpathGetNode("/nortavik/db")).getAttributeValue("id"));
	}

	@Test
	public void xmlIsCombinedAndFormatted() {
		String xml = XmlJdom.combineXml("<a><b/></a>", "<x><c>1</c></x>");
		// The children of the second root are appended under the first root, and the result is
		// formatted with two-space indents and CRLF line ends.
		assertEquals("<a>\r\n  <b />\r\n  <c>1</c>\r\n</a>", xml.trim());
		// An empty first document returns the second as given, and a first document that cannot be
		// parsed gives an empty string.
		assertEquals("<x/>", XmlJdom.combineXml("", "<x/>"));
		assertEquals("", XmlJdom.combineXml("<a>", "<x/>"));
		assertEquals("", XmlJdom.formatXml((Element) null, "utf-8"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void toDataMapGroupsRepeatedNodesInATable() {
		// A text-only element maps to its text, repeated elements become an array of maps with the
		// text under data, and attributes go into a map under "#" plus the element name.
		DataMap map = XmlJdom.toDataMap("<a n=\"1\"><b>x</b><b k=\"v\">y</b><c><d>z</d></c></a>");
		Map<Object, Object> a = (Map<Object, Object>) map.getObject("a");
		Map<Object, Object>[] rows = (Map<Object, Object>[]) a.get("b");
		assertEquals(2, rows.length);
		assertEquals("x", rows[0].get("data"));
		assertEquals("y", rows[1].get("data"));
		assertEquals("v", ((Map<Object, Object>) rows[1].get("#b")).get("k"));
		assertEquals("z", ((Map<Object, Object>) a.get("c")).get("d"));
		assertEquals("1", ((Map<Object, Object>) map.getObject("#a")).get("n"));
	}

	private File write(String name, String xml) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file;
	}

	private XmlJdom merge(String... files) throws Exception {
		File root = write("init.xml", "<nortavik><initPath/></nortavik>");
		for (int i = 0; i < files.length; i++) {
			// Names and contents alternate, so i is advanced once more inside the loop to step
			// past each content.
			write("sys/" + files[i], files[++i]);
		}
		XmlJdom jdom = new XmlJdom();
		jdom.parseFile(root.getPath());
		jdom.addDir(new File(folder.getRoot(), "sys").getPath());
		return jdom;
	}

	@Test
	public void aConfigFolderIsMergedIntoTheInitFile() throws Exception {
		XmlJdom jdom = merge("a.xml", "<nortavik><trades><trade id=\"t1\"/></trades></nortavik>",
				"sub/b.xml", "<nortavik><trades><trade id=\"t2\"/></trades><app><maxNest>5</maxNest></app></nortavik>",
				"c_dev!.xml", "<nortavik><trades><trade id=\"t3\"/></trades></nortavik>",
				"d.txt", "<nortavik><trades><trade id=\"t4\"/></trades></nortavik>");
		assertEquals(2, jdom.xpathGetNodes("/nortavik/trades/trade").size());
		assertEquals(1, jdom.xpathGetNodes("/nortavik/trades").size());
		assertEquals("5", jdom.xpathVal("/nortavik/app/maxNest/text()"));
		assertTrue(jdom.xpathGetNode("/nortavik/initPath") != null);
		// The root stays the one from init.xml, which is why initPath survives the merge.
		assertSame(jdom.getRoot(), jdom.getDocument().getRootElement());
	}

	@Test
	public void repeatedIdsAndNamesThatDifferInCaseRaise() throws Exception {
		// An id that differs only by surrounding spaces counts as a repeat, and element names that
		// differ only in case clash; both raise eSys0004.
		String[][] clashes = { { "<nortavik><trades><trade id=\"t1\"/></trades></nortavik>", "<nortavik><trades><trade id=\" t1 \"/></trades></nortavik>" },
				{ "<nortavik><trades/></nortavik>", "<nortavik><Trades/></nortavik>" } };
		for (String[] clash : clashes) {
			// The folder is emptied and recreated so that each pair of files is merged on its own.
			folder.delete();
			folder.create();
			try {
				merge("a.xml", clash[0], "b.xml", clash[1]);
				fail();
			} catch (AppRunException e) {
				assertEquals("eSys0004", e.getErrCode());
			}
		}
		try {
			// A missing folder raises a RuntimeException whose message says the folder does not
			// exist.
			new XmlJdom().addDir(new File(folder.getRoot(), "none").getPath());
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("不存在"));
		}
	}
}

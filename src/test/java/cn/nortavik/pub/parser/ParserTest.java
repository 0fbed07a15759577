/*
 * Checks three ways of filling text from an AreaContext. ContextVar replaces #name# markers from
 * the context's areas, Segment evaluates %condition% and %loop% blocks, and MvelCompilers
 * evaluates @{...} expressions. The ctx helper puts name in both the in and user areas and a price
 * starting with $ in out, so the tests can show which area a marker reads and that replacement
 * text gets no special treatment.
 */
package cn.nortavik.pub.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import cn.nortavik.TestConfig;
import cn.nortavik.pub.AppRunException;
import cn.nortavik.pub.map.AreaContext;
import cn.nortavik.pub.map.DataTable;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ContextVar, Segment and MvelCompilers on a context's areas.
 */
public class ParserTest {

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	private static AreaContext ctx() {
		AreaContext ctx = new AreaContext();
		ctx.setInVal("name", "ann");
		ctx.setUserVal("name", "bob");
		ctx.setOutVal("price", "$5");
		return ctx;
	}

	@Test
	public void contextVariablesAreReplaced() {
		// A plain marker finds the in value, the {u} prefix reads the user area, an unknown name
		// becomes empty, and the $ in $5 is inserted literally.
		assertEquals("ann/bob/$5/", ContextVar.parser("#name#/#{u}name#/#price#/#none#", ctx()));
		AreaContext ctx = ctx();
		ctx.setOutVal("tag", "#x#");
		// Replaced text is not scanned again, so the #x# value stays as it is.
		assertEquals("#x#/ann", ContextVar.parser("#tag#/#name#", ctx));
		// Without a context the text comes back unchanged, and null text gives an empty string.
		assertEquals("#name#", ContextVar.parser("#name#", null));
		assertEquals("", ContextVar.parser(null, ctx()));
	}

	@Test
	public void conditionsKeepOrDropTheirText() {
		AreaContext ctx = ctx();
		assertEquals("a[ann]c", Segment.parser("a%condition type='equals' p1='#name#' p2='ann'%[#name#]%!condition%c", ctx));
		assertEquals("ac", Segment.parser("a%condition type='lessThan' p1='b' p2='a'%[x]%!condition%c", ctx));
		assertEquals("a[x]c", Segment.parser("a%condition type='isNotExist' p='#none#'%[x]%!condition%c", ctx));
		// A false outer condition drops its whole body, the nested condition included.
		assertEquals("ac", Segment.parser("a%condition type='equals' p1='1' p2='2'%[%condition type='equals' p1='1' p2='1'%x%!condition%]%!condition%c", ctx));
		// A percent sign that starts no block is left alone.
		assertEquals("50% off", Segment.parser("50% off", ctx));
		try {
			// A condition without a type raises eApp0007.
			Segment.parser("%condition p='1'%x%!condition%", ctx);
			fail();
		} catch (AppRunException e) {
			assertEquals("eApp0007", e.getErrCode());
		}
	}

	@Test
	public void loopsRepeatOverTablesAndLists() {
		AreaContext ctx = ctx();
		DataTable table = new DataTable();
		table.addRow().put("c", "1");
		table.addRow().put("c", "2");
		ctx.setOutVal("rows", table);
		ctx.setOutVal("names", Arrays.asList("x", "y"));
		// With type DataTable the body runs once per row and #c# reads that row's column; without
		// a type, a list gives one pass per element, and the loop variable then names the current
		// element.
		assertEquals("<1><2>", Segment.parser("%loop type='DataTable' times='#rows#'%<%#c#%>%!loop%", ctx));
		assertEquals("[x][y]", Segment.parser("%loop times='#names#'%[%#names#%]%!loop%", ctx));
		// An unknown count runs the body zero times, and a number repeats it that many times.
		assertEquals("", Segment.parser("%loop times='#none#'%x%!loop%", ctx));
		assertEquals("xx", Segment.parser("%loop times='2'%x%!loop%", ctx));
	}

	@Test
	public void mvelTemplatesAnswerTheStringOfTheirValue() {
		AreaContext ctx = ctx();
		assertEquals("plain", MvelCompilers.eval("plain", ctx));
		assertEquals("hi ann", MvelCompilers.eval("hi @{in.name}", ctx));
		// The assignment changes the out area, and the result is the string of the assigned value,
		// while the stored value stays an Integer.
		assertEquals("6", MvelCompilers.eval("@{out.count = 6}", ctx));
		assertEquals(6, ctx.getOutVal("count"));
		// A null result stays null, but null input gives an empty string.
		assertNull(MvelCompilers.eval("@{null}", ctx));
		assertEquals("", MvelCompilers.eval(null, ctx));
		try {
			MvelCompilers.eval("@{in.missing.length()}", ctx);
			fail();
		} catch (RuntimeException e) {
			// the third failure is rethrown
		}
	}
}

/*
 * Checks how UrlUtils looks up entries in the urlmapping section of the config loaded by
 * TestConfig, and how it resolves relative URIs.
 */
package cn.nortavik.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.nortavik.TestConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * UrlUtils on the urlmapping of the application's config.
 */
public class UrlUtilsTest {
	private static final String TEMPLATE = "/nortavik/urlmapping/template[@id='";

	@BeforeClass
	public static void load() {
		TestConfig.load();
	}

	@Test
	public void mappingFallsBackToTheParentPath() {
		// The lookup falls back through parent paths, so /demo/a/b.do reaches the /demo entry,
		// which MATCH_URI reports.
		assertEquals("/WEB-INF/template/main.jsp", UrlUtils.getUrlMapping(TEMPLATE, "/demo/a/b.do"));
		assertEquals("/demo", UrlUtils.getUrlMappingMap(TEMPLATE, "/demo/a/b.do").getString(UrlUtils.MATCH_URI));
		// No entry anywhere up the path gives an empty string, and a URI with a space gives an
		// empty map.
		assertEquals("", UrlUtils.getUrlMapping(TEMPLATE, "/other/b.do"));
		assertEquals("WEB", UrlUtils.getUrlMapping("/nortavik/urlmapping/sessionChannel[@id='", "/"));
		assertTrue(UrlUtils.getUrlMappingMap(TEMPLATE, "/demo/a b.do").getMap().isEmpty());
		assertEquals("/demo", UrlUtils.getUrlMappingElement(TEMPLATE, "/demo/x.do").getAttributeValue("id"));
	}

	@Test
	public void relativeUrisResolveAgainstThePostUri() {
		// Relative URIs resolve against the folder of the post URI, "../" climbs one level, a
		// leading slash keeps the URI as it is, and a blank URI gives an empty string.
		assertEquals("/doc/b.html", UrlUtils.getLocalFullUri("/doc/a.html", "b.html"));
		assertEquals("/x.do", UrlUtils.getLocalFullUri("/doc/a.html", "../x.do"));
		assertEquals("/y.do", UrlUtils.getLocalFullUri("/doc/a.html", "/y.do"));
		assertEquals("r", UrlUtils.getLocalFullUri("", "r"));
		assertEquals("", UrlUtils.getLocalFullUri("/a", " "));
		// The context path is removed only when the URI starts with it.
		assertEquals("/x", UrlUtils.filterContextPath("/app", "/app/x"));
		assertEquals("/other/x", UrlUtils.filterContextPath("/app", "/other/x"));
	}
}

package cn.nortavik.cache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * NortavikInitServlet's paths.
 */
public class NortavikInitServletTest {

	@Test
	public void pathsResolveAgainstTheirFolder() {
		assertEquals("/a/b/c.xml", NortavikInitServlet.getRealPath("/a/b", "c.xml"));
		assertEquals("/a/x/y", NortavikInitServlet.getRealPath("/a/b/c", "../../x/y"));
		assertEquals("/a/b", NortavikInitServlet.getRealPath("/a/b/init.xml", "../"));
		assertEquals("/abs", NortavikInitServlet.getRealPath("/a/b", "/abs"));
		assertEquals("C:/x", NortavikInitServlet.getRealPath("/a", "C:\\x"));
		assertEquals("D:/w/c", NortavikInitServlet.getRealPath("D:\\w", "c"));
	}

	@Test
	public void mainPrintsTheWebInfFolderOfAClassesPath() {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		try {
			NortavikInitServlet.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("/opt/IBM/WebSphere/AppServer/profiles/rsjweb/installedApps/devserverNode08Cell/T_war.ear/T.war/WEB-INF/",
				bytes.toString().trim());
	}
}

/*
 * Checks three things about NortavikInitServlet: how getRealPath joins a path to a base folder,
 * that init turns a failed start into a ServletException, and what main prints. The servlet
 * objects handed to init are dynamic proxies. The main test captures System.out in a buffer and
 * restores it in a finally block.
 */
package cn.nortavik.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.junit.Test;

/**
 * NortavikInitServlet's start and paths.
 */
public class NortavikInitServletTest {

	@Test
	public void pathsResolveAgainstTheirFolder() {
		assertEquals("/a/b/c.xml", NortavikInitServlet.getRealPath("/a/b", "c.xml"));
		// Each "../" drops one segment of the base, so /a/b/c loses c and then b before x/y is
		// added.
		assertEquals("/a/x/y", NortavikInitServlet.getRealPath("/a/b/c", "../../x/y"));
		// The base counts as a folder even when it ends in a file name, and no trailing slash is
		// left after climbing.
		assertEquals("/a/b", NortavikInitServlet.getRealPath("/a/b/init.xml", "../"));
		assertEquals("/abs", NortavikInitServlet.getRealPath("/a/b", "/abs"));
		// An absolute or drive-letter path replaces the base, and backslashes become slashes in
		// either argument.
		assertEquals("C:/x", NortavikInitServlet.getRealPath("/a", "C:\\x"));
		assertEquals("D:/w/c", NortavikInitServlet.getRealPath("D:\\w", "c"));
	}

	@Test
	public void aFailedStartFailsTheServletAlone() throws Exception {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> method.getName().equals("getServerInfo") ? "test"
						: method.getName().equals("getRealPath") ? new File("target").getAbsolutePath() : null);
		// Every init parameter comes back as "missing/" plus its own name, so no configured file
		// can be found and init must fail.
		ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServletConfig.class }, (proxy, method, args) -> method.getName().equals("getServletContext") ? context
						: method.getName().equals("getInitParameter") ? "missing/" + args[0] : null);
		try {
			new NortavikInitServlet().init(config);
			fail();
		} catch (ServletException e) {
			assertEquals("系统启动失败", e.getMessage());
		}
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

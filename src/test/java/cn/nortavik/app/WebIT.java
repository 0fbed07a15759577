/*
 * Integration tests that request the running application over HTTP and compare bodies, statuses,
 * headers and the log files under target/it-logs. They cover the demo pages, field checks,
 * re-initialisation, how the trade id is found, chains, refusals, kinds of view, error pages,
 * session areas and request logging.
 */
package cn.nortavik.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The web application's jobs through HTTP: the shipped pages, and the test trades of
 * src/test/config/sys/test.xml on the channels TEST (/t) and CHAIN (/c).
 */
public class WebIT {
	/**
	 * One client per test instance, so cookies from a login carry over only within one test.
	 */
	private final Client client = new Client();

	private String log(String name) throws Exception {
		return new String(Files.readAllBytes(new File("target/it-logs/" + name).toPath()), "UTF-8");
	}

	@Test
	public void builtInTradesRenderTheirPagesInTheTemplate() throws Exception {
		String page = client.post("/demo/params.do", "name", "张三<b>");
		// The posted name comes back HTML-escaped, with < and > as &lt; and &gt;.
		assertTrue(page, page.contains("<p id=\"greeting\">你好，张三&lt;b&gt;</p>"));
		assertTrue(page.contains("<a href=\"index.do\">首页</a>"));
		page = client.get("/demo/direct.do");
		assertTrue(page, page.contains("<li>110000 北京</li>") && page.contains("<li>310000 上海</li>"));
		assertTrue(client.get("/demo/index.do").contains("<form action=\"params.do\""));
	}

	@Test
	public void badFieldsShowTheChannelErrorPage() throws Exception {
		assertTrue(client.get("/demo/params.do").contains("<p id=\"error\">姓名不能为空（eReq0002）</p>"));
		assertTrue(client.get("/demo/params.do?name=a&age=x").contains("年龄格式不正确，应为整数（ePub0002）"));
		// 2023 is not a leap year, so 20230229 fails the yyyyMMdd check.
		assertTrue(client.get("/demo/params.do?name=a&birthday=20230229").contains("生日格式不正确，应为日期，格式yyyyMMdd（ePub0002）"));
	}

	@Test
	public void initServletInitialisesAgainOrAnswersTheError() throws Exception {
		int count = Integer.parseInt(client.get("/t/x.do?tid=initCount"));
		assertTrue(client.get("/init").contains("初始化成功"));
		assertEquals(count + 1, Integer.parseInt(client.get("/t/x.do?tid=initCount")));

		File broken = new File("src/test/config/sys/broken.xml");
		// A trade element with only an id, written beside the real config, makes the next
		// re-initialisation fail; finally deletes the file even if the assertion fails.
		Files.write(broken.toPath(), "<nortavik><trades><trade id=\"echo\"/></trades></nortavik>".getBytes());
		try {
			assertTrue(client.get("/init").contains("初始化系统配置错误"));
		} finally {
			broken.delete();
		}
		// After the failed reload the earlier configuration still serves requests, and a clean
		// reload succeeds again.
		assertEquals("echo:TEST:a", client.get("/t/x.do?tid=echo&msg=a"));
		assertTrue(client.get("/init").contains("初始化成功"));
	}

	@Test
	public void tradeIdComesFromRecognizerChannelParameterMappingOrDefault() throws Exception {
		assertEquals("echo:TEST:a", client.get("/t/x.do?tid=echo&msg=a"));
		// The X-Trade header wins over tid=page, giving echo with no msg.
		assertEquals("echo:TEST:", client.get("/t/x.do?tid=page", "X-Trade", "echo"));
		assertEquals("echo:TEST:m", client.get("/t/mapped.do?msg=m"));
		// On /t the tradeId parameter does not select page and the request falls to echo; on
		// /demo, channel WEB, tradeId does select the trade.
		assertEquals("echo:TEST:", client.get("/t/x.do?tradeId=page"));
		assertEquals("echo:WEB:w", client.get("/demo/x.do?tradeId=echo&msg=w"));
		assertEquals("page:v1", client.get("/t/page.do?tid=page").trim());
	}

	@Test
	public void postedFieldsAreCheckedThenCopied() throws Exception {
		String in = client.get("/t/x.do?tid=check&name=%20ab%20&count=12&day=20240229&card=123456&raw=%20r%20");
		// name is trimmed and also copied in upper case, while raw keeps its spaces as code and
		// ends the response.
		assertTrue(in, in.contains("name=ab") && in.contains("upper=AB") && in.contains("code= r ") && in.endsWith("| r "));
		// The last field, test, is the error channel that TestExtensions.AppException sets; the
		// third field holds the database message for dbFail below.
		assertEquals("error:eReq0002|名称不能为空||test", client.get("/t/x.do?tid=check").trim());
		// name must be 2 to 4 characters long: a fails the minimum, abcde the maximum.
		assertTrue(client.get("/t/x.do?tid=check&name=a").startsWith("error:ePub0005|名称长度不能少于2"));
		assertTrue(client.get("/t/x.do?tid=check&name=abcde").startsWith("error:ePub0003|名称长度不能超过4"));
		assertTrue(client.get("/t/x.do?tid=check&name=ab&count=1.5").startsWith("error:ePub0002|数量格式不正确，应为整数"));
		assertTrue(client.get("/t/x.do?tid=check&name=ab&day=20230229").startsWith("error:ePub0002|日期格式不正确，应为日期，格式yyyyMMdd"));
		assertTrue(client.get("/t/x.do?tid=check&name=ab&card=12a").startsWith("error:ePub9999|卡号应为6到16位数字！"));
		assertTrue(client.get("/t/x.do?tid=checked&number=4").contains("number=4"));
		assertTrue(client.get("/t/x.do?tid=checked&number=3").startsWith("error:ePub9999|odd"));
	}

	@Test
	public void chainsRunBeforePrevTradeFollowAfterAndFinally() throws Exception {
		// fin sees in=follow even though after sets x later; when the trade fails, only before has
		// run and the error code is ePub9999.
		assertEquals("before,prev,chain,follow,after,|in=follow|err=", client.get("/c/x.do"));
		assertEquals("before,|in=|err=ePub9999", client.get("/c/x.do?tradeId=fail"));
	}

	@Test
	public void tradesThatMayNotRunAreRefused() throws Exception {
		// Refusal codes: eApp0005 for trade off, eApp0006 for a channel the trade does not allow,
		// eApp0004 for nesting that is too deep directly or through prev, eApp0003 for an unknown
		// trade.
		assertTrue(client.get("/t/x.do?tid=off").startsWith("error:eApp0005|"));
		assertTrue(client.get("/t/x.do?tid=webOnly").startsWith("error:eApp0006|交易[webOnly]只允许渠道[WEB]，当前渠道[TEST]"));
		assertTrue(client.get("/t/x.do?tid=loop").startsWith("error:eApp0004|交易[loop]超过最大嵌套层数"));
		assertTrue(client.get("/t/x.do?tid=prevLoop").startsWith("error:eApp0004|交易[prevLoop]超过最大嵌套层数"));
		assertTrue(client.get("/t/x.do?tid=nope").startsWith("error:eApp0003|"));
	}

	@Test
	public void pagesAreForwardedRedirectedTemplatedOrWritten() throws Exception {
		assertEquals("page:", client.get("/t/x.do?tid=forward").trim());
		HttpResponse<byte[]> response = client.send(HttpRequest.newBuilder(URI.create(Client.BASE + "/t/x.do?tid=redirect")));
		// The client does not follow redirects, so the 302 and its Location header are visible
		// here.
		assertEquals(302, response.statusCode());
		assertTrue(response.headers().firstValue("Location").get().endsWith("/t/page.do"));
		assertEquals("tpl[page:v1\n]", client.get("/t/page.do?tid=templated").trim());
		// TestExtensions.Controller writes once and exits, so the body is exactly once.
		assertEquals("once", client.get("/t/exit.do"));
		response = client.send(HttpRequest.newBuilder(URI.create(Client.BASE + "/t/x.do?tid=bytes")));
		assertArrayEquals(new byte[] { 1, 2, 3 }, response.body());
		assertEquals("streamed", client.get("/t/x.do?tid=stream"));
		response = client.send(HttpRequest.newBuilder(URI.create(Client.BASE + "/t/upload.do"))
				.POST(HttpRequest.BodyPublishers.ofString("hello")));
		assertEquals("upload:hello", new String(response.body(), "UTF-8"));
		// The body is GBK-encoded form data; the /t/gbk.do path must decode it as GBK, and the
		// reply is read back in GBK.
		response = client.send(HttpRequest.newBuilder(URI.create(Client.BASE + "/t/gbk.do?tid=echo"))
				.POST(HttpRequest.BodyPublishers.ofString("msg=%D6%D0")), "Content-Type", "application/x-www-form-urlencoded");
		assertEquals("echo:TEST:中", new String(response.body(), Charset.forName("GBK")));
	}

	@Test
	public void errorsChooseTheirPage() throws Exception {
		assertEquals("error:ePub9999|boom||test", client.get("/t/x.do?tid=fail").trim());
		assertEquals("error:eDb0002|数据库更新失败|Duplicate entry|test", client.get("/t/x.do?tid=dbFail").trim());
		// failPage and mode m pick a trade-specific and a mode-specific error page; an unknown
		// mode falls back to the generic 系统错误 page, and the /x path shows the eApp0003 text.
		assertEquals("errpage:ePub9999", client.get("/t/x.do?tid=failPage").trim());
		assertEquals("errmode:ePub9999", client.get("/t/m/x.do?tid=fail&mode=m").trim());
		assertTrue(client.get("/t/m/x.do?tid=fail&mode=x").contains("<h1>系统错误</h1>"));
		assertTrue(client.get("/x/y.do?tradeId=nope").contains("交易[nope]没有配置（eApp0003）"));
		assertEquals("{\"code\":\"ePub9999\"}", client.get("/t/x.do?tid=failTemplate"));
	}

	@Test
	public void sessionAreasLastUntilLogoutOrInvalidate() throws Exception {
		client.get("/t/x.do?tid=login&name=ann");
		// Login fills the user and act areas for this client only, so a fresh client sees nothing;
		// logout clears name and step but login stays true, and invalidate clears both. With
		// X-Cache, the Cache extension adds env cache=test.
		assertEquals("ann|true|logged|", client.get("/t/x.do?tid=whoami"));
		assertEquals("|false||", new Client().get("/t/x.do?tid=whoami"));
		client.get("/t/x.do?tid=logout");
		assertEquals("|true||", client.get("/t/x.do?tid=whoami"));
		client.get("/t/x.do?tid=login&name=bob");
		client.get("/t/x.do?tid=invalidate");
		assertEquals("|false||", client.get("/t/x.do?tid=whoami"));
		assertEquals("|false||test", client.get("/t/x.do?tid=whoami", "X-Cache", "1"));
	}

	@Test
	public void requestsAreLoggedAsTheirTradeSays() throws Exception {
		// The quiet trade must leave no trace in app.log, the password parameter and the
		// Authorization header must appear as ******, and logger=otherLogger sends the line to
		// other.log only.
		client.get("/t/x.do?tid=quiet&msg=quiet-7f3a");
		client.get("/t/x.do?tid=echo&msg=loud-7f3a&password=secret-7f3a", "Authorization", "Basic token-7f3a");
		client.get("/t/x.do?tid=echo&msg=other-7f3a&logger=otherLogger");
		client.get("/t/x.do?tid=prefixed");
		String log = log("app.log");
		assertFalse(log.contains("quiet-7f3a"));
		assertTrue(log.contains("msg=loud-7f3a") && log.contains("password=******") && !log.contains("secret-7f3a"));
		assertTrue(log.contains("Authorization=******") && !log.contains("token-7f3a"));
		assertTrue(log("other.log").contains("msg=other-7f3a") && !log.contains("other-7f3a"));
		// prefixed must log an INFO line naming TestTrades.fail with its source line, a bracketed
		// number pair and the PFX prefix.
		assertTrue(log, log.matches("(?s).*\nINFO  cn\\.nortavik\\.app\\.TestTrades\\.fail\\(TestTrades\\.java:\\d+\\)   <--- \\[\\d+-\\d{5}\\]\\[PFX\\].*"));
	}
}

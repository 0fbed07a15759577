package cn.nortavik;

import cn.nortavik.cache.Config;
import cn.nortavik.core.app.Ioc;
import cn.nortavik.pub.validform.Validform;

import java.io.File;

/**
 * Loads src/test/config (the application's config and the test trades) the way
 * NortavikInitServlet does.
 */
public class TestConfig {

	public static void load() {
		File init = new File("src/test/config/init.xml").getAbsoluteFile();
		System.setProperty("nortavik.config.path", init.getParent());
		Config.refresh(init.getPath());
		Ioc.refresh();
		Validform.refresh();
	}
}

package cn.nortavik.core.db;

public interface DBSubscribe{
	/**
	 * 当当前sql执行完成后的回调方法
	 * @param sqlRunTime 当前sql的运行信息
	 */
	public void sqlComplated(DBRunTime sqlRunTime);
}

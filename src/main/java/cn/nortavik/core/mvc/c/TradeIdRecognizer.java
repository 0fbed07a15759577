package cn.nortavik.core.mvc.c;

import cn.nortavik.pub.map.AreaContext;

/**
 * 获取tradeId接口
 */
public interface TradeIdRecognizer {
    /**
     * 获取tradeID
     * @param ctx
     * @return
     */
    String getTradeId(AreaContext ctx);
}

<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" %>error:${ctx.err.errCode}|${ctx.err.errMsg}|${ctx.err.dbErrMsg}|${ctx.err.errChannel}

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>出错了</h1>
<p id="error"><c:out value="${ctx.err.errMsg}"/>（<c:out value="${ctx.err.errCode}"/>）</p>

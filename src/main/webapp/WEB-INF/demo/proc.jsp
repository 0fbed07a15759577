<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>存储过程</h1>
<p id="result">执行结果：<c:out value="${ctx.out.result}"/></p>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统错误</title></head>
<body>
<h1>系统错误</h1>
<p id="error"><c:out value="${ctx.err.errMsg}"/>（<c:out value="${ctx.err.errCode}"/>）</p>
</body>
</html>

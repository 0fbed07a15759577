<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>新增<c:out value="${ctx.out.count}"/>条</h1>
<table>
<c:forEach var="help" items="${ctx.out.helps.rows}">
	<tr><td><c:out value="${help.id}"/></td><td><c:out value="${help.help_id}"/></td><td><c:out value="${help.help_name}"/></td><td><c:out value="${help.help_content}"/></td></tr>
</c:forEach>
</table>

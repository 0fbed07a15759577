<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>区域</h1>
<table>
<c:forEach var="area" items="${ctx.out.areas.rows}">
	<tr><td><c:out value="${area.area_code}"/></td><td><c:out value="${area.area_name}"/></td></tr>
</c:forEach>
</table>

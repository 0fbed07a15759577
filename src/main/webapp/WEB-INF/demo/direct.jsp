<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>城市</h1>
<ul>
<c:forEach var="city" items="${ctx.out.cities}">
	<li><c:out value="${city.code} ${city.name}"/></li>
</c:forEach>
</ul>

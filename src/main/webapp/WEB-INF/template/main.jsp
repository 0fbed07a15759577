<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="n" uri="http://nortavik.cn/tags" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>nortavik</title></head>
<body>
<p><a href="index.do">首页</a></p>
<n:content name="content"/>
</body>
</html>

<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib prefix="n" uri="http://nortavik.cn/tags" %>tpl[<n:content name="content"/>]

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<h1>参数传递</h1>
<form action="params.do" method="post">
	姓名 <input name="name"> 年龄 <input name="age"> 生日(yyyyMMdd) <input name="birthday">
	<button type="submit">提交</button>
</form>
<h1>直接赋值</h1>
<p><a href="direct.do">城市列表</a></p>
<h1>数据库</h1>
<form action="areas.do">
	上级区域 <input name="parent_code"> <button type="submit">查询区域</button>
</form>
<form action="helpAdd.do" method="post">
	编号 <input name="id"> 帮助编号 <input name="help_id"> 名称 <input name="help_name">
	上级分类 <input name="help_cat_parent"> 顺序 <input name="help_seq"> 内容 <input name="help_content">
	<button type="submit">新增帮助</button>
</form>
<p><a href="proc.do">调用存储过程</a></p>

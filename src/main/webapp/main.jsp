<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.tag.Form, com.torvaren.customs.util.Util" %>
<%-- The start page of a logged-in user. --%>
<% Form user = (Form) session.getAttribute("_user"); %>
<html>
<head><title>Главная</title></head>
<body>
<h1>Пользователь <%= user.getStaticText("nick") %></h1>
<ul>
	<li><a href="engine.do?cmd=ShowUsers&amp;cid=csc&amp;op=list">Пользователи</a></li>
	<li><a href="engine.do?cmd=ShowSettings&amp;op=settings">Настройки</a></li>
	<li><a href="engine.do?cmd=Create,SetDTNew&amp;typeName=DTDeclaration&amp;cid=csc,same&amp;op=form">Новая декларация на товары</a>
		(её поля-классификаторы открывают свой справочник)</li>
	<li><% if (Util.isPiaAvailable(request)) { %><a href="engine.do?cmd=Create,SetPIANew&amp;typeName=PIADecision&amp;cid=csc&amp;op=form">Новое решение (ПИА, ПДТС, ПДТГС, ТТДТС)</a><%
		} else { %>Решения ПИА не входят в вашу лицензию.<% } %></li>
	<li><a href="engine.do?cmd=simple&amp;op=checks">Проверки деклараций: реестр ОИС, цены BTS</a></li>
	<li><a href="engine.do?cmd=ShowRequests&amp;cid=0&amp;op=requests">Запросы в таможню (НЦЭУ)</a></li>
	<li><a href="engine.do?cmd=simple&amp;op=userLog">Журнал учета работы специалистов</a></li>
</ul>
</body>
</html>

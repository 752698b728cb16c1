<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.Date, org.configurator.Instance, com.torvaren.customs.request.RequestStatuses, com.torvaren.customs.util.Util" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Filter, com.torvaren.ujs.engine.tag.Format" %>
<%-- The journal of requests to customs (ShowRequests): the user's requests loaded from NCES, their statuses. --%>
<%!
	static String h(Object o) {
		return Format.escape(o instanceof Date ? Format.c((Date) o, "dd.MM.yyyy HH:mm") : Format.c(o));
	}
%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Object current = ctx.getSessionObject("_form");
	RequestStatuses statuses = (RequestStatuses) session.getAttribute("requestStatuses");
	String error = (String) ctx.getSessionObject("errorMessage");
	String cid = String.valueOf(ctx.getId());
%>
<html>
<head><title>Запросы в таможню</title></head>
<body>
<h1>Запросы в таможню (НЦЭУ)</h1>
<% if (error != null) { %><p class="error"><%= h(error) %></p><% } %>
<form method="post" action="engine.do?cmd=ShowRequests&amp;cid=<%= cid %>&amp;op=requests" accept-charset="windows-1251">
	<p>Загрузить из НЦЭУ с даты <input type="text" name="dateFrom" value="<%= Format.c(new Date()) %>"/>
	<input type="submit" value="Загрузить"/></p>
</form>
<form method="post" action="engine.do?cmd=ShowRequests&amp;cid=<%= cid %>&amp;op=requests" accept-charset="windows-1251">
	<p>Номер, отметка <input type="text" name="findNum" value="<%= h(ctx.getSessionObject("findNum")) %>"/>
	дата с <input type="text" name="anyDate" value="<%= h(ctx.getSessionObject("anyDate")) %>"/>
	по <input type="text" name="anyOffDate" value="<%= h(ctx.getSessionObject("anyOffDate")) %>"/>
	<input type="submit" value="Найти"/></p>
</form>
<% if (current instanceof Filter) {
	Filter form = (Filter) current; %>
<p>Запросов: <span id="size"><%= form.size() %></span></p>
<table border="1">
	<tr><th>Запрос</th><th>Дата</th><th>Вид</th><th>ПТО</th><th>Статус</th><th>Рег. номер</th><th>Дата рег.</th>
		<th>Номер разрешения</th><th>Отметки</th><th></th></tr>
<%	form.reloadPage();
	while (form.hasNextOnPage()) {
		form.nextOnPage();
		Instance in = form.getInstance();
		Object rqId = Util.get(in, "rqId"); %>
	<tr class="row"><td><%= rqId %></td><td><%= h(Util.get(in, "dateOf")) %></td><td><%= h(Util.get(in, "type")) %></td>
		<td><%= h(Util.get(in, "ptoCode")) %></td>
		<td><%= statuses == null ? "" : h(statuses.getStatusName((Long) Util.get(in, "statusId"))) %></td>
		<td><%= h(Util.get(in, "regNo")) %></td><td><%= h(Util.get(in, "dateReg")) %></td><td><%= h(Util.get(in, "appNo")) %></td>
		<td><%= h(Util.get(in, "remark")) %></td>
		<td><a href="engine.do?cmd=GetRequestDocuments&amp;requestId=<%= rqId %>&amp;cid=<%= cid %>&amp;op=requestDocuments">документы</a>
			| <a href="engine.do?cmd=GetRequestLastDocument&amp;requestId=<%= rqId %>&amp;cid=<%= cid %>&amp;op=requestDocument">последний</a></td></tr>
<%	} %>
</table>
<p>Страница <%= form.getPage() + 1 %>
	<% if (form.hasPrevPage()) { %><a href="engine.do?cmd=Next&amp;index=<%= form.getPage() - 1 %>&amp;cid=<%= cid %>&amp;op=requests">назад</a><% } %>
	<% if (form.hasNextPage()) { %><a href="engine.do?cmd=Next&amp;index=<%= form.getPage() + 1 %>&amp;cid=<%= cid %>&amp;op=requests">вперёд</a><% } %></p>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%@ page import="com.torvaren.ujs.engine.error.ControlError, com.torvaren.ujs.engine.error.ErrorContainer" %>
<%-- The errors Validate found in the current context's declaration (session object errors): kind, severity, group,
     field, message; an error is marked (MarkErrorActivity) or, when it suggests a value, fixed (QuickFixActivity). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	ErrorContainer errors = (ErrorContainer) ctx.getSessionObject("errors");
	String cid = String.valueOf(ctx.getId());
%>
<html>
<head><title>Ошибки</title></head>
<body>
<h1>Ошибки: <span id="size"><%= errors == null ? 0 : errors.getErrors().size() %></span></h1>
<% if (errors != null && !errors.getErrors().isEmpty()) { %>
<table border="1">
	<tr><th>№</th><th>Вид</th><th>Серьезность</th><th>Группа</th><th>Поле</th><th>Сообщение</th><th>Исправление</th><th></th></tr>
<%	for (ControlError e : errors.getErrors()) { %>
	<tr class="row"><td><%= e.getIndex() %></td><td><%= e.getTypeText() %></td><td><%= e.getSeverity() %></td><td><%= e.getGroupText() %></td>
		<td><%= Format.r(e.getName()) %></td><td><%= Format.r(e.getMessageShort()) %></td>
		<td><%= e.getFix() == null ? "" : Format.r(Format.c(e.getFix())) %></td>
		<td><%= e.isMarked() ? "отмечена" : "" %>
			<a href="engine.do?cmd=MarkErrorActivity&amp;rule=<%= e.getRule() %>&amp;mark=<%= !e.isMarked() %>&amp;cid=<%= cid %>&amp;op=none"><%= e.isMarked() ? "снять отметку" : "отметить" %></a>
<%		if (e.getFix() != null) { %>
			| <a href="engine.do?cmd=QuickFixActivity&amp;index=<%= e.getIndex() - 1 %>&amp;cid=<%= cid %>&amp;op=errors">исправить</a>
<%		} %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="engine.do?cmd=Validate&amp;check=true&amp;cid=<%= cid %>&amp;op=errors">Проверить снова</a>
	| <a href="engine.do?cmd=simple&amp;cid=<%= cid %>&amp;op=form">К декларации</a></p>
</body>
</html>

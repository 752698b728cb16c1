<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.Instance" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.*, com.torvaren.customs.util.Util" %>
<%-- The declarations a conversion made in the current context (_types_to_convert_: ConvertNextKts): each with its
     numbers and the number of its wares. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	CollectionForm made = (CollectionForm) ctx.getSessionObject("_types_to_convert_");
%>
<html>
<head><title>Новые документы</title></head>
<body>
<h1>Новые документы</h1>
<% if (made == null) { %>
<p>Нет новых документов.</p>
<% } else { %>
<table border="1">
	<tr><th>id</th><th>вид</th><th>registrationNumber</th><th>kdtNumber</th><th>товаров</th></tr>
<%	for (Instance in : made.getCollection()) {
		Collection<Instance> wares = Util.getCollection(in, "wares"); %>
	<tr class="row"><td><a href="engine.do?cmd=Load&amp;typeName=<%= in.getName() %>&amp;iid=<%= in.id() %>&amp;cid=csc&amp;op=form"><%= in.id() %></a></td>
		<td><%= in.getName() %></td>
		<td><%= Format.r(Format.c((Object) Util.get(in, "registrationNumber"))) %></td>
		<td><%= Format.c((Object) Util.get(in, "kdtNumber")) %></td>
		<td><%= wares == null ? 0 : wares.size() %></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

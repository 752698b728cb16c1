<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.Instance" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format, com.torvaren.customs.util.Util" %>
<%-- The clipboard (BufferActivity&mode=show|remove|removeAll): the declarations put on it, newest first. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Collection<Instance> buffer = (Collection<Instance>) ctx.getObject("buffer");
%>
<html>
<head><title>Буфер</title></head>
<body>
<h1>Буфер: <span id="size"><%= buffer == null ? 0 : buffer.size() %></span></h1>
<table border="1">
	<tr><th>id</th><th>вид</th><th>outNumber</th><th>declarationDate</th></tr>
<%	if (buffer != null) for (Instance in : buffer) { %>
	<tr class="row"><td><%= in.id() %></td><td><%= in.getName() %></td>
		<td><%= Format.r(Format.c((Object) Util.get(in, "outNumber"))) %></td>
		<td><%= Format.c((Object) Util.get(in, "declarationDate")) %></td>
		<td><a href="engine.do?cmd=BufferActivity&amp;mode=remove&amp;iid=<%= in.id() %>&amp;cid=<%= ctx.getId() %>&amp;op=buffer">убрать</a></td></tr>
<%	} %>
</table>
<p><a href="engine.do?cmd=BufferActivity&amp;mode=removeAll&amp;cid=<%= ctx.getId() %>&amp;op=buffer">Очистить буфер</a></p>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

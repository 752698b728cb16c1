<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.Instance, com.torvaren.customs.util.Util, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- Settings (ShowSettings, SaveSettings): the common ones an administrator may change, and the user's own. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	List<Instance> rows = new ArrayList<Instance>();
	if (ctx.getSessionObject("data") != null) rows.addAll((Collection<Instance>) ctx.getSessionObject("data"));
	if (ctx.getSessionObject("dataUser") != null) rows.addAll((Collection<Instance>) ctx.getSessionObject("dataUser"));
	Set<Long> shown = new HashSet<Long>();
%>
<html>
<head><title>Настройки</title></head>
<body>
<h1>Настройки</h1>
<form method="post" action="engine.do?cmd=SaveSettings&amp;cid=<%= ctx.getId() %>&amp;op=settings" accept-charset="windows-1251">
<table>
<% for (Instance in : rows) {
	if (!shown.add(in.id())) continue; %>
	<tr><td><input type="hidden" name="iid" value="<%= in.id() %>"/><%= Format.r(Format.c((String) Util.get(in, "description"))) %>
		(<%= Util.get(in, "name") %>)</td>
		<td><input type="text" name="value<%= in.id() %>" value="<%= Format.r(Format.c((String) Util.get(in, "value"))) %>"/></td></tr>
<% } %>
</table>
<p><input type="submit" value="Сохранить"/></p>
</form>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

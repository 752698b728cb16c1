<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.configurator.Instance, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.*" %>
<%-- The wares of the declaration to convert (_form: ConvertTypesChooseWares, ConvertKindToKindChooseWare): the
     chosen ones (wind: their numbers, as 1,3 or 1-3) go to ConvertTypes or, with a prefix, ConvertKindToKind in the
     parent context. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	CollectionForm wares = (CollectionForm) ctx.getSessionObject("_form");
	String prefix = (String) ctx.getObject("prefix");
	String typeName = (String) ctx.getObject("typeName");
	String convert = prefix == null ? "ConvertTypes" : "ConvertKindToKind&amp;prefix=" + prefix;
%>
<html>
<head><title>Товары для преобразования</title></head>
<body>
<h1>Товары для преобразования в <%= typeName %></h1>
<form method="post" action="engine.do?cmd=<%= convert %>&amp;typeName=<%= typeName %>&amp;cid=<%= ctx.getParent().getId() %>&amp;op=converted" accept-charset="windows-1251">
<table border="1">
	<tr><th>№</th><th>Описание</th></tr>
<%	wares.init();
	while (wares.hasNext()) {
		wares.next(); %>
	<tr class="row"><td><%= wares.getStaticText("wareIndex") %></td><td><%= wares.getStaticText("description") %></td></tr>
<%	} %>
</table>
<p>Товары: <input type="text" name="wind" value="<%= wares.size() == 0 ? "" : "1-" + wares.size() %>"/></p>
<% if (prefix == null) { %><p><input type="checkbox" name="_makeFullCopy" value="1"/> полная копия</p><% } %>
<p><input type="submit" value="Преобразовать"/></p>
</form>
</body>
</html>

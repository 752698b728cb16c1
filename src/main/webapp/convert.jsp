<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.configurator.Instance, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.CollectionForm, com.torvaren.customs.util.Package" %>
<%-- The declarations chosen for a conversion (_types_to_convert_) and the kinds they may become (data: ConvertTypes
     action=choose, ConvertKindToKindChoose with its prefix; fccp has no package there: the FCCP kind ConvertKindToKind
     fccp makes): each leads to the choice of their wares. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	CollectionForm chosen = (CollectionForm) ctx.getSessionObject("_types_to_convert_");
	Package data = (Package) ctx.getObject("data");
	String prefix = (String) ctx.getObject("prefix");
	String cid = String.valueOf(ctx.getId());
%>
<html>
<head><title>Преобразование</title></head>
<body>
<h1>Преобразование</h1>
<% if (chosen == null || chosen.getCollection().isEmpty()) { %>
<p>Декларации не выбраны.</p>
<% } else { %>
<p>Выбраны: <% for (Instance in : chosen.getCollection()) { %><span class="chosen"><%= in.getName() %> <%= in.id() %></span> <% } %></p>
<ul>
<%	if (data != null) for (Package p : data.getEndPoints()) {
		String choose = prefix == null ? "ConvertTypesChooseWares" : "ConvertKindToKindChooseWare&amp;prefix=" + prefix; %>
	<li><a href="engine.do?cmd=Null,<%= choose %>&amp;typeName=<%= p.getType() %>&amp;cid=<%= cid %>,csc&amp;op=convertWares"><%= p.getName() %></a></li>
<%	}
	if (data == null && "fccp".equals(prefix)) { %>
	<li><a href="engine.do?cmd=Null,ConvertKindToKindChooseWare&amp;prefix=fccp&amp;typeName=ImportFccpDeclaration&amp;cid=<%= cid %>,csc&amp;op=convertWares">КТС Импорт</a></li>
<%	} %>
</ul>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

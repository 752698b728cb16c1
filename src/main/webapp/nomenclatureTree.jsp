<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context" %>
<%-- One level of the nomenclature tree (NomenclatureTreeBuilder: nomenclature_tree_level, list items whose
     subcode opens the level below). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String level = (String) ctx.getSessionObject("nomenclature_tree_level");
%>
<html>
<head><title>ТН ВЭД</title></head>
<body>
<h1>ТН ВЭД</h1>
<ul id="tree"><%= level == null ? "" : level %></ul>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.configurator.Instance, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.*" %>
<%-- The declarations a conversion made (ConvertFinalFccp: _types_to_convert_), each opened by its link. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	CollectionForm made = (CollectionForm) ctx.getSessionObject("_types_to_convert_");
%>
<html>
<head><title>Результат преобразования</title></head>
<body>
<h1>Созданы документы</h1>
<ul>
<%	if (made != null) {
		for (Instance in : made.getCollection()) {
			String[] description = in.getType().getAnnotation("description"); %>
	<li class="row"><a href="engine.do?cmd=Load&amp;typeName=<%= in.getName() %>&amp;iid=<%= in.id() %>&amp;cid=csc&amp;op=form"><%=
		Format.escape(description == null ? in.getName() : description[0]) %> <%= in.id() %></a></li>
<%		}
	} %>
</ul>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

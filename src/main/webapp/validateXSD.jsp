<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- The answer of ValidateOnXSD in the current context: isValid, and the XSD's message (errorsXSD) when refused. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Boolean valid = (Boolean) ctx.getSessionObject("isValid");
	String errors = (String) ctx.getSessionObject("errorsXSD");
%>
<html>
<head><title>Проверка по XSD</title></head>
<body>
<h1>Проверка по XSD</h1>
<p>Документ <span id="isValid"><%= Boolean.TRUE.equals(valid) ? "соответствует" : "не соответствует" %></span> XSD.</p>
<% if (errors != null) { %><p id="errorsXSD"><%= Format.escape(errors) %></p><% } %>
<p><a href="engine.do?cmd=simple&amp;op=checks">К проверкам деклараций</a></p>
</body>
</html>

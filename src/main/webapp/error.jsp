<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="true" %>
<%-- The error of a command: its message. --%>
<%
	Throwable error = exception;
	if (error == null) {
		error = (Throwable) request.getAttribute("javax.servlet.error.exception");
	}
	while (error instanceof ServletException && error.getCause() != null) {
		error = error.getCause();
	}
	response.setStatus(500);
%>
<html>
<head><title>Ошибка</title></head>
<body>
<h1>Ошибка</h1>
<p class="error"><%= error == null ? "" : com.torvaren.ujs.engine.tag.Format.r(String.valueOf(error.getMessage())) %></p>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

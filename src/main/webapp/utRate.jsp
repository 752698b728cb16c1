<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- The rate of the utilisation fee of the current ware (us.USAddWareRate, AddWareUTRate: UTRateInfo): its name and
     coefficients. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String[] info = (String[]) ctx.getSessionObject("UTRateInfo");
%>
<html>
<head><title>Ставка утилизационного сбора</title></head>
<body>
<h1>Ставка утилизационного сбора</h1>
<% if (info == null || info[0] == null || info[0].length() == 0) { %>
<p id="rate">Ставка не найдена.</p>
<% } else { %>
<p id="rate"><%= Format.r(info[0]) %><% for (int i = 1; i < info.length; i++) { %>; <span class="coef"><%= Format.r(info[i]) %></span><% } %></p>
<% } %>
<p><a href="engine.do?cmd=simple&amp;cid=<%= ctx.getId() %>&amp;op=form">Товар</a> | <a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

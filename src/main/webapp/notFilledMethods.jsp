<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- The wares of a DTS2 whose method of valuation is not filled (Dts2GetNotFilledMethodsList: notFilledWareCostNumbers). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String numbers = (String) ctx.getSessionObject("notFilledWareCostNumbers");
%>
<html>
<head><title>Методы определения таможенной стоимости</title></head>
<body>
<% if (numbers == null || numbers.length() == 0) { %>
<p>Метод определения таможенной стоимости заполнен у всех товаров.</p>
<% } else { %>
<p>Не заполнен метод определения таможенной стоимости у товаров: <span id="wares"><%= Format.escape(numbers) %></span></p>
<% } %>
<p><a href="engine.do?cmd=simple&amp;cid=<%= ctx.getId() %>&amp;op=form">К декларации</a></p>
</body>
</html>

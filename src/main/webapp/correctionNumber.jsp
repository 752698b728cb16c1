<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.sdicons.json.model.*" %>
<%-- The check of a journal's correction number (st.CorrectionNumChecker: result, status 0, 1 or 2). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	JSONObject result = (JSONObject) ctx.getSessionObject("result");
	String status = result == null || result.getValue().get("status") == null ? null
			: ((JSONString) result.getValue().get("status")).getValue();
	String[] statuses = {"Не журнал учета статистических деклараций", "Номер корректировки согласован",
			"Не указан регистрационный номер корректируемой декларации: у товаров дата после 03.10.2020"};
%>
<html>
<head><title>Проверка номера корректировки</title></head>
<body>
<h1>Проверка номера корректировки</h1>
<% if (status == null) { %>
<p>Нет результата проверки.</p>
<% } else { %>
<p>Результат: <span id="status"><%= status %></span> <%= statuses[Integer.parseInt(status)] %></p>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

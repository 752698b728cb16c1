<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.Instance, by.welnoto.service.*" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format, com.torvaren.customs.util.Util" %>
<%-- The intellectual-property register's answer (IntellectualPropertyVerifier: outputDataArray, intelPropMap);
     while search values are set (IntellectPropertySearch) the rows they select (filteredOutputDataArray). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String cid = String.valueOf(ctx.getId());
	String[] names = {"tradeMark", "holder", "regNumber", "wareDescription", "representativeHolder", "document", "nomenclatureCode"};
	String[] labels = {"Товарный знак", "Правообладатель", "Номер в реестре", "Товары", "Представитель", "Документ", "Код ТН ВЭД"};
	OutputIntellectualPropertyData[] rows = (OutputIntellectualPropertyData[]) ctx.getSessionObject(
			ctx.getSessionObject("tradeMark") == null ? "outputDataArray" : "filteredOutputDataArray");
	Map<Integer, Collection<Instance>> declared = (Map<Integer, Collection<Instance>>) ctx.getSessionObject("intelPropMap");
	Exception error = (Exception) ctx.getSessionObject("exception");
%>
<html>
<head><title>Реестр объектов интеллектуальной собственности</title></head>
<body>
<h1>Реестр объектов интеллектуальной собственности</h1>
<% if (error != null) { %><p class="error">Нет связи с реестром: <%= Format.escape(String.valueOf(error.getMessage())) %></p><% } %>
<% if (rows == null) { %>
<p>Проверки по реестру не было.</p>
<% } else { %>
<form method="post" action="engine.do?cmd=IntellectPropertySearch&amp;cid=<%= cid %>&amp;op=intellectualProperty" accept-charset="windows-1251">
<%	for (int i = 0; i < names.length; i++) { %>
	<p><%= labels[i] %> <input type="text" name="<%= names[i] %>" value="<%= Format.r(Format.escape(Format.c((String) ctx.getSessionObject(names[i])))) %>" onchange="this.value = this.value.toUpperCase()"/></p>
<%	} %>
	<p><input type="submit" value="Найти"/> <a href="engine.do?cmd=IntellectPropertySearchClear&amp;cid=<%= cid %>&amp;op=intellectualProperty">Сбросить</a></p>
</form>
<table border="1">
	<tr><th>Код ТН ВЭД</th><th>Номер в реестре</th><th>Товарный знак</th><th>Товары</th><th>Правообладатель</th><th>Представитель</th><th>Документ</th></tr>
<%	for (OutputIntellectualPropertyData row : rows) {
		Reestr r = row.getReestr(); %>
	<tr class="row"><td><%= Format.c(row.getCodeTnved()) %></td>
<%		if (r == null || r.getRegNumber() == null) { %>
		<td colspan="6">в реестре не найдено</td>
<%		} else { %>
		<td><%= Format.escape(r.getRegNumber()) %></td><td><%= Format.escape(Format.c(r.getLableText())) %></td><td><%= Format.escape(Format.c(r.getName())) %></td>
		<td><%= Format.escape(Format.c(r.getFullName())) %></td><td><%= Format.escape(Format.c(r.getDovFullName())) %></td><td><%= Format.escape(Format.c(r.getDocNumber())) %></td>
<%		} %>
	</tr>
<%	} %>
</table>
<% } %>
<% if (declared != null) { %>
<h2>Заявленные в декларации объекты</h2>
<%	for (Map.Entry<Integer, Collection<Instance>> ware : new TreeMap<Integer, Collection<Instance>>(declared).entrySet()) { %>
<p>Товар <%= ware.getKey() %>:<% if (ware.getValue() != null) for (Instance ipo : ware.getValue()) { %> <span class="ipo"><%= Format.escape(Format.c((String) Util.get(ipo, "ipoRegistrationNumber"))) %></span><% } %></p>
<%	} %>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%@ page import="com.torvaren.customs.tscost.*" %>
<%-- The reference customs values (TSCOST) and the user's own (USERTSCOST) in the current context: for a commodity
     code (data: tscost.Current, CurrentFromValidation, Refresh), for each ware of a declaration with its declared
     value per unit in US dollars (data: ValidateTsCost), whether the declaration's codes have any (RefreshAll). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String cid = String.valueOf(ctx.getId());
	Object data = ctx.getSessionObject("data");
	Map<String, Boolean> checked = (Map<String, Boolean>) ctx.getSessionObject("tsCostValidateList");
	List<TsCostObject> costs = new ArrayList<TsCostObject>();
	DeclTsCost decl = data instanceof DeclTsCost ? (DeclTsCost) data : null;
	if (decl != null) {
		costs.addAll(decl.getTsCosts());
	} else if (data instanceof TsCostObject) {
		costs.add((TsCostObject) data);
	}
%>
<html>
<head><title>Контроль таможенной стоимости</title></head>
<body>
<h1>Контроль таможенной стоимости</h1>
<% if (checked != null) for (Map.Entry<String, Boolean> e : checked.entrySet()) { %>
<p class="checked"><%= e.getKey() %>: <%= e.getValue() ? "есть данные для контроля" : "нет данных для контроля" %></p>
<% }
if (decl != null) {
	for (String e : decl.getDeclErrors()) { %><p class="error"><%= Format.r(e) %></p><% } %>
<p>Курс доллара США: <%= Format.c(decl.getCurrencyUSD()) %></p>
<% }
for (TsCostObject tc : costs) { %>
<h2><% if (tc.getWareNumber() > 0) { %>Товар <%= tc.getWareNumber() %>: <% } %><span class="code"><%= Format.c(tc.getNomenclature()) %></span>
	<%= Format.escape(Format.c(tc.getNomenclatureName())) %> <%= Format.c(tc.getCountry() != null ? tc.getCountry() : ctx.getSessionObject("country.alpha2")) %>, на <%= Format.c(tc.getDate()) %>,
	таможенная стоимость <%= Format.c(tc.getCurrCustCost()) %></h2>
<%	for (String e : tc.getErrors()) { %><p class="error"><%= Format.r(e) %></p><% } %>
<table border="1">
	<tr><th></th><th>Код ТН ВЭД</th><th>Наименование</th><th>Страна</th><th>Стоимость</th><th>Валюта</th><th>Единица</th>
		<th>Количество</th><th>Стоимость товара за единицу, USD</th><th>Замечания</th></tr>
<%	if (tc.getTsMap() != null) for (List<TsCostData> list : tc.getTsMap().values()) {
		if (list != null) for (TsCostData t : list) { %>
	<tr class="row"><td>ТС</td><td><%= t.getNomenclatureCode() %></td><td><%= Format.escape(Format.c(t.getName())) %></td>
		<td><%= Format.c(t.getCountryLet()) %></td><td><%= Format.c(t.getCost()) %></td><td><%= Format.c(t.getCurrencyDig()) %></td>
		<td><%= Format.c(t.getUnitDig()) %></td><td><%= Format.c(t.getQuantity()) %></td><td class="calc"><%= Format.c(t.getCalcCustCost()) %></td>
		<td><% for (String e : t.getDataErrors()) { %><%= Format.r(e) %> <% } %></td></tr>
<%		}
	}
	if (tc.getUserTsMap() != null) for (List<UserTsCostData> list : tc.getUserTsMap().values()) {
		if (list != null) for (UserTsCostData u : list) { %>
	<tr class="row"><td>свой</td><td><%= u.getNomenclatureCode() %></td><td><%= Format.escape(Format.c(u.getName())) %></td>
		<td><%= Format.c(u.getCountryAlpha2()) %></td><td><%= Format.c(u.getCost()) %></td><td><%= Format.c(u.getCurrencyAlpha3()) %></td>
		<td><%= Format.c(u.getUnitCode()) %></td><td><%= Format.c(u.getQuantity()) %></td><td class="calc"><%= Format.c(u.getCalcCustCost()) %></td>
		<td><% for (String e : u.getDataErrors()) { %><%= Format.r(e) %> <% } %></td></tr>
<%		}
	} %>
</table>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

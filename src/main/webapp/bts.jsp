<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.Instance, com.privonor.pricevalidator.ws.SvhGoods" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.*, com.torvaren.customs.util.Util" %>
<%@ page import="com.torvaren.customs.tscost.*, com.sdicons.json.model.*" %>
<%-- The price validator's answers in the current context: the check before export (ValidateBeforeExport: result),
     the prices of the declaration's wares (RefreshAllBts: mapSvhGoods), the prices for one ware (RefreshBts: data). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String cid = String.valueOf(ctx.getId());
	JSONObject result = (JSONObject) ctx.getSessionObject("result");
	Map<String, Map<String, SvhGoods>> prices = (Map<String, Map<String, SvhGoods>>) ctx.getSessionObject("mapSvhGoods");
	TsCostObject data = (TsCostObject) ctx.getSessionObject("data");
	String[] statuses = {"", "Не задан курс доллара США", "Не задана таможенная стоимость товара", "Стоимость ниже цены BTS у товаров",
			"Не задан вес нетто товара", "Замечаний нет", "Нет связи с сервером проверки цен", "Не задано количество товара"};
%>
<html>
<head><title>Цены BTS</title></head>
<body>
<h1>Цены BTS</h1>
<% if (result != null) {
	JSONValue ware = (JSONValue) result.getValue().get("wareNum"); %>
<p>Проверка перед выгрузкой: <span id="status"><%= ((JSONString) result.getValue().get("status")).getValue() %></span>
	<%= statuses[Integer.parseInt(((JSONString) result.getValue().get("status")).getValue())] %>
	<span id="wareNum"><%= ware == null ? "" : ((JSONString) ware).getValue() %></span></p>
<% } %>
<% if (prices != null) { %>
<table border="1">
	<tr><th>Код ТН ВЭД</th><th>Страна</th><th>Описание</th><th>Цена</th><th>Валюта</th><th>Единица</th><th>Действует</th></tr>
<%	for (Map<String, SvhGoods> byCountry : prices.values()) {
		for (SvhGoods g : byCountry.values()) { %>
	<tr class="row"><td><%= g.getGCode() %></td><td><%= g.getGCountryAlpha2() %></td><td><%= Format.escape(Format.c(g.getGDescription())) %></td>
		<td><%= g.getGCost() %></td><td><%= g.getGCurrencyAlpha3() %></td><td><%= Format.c(g.getGUnitShort()) %></td>
		<td><%= Format.c(g.getGDOn().getTime()) %> - <%= Format.c(g.getGDOff().getTime()) %></td></tr>
<%		}
	} %>
</table>
<h2>Товары</h2>
<%	for (Instance w : Util.getCollection(((Form) ctx.getParent().getSessionObject("_form")).getInstance(), "wares")) { %>
<p><a href="engine.do?cmd=Null,CurrentFromValidation,RefreshBts&amp;iid=<%= w.id() %>&amp;dontVerify=1&amp;cid=<%= cid %>,csc&amp;op=bts">Товар <%= Util.get(w, "wareIndex") %></a>
	<%= Format.c((String) Util.get(w, "nomenclature.code")) %> <%= Format.c((String) Util.get(w, "country.alpha2")) %></p>
<%	}
} %>
<% if (data != null) { %>
<h2>Товар <%= Format.c(data.getNomenclature()) %> на <%= Format.c(data.getDate()) %></h2>
<%	for (String e : data.getErrors()) { %><p class="error"><%= e %></p><% } %>
<table border="1">
	<tr><th>Код ТН ВЭД</th><th>Страна</th><th>Описание</th><th>Цена</th><th>Валюта</th><th>Единица</th><th>Действует</th></tr>
<%	if (data.getUserTsMap() != null) for (List<UserTsCostData> list : data.getUserTsMap().values()) {
		if (list != null) for (UserTsCostData u : list) { %>
	<tr class="row"><td><%= u.getNomenclatureCode() %></td><td><%= u.getCountryAlpha2() %></td><td><%= Format.escape(Format.c(u.getName())) %></td>
		<td><%= Format.c(u.getCost()) %></td><td><%= u.getCurrencyAlpha3() %></td><td><%= Format.c(u.getUnitShort()) %></td>
		<td><%= Format.c(u.getOnDate()) %> - <%= Format.c(u.getOffDate()) %></td></tr>
<%		}
	} %>
</table>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

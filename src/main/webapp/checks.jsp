<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.configurator.Instance, org.configurator.type.PredictableType" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format, com.torvaren.ujs.engine.tag.Form, com.torvaren.customs.util.Util" %>
<%-- The goods declarations (predicate ShowType, newest first) with the checks on them: the intellectual-property
     register (for the licensed clients only), the prices of the price validator, the check before export, the XSD;
     the XML report of the marked ones (for the licensed clients whose user may upload by parameters only). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	PredictableType type = (PredictableType) ctx.getTypeFactory().getType("DTDeclaration");
	boolean ipr = Util.isAvailableIntellectualPropertyVerify(request);
	boolean xmlReport = Util.isXmlReportAvaiable(request, ((Form) session.getAttribute("_user")).getInstance());
%>
<html>
<head><title>Проверки деклараций</title></head>
<body>
<h1>Проверки деклараций</h1>
<% if (!ipr) { %><p>Проверка по реестру объектов интеллектуальной собственности не входит в вашу лицензию.</p><% } %>
<% if (!xmlReport) { %><p>Выгрузка XML-отчета по параметрам не входит в вашу лицензию.</p><% } %>
<form method="post" action="engine.do?cmd=dt.xmlreport.ExportXmlReport&amp;typeName=DTDeclaration&amp;cid=csc&amp;op=xmlReport" accept-charset="windows-1251">
<table border="1">
	<tr><th>id</th><th>Дата</th><th>Проверки</th></tr>
<%	for (Instance in : type.filterByExample("ShowType", type.newInstance()).getInstances()) {
		String q = "typeName=" + in.getName() + "&amp;iid=" + in.id(); %>
	<tr class="row"><td><% if (xmlReport) { %><input type="checkbox" name="iid" value="<%= in.id() %>"/><% } %><%= in.id() %></td><td><%= Format.c((java.util.Date) Util.get(in, "declarationDate")) %></td><td>
<%		if (ipr) { %><a href="engine.do?cmd=IntellectualPropertyVerifier&amp;<%= q %>&amp;cid=csc&amp;op=intellectualProperty">Реестр ОИС</a> |<% } %>
		<a href="engine.do?cmd=Load,SetGlobalInstance,RefreshAllBts&amp;<%= q %>&amp;cid=csc,same,csc&amp;op=bts">Цены BTS</a>
		| <a href="engine.do?cmd=Load,SetGlobalInstance,ValidateBeforeExport&amp;<%= q %>&amp;cid=csc&amp;op=bts">Проверка перед выгрузкой</a>
		| <a href="engine.do?cmd=ValidateOnXSD&amp;<%= q %>&amp;declType=dts&amp;cid=csc&amp;op=validateXSD">Проверка по XSD</a></td></tr>
<%	} %>
</table>
<% if (xmlReport) { %><input type="submit" value="XML-отчет по отмеченным"/><% } %>
</form>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

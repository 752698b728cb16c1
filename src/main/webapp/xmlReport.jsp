<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Form, com.torvaren.customs.util.Util" %>
<%@ page import="com.torvaren.customs.activity.dt.xmlreport.Element" %>
<%-- The fields of the XML report of the chosen goods declarations (ExportXmlReport: elements); dt.xmlreport.Export
     downloads it. Offered to the licensed clients whose user may upload by parameters only. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Element elements = (Element) ctx.getSessionObject("elements");
	boolean available = Util.isXmlReportAvaiable(request, ((Form) session.getAttribute("_user")).getInstance());
%>
<html>
<head><title>XML-отчет по ДТ</title></head>
<body>
<h1>XML-отчет по ДТ</h1>
<% if (!available) { %>
<p>Выгрузка XML-отчета по параметрам не входит в вашу лицензию.</p>
<% } else if (elements != null) { %>
<form method="post" action="engine.do?cmd=dt.xmlreport.Export&amp;cid=<%= ctx.getId() %>&amp;op=none" accept-charset="windows-1251"
	onsubmit="var w = []; var c = document.getElementsByTagName('input'); for (var i = 0; i &lt; c.length; i++) { if (c[i].id == 'wind' &amp;&amp; c[i].checked) w.push(c[i].value); } this.wind.value = w.join(',');">
<table border="1"><%= elements.showAll(new StringBuilder()) %></table>
	<input type="hidden" name="wind" value=""/>
	<input type="checkbox" name="isZip" value="true"/> в zip
	<input type="submit" value="Выгрузить"/>
</form>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=checks">К проверкам деклараций</a></p>
</body>
</html>

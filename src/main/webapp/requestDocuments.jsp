<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, com.torvaren.customs.request.documents.DefaultDocument, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- The documents of a request (GetRequestDocuments, ln_list): the electronic document and the notices on it. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	List<DefaultDocument> docs = (List<DefaultDocument>) ctx.getSessionObject("ln_list");
	String cid = String.valueOf(ctx.getId());
%>
<html>
<head><title>Документы запроса</title></head>
<body>
<h1>Документы запроса <%= docs == null || docs.isEmpty() ? "" : String.valueOf(docs.get(0).getRqId()) %></h1>
<% if (docs == null || docs.isEmpty()) { %>
<p class="error">Документов нет.</p>
<% } else { %>
<table border="1">
	<tr><th>Дата</th><th>Документ</th><th></th></tr>
<%	for (DefaultDocument d : docs) {
		String ids = "requestId=" + d.getRqId() + "&amp;lnId=" + d.getLnId() + "&amp;lnType=" + d.getLnType(); %>
	<tr class="row"><td><%= Format.c(d.getLnDateOf(), "dd.MM.yyyy HH:mm") %></td>
		<td><a href="engine.do?cmd=GetRequestDocument&amp;<%= ids %>&amp;cid=<%= cid %>&amp;op=requestDocument"><%= Format.escape(Format.c(d.getLnName())) %></a></td>
		<td><a href="request.do?cmd=GetRequestDocument&amp;mode=download&amp;<%= ids %><%= d.getEdPostfix() == null ? "" : "&amp;edPostfix=" + Format.escape(d.getEdPostfix()) %>">XML</a></td></tr>
<%	} %>
</table>
<% } %>
<p><a href="engine.do?cmd=simple&amp;cid=<%= cid %>&amp;op=requests">Журнал запросов</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.customs.request.documents.AbstractDocument, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- A document of a request (GetRequestDocument, GetRequestLastDocument: rq_doc): a parsed notice goes on to
     the page of its view; the electronic document itself, or a document NCES did not give, is shown here. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	AbstractDocument doc = (AbstractDocument) ctx.getSessionObject("rq_doc");
	if (doc != null && doc.getView() != null) {
		response.sendRedirect("engine.do?cmd=simple&cid=" + ctx.getId() + "&op=" + doc.getView());
		return;
	}
%>
<html>
<head><title>Документ запроса</title></head>
<body>
<% if (doc == null) { %>
<p class="error">Документ не получен от НЦЭУ.</p>
<% } else { %>
<h1><%= Format.escape(Format.c(doc.getLnName())) %></h1>
<p>Запрос <span id="rqId"><%= doc.getRqId() %></span> от <%= Format.c(doc.getRqDateOf(), "dd.MM.yyyy HH:mm") %></p>
<% if (doc.getLnId() != null) { %>
<p><a href="request.do?cmd=GetRequestDocument&amp;mode=download&amp;requestId=<%= doc.getRqId() %>&amp;lnId=<%= doc.getLnId() %>&amp;lnType=0">XML</a></p>
<% } %>
<% } %>
<p><a href="engine.do?cmd=simple&amp;cid=<%= ctx.getId() %>&amp;op=requests">Журнал запросов</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%@ page import="com.torvaren.customs.requirements.*" %>
<%-- The special requirements (TS STI) to the description of a commodity code under a customs procedure in the
     current context (data: requirements.New, Current, Refresh). --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String cid = String.valueOf(ctx.getId());
	TSSpecialRequirementObject ro = (TSSpecialRequirementObject) ctx.getSessionObject("data");
%>
<html>
<head><title>Специальные требования</title></head>
<body>
<h1>Специальные требования</h1>
<% if (ro != null) { %>
<form method="post" action="engine.do?cmd=requirements.Refresh&amp;cid=<%= cid %>&amp;op=specialRequirements" accept-charset="windows-1251">
	Код <input name="nomenclature.code" value="<%= Format.c(ro.getNomenclature()) %>"/>
	процедура <input name="MainCustomsModeCode.code" value="<%= Format.c(ro.getCustomsModeCode()) %>"/>
	на <input name="date" value="<%= Format.c(ro.getDate()) %>"/>
	<input type="submit" value="Найти"/>
</form>
<%	for (String e : ro.getErrors()) { %><p class="error"><%= Format.r(e) %></p><% }
	if (ro.getRequirements() != null) { %>
<table border="1">
	<tr><th>Код ТН ВЭД</th><th>Процедура</th><th>Список</th><th>Требование</th></tr>
<%		for (TSSpecialRequirement r : ro.getRequirements()) { %>
	<tr class="row"><td><%= r.getNomenclatureCode() %></td><td><%= Format.c(r.getCustomsModeCode()) %></td>
		<td><%= Format.escape(Format.c(r.getListName())) %></td><td><%= Format.escape(Format.c(r.getRequirement())) %></td></tr>
<%		} %>
</table>
<%	}
} %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.*, org.configurator.attribute.ComponentAttribute" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.LockManager, com.torvaren.ujs.engine.tag.*, com.torvaren.customs.activity.cargo.payments.Message" %>
<%-- The current context's form (_form): the fields of its instance, with the commands on it. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Form form = (Form) ctx.getSessionObject("_form");
	Instance in = form == null ? null : form.getInstance();
	String cid = String.valueOf(ctx.getId());
	if (form != null) {
		form.setSysnchronize(true); // fields with controls call synchronize (form.js) when they change
	}
	String docCode = in == null ? null : (String) com.torvaren.customs.util.Util.get(in, "PrDocumentModeCode.code");
%>
<html>
<head><title>Форма</title>
<style>.dis { color: gray; text-decoration: line-through; }</style>
<script src="form.js"></script>
<script>_cid = '<%= cid %>';</script>
</head>
<body>
<% if (in == null) { %>
<p>Нет открытой записи.</p>
<% } else { %>
<h1><%= Format.r(Format.c(in.getType().getAnnotation("description") == null ? in.getName() : in.getType().getAnnotation("description")[0])) %>
	<span id="iid"><%= in.id() == null ? "(новая)" : String.valueOf(in.id()) %></span></h1>
<%	List<String> errors = form.getSimpleErrors();
	List<Message> messages = (List<Message>) ctx.getSessionObject("_control_errors_");
	if (errors != null) for (String e : errors) { %><p class="error"><%= Format.r(e) %></p><% }
	if (messages != null) for (Message m : messages) { %><p class="error"><%= Format.r(m.getMessage()) %></p><% }
	if (ctx.getSessionObject("nonUniqueUserTSCostMessage") != null) { %><p class="error"><%= Format.r((String) ctx.getSessionObject("nonUniqueUserTSCostMessage")) %></p><% } %>
<%	String[] top = (String[]) ctx.getSessionObject("ArrayOfNomenclatureLongNames"); // AddWareNomenclature %>
<p id="topNomenclature"><%= top == null ? "" : Format.escape(top[0] + " / " + top[1] + " / " + top[2]) %></p>
<form method="post" action="engine.do?cmd=Save&amp;cid=<%= cid %>&amp;op=form" accept-charset="windows-1251">
	<input type="hidden" name="wid" value="<%= in.id() == null ? "" : String.valueOf(in.id()) %>"/>
	<table>
<%	for (Attribute attr : form.getType().getAttributes()) {
		if (attr.isMultiple()) { %>
		<tr><td><%= attr.getName() %></td><td><a href="engine.do?cmd=Null,CreateList&amp;attrName=<%= attr.getName() %>&amp;cid=<%= cid %>,csc&amp;op=list">список</a></td></tr>
<%		} else if (attr.isComponent()) { %>
		<tr><td><%= attr.getName() %></td><td><% if (((ComponentAttribute) attr).getBasisType() != null) { %><a href="engine.do?cmd=Null,CreateFilter&amp;typeName=<%= attr.getName() %>&amp;cid=<%= cid %>,csc&amp;op=list">справочник</a><% } %></td></tr>
<%			for (Attribute part : ((ComponentAttribute) attr).getAttributes()) {
				String id = attr.getName() + "." + part.getName(); %>
		<tr><td><%= form.isDisabled(id) ? "<span class=\"dis\">" + id + "</span>" : id %></td><td><%= form.getText(id, "") %></td></tr>
<%			}
		} else if (!attr.isInstance() && !"class".equals(attr.getName()) && form.isAttributeAvailableOrNoNull(attr.getName(), docCode)) { %>
		<tr><td><%= form.isDisabled(attr.getName()) ? "<span class=\"dis\">" + attr.getName() + "</span>" : attr.getName() %></td><td><%= form.getText(attr.getName(), "", "", "password".equals(attr.getName()) ? 1 : 0) %></td></tr>
<%		}
	} %>
	</table>
	<p><input type="submit" value="Сохранить"/></p>
</form>
<div id="_messages"></div>
<div id="_choices"></div>
<%	String mask = (String) ctx.getSessionObject("mask"); // the number's mask of the document's kind (LoadMaskActivity)
	if (mask != null) { %><script>setMask('<%= Format.escape(mask).replaceAll("'", "") %>');</script><% } %>
<p>
	<a href="engine.do?cmd=Lock&amp;cid=<%= cid %>&amp;op=form">Заблокировать</a>
	| <a href="engine.do?cmd=Unlock&amp;unlockid=<%= in.id() %>&amp;cid=<%= cid %>&amp;op=form">Разблокировать</a>
	| <a href="engine.do?cmd=Clone&amp;cid=<%= cid %>&amp;op=form">Копия</a>
	| <a href="engine.do?cmd=Close&amp;cid=<%= cid %>&amp;op=main">Закрыть</a>
	| <a href="engine.do?cmd=Validate&amp;check=true&amp;cid=<%= cid %>&amp;op=errors">Проверить</a>
	| <a href="engine.do?cmd=simple&amp;cid=<%= cid %>&amp;op=conversions">Преобразовать</a>
<%	if (com.torvaren.customs.util.Util.instanceOf(in, "DTDeclaration")) { %>
	| <a href="engine.do?cmd=dt.ComputeGrB&amp;cid=<%= cid %>&amp;op=form">Графа В из платежей</a><% } %>
</p>
<p>Заблокирована: <span id="lock"><%= in.id() == null || LockManager.get(in.id()) == null ? "нет" : LockManager.get(in.id()) %></span></p>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, org.configurator.*, org.configurator.attribute.ComponentAttribute" %>
<%@ page import="com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.*" %>
<%-- The current context's list (_form): a collection of instances, or a filter read page by page. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Object current = ctx.getSessionObject("_form");
	String cid = String.valueOf(ctx.getId());
	String pickFor = (String) ctx.getSessionObject("typeName"); // a component's classifier filter: its row is picked into the form
	List<String> columns = new ArrayList<String>();
	if (current instanceof CollectionForm) {
		for (Attribute attr : ((CollectionForm) current).getType().getAttributes()) {
			if (attr.isComponent()) {
				for (Attribute part : ((ComponentAttribute) attr).getAttributes()) {
					columns.add(attr.getName() + "." + part.getName());
				}
			} else if (!attr.isMultiple() && !attr.isInstance() && !"class".equals(attr.getName()) && !"password".equals(attr.getName())) {
				columns.add(attr.getName());
			}
		}
	}
%>
<html>
<head><title>Список</title></head>
<body>
<% if (!(current instanceof CollectionForm)) { %>
<p>Нет открытого списка.</p>
<% } else {
	CollectionForm form = (CollectionForm) current;
	Type type = form.getType();
	boolean paged = form instanceof PageableCollectionForm; %>
<h1><%= Format.r(type.getAnnotation("description") == null ? type.getName() : type.getAnnotation("description")[0]) %>:
	<span id="size"><%= form.size() %></span></h1>
<form method="post" action="engine.do?cid=<%= cid %>&amp;op=list" accept-charset="windows-1251">
<table border="1">
	<tr><th></th><th>id</th><% if (pickFor != null) { %><th></th><% } %><% for (String c : columns) { %><th><%= c %></th><% } %></tr>
<%	if (paged) {
		((PageableCollectionForm) form).reloadPage();
	} else {
		form.init();
	}
	while (paged ? ((PageableCollectionForm) form).hasNextOnPage() : form.hasNext()) {
		if (paged) {
			((PageableCollectionForm) form).nextOnPage();
		} else {
			form.next();
		}
		Instance in = form.getInstance(); %>
	<tr class="row"><td><input type="checkbox" name="iid" value="<%= in.id() %>"/></td>
		<td><a href="engine.do?cmd=Load&amp;typeName=<%= in.getName() %>&amp;iid=<%= in.id() %>&amp;cid=csc&amp;op=form"><%= in.id() %></a></td>
		<% if (pickFor != null) { %><td><a href="#" onclick="opener.synchronizePicked('<%= pickFor %>', '<%= in.id() %>'); window.close(); return false;">выбрать</a></td><% } %>
		<% for (String c : columns) { %><td><%= form.getStaticText(c) %></td><% } %></tr>
<%	} %>
</table>
<% if (paged) {
	PageableCollectionForm pf = (PageableCollectionForm) form; %>
<p>Страница <%= pf.getPage() + 1 %>
	<% if (pf.hasPrevPage()) { %><a href="engine.do?cmd=Next&amp;index=<%= pf.getPage() - 1 %>&amp;cid=<%= cid %>&amp;op=list">назад</a><% } %>
	<% if (pf.hasNextPage()) { %><a href="engine.do?cmd=Next&amp;index=<%= pf.getPage() + 1 %>&amp;cid=<%= cid %>&amp;op=list">вперёд</a><% } %></p>
<% } %>
<p>
	<input type="checkbox" name="toTrash" value="1"/> в корзину
	<button type="submit" name="cmd" value="DeleteDirectly">Удалить</button>
	<button type="submit" name="cmd" value="Restore">Восстановить</button>
</p>
</form>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

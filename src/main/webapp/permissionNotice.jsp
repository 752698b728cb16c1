<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View permissionNotice of a notice: PermissionNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% PermissionNoticeDocument d = (PermissionNoticeDocument) doc; %>
	<tr><td>Номер разрешения</td><td><%= h(d.getPermNumber()) %></td></tr>
	<tr><td>Дата разрешения</td><td><%= h(d.getPermDate()) %></td></tr>
	<tr><td>ЛНП разрешения</td><td><%= h(d.getPermLnp()) %></td></tr>
	<tr><td>Регистрационный номер</td><td><%= h(d.getRegNumber()) %></td></tr>
	<tr><td>Дата регистрации</td><td><%= h(d.getRegDate()) %></td></tr>
	<tr><td>ЛНП регистрации</td><td><%= h(d.getRegLnp()) %></td></tr>
	<tr><td>Вручение до</td><td><%= h(d.getDeliveryDateLimit()) %></td></tr>
	<tr><td>Таможенный орган вручения</td><td><%= h(d.getDeliveryCustomsCode()) %></td></tr>
	<tr><td>Серия марок</td><td><%= h(d.getDeliveryStampNumber()) %></td></tr>
	<tr><td>Количество марок</td><td><%= h(d.getDeliveryStampCount()) %></td></tr>
	<tr><td>Дата уведомления о корректировке</td><td><%= h(d.getCorrDate()) %></td></tr>
	<tr><td>Текст уведомления о корректировке</td><td><%= h(d.getCorrText()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

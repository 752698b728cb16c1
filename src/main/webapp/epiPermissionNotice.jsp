<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View epiPermissionNotice of a notice: EpiPermissionNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% EpiPermissionNoticeDocument d = (EpiPermissionNoticeDocument) doc; %>
	<tr><td>Регистрационный номер ПИ</td><td><%= h(d.getRegNumber()) %></td></tr>
	<tr><td>Дата регистрации</td><td><%= h(d.getRegDate()) %></td></tr>
	<tr><td>Количество марок</td><td><%= h(d.getStampsCount()) %></td></tr>
	<tr><td>Серии марок</td><td><%= h(d.getStamps()) %></td></tr>
	<tr><td>До даты</td><td><%= h(d.getDateLimit()) %></td></tr>
	<tr><td>Таможенный орган</td><td><%= h(d.getCustomCode()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View acceptanceNotice of a notice: AcceptanceNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% AcceptanceNoticeDocument d = (AcceptanceNoticeDocument) doc; %>
	<tr><td>Номер документа о приёме</td><td><%= h(d.getAcceptanceNumber()) %></td></tr>
	<tr><td>Дата приёма</td><td><%= h(d.getAcceptanceDate()) %></td></tr>
	<tr><td>Контрольная дата</td><td><%= h(d.getControlDate()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

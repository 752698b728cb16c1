<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View returnNotice of a notice: ReturnNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% ReturnNoticeDocument d = (ReturnNoticeDocument) doc; %>
	<tr><td>Дата возврата</td><td><%= h(d.getReturnDate()) %></td></tr>
	<tr><td>Причина</td><td><%= h(d.getReturnText()) %></td></tr>
	<tr><td>Контрольная дата</td><td><%= h(d.getControlDate()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

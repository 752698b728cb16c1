<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View simpleDateTextNotice of a notice: SimpleDateTextNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% SimpleDateTextNoticeDocument d = (SimpleDateTextNoticeDocument) doc; %>
	<tr><td><%= h(d.getLblDate()) %></td><td><%= h(d.getDate()) %></td></tr>
	<tr><td><%= h(d.getLblText()) %></td><td id="text"><%= h(d.getText()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

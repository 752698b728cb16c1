<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View requirementNotice of a notice: RequirementNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% RequirementNoticeDocument d = (RequirementNoticeDocument) doc; %>
	<tr><td>Дата требования</td><td><%= h(d.getRequirementDate()) %></td></tr>
	<tr><td>Срок</td><td><%= h(d.getRequirementDateLimit()) %></td></tr>
	<tr><td>Требование</td><td><%= h(d.getRequirementText()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

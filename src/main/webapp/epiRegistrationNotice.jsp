<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View epiRegistrationNotice of a notice: EpiRegistrationNoticeDocument. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% EpiRegistrationNoticeDocument d = (EpiRegistrationNoticeDocument) doc; %>
	<tr><td>Регистрационный номер ПИ</td><td><%= h(d.getRegNumber()) %></td></tr>
	<tr><td>Дата регистрации</td><td><%= h(d.getRegDate()) %></td></tr>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

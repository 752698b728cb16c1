<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%-- Takes the browser on to the page the Dispatcher chose (request attribute path), unless the activity answered
     an error status itself (Download: 404 without its file). --%>
<% if (response.getStatus() < 400) response.sendRedirect((String) request.getAttribute("path")); %>

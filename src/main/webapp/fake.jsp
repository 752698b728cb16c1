<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- Takes the browser on to the page the Dispatcher chose (request attribute path). --%>
<% response.sendRedirect((String) request.getAttribute("path")); %>

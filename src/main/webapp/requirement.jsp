<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View requirement of a notice: Requirement, a requirement on an express-cargo declaration by house waybill. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% Requirement d = (Requirement) doc; %>
	<tr><td>Код основания</td><td><%= h(d.getRegNumber()) %></td></tr>
	<tr><td>Дата требования</td><td><%= h(d.getRequirementDate()) %></td></tr>
	<tr><td>Описание</td><td><%= h(d.getDescription()) %></td></tr>
</table>
<% if (d.getRequirementsInfo() != null) { %>
<table border="1">
	<tr><th>№</th><th>Индивидуальная накладная</th><th>Вид требования</th><th>Требование</th></tr>
<%	for (RequirementsInfo r : d.getRequirementsInfo()) {
		List<String> types = r.getRequirementType() == null ? new ArrayList<String>() : r.getRequirementType();
		for (int i = 0; i < types.size(); i++) { %>
	<tr><td><%= h(r.getSerialNumber()) %></td><td><%= h(r.getIndivNumber()) %></td><td><%= h(types.get(i)) %></td>
		<td><%= i < r.getRequirementText().size() ? h(r.getRequirementText().get(i)) : "" %></td></tr>
<%		}
	} %>
</table>
<% } %>
<table>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

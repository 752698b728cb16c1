<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- View ptdPayments of a notice: DocPaymentExress, the payments of an express-cargo declaration by house waybill. --%>
<%@ include file="/WEB-INF/noticeHead.jspf" %>
<% DocPaymentExress d = (DocPaymentExress) doc; %>
	<tr><td>Номер ПТДЭГ</td><td><%= h(d.getPtdNumber()) %></td></tr>
	<tr><td>Сумма платежей</td><td id="amount"><%= h(d.getCaPaymentNAmount()) %></td></tr>
</table>
<% for (HouseWaybillDetails w : d.getHouseWaybills()) { %>
<h2>Индивидуальная накладная <%= h(w.getObjectOrdinal()) %>: <%= h(w.getCaPaymentNAmount()) %></h2>
<table border="1">
	<tr><th>Вид платежа</th><th>Основа</th><th>Ставка</th><th>Сумма</th></tr>
<%	for (CustomsPaymentDetails p : w.getPayments()) { %>
	<tr><td><%= h(p.getCustomsTaxModeCodeType()) %></td><td><%= h(p.getTaxBaseMeasure()) %></td><td><%= h(p.getDuty()) %></td><td><%= h(p.getCaPaymentNAmount()) %></td></tr>
<%	} %>
</table>
<table border="1">
	<tr><th>Вид платежа</th><th>Сумма</th><th>Валюта</th><th>Документ</th><th>Дата</th><th>Способ</th><th>УНП</th><th>Плательщик</th></tr>
<%	for (FactPaymentDetails f : w.getFactPaymentDetails()) { %>
	<tr><td><%= h(f.getCustomsTaxModeCode()) %></td><td><%= h(f.getCaPaymentNAmount()) %></td><td><%= h(f.getCurrencyCode()) %></td><td><%= h(f.getDocId()) %></td>
		<td><%= h(f.getPaymentDate()) %></td><td><%= h(f.getCustomsTaxPaymentMethodCode()) %></td><td><%= h(f.getTaxPayerId()) %></td><td><%= h(f.getPersonId()) %></td></tr>
<%	} %>
</table>
<% } %>
<table>
<%@ include file="/WEB-INF/noticeFoot.jspf" %>

<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="org.configurator.Instance, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Form, com.torvaren.customs.util.Util" %>
<%-- The conversions of the current context's declaration (_form) into other kinds (ConvertKindToKindChoose, prefix);
     those the licence gates (Util.isAvailableConvert*) are offered to the licensed clients only. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	Form form = (Form) ctx.getSessionObject("_form");
	Instance in = form == null ? null : form.getInstance();
%>
<%!
	String link(Instance in, String prefix, String text) {
		return "<li><a href=\"engine.do?cmd=ConvertKindToKindChoose&amp;prefix=" + prefix + "&amp;typeName=" + in.getName() + "&amp;iid=" + in.id()
				+ "&amp;cid=csc&amp;op=convert\">" + text + "</a></li>";
	}
%>
<html>
<head><title>Преобразования</title></head>
<body>
<h1>Преобразования</h1>
<% if (in == null || in.id() == null) { %>
<p>Нет сохраненной декларации.</p>
<% } else { %>
<p><%= in.getName() %> <%= in.id() %></p>
<ul>
<%	if (Util.instanceOf(in, "DTDeclaration")) { %>
	<%= link(in, "kdt", "В корректировку ДТ (КДТ)") %>
	<%= link(in, "td", "В транзитную декларацию") %>
	<%= link(in, "us", "В декларацию утилизационного сбора") %>
	<%= link(in, "dcc1", "В декларацию таможенной стоимости ДТС-1") %>
	<%= link(in, "kts", "В корректировку таможенной стоимости (КТС)") %>
	<%= link(in, "sd", "В статистическую декларацию") %>
	<%= link(in, "dts2", "В декларацию таможенной стоимости ДТС-2") %>
	<%= link(in, "fccp", "В КТС по заявленной цене") %>
<%		if (Util.isAvailableConvertDTToVdt(request)) { %><%= link(in, "vdtFromDT", "В выпуск до подачи ДТ") %><% } else { %>
	<li>Преобразование в выпуск до подачи ДТ не входит в вашу лицензию.</li>
<%		}
	} else if (Util.instanceOf(in, "TDDeclaration")) { %>
	<%= link(in, "dt", "В декларацию на товары") %>
	<%= link(in, "tdts", "В декларацию на транспортное средство") %>
<%		if (Util.isAvailableConvertTDtoSO(request) || Util.isAvailableConvertTDtoSONew(request)) { %><%= link(in, "soFromTD", "В сертификат обеспечения") %><% } else { %>
	<li>Преобразование в сертификат обеспечения не входит в вашу лицензию.</li>
<%		} if (Util.isAvailableConvertTdToEpi(request)) { %><%= link(in, "epiFromTd", "В ЭПИ (авто)") %><% } else { %>
	<li>Преобразование в ЭПИ (авто) не входит в вашу лицензию.</li>
<%		} if (Util.isAvailableConvertTdToEpiRw(request)) { %><%= link(in, "epiRwFromTd", "В ЭПИ (железная дорога)") %><% } else { %>
	<li>Преобразование в ЭПИ (железная дорога) не входит в вашу лицензию.</li>
<%		}
	} else if (Util.instanceOf(in, "EpiDeclaration")) { %>
	<%= link(in, "dtFromEPI", "В декларацию на товары") %>
	<%= link(in, "tdtsFromEPI", "В декларацию на транспортное средство") %>
<%		if (Util.isAvailableConvertTDtoSO(request) || Util.isAvailableConvertTDtoSONew(request)) { %><%= link(in, "soFromEPI", "В сертификат обеспечения") %><% } else { %>
	<li>Преобразование в сертификат обеспечения не входит в вашу лицензию.</li>
<%		}
	} else if (Util.instanceOf(in, "VDTDeclaration")) {
		if (Util.isAvailableConvertVDTtoDT(request)) { %><%= link(in, "dtFromVDT", "В декларацию на товары") %><% } else { %>
	<li>Преобразование в декларацию на товары не входит в вашу лицензию.</li>
<%		}
	} %>
</ul>
<% } %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

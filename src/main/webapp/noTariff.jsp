<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.*, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%@ page import="com.torvaren.customs.no.tariff.*" %>
<%-- Non-tariff measures in the current context (data): of one commodity code (tariff.New, tariff.Current, tariff.Refresh,
     TDRefresh) or of each ware of a declaration (ValidateNoTariffAll, ValidateTDNoTariffAll), with the documents
     that the measures ask for and, for a declaration, whether the ware's presented documents cover them. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String cid = String.valueOf(ctx.getId());
	Object data = ctx.getSessionObject("data");
	List<Object> objects = new ArrayList<Object>();
	if (data instanceof List) {
		objects.addAll((List<Object>) data);
	} else if (data != null) {
		objects.add(data);
	}
%>
<html>
<head><title>Нетарифное регулирование</title></head>
<body>
<h1>Нетарифное регулирование</h1>
<% for (Object o : objects) {
	if (o instanceof NoTariffObject) {
		NoTariffObject no = (NoTariffObject) o; %>
<h2>Код <span class="code"><%= Format.c(no.getNomenclature()) %></span> <%= Format.escape(Format.c(no.getNomenclatureName())) %>
	на <%= Format.c(no.getDate()) %>, вид <%= Format.c(no.getCurrentKindCode()) %>, тип <%= Format.c(no.getCurrentTypeCode()) %></h2>
<%		for (String e : no.getErrors()) { %><p class="error"><%= Format.r(e) %></p><% }
		if (no.getType() != null && no.getType().getNoTariffList() != null) {
			for (NoTariffList list : no.getType().getNoTariffList()) { %>
<h3 class="measure"><%= Format.escape(Format.c(list.getLongName())) %>
	<% if (data instanceof List) { %><span class="presented"><%= list.isDocumentsPresented() ? "документы представлены" : "не представлены документы" %></span><% } %></h3>
<%				if (list.getConditions() != null) for (AdditionalCondition c : list.getConditions()) { %><p>Условие: <%= Format.escape(Format.c(c.getName())) %></p><% }
				if (list.getGroups() != null) for (Group g : list.getGroups()) { %>
<p>Группа <%= Format.c(g.getCode()) %>:
<%					if (g.getRegistrationDocs() != null) for (RegistrationDoc d : g.getRegistrationDocs()) { %> <span class="doc"><%= Format.c(d.getCode()) %></span> <%= Format.escape(Format.c(d.getName())) %>;<% }
					if (g.getAdditionalDocRegs() != null) for (AdditionalDocReg d : g.getAdditionalDocRegs()) { %> <span class="doc"><%= Format.c(d.getRegistrationDocCode()) %></span> <%= Format.escape(Format.c(d.getLongName())) %>;<% } %></p>
<%				}
			}
		}
		if (no.getRequirements() != null) {
			no.getRequirements().init();
			while (no.getRequirements().hasNext()) {
				no.getRequirements().next(); %>
<p class="requirement">Специальное требование: <%= Format.escape(Format.c(no.getRequirements().getStaticText("requirement"))) %></p>
<%			}
		}
	} else if (o instanceof TDNoTariffObject) {
		TDNoTariffObject no = (TDNoTariffObject) o; %>
<h2>Код <span class="code"><%= Format.c(no.getNomenclature()) %></span> на <%= Format.c(no.getDate()) %></h2>
<%		for (String e : no.getErrors()) { %><p class="error"><%= Format.r(e) %></p><% }
		if (no.getNoTariffList() != null) {
			for (TDNoTariffList list : no.getNoTariffList()) { %>
<h3 class="measure"><%= Format.escape(Format.c(list.getName())) %></h3><p><%= Format.escape(Format.c(list.getRequirement())) %></p>
<%			}
		}
	}
} %>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

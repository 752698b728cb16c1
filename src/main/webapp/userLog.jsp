<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.sql.*, org.hibernate.Session, com.torvaren.ujs.engine.Context, com.torvaren.ujs.engine.tag.Format" %>
<%-- The journal of the users' work: the rows of USERLOG (LogSaver), newest first; DeleteUserLog removes the rows
     older than a date. --%>
<%
	Context ctx = (Context) request.getAttribute("_current_ctx");
	String[] columns = {"eventdate", "eventType", "userName", "gtdType", "type_Dcl", "id", "outNumber", "wareCount",
			"sendname", "sendunp", "recipname", "recipunp", "declname", "declunp", "surname", "regNumA", "regNumC", "paymentWayCode"};
	Statement st = ((Session) session.getAttribute("hibernate_session")).connection().createStatement();
	ResultSet rs = st.executeQuery("select * from USERLOG order by eventdate desc");
%>
<html>
<head><title>Журнал учета работы специалистов</title></head>
<body>
<h1>Журнал учета работы специалистов</h1>
<table border="1">
	<tr><% for (String c : columns) { %><th><%= c %></th><% } %></tr>
<%	while (rs.next()) { %>
	<tr class="row"><% for (String c : columns) { %><td><%= Format.escape(Format.c(rs.getString(c))) %></td><% } %></tr>
<%	}
	st.close(); %>
</table>
<form method="post" action="engine.do?cmd=DeleteUserLog&amp;cid=<%= ctx.getId() %>&amp;op=userLog" accept-charset="windows-1251">
	Удалить записи до <input name="dateLogDel" value=""/> (дд.мм.гггг) <input type="submit" value="Удалить"/>
</form>
<p><a href="engine.do?cmd=simple&amp;op=main">На главную</a></p>
</body>
</html>

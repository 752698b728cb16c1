<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%-- The page shown to a request without a user: the login form. --%>
<html>
<head><title>Вход</title></head>
<body>
<h1>Таможенные декларации</h1>
<form method="post" action="engine.do?cmd=logon&amp;op=main" accept-charset="windows-1251">
	<p>Пользователь <input type="text" name="nick"/></p>
	<p>Пароль <input type="password" name="password"/></p>
	<p><input type="submit" value="Войти"/></p>
</form>
</body>
</html>

-- Run once when the database is created (SessionContext), after the tables of schema.xml.
-- The journal of the users' work (LogSaver, DeleteUserLog): a plain table, not a type.
CREATE TABLE USERLOG (
	id BIGINT, outNumber VARCHAR(50), wareCount INTEGER, gtdType VARCHAR(100), type_Dcl VARCHAR(20),
	eventType VARCHAR(50), userName VARCHAR(50), sendname VARCHAR(500), sendunp VARCHAR(50),
	recipname VARCHAR(500), recipunp VARCHAR(50), declname VARCHAR(500), declunp VARCHAR(50), surname VARCHAR(200),
	regNumA VARCHAR(50), regNumC VARCHAR(50), paymentWayCode VARCHAR(100), eventdate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
-- The administrator (id 0, role 100), password "admin" kept as LoginActivity checks it: upper-case MD5.
INSERT INTO Instance(id, class, updated) VALUES (0, 1, CURRENT_TIMESTAMP);
INSERT INTO Users(id, class, nick, password, name, role, isBlocked, isUploadByParametrs)
	VALUES (0, 1, 'admin', '21232F297A57A5A743894A0E4A801FC3', 'Администратор', 100, 0, 0);
-- The build of the data (LoginActivity, Logon).
INSERT INTO Instance(id, class, updated) VALUES (100, 3, CURRENT_TIMESTAMP);
INSERT INTO ACDBuild(id, class, codeBuildMajor, codeBuildMinor, dataBuildMajor, dataBuildMinor) VALUES (100, 3, '2', '20', '1', '0');
-- Settings: the client's UNP (UUID, kind 00, for every user) and the administrator's own ones,
-- copied to every new user (kind 2).
INSERT INTO Instance(id, class, updated) VALUES (101, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description) VALUES (101, 2, 'UUID', '190000018', '00', 'УНП клиента');
INSERT INTO Instance(id, class, updated) VALUES (102, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID)
	VALUES (102, 2, 'FILTER_PAGE_SIZE', '10', '2', 'Количество записей на странице фильтра.', 0);
-- Issue 11: the administrator's settings the numbers of the declarations (CUSTOMER_ID, USER_ID, ALLOW_NUMBER,
-- HELP_NUMBER) and the guarantee certificate (CLIENT_UUID: the ensuring person) read, as issue 10 defines them.
INSERT INTO Instance(id, class, updated) VALUES (1030, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1030, 2, 'CUSTOMER_ID', '', '2', 'Код таможенного представителя (начало регистрационного номера).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1031, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1031, 2, 'USER_ID', '', '2', 'Номер оператора (в регистрационном номере).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1032, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1032, 2, 'ALLOW_NUMBER', '', '2', 'Номер разрешения (акцепта).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1033, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1033, 2, 'HELP_NUMBER', '', '2', 'Регистрационный номер справки.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1057, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1057, 2, 'CLIENT_UUID', '', '2', 'УНП декларанта.', 0);

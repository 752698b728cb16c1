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
-- The settings the declarations' initialisers read (SetRegistrationNumber, SetAcceptNumber,
-- dt.GetNewOutNumber with its counters CLIENT_<kind>NUMBER, the fill-from-settings commands): the administrator's
-- own ones (kind 2), copied to every new user. Ids from 1030: 1000-1018 are type ids (rows of class 0).
INSERT INTO Instance(id, class, updated) VALUES (1030, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1030, 2, 'CUSTOMER_ID', '', '2', 'Код таможенного представителя (начало регистрационного номера).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1031, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1031, 2, 'USER_ID', '', '2', 'Номер оператора (в регистрационном номере).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1032, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1032, 2, 'ALLOW_NUMBER', '', '2', 'Номер разрешения (акцепта).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1033, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1033, 2, 'HELP_NUMBER', '', '2', 'Регистрационный номер справки.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1034, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1034, 2, 'CLIENT_DTENUMERATION', '6', '2', 'ДТ: число цифр исходящего номера (пусто - номер не дается).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1035, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1035, 2, 'CLIENT_DTPREFIX', '', '2', 'ДТ: префикс исходящего номера клиента (%1% - процедура).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1036, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1036, 2, 'USER_DTPREFIX', '', '2', 'ДТ: префикс исходящего номера пользователя.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1037, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1037, 2, 'USER_DTPOSTFIX', '', '2', 'ДТ: окончание исходящего номера пользователя.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1038, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1038, 2, 'CLIENT_DTNUMBER', '1', '2', 'ДТ: следующий исходящий номер.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1039, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1039, 2, 'CLIENT_TDENUMERATION', '6', '2', 'ТД: число цифр исходящего номера (пусто - номер не дается).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1040, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1040, 2, 'CLIENT_TDPREFIX', '', '2', 'ТД: префикс исходящего номера клиента (%1% - направление транзита).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1041, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1041, 2, 'USER_TDPREFIX', '', '2', 'ТД: префикс исходящего номера пользователя.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1042, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1042, 2, 'USER_TDPOSTFIX', '', '2', 'ТД: окончание исходящего номера пользователя.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1043, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1043, 2, 'CLIENT_TDNUMBER', '1', '2', 'ТД: следующий исходящий номер.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1060, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1060, 2, 'CLIENT_STENUMERATION', '6', '2', 'СТ: число цифр исходящего номера (пусто - номер не дается).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1061, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1061, 2, 'CLIENT_STNUMBER', '1', '2', 'СТ: следующий исходящий номер.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1062, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1062, 2, 'CLIENT_TSENUMERATION', '6', '2', 'ДТС (транспортное средство): число цифр исходящего номера (пусто - номер не дается).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1063, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1063, 2, 'CLIENT_TSNUMBER', '1', '2', 'ДТС (транспортное средство): следующий исходящий номер.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1044, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1044, 2, 'USER_SURNAME', '', '2', 'Заполнивший: фамилия.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1045, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1045, 2, 'USER_NAME', '', '2', 'Заполнивший: имя.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1046, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1046, 2, 'USER_MIDDLENAME', '', '2', 'Заполнивший: отчество.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1047, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1047, 2, 'USER_POSITION', '', '2', 'Заполнивший: должность.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1048, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1048, 2, 'USER_PRDOCNAME', '', '2', 'Заполнивший: документ, удостоверяющий личность.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1049, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1049, 2, 'USER_PRDOCNUMBER', '', '2', 'Заполнивший: номер документа, удостоверяющего личность.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1050, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1050, 2, 'USER_PRDOCDATE', '', '2', 'Заполнивший: дата выдачи документа (дд.мм.гггг).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1051, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1051, 2, 'USER_PRDOCDATEOFF', '', '2', 'Заполнивший: документ действителен до (дд.мм.гггг).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1052, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1052, 2, 'USER_DOCNUMBER', '', '2', 'Заполнивший: номер доверенности.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1053, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1053, 2, 'USER_DOCDATE', '', '2', 'Заполнивший: дата доверенности (дд.мм.гггг).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1054, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1054, 2, 'USER_CERT_NUMBER', '', '2', 'Заполнивший: номер квалификационного аттестата.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1055, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1055, 2, 'USER_PHONENUM', '', '2', 'Заполнивший: телефоны через ;.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1056, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1056, 2, 'CLIENT_NAME', '', '2', 'Наименование декларанта.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1057, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1057, 2, 'CLIENT_UUID', '', '2', 'УНП декларанта.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1058, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1058, 2, 'AGENT_CONTRACT_NUMBER', '', '2', 'Таможенный представитель: номер договора.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1059, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1059, 2, 'AGENT_LICENSE_NUMBER', '', '2', 'Таможенный представитель: номер свидетельства.', 0);
-- The guarantee certificate made of a TD or an EPI (ConvertKindToKind soFromTD, soFromEPI): its bank
-- guarantee and ensuring document (kind 2, copied to every new user).
INSERT INTO Instance(id, class, updated) VALUES (1500, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1500, 2, 'CLIENT_BANKGUARANTEE', '', '2', 'Сертификат обеспечения: банковская гарантия (номер/.../ддммгг).', 0);
INSERT INTO Instance(id, class, updated) VALUES (1501, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1501, 2, 'CLIENT_DOCUMENTNAME', '', '2', 'Сертификат обеспечения: наименование обеспечивающего документа.', 0);
INSERT INTO Instance(id, class, updated) VALUES (1502, 2, CURRENT_TIMESTAMP);
INSERT INTO SettingsValue(id, class, name, data_value, kind, description, userID) VALUES (1502, 2, 'CLIENT_DOCUMENTREFERENCE', '', '2', 'Сертификат обеспечения: номер обеспечивающего документа.', 0);
-- The legacy declarations (SDO) and their wares (XDO), as the import functions read them: the
-- declaration's number, additional number, legacy type code and the id it is given.
CREATE TABLE SDO.GTD (id BIGINT, NOMER_GTD VARCHAR(50), DOP_NOMER VARCHAR(50), TYPE_DCL VARCHAR(20));
CREATE TABLE XDO.GTD (id BIGINT, "$NOMER_GTD" VARCHAR(50), "$DOP_NOMER" VARCHAR(50), wareIndex INTEGER);
-- The import functions of com.torvaren.customs.sql.SystemImports: a legacy type code and graph (G18, G21, GW, ...)
-- to a type id, by the type annotations (CLASS_TYPEDCL) or a fixed table (CLASS_TYPEDCL1, MAP_TO_CLASS); a legacy
-- row to its id (MAP_TO_ID, MAP_TO_WARE_ID); text to number (NUMBER: 0 when not one, CONVERT_TO_DOUBLE).
CREATE FUNCTION CLASS_TYPEDCL(typeCode VARCHAR(20), fieldName VARCHAR(20)) RETURNS INTEGER
	LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.CLASS_TYPEDCL';
CREATE FUNCTION CLASS_TYPEDCL1(typeCode VARCHAR(20), fieldName VARCHAR(20)) RETURNS INTEGER
	LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.CLASS_TYPEDCL1';
CREATE FUNCTION NUMBER(textValue VARCHAR(100)) RETURNS DOUBLE
	LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.NUMBER';
CREATE FUNCTION CONVERT_TO_DOUBLE(textValue VARCHAR(100)) RETURNS DOUBLE
	LANGUAGE JAVA PARAMETER STYLE JAVA NO SQL EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.CONVERT_TO_DOUBLE';
CREATE FUNCTION MAP_TO_CLASS(prefix VARCHAR(128), fieldName VARCHAR(20), NOMER_GTD VARCHAR(50), DOP_NOMER VARCHAR(50))
	RETURNS INTEGER LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA
	EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.MAP_TO_CLASS';
CREATE FUNCTION MAP_TO_ID(tableName VARCHAR(128), NOMER_GTD VARCHAR(50), DOP_NOMER VARCHAR(50)) RETURNS BIGINT
	LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.MAP_TO_ID';
CREATE FUNCTION MAP_TO_WARE_ID(tableName VARCHAR(128), NOMER_GTD VARCHAR(50), DOP_NOMER VARCHAR(50), wareIndex INTEGER)
	RETURNS BIGINT LANGUAGE JAVA PARAMETER STYLE JAVA READS SQL DATA
	EXTERNAL NAME 'com.torvaren.customs.sql.SystemImports.MAP_TO_WARE_ID';
-- The tables of the wares' records that Delete, DeleteTrash and DeleteAllTrash clear by the ware
-- (dbserver.ServerDBHelper) and no type holds: plain tables with the column the statements name.
CREATE TABLE DTRateOutputWare (ware BIGINT);
CREATE TABLE DTSubstitute (ware BIGINT);
CREATE TABLE DTProcessingOperations (ware BIGINT);
CREATE TABLE DTWareIdMethod (ware BIGINT);
CREATE TABLE DTProcessingWareDescription (ware BIGINT);
CREATE TABLE DTProcessingWaste (ware BIGINT);
CREATE TABLE DTAutoInfo (ware BIGINT);
CREATE TABLE CIMList (ware BIGINT);
CREATE TABLE CIMRange (ware BIGINT);
CREATE TABLE TDCustomPaymentsCalculation (ware BIGINT);
CREATE TABLE Payments (ware BIGINT);
CREATE TABLE Dcc1AddDescription (ware BIGINT);

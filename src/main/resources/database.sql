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
-- Issue 16. The legacy declarations (SDO) and their wares (XDO), as the import functions read them: the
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

-- Stand-in of the NCES (НЦЭУ) electronic-declaration store behind the SoftBox service:
-- database ecd (requests, their links = notices, files = XML texts, status classifier, NCES logins)
-- read by stubs/servers standin.SoftBoxService and by NcesSearcher. Re-runnable: drops and re-creates.
-- Dates are the NCES wall time (GMT+3). Notice XML: root element = message type (ECD_STATUS.ST_MSGTYPE),
-- fields are unprefixed child elements (see request.documents.creators).
SET NAMES utf8mb4;
DROP DATABASE IF EXISTS ecd;
CREATE DATABASE ecd DEFAULT CHARSET=utf8mb4;
DROP USER IF EXISTS 'ECD'@'localhost', 'ECD'@'127.0.0.1';
CREATE USER 'ECD'@'localhost' IDENTIFIED BY 'ecd';
CREATE USER 'ECD'@'127.0.0.1' IDENTIFIED BY 'ecd';
GRANT SELECT, INSERT, UPDATE, DELETE ON ecd.* TO 'ECD'@'localhost', 'ECD'@'127.0.0.1';
USE ecd;

-- NCES logins; password kept as SHA-256 hex
CREATE TABLE ECD_USERS (
  US_LOGIN VARCHAR(64) PRIMARY KEY,
  US_PASSWORD CHAR(64) NOT NULL
) DEFAULT CHARSET=utf8mb4;

-- ST_TYPE 0 = request status, 2 = document (link) type; ST_MSGTYPE = message type of the notice
CREATE TABLE ECD_STATUS (
  ST_TYPE BIGINT NOT NULL,
  ST_ID BIGINT NOT NULL,
  ST_CSTM VARCHAR(16),
  ST_FILETYPE VARCHAR(16),
  ST_MSGTYPE VARCHAR(64),
  ST_NAME VARCHAR(255) NOT NULL,
  ST_NODE VARCHAR(64),
  PRIMARY KEY (ST_TYPE, ST_ID)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ECD_REQUESTS (
  RQ_ID BIGINT PRIMARY KEY,
  RQ_LOGIN VARCHAR(64) NOT NULL,
  RQ_ST_ID BIGINT NOT NULL,
  RQ_ED_TYPE VARCHAR(32) NOT NULL,
  RQ_PTOCODE VARCHAR(8),
  RQ_G05 VARCHAR(8),
  RQ_FILEGUID VARCHAR(64),
  RQ_REMARK VARCHAR(255),
  RQ_REGNO VARCHAR(64),
  RQ_APPNO VARCHAR(64),
  RQ_LNP VARCHAR(16),
  RQ_DATEOF DATETIME(6) NOT NULL,
  RQ_DATEREG DATETIME(6),
  RQ_DATEAPP DATETIME(6),
  RQ_DATEUPDATE DATETIME(6) NOT NULL,
  KEY (RQ_LOGIN, RQ_DATEUPDATE),
  FOREIGN KEY (RQ_LOGIN) REFERENCES ECD_USERS (US_LOGIN)
) DEFAULT CHARSET=utf8mb4;

-- LN_TYPE 0 = the electronic document itself, else the notice type (ECD_STATUS ST_TYPE 2)
CREATE TABLE ECD_LINKS (
  LN_ID BIGINT PRIMARY KEY,
  LN_RQ_ID BIGINT NOT NULL,
  LN_TYPE BIGINT NOT NULL,
  LN_DATEOF DATETIME(6) NOT NULL,
  FOREIGN KEY (LN_RQ_ID) REFERENCES ECD_REQUESTS (RQ_ID)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE ECD_FILES (
  FL_ID BIGINT AUTO_INCREMENT PRIMARY KEY,
  FL_LN_ID BIGINT NOT NULL,
  ED_POSTFIX VARCHAR(16),
  FL_DATA LONGTEXT NOT NULL,
  FOREIGN KEY (FL_LN_ID) REFERENCES ECD_LINKS (LN_ID)
) DEFAULT CHARSET=utf8mb4;

INSERT INTO ECD_USERS VALUES
  ('decl1', SHA2('secret1', 256)),
  ('decl2', SHA2('secret2', 256));

INSERT INTO ECD_STATUS (ST_TYPE, ST_ID, ST_CSTM, ST_FILETYPE, ST_MSGTYPE, ST_NAME) VALUES
  (0, 0, '0', 'XML', NULL, 'Отправлен'),
  (0, 1, '1', 'XML', 'AcceptanceNotice', 'Принят к обработке'),
  (0, 2, '1', 'XML', 'RejectionNotice', 'Отказано в регистрации'),
  (0, 3, '1', 'XML', 'RegistrationNotice', 'Зарегистрирован'),
  (0, 4, '1', 'XML', 'RequirementNotice', 'Выставлено требование'),
  (0, 5, '1', 'XML', 'PermissionNotice', 'Разрешение выдано'),
  (0, 6, '1', 'XML', 'ReleaseNotice', 'Выпуск разрешен'),
  (0, 7, '1', 'XML', 'ReturnNotice', 'Возвращен'),
  (0, 8, '1', 'XML', 'ReviewResultsNotice', 'Рассмотрен'),
  (0, 10, '1', 'XML', 'EpiRegistrationNotice', 'ПИ зарегистрирована'),
  (0, 11, '1', 'XML', 'EpiPermissionNotice', 'ПИ: разрешение выдано'),
  (2, 0, '0', 'XML', 'Declaration', 'Электронный документ'),
  (2, 2, '1', 'XML', 'RejectionNotice', 'Уведомление об отказе в регистрации'),
  (2, 3, '1', 'XML', 'AcceptanceNotice', 'Уведомление о приеме'),
  (2, 5, '1', 'XML', 'RegistrationNotice', 'Уведомление о регистрации'),
  (2, 6, '1', 'XML', 'RequirementNotice', 'Требование'),
  (2, 7, '1', 'XML', 'RefusalNotice', 'Уведомление об отказе в выпуске'),
  (2, 8, '1', 'XML', 'PermissionNotice', 'Уведомление о разрешении'),
  (2, 9, '1', 'XML', 'FaultNotice', 'Уведомление о сбое'),
  (2, 10, '1', 'XML', 'MissingNotice', 'Уведомление об отсутствии сведений'),
  (2, 11, '1', 'XML', 'NonEntryNotice', 'Уведомление о непоступлении'),
  (2, 15, '1', 'XML', 'ReturnNotice', 'Уведомление о возврате'),
  (2, 17, '1', 'XML', 'AbortNotice', 'Уведомление о прекращении обработки'),
  (2, 20, '1', 'XML', 'CancellationNotice', 'Уведомление об отзыве'),
  (2, 27, '1', 'XML', 'ReviewResultsNotice', 'Уведомление о результатах рассмотрения'),
  (2, 28, '1', 'XML', 'Requirement', 'Требование по ПТДЭГ'),
  (2, 29, '1', 'XML', 'DocPaymentExpress', 'Сведения об уплате платежей по ПТДЭГ'),
  (2, 30, '1', 'XML', 'ReleaseNotice', 'Уведомление о выпуске'),
  (2, 73, '1', 'XML', 'EpiUinpNotice', 'Уведомление о присвоении УИНП'),
  (2, 74, '1', 'XML', 'EpiErrorListNotice', 'Протокол ошибок ПИ'),
  (2, 78, '1', 'XML', 'EpiReceivingNotice', 'Уведомление о поступлении ПИ'),
  (2, 79, '1', 'XML', 'EpiRegistrationNotice', 'Уведомление о регистрации ПИ'),
  (2, 80, '1', 'XML', 'EpiPermissionNotice', 'Уведомление о разрешении по ПИ');

-- ЭДТТ in 6557683..9061681 with a registration number: summed by NcesSearcher (15000.50 + 2400.00 + 1000.00 = 18400.50);
-- 6600003 (not registered), 7000002 (returned) and 9500001 (outside the id range) are not
INSERT INTO ECD_REQUESTS VALUES
  (6600001, 'decl1', 3, 'ЭДТТ', '06650', '3', 'b3f1c2a4-5d6e-4f70-8a91-0c2d3e4f5a61', 'Ввоз оборудования', '06650/040324/0012345', NULL, '0123', '2024-03-04 09:00:00', '2024-03-04 10:30:00', NULL, '2024-03-04 10:30:00'),
  (6600002, 'decl1', 5, 'ЭДТТ', '06650', '1', 'c4a2d3b5-6e7f-4081-9ba2-1d3e4f5a6b72', 'Маркируемый товар', '06650/050324/0012377', '06650/060324/0004411', '0456', '2024-03-05 09:00:00', '2024-03-05 14:00:00', '2024-03-06 10:00:00', '2024-03-06 10:00:00'),
  (6600003, 'decl1', 2, 'ЭДТТ', '06611', '1', 'd5b3e4c6-7f80-4192-acb3-2e4f5a6b7c83', NULL, NULL, NULL, NULL, '2024-03-07 11:00:00', NULL, NULL, '2024-03-07 12:00:00'),
  (6600004, 'decl1', 11, 'ЕПИ', '06650', '2', 'e6c4f5d7-8091-42a3-bdc4-3f5a6b7c8d94', 'Предварительная информация', 'ПИ-06650/100324/000456', NULL, NULL, '2024-03-10 08:00:00', '2024-03-10 08:30:00', '2024-03-10 09:00:00', '2024-03-10 09:00:00'),
  (6600005, 'decl1', 6, 'ПТДЭГ/ДТЭГ', '06649', '1', 'f7d5a6e8-91a2-43b4-ced5-4a6b7c8d9ea5', 'Экспресс-груз', '06649/120324/П000123', NULL, '0789', '2024-03-12 08:00:00', '2024-03-12 08:40:00', '2024-03-12 15:00:00', '2024-03-12 15:00:00'),
  (9500001, 'decl1', 3, 'ЭДТТ', '06650', '1', 'a8e6b7f9-a2b3-44c5-dfe6-5b7c8d9eafb6', NULL, '06650/130324/0012501', NULL, '0123', '2024-03-13 09:00:00', '2024-03-13 09:40:00', NULL, '2024-03-13 09:40:00'),
  (7000001, 'decl2', 3, 'ЭДТТ', '06611', '2', '19f7c8a0-b3c4-45d6-e0f7-6c8d9eafb0c7', NULL, '06611/080324/0003344', NULL, '0321', '2024-03-08 09:00:00', '2024-03-08 13:00:00', NULL, '2024-03-08 13:00:00'),
  (7000002, 'decl2', 7, 'ЭДТТ', '06611', '1', '2a08d9b1-c4d5-46e7-f108-7d9eafb0c1d8', NULL, NULL, NULL, NULL, '2024-03-09 09:00:00', NULL, NULL, '2024-03-09 10:00:00');

INSERT INTO ECD_LINKS VALUES
  (6600101, 6600001, 0, '2024-03-04 09:00:00'),
  (6600102, 6600001, 3, '2024-03-04 09:05:00'),
  (6600103, 6600001, 5, '2024-03-04 10:30:00'),
  (6600201, 6600002, 0, '2024-03-05 09:00:00'),
  (6600202, 6600002, 3, '2024-03-05 09:10:00'),
  (6600203, 6600002, 6, '2024-03-05 11:00:00'),
  (6600204, 6600002, 5, '2024-03-05 14:00:00'),
  (6600205, 6600002, 8, '2024-03-06 10:00:00'),
  (6600301, 6600003, 0, '2024-03-07 11:00:00'),
  (6600302, 6600003, 2, '2024-03-07 12:00:00'),
  (6600401, 6600004, 0, '2024-03-10 08:00:00'),
  (6600402, 6600004, 73, '2024-03-10 08:01:00'),
  (6600403, 6600004, 79, '2024-03-10 08:30:00'),
  (6600404, 6600004, 80, '2024-03-10 09:00:00'),
  (6600501, 6600005, 0, '2024-03-12 08:00:00'),
  (6600502, 6600005, 28, '2024-03-12 09:00:00'),
  (6600503, 6600005, 29, '2024-03-12 12:00:00'),
  (6600504, 6600005, 30, '2024-03-12 15:00:00'),
  (9500101, 9500001, 0, '2024-03-13 09:00:00'),
  (9500102, 9500001, 5, '2024-03-13 09:40:00'),
  (7000101, 7000001, 0, '2024-03-08 09:00:00'),
  (7000102, 7000001, 3, '2024-03-08 09:20:00'),
  (7000103, 7000001, 27, '2024-03-08 12:00:00'),
  (7000104, 7000001, 5, '2024-03-08 13:00:00'),
  (7000201, 7000002, 0, '2024-03-09 09:00:00'),
  (7000202, 7000002, 15, '2024-03-09 10:00:00');

INSERT INTO ECD_FILES (FL_LN_ID, ED_POSTFIX, FL_DATA) VALUES
  (6600101, '1', '<?xml version="1.0" encoding="UTF-8"?>
<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3">
  <cacdo:DeclarationGoodsShipmentDetails>
    <casdo:CustomsValueAmount currencyCode="BYN">15000.50</casdo:CustomsValueAmount>
    <casdo:GoodsItemQuantity>3</casdo:GoodsItemQuantity>
  </cacdo:DeclarationGoodsShipmentDetails>
</Declaration>'),
  (6600102, '1', '<AcceptanceNotice><AcceptanceNumber>06650/040324/A0012345</AcceptanceNumber><DateAccepted>2024-03-04T09:05:00</DateAccepted><ControlDate>2024-03-04T13:05:00</ControlDate><ControlEntry><ControlCode>F-031</ControlCode><ControlText>Графа 31: проверить описание товара</ControlText></ControlEntry></AcceptanceNotice>'),
  (6600103, '1', '<RegistrationNotice><DateRegistered>2024-03-04T10:30:00</DateRegistered><RegistrationNumber>06650/040324/0012345</RegistrationNumber></RegistrationNotice>'),
  (6600201, '1', '<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3"><cacdo:DeclarationGoodsShipmentDetails><casdo:CustomsValueAmount currencyCode="BYN">2400.00</casdo:CustomsValueAmount></cacdo:DeclarationGoodsShipmentDetails></Declaration>'),
  (6600202, '1', '<AcceptanceNotice><AcceptanceNumber>06650/050324/A0012377</AcceptanceNumber><DateAccepted>2024-03-05T09:10:00</DateAccepted><ControlDate>2024-03-05T13:10:00</ControlDate></AcceptanceNotice>'),
  (6600203, '1', '<RequirementNotice><DateIssued>2024-03-05T11:00:00</DateIssued><ExpirationDate>2024-03-07T11:00:00</ExpirationDate><RequirementText>Представить сертификат происхождения</RequirementText></RequirementNotice>'),
  (6600204, '1', '<RegistrationNotice><DateRegistered>2024-03-05T14:00:00</DateRegistered><RegistrationNumber>06650/050324/0012377</RegistrationNumber></RegistrationNotice>'),
  (6600205, '1', '<PermissionNotice><PermissionNumber>06650/060324/0004411</PermissionNumber><PermissionDate>2024-03-06T10:00:00</PermissionDate><PermissionLnp>0456</PermissionLnp><RegistrationNumber>06650/050324/0012377</RegistrationNumber><DateRegistered>2024-03-05T14:00:00</DateRegistered><RegistrationLnp>0123</RegistrationLnp><DeliveryDateLimit>2024-03-20</DeliveryDateLimit><DeliveryCustomsCode>06650</DeliveryCustomsCode><StampNumber>АБ</StampNumber><StampCount>5000</StampCount></PermissionNotice>'),
  (6600301, '1', '<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3"><cacdo:DeclarationGoodsShipmentDetails><casdo:CustomsValueAmount currencyCode="BYN">780.00</casdo:CustomsValueAmount></cacdo:DeclarationGoodsShipmentDetails></Declaration>'),
  (6600302, '1', '<RejectionNotice><DateRejected>2024-03-07T12:00:00</DateRejected><RejectionReason>Не заполнена графа 14 (декларант)</RejectionReason></RejectionNotice>'),
  (6600401, '1', '<PreliminaryInformation><TransportDocument>CMR 552107</TransportDocument><BorderCustomsCode>06611</BorderCustomsCode></PreliminaryInformation>'),
  (6600402, '1', '<EpiUinpNotice><DateIssued>2024-03-10T08:01:00</DateIssued><UINP>11220240310000123</UINP></EpiUinpNotice>'),
  (6600403, '1', '<EpiRegistrationNotice><RegistrationNumber>ПИ-06650/100324/000456</RegistrationNumber><DateRegistered>2024-03-10T08:30:00</DateRegistered></EpiRegistrationNotice>'),
  (6600404, '1', '<EpiPermissionNotice><RegistrationNumber>ПИ-06650/100324/000456</RegistrationNumber><DateRegistered>2024-03-10T08:30:00</DateRegistered><StampsCount>2000</StampsCount><Stamps>АА, АБ</Stamps><DateLimit>2024-04-10</DateLimit><CustomsCode>06650</CustomsCode></EpiPermissionNotice>'),
  (6600501, '1', '<ExpressCargoDeclaration><HouseWaybill><ObjectOrdinal>1</ObjectOrdinal><IndivNumber>IN-0001</IndivNumber></HouseWaybill></ExpressCargoDeclaration>'),
  (6600502, '1', '<Requirement><ReasonCode>06649/120324/Т000321</ReasonCode><DateRequirement>2024-03-12T09:00:00</DateRequirement><Description>Представить документы по индивидуальной накладной</Description><RequirementsInfo><SerialNumber>1</SerialNumber><IndivNumber>IN-0001</IndivNumber><Requirements><RequirementType>1</RequirementType><RequirementText>Представить инвойс</RequirementText></Requirements></RequirementsInfo></Requirement>'),
  (6600503, '1', '<DocPaymentExpress><PTDNumber>06649/120324/П000123</PTDNumber><CAPaymentNAmount>42.30</CAPaymentNAmount><HouseWaybillDetails><ObjectOrdinal>1</ObjectOrdinal><CAPaymentNAmount>42.30</CAPaymentNAmount><CustomsPaymentDetails><CustomsTaxModeCode>2010</CustomsTaxModeCode><TaxBaseMeasure>141.00</TaxBaseMeasure><CAPaymentNAmount>42.30</CAPaymentNAmount><Duty>30%</Duty></CustomsPaymentDetails><FactPaymentDetails><CustomsTaxModeCode>2010</CustomsTaxModeCode><CAPaymentNAmount>42.30</CAPaymentNAmount><CurrencyCode>BYN</CurrencyCode><DocId>ПП-771</DocId><PaymentDate>2024-03-12</PaymentDate><CustomsTaxPaymentMethodCode>БН</CustomsTaxPaymentMethodCode><TaxPayerId>190000001</TaxPayerId><PersonId>3010190A001PB1</PersonId></FactPaymentDetails></HouseWaybillDetails></DocPaymentExpress>'),
  (6600504, '1', '<ReleaseNotice><DateReleased>2024-03-12T15:00:00</DateReleased><ReleaseDecision>Выпуск разрешен</ReleaseDecision></ReleaseNotice>'),
  (9500101, '1', '<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3"><cacdo:DeclarationGoodsShipmentDetails><casdo:CustomsValueAmount currencyCode="BYN">99999.00</casdo:CustomsValueAmount></cacdo:DeclarationGoodsShipmentDetails></Declaration>'),
  (9500102, '1', '<RegistrationNotice><DateRegistered>2024-03-13T09:40:00</DateRegistered><RegistrationNumber>06650/130324/0012501</RegistrationNumber></RegistrationNotice>'),
  (7000101, '1', '<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3"><cacdo:DeclarationGoodsShipmentDetails><casdo:CustomsValueAmount currencyCode="BYN">1000.00</casdo:CustomsValueAmount></cacdo:DeclarationGoodsShipmentDetails></Declaration>'),
  (7000102, '1', '<AcceptanceNotice><AcceptanceNumber>06611/080324/A0003344</AcceptanceNumber><DateAccepted>2024-03-08T09:20:00</DateAccepted><ControlDate>2024-03-08T13:20:00</ControlDate></AcceptanceNotice>'),
  (7000103, '1', '<ReviewResultsNotice><AcceptanceNumber>06611/080324/A0003344</AcceptanceNumber><DateAccepted>2024-03-08T09:20:00</DateAccepted><ControlDate>2024-03-11T12:00:00</ControlDate><ControlAcceptanceDocument><DocumentCode>03011</DocumentCode><DocumentName>Внешнеторговый договор</DocumentName></ControlAcceptanceDocument></ReviewResultsNotice>'),
  (7000104, '1', '<RegistrationNotice><DateRegistered>2024-03-08T13:00:00</DateRegistered><RegistrationNumber>06611/080324/0003344</RegistrationNumber></RegistrationNotice>'),
  (7000201, '1', '<Declaration xmlns:cacdo="urn:EEC:M:CA:ComplexDataObjects:v1.0.3" xmlns:casdo="urn:EEC:M:CA:SimpleDataObjects:v1.0.3"><cacdo:DeclarationGoodsShipmentDetails><casdo:CustomsValueAmount currencyCode="BYN">500.00</casdo:CustomsValueAmount></cacdo:DeclarationGoodsShipmentDetails></Declaration>'),
  (7000202, '1', '<ReturnNotice><DateReturned>2024-03-09T10:00:00</DateReturned><ReturnReason>Документы не соответствуют сведениям ДТ</ReturnReason><ControlDate>2024-03-10T10:00:00</ControlDate><ControlEntry><ControlCode>K-044</ControlCode><ControlText>Графа 44: нет кода документа 03011</ControlText></ControlEntry><ControlEntry><ControlCode>K-047</ControlCode><ControlText>Графа 47: неверная ставка</ControlText></ControlEntry></ReturnNotice>');

package com.torvaren.customs.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvaren.customs.request.documents.AcceptanceNoticeDocument;
import com.torvaren.customs.request.documents.DefaultDocument;
import com.torvaren.customs.request.documents.DocPaymentExress;
import com.torvaren.customs.request.documents.EpiPermissionNoticeDocument;
import com.torvaren.customs.request.documents.PermissionNoticeDocument;
import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * NCES notices (notices.txt: lnType, tab, XML as in stubs/db/nces.sql) become the documents of their type.
 */
public class DocumentCreatorFactoryTest {

	private static final Map<Long, String> NOTICES = new HashMap<Long, String>();

	@BeforeClass
	public static void load() throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(DocumentCreatorFactoryTest.class.getResourceAsStream("notices.txt"), "UTF-8"));
		for (String line = in.readLine(); line != null; line = in.readLine())
			NOTICES.put(Long.valueOf(line.substring(0, line.indexOf('\t'))), line.substring(line.indexOf('\t') + 1));
		in.close();
	}

	private static Object create(long lnType, String xml) throws Exception {
		return DocumentCreatorFactory.getCreator(lnType).create(xml == null ? NOTICES.get(lnType) : xml);
	}

	private static Date date(String s) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s);
	}

	@Test
	public void noticesBecomeTheirDocuments() throws Exception {
		AcceptanceNoticeDocument acceptance = (AcceptanceNoticeDocument) create(3, null);
		assertEquals("06650/040324/A0012345", acceptance.getAcceptanceNumber());
		assertEquals(date("2024-03-04 13:05"), acceptance.getControlDate());
		assertEquals("F-031", acceptance.getControlEntries().get(0).getCode());
		SimpleDateTextNoticeDocument registration = (SimpleDateTextNoticeDocument) create(5, null);
		assertEquals(date("2024-03-04 10:30"), registration.getDate());
		assertEquals("06650/040324/0012345", registration.getText());
		PermissionNoticeDocument permission = (PermissionNoticeDocument) create(8, null);
		assertEquals("5000", permission.getDeliveryStampCount());
		assertEquals(date("2024-03-20 00:00"), permission.getDeliveryDateLimit());
		DocPaymentExress payment = (DocPaymentExress) create(29, null);
		assertEquals("42.30", payment.getCaPaymentNAmount());
		assertEquals("30%", payment.getHouseWaybills().get(0).getPayments().get(0).getDuty());
		assertEquals("06650", ((EpiPermissionNoticeDocument) create(80, null)).getCustomCode());
		assertEquals(DefaultDocument.class, create(99, "<Other/>").getClass());
	}

	@Test
	public void tagsAreFoundByLocalNameAndMissingDateIsNull() throws Exception {
		SimpleDateTextNoticeDocument notice = (SimpleDateTextNoticeDocument) create(5, "<n:RegistrationNotice xmlns:n=\"urn:n\"><n:RegistrationNumber>1</n:RegistrationNumber></n:RegistrationNotice>");
		assertEquals("1", notice.getText());
		assertNull(notice.getDate());
	}

	@Test(expected = SAXException.class)
	public void textThatIsNotXmlFails() throws Exception {
		create(5, "<RegistrationNotice>");
	}

	@Test(expected = IllegalArgumentException.class)
	public void wrongDateFails() throws Exception {
		create(8, "<PermissionNotice><PermissionDate>06.03.2024</PermissionDate></PermissionNotice>");
	}
}

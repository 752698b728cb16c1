package by.welnoto.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.apache.axis.client.Stub;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StandIns;

/**
 * The register check as IntellectualPropertyVerifier makes it, against the stand-in (stubs/standin-data/intellectualproperty.tsv).
 */
public class IntellectualPropertyWebServiceImplServiceLocatorTest {

	@Test
	public void answersTheRegisterEntriesOfEachGoodsRow() throws Exception {
		HttpServer server = StandIns.start(0);
		System.setProperty("intellectualproperty.url", "http://localhost:" + server.getAddress().getPort() + "/rois/intellectualproperty");
		try {
			IntellectualPropertyWebService service = new IntellectualPropertyWebServiceImplServiceLocator().getIntellectualPropertyWebServiceImplPort();
			((Stub) service)._setProperty(Stub.USERNAME_PROPERTY, "objIntellectualProp");
			((Stub) service)._setProperty(Stub.PASSWORD_PROPERTY, "<password>");
			OutputIntellectualPropertyData[] out = service.sendOutputData(new InputIntellectualPropertyData[] {goods(1, "6403999300"), goods(2, "9503007000")});
			assertEquals(3, out.length);
			assertEquals("6403999300", out[0].getCodeTnved());
			assertEquals("00012/ТЗ-2021", out[0].getReestr().getRegNumber());
			assertEquals("ПУМА СЕ (PUMA SE), ГЕРМАНИЯ", out[1].getReestr().getFullName());
			assertEquals("9503007000", out[2].getCodeTnved());
			assertNull(out[2].getReestr());
		} finally {
			server.stop(0);
			System.clearProperty("intellectualproperty.url");
		}
	}

	private static InputIntellectualPropertyData goods(int number, String code) {
		InputIntellectualPropertyData goods = new InputIntellectualPropertyData();
		goods.setGoodsNumber(number);
		goods.setCodeTnved(code);
		return goods;
	}
}

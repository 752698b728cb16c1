/*
 * Stand-in, not the real NCES SoftBox service: answers on this machine the six SOAP 1.1 operations
 * of by.nces.softbox.service.SoftBoxServiceProxy from the store in MariaDB database ecd (stubs/db/nces.sql).
 */
package standin;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * JDBC: system properties nces.jdbc.url (jdbc:mysql://localhost:3306/ecd), nces.jdbc.user (ECD),
 * nces.jdbc.password (ecd). Dates of the store are the NCES wall time (GMT+3).
 * errId: 1 - wrong login or password, 2 - missing parameter, 3 - document not found.
 */
public class SoftBoxService implements HttpHandler {

	private static final String NS = "http://service.softbox.nces.by/";
	private static final String DATE = "'%Y-%m-%d %H:%i:%s.%f'";

	public static void register(HttpServer server) {
		server.createContext("/BTS_ECD_SOFTBOX/SoftBoxService", new SoftBoxService());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Element op = firstElement(Soap.read(exchange).getElementsByTagNameNS(Soap.NS, "Body").item(0));
			if (op == null)
				throw new IllegalArgumentException("no operation in the SOAP body");
			Soap.answer(exchange, "<ns:" + op.getLocalName() + "Response xmlns:ns=\"" + NS + "\">" + answer(op) + "</ns:"
					+ op.getLocalName() + "Response>", null);
		} catch (Exception e) {
			Soap.answer(exchange, null, e);
		}
	}

	/** Elements of the answer of one operation, computed from the store for the caller's login */
	private String answer(Element op) throws Exception {
		String name = op.getLocalName();
		String login = arg(op, "login");
		StringBuilder sb = new StringBuilder("<errId>0</errId>");
		Connection con = DriverManager.getConnection(System.getProperty("nces.jdbc.url", "jdbc:mysql://localhost:3306/ecd"),
				System.getProperty("nces.jdbc.user", "ECD"), System.getProperty("nces.jdbc.password", "ecd"));
		try {
			if (rows(con, null, null, "select 1 from ECD_USERS where US_LOGIN = ? and US_PASSWORD = SHA2(?, 256)", login, arg(op, "password")) == 0)
				return error(1, "Неверный логин или пароль");
			if ("getRqUpdMax".equals(name)) {
				rows(con, sb, null, "select DATE_FORMAT(max(RQ_DATEUPDATE), " + DATE + ") RQ_DATEUPDATE from ECD_REQUESTS where RQ_LOGIN = ?", login);
			} else if ("getRqListByDate".equals(name)) {
				String from = arg(op, "fromUpdateDate");
				if (from == null)
					return error(2, "Не задана дата fromUpdateDate");
				SimpleDateFormat ncesTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				ncesTime.setTimeZone(TimeZone.getTimeZone("GMT+3:00"));
				from = ncesTime.format(DatatypeFactory.newInstance().newXMLGregorianCalendar(from).toGregorianCalendar().getTime());
				rows(con, sb, "reqDocInfo", "select RQ_ID, DATE_FORMAT(RQ_DATEUPDATE, " + DATE + ") RQ_DATEUPDATE, DATE_FORMAT(RQ_DATEOF, " + DATE
						+ ") RQ_DATEOF, DATE_FORMAT(RQ_DATEREG, " + DATE + ") RQ_DATEREG, DATE_FORMAT(RQ_DATEAPP, " + DATE + ") RQ_DATEAPP, RQ_PTOCODE,"
						+ " RQ_ED_TYPE, RQ_G05, RQ_FILEGUID, RQ_REMARK, RQ_REGNO, RQ_APPNO, RQ_LNP, RQ_ST_ID from ECD_REQUESTS"
						+ " where RQ_LOGIN = ? and RQ_DATEUPDATE > ? order by RQ_DATEUPDATE, RQ_ID", login, from);
			} else if ("getClsStatus".equals(name)) {
				rows(con, sb, "clsStatusList", "select ST_TYPE, ST_ID, ST_CSTM, ST_FILETYPE, ST_MSGTYPE, ST_NAME, ST_NODE from ECD_STATUS order by ST_TYPE, ST_ID");
			} else if ("getFlList".equals(name)) {
				rows(con, sb, "flList", "select l.LN_ID, l.LN_TYPE, DATE_FORMAT(l.LN_DATEOF, " + DATE + ") LN_DATEOF, f.ED_POSTFIX from ECD_LINKS l"
						+ " join ECD_REQUESTS r on r.RQ_ID = l.LN_RQ_ID left join ECD_FILES f on f.FL_LN_ID = l.LN_ID"
						+ " where r.RQ_LOGIN = ? and l.LN_RQ_ID = ? order by l.LN_DATEOF, l.LN_ID", login, arg(op, "requestId"));
			} else if ("getFlData".equals(name)) {
				if (rows(con, sb, null, "select f.FL_DATA from ECD_FILES f join ECD_LINKS l on l.LN_ID = f.FL_LN_ID join ECD_REQUESTS r on r.RQ_ID = l.LN_RQ_ID"
						+ " where r.RQ_LOGIN = ? and f.FL_LN_ID = ? order by f.FL_ID limit 1", login, arg(op, "lnId")) == 0)
					return error(3, "Документ не найден");
			} else if ("getMaxLnId".equals(name)) {
				// newest notice of the request whose type has the message type asked for (any type when it is empty)
				String msgType = arg(op, "msgType") == null ? "" : arg(op, "msgType");
				if (rows(con, sb, null, "select l.LN_ID, l.LN_TYPE from ECD_LINKS l join ECD_REQUESTS r on r.RQ_ID = l.LN_RQ_ID"
						+ " left join ECD_STATUS s on s.ST_TYPE = 2 and s.ST_ID = l.LN_TYPE where r.RQ_LOGIN = ? and l.LN_RQ_ID = ?"
						+ " and (? = '' or s.ST_MSGTYPE = ?) order by l.LN_DATEOF desc, l.LN_ID desc limit 1", login, arg(op, "requestId"), msgType, msgType) == 0)
					return error(3, "Документ не найден");
			} else {
				throw new IllegalArgumentException("unknown operation " + name);
			}
		} finally {
			con.close();
		}
		return sb.toString();
	}

	/** Runs the query; appends each row (wrapped in item when given) as elements named by the column labels, null columns left out */
	private static int rows(Connection con, StringBuilder sb, String item, String sql, String... args) throws Exception {
		PreparedStatement st = con.prepareStatement(sql);
		try {
			for (int i = 0; i < args.length; i++)
				st.setString(i + 1, args[i]);
			ResultSet rs = st.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			int count = 0;
			for (; rs.next(); count++) {
				if (sb == null)
					continue;
				if (item != null)
					sb.append('<').append(item).append('>');
				for (int c = 1; c <= meta.getColumnCount(); c++) {
					String value = rs.getString(c);
					if (value != null)
						sb.append('<').append(meta.getColumnLabel(c)).append('>').append(Soap.escape(value)).append("</").append(meta.getColumnLabel(c)).append('>');
				}
				if (item != null)
					sb.append("</").append(item).append('>');
			}
			return count;
		} finally {
			st.close();
		}
	}

	private static String error(int id, String descr) {
		return "<errId>" + id + "</errId><errDescr>" + Soap.escape(descr) + "</errDescr>";
	}

	private static String arg(Element op, String name) {
		for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getLocalName()))
				return n.getTextContent().trim();
		return null;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				return (Element) n;
		return null;
	}

}

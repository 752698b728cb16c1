/*
 * Sums the customs value of declarations stored as XML text in an Oracle database over a range of
 * request ids. Each row's text is scanned for the first CustomsValueAmount after the goods
 * shipment block. Its content is parsed as a BigDecimal and added to a running total, which is
 * printed at the end.
 */
package com.torvaren.ujs.engine.tag;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

public class NcesSearcher {

  /**
   * Вывод итоговой стоимости по ДТ.
   */
  public static void main(String[] args) throws Exception {
    Class.forName("oracle.jdbc.OracleDriver");
    Properties prop = new Properties();
    prop.put("user", "ECD");
    prop.put("password", args[0]);
    Connection con = null;
    try {
      // The URL can be overridden with the nces.jdbc.url system property.
      con = DriverManager.getConnection(System.getProperty("nces.jdbc.url", "jdbc:oracle:thin:@//192.168.10.177:1521/dbbts"), prop);
      con.setAutoCommit(false);
      PreparedStatement st = con.prepareStatement("select * from ECD_REQUESTS req " +
        "inner join ECD_LINKS lll on lll.LN_RQ_ID = req.RQ_ID and lll.LN_TYPE = 0 " +
        "inner join ECD_FILES fl on fl.FL_LN_ID = lll.LN_ID " +
        "where RQ_ED_TYPE = 'ЭДТТ' and req.RQ_REGNO is not null and req.rq_id >= 6557683 and req.rq_id <= 9061681");
      ResultSet rs = st.executeQuery();
      // BigDecimal keeps the sum exact for decimal amounts.
      BigDecimal res = BigDecimal.ZERO;
      while (rs.next()) {
        String text = rs.getString("fl_data");
        try {
          int f0 = text.indexOf("<cacdo:DeclarationGoodsShipmentDetails>");
          int f1 = f0 + "<cacdo:DeclarationGoodsShipmentDetails>".length();
          int fr = text.indexOf("<casdo:CustomsValueAmount", f1);
          // The amount tag carries attributes, so the value starts after the next '>'; for
          // example, <casdo:CustomsValueAmount currencyCode="X">1250.50</casdo:CustomsValueAmount>
          // yields 1250.50.
          int fr0 = text.indexOf(">", fr);
          int end = text.indexOf("</casdo:CustomsValueAmount>", fr0);
          BigDecimal cost = new BigDecimal(text.substring(fr0 + 1, end));
          res = res.add(cost);
        } catch (Exception e) {
          System.out.println(rs.getLong("rq_id"));
          e.printStackTrace();
          System.out.println();
        }
      }
      System.out.println(res);
      System.out.println();
      System.out.println();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/*
 * Scans packed requests of one enterprise in a MySQL database and lists those whose declaration
 * names a given representative registration number. One query joins each request to its linked
 * blob. Every blob is unzipped into one buffer, decoded to text, and searched with plain indexOf
 * calls rather than an XML parser. A labelled block applies the filters in order, and any failed
 * check leaves the record uncounted. Matching registration and application numbers collect in two
 * builders and are printed after the loop, with the match and row totals.
 */
package com.torvaren.ujs.engine.tag;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EclientSearcher {

  /**
   * Поиск документов ЭлектроныйКлиент в созданных заявках.
   */
  public static void main(String[] args) throws Exception {
    // The password comes from the first argument, so running without one throws before any
    // connection is made.
    Class.forName("com.mysql.jdbc.Driver");
    Properties prop = new Properties();
    prop.put("user", "root");
    prop.put("password", args[0]);
    prop.put("encoding", "WIN1251");
    long all = System.currentTimeMillis();
    Connection con = null;
    try {
      // The URL can be overridden with the eclient.jdbc.url system property.
      con = DriverManager.getConnection(System.getProperty("eclient.jdbc.url", "jdbc:mysql://203.0.113.10:3306/nased"), prop);
      con.setAutoCommit(false);
      PreparedStatement st = con.prepareStatement("select bl.*, req.rq_regno, req.rq_appno from al_e_requests2 req " +
        "inner join al_e_customers cus on cus.cs_id = req.rq_csid " +
        "inner join al_e_entp entp on entp.ep_id = cus.cs_entp and entp.ep_id = 1 " +
        "inner join al_e_links links on links.f_rqid = req.rq_id and links.f_type = 0 " +
        "inner join al_e_blobdata bl on bl.b_id = links.f_id " +
        "where req.rq_datereg >= '2023-04-01' and req.rq_datereg < '2023-05-01' and req.rq_type = 'ЭГТД' and req.rq_status = 8 " +
        "order by req.rq_id");
      ResultSet rs = st.executeQuery();
      // Первый счетчик для выведения информации
      int c = 0;
      // Второй счетчик - непосредственно для вывода информации
      int count = 0;
      Date date = new Date();
      StringBuilder s = new StringBuilder();
      StringBuilder s1 = new StringBuilder();
      while (rs.next()) {
        c++;
        // Prints the start time and the time the thousandth row is reached, which gives a rough
        // rate; this happens once per run.
        if (c == 1000) {
          Date date1000 = new Date();
          System.out.println(date);
          System.out.println(date1000);
          System.out.println();
        }
        Blob data = rs.getBlob("b_data");
        // JDBC blob positions start at 1, so the whole content is read from position 1 for its
        // full length.
        Integer len = ((Long) data.length()).intValue();
        byte[] byt = data.getBytes(1, len);
        InputStream is = new ByteArrayInputStream(byt);
        ZipInputStream zis = new ZipInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          ZipEntry zentry = zis.getNextEntry();
          // Every entry of the archive is written byte by byte into the same buffer, so the tag
          // searches below run over their concatenation and find the first match in any entry.
          while (zentry != null) {
            int r;
            while ((r = zis.read()) != -1) {
              baos.write(r);
            }
            zentry = zis.getNextEntry();
          }
        } catch (Exception e) {
          System.out.println("f_id = " + rs.getLong("b_id"));
          e.printStackTrace();
          continue;
        }
        String text = new String(baos.toByteArray(), "windows-1251");
        // Исправление кодировки
        text = new String(text.getBytes("windows-1251"), "UTF-8");
        // Each break keyword leaves this block, so the record is simply not counted; every search
        // uses the first occurrence of its tag in the text.
        keyword:
        {
          int fr = text.indexOf("<casdo:CustomsProcedureCode codeListId=\"2002\">");
          int end = text.indexOf("</casdo:CustomsProcedureCode>");
          if (fr == -1 || end == -1) break keyword;
          // For example, <casdo:CustomsProcedureCode
          // codeListId="2002">40</casdo:CustomsProcedureCode> yields "40", which passes the
          // digits-only check; an empty or non-numeric code stops here.
          String procedureCode = text.substring(fr + "<casdo:CustomsProcedureCode codeListId=\"2002\">".length(), end);
          if (!procedureCode.matches("[0-9]+")) break keyword;
          int f = text.indexOf("<casdo:DeclarationKindCode>");
          int e = text.indexOf("</casdo:DeclarationKindCode>");
          if (f == -1 || e == -1) break keyword;
          String kindCode = text.substring(f + "<casdo:DeclarationKindCode>".length(), e);
          // Only declaration kinds ИМ and ЭК go on, compared without regard to case.
          if (!"ИМ".equalsIgnoreCase(kindCode) && !"ЭК".equalsIgnoreCase(kindCode)) break keyword;
          // Поиск в тэге <cacdo:SignatoryRepresentativeDetails><casdo:RegistrationNumberId> номера
          int fr4 = text.indexOf("<cacdo:SignatoryRepresentativeDetails>");
          if (fr4 == -1) break keyword;
          // Дополнительная проверка по УНП декларанта: ЭД с УНП 101561144 не рассматриваются
          int fr5 = text.indexOf("<cacdo:DeclarantDetails>");
          if (fr5 != -1) {
            int end5 = text.indexOf("</cacdo:DeclarantDetails>");
            // The TaxpayerId is looked up only inside the declarant block, so a TaxpayerId of
            // another party is not checked.
            String cd = text.substring(fr5, end5 + "</cacdo:DeclarantDetails>".length());
            fr5 = cd.indexOf("<csdo:TaxpayerId>");
            end5 = cd.indexOf("</csdo:TaxpayerId>");
            if (fr5 != -1) {
              String cd2 = cd.substring(fr5 + "<csdo:TaxpayerId>".length(), end5);
              if ("101561144".equals(cd2)) break keyword;
            }
          }
          int end4 = text.indexOf("</cacdo:SignatoryRepresentativeDetails>");
          String cd3 = text.substring(fr4 + "<cacdo:SignatoryRepresentativeDetails>".length(), end4);
          fr4 = cd3.indexOf("<casdo:RegistrationNumberId>");
          if (fr4 == -1) {
            break keyword;
          }
          // Если находим, то присваиваем в переменную
          end4 = cd3.indexOf("</casdo:RegistrationNumberId>");
          String cd4 = cd3.substring(fr4 + "<casdo:RegistrationNumberId>".length(), end4);
          // The first check uses Cyrillic letters in the prefix and the second uses Latin ones;
          // the two strings differ, so at most one matches and a record is counted once.
          if ("ТА-0600/0000128".equalsIgnoreCase(cd4)) {
            count++;
            s.append(rs.getString("rq_regno")).append("\n");
            s1.append(rs.getString("rq_appno")).append("\n");
          }
          if ("TA-0600/0000128".equalsIgnoreCase(cd4)) {
            count++;
            s.append(rs.getString("rq_regno")).append("\n");
            s1.append(rs.getString("rq_appno")).append("\n");
          }
        }
      }
      // Prints the registration numbers, then the application numbers, one per line, then the
      // match count and the number of rows read.
      System.out.println(s.toString());
      System.out.println(s1.toString());
      System.out.println(count);
      System.out.println(c);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

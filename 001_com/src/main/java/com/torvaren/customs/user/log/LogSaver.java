/*
 * Writes one row of the work journal table for a declaration. Each call opens its own session
 * through a new SingleSessionContext, begins a transaction and inserts values read from paths on
 * the declaration. It then commits, and finally closes the session and destroys the context. The
 * helper methods derive the declaration kind from a type annotation, count the wares and build a
 * short list of guarantee payment way codes.
 */
package com.torvaren.customs.user.log;

import com.torvaren.configurator.context.SingleSessionContext;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.configurator.Instance;
import org.configurator.Type;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class LogSaver {

	private Logger log = Logger.getLogger(getClass());
	
	public void saveLog(Instance declaration, String user, String eventType) throws UJSException{
		// A separate session and transaction per call means the journal row commits independently
		// of the caller's own work.
		SingleSessionContext ctx = new SingleSessionContext();		
		Session session = ctx.createSession(null, null);
        Transaction tran = session.beginTransaction();
        Statement st = null;
        try {
            Connection con = session.connection();
            st = con.createStatement();
            log.info("INSERT INTO USERLOG(outNumber, wareCount, gtdType, type_Dcl, eventType, userName, id, sendname, sendunp, recipname, recipunp, declname, declunp, surname, regNumA, regNumC, paymentWayCode) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO USERLOG(outNumber, wareCount, gtdType, type_Dcl, eventType, userName, id, sendname, sendunp, recipname, recipunp, declname, declunp, surname, regNumA, regNumC, paymentWayCode) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            
            ps.setString(1, Format.c(Util.get(declaration, "outNumber")));
            ps.setInt(2, getWareCount(declaration));
            ps.setString(3, declaration.getName());
     	    ps.setString(4, getTypeDeclaration(declaration.getType()));
     	    ps.setString(5, eventType);
     	    ps.setString(6, user);
     	    // The absolute value of the id is stored, so an id of -42 is logged as 42.
     	    ps.setLong(7, Math.abs(declaration.id()));
     	    ps.setString(8, Format.c(Util.get(declaration, "sender.name")));
     	    ps.setString(9, Format.c(Util.get(declaration, "sender.code")));
     	    ps.setString(10, Format.c(Util.get(declaration, "recipient.name")));
     	    ps.setString(11, Format.c(Util.get(declaration, "recipient.code")));
     	    ps.setString(12, Format.c(Util.get(declaration, "declarant.name")));
     	    ps.setString(13, Format.c(Util.get(declaration, "declarant.code")));
     	    ps.setString(14, Format.c(Util.get(declaration, "filler.surname")));
     	    ps.setString(15, Format.c(Util.get(declaration, "regNumA")));
     	    ps.setString(16, Format.c(Util.get(declaration, "regNumC")));
     	    ps.setString(17, Format.c(getGuaranteePaymentWayCodes(declaration)));
            ps.executeUpdate();
            
            if (tran.isActive()) {
                tran.commit();
            }
        } catch (Exception e) {
            // Exceptions roll back the transaction and are rethrown as UJSException with a
            // journal-specific message.
            log.error(e.getMessage(), e);
            if (tran != null && tran.isActive()) {
                tran.rollback();
            }
            throw new UJSException ("Невозможно добавить информацию в журнал учета работы специалистов", e);
        } catch (Error e) {
            // Errors are logged and rolled back but then swallowed, so the caller sees a normal
            // return.
            log.error(e.getMessage(), e);
            if (tran != null && tran.isActive()) {
                tran.rollback();
            }
            return;
        } finally {
            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception e) {
            }
            session.close();
            ctx.destroy();
        }
	}
	
	/**
	 * Returns the first value of the type's "type" annotation, or null when the annotation is
	 * absent or empty.
	 */
	private static String getTypeDeclaration(Type type) {
		String[] str = type.getAnnotation("type");
		if (str != null && str.length != 0)
			return str[0];
		return null;
	}
	
	/**
	 * Counts the wares collection; a missing collection gives 0.
	 */
	private int getWareCount(Instance ins){
		int i = 0;
		Collection<Instance> col = (Collection<Instance>)Util.get(ins, "wares");
	    if (col != null){
	    	i = col.size();
	    }
	    return i;
	}

	/**
	 * Picks the guarantee collection by declaration kind: DT and KDT use DTGuarantee, VDT uses
	 * guaranties, TD uses TDGuarantee and EpiAuto uses guarantees. Any other kind returns an empty
	 * string.
	 */
	private String getGuaranteePaymentWayCodes(Instance decl) {
		String collectionName = "";
		if(Util.instanceOf(decl, "DTDeclaration")  || Util.instanceOf(decl, "KDTDeclaration") ){
			collectionName = "DTGuarantee";
		} else if(Util.instanceOf(decl, "VDTDeclaration")){
			collectionName = "guaranties";
		} else if(Util.instanceOf(decl, "TDDeclaration")){
			collectionName = "TDGuarantee";
		} else if(Util.instanceOf(decl, "EpiAutoDeclaration")){
			collectionName = "guarantees";
		} else {
			return "";
		}
		Collection<Instance> guarantees = Util.getCollection(decl, collectionName);
		// A missing collection gives null, unlike the empty string returned for unknown kinds.
		if (guarantees == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();
		for(Instance guarantee : guarantees) {
			if(Util.get(guarantee, "PaymentWay.code")!=null) {
				String code = (String)Util.get(guarantee, "PaymentWay.code");
				builder.append(code).append(",");
			}
		}
		// The result is cut to 14 characters. Codes 10, 20, 30, 40 and 50 build "10,20,30,40,50,"
		// (15 characters), which becomes "10,20,30,40,50".
		return builder.length()>14?builder.toString().substring(0,14):builder.toString();
	}

}

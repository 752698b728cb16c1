/*
 * After-convert step for a ware moving between declarations of opposite direction. It clears unit,
 * quota and country classifier values copied from the source, looks up fresh unit and excise unit
 * codes for the ware's nomenclature code in the database, and then fills their short names from
 * the UnitClassifier type. The lookup needs the Hibernate session and the UJS context kept in the
 * HTTP session.
 */
package com.torvaren.customs.convert;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;

import java.sql.SQLException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class WareAfterCondition implements AfterConvert {

	@Override
	public void convert(
			HttpServletRequest request, 
			Instance topFrom, 
			Instance topTo, 
			Instance from, 
			Instance to) {
		
		// Nothing is reset when the top-level source and target share a direction or declare none.
		if (new CheckDirection().convert(topFrom, topTo)) {
			return;
		}		
		
        Util.set(to, null, "unit.code");
        Util.set(to, null, "unit.short");
        Util.set(to, null, "unitExcise.code");
        Util.set(to, null, "unitExcise.short");
        Util.set(to, null, "unitDue.code");
        Util.set(to, null, "unitDue.short");
        Util.set(to, null, "unitSTZ.code");
        Util.set(to, null, "unitSTZ.short");
        Util.set(to, null, "QuotaCurrencyCode.code");
        Util.set(to, null, "quotaCurrencyQuantity");
        Util.set(to, null, "QuotaMeasureUnitQualifierCode.code");
        Util.set(to, null, "QuotaMeasureUnitQualifierCode.short");
        Util.set(to, null, "country.code");
        Util.set(to, null, "country.alpha2");

		// Direction "2" on the target type selects the direction 1 rows in the lookup below; any
		// other value, or none, selects direction 0.
		Boolean isImport = "2".equals(Util.getFirstValueOfMeta(topTo.getType(), "direction"));
		
		// Both lookups use the nomenclature code already on the target, and the short names are
		// filled only after the codes are in place.
		setUnitByCode(request, to, (String)Util.get(to, "nomenclature.code"), "unit.code", isImport);
		setUnitByCode(request, to, (String)Util.get(to, "nomenclature.code"), "unitExcise.code", isImport);
		
		Context ctx = (Context)request.getSession().getAttribute("_current_ctx");
		setUnitName(ctx, to, "unit");
		setUnitName(ctx, to, "unitExcise");
		
	}
	
    /**
     * For unit.code on an import the query reads "...where (paymenttype=2 or paymenttype=5) and
     * direction = 1) and nomenclaturecode=?"; for unitExcise.code the inner condition is
     * paymenttype=3. Only the first returned row is used, and the field becomes an empty string
     * when no row matches or the query fails.
     */
    private void setUnitByCode(
    		HttpServletRequest request,
    		Instance in, 
    		String code, 
    		String field,
    		Boolean isImport) {
            
    	String sql = "select distinct(unitcode) from subnomenclature where paymenttypecode in "
    			+"(select code from paymentstype where (paymenttype=";
    	if("unit.code".equals(field)) {
    		sql += "2 or paymenttype=5)";
    	}
    	if("unitExcise.code".equals(field)) {
    		sql += "3)";
    	}
    	
    	if(isImport)
    		sql += " and direction = 1)";
    	else
    		sql += " and direction = 0)";
    	
		sql += " and nomenclaturecode=?";
		Session hibSession = (Session)request.getSession().getAttribute("hibernate_session");
		
		java.sql.Connection connection = null;
		String unit = "";
		
		try {
			connection = hibSession.connection();
			
			java.sql.PreparedStatement p = connection.prepareStatement(sql);
			p.setString(1, code);
			java.sql.ResultSet resultSet = p.executeQuery();
			
			if(resultSet.next()) {
				unit = resultSet.getString("unitcode");
			}
			
			p.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// The connection comes from the Hibernate session, so it is committed here but not
			// closed.
			try {
					if(connection!=null && !connection.isClosed()) {
							connection.commit();
					}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
        Util.set(in, unit, field);

    }
    
	/**
	 * Builds an example UnitClassifier with the code and the current date as both onDate and
	 * offDate, and copies the short name only when exactly one classifier matches; otherwise the
	 * short value cleared earlier stays empty.
	 */
	private void setUnitName(Context ctx, Instance currentInstance, String prop) { 
	    Type type = ctx.getTypeFactory().getType("UnitClassifier");
	    Instance ex = type.newInstance();
	    String code = (String)Util.get(currentInstance, prop + ".code");
	    Util.set(ex, code, "code");
	    Util.set(ex, Util.getCurrentDate(), "onDate");
	    Util.set(ex, Util.getCurrentDate(), "offDate");
	    Collection<Instance> col = ((PredictableType)type).filterByExample(ex).getInstances();
	    if (col.size() == 1) {
	    	String name = (String)Util.get(col.iterator().next(), "short");
	    	Util.set(currentInstance, name, prop + ".short");
	    }
		
	}

}

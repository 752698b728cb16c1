/*
 * Recomputes, for a goods code, a declaration type and a date, which tariff lists, conditions,
 * document groups and special requirements apply, and stores the result on the NoTariffObject kept
 * in the session under "data". process first validates input, either by copying request parameters
 * onto that object or by checking the object as it stands. It then runs six date-filtered SQL
 * queries on the Hibernate session's JDBC connection in a fixed order, each paired with an analyze
 * method that merges rows into the object's DeclarationType tree. The enumeration and zero queries
 * create the type and its NoTariffList entries, and the condition query attaches conditions to
 * those entries. The three document queries then find entries by code and conditions by sub-type
 * code. dash reshapes the entry coded "0" after all queries, and special requirements come from a
 * classifier lookup rather than SQL.
 */
package com.torvaren.customs.no.tariff.activity;

import com.torvaren.customs.no.tariff.AdditionalCondition;
import com.torvaren.customs.no.tariff.AdditionalDocReg;
import com.torvaren.customs.no.tariff.BasicClassifier;
import com.torvaren.customs.no.tariff.DeclarationType;
import com.torvaren.customs.no.tariff.DocNoTariff;
import com.torvaren.customs.no.tariff.Group;
import com.torvaren.customs.no.tariff.NoTariff;
import com.torvaren.customs.no.tariff.NoTariffList;
import com.torvaren.customs.no.tariff.NoTariffObject;
import com.torvaren.customs.no.tariff.NoTariffTypeList;
import com.torvaren.customs.no.tariff.NoTariffUtil;
import com.torvaren.customs.no.tariff.RegistrationDoc;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * Holds no instance state beyond constants and the logger; every result is written into the
 * session NoTariffObject, so one instance can serve repeated calls.
 */
public class Refresh implements Activity
{
    private static Logger log = Logger.getLogger( Refresh.class );
    
	/**
	 * Names of the request parameters that isRequestError reads to fill the session object.
	 */
	public static final String KIND       = "kind";
	public static final String DEC_TYPE   = "type";
	public static final String NOMENCLATURE      = "nomenclature.code";
	public static final String NOMENCLATURE_NAME = "nomenclature.longName";
	public static final String DATE       = "date";
	/**
	 * Only the presence of this parameter matters: when it is given, process checks the values
	 * already held by the session object instead of reading the other parameters.
	 */
	public static final String DONT_VERIFY= "dontVerify";

	public Refresh()
	{
	}

	/**
	 * Returns without querying as soon as validation leaves any error on the object. Otherwise it
	 * rebuilds the type tree and the requirements from scratch.
	 */
	public void process( Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param ) throws Exception
	{
		// Both results are cleared before validation, so a failed check or an empty query leaves
		// null rather than the previous request's data.
		NoTariffObject no = (NoTariffObject)ctx.getSessionObject( "data" );
		no.setType( null );
		no.setRequirements( null );
		
		if ( param.getParameterValue( Refresh.DONT_VERIFY ) == null ){
			if ( isRequestError( no, ctx, param ) ){
				return;
			}
		}else{
			if ( isRequestObjectError( no ) ){
				return;
			}
		}
		
		// The JDBC connection is borrowed from the Hibernate session stored in the HTTP session
		// under "hibernate_session"; it is committed here but never closed.
		Session session = (Session)request.getSession().getAttribute( "hibernate_session" );
		Connection con = null;
		
		try{
			con = session.connection();
			
			// The order is required: callEnumeration and callZero create the type and its entries,
			// callCondition needs those entry codes, and the three document calls look up
			// conditions by sub-type code on the "0" entry.
			callEnumeration( con, no );
			callZero( con, no );
			callCondition( con, no );
			callAdditionalWith( con, no );
			callAdditionalWithout( con, no );
			callRegistration( con, no );
			
			// Runs only after all document calls, because it moves the groups they gathered on
			// each condition into separate entries.
			dash( no );
			
			// The finally block commits again whenever the connection is still open, including
			// after an SQLException has been wrapped in UJSException.
			con.commit();
		}catch( SQLException ex ){
			ex.printStackTrace();
			throw new UJSException( "Невозможно выполнить SQL операцию.", ex );
		}finally{
			try{
				if ( con != null && !con.isClosed() ){
					con.commit();
				}
			}catch( SQLException ex1 ){
				ex1.printStackTrace();
			}
		}
		
		// Uses the type factory rather than the connection, and is reached only when validation
		// passed and no SQL error was thrown.
		defineSpecialRequirements( ctx, no );
	}

	/**
	 * Each condition on the entry coded "0" becomes its own entry coded "0" that carries just that
	 * condition and its groups; the original entry keeps one placeholder condition. Example:
	 * entries [A, 0], where 0 has conditions c1 and c2, end as [A, 0/c1, 0/c2, 0]. The last
	 * element is kept only if it has groups of its own.
	 */
	private void dash( NoTariffObject no )
	{
		DeclarationType type = no.getType();
		NoTariffList tmp = null;
		if ( type == null ){
			return;
		}
		List<NoTariffList> ntlist = type.getNoTariffList();
		// The loop does not break, so when several entries carry code "0" the last one is used.
		for( NoTariffList n : ntlist ){
			if ( !"0".equals( n.getCode() ) ){
				continue;
			}else{
				tmp = n;
			}
		}
		if ( tmp == null ){
			return;
		}
		if ( tmp.getConditions() != null ){
			for( AdditionalCondition con : tmp.getConditions() ){
				NoTariffList ntl = new NoTariffList();
				ntl.setCode( "0" );
				List<AdditionalCondition> lc = new ArrayList<AdditionalCondition>();
				lc.add( con );
				ntl.setConditions( lc );
				ntl.setGroups( con.getGroups() );
				ntlist.add( ntl );
			}
		}
		
		// Replaces the old conditions with one new condition holding a fixed heading, so the
		// original entry no longer owns the conditions copied out above.
		List<AdditionalCondition> list = new ArrayList<AdditionalCondition>();
		AdditionalCondition lc = new AdditionalCondition();
		lc.setName( "Документы и условия зависящие от типа декларации" );
		list.add( lc );
		tmp.setConditions( list );
		
		// Removing and re-adding moves the entry to the end, after the per-condition copies; an
		// entry without groups is dropped altogether.
		ntlist.remove( tmp );
		if ( tmp.getGroups() != null && tmp.getGroups().size() > 0 ){
			ntlist.add( tmp );
		}
	}

	/**
	 * Used when verification is skipped, and checks the code and date already on the object. The
	 * error list is not cleared here, so a message already present also makes it return true.
	 */
	private boolean isRequestObjectError( NoTariffObject no )
	{
		if ( no.getNomenclature() == null || no.getNomenclature().length() < 2 ){
			no.addError( "Код товара должен содержать как минимум два знака." );
		}
		if ( no.getDate() == null ){
			no.addError( "Не задана дата." );
		}
		if ( no.getErrors().size() > 0 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Copies the request parameters onto the session object and adds one message for each missing
	 * or unusable value, returning true when any were added. All checks run, so several messages
	 * can be reported together.
	 */
	private boolean isRequestError( NoTariffObject no, Context ctx, Parameters param ){
		// Errors from the previous request are discarded first, so the result depends only on this
		// call's checks.
		no.getErrors().clear();
		
		String kind = param.getParameterValue( Refresh.KIND );
		String type = param.getParameterValue( Refresh.DEC_TYPE );
		String nom  = param.getParameterValue( Refresh.NOMENCLATURE );
		// An empty code is stored as null, so the length check below treats it the same way as an
		// absent one.
		if ( nom != null && nom.length() == 0 ) nom = null;
		String nomName  = param.getParameterValue( Refresh.NOMENCLATURE_NAME );
		String date = param.getParameterValue( Refresh.DATE );
		
		try{
			// The list of declaration types is rebuilt only when the kind changes. It is filtered
			// by kind code and by the date the object held before this call, since the new date is
			// set further down.
			if ( !kind.equals( no.getCurrentKindCode() ) ){
				Instance in = NoTariffUtil.findInstance( no.getKinds(), kind );
				Type dtType = ctx.getTypeFactory().getType( "DeclarationTypeClassifier" );
				String code = (String)Util.get( in, "code" );
				Instance dt = dtType.newInstance();
				no.setTypes( Util.findByCodeOnOffFK( dt, no.getDate(), "kindCode", code ) );
			}			
			// Reached only when the lookup above did not throw; a NumberFormatException from the
			// lookup or from this setter becomes the missing-kind message.
			no.setCurrentKindCode( kind );
		}catch( NumberFormatException ex ){
			no.addError( "Не задан вид декларации." );
		}
		// A NumberFormatException from setCurrentTypeCode becomes the missing-type message instead
		// of failing the request.
		try {
			no.setCurrentTypeCode( type );
		} catch (NumberFormatException ex) {
			no.addError( "Не задан тип декларации." );
		}
		no.setNomenclature( nom );
		if ( nom == null || nom.length() < 2 ){
			no.addError( "Код товара должен содержать как минимум два знака." );
		}
		no.setNomenclatureName( nomName );
		// Format.b converts the date text. A null result is reported as a missing date, and the
		// null is still stored on the object.
		Date d = (Date)Format.b( Date.class, date );
		no.setDate( d );
		if ( d == null ){
			no.addError( "Не задана дата." );
		}
		if ( no.getErrors().size() > 0 ){
			return true;
		}
		return false;
	}

	/**
	 * Builds the select list by pairing each prefix with its own row of column names. Every column
	 * is aliased as prefix_name, so equal column names from different tables stay distinct.
	 * Example: prefix {dt, tac} with names {{id, code}, {id}} gives "dt.id as dt_id,dt.code as
	 * dt_code,tac.id as tac_id".
	 */
	private String makeParameters( String prefix[], String names[][] )
	{
		StringBuffer sb = new StringBuffer();
		for( int i=0, n=prefix.length; i < n; i++ ){
			String pr = prefix[ i ];
			for( int j=0,l=names[i].length; j < l; j++ ){
				sb.append( pr + "." + names[i][j] + " as " + pr + "_" + names[i][j] );
				if ( j != names[i].length-1 ){
					sb.append( "," );
				}
			}
			if ( i != prefix.length-1 ){
				sb.append( "," );
			}
		}
		return sb.toString();
	}
	
	/**
	 * Adds two date placeholders for the alias: the row must start on or before the date and
	 * either end on or after it or have no end date.
	 */
	private String makeOnOff( String prefix )
	{
		return prefix + ".onDate<=? and (" + prefix + ".offDate>=? or " + prefix + ".offDate is null)";
	}
	
	/**
	 * Joins the single-alias conditions with "and", giving two placeholders per alias in the order
	 * given; callers bind that many copies of the request date first.
	 */
	private String makeOnOff( String[] pr ){
		StringBuffer s = new StringBuffer();
		for ( int i = 0; i < pr.length; i++ ){
			s.append( makeOnOff( pr[ i ] ) );
			if ( pr.length -1 != i ) s.append( " and " );
		}
		return s.toString();
	}
	
	/**
	 * Returns str repeated idx times and separated by commas; for example, ("?", 3) gives "?,?,?",
	 * and a count of zero or less gives an empty string.
	 */
	private String repeatWithComma( String str, int idx )
	{
		StringBuffer b = new StringBuffer( 128 );
		for( int i=0; i < idx; i++ ){
			b.append( str );
			if ( i+1!=idx ){
				b.append( "," );
			}
		}
		return b.toString();
	}
	
	/**
	 * idx is the number of in-list placeholders, which callEnumeration passes as its prefix count
	 * plus one for the full code. The twelve date placeholders come first, then the type code,
	 * then the in-list, and finally the like pattern.
	 */
	private String makeEnumCondition( int idx )
	{
		StringBuffer s = new StringBuffer();
		
		s.append( makeOnOff( new String[]{ "dt", "tac", "nttl", "ntl", "nt", "nom" } ) );
		s.append( " and " );
		s.append( "dt.code=? and (nom.code in (" + repeatWithComma( "?", idx ) + ") or nom.code like ?) " );
		
		return s.toString();
	}

	/**
	 * Applies the same date window over four aliases and then keeps only entries whose code is
	 * literally "0"; callZero binds eight dates and then the type code.
	 */
	private String makeZeroCondition()
	{
		StringBuffer s = new StringBuffer();
		
		s.append( makeOnOff( new String[]{ "dt", "tac", "nttl", "ntl" } ) );
		s.append( " and " );
		s.append( "tac.typeCode=? and ntl.code = '0'" );
		
		return s.toString();
	}
	
	/**
	 * Builds the where tail for callCondition: six date placeholders, the type code and, when the
	 * type already has entries, one placeholder per entry code in list order. The binding loop in
	 * callCondition relies on exactly this count and order.
	 */
	private String makeAdditionalCondition( NoTariffObject no )
	{
		StringBuffer s = new StringBuffer();
		DeclarationType type = no.getType();
		
		s.append( makeOnOff( new String[]{ "nttl", "tac", "ac" } ) );
		s.append( " and " );
		s.append( "tac.typeCode=?" );
		if ( type != null && type.getNoTariffList() != null && type.getNoTariffList().size() > 0 ){
			s.append( " and " );
			s.append( "nttl.noTariffListCode in (" );
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				s.append( "?" );
				if ( i+1 != list.size() ) s.append( "," );
			}
			s.append( ")" );
		}
		
		return s.toString();
	}
	
	/**
	 * Same shape as makeAdditionalCondition, but its four aliases give eight date placeholders and
	 * the code list is applied to dnt.
	 */
	private String makeAdditionalWith( NoTariffObject no )
	{
		StringBuffer s = new StringBuffer();
		DeclarationType type = no.getType();
		
		s.append( makeOnOff( new String[]{ "tac", "dnt", "adr", "rd" } ) );
		s.append( " and " );
		s.append( "tac.typeCode=?" );
		if ( type != null && type.getNoTariffList() != null && type.getNoTariffList().size() > 0 ){
			s.append( " and " );
			s.append( "dnt.noTariffListCode in (" );
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				s.append( "?" );
				if ( i+1 != list.size() ) s.append( "," );
			}
			s.append( ")" );
		}
		
		return s.toString();
	}
	
	/**
	 * Three aliases give six date placeholders. The trailing clause keeps only rows where neither
	 * adr nor dnt names a registration document.
	 */
	private String makeAdditionalWithout( NoTariffObject no )
	{
		StringBuffer s = new StringBuffer();
		DeclarationType type = no.getType();
		
		s.append( makeOnOff( new String[]{ "tac", "dnt", "adr" } ) );
		s.append( " and " );
		s.append( "tac.typeCode=?" );
		if ( type != null && type.getNoTariffList() != null && type.getNoTariffList().size() > 0 ){
			s.append( " and " );
			s.append( "dnt.noTariffListCode in (" );
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				s.append( "?" );
				if ( i+1 != list.size() ) s.append( "," );
			}
			s.append( ")" );
		}
		
		s.append( " and adr.registrationDocCode IS NULL AND dnt.registrationDocCode IS NULL" );
		
		return s.toString();
	}

	/**
	 * Keeps dnt rows that have no additional document code and whose rd.class is one of two fixed
	 * values; three aliases give six date placeholders.
	 */
	private String makeRegistration( NoTariffObject no )
	{
		StringBuffer s = new StringBuffer();
		DeclarationType type = no.getType();
		
		s.append( makeOnOff( new String[]{ "tac", "dnt", "rd" } ) );
		s.append( " and " );
		s.append( "tac.typeCode=?" );
		if ( type != null && type.getNoTariffList() != null && type.getNoTariffList().size() > 0 ){
			s.append( " and " );
			s.append( "dnt.noTariffListCode in (" );
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				s.append( "?" );
				if ( i+1 != list.size() ) s.append( "," );
			}
			s.append( ")" );
		}
		
		s.append( " and dnt.addregistrationDocCode IS NULL AND (rd.class = 17 OR rd.class = 529)" );
		
		return s.toString();
	}

	/**
	 * Loads every NoTariff whose nomenclature code equals the goods code or one of its 2-, 4- or
	 * 6-character prefixes, or starts with the full code, together with its entry and declaration
	 * type, all valid on the request date. Example: code 12345678 has length 8, so idx is 3 and
	 * parameters 14 to 18 receive 12, 1234, 123456, 12345678 and 12345678%.
	 */
	private void callEnumeration( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "dt", "tac", "nttl", "ntl", "nt", "nom" };
		String names[][] =
			new String[][]{ new String[]{ "id", "code", "name", "onDate", "offDate", "kindCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												      "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "onDate", "offDate", 
									    		"noTariffListCode", "kindCode", "subTypeCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "longName", "doc", "info" },
									    new String[]{ "id", "code", "onDate", "offDate", "longName", "nomenclatureCode", 
									    		"noTariffListCode" },
									    new String[]{ "id", "code", "onDate", "offDate" } 
									};
		
		// number of code prefixes (2, 4 and 6 characters) matched besides the full code
		int idx = no.getNomenclature().length() > 6 ? 3 : ( no.getNomenclature().length() > 4 ? 2 : ( no.getNomenclature().length() > 2 ? 1 : 0 ) );
		
		// The nested joins list their ON clauses innermost first: nom to nt, nt to ntl, ntl to
		// nttl, nttl to tac by kind and sub-type code, and tac to dt.
		String tmp = "select " + makeParameters( prefix, names ) + " from " + 
								"DeclarationType AS dt INNER JOIN TypeAndCondition AS tac INNER JOIN " + 
								"NoTariffTypeList AS nttl INNER JOIN NoTariffList AS ntl INNER JOIN " + 
								"NoTariff AS nt INNER JOIN Nomenclature AS nom ON nom.code = nt.nomenclatureCode " + 
								"ON nt.noTariffListCode = ntl.code ON ntl.code = nttl.noTariffListCode " + 
								"ON nttl.kindCode = tac.kindCode AND nttl.subTypeCode = tac.subTypeCode " +  
								"ON tac.typeCode = dt.code" + 
								" where " + makeEnumCondition( idx+1 );
		
		log.info( "View Enumeration" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		// Twelve dates cover the six aliases, the type code follows at 13, and the prefixes start
		// at 14.
		for( int i=0; i < 12; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 13, no.getCurrentTypeCode() );
		// The cases have no break, so idx 3 fills positions 16, 15 and 14 with the 6-, 4- and
		// 2-character prefixes, and idx 0 fills none. A 4-character code gives idx 1, so the code
		// is not listed twice.
		switch( idx ){
			case 3: p.setString( 16, no.getNomenclature().substring( 0, 6 ) );
			case 2: p.setString( 15, no.getNomenclature().substring( 0, 4 ) );
			case 1: p.setString( 14, no.getNomenclature().substring( 0, 2 ) );
		}
		// The full code follows the prefixes and the like pattern comes last; for idx 0 they land
		// at 14 and 15.
		p.setString( 14 + idx, no.getNomenclature() );
		p.setString( 14 + idx + 1, no.getNomenclature() + "%" );
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        // The rows are read before the statement is closed, and closing the statement also closes
        // this result set under JDBC.
        analyzeEnumeration( set, no );
		p.close();
	}
	
	/**
	 * Folds the joined rows into one DeclarationType built from the first row and reused by later
	 * rows. Each row may add a NoTariffList, skipped when one with the same id is present, and
	 * then a NoTariff attached to the entry found by its list code.
	 */
	private void analyzeEnumeration( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type 		 = null;
		List<NoTariffList> noTariffList = new ArrayList<NoTariffList>();
		while( set.next() ){
			// The type receives the list object before any entry is added, so entries added later
			// are visible through the type.
			if ( type == null ){
				type = new DeclarationType();
				type.setNoTariffList( noTariffList );
				type.load( set );
				no.setType( type );
			}
			NoTariffList ntl = new NoTariffList();
			ntl.load( set );
			if ( !isContains( noTariffList, ntl ) ){
				noTariffList.add( ntl );
			}
			NoTariff nt = new NoTariff();
			nt.load( set );
			ntl = (NoTariffList)findBasic( noTariffList, nt.getNoTariffListCode() );
			List<NoTariff> list = ntl.getNoTariff();
			if ( list == null ){
				list = new ArrayList<NoTariff>();
				ntl.setNoTariff( list );
			}
			// A NoTariff is dropped when that entry already holds one with the same id, or one
			// whose long name matches it ignoring case.
			if ( !isFilteredNoTariff( list, nt ) ){
				list.add( nt );
			}
		}
	}
	
	/**
	 * Adds the entries coded "0" that apply to the declaration type on the request date, whatever
	 * the goods code; eight dates are bound, then the type code at 9.
	 */
	private void callZero( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "dt", "tac", "nttl", "ntl" };
		String names[][] = new String[][]{ new String[]{ "id", "code", "name", "onDate", "offDate", "kindCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												      "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "onDate", "offDate", 
									    		"noTariffListCode", "kindCode", "subTypeCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "longName", "doc", "info" }
									};
		
		String tmp = "select " + makeParameters( prefix, names ) + " from " + 
								"DeclarationType AS dt INNER JOIN TypeAndCondition AS tac INNER JOIN " + 
								"NoTariffTypeList AS nttl INNER JOIN NoTariffList AS ntl " + 
								"ON ntl.code = nttl.noTariffListCode " + 
								"ON nttl.kindCode = tac.kindCode AND nttl.subTypeCode = tac.subTypeCode " +  
								"ON dt.code = tac.typeCode" + 
								" where " + makeZeroCondition();
		
		log.info( "View Zero" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		for( int i=0; i < 8; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 9, no.getCurrentTypeCode() );
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        analyzeZero( set, no );
		p.close();
	}
	
	/**
	 * Continues the tree from callEnumeration. When that found no rows, the type is null here and
	 * is created from the first row, so a type with only the "0" entry is possible. With no rows
	 * from either query the type stays null, and the later analyzers add nothing.
	 */
	private void analyzeZero( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type = no.getType();
		List<NoTariffList> noTariffList = null;
		if ( type != null ){
			noTariffList = type.getNoTariffList();
		}else{
			noTariffList = new ArrayList<NoTariffList>();
		}
		while( set.next() ){
			if ( type == null ){
				type = new DeclarationType();
				type.setNoTariffList( noTariffList );
				type.load( set );
				no.setType( type );
			}
			NoTariffList ntl = new NoTariffList();
			ntl.load( set );
			if ( !isContains( noTariffList, ntl ) ){
				noTariffList.add( ntl );
			}
		}
	}
	
	/**
	 * Loads the visible additional conditions linked to the type through kind and sub-type codes,
	 * limited to the entries already collected.
	 */
	private void callCondition( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "nttl", "tac", "ac" };
		String names[][] = new String[][]{ new String[]{ "id", "code", "onDate", "offDate", "noTariffListCode", 
												       "kindCode", "subTypeCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												      "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "name", "onDate", "offDate", "visible" }
									};
		
		String tmp = "select " + makeParameters( prefix, names ) + " from " +
								"NoTariffTypeList AS nttl INNER JOIN TypeAndCondition AS tac INNER JOIN " + 
								"AdditionalCondition AS ac " + 
								"ON tac.conditionCode = ac.code " + 
								"ON tac.kindCode = nttl.kindCode AND tac.subTypeCode = nttl.subTypeCode" + 
								" where ac.visible=1 and " + makeAdditionalCondition( no );
		
		log.info( "View Condition" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		for( int i=0; i < 6; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 7, no.getCurrentTypeCode() );
		DeclarationType type = no.getType();
		// Positions 8 onward receive the entry codes in the order makeAdditionalCondition wrote
		// the placeholders; with an empty list neither side adds anything.
		if ( type != null && type.getNoTariffList() != null ){
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				p.setString( i+8, list.get( i ).getCode() );
			}
		}
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        analyzeCondition( set, no );
		p.close();
	}
	
	/**
	 * Attaches each condition to the entry named by the row's nttl list code and tags it with
	 * nttl's sub-type code; the document analyzers later find conditions by that sub-type code.
	 */
	private void analyzeCondition( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type = no.getType();
		if ( type != null ){
			List<NoTariffList> noTariffList = type.getNoTariffList();
			while( set.next() ){
				NoTariffTypeList nttl = new NoTariffTypeList();
				nttl.load( set );
				NoTariffList ntl = (NoTariffList)findBasic( noTariffList, nttl.getNoTariffListCode() );
				List<AdditionalCondition> lac = ntl.getConditions();
				if ( lac == null ){
					lac = new ArrayList<AdditionalCondition>();
					ntl.setConditions( lac );
				}
				AdditionalCondition ac = new AdditionalCondition();
				ac.load( set );
				ac.setSubTypeCode( nttl.getSubTypeCode() );
				// A condition is skipped when one with the same id or the same name is already on
				// that entry.
				if ( !isContains( lac, ac ) && !isContainsByName( lac, ac ) ){
					lac.add( ac );
				}
			}
		}
	}
	
	/**
	 * Loads additional documents paired with a registration document. Rows arrive in ascending
	 * dnt.groups order, which decides the order in which new groups are appended.
	 */
	private void callAdditionalWith( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "tac", "dnt", "adr", "rd" };
		String names[][] = new String[][]{ new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												       "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "noTariffListCode", "kindCode", 
												      "subTypeCode", "registrationDocCode", 
												      "addregistrationDocCode", "groups" },
									    new String[]{ "id", "code", "onDate", "offDate", "longName", "registrationDocCode", 
									    		"addRegistrationDocCode" },
									    new String[]{  "id", "code", "name", "onDate", "offDate" }
									};
		
		String tmp = "select " + makeParameters( prefix, names ) + " from " + 
								"TypeAndCondition AS tac INNER JOIN DocNoTariff AS dnt INNER JOIN AdditionalDocReg " + 
								"AS adr INNER JOIN Registration AS rd ON rd.code = adr.registrationDocCode " + 
								"ON adr.registrationDocCode = dnt.registrationDocCode AND " + 
								"adr.addRegistrationDocCode = dnt.addregistrationDocCode " + 
								"ON dnt.kindCode = tac.kindCode AND dnt.subTypeCode = tac.subTypeCode" + 
								" where " + makeAdditionalWith( no ) + " order by dnt.groups asc";
		
		log.info( "View Additional with" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		for( int i=0; i < 8; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 9, no.getCurrentTypeCode() );
		DeclarationType type = no.getType();
		if ( type != null && type.getNoTariffList() != null ){
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				p.setString( i+10, list.get( i ).getCode() );
			}
		}
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        analyzeAdditionalWith( set, no );
		p.close();
	}
	
	/**
	 * For each row, files an additional document into the Group keyed by adr.getGroup() on its
	 * entry. It creates groups and document lists as needed and skips documents already present by
	 * id.
	 */
	private void analyzeAdditionalWith( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type = no.getType();
		if ( type != null ){
			List<NoTariffList> noTariffList = type.getNoTariffList();
			while( set.next() ){
				DocNoTariff dnt = new DocNoTariff();
				dnt.load( set );
				NoTariffList ntl = (NoTariffList)findBasic( noTariffList, dnt.getNoTariffListCode() );
				// Rows of the "0" entry go under the condition with the same sub-type code when
				// there is one; only unmatched rows fall through to the entry's own groups.
				if ( "0".equals( dnt.getNoTariffListCode() ) ){
					if ( analyzeDocsConditionWith( set, dnt, ntl ) ){
						continue;
					}
				}
				AdditionalDocReg adr = new AdditionalDocReg( true );
				adr.load( set );
				List<Group> lg = ntl.getGroups();
				if ( lg == null ){
					lg = new ArrayList<Group>();
					ntl.setGroups( lg );
				}
				Group gr = findGroup( lg, adr.getGroup() );
				if ( gr == null ){
					gr = new Group( adr.getGroup() );
					lg.add( gr );
				}
				List<AdditionalDocReg> ladr = gr.getAdditionalDocRegs();
				if ( ladr == null ){
					ladr = new ArrayList<AdditionalDocReg>();
					gr.setAdditionalDocRegs( ladr );
				}
				if ( !isContains( ladr, adr ) ){
					ladr.add( adr );
				}
				// The row's registration document is attached to the adr built from this same row.
				RegistrationDoc rd = new RegistrationDoc( true );
				rd.load( set );
				adr.setRegistrationDocs( rd );
			}
		}
	}
	
	/**
	 * Returns true after filing the document under the matching condition's groups, using the same
	 * group and duplicate rules as the entry path. Returns false when the entry has no conditions
	 * or none match the sub-type code.
	 */
	private boolean analyzeDocsConditionWith( ResultSet set, DocNoTariff dnt, NoTariffList ntl ) throws SQLException
	{
		AdditionalCondition ac = findCondition( ntl.getConditions(), dnt.getSubTypeCode() );
		
		if ( ac == null ){
			return false;
		}else{
			AdditionalDocReg adr = new AdditionalDocReg( true );
			adr.load( set ); 
			List<Group> lg = ac.getGroups();
			if ( lg == null ){
				lg = new ArrayList<Group>();
				ac.setGroups( lg );
			}
			Group gr = findGroup( lg, adr.getGroup() );
			if ( gr == null ){
				gr = new Group( adr.getGroup() );
				lg.add( gr );
			}
			List<AdditionalDocReg> ladr = gr.getAdditionalDocRegs();
			if ( ladr == null ){
				ladr = new ArrayList<AdditionalDocReg>();
				gr.setAdditionalDocRegs( ladr );
			}
			if ( !isContains( ladr, adr ) ){
				ladr.add( adr );
			}
			RegistrationDoc rd = new RegistrationDoc( true );
			rd.load( set );
			adr.setRegistrationDocs( rd );
			return true;
		}
	}
	
	/**
	 * Loads additional documents that have no registration document, joined only to
	 * AdditionalDocReg, in ascending group order; six dates are bound, then the type code at 7.
	 */
	private void callAdditionalWithout( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "tac", "dnt", "adr" };
		String names[][] = new String[][]{ new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												       "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "noTariffListCode", "kindCode", 
												      "subTypeCode", "registrationDocCode", 
												      "addregistrationDocCode", "groups" },
									    new String[]{ "id", "code", "onDate", "offDate", "longName", "registrationDocCode", 
									    		"addRegistrationDocCode" },
									};
		
		String tmp = "select " + makeParameters( prefix, names ) + " from " + 
								"TypeAndCondition AS tac INNER JOIN DocNoTariff AS dnt INNER JOIN AdditionalDocReg " + 
								"AS adr " + 
								"ON adr.addRegistrationDocCode = dnt.addregistrationDocCode " + 
								"ON dnt.kindCode = tac.kindCode AND dnt.subTypeCode = tac.subTypeCode" + 
								" where " + makeAdditionalWithout( no ) + " order by dnt.groups asc";
		
		log.info( "View Additional without" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		for( int i=0; i < 6; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 7, no.getCurrentTypeCode() );
		DeclarationType type = no.getType();
		if ( type != null && type.getNoTariffList() != null ){
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				p.setString( i+8, list.get( i ).getCode() );
			}
		}
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        analyzeAdditionalWithout( set, no );
		p.close();
	}
	
	/**
	 * Groups rows the same way as analyzeAdditionalWith, but these rows carry no registration
	 * document, so nothing is attached to each adr.
	 */
	private void analyzeAdditionalWithout( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type = no.getType();
		if ( type != null ){
			List<NoTariffList> noTariffList = type.getNoTariffList();
			while( set.next() ){
				DocNoTariff dnt = new DocNoTariff();
				dnt.load( set );
				NoTariffList ntl = (NoTariffList)findBasic( noTariffList, dnt.getNoTariffListCode() );
				if ( "0".equals( dnt.getNoTariffListCode() ) ){
					if ( analyzeDocsConditionWithout( set, dnt, ntl ) ){
						continue;
					}
				}
				AdditionalDocReg adr = new AdditionalDocReg( true );
				adr.load( set );
				List<Group> lg = ntl.getGroups();
				if ( lg == null ){
					lg = new ArrayList<Group>();
					ntl.setGroups( lg );
				}
				Group gr = findGroup( lg, adr.getGroup() );
				if ( gr == null ){
					gr = new Group( adr.getGroup() );
					lg.add( gr );
				}
				List<AdditionalDocReg> ladr = gr.getAdditionalDocRegs();
				if ( ladr == null ){
					ladr = new ArrayList<AdditionalDocReg>();
					gr.setAdditionalDocRegs( ladr );
				}
				if ( !isContains( ladr, adr ) ){
					ladr.add( adr );
				}
			}
		}
	}
	
	/**
	 * Same as analyzeDocsConditionWith, except that the registration document step is left out.
	 */
	private boolean analyzeDocsConditionWithout( ResultSet set, DocNoTariff dnt, NoTariffList ntl ) throws SQLException
	{
		AdditionalCondition ac = findCondition( ntl.getConditions(), dnt.getSubTypeCode() );
		
		if ( ac == null ){
			return false;
		}else{
			AdditionalDocReg adr = new AdditionalDocReg( true );
			adr.load( set );
			List<Group> lg = ac.getGroups();
			if ( lg == null ){
				lg = new ArrayList<Group>();
				ac.setGroups( lg );
			}
			Group gr = findGroup( lg, adr.getGroup() );
			if ( gr == null ){
				gr = new Group( adr.getGroup() );
				lg.add( gr );
			}
			List<AdditionalDocReg> ladr = gr.getAdditionalDocRegs();
			if ( ladr == null ){
				ladr = new ArrayList<AdditionalDocReg>();
				gr.setAdditionalDocRegs( ladr );
			}
			if ( !isContains( ladr, adr ) ){
				ladr.add( adr );
			}
			return true;
		}
	}

	/**
	 * Loads registration documents tied directly to DocNoTariff rows, ordered by group, with the
	 * same parameter layout as callAdditionalWithout.
	 */
	private void callRegistration( Connection con, NoTariffObject no ) throws SQLException
	{
		String prefix[] = new String[]{ "tac", "dnt", "rd" };
		String names[][] = new String[][]{ new String[]{ "id", "code", "onDate", "offDate", "kindCode", "subTypeCode", 
												       "typeCode", "conditionCode" },
									    new String[]{ "id", "code", "onDate", "offDate", "noTariffListCode", "kindCode", 
												      "subTypeCode", "registrationDocCode", 
												      "addregistrationDocCode", "groups" },
									    new String[]{ "id", "code", "name", "onDate", "offDate" }
									};
		
		String tmp = "select " + makeParameters( prefix, names ) + " from " + 
								"TypeAndCondition AS tac INNER JOIN DocNoTariff AS dnt INNER JOIN Registration " + 
								"AS rd ON rd.code = dnt.registrationDocCode " + 
								"ON dnt.kindCode = tac.kindCode AND dnt.subTypeCode = tac.subTypeCode" + 
								" where " + makeRegistration( no ) + " order by dnt.groups asc";
		
		log.info( "View Registration" );
		log.info( tmp );
		
		PreparedStatement p = con.prepareStatement( tmp );
		for( int i=0; i < 6; i++ ){
			p.setDate( i+1, new java.sql.Date( no.getDate().getTime() ) );
		}
		p.setString( 7, no.getCurrentTypeCode() );
		DeclarationType type = no.getType();
		if ( type != null && type.getNoTariffList() != null ){
			List<NoTariffList> list = type.getNoTariffList();
			for( int i=0; i < list.size(); i++ ){
				p.setString( i+8, list.get( i ).getCode() );
			}
		}
		
		long start = System.currentTimeMillis();
        ResultSet set = p.executeQuery();
        log.info( "Call enumeration : " + ( System.currentTimeMillis() - start ) );
        
        analyzeRegistration( set, no );
		p.close();
	}
	
	/**
	 * Files each registration document into a Group's registration list on its entry; for the "0"
	 * entry, a condition with a matching sub-type code takes the row first.
	 */
	private void analyzeRegistration( ResultSet set, NoTariffObject no ) throws SQLException
	{
		DeclarationType type = no.getType();
		if ( type != null ){
			List<NoTariffList> noTariffList = type.getNoTariffList();
			while( set.next() ){
				DocNoTariff dnt = new DocNoTariff();
				dnt.load( set );
				NoTariffList ntl = (NoTariffList)findBasic( noTariffList, dnt.getNoTariffListCode() );
				if ( "0".equals( dnt.getNoTariffListCode() ) ){
					if ( analyzeDocsConditionReg( set, dnt, ntl ) ){
						continue;
					}
				}
				RegistrationDoc rd = new RegistrationDoc( true );
				rd.load( set );
				List<Group> lg = ntl.getGroups();
				if ( lg == null ){
					lg = new ArrayList<Group>();
					ntl.setGroups( lg );
				}
				Group gr = findGroup( lg, rd.getGroup() );
				if ( gr == null ){
					gr = new Group( rd.getGroup() );
					lg.add( gr );
				}
				List<RegistrationDoc> lrd = gr.getRegistrationDocs();
				if ( lrd == null ){
					lrd = new ArrayList<RegistrationDoc>();
					gr.setRegistrationDocs( lrd );
				}
				if ( !isContains( lrd, rd ) ){
					lrd.add( rd );
				}
			}
		}
	}
	
	/**
	 * Condition-side counterpart of the registration path; it returns false so that the caller
	 * files the row on the entry when no condition matches.
	 */
	private boolean analyzeDocsConditionReg( ResultSet set, DocNoTariff dnt, NoTariffList ntl ) throws SQLException
	{
		AdditionalCondition ac = findCondition( ntl.getConditions(), dnt.getSubTypeCode() );
		
		if ( ac == null ){
			return false;
		}else{
			RegistrationDoc rd = new RegistrationDoc( true );
			rd.load( set );
			List<Group> lg = ac.getGroups();
			if ( lg == null ){
				lg = new ArrayList<Group>();
				ac.setGroups( lg );
			}
			Group gr = findGroup( lg, rd.getGroup() );
			if ( gr == null ){
				gr = new Group( rd.getGroup() );
				lg.add( gr );
			}
			List<RegistrationDoc> lrd = gr.getRegistrationDocs();
			if ( lrd == null ){
				lrd = new ArrayList<RegistrationDoc>();
				gr.setRegistrationDocs( lrd );
			}
			if ( !isContains( lrd, rd ) ){
				lrd.add( rd );
			}
			return true;
		}
	}

	/**
	 * Looks up special requirements for the goods code on the request date. It uses an example
	 * instance whose onDate and offDate both hold that date and passes it to the filter named
	 * OnOffInsert.
	 */
	private void defineSpecialRequirements( Context ctx, NoTariffObject no )
	{
		TypeFactory fac = ctx.getTypeFactory();
		PredictableType ct = (PredictableType)fac.getType( "SpecialRequirementClassifier" );
		
		Instance curr = ct.newInstance();
		Date globalDate = no.getDate();
		Util.set( curr, globalDate, "onDate" );
		Util.set( curr, globalDate, "offDate" );
		Util.set( curr, no.getNomenclature(), "nomenclatureCode" );
		
		Collection<Instance> col = ct.filterByExample( "OnOffInsert", curr ).getInstances();
		// Requirements are set only when something matched; otherwise they stay null, as cleared
		// at the start of process.
		if ( col.size() > 0 ){
			no.setRequirements( new CollectionForm( col, ct ) );
		}
	}
	
	/**
	 * Linear search by group code that returns the first match, or null.
	 */
	private Group findGroup( List<Group> list, String code ){
		for ( int i = 0; i < list.size(); i++ ){
			if ( list.get( i ).getCode().equals( code ) ){
				return list.get( i );
			}
		}
		return null;
	}
	
	/**
	 * Returns the first element whose code equals the given code, or null; every element must be a
	 * BasicClassifier, or the cast fails.
	 */
	private BasicClassifier findBasic( List list, String code ){
		for ( int i = 0; i < list.size(); i++ ){
			if ( ( ( BasicClassifier )list.get( i ) ).getCode().equals( code ) ){
				return ( BasicClassifier )list.get( i );
			}
		}
		return null;
	}
	
	/**
	 * A null list gives null, so entries without conditions never match and their rows go to the
	 * entry's own groups.
	 */
	private AdditionalCondition findCondition( List<AdditionalCondition> list, String subTypeCode ){
		if ( list == null ) return null;
		for ( int i = 0; i < list.size(); i++ ){
			if ( ( ( AdditionalCondition )list.get( i ) ).getSubTypeCode().equals( subTypeCode ) ){
				return ( AdditionalCondition )list.get( i );
			}
		}
		return null;
	}
	
	/**
	 * Membership is by id only, so several joined rows describing the same record count as one.
	 */
	private boolean isContains( List list, BasicClassifier cl ){
		for ( int i = 0; i < list.size(); i++ ){
			if ( ( ( BasicClassifier )list.get( i ) ).getId().equals( cl.getId() ) )
				return true;
		}
		return false;
	}
	
	/**
	 * Membership is by name; combined with isContains, it lists a condition reached through
	 * several rows only once.
	 */
	private boolean isContainsByName( List<AdditionalCondition> list, AdditionalCondition cl ){
		for ( int i = 0; i < list.size(); i++ ){
			if ( ( ( AdditionalCondition )list.get( i ) ).getName().equals( cl.getName() ) ){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Compares against each existing entry's long name, so an existing entry without one can match
	 * only by id.
	 */
	private boolean isFilteredNoTariff( List<NoTariff> list, NoTariff nt ){
		for ( int i = 0; i < list.size(); i++ ){
			if ( ( ( NoTariff )list.get( i ) ).getId().equals( nt.getId() ) || 
					( ( NoTariff )list.get( i ) ).getLongName() != null && 
					( ( NoTariff )list.get( i ) ).getLongName().equalsIgnoreCase( nt.getLongName() ) )
				return true;
		}
		return false;
	}
}

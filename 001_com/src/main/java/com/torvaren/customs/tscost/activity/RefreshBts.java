/*
 * Loads the session's TsCostObject, checks its product code and date, and stores on it the code
 * prefixes to look up. If the parent context's session holds a goods list, it also groups those
 * goods by code into user cost lists. The values come from the request parameters, or, when
 * dontVerify is present, from what the object already holds. Both empty flags start true, so any
 * early return leaves them set.
 */
package com.torvaren.customs.tscost.activity;

import com.privonor.pricevalidator.ws.SvhGoods;
import com.torvaren.customs.tscost.TsCostData;
import com.torvaren.customs.tscost.TsCostObject;
import com.torvaren.customs.tscost.UserTsCostData;
import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Format;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

public class RefreshBts implements Activity {

	public static final String NOMENCLATURE = "nomenclature.code";
	public static final String NOMENCLATURE_NAME = "nomenclature.longName";
	public static final String DATE = "date";
	public static final String DONT_VERIFY = "dontVerify";

	@SuppressWarnings("unchecked")
	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		// May be null; then the user cost map is left unset by this call and the user flag stays
		// true.
		ArrayList<SvhGoods> goods = (ArrayList<SvhGoods>) ctx.getParent().getSessionObject(
				"svhGoods");


		TsCostObject tc = (TsCostObject) ctx
				.getSessionObject("data");
		
		
		// Set before validation, so a failed check returns with both flags still true; only
		// analyzeConditionUser can clear the user flag.
		tc.setEmpty(true);
		
		tc.setEmptyUserTsCost(true);
		
		if (param.getParameterValue(DONT_VERIFY) == null) {
			if (isRequestError(tc, param)) {
				return;
			}
		} else {
			if (isRequestObjectError(tc))
				return;
		}
		
		callCondition(tc);
		
		if (goods != null ) {
			analyzeConditionUser(tc, goods);
		}
	}

	private boolean isRequestError(TsCostObject ts,
			Parameters param) {

		// Cleared first, so the returned result reflects only this request's values.
		ts.getErrors().clear();

		String nom = param.getParameterValue(NOMENCLATURE);
		// An empty code becomes null, so it fails the two-character check just as a missing
		// parameter does.
		if (nom != null && nom.length() == 0)
			nom = null;
		String nomName = param.getParameterValue(NOMENCLATURE_NAME);
		String date = param.getParameterValue(DATE);

		ts.setNomenclature(nom);
		if (nom == null || nom.length() < 2) {
			ts.addError("Код товара должен содержать как минимум два знака.");
		}

		ts.setNomenclatureName(nomName);

		// Whatever Format.b returns is cast to Date; a null result is reported as a missing date.
		Date d = (Date) Format.b(Date.class, date);
		ts.setDate(d);
		if (d == null) {
			ts.addError("Не задана дата.");
		}

		if (ts.getErrors().size() > 0)
			return true;
		else
			return false;
	}

	private boolean isRequestObjectError(TsCostObject tc) {

		if (tc.getNomenclature() == null || tc.getNomenclature().length() < 2) {
			tc.addError("Код товара должен содержать как минимум два знака.");
		}

		if (tc.getDate() == null) {
			tc.addError("Не задана дата.");
		}

		if (tc.getErrors().size() > 0)
			return true;
		else
			return false;
	}

	private void callCondition(TsCostObject tc) throws Exception {
		// Fresh containers each call, so a refresh replaces the previous prefix map and set
		// instead of merging into them.
		HashMap<String, List<TsCostData>> hm = new HashMap<String, List<TsCostData>>();
		HashSet<String> nomCodes = new HashSet<String>();

		initStarage(nomCodes, tc, hm);
		tc.setTsMap(hm);
		tc.setNomCodes(nomCodes);
	}

	private void initStarage(HashSet<String> nomCodes, TsCostObject tc,
			HashMap<String, List<TsCostData>> hm) {
		String tmp;
		// Prefixes run from the full code down to four characters, e.g. "8471300000" yields 7
		// keys, "8471300000" through "8471". A code of 2 or 3 characters passes validation but
		// adds no keys.
		for (int i = tc.getNomenclature().length(); i >= 4; i--) {
			tmp = tc.getNomenclature().substring(0, i);
			nomCodes.add(tmp);
			hm.put(tmp, null);
		}
	}
	
	
	
	
	private void initStorageUser(HashSet<String> nomCodes, TsCostObject tc,
			HashMap<String, List<UserTsCostData>> hm) {
		String tmp;
		// Same prefixes as initStarage. The null values mean the first goods item with a matching
		// code creates its list.
		for (int i = tc.getNomenclature().length(); i >= 4; i--) {
			tmp = tc.getNomenclature().substring(0, i);
			nomCodes.add(tmp);
			hm.put(tmp, null);
		}
	}
	
	private void analyzeConditionUser(TsCostObject tc, List<SvhGoods> list) throws Exception {
		
		
		
		List<UserTsCostData> tsList = null;
		
		HashMap<String, List<UserTsCostData>> hm = new HashMap<String, List<UserTsCostData>>();
		HashSet<String> nomCodes = new HashSet<String>();
		initStorageUser(nomCodes, tc, hm);
		
		
		
		// Goods are keyed by their own code, so codes outside the prefix set also get lists. Each
		// new list clears the user empty flag, but an empty goods list leaves it true.
		for (SvhGoods goods : list) {
			tsList = hm.get( goods.getGCode());
			
			if (tsList == null ) {
				tsList = new ArrayList<UserTsCostData>();
				hm.put( goods.getGCode(), tsList );
				tc.setEmptyUserTsCost(false);
			}
			
			// Cost, both dates and party volume are dereferenced directly, so each must be
			// non-null for every goods item.
			UserTsCostData ts =
					new UserTsCostData(
									727
									, goods.getGCode()
									,goods.getGDescription()
									,goods.getGCost().doubleValue()
									,goods.getGDOn().getTime()
									,goods.getGDOff().getTime()
									,goods.getGCurrencyAlpha3()
									,goods.getGCountryAlpha2()
									,goods.getGVolParty().doubleValue()
									,goods.getGUnitCode()
									,goods.getGUnitShort() );
			
			
			// Duplicates are detected through UserTsCostData.equals, so equal entries from
			// repeated goods appear once.
			if (!tsList.contains(ts)) 
				tsList.add(ts);
		}
		
		// Prefix keys with no matching goods stay in the map with null values.
		tc.setUserTsMap(hm);
		
	}
	

}

/*
 * Checks a declaration's goods against reference prices from the PriceValidator web service and
 * reports the outcome as a JSON status in the session. The declaration is loaded by type name and
 * id. Only wares whose privilege4 code is "НУ" are sent to the service, as code and country pairs
 * for the global request date. Answers are indexed by code and then country. For each matched
 * ware, the customs cost is converted to USD per unit, or per kilogram when the unit is "КГ", and
 * compared with the service's cost. The method returns early on the first ware missing required
 * data, or when the service call fails.
 */
package com.torvaren.customs.tscost.activity;

import com.privonor.pricevalidator.ws.GoodsDto;
import com.privonor.pricevalidator.ws.PriceValidator;
import com.privonor.pricevalidator.ws.SvhGoods;
import com.privonor.pricevalidator.ws.impl.PriceValidatorLocator;
import com.torvaren.customs.control.utils.EqualsProcedures;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.sdicons.json.model.JSONObject;
import com.sdicons.json.model.JSONString;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.client.Stub;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;

public class ValidateBeforeExport implements Activity {

	@Override
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response,
			Parameters param) throws Exception {

		TypeFactory fac = ctx.getTypeFactory();
		String iid = param.getParameterValue("iid");
		String typeName = param.getParameterValue("typeName");
		Type clazz = fac.getType(typeName);
		// A non-numeric iid throws before any result is stored.
		Instance declaration = clazz.getInstance(Long.parseLong(iid));

		JSONObject result = new JSONObject();
		result.getValue().put("status", new JSONString("5"));
		// Stored before any check, so every path leaves a result; later puts change this same
		// object, whose initial status "5" stays unless overwritten.
		ctx.putSessionObject("result", result);

		
		if ("72".equals(Util.get(declaration, "BorderTransport.code")))
			return;
		
		
		Double curUSD = (Double) Util.get(declaration,
				"currencyExchangeUSD.currency");
		// A missing or zero rate goes to status "1", and this check also keeps the rate division
		// below from dividing by zero.
		if (curUSD != null && curUSD != 0) {
			Collection<Instance> wares = Util.getCollection(declaration,
					"wares");
			List<Instance> allWares = new ArrayList<Instance>();
			List<GoodsDto> goodsList = new ArrayList<GoodsDto>();
			String nomenclatureCode;
			String countryCode;
			
			// allWares and goodsList are filled together, so they hold the same wares in the same
			// order.
			for (Iterator<Instance> it = wares.iterator(); it.hasNext();) {
				Instance ware = (Instance) it.next();
				if ("НУ".equals(Util.get(ware, "privilege4.code"))) {
					nomenclatureCode = (String) Util.get(ware,
							"nomenclature.code");
					countryCode = (String) Util.get(ware, "country.alpha2");
					goodsList.add(new GoodsDto(nomenclatureCode, countryCode));
					allWares.add(ware);				
				}
			}

			// Username and password are set on the stub before the call, because the service is
			// reached through this port.
			PriceValidatorLocator locator = new PriceValidatorLocator();
			PriceValidator validator = locator.getDeclarantServiceImplPort();

			 ((Stub)
			 validator)._setProperty("javax.xml.rpc.security.auth.username",
			 "declarant");
			 ((Stub)
			 validator)._setProperty("javax.xml.rpc.security.auth.password",
			 "PASSWORD_PLACEHOLDER");

			Calendar calendar = Calendar.getInstance();
			Date date = Util.getGlobalDate(request);
			calendar.setTime(date);

			SvhGoods[] svhGoods;
			BigDecimal dirtyRes;		
			Map<String, Map<String, SvhGoods>> map = new HashMap<String, Map<String, SvhGoods>>();
			
			// With no qualifying wares no call is made and the status stays "5".
			if (!goodsList.isEmpty()) {
				svhGoods = null;
				// Any exception from the service is printed and reported as status "6".
				try{
				svhGoods = validator.getInfo(
						goodsList.toArray(new GoodsDto[goodsList.size()]),
						calendar);
				} catch (Exception ex) {
					ex.printStackTrace();
					result.getValue().put("status", new JSONString("6"));
					return;				
				}
				if (svhGoods != null) {
					Map<String, SvhGoods> innerMap; 
					// Only the first answer for each code and country pair is kept; later
					// duplicates are ignored.
					for (SvhGoods goods : svhGoods) {
						if (!map.containsKey(goods.getGCode())) {
							innerMap = new HashMap<String, SvhGoods>();
							innerMap.put(goods.getGCountryAlpha2(), goods);
							map.put(goods.getGCode(), innerMap);
						} else {
							innerMap = map.get(goods.getGCode());						
							if (!innerMap.containsKey(goods.getGCountryAlpha2())) {
								innerMap.put(goods.getGCountryAlpha2(), goods);
							}
						}
					}								

					StringBuilder wareNum = new StringBuilder();
					for (Instance ware : allWares) {
						if (EqualsProcedures.isExistsAtLeastOneValue(ware, "nomenclature.code", new String[] {"4907003000","7118900000"})) {
							//игнорируем ТН ВЭД 4907003000 и 7118900000
							continue;
						}						
						nomenclatureCode = (String) Util.get(ware,
								"nomenclature.code");						
						// Wares with no answer for their exact code and country are skipped
						// without changing the status.
						if (map.containsKey(nomenclatureCode)) {
							countryCode = (String) Util.get(ware,
									"country.alpha2");
							innerMap = map.get(nomenclatureCode);
							if (innerMap.containsKey(countryCode)) {
								Double customCost = (Double) Util.get(ware, "customCost");
							// A missing customs cost stops the check with status "2" and that
							// ware's index.
							if (customCost == null) {
								result.getValue().put("status", new JSONString("2"));
								result.getValue().put("wareNum", new JSONString(Short.toString(((Short) Util.get(ware,"wareIndex")).shortValue())));
								return;
							} else {							
								SvhGoods good = innerMap.get(countryCode);
								String unitShort = good.getGUnitShort();
									if (unitShort != null) {
										unitShort = unitShort.trim();
									}
									// A null unit name counts as not "КГ", so such wares need a
									// non-zero unitAmount or get status "7".
									if (!"КГ".equalsIgnoreCase(unitShort)) {
										Double unitAmount = (Double) Util.get(ware,"unitAmount");
										if (unitAmount == null || unitAmount == 0) {
											result.getValue().put("status", new JSONString("7"));
											result.getValue().put("wareNum", new JSONString(Short.toString(((Short) Util.get(ware,"wareIndex")).shortValue())));
											return;
										}
									}
									Double netWeight = (Double) Util.get(ware, "netWeight");

									// Weight-based wares need a non-zero net weight, otherwise
									// status "4".
									if ("КГ".equalsIgnoreCase(unitShort)
											&& (netWeight == null || netWeight == 0)) {
										result.getValue().put("status", new JSONString("4"));
										result.getValue().put("wareNum", new JSONString(Short.toString(((Short) Util.get(ware,"wareIndex")).shortValue())));
										return;
									}
									// The Doubles are converted through their string form, so the
									// BigDecimal gets their printed decimal value. Then come the
									// rate division (scale 10, half-up) and the quantity division
									// (currency scale, truncated). Example: cost 7500 and rate 75
									// give 100; net weight 40 at scale 2 gives 2.50.
									dirtyRes = new BigDecimal(new StringBuilder().append(customCost).toString());
									dirtyRes = dirtyRes.divide(
									new BigDecimal(new StringBuilder().append(curUSD).toString()), 10,	BigDecimal.ROUND_HALF_UP);
									if (!"КГ".equalsIgnoreCase(unitShort)) {
										Double unitAmount = (Double) Util.get(ware, "unitAmount");
										dirtyRes = dirtyRes.divide(new BigDecimal(new StringBuilder().append(unitAmount).toString()),
										CurrencyUtil.getDefaultCurrencyScale(declaration), BigDecimal.ROUND_DOWN);
									} else {
										dirtyRes = dirtyRes.divide(new BigDecimal(new StringBuilder().append(netWeight).toString()),
										CurrencyUtil.getDefaultCurrencyScale(declaration), BigDecimal.ROUND_DOWN);
									}

									// The loop goes on after a match, so every underpriced ware's
									// index joins the comma-separated list. A later ware missing
									// data still returns with its own status and index.
									if (dirtyRes.compareTo(good.getGCost()) < 0) {

										if (wareNum.length() == 0) {
											wareNum.append((Short) Util.get(ware, "wareIndex"));
										} else {
											wareNum.append(new StringBuilder(", ").append((Short) Util.get(ware, "wareIndex")).toString());
										}
										result.getValue().put("status", new JSONString("3"));
										result.getValue().put("wareNum", new JSONString(wareNum.toString()));
									}
								}
							}
						}
					}				
				}
				// Reached after all wares; the status is "3" if any ware was below its reference
				// cost, otherwise still "5".
				return;
			}
			return;
		} else
		{
			result.getValue().put("status", new JSONString("1"));
		}
		
	}
}

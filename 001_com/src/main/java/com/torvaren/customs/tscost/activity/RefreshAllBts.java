/*
 * Sends the declaration's goods items that carry one specific privilege4 code to a remote price
 * validation service and stores its answers in the session. All code and country pairs go out in
 * one getInfo call, together with the global date as a Calendar. The returned items are kept as a
 * list under svhGoods and, grouped by goods code and then by country, under mapSvhGoods.
 */
package com.torvaren.customs.tscost.activity;

import com.privonor.pricevalidator.ws.GoodsDto;
import com.privonor.pricevalidator.ws.PriceValidator;
import com.privonor.pricevalidator.ws.SvhGoods;
import com.privonor.pricevalidator.ws.impl.PriceValidatorLocator;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis.client.Stub;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class RefreshAllBts implements Activity {

	/**
	 * mapSvhGoods is replaced on every call and is empty when no item qualifies or the service
	 * returns null. svhGoods is replaced only when the service returns an array.
	 */
	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		//Получение декларации из сессии
		Form declForm = (Form) ctx.getParent().getSessionObject("_form");
		Instance declaration = declForm.getInstance();
		Date date = Util.getGlobalDate(request);
		//Инстанции товаров
		Collection<Instance> wares = (Collection<Instance>) Util.get(declaration, "wares");
		//Подключение к серверу проверки товаров
		PriceValidatorLocator locator = new PriceValidatorLocator();
		PriceValidator validator = locator.getDeclarantServiceImplPort();
		//Задаём имя пользователя и пароль для проверки товаров по коду и стране
		((Stub) validator)._setProperty(Stub.USERNAME_PROPERTY, "declarant");
		((Stub) validator)._setProperty(Stub.PASSWORD_PROPERTY, "PASSWORD_PLACEHOLDER");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		List<GoodsDto> goodsList = new ArrayList<GoodsDto>();
		for (Instance ware : wares) {
			String nomenclatureCode = (String) Util.get(ware, "nomenclature.code");
			//Проверяются только товары с кодом льготы "НУ"
			if ("НУ".equals(Util.get(ware, "privilege4.code"))) {
				// The code and country are passed exactly as read, null values included.
				goodsList.add(new GoodsDto(nomenclatureCode, (String) Util.get(ware, "country.alpha2")));
			}
		}
		//Результаты проверки группируются по коду товара и стране
		Map<String, Map<String, SvhGoods>> map = new HashMap<String, Map<String, SvhGoods>>();
		if (!goodsList.isEmpty()) {
			SvhGoods[] svhGoods = validator.getInfo(goodsList.toArray(new GoodsDto[goodsList.size()]), calendar);
			if (svhGoods != null) {
				List<SvhGoods> list = new ArrayList<SvhGoods>(Arrays.asList(svhGoods));
				// When the service returns several entries for the same code and country, the map
				// keeps the first one while the list keeps them all.
				for (SvhGoods goods : svhGoods) {
					if (!map.containsKey(goods.getGCode())) {
						Map<String, SvhGoods> innerMap = new HashMap<String, SvhGoods>();
						innerMap.put(goods.getGCountryAlpha2(), goods);
						map.put(goods.getGCode(), innerMap);
					} else {
						Map<String, SvhGoods> innerMap = map.get(goods.getGCode());
						if (!innerMap.containsKey(goods.getGCountryAlpha2())) {
							innerMap.put(goods.getGCountryAlpha2(), goods);
						}
					}
				}
				ctx.putSessionObject("svhGoods", list);
			}
		}
		ctx.putSessionObject("mapSvhGoods", map);
	}

}

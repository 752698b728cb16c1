/*
 * Converts declaration instances that the user picked into instances of another declaration type,
 * over two requests that share the session object "_types_to_convert_". The "choose" action
 * collects the picked instances from the current filter page into that session object and
 * publishes a package tree from which the target type is chosen. Every other action reads that
 * collection, copies each instance into a new instance of the requested type through
 * TypeConverter, and applies numbering, key, user, dates, currency and type-specific adjustments.
 * It then logs the result and replaces the session collection with the converted instances, so
 * "choose" must run before a conversion can do anything.
 */
package com.torvaren.customs.convert.activity;

import com.torvaren.customs.common.payments.DefineDirection;
import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetCurrentExchange;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.user.log.ConvertDecLogger;
import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.Package;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.SurchargeUtil;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * Преобразование одного типа в другой
 *
 */
public class ConvertTypes implements Activity {

	/**
	 * Compares the instance id, in its string form, with each requested id and returns true at the
	 * first match; an empty array gives false.
	 */
	protected Boolean hasInstance(String [] iid, Instance instance){
		Long id = instance.id();
		for(String _id : iid){
			if(_id.equals(id.toString())){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only an "action" parameter exactly equal to "choose" selects the first step; a missing or
	 * any other value runs the conversion.
	 */
	public void process(Context ctx, ActionMapping mapping,
			HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		String action = request.getParameter("action");
		
		if(action != null && action.equals("choose")){
			choose(ctx, request, param);
		}else{
			convert(ctx, request, param);			
		}
	}

	/**
	 * Преобразоание
	 * 
	 *  @param ctx - контекст исполнения
	 *  @param request - запрос
	 *  @param param - параметры
	 * @throws Exception 
	 */
	@SuppressWarnings({ "unchecked" })
	protected void convert(Context ctx, HttpServletRequest request, Parameters param) throws Exception {
		// The conversion runs only when "typeName" is given, the session collection exists and the
		// type factory resolves the code; otherwise it returns without touching the session.
		String code = request.getParameter("typeName");
		if(code != null){
			CollectionForm types = (CollectionForm)ctx.getSessionObject("_types_to_convert_");
			if(types != null){
				
				Type toType = ctx.getTypeFactory().getType(code);
				if(toType != null){
					// Collects the converted instances in source order; it replaces the session
					// collection after the loop.
					List<Instance> list = new LinkedList<Instance>();
					for(Instance from : types.getCollection()){
						Instance to = toType.newInstance();
						
						
						
						// Both values are read from the same parameters on every pass, so they are
						// identical for each converted instance.
						boolean isFullCopy = param.getParameterValue("_makeFullCopy") != null;
						// The ware selection is given as a text such as "1-3,7", which parseRange
						// turns into ["1","2","3","7"].
						List<String> selectedWares = parseRange(param.getParameterValue("wind"));
						
						//Для формирования множеств товаров ДТ
						Set<Short> set = types.getCollection().size() == 1 ? collect(selectedWares):null;
						TypeConverter converter = new TypeConverter(from, to,
								false, isFullCopy, set);
						
						
						//преобразование полей типа ДТ
						Instance instance = converter.convertTypes(request, from, to);
	
						converter.store();

						//установка рег. номера декларации
						Form user = (Form)request.getSession().getAttribute("_user");
						SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
						Map<String, String> map  = (Map<String, String>)request.getSession().getAttribute("_settings_value_");
						SetRegistrationNumber.set(instance, map);
						
						//генерация кода декларации			
						SetUniqueKey.set(instance);			    				

						//устанавливаем код пользователя				
						SetUserID.set(instance, user.getInstance());			

						// Only these two types get the current date on the field "CurrencyDate";
						// every other type uses the default overload.
						if(Util.instanceOf(instance, "Dts2Declaration") || Util.instanceOf(instance, "Dcc1Declaration")){
							SetCurrentDate.set(instance, "CurrencyDate");
						}else{
							SetCurrentDate.set(instance);	
						}				

						//если ДТ - устанавливаем дату курса валюты
						if(Util.instanceOf(to, "DTDeclaration")){ 
							// For this target type the default currency and the EUR rate follow
							// the target's declarationDate, and the rate date and both equal-flags
							// are then cleared.
							SetDefaultCurrency.set(to, (Date)Util.get(to, "declarationDate"));
							SetCurrentExchange.setExchangeEUROnDeclDate(to, (Date)Util.get(to, "declarationDate"));
							Util.set(to,null, "applyRateDate");
							Util.set(to,null, "senderDeclarantEqualFlag");
							Util.set(to,null, "recipientDeclarantEqualFlag");
							
						}	
						
						if(Util.instanceOf(to, "STDeclaration")){
							//очистка полей "Код акциза"{exciseCount}
							Collection<Instance> waresFrom = (Collection<Instance>)Util.get(from, "wares");
							Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");
							
							Iterator<Instance> itWaresTo = waresTo.iterator();
							// The target ware iterator advances only for source wares that pass
							// the filter. This relies on the target holding the selected wares in
							// the same order and number, otherwise next() throws
							// NoSuchElementException.
							for(Instance ware : waresFrom){
								if(set == null || set.contains(Util.get(ware, "wareIndex"))){
									Instance wareTo = itWaresTo.next();
									// The excise count is cleared unless both source and target
									// are import; when both are import and a full copy is asked,
									// the three excise fields are copied instead.
									if(!(DefineDirection.isImport(to.getType(), to) && DefineDirection.isImport(from.getType(), from))){
										Util.set(wareTo, null, "exciseCount");
									}else
									if(isFullCopy){
										Util.set(wareTo, Util.get(ware, "signOfExciseGoods"), "signOfExciseGoods");
										Util.set(wareTo, Util.get(ware, "nomenclatureExciseGoods"), "nomenclatureExciseGoods");
										Util.set(wareTo, Util.get(ware, "dateOfExciseGoods"), "dateOfExciseGoods");
									}
								}
							}
							
														
							//заведение графы 10 и 17 соответственно, в зависимости от направления перевозки
							if((DefineDirection.isImport(instance.getType(), instance) && !DefineDirection.isImport(from.getType(), from)) ||
								(!DefineDirection.isImport(instance.getType(), instance) && DefineDirection.isImport(from.getType(), from))
									){	
								
								setgr1017(instance);
							}
													
							
							
						}
						
						//поправки для преобразования в 4053
												
						boolean is4053 = param.getParameterValue("is4053") != null;
						
		
						// In this mode the mode codes are written on all wares, the temporary
						// import date is set and surcharges are filled for the selected wares.
						// With a full copy, applyRateDate is restored from the source after the
						// declaration branch above cleared it.
						if(is4053){    
								set4053(instance);
								//поставить текущую дату на ТДИ
								SetCurrentDate.setTempImportDate(from, to);				
								SurchargeUtil.fillSurcharges(ctx, from, instance, set);
																						
								if(isFullCopy){
									Util.set(to, Util.get(from, "declarationDate"), "applyRateDate");
								} 
							}
						
						
						//если конвертируется кдт устанавливать остальные на 0 (без задолженностей и пени)
						if(Util.instanceOf(to, "KDTDeclaration")){    							
							// Both steps depend on the "convertGB" flag; setG47 fills payments per
							// ware first, then setGB rebuilds the calculation details.
							setG47(from, to, set, param.getParameterValue("convertGB") != null);
							setGB(from, to, param.getParameterValue("convertGB") != null);				
						}
						
						
						//В зависимости от типов декларанта исходной и новой декларации очистка полей декларанта
						if((Util.instanceOf(from, "DTUSUL") || Util.instanceOf(from, "DTEDUSUL")) && (Util.instanceOf(to, "DTUSFL") || Util.instanceOf(to, "DTEDUSFL")) ){													    		
							//поля таб. Declarant
							Util.set(to, null, "declarant.name");	        
							Util.set(to, null, "declarant.code");
							Util.set(to, null, "declarant.postalCode");
							Util.set(to, null, "declarant.region");
							Util.set(to, null, "declarant.city");
							Util.set(to, null, "declarant.streetHouse");
							//поля таб. DeclarantOrgRegCountryCode
							Util.set(to, null, "declarantOrgRegCountryCode.alpha2");
							Util.set(to, null, "declarantOrgRegCountryCode.short");
							Util.set(to, null, "declarantOrgRegCountryCode.code");
							//поля таб. DeclarantBranch
							Util.set(to, null, "declarantBranch.name");
							Util.set(to, null, "declarantBranch.code");
							Util.set(to, null, "declarantBranch.postalCode");
							Util.set(to, null, "declarantBranch.region");
							Util.set(to, null, "declarantBranch.city");
							Util.set(to, null, "declarantBranch.streetHouse");
							//поля таб. DeclarantOrgBranchCountry
							Util.set(to, null, "declarantOrgBranchCountry.alpha2");
							Util.set(to, null, "declarantOrgBranchCountry.short");
							Util.set(to, null, "declarantOrgBranchCountry.code");
							
						}else if((Util.instanceOf(from, "DTUSFL") || Util.instanceOf(from, "DTEDUSFL"))  && (Util.instanceOf(to, "DTUSUL") || Util.instanceOf(to, "DTEDUSUL"))){
							//DeclarantIdentityCard
							Util.set(to, null, "declarantIdentityCard.code");
							Util.set(to, null, "declarantIdCard.number");
							Util.set(to, null, "declarantIdCard.dateOfGrant");
							Util.set(to, null, "declarantIdCard.FIO");
							Util.set(to, null, "declarantIdCard.numberRB");
							Util.set(to, null, "declarantIdCard.postalCode");
							Util.set(to, null, "declarantIdCard.region");
							Util.set(to, null, "declarantIdCard.city");
							Util.set(to, null, "declarantIdCard.streetHouse");
							//DeclarantIdCardRegCountry
							Util.set(to, null, "declarantIdCardRegCountry.alpha2");
							Util.set(to, null, "declarantIdCardRegCountry.short");
							Util.set(to, null, "declarantIdCardRegCountry.code");				
							
						}			
						
						//если не полная копия, проставить курс валют на дату декларации
						if(!isFullCopy){
							// This runs after all the type-specific steps, so without a full copy
							// the rate always follows the final declarationDate.
							SetCurrentExchange.set(to, (Date)Util.get(to, "declarationDate"));						
						}
						
						//запись преобразуемой декларации в журнал
		    			 new WareMysticismLogging().saveLog(request, to, "convertDeclaration" +(is4053?"4053":""));
						list.add(instance);
						
					}
					// Replacing the session collection makes later requests see the converted
					// instances, typed as toType, instead of the sources.
					ctx.putSessionObject("_types_to_convert_", new CollectionForm(list, toType));
					
					//лог регистрации преобразования ДТ
					Form userForm = (Form)request.getSession().getAttribute("_user");
					// Logs the whole result list once, after every instance has been converted.
					ConvertDecLogger.log(list, userForm); 
										
				}
			}
		}
	}

	/**
	 * Выбор класса преобразования
	 * 
	 * @param ctx - контекст исполнения
	 * @param request - запрос
	 * @param param - параметры
	 * @throws CloneNotSupportedException 
	 */
	@SuppressWarnings("unchecked")
	protected void choose(Context ctx, HttpServletRequest request, Parameters param) throws CloneNotSupportedException {
		// Without any "iid" values nothing is selected and the session is left as it was.
		String [] iid = (String[]) param.getParameterValues("iid");
		if(iid != null){
			List<Instance> selected = new ArrayList<Instance>();
			
			Filter filter = (Filter)ctx.getSessionObject("_form");
			// Only instances on the filter's current page are examined, so a selected id that is
			// not on that page is ignored.
			filter.init();
			Type type = null;
			while(filter.hasNextOnPage()){
				filter.nextOnPage();
				Instance instance = filter.getInstance();
				
				if(hasInstance(iid, instance)){
					selected.add(instance);
					// The collection type comes from the last match; if nothing matched, the form
					// holds an empty list and a null type.
					type = instance.getType();
				}
			}
			
			CollectionForm form = new CollectionForm(selected, type);
			ctx.putSessionObject("_types_to_convert_", form);
			
			String code = request.getParameter("code");
			// Code "7" is the same code for which getPackage returns the "КДТ" subtree.
			ctx.putObject("isKDT", "7".equals(code));
			
			boolean is4053 = param.getParameterValue("is4053") != null;
			ctx.putObject("is4053", is4053);
			
			Package pkg = getPackage(code, is4053);
			ctx.putObject("data", pkg);
		}
	}

	/**
	 * Возвращает выборку
	 * 
	 * @param code
	 * @return
	 * @throws CloneNotSupportedException 
	 */
	private Package getPackage(String code, boolean is4053) throws CloneNotSupportedException {
		// The 4053 flag takes precedence over the code and builds a new package from two subtrees.
		// Otherwise each code from "1" to "9" picks a named subtree of the root and works on a
		// clone of it, so only the clone gets new children. Any other code returns null.
		Package pkg = null;
		
		Package root = Package.getRoot();
		if(is4053){
			pkg = new Package("\u0414T 40 53", null, null, null, null);
			
			Package parent = (Package)root.getChildByName("Декларация на товары").getChildByName("Импорт");
			addChildren(pkg, parent, "[ИМ 40] Выпуск для внутреннего потребления");	
			parent = (Package)root.getChildByName("Декларация на товары").getChildByName("Импорт (ЭД)");
			addChildren(pkg, parent, "[ЭД ИМ 40] Выпуск для внутреннего потребления");							
			
		}
		else
			if("1".equals(code)){
			pkg = (Package)root.getChildByName("ГТД");
			pkg = (Package) pkg.clone();
			
			Package parent = (Package)root.getChildByName("Электронное декларирование");
			
			// The separator entry reuses the clone's image and is added before the children from
			// the other subtree, so they are listed after it.
			Package pack = new Package("Электронное декларирование --------------------------", null, null, null, pkg.getImage());
			pkg.addChild(pack);
			
			addChildren(pkg, parent, "ГТД Экспорт"); 
			addChildren(pkg, parent, "Журнал ЭК Учета статистических деклараций");
			addChildren(pkg, parent, "Журнал ИМ Учета статистических деклараций");
			addChildren(pkg, parent, "Журнал 2 ИМ");
			addChildren(pkg, parent, "Журнал 3 ДО");
		}else
			if("2".equals(code)){
			pkg = (Package)root.getChildByName("ДТТ");
			pkg = (Package) pkg.clone();
			
			Package pack = new Package("Электронное декларирование --------------------------", null, null, null, pkg.getImage());
			pkg.addChild(pack);
			
			Package parent = (Package)root.getChildByName("Электронное декларирование");
			addChildren(pkg, parent, "ДТТ Экспорт"); 			
		}else
			if("3".equals(code)){
			pkg = (Package)root.getChildByName("Декларация на товары");
			pkg = (Package) pkg.clone();
		}
			else
				if("4".equals(code)){
					pkg = (Package)root.getChildByName("ЭПИ / ТД");
					pkg = (Package) pkg.clone();
				}
			else
				if("5".equals(code)){
					pkg = (Package)root.getChildByName("ДТС-1");
					pkg = (Package) pkg.clone();
				}
			else
				if("6".equals(code)){
					pkg = (Package)root.getChildByName("Статистическая декларация");
					pkg = (Package) pkg.clone();
				}
			else
				if("7".equals(code)){
					pkg = (Package)root.getChildByName("КДТ");
					pkg = (Package) pkg.clone();
				}
			else
				if("8".equals(code)){
					pkg = (Package)root.getChildByName("Архив");
					// Code "8" goes two levels down the root, to a child of the "Архив" package.
					pkg = pkg.getChildByName("Утилизационный сбор (до 03.02.2016)");
					pkg = (Package) pkg.clone();
				}
				else
					if("9".equals(code)){
						pkg = (Package)root.getChildByName("Утилизационный сбор");
						pkg = (Package) pkg.clone();
					}
		
		return pkg;
	}

	/**
	 * Adds to root whatever the parent's lookup by name returns.
	 */
	private void addChildren(Package root, Package parent, String nameCh) {
		root.addChild(parent.getChildByName(nameCh));
	}
	
	
	/**
	 * Функция собирает множество, которое соответствует номерам товаров
	 * 
	 * @param iid
	 * @return
	 */
	private Set<Short> collect(List<String> iid){
		// A null list gives an empty set. Entries that are not numeric or lie outside the short
		// range are skipped silently, and duplicates collapse. Example: ["1","x","70000","1"]
		// gives {1}.
		Set<Short> set = new HashSet<Short>();
		
		if(iid == null)
			return set;
		
		for(String id : iid){
			try{
				set.add(Short.parseShort(id));
			}catch(NumberFormatException e){}
		}
		
		return set;
	}
	/**
	 * Проставление кода условия перемещения 40.53 товаров ДТ
	 */
	private void set4053(Instance declaration) {
		
		// Overwrites the main and preceding mode codes of every ware with "40" and "53".
		Collection<Instance> wares = (Collection<Instance>)Util.get(declaration, "wares");
				
		for(Instance ware : wares) {										
					Util.set(ware, "40", "MainCustomsModeCode.code");    
					Util.set(ware, "53", "PrecedingCustomsModeCode.code"); 										
				}
			
	}
	
	/**
	 * Для товаров меняет местами значения графы 10 и графы 17.
	 */
	private void setgr1017(Instance declaration) {
		
		Collection<Instance> wares = (Collection<Instance>)Util.get(declaration, "wares");
		
		

		// All eight values are read before any is written, so the exchange loses nothing. Example:
		// dispatch code A and destination code B become dispatch B and destination A.
		for(Instance ware : wares) {
			
			//Графа 10
			String gr10_1 =  (String)Util.get(ware, "DispatchCountry.alpha2");   									    		
			String gr10_2 =  (String)Util.get(ware, "DispatchCountry.short");						    	
			String gr10_3 =  (String)Util.get(ware, "DispatchCountry.code");
			String gr10_4 =  (String)Util.get(ware, "DispatchCountryRegion.code");
	       
			//Графа 17
			String gr17_1 =  (String) Util.get(ware, "DestinationCountry.alpha2");
			String gr17_2 =  (String)Util.get(ware, "DestinationCountry.short");
			String gr17_3 =  (String)Util.get(ware, "DestinationCountry.code");		
			String gr17_4 =  (String)Util.get(ware, "DestinationCountryRegion.code");
											
			//Графа 10	     															    	    														        														    				       
			Util.set(ware, gr10_1, "DestinationCountry.alpha2");
			Util.set(ware, gr10_2, "DestinationCountry.short");
			Util.set(ware, gr10_3, "DestinationCountry.code");
			Util.set(ware, gr10_4, "DestinationCountryRegion.code");
			
			
			//Графа 17														    														        														    				       
			Util.set(ware, gr17_1, "DispatchCountry.alpha2");
			Util.set(ware, gr17_2, "DispatchCountry.short");
			Util.set(ware, gr17_3, "DispatchCountry.code");
			Util.set(ware, gr17_4, "DispatchCountryRegion.code");	
		}
			
	}
		
	/**
	 * Пересоздание деталей расчета платежей с суммированием по коду платежа
	 * 
	 * @param from - тип из которого
	 * @param to - тип в который
	 */
	private void setGB(Instance from, Instance to , Boolean convertGB){
		
		// The existing target details are deleted and the collection cleared whatever the flag;
		// they are rebuilt and set back only when convertGB is true.
		Collection<Instance> cdTo = (Collection<Instance>)Util.get(to, "calculationDetalis");
		for(Instance c : cdTo) {
			c.delete();	
		}
		
		cdTo.clear();
		
		Collection<Instance> cdFrom = (Collection<Instance>)Util.get(from, "calculationDetalis");		
						
		List<Instance> list = new ArrayList<Instance>();
		List<String> codeSet = new LinkedList<String>();
		Short sortIndex = 1;
		if(convertGB){
			// Details are merged by payment code, and entries with a null or empty code are
			// skipped. The first occurrence of a code creates a detail with sortIndex 1, 2, …, and
			// a repeated code adds its sum to the earlier detail.
			for(Instance inFrom : cdFrom) {
				String code = (String)Util.get(inFrom, "payment.code");
				
				if(code != null && !code.equals("")){													
					Instance inTo = inFrom.getType().newInstance();
					
					// In the merge branch inTo is reassigned to the earlier detail found in list
					// that has the same code.
					if(codeSet.contains(code)){
						for(Iterator<Instance> it = list.iterator();it.hasNext();){
							inTo = it.next();
							if(code.equals(Util.get(inTo, "payment.code"))) break;
						}																	
						
						// Missing sums count as 0.0.
						Double sum = Util.get(inTo, "sum") == null ? 0.0 : (Double)Util.get(inTo, "sum");
						Double beforeSum = Util.get(inTo, "beforeSum") == null ? 0.0 : (Double)Util.get(inTo, "beforeSum");
						Double val = Util.get(inFrom, "sum") == null ? 0.0 : (Double)Util.get(inFrom, "sum");
								
						// The doubles pass through their string form, so BigDecimal uses their
						// decimal text. Example: 10.005 plus 5.0 gives 15.005, which rounds
						// HALF_UP to 15.01; the same amount is added to beforeSum.
						BigDecimal resSum = new BigDecimal(sum + "").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
						BigDecimal resBeforeSum = new BigDecimal(beforeSum + "").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
						Util.set(inTo, resSum.doubleValue(), "sum");
						Util.set(inTo, resBeforeSum.doubleValue(), "beforeSum");					
				}else{
					// A new detail takes the source sum unrounded for both sum and beforeSum, and
					// changedSum starts at zero.
					codeSet.add(code);
					
					Util.set(inTo, to, "declaration");
					Util.set(inTo, code, "payment.code");
					Util.set(inTo, Util.get(inFrom, "sum"), "sum");
					Util.set(inTo, Util.get(inFrom, "sum"), "beforeSum");
					Util.set(inTo, new Double(0), "changedSum");
					Util.set(inTo, sortIndex, "sortIndex");
					
					sortIndex++;
									
					list.add(inTo);											
				}							
											
					// This runs for new and merged details alike, so a merged detail is stored
					// again after each addition.
					inTo.store();																		            															
					}

			}		
		Util.set(to, list, "calculationDetalis");
		}
	}
	
	
	/**
	 * Обнуление значения задолженности по платежь и пени в зависимости от выбранного флага в форме преобразования
	 * 
	 * @param to - декларация, в которую преобразуется
	 */
	private void setG47(Instance from, Instance to, Set<Short> waresSet, Boolean convertGB){
				
		// Does nothing unless convertGB is set; wares are paired the same way as in the excise
		// step of convert.
		if(convertGB){
				      
			Collection<Instance> wares = (Collection<Instance>)Util.get(from, "wares");
			Collection<Instance> waresTo = (Collection<Instance>)Util.get(to, "wares");		
			Iterator<Instance> it = waresTo.iterator();
			for(Instance w : wares){
				if(waresSet == null || waresSet.contains(Util.get(w, "wareIndex"))){
					Instance wareTo = it.next();
					Collection<Instance> payments = (Collection<Instance>)Util.get(w, "payments");
					Collection<Instance> paymentsTo = (Collection<Instance>)Util.get(wareTo, "payments");
					Iterator<Instance> pIt = payments.iterator();
					Iterator<Instance> pItTo = paymentsTo.iterator();
					// Payments are paired by position and pairing stops at the shorter list. Each
					// target payment gets the source paymentSum as beforeSum and a zero
					// subtraction.
					for(;pIt.hasNext() && pItTo.hasNext();){
						Instance paymentFrom = pIt.next();
						Instance paymentTo = pItTo.next();
						Double sum = (Double)Util.get(paymentFrom, "paymentSum");
						Util.set(paymentTo, sum, "beforeSum");
						Util.set(paymentTo, new Double(0), "subtraction");
						paymentTo.store();
					}
				}
			}
		}    						
	}
	
	/**
	 * Парсинг строки на список значений
	 * 
	 * @param idxList
	 * @return
	 */
	private List<String> parseRange(String idxList){
		// A null text gives an empty list. Tokens without a hyphen are kept as they are and are
		// only validated later in collect.
		String [] temp = idxList != null ? idxList.split(",") : null;
		List<String> selectedWares = new LinkedList<String>();
		if(temp != null){
			for(String s: temp){
				if(s.contains("-")){
					// A range may be given in either order: "5-3" yields 3, 4 and 5. Tokens that
					// do not parse are dropped silently, such as "a-b" or "-5", whose first part
					// is empty.
					String [] range = s.split("-");
					try{
						Long first = Long.parseLong(range[0]);
						Long last = Long.parseLong(range[1]);					
						//номера товаров хранятся как Short, значения вне этого диапазона не используются
						long low = Math.max(Math.min(first, last), (long)Short.MIN_VALUE);
						long high = Math.min(Math.max(first, last), (long)Short.MAX_VALUE);
						for(long i = low; i <= high; ++i){
							selectedWares.add(Long.toString(i));
						}
					}catch(Exception e){}
				}else{
					selectedWares.add(s);
				}
			}
			
			return selectedWares;
		}
		
		return selectedWares;
	}
}

/*
 * Decides which valuation-method fields a ware may hold, based on the methodDutyCost.code value of
 * a session form, and clears the rest. Each is* check reads the code through pre and tests it
 * against a fixed set of codes. process applies the checks to the ware form in the current
 * context, while processInDecl applies them to every ware of a declaration form. An absent code
 * counts as empty, and empty passes all three checks, so nothing is cleared until a method is
 * chosen.
 */
package com.torvaren.customs.controls.dcc2;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

/**
 * Вспомогательный класс для работы с методом таможенной оценки DeclarationWare
 * 
 *
 */
public class Iz {


	/**
	 * With isParent true the form of ctx itself is read, and with false the form of its parent
	 * context. The one-argument checks pass false, so for them the code comes from the parent
	 * context's form.
	 */
	private static String pre(Context ctx, boolean isParent){
		Form form = (Form) (isParent ? ctx : ctx.getParent()).getSessionObject("_form");
		String code = (String) form.getValue("methodDutyCost.code");
		return code == null ? "" : code;
	}
	
	public static boolean is236(Context ctx, boolean isParent){
		String methodCode = pre(ctx, isParent);
		// Codes 1, 2, 3 and 6, or no code, allow the deal cost fields.
		if ( methodCode.equals("1") || methodCode.equals("2") || methodCode.equals("3") || methodCode.equals("6") || methodCode.equals("") )
			return true;
		return false;
	}
	public static boolean is236(Context ctx){
		return is236(ctx, false);
	}
	
	public static boolean is46(Context ctx, boolean isParent){
		String methodCode = pre(ctx, isParent);
		// Codes 1, 4 and 6, or no code, allow measureCostRub and countBatchB.
		if ( methodCode.equals("1") || methodCode.equals("4") || methodCode.equals("6") || methodCode.equals("") )
			return true;
		return false;
	}
	public static boolean is46(Context ctx){
		return is46(ctx, false);
	}
	
	public static boolean is56(Context ctx, boolean isParent){
		String methodCode = pre(ctx, isParent);
		// Codes 1, 5 and 6, or no code, allow totalWareCost and countBatchV; for example, code "4"
		// passes only is46, so the deal and ware-cost pairs are cleared.
		if ( methodCode.equals("1") || methodCode.equals("5") || methodCode.equals("6") || methodCode.equals("") )
			return true;
		return false;
	}
	public static boolean is56(Context ctx){
		return is56(ctx, false);
	}
	
	/**
	 * Очистка данных касательно выбранного метода таможенной оценки
	 * @param ctx
	 */
	public static void process(Context ctx){
		Form form = (Form) ctx.getSessionObject("_form");
		Instance ware = form.getInstance();
		// Each failing check nulls its pair of fields on the ware; this method does not call
		// store, unlike processInDecl.
		if ( !is236(ctx) ) {
			Util.set(ware, null, "dealCost");
			Util.set(ware, null, "dealCostRub");
		}
		if ( !is46(ctx) ) {
			Util.set(ware, null, "measureCostRub");
			Util.set(ware, null, "countBatchB");
		}
		if ( !is56(ctx) ) {
			Util.set(ware, null, "totalWareCost");
			Util.set(ware, null, "countBatchV");
		}
	}
	
	/**
	 * Пробросили окошку Декларации
	 * @param ctx
	 */
	public static void processInDecl(Context ctx){
		Form form = (Form) ctx.getSessionObject("_form");
		Instance dec = form.getInstance();
		Collection<Instance> wares = (Collection<Instance>) Util.get(dec, "wares");
		// The checks run once before the loop because every ware shares the declaration's method
		// code, which is read from this context's own form.
		boolean is236 = is236(ctx, true);
		boolean is46 = is46(ctx, true);
		boolean is56 = is56(ctx, true); 
		for(Instance ware : wares){
			if ( !is236 ) {
				Util.set(ware, null, "dealCost");
				Util.set(ware, null, "dealCostRub");
			}
			if ( !is46 ) {
				Util.set(ware, null, "measureCostRub");
				Util.set(ware, null, "countBatchB");
			}
			if ( !is56 ) {
				Util.set(ware, null, "totalWareCost");
				Util.set(ware, null, "countBatchV");
			}
			// Each ware is stored after its fields are cleared, so the nulls persist without the
			// ware form being opened.
			ware.store();
		}
		
	}
}

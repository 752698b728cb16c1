/*
 * After the form is updated from the request, recalculates a payment's paymentSum, and on
 * FccpDeclaration declarations also its subtraction. Missing unit, currency, mode and payment
 * currency codes are read as empty strings. The first matching formula of three is applied. The
 * results go to the client as one choice and are also stored on the payment instance.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.common.payments.ComputeSubstraction;
import com.torvaren.customs.controls.json.Choice;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

public class PaymentRateControl implements Control,PaymentConstants {

      public PaymentRateControl() {
      }

      public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response,  	Parameters param) throws Exception {
            JSONDefinition def = new JSONDefinition();
            Form form = (Form) ctx.getSessionObject("_form");
            form.update(param);
            Instance payment = form.getInstance();
            Instance dec = (Instance) Util.get( payment,"ware.declaration");
            Double rate = (Double) Util.get(payment,"rate");
            Double basis = (Double) Util.get(payment,"basis");
            String unit = Util.get(payment,"unit") == null ? "" :(String) Util.get(payment,"unit");
            String currency = Util.get(payment,"currency.code") == null ? "" :(String) Util.get(payment,"currency.code");
            String mode = Util.get(payment,"mode.code") == null ? "" :(String) Util.get(payment,"mode.code");
            String paymentCurrencyCode = Util.get(payment,"PaymentCurrencyCode.code") == null ? "" :(String) Util.get(payment,"PaymentCurrencyCode.code");
            // Runs only when there is a rate, a basis unless mode is "1010", and a non-empty unit
            // or currency; otherwise the reply is empty.
            if( rate != null && (basis != null || "1010".equals(mode) ) && (unit.length() != 0 || currency.length() != 0) ){
                Choice ch = new Choice();



                // When both currency codes are "840", the sum is rate times basis, with basis
                // rounded half-up to 2 places and the product not rescaled. Rate 0.5 and basis
                // 10.005 give 0.5 × 10.01 = 5.005.
                if("840".equals(paymentCurrencyCode) && "840".equals(currency)){
                    BigDecimal res = new BigDecimal(rate.toString());
                    if(basis != null){
                        res = res.multiply(new BigDecimal(basis.toString()).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                    Double paymentSum = new Double(res.doubleValue());
                    Util.set(payment, paymentSum, "paymentSum");
                    ch.add("paymentSum", "", paymentSum, 0);
                }else if("%".equals(unit)){
                    if(basis != null){
                    BigDecimal res = new BigDecimal(String.valueOf(basis)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    res = res.multiply(new BigDecimal(rate.doubleValue())).divide(new BigDecimal("100"));
                    res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
                    Double paymentSum = new Double(res.doubleValue());
                    Util.set(payment, paymentSum, "paymentSum");
                    ch.add("paymentSum", "", paymentSum, 0);
                    }
                }else if(currency.length() > 0){
                    Double currencyRate = null;
                    if("978".equals(currency)){
                        currencyRate = (Double) Util.get(dec, "currencyExchangeEUR.currency");
                    }else if("840".equals(currency)){
                        currencyRate = (Double) Util.get(dec, "currencyExchangeUSD.currency");
                    }

                    if( currencyRate == null ){
                        currencyRate = new Double(1D);
                    }
                    BigDecimal res = new BigDecimal(rate.toString());
                    if(basis != null){
                        res = res.multiply(new BigDecimal(basis.toString()).setScale(2, BigDecimal.ROUND_HALF_UP));
                    }
                    // Rate × basis × exchange rate, rounded to the declaration's currency scale:
                    // rate 2, basis 100 and exchange rate 90.5 give 18100.
                    res = res.multiply(new BigDecimal(currencyRate.toString()));
                    res = res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP);
                    Double paymentSum = new Double(res.doubleValue());
                    Util.set(payment, paymentSum, "paymentSum");
                    ch.add("paymentSum", "", paymentSum, 0);
                }


                /**
                 * Пересчитываем вычет (subtraction) и обновляем совпадающую сумму в ware.calculationDetalis
                 */
                if (Util.instanceOf(dec, "FccpDeclaration")) {
                    // Read before ComputeSubstraction.compute replaces it, so the calculation
                    // detail holding the old amount can still be found.
                    Double oldSubtraction = (Double) Util.get(payment, "subtraction");
                    ComputeSubstraction.compute(payment);
                    Double newSubtraction = (Double) Util.get(payment, "subtraction");
                    ch.add("subtraction", "", newSubtraction, 0);

                    Collection<Instance> wareCal = (Collection<Instance>)Util.get(payment,"ware.calculationDetalis");
                        if (wareCal != null && wareCal.size() > 0) {
                            // Only the first detail whose sum equals the old subtraction exactly
                            // is changed; when there is no old subtraction, none is changed.
                            for (Instance in : wareCal) {
                                Double sum1 = (Double) Util.get(in, "sum");
                                if (Util.isEquals(payment,"mode.code",mode) && sum1 != null && oldSubtraction != null && sum1.doubleValue() == oldSubtraction.doubleValue()) {
                                    Util.set(in, newSubtraction, "sum");
                                    break;
                                }
                            }

                        }

                }

                // The choice is added even when no branch set a value, for example a percent unit
                // without a basis.
                def.addChoice(ch);


            }
            return def;
      }

}

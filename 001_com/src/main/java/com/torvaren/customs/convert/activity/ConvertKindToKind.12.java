package com.torvaren.customs.convert.activity;

import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.configurator.Instance;
import org.configurator.type.PredictableType;

public class ConvertKindToKind implements Activity {

    /**
     * Execution context
     */
    private Context ctx = null;

    private HttpServletRequest request = null;

    /**
     * Current user form
     */
    private Form user = null;

    /**
     * Fills a UT target instance from the source instance
     *
     * @param to      target instance
     * @param from    source instance
     * @param idxList selected ware indexes
     * @throws Exception
     */
    private void ut(Instance to, Instance from, String idxList) throws Exception {
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
        Map<String, String> map = (Map<String, String>) request.getSession().getAttribute("_settings_value_");
        SetRegistrationNumber.set(to, map);

        // очистка данных декларанта, не относящихся к ФЛ или ЮЛ
        if (Util.instanceOf(to, "DTUSFL") || Util.instanceOf(to, "DTEDUSFL")) {
            Util.set(to, (String) null, "declarant.name");
            Util.set(to, (String) null, "declarant.code");
            Util.set(to, (String) null, "declarant.postalCode");
            Util.set(to, (String) null, "declarant.region");
            Util.set(to, (String) null, "declarant.city");
            Util.set(to, (String) null, "declarant.streetHouse");

            Util.set(to, (String) null, "declarantOrgRegCountryCode.alpha2");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.short");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.code");


            Util.set(to, (String) null, "declarantBranch.name");
            Util.set(to, (String) null, "declarantBranch.code");
            Util.set(to, (String) null, "declarantBranch.postalCode");
            Util.set(to, (String) null, "declarantBranch.region");
            Util.set(to, (String) null, "declarantBranch.city");
            Util.set(to, (String) null, "declarantBranch.streetHouse");


            Util.set(to, (String) null, "declarantOrgBranchCountry.alpha2");
            Util.set(to, (String) null, "declarantOrgBranchCountry.short");
            Util.set(to, (String) null, "declarantOrgRegCountryCode.code");
        } else if (Util.instanceOf(to, "DTUSUL") || Util.instanceOf(to, "DTEDUSUL")) {
            Util.set(to, (String) null, "declarantIdentityCard.code");

            Util.set(to, (String) null, "declarantIdCard.number");
            Util.set(to, (String) null, "declarantIdCard.dateOfGrant");
            Util.set(to, (String) null, "declarantIdCard.FIO");
            Util.set(to, (String) null, "declarantIdCard.numberRB");
            Util.set(to, (String) null, "declarantIdCard.postalCode");
            Util.set(to, (String) null, "declarantIdCard.region");
            Util.set(to, (String) null, "declarantIdCard.city");
            Util.set(to, (String) null, "declarantIdCard.streetHouse");

            Util.set(to, (String) null, "declarantIdCardRegCountry.alpha2");
            Util.set(to, (String) null, "declarantIdCardRegCountry.short");
            Util.set(to, (String) null, "declarantIdCardRegCountry.code");
        }

        List<String> selectedWares = parseRange(idxList);
        Set<Short> set = collect(selectedWares);

        Collection<Instance> waresFrom = Util.get(from, "wares");
        Collection<Instance> waresTo = Util.get(to, "wares");
        Iterator<Instance> it = waresTo.iterator();
        for (Instance w : waresFrom)
            if (set.contains(Util.get(w, "wareIndex"))) {
                Instance wareTo = it.next();

                Collection<Instance> autoInfo = Util.get(w, "DTAutoInfo");
                if (autoInfo != null && autoInfo.size() > 0) {
                    Instance auto = autoInfo.iterator().next();

                    Util.set(wareTo, Util.get(auto, "model"), "utAutoModel");
                    Util.set(wareTo, Util.get(auto, "originalModel"), "utAutoMark");
                    Util.set(wareTo, Util.get(auto, "vin"), "utAutoVin");

                    // объём двигателя: из сведений об авто, иначе из первого количества в единице "111"
                    Double engineVolume = null;
                    Integer engineVolumeInt = (Integer) Util.get(auto, "EngineVolumeQuanity");
                    if (engineVolumeInt != null) {
                        engineVolume = engineVolumeInt.doubleValue();
                    } else if ("111".equals(Util.get(w, "unit.code"))) {
                        engineVolume = (Double) Util.get(w, "quantity");
                    } else if ("111".equals(Util.get(w, "unitExcise.code"))) {
                        engineVolume = (Double) Util.get(w, "exciseQuantity");
                    } else if ("111".equals(Util.get(w, "unitDue.code"))) {
                        engineVolume = (Double) Util.get(w, "dueQuantity");
                    } else if ("111".equals(Util.get(w, "unitAdd.code"))) {
                        engineVolume = (Double) Util.get(w, "unitAmount");
                    }

                    if (engineVolume != null) {
                        Util.set(wareTo, engineVolume, "quantity");
                        Util.set(wareTo, "111", "unit.code");
                        Util.set(wareTo, "СМ3", "unit.short");
                    }
                }

                Double weight = (Double) Util.get(w, "netWeight");
                if (weight != null) {
                    BigDecimal fullWeight = BigDecimal.valueOf(weight).divide(new BigDecimal("1000"));
                    Util.set(wareTo, fullWeight.doubleValue(), "exciseQuantity");
                    Util.set(wareTo, "117", "unitExcise.code");
                    Util.set(wareTo, "ТПМ", "unitExcise.short");
                }
            }
    }

    /**
     * Fills a KDT target instance from the source instance
     *
     * @param to        target instance
     * @param from      source instance
     * @param idxList   selected ware indexes
     * @param iidDocs   selected calculation detail ids
     * @param convertGB "1" to convert calculation details and ware payments
     */
    private void kdt(Instance to, Instance from, String idxList, String iidDocs, String convertGB) throws Exception {
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);

        List<String> selectedDocs = parseRangeSigned(iidDocs);
        Set<Long> set = collectLong(selectedDocs);

        Date declarationDate = Util.get(to, "declarationDate");

        if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3"))
            SetDefaultCurrency.set(to, declarationDate);

        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");

        Util.set(to, Util.get(from, "filler.dateOfGrantOff"), "filler.dateOfGrantOff");
        Util.set(to, Util.get(from, "declarantRegistrationNumber"), "declarantRegistrationNumber");

        Util.set(to, Util.get(from, "declarantUeoCountry.alpha2"), "declarantUeoCountry.alpha2");
        Util.set(to, Util.get(from, "declarantUeoCountry.short"), "declarantUeoCountry.short");
        Util.set(to, Util.get(from, "declarantUeoCountry.code"), "declarantUeoCountry.code");

        if (set.size() > 0 || "1".equals(convertGB)) {
            Collection<Instance> cdFrom = Util.get(from, "calculationDetalis");
            Collection<Instance> cdTo = Util.get(to, "calculationDetalis");

            List<String> codeSet = new LinkedList<String>();
            Short sortIndex = (short) 1;

            for (Instance inFrom : cdFrom) {
                String code = Util.get(inFrom, "payment.code");
                if (code != null && !code.equals("")) {
                    Instance inTo = null;
                    if (codeSet.contains(code)) {
                        for (Iterator<Instance> it = cdTo.iterator(); it.hasNext();) {
                            inTo = it.next();
                            if (code.equals(Util.get(inTo, "payment.code"))) {
                                break;
                            }
                        }
                        Double sum = Util.get(inTo, "sum") == null ? 0 : (Double) Util.get(inTo, "sum");
                        Double beforeSum = Util.get(inTo, "beforeSum") == null ? 0 : (Double) Util.get(inTo, "beforeSum");
                        Double val = Util.get(inFrom, "sum") == null ? 0 : (Double) Util.get(inFrom, "sum");
                        BigDecimal resSum = new BigDecimal(sum+"").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
                        BigDecimal resBeforeSum = new BigDecimal(beforeSum+"").add(new BigDecimal(val + "")).setScale(2, RoundingMode.HALF_UP);
                        Util.set(inTo, resSum.doubleValue(), "sum");
                        Util.set(inTo, resBeforeSum.doubleValue(), "beforeSum");
                    } else {
                        codeSet.add(code);
                        PredictableType pt = (PredictableType) Util.getAttributeType(to.getType(), "calculationDetalis");
                        inTo = pt.newInstance();

                        Util.set(inTo, code, "payment.code");
                        Util.set(inTo, Util.get(inFrom, "sum"), "sum");
                        Util.set(inTo, Util.get(inFrom, "sum"), "beforeSum");
                        Util.set(inTo, Util.get(inFrom, "currency.code"), "beforeCurrency.code");
                        Util.set(inTo, Util.get(inFrom, "currency.code"), "currency.code");
                        Util.set(inTo, new Double(0.0), "changedSum");
                        Util.set(inTo, sortIndex, "sortIndex");
                        ++sortIndex;
                        cdTo.add(inTo);
                    }

                    if (set.contains(inFrom.id())) {
                        PredictableType pt = (PredictableType) Util.getAttributeType(inTo.getType(), "KDTPaymentDocument");
                        Instance docPrev = pt.newInstance();
                        Util.set(docPrev, Util.get(inFrom, "numberDoc"), "numberDoc");
                        Util.set(docPrev, Util.get(inFrom, "docDate"), "docDate");
                        Util.set(docPrev, Util.get(inFrom, "paymentDate"), "paymentDate");
                        Util.set(docPrev, Util.get(inFrom, "mode.code"), "mode.code");
                        if (Util.get(inFrom, "sum") != null) {
                            Util.set(docPrev, (((Double) Util.get(inFrom, "sum")) * -1.0), "sum");
                        }
                        Util.set(docPrev, Util.get(inFrom, "unp.code"), "unp.code");
                        Util.set(docPrev, Util.get(inFrom, "idNumberFL"), "idNumberFL");

                        Instance docNew = pt.newInstance();

                        Util.set(docNew, Util.get(inFrom, "paymentDate"), "paymentDate");
                        Util.set(docNew, Util.get(inFrom, "mode.code"), "mode.code");
                        Util.set(docNew, Util.get(inFrom, "sum"), "sum");
                        Util.set(docNew, Util.get(inFrom, "unp.code"), "unp.code");
                        Util.set(docNew, Util.get(inFrom, "idNumberFL"), "idNumberFL");

                        Collection<Instance> docs = (Collection<Instance>) Util.get(inTo, "KDTPaymentDocument");
                        Short sortIndex1 = Short.valueOf((docs.size() + ""));

                        Util.set(docPrev, ++sortIndex1, "sortIndex");
                        Util.set(docNew, ++sortIndex1, "sortIndex");

                        docs.add(docPrev);
                        docs.add(docNew);
                    }
                }
            }
        }

        List<String> selectedWares = parseRange(idxList);
        Set<Short> waresSet = collect(selectedWares);
        if ("1".equals(convertGB)) {
            Collection<Instance> wares = Util.<Collection<Instance>>get(from, "wares");
            Collection<Instance> waresTo = Util.<Collection<Instance>>get(to, "wares");
            Iterator<Instance> it = waresTo.iterator();
            for (Instance w : wares)
                if (waresSet.contains(Util.get(w, "wareIndex"))) {
                    Instance wareTo = it.next();
                    Collection<Instance> payments = Util.<Collection<Instance>>get(w, "payments");
                    Collection<Instance> paymentsTo = Util.<Collection<Instance>>get(wareTo, "payments");
                    Iterator<Instance> pIt = payments.iterator();
                    Iterator<Instance> pItTo = paymentsTo.iterator();
                    while (pIt.hasNext() && pItTo.hasNext()) {
                        Double sum = Util.<Double>get(pIt.next(), "paymentSum");
                        Util.<Double>set(pItTo.next(), sum, "beforeSum");
                    }
                }
        }

        // дата применения курса берётся из второй части регистрационного номера (ddMMyy)
        if (Util.<String>get(from, "regNumA") != null && Util.<String>get(from, "regNumA").indexOf("/") > 0) {
            String res = Util.<String>get(from, "regNumA");
            res = res.substring(res.indexOf("/") + 1);
            if (res.indexOf("/") == 6) {
                res = res.substring(0, 6);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                    Util.set(to, sdf.parse(res), "applyRateDate");
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (Util.instanceOf(from, "DTDeclaration")) {
            Collection<Instance> dpFrom = Util.<Collection<Instance>>get(from, "DTDelayPayments");
            List<String> dpCodeSet = new LinkedList<String>();

            for (Instance dp : dpFrom) {
                String code = Util.<String>get(dp, "PaymentMode.code");
                if (code != null && !code.equals("") && !dpCodeSet.contains(code)) {
                    dpCodeSet.add(code);
                }
            }
            Collections.sort(dpCodeSet);

            Util.set(to, StringUtils.join(dpCodeSet, ','), "DelayPaymentsList");
        }

        convertContactList(from, to, "filler", "DTContactList", "KDTContactList");
    }
}

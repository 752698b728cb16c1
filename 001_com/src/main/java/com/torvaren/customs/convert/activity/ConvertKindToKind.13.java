package com.torvaren.customs.convert.activity;

import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.type.PredictableType;

public class ConvertKindToKind implements Activity {

    private Context     ctx     = null;

    private HttpServletRequest         request = null;

    private Form        user    = null;

    private void kts(Instance to, Instance from, String idxList) throws Exception {
        defaultSet(to);
        SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
        Date declarationDate = (Date)Util.get(to, "DTdeclarationDate");
        if (Util.isEmptyOrNull(to, "CustCostCurrencyCode.alpha3")) SetDefaultCurrency.set(to, declarationDate);
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.code"), "fillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.alpha2"), "fillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "fillerIdentityCardCountry.short"), "fillerIdentityCardCountry.short");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.code"), "DTfillerIdentityCardCountry.code");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.alpha2"), "DTfillerIdentityCardCountry.alpha2");
        Util.set(to, Util.get(from, "DTfillerIdentityCardCountry.short"), "DTfillerIdentityCardCountry.short");
        Util.set(to, Util.get(from, "filler.dateOfGrantOff"), "filler.dateOfGrantOff");
        Util.set(to, Util.get(from, "declarantRegistrationNumber"), "declarantRegistrationNumber");
        Util.set(to, Util.get(from, "declarantUeoCountry.alpha2"), "declarantUeoCountry.alpha2");
        Util.set(to, Util.get(from, "declarantUeoCountry.short"), "declarantUeoCountry.short");
        Util.set(to, Util.get(from, "declarantUeoCountry.code"), "declarantUeoCountry.code");
        List<String> selectedWares = parseRange(idxList);
        Set<Short> selected = collect(selectedWares);
        Collection<Instance> wares = (Collection)Util.get(from, "wares");
        Collection<Instance> waresTo = (Collection)Util.get(to, "wares");
        Iterator<Instance> itTo = waresTo.iterator();
        BigDecimal delta = BigDecimal.ZERO;
        for (Instance ware: wares) {
            if (!selected.contains(Util.get(ware, "wareIndex"))) continue;
            Instance wareTo = itTo.next();
            if (isFill(ware)) {
                String fieldName = findSameUnit(ware);
                Double quantity = (Double)Util.get(ware, fieldName);
                if ((quantity != null) && (!(new Double(0.0D).equals(quantity)))) {
                    BigDecimal res1 = new BigDecimal(((Double)Util.get(ware, "corAssessedCost.cost")).doubleValue() * ((Double)Util.get(ware, "corCurrencyExchange.currency")).doubleValue());
                    BigDecimal res = new BigDecimal(res1.doubleValue() * quantity.doubleValue()).divide(new BigDecimal(((Double)Util.get(ware, "corAssessedQuantity")).doubleValue()), 6, 4).setScale(CurrencyUtil.getDefaultCurrencyScale(from), 4);
                    if (Util.get(ware, "customCost") != null) {
                        delta = delta.add(res.subtract(new BigDecimal(Util.get(ware, "customCost") + "")));
                    }

                    Util.set(wareTo, res.doubleValue(), "customCost");
                    if ((Util.get(from, "currencyExchangeUSD.currency") != null) && (!(new Double(0.0D).equals(Util.get(from, "currencyExchangeUSD.currency"))))) {
                        //G46 = round (G42/ $9, 2)
                        BigDecimal G46Res = new BigDecimal(res.doubleValue() / ((Double)Util.get(from, "currencyExchangeUSD.currency")).doubleValue()).setScale(2, 4);
                        Util.set(wareTo, G46Res.doubleValue(), "statisticCost");
                    }

                }

            }
        }

        if (Util.get(from, "customCost") != null) {
            Util.set(to, delta.add(new BigDecimal(Util.get(from, "customCost") + "")).doubleValue(), "customCost");
        }

        // the first source ware is not converted: carry its 1010 payment over to the first target ware
        if ((wares.iterator().hasNext()) && (!selected.contains(Util.get(wares.iterator().next(), "wareIndex"))) && (waresTo.size() > 0)) {
            Instance firstWare = wares.iterator().next();
            Instance firstWareTo = waresTo.iterator().next();
            Collection<Instance> payments = (Collection)Util.get(firstWare, "payments");
            Instance pay = null;
            for (Instance candidate: payments) {
                String modeCode = (String)Util.get(candidate, "mode.code");
                if (modeCode != null && modeCode.equals("1010")) {
                    pay = candidate;
                    break;
                }
            }
            if (pay != null) {
                Collection<Instance> paymentsTo = (Collection)Util.get(firstWareTo, "payments");
                Instance pay1010 = ctx.getTypeFactory().getType("KDTCustomPaymentsCalculation").newInstance();
                Util.set(pay1010, firstWareTo, "ware");
                Util.set(pay1010, to, "declaration");
                Util.set(pay1010, Util.get(pay, "mode.code"), "mode.code");
                Util.set(pay1010, Util.get(pay, "featureCode.code"), "featureCode.code");
                Util.set(pay1010, Util.get(pay, "paymentSum"), "beforeSum");

                Collection<Instance> res = new ArrayList<Instance>();
                res.add(pay1010);
                res.addAll(paymentsTo);
                Util.set(firstWareTo, res, "payments");
                pay1010.store();
            }
        }

        // the date part of the registration number (ddMMyy) gives the rate date
        if ((Util.get(from, "regNumA") != null) && (((String)Util.get(from, "regNumA")).indexOf("/") > 0)) {
            String res = (String)Util.get(from, "regNumA");
            res = res.substring(res.indexOf("/") + 1);
            if (res.indexOf("/") == 6) {
                res = res.substring(0, 6);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("ddMMyy");
                    Util.set(to, sdf.parse(res), "applyRateDate");
                } catch (Exception e) {
                }
            }
        }

        if (wares.iterator().hasNext()) {
            Instance firstWare = wares.iterator().next();
            Collection<Instance> payments = (Collection)Util.get(firstWare, "payments");
            for (Instance pay: payments) {
                String code = (String)Util.get(pay, "mode.code");
                Double rate = (Double)Util.get(pay, "rate");
                if (code != null && code.equals("1010") && rate != null) {
                    Util.set(to, rate, "dutiesCost");
                    break;
                }
            }
        }

        if (Util.instanceOf(from, "DTDeclaration")) {
            Collection<Instance> cdFrom = (Collection<Instance>)Util.get(from, "calculationDetalis");
            Collection<Instance> cdTo = (Collection<Instance>)Util.get(to, "calculationDetalis");
            List<String> codeSet = new LinkedList<String>();
            Short sortIndex = Short.valueOf((short)1);
            for (Instance detailFrom: cdFrom) {
                String code = (String)Util.get(detailFrom, "payment.code");
                if ((code == null) || (code.equals(""))) continue;
                Instance detailTo = null;
                if (!codeSet.contains(code)) {
                    codeSet.add(code);
                    PredictableType pt = (PredictableType)Util.getAttributeType(to.getType(), "calculationDetalis");
                    detailTo = (Instance)pt.newInstance();
                    Util.set(detailTo, code, "payment.code");
                    Util.set(detailTo, Util.get(detailFrom, "sum"), "beforeSum");
                    Util.set(detailTo, Util.get(detailFrom, "currency.code"), "currency.code");
                    Util.set(detailTo, Util.get(detailFrom, "currency.code"), "beforeCurrency.code");
                    Util.set(detailTo, sortIndex, "sortIndex");
                    sortIndex = Short.valueOf((short)(sortIndex.shortValue() + 1));
                    cdTo.add(detailTo);
                } else {
                    for (Iterator<Instance> it1 = cdTo.iterator(); it1.hasNext(); ) {
                        detailTo = it1.next();
                        if (code.equals(Util.get(detailTo, "payment.code")))
                            break;
                    }
                    if (Util.get(detailTo, "beforeSum") == null) {
                        Util.set(detailTo, Util.get(detailFrom, "sum"), "beforeSum");
                        continue;
                    }
                    if (Util.get(detailFrom, "sum") == null) continue;
                    Util.set(detailTo, MathUtil.add(new BigDecimal(Util.get(detailTo, "beforeSum") + ""), new BigDecimal(Util.get(detailFrom, "sum") + ""), CurrencyUtil.getDefaultCurrencyScale(to)).doubleValue(), "beforeSum");
                }
            }
            Collection<Instance> dpFrom = (Collection<Instance>)Util.get(from, "DTDelayPayments");
            List<String> dpCodeSet = new LinkedList<String>();
            for (Instance dp: dpFrom) {
                String code = (String)Util.get(dp, "PaymentMode.code");
                if ((code != null) && (!(code.equals(""))) && (!(dpCodeSet.contains(code))))
                    dpCodeSet.add(code);
            }
            Collections.sort(dpCodeSet);
            Util.set(to, StringUtils.join(dpCodeSet, ','), "DelayPaymentsList");
            Util.set(to, CurrencyUtil.getDigitCodeByDate(declarationDate), "dutiesCurrency.code");
        }
        convertContactList(from, to, "filler", "DTContactList", "KDTContactList");
    }

    private void defineDeliveryCustoms(Instance to, Instance from, String idxList) {
        List<String> selectedWares = parseRange(idxList);
        Set<Short> selected = collect(selectedWares);
        Collection<Instance> waresFrom = (Collection)Util.get(from, "wares");
        for (Instance ware: waresFrom) {
            if (!selected.contains(Util.get(ware, "wareIndex")))
                continue;
            Collection<Instance> docs = (Collection)Util.get(ware, "DTPresentedDocument");
            if (docs == null) break;
            for (Instance doc: docs) {
                if (!Util.isEquals(doc, "PrDocumentModeCode.code", "09013")) continue;
                String number = (String)Util.get(doc, "prDocumentNumber");
                if (number == null) continue;
                int slashPos = number.indexOf(47);
                String customsCode = "";
                if ((!(number.startsWith("112"))) && (!(number.startsWith("398")))) {
                    customsCode = number.substring(0, slashPos > -1 ? slashPos : number.length());
                    if (customsCode.length() != 8) continue;
                }
                else { customsCode = number.substring(3, slashPos > -1 ? slashPos : number.length());
                    if (customsCode.length() != 5) continue; }
                String customsName = getCustomsName(ware.getType(), customsCode);
                if (!"".equals(customsName)) {
                    Util.set(to, customsCode, "deliveryCustomsCode");
                    Util.set(to, customsName.length() > 40 ? customsName.substring(0, 40) : customsName, "deliveryCustomsName");
                }
            }
            return;
        }
    }

    private Set<Short> collect(List<String> iid) {
        Set<Short> set = new HashSet<Short>();
        if (iid == null) return set;
        Iterator<String> iterator = iid.iterator(); while (iterator.hasNext()) { String id = iterator.next();
            try {
                set.add(Short.valueOf(id));
            }
            catch (NumberFormatException e)
            {
            }
        }

        return set;
    }

    private Set<Long> collectLong(List<String> iid) {
        Set<Long> set = new HashSet<Long>();
        if (iid == null) return set;
        Iterator<String> iterator = iid.iterator(); while (iterator.hasNext()) { String id = iterator.next();
            try {
                set.add(Long.valueOf(id));
            }
            catch (NumberFormatException e)
            {
            }
        }

        return set;
    }

    private boolean isFill(Instance ware)
    {
        if ((((Double)Util.get(ware, "corAssessedCost.cost") == null) || (new Double(0.0D).equals(Util.get(ware, "corAssessedCost.cost")))) || (((String)Util.get(ware, "corCurrency.code") == null) || ("".equals(Util.get(ware, "corCurrency.code")))) || (((Double)Util.get(ware, "corCurrencyExchange.currency") == null) || (new Double(0.0D).equals(Util.get(ware, "corCurrencyExchange.currency")))) || (((Double)Util.get(ware, "corAssessedQuantity") == null) || !((Double)Util.get(ware, "corAssessedQuantity") > new Double(0.0D))) || (((String)Util.get(ware, "corUnit.code") == null) || ("".equals(Util.get(ware, "corUnit.code")))))
        {
            return false;
        }
        return true;
    }

    private String findSameUnit(Instance ware)
    {
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitDue.code"))) { return "dueQuantity"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitAdd.code"))) { return "unitAmount"; }
        if ("166".equals(Util.get(ware, "corUnit.code"))) { return "netWeight"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unit.code"))) { return "quantity"; }
        if (Util.get(ware, "corUnit.code").equals(Util.get(ware, "unitExcise.code"))) { return "exciseQuantity"; }
        return "";
    }

    private BigDecimal sumProperties(String[] allProperties, Instance ware)
    {
        BigDecimal res = BigDecimal.ZERO;
        String[] properties = allProperties; int length = properties.length; for (int i = 0; i < length; ++i) { String property = properties[i];
            Object number = Util.get(ware, property);
            if (number != null) {
                res = res.add(new BigDecimal(number.toString()));
            }
        }
        return res;
    }

    private String findUnit(String name)
    {
        if (name.equals("dueQuantity")) return "unitDue";
        if (name.equals("unitAmount")) return "unitAdd";
        if (name.equals("netWeight")) return "net";
        if (name.equals("quantity")) return "unit";
        if (name.equals("exciseQuantity")) return "unitExcise";
        return "";
    }

    private String setOrgNameBylicenseNumber(Context ctx, String licenseNumber)
    {
        Type type = ctx.getTypeFactory().getType("AgentClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, licenseNumber, "licenseNumber");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    private String setDocNameByDocCode(Context ctx, String docCode)
    {
        Type type = ctx.getTypeFactory().getType("DocumentTypeClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, docCode, "code");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    private String setFillerIdentyCardCode(Context ctx, String docCode)
    {
        Type type = ctx.getTypeFactory().getType("DocTypeRBClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, docCode, "code");
        Util.set(ex, null, "name");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String name = (String)Util.get((Instance)col.iterator().next(), "name");
            return name;
        }
        return "";
    }

    private String setCountryShortByCode(Context ctx, String Code)
    {
        Type type = ctx.getTypeFactory().getType("CountryTSClassifier");
        Instance ex = type.newInstance();
        Util.set(ex, Code, "code");
        Util.set(ex, null, "short");
        Util.set(ex, Util.getCurrentDate(), "onDate");
        Util.set(ex, Util.getCurrentDate(), "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOff", ex).getInstances();

        if (col.size() == 1) {
            String countryShort = (String)Util.get((Instance)col.iterator().next(), "short");
            return countryShort;
        }
        return "";
    }

    private String getCustomsName(Type type, String code)
    {
        Date globalDate = Util.getCurrentDate();

        Instance ex = this.ctx.getTypeFactory().getType("CommonBorderCustomsClassifier").newInstance();
        Util.set(ex, code, "code");
        Util.set(ex, globalDate, "onDate");
        Util.set(ex, globalDate, "offDate");
        Collection<Instance> col = ((PredictableType)type).filterByExample("OnOffEquals", ex).getInstances();

        if (col.size() == 1) {
            return (String)Util.get((Instance)col.iterator().next(), "name");
        }

        return "";
    }
}

/*
 * Turns a declaration's payments into calculation-detail instances. compute walks the
 * declaration's payments and skips hidden ones. It picks a group for each payment from
 * groupPayment or the mode code, and files it into one of the per-group maps keyed by mode code.
 * Each map then yields one summed detail per code, appended to the collection cal given to the
 * constructor. A group 0 payment is kept as a single instance and copied as its own detail. Prior
 * declarations get their details collapsed per currency, and details with a null or zero sum are
 * dropped before that same collection is returned.
 */
package com.torvaren.customs.common.payments;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;

public class ComputeB implements PaymentConstants {
    /**
     * The last group 0 payment seen in compute; a later one replaces an earlier one, and
     * computeDuties turns it into a detail.
     */
    protected Instance duties = null;
    /**
     * Each group map keys payments by mode code, with an empty-string key when the code is
     * missing; LinkedHashMap keeps codes in first-seen order, so details come out in that order.
     */
    protected Map<String, List<Instance>> duty = new LinkedHashMap<String, List<Instance>>();
    /**
     * Holds group 1 payments whose currency code is 840, the ISO code for the US dollar, so their
     * totals stay apart from duty.
     */
    protected Map<String, List<Instance>> dutyUSD = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> excise = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> tax = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> warranty = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> special = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> special2 = new LinkedHashMap<String, List<Instance>>();
    protected Map<String, List<Instance>> utilizationTax = new LinkedHashMap<String, List<Instance>>();

    /**
     * dec is read for every lookup and set as the declaration of each detail; cal is the output
     * collection every step appends to and compute returns.
     */
    protected Instance dec = null;
    protected TypeFactory fac = null;
    protected Collection<Instance> cal = null;

    /**
     * Stays null unless defineSubject finds exactly one match; setAdditionalInfo copies it into
     * every detail.
     */
    protected String accountCode;
    protected String bankCode;

    /**
     * Skips the subject lookup, so accountCode and bankCode stay null in all details.
     */
    public ComputeB(TypeFactory fac, Instance decl, Collection<Instance> cal, Double eur, Double usd) {
        this(fac, decl, cal, eur, usd, false);
    }

    public ComputeB(TypeFactory fac, Instance decl, Collection<Instance> cal, Double eur, Double usd,
            boolean isDef) {
        // fac and dec must be assigned before defineSubject runs, since it reads both.
        this.fac = fac;
        dec = decl;
        this.cal = cal;

        if (isDef)
            defineSubject();
    }

    /**
     * Builds an example instance with the declarant code and the declaration date as both onDate
     * and offDate, then queries with the "OnOffInsert" filter at page size 10; zero or several
     * matches leave the account and bank codes null.
     */
    private void defineSubject() {
        Date globalDate = (Date) Util.get(dec, "declarationDate");

        Instance sub = fac.getType("BelarusSubjectClassifier").newInstance();
        Util.set(sub, Util.get(dec, "declarant.code"), "code");
        Util.set(sub, globalDate, "onDate");
        Util.set(sub, globalDate, "offDate");

        PredictableType ct = (PredictableType) sub.getType();
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("OnOffInsert", sub).getInstances();

        if (col.size() == 1) {
            sub = col.iterator().next();
            accountCode = (String) Util.get(sub, "accountCode");
            bankCode = (String) Util.get(sub, "bankCode");
        }
    }

    public Collection<Instance> compute() {
        return this.compute(false);
    }

    /**
     * The maps and duties are not reset here, so a second call on the same object files every
     * payment again and adds its details to cal once more.
     */
    public Collection<Instance> compute(boolean considerFeature) {
        // A missing payments collection is treated as empty; specificCompute and clearZero still
        // run on whatever cal already holds.
        Collection<Instance> col = (Collection<Instance>) Util.get(dec, "payments");
        if (col == null)
            col = Collections.emptyList();

        for (Instance payment : col) {
            if (Boolean.TRUE.equals(Util.get(payment, "isHidden"))) {
                continue;
            }

            Short gr = (Short) Util.get(payment, "groupPayment");
            // An explicit groupPayment wins over the mode code; -1 or any value outside 0 to 7
            // matches no case, so that payment produces no detail.
            switch (defineGroupPayment(payment, gr)) {
            case 0:
                duties = payment;
                break;

            case 1:
                if (Util.get(payment, "PaymentCurrencyCode.code") != null
                        && "840".equals(Util.get(payment, "PaymentCurrencyCode.code")))
                    addPayment(dutyUSD, payment, "", considerFeature);
                else
                    addPayment(duty, payment, "", considerFeature);
                break;

            case 2:
                addPayment(excise, payment, "", considerFeature);
                break;

            case 3:
                addPayment(tax, payment, "", considerFeature);
                break;

            case 4:
                addPayment(special, payment, "", considerFeature);
                break;

            case 5:
                addPayment(warranty, payment, "", considerFeature);
                break;

            case 6:
                addPayment(special2, payment, "", considerFeature);
                break;

            case 7:
                addPayment(utilizationTax, payment, "", considerFeature);
                break;
            }
        }

        // Duties come first, then each group map in this fixed order, which is also the order of
        // the details in cal.
        computeDuties();
        compute(duty);
        compute(dutyUSD);
        compute(excise);
        compute(tax);
        compute(special);
        compute(special2);
        compute(warranty);
        compute(utilizationTax);
        // specificCompute may replace cal's contents before the zero filter runs.
        Collection<Instance> colCalc = specificCompute(cal);
        return clearZero(colCalc);
    }

    /**
     * Removes calculation details whose sum is missing or zero.
     */
    protected Collection<Instance> clearZero(Collection<Instance> col) {
        // Removes through the iterator, so the collection must allow removal; because it is cal
        // itself, zero entries also vanish from the caller's collection.
        for (Iterator<Instance> it = col.iterator(); it.hasNext();) {
            Instance in = it.next();
            Double sum = (Double) Util.get(in, "sum");
            if (sum == null || sum == 0)
                it.remove();

        }
        return col;
    }

    protected void compute(Map<String, List<Instance>> map) {
        for (String code : map.keySet()) {
            List<Instance> list = map.get(code);
            computeAny(list, code);
        }
    }

    /**
     * With considerFeature, a payment whose feature code is one of the four listed values is
     * skipped and its exemption flag is ignored; without it, only a true exemption flag skips the
     * payment.
     */
    protected void addPayment(Map<String, List<Instance>> map, Instance payment, String defaultCode,
            boolean considerFeature) {

        if (considerFeature) {
            if (Util.isExistsAtLeastOneValue(payment, "featureCode.code",
                    new String[] { "\u0423\u041d", "\u0423\u0420", "\u0420\u041f", "\u041e\u041f" }))
                return;
        } else {
            Boolean ex = (Boolean) Util.get(payment, "exemption");
            if (ex != null && ex)
                return;
        }

        String code = (String) Util.get(payment, "mode.code");
        // Every caller in compute passes "", so payments without a mode code gather under the
        // empty key.
        if (code == null)
            code = defaultCode;

        List<Instance> list = map.get(code);
        if (list == null) {
            list = new ArrayList<Instance>();
            map.put(code, list);
        }
        list.add(payment);
    }

    /**
     * Produces nothing when there is no group 0 payment, or when the declaration has surcharges
     * and cal already holds a detail with payment code 1010, or when the payment is exempt or has
     * no rate. The rate only gates the step and is not copied.
     */
    protected void computeDuties() {
        if (duties == null)
            return;

        if (PaymentUtils.hasSurcharges(dec) && Util.findInstanceByValue(cal, "payment.code", "1010") != null) {
            return;
        }

        Boolean ex = (Boolean) Util.get(duties, "exemption");
        if (ex != null && ex)
            return;

        Type type = defineCalculationDetailsType();

        Double basis = (Double) Util.get(duties, "rate");
        if (basis == null)
            return;

        Double sum = (Double) Util.get(duties, "paymentSum");

        Instance calc = type.newInstance();
        Util.set(calc, Util.get(duties, "mode.code"), "payment.code");
        // paymentSum is copied unchanged, even when null; clearZero later removes such a detail.
        Util.set(calc, sum, "sum");
        Util.set(calc, Util.get(duties, "PaymentCurrencyCode.code"), "currency.code");
        Util.set(calc, "\u0411\u041d", "mode.code");
        Util.set(calc, dec, "declaration");
        Util.set(calc, Util.get(dec, "contractor.code"), "payer.code");
        setAdditionalInfo(calc);
        cal.add(calc);
    }

    /**
     * Sums paymentSum over the list, with null counted as 0, through BigDecimal of each Double's
     * string form; so 0.1 + 0.2 gives exactly 0.3 rather than 0.30000000000000004. The ware and
     * currency are those of the last payment in the list.
     */
    protected void computeAny(List<Instance> any, String code) {
        BigDecimal res = BigDecimal.ZERO;
        Instance payment = null;
        Instance ware = null;
        String currencyCode = null;
        for (int j = 0; j < any.size(); ++j) {
            payment = (Instance) any.get(j);

            Double d = (Double) Util.get(payment, "paymentSum");
            if (d == null)
                d = 0.0;
            res = res.add(new BigDecimal(d.toString()));

            ware = (Instance) Util.get(payment, "ware");
            currencyCode = (String) Util.get(payment, "PaymentCurrencyCode.code");
        }

        Type type = defineCalculationDetailsType();
        Instance calc = type.newInstance();
        Util.set(calc, res.doubleValue(), "sum");
        // Code 3800 forces currency 840 unless the last payment's ware has country code 112. For
        // example, 3800 payments of 10.5 and 4.5 for a ware with country 276 give one detail of
        // 15.0 in 840, whatever currency the payments had.
        Boolean isBelarus = ware != null && Util.get(ware, "country.code") != null
                && "112".equals(Util.get(ware, "country.code"));
        if (code != null && "3800".equals(code) && !isBelarus) {
            Util.set(calc, "840", "currency.code");
        } else
            Util.set(calc, currencyCode, "currency.code");
        Util.set(calc, dec, "declaration");
        Util.set(calc, code, "payment.code");
        Util.set(calc, "\u0411\u041d", "mode.code");
        Util.set(calc, Util.get(dec, "contractor.code"), "payer.code");
        setAdditionalInfo(calc);
        cal.add(calc);
    }

    /**
     * Details take the attribute type of calculationDetalis on the declaration's own type, while
     * specificCompute uses the factory type "CalculationDetails".
     */
    protected Type defineCalculationDetailsType() {
        return Util.getAttributeType(dec.getType(), "calculationDetalis");
    }

    /**
     * For a prior declaration, replaces all calculation details with one total entry per currency.
     */
    protected Collection<Instance> specificCompute(Collection<Instance> cal) {
        // Totals are kept per currency in first-seen order. A null sum adds nothing but still
        // creates its currency entry, and a null currency is a key of its own. For example,
        // details of 100 in 933, 50 in 840 and 20 in 933 become 120 in 933 and 50 in 840, each
        // with payment code 900 and no payer code.
        if (Util.instanceOf(dec, "PriorDeclaration")) {
            Type type = fac.getType("CalculationDetails");
            Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
            for (Instance c : cal) {
                Double d = (Double) Util.get(c, "sum");
                String currencyCode = (String) Util.get(c, "currency.code");
                BigDecimal sum = sums.get(currencyCode);
                if (sum == null)
                    sum = new BigDecimal(0);
                if (d != null)
                    sum = sum.add(new BigDecimal(d));
                sums.put(currencyCode, sum);
            }
            // Clears the shared collection in place, so the caller's cal ends up holding only the
            // totals.
            cal.clear();
            for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
                Instance calc = type.newInstance();
                Util.set(calc, dec, "declaration");
                Util.set(calc, "900", "payment.code");
                Util.set(calc, "\u0411\u041d", "mode.code");
                Util.set(calc, e.getKey(), "currency.code");
                Util.set(calc, new Double(e.getValue().doubleValue()), "sum");
                setAdditionalInfo(calc);
                cal.add(calc);
            }
            return cal;
        }
        return cal;

    }

    protected short defineGroupPayment(Instance p, Short gr) {
        if (gr != null)
            return gr.shortValue();

        String code = (String) Util.get(p, "mode.code");
        return defineGroupIndex(code);
    }

    /**
     * Groups by prefix: 1 gives 0, 2 gives 1, 4 gives 2, and both 8 and 5 give 3; null and other
     * prefixes such as 3, 6, 7 and 0 give -1. "220" exactly gives 4 while "2200" gives 1. "900" is
     * tested before the 9 prefix, so "900" gives 5 and "910" gives 7.
     */
    public static short defineGroupIndex(String code) {

        if (code == null) {
            return -1;
        } else if (code.startsWith("1")) {
            return 0;
        } else if (code.startsWith("2") && !code.equals("220")) {
            return 1;
        } else if (code.equals("220")) {
            return 4;
        } else if (code.startsWith("4")) {
            return 2;
        } else if (code.startsWith("8")) {
            return 3;
        } else if (code.equals("900")) {
            return 5;
        } else if (code.startsWith("5")) {
            return 3;
        } else if (code.startsWith("9")) {
            return 7;
        }

        return -1;

    }

    /**
     * unp.code is set only when the declaration's type passes instanceOfImpl for DTDeclaration,
     * with the declarant code passed through Format.c.
     */
    protected void setAdditionalInfo(Instance calc) {
        Util.set(calc, accountCode, "accountCode");
        Util.set(calc, bankCode, "bank.code");

        if (Util.instanceOfImpl(dec.getType(), "DTDeclaration")) {
            Util.set(calc, Format.c(Util.get(dec, "declarant.code")), "unp.code");
        }
    }

    /**
     * Sums the calculation details of the declaration per currency.
     * 
     * @return map of currency code to the total sum in that currency
     */
    public static Map<String, BigDecimal> computeSum(Instance dec, String currencyCode) {
        Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
        Collection<Instance> payments = Util.getCollection(dec, "calculationDetalis");
        if (payments != null) {
            for (Instance payment : payments) {
                BigDecimal paymentSum = Util.getBigDecimal(payment, "sum");
                String paymentCurrency = (String) Util.get(payment, "currency.code");
                if (paymentCurrency == null)
                    paymentCurrency = "";
                BigDecimal sum = result.get(paymentCurrency);
                if (sum == null)
                    sum = BigDecimal.ZERO;

                sum = sum.add(paymentSum);
                result.put(paymentCurrency, sum);
            }
        } else {

            return result;
        }
        return result;
    }

    /**
     * Works like computeSum but adds each detail's changedSum instead of sum.
     */
    public static Map<String, BigDecimal> computeChangedSum(Instance dec, String currencyCode) {
        Map<String, BigDecimal> result = new HashMap<String, BigDecimal>();
        Collection<Instance> payments = Util.getCollection(dec, "calculationDetalis");
        if (payments != null) {
            for (Instance payment : payments) {
                BigDecimal paymentSum = Util.getBigDecimal(payment, "changedSum");
                String paymentCurrency = (String) Util.get(payment, "currency.code");
                if (paymentCurrency == null)
                    paymentCurrency = "";
                BigDecimal sum = result.get(paymentCurrency);
                if (sum == null)
                    sum = BigDecimal.ZERO;

                sum = sum.add(paymentSum);
                result.put(paymentCurrency, sum);
            }
        } else {

            return result;
        }
        return result;
    }

}

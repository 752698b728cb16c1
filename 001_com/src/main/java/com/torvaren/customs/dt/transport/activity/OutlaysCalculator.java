/*
 * Computes per-item transport, insurance and loading outlays from declaration-level amounts and
 * writes the resulting customs and statistical values back onto each goods item and the
 * declaration. init must run first. It copies the six declaration costs, with their rates and unit
 * counts, the invoice and USD rates, and the summed item weights and invoice costs into fields
 * that every later method reads. validate and validateWares append messages for zero rates, zero
 * totals and items lacking weight or invoice cost. computeOutlays does no checks of its own. For
 * each item it clears the outlay fields, then takes either the rounded 45/46 path or the unrounded
 * 46-only path, depending on whether the item already has a customs cost.
 */
package com.torvaren.customs.dt.transport.activity;

import com.torvaren.customs.activity.cargo.payments.Message;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Util;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.configurator.Instance;

/**
 * Holds per-declaration state filled by init. Until init runs, every amount and rate is zero, so
 * computeOutlays on a non-empty item list throws ArithmeticException at its first division by
 * currencyRatioInvoice.
 */
public class OutlaysCalculator {
    /**
     * Scale for weights read from items and for grossTotal.
     */
    private static final int WEIGHT_SCALE = 6;

    /**
     * Two-decimal scale for invoice costs, declaration costs, costTotal and the USD-based
     * statistical values.
     */
    private static final int COST_SCALE = 2;

    /**
     * Scale for exchange rates read from the declaration.
     */
    private static final int CURRENCY_SCALE = 4;

    /**
     * Group 45 amounts feed each item's customs cost. Each amount has an exchange rate and the
     * number of currency units that rate is quoted for; the unit counts are read without a fixed
     * scale.
     */
    private BigDecimal transportationCost45 = BigDecimal.ZERO;

    private BigDecimal transportationCost45CurrencyRate = BigDecimal.ZERO;

    private BigDecimal transportationCost45CurrencyRatio = BigDecimal.ZERO;

    private BigDecimal insuranceCost45 = BigDecimal.ZERO;

    private BigDecimal insuranceCost45CurrencyRate = BigDecimal.ZERO;

    private BigDecimal insuranceCost45CurrencyRatio = BigDecimal.ZERO;

    private BigDecimal loadCost45 = BigDecimal.ZERO;

    private BigDecimal loadCost45CurrencyRate = BigDecimal.ZERO;

    private BigDecimal loadCost45CurrencyRatio = BigDecimal.ZERO;

    /**
     * Group 46 amounts, with matching rates and unit counts, feed only each item's statistical
     * cost.
     */
    private BigDecimal transportationCost46 = BigDecimal.ZERO;

    private BigDecimal transportationCost46CurrencyRate = BigDecimal.ZERO;

    private BigDecimal transportationCost46CurrencyRatio = BigDecimal.ZERO;

    private BigDecimal insuranceCost46 = BigDecimal.ZERO;

    private BigDecimal insuranceCost46CurrencyRate = BigDecimal.ZERO;

    private BigDecimal insuranceCost46CurrencyRatio = BigDecimal.ZERO;

    private BigDecimal loadCost46 = BigDecimal.ZERO;

    private BigDecimal loadCost46CurrencyRate = BigDecimal.ZERO;

    private BigDecimal loadCost46CurrencyRatio = BigDecimal.ZERO;

    /**
     * Divisor that turns default-currency amounts into the statistical value.
     */
    private BigDecimal currencyExchangeUSD = BigDecimal.ZERO;

    /**
     * Invoice currency rate and unit count. Both are ONE for a default-currency invoice, so the
     * conversions below leave amounts unchanged.
     */
    private BigDecimal currencyExchangeInvoice = BigDecimal.ZERO;

    private BigDecimal currencyRatioInvoice = BigDecimal.ZERO;

    /**
     * Sums of item gross weights and invoice costs, rebuilt by init from non-null item values.
     */
    private BigDecimal grossTotal = BigDecimal.ZERO;

    private BigDecimal costTotal = BigDecimal.ZERO;

    /**
     * Rounding scale of the default currency, taken from CurrencyUtil in init.
     */
    private int defaultCurrencyScale = 0;

    /**
     * Processes items in iteration order and sums the customs costs of items on the 45 path into
     * the declaration. An item's own customCost decides its branch and may be replaced by the
     * result.
     */
    public final void computeOutlays(Instance dec, Collection<Instance> wares) {
        BigDecimal sum12 = BigDecimal.ZERO;
        for (Instance ware : wares) {
            // Clear all six outlay fields first. A cost that is zero in this run then leaves null
            // rather than a value from an earlier run, since only non-zero costs write their field
            // back.
            Util.set(ware, null, "transportationCost");
            Util.set(ware, null, "insuranceCost");
            Util.set(ware, null, "transportation46Cost");
            Util.set(ware, null, "shipmentCost");
            Util.set(ware, null, "shipment46Cost");
            Util.set(ware, null, "insurance46Cost");
            BigDecimal invoiceCost = Util.getBigDecimal(ware, "invoiceCost", COST_SCALE);
            BigDecimal grossWeight = Util.getBigDecimal(ware, "grossWeight", WEIGHT_SCALE);
            // customCost is both input and output. Null or zero sends the item down the unrounded
            // 46-only path and leaves customCost untouched.
            Double customsCost = (Double) Util.get(ware, "customCost");
            // Invoice cost converted to the default currency as cost / unit count * rate. For
            // example, 10.00 / 100 * 12.3456 gives about 1.23456, rounded to 1.23 with a default
            // scale of 2.
            BigDecimal customsCostOld = invoiceCost.divide(currencyRatioInvoice, MathUtil.MATH_CONTEXT)
                    .multiply(currencyExchangeInvoice)
                    .setScale(defaultCurrencyScale, BigDecimal.ROUND_HALF_UP);
            Util.set(ware, customsCostOld.doubleValue(), "customsCostOld");

            // Same conversion, rounded only when the item has a customs cost. It is then divided
            // by the USD rate at two decimals, e.g. 7550.00 / 75.5 = 100.00.
            BigDecimal statisticCostOld = invoiceCost.divide(currencyRatioInvoice, MathUtil.MATH_CONTEXT)
                    .multiply(currencyExchangeInvoice);
            if (!MathUtil.isNullOrZero(customsCost)) {
                statisticCostOld = statisticCostOld.setScale(defaultCurrencyScale, BigDecimal.ROUND_HALF_UP);
            }
            statisticCostOld = MathUtil.divide(statisticCostOld, currencyExchangeUSD, COST_SCALE);
            Util.set(ware, statisticCostOld.doubleValue(), "statisticCostOld");

            // Items without a customs cost get only a statistical cost, computed without
            // intermediate rounding. Their customCost and sum12 are not touched.
            if (MathUtil.isNullOrZero(customsCost)) {
                computeOutlays46NoRound(ware, invoiceCost, grossWeight);
            } else {
                Double anotherCorrections = (Double) Util.get(ware, "anotherCorrections");
                // The result includes anotherCorrections when present. A zero total therefore
                // means no group 45 cost was set and no correction applies, or they cancel out.
                BigDecimal outlays45 = computeOutlays45(ware, invoiceCost, grossWeight, anotherCorrections);
                if (outlays45.compareTo(BigDecimal.ZERO) != 0) {
                    BigDecimal div45total = outlays45.add(customsCostOld);
                    Util.set(ware, div45total.doubleValue(), "customCost");
                    // sum12 collects the new customs cost of every item on this branch, whether or
                    // not outlays were added.
                    sum12 = sum12.add(div45total);
                } else {
                    Util.set(ware, customsCostOld.doubleValue(), "customCost");
                    sum12 = sum12.add(customsCostOld);
                }

                BigDecimal outlays46 = computeOutlays46(ware, invoiceCost, grossWeight, anotherCorrections);
                if (outlays46.compareTo(BigDecimal.ZERO) != 0) {
                    // Outlays are added to the rounded converted invoice cost, rounded to the
                    // default scale, then divided by the USD rate. For example, (151.00 + 7550.00)
                    // / 75.5 = 102.00.
                    BigDecimal div46total = outlays46.add(customsCostOld)
                            .setScale(CurrencyUtil.getDefaultCurrencyScale(dec), BigDecimal.ROUND_HALF_UP)
                            .divide(currencyExchangeUSD, COST_SCALE, BigDecimal.ROUND_HALF_UP);
                    Util.set(ware, div46total.doubleValue(), "statisticCost");
                } else {
                    Util.set(ware, statisticCostOld.doubleValue(), "statisticCost");
                }
            }
        }
        // The declaration's customCost is written only for a non-zero sum. With no items on the 45
        // path, or a zero total, the existing declaration value stays.
        if (sum12.compareTo(BigDecimal.ZERO) != 0) {
            sum12 = sum12.setScale(defaultCurrencyScale, BigDecimal.ROUND_HALF_UP);
            Util.set(dec, new Double(sum12.doubleValue()), "customCost");
        }
    }

    /**
     * Sums the three group 46 outlays plus anotherCorrections. Each non-zero cost goes to
     * OutlayUtil.getInterimCost. Transport and loading pass the item's weight with grossTotal;
     * insurance passes the item's invoice cost with costTotal. Each result is stored on its own
     * item field and added to the sum. Zero costs are skipped and keep the null set by
     * computeOutlays. The caller adds the result directly to customsCostOld.
     */
    private BigDecimal computeOutlays46(Instance ware,
                                        BigDecimal invoiceCost,
                                        BigDecimal grossWeight,
                                        Double anotherCorrections) {
        BigDecimal outlays46 = BigDecimal.ZERO;
        if (transportationCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal transportationCost = OutlayUtil.getInterimCost(grossWeight, grossTotal,
                    transportationCost46CurrencyRate, transportationCost46, transportationCost46CurrencyRatio,
                    COST_SCALE, defaultCurrencyScale);
            Util.set(ware, transportationCost.doubleValue(), "transportation46Cost");
            outlays46 = outlays46.add(transportationCost);
        }
        if (insuranceCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal insuranceCost = OutlayUtil.getInterimCost(invoiceCost, costTotal,
                    insuranceCost46CurrencyRate, insuranceCost46, insuranceCost46CurrencyRatio,
                    COST_SCALE, defaultCurrencyScale);
            Util.set(ware, insuranceCost.doubleValue(), "insurance46Cost");
            outlays46 = outlays46.add(insuranceCost);
        }
        if (loadCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal shipmentCost = OutlayUtil.getInterimCost(grossWeight, grossTotal, loadCost46CurrencyRate,
                    loadCost46, loadCost46CurrencyRatio, COST_SCALE, defaultCurrencyScale);
            Util.set(ware, shipmentCost.doubleValue(), "shipment46Cost");
            outlays46 = outlays46.add(shipmentCost);
        }
        if (anotherCorrections != null) {
            outlays46 = outlays46.add(BigDecimal.valueOf(anotherCorrections));
        }
        return outlays46;
    }

    /**
     * Mirror of computeOutlays46 for the group 45 amounts. It writes transportationCost,
     * insuranceCost and shipmentCost on the item, and the caller adds the result to the item's
     * customs cost.
     */
    private BigDecimal computeOutlays45(Instance ware,
                                        BigDecimal invoiceCost,
                                        BigDecimal grossWeight,
                                        Double anotherCorrections) {
        BigDecimal outlays45 = BigDecimal.ZERO;
        if (transportationCost45.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal transportationCost = OutlayUtil.getInterimCost(grossWeight, grossTotal,
                    transportationCost45CurrencyRate, transportationCost45, transportationCost45CurrencyRatio,
                    COST_SCALE, defaultCurrencyScale);
            Util.set(ware, transportationCost.doubleValue(), "transportationCost");
            outlays45 = outlays45.add(transportationCost);
        }
        if (insuranceCost45.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal insuranceCost = OutlayUtil.getInterimCost(invoiceCost, costTotal,
                    insuranceCost45CurrencyRate, insuranceCost45, insuranceCost45CurrencyRatio,
                    COST_SCALE, defaultCurrencyScale);
            Util.set(ware, insuranceCost.doubleValue(), "insuranceCost");
            outlays45 = outlays45.add(insuranceCost);
        }
        if (loadCost45.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal shipmentCost = OutlayUtil.getInterimCost(grossWeight, grossTotal, loadCost45CurrencyRate,
                    loadCost45, loadCost45CurrencyRatio, COST_SCALE, defaultCurrencyScale);
            Util.set(ware, shipmentCost.doubleValue(), "shipmentCost");
            outlays45 = outlays45.add(shipmentCost);
        }
        if (anotherCorrections != null) {
            outlays45 = outlays45.add(BigDecimal.valueOf(anotherCorrections));
        }
        return outlays45;
    }

    /**
     * Statistical cost for an item without a customs cost. Each interim cost is kept unrounded,
     * converted back into invoice currency, and only the final USD figure is rounded.
     * anotherCorrections is read only on the other branch.
     */
    private void computeOutlays46NoRound(Instance ware, BigDecimal invoiceCost, BigDecimal grossWeight) {
        BigDecimal outlays46NoRound = BigDecimal.ZERO;
        if (transportationCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal divNoRound = OutlayUtil.getInterimCostWithoutRounding(grossWeight, grossTotal,
                    transportationCost46CurrencyRate, transportationCost46, transportationCost46CurrencyRatio);
            // The stored field gets two decimals, while the unrounded value continues into the
            // sum.
            BigDecimal div = divNoRound.setScale(COST_SCALE, BigDecimal.ROUND_HALF_UP);
            Util.set(ware, div.doubleValue(), "transportation46Cost");
            // Converts to invoice currency, the inverse of the customsCostOld conversion: 151.0 *
            // 1 / 75.5 = 2.00. A zero invoice rate would throw here, which validate reports
            // beforehand.
            div = divNoRound.multiply(currencyRatioInvoice).divide(currencyExchangeInvoice, COST_SCALE, BigDecimal.ROUND_HALF_UP);
            outlays46NoRound = outlays46NoRound.add(div);
        }
        if (insuranceCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal divNoRound = OutlayUtil.getInterimCostWithoutRounding(invoiceCost, costTotal,
                    insuranceCost46CurrencyRate, insuranceCost46, insuranceCost46CurrencyRatio);
            BigDecimal div = divNoRound.setScale(COST_SCALE, BigDecimal.ROUND_HALF_UP);
            Util.set(ware, div.doubleValue(), "insurance46Cost");
            div = divNoRound.multiply(currencyRatioInvoice).divide(currencyExchangeInvoice, COST_SCALE, BigDecimal.ROUND_HALF_UP);
            outlays46NoRound = outlays46NoRound.add(div);
        }
        if (loadCost46.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal divNoRound = OutlayUtil.getInterimCostWithoutRounding(grossWeight, grossTotal,
                    loadCost46CurrencyRate, loadCost46, loadCost46CurrencyRatio);
            BigDecimal div = divNoRound.setScale(COST_SCALE, BigDecimal.ROUND_HALF_UP);
            Util.set(ware, div.doubleValue(), "shipment46Cost");
            div = divNoRound.multiply(currencyRatioInvoice).divide(currencyExchangeInvoice, COST_SCALE, BigDecimal.ROUND_HALF_UP);
            outlays46NoRound = outlays46NoRound.add(div);
        }
        // Invoice cost plus outlays, converted to the default currency and then to USD. For
        // example, (2.00 + 100.00) * 75.5 / 1 / 75.5 = 102.00.
        BigDecimal div46total = outlays46NoRound
                .add(invoiceCost)
                .multiply(currencyExchangeInvoice)
                .divide(currencyRatioInvoice, MathUtil.MATH_CONTEXT)
                .divide(currencyExchangeUSD, COST_SCALE, BigDecimal.ROUND_HALF_UP);
        Util.set(ware, div46total.doubleValue(), "statisticCost");
    }

    /**
     * Appends one message per failed check instead of stopping, so a single declaration can yield
     * several messages. Item-level checks are in validateWares.
     */
    public final void validate(List<Message> errors) {
        validateCurrencyRates(errors);
        if (currencyExchangeUSD.compareTo(BigDecimal.ZERO) == 0) {
            Message mess = new Message(
                    "Невозможно рассчитать расходы для (Гр. 46). Не задан курс доллара.", 1);
            errors.add(mess);
        }
        // init sets the invoice rate and unit count to ONE for a default-currency invoice, so
        // these two checks can only fire for a foreign invoice currency.
        if (currencyExchangeInvoice.compareTo(BigDecimal.ZERO) == 0) {
            Message mess = new Message("Невозможно рассчитать расходы. Не задан курс валюты контракта (Гр. 23).", 1);
            errors.add(mess);
        }
        if (currencyRatioInvoice.compareTo(BigDecimal.ZERO) == 0) {
            Message mess = new Message("Невозможно рассчитать расходы. Не задано количество валюты (Гр. 23).", 1);
            errors.add(mess);
        }

        // A zero total weight is reported only when a group 45 or 46 transport cost is set.
        if (transportationCost45.compareTo(BigDecimal.ZERO) != 0
                || transportationCost46.compareTo(BigDecimal.ZERO) != 0) {
            if (grossTotal.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message("Невозможно рассчитать транспортные расходы. Общая сумма весов товаров " +
                        "равна нулю.", 1);
                errors.add(mess);
            }
        }
        // A zero invoice-cost total is reported only when an insurance cost is set, because
        // insurance uses costTotal as its base.
        if (insuranceCost45.compareTo(BigDecimal.ZERO) != 0
                || insuranceCost46.compareTo(BigDecimal.ZERO) != 0) {
            if (costTotal.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message("Невозможно рассчитать страховые расходы. Общая фактурная стоимость " +
                        "товаров равна нулю.", 1);
                errors.add(mess);
            }
        }
    }

    /**
     * Checks the rate and unit count only for non-zero costs, so an unused cost with no rate
     * produces no message. Each cost can add up to two messages.
     */
    private void validateCurrencyRates(List<Message> errors) {
        if (transportationCost45.compareTo(BigDecimal.ZERO) != 0) {
            if (transportationCost45CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать транспортные расходы для (Гр. 45). Не задан курс валюты пересчета.", 1);
                errors.add(mess);
            }
            if (transportationCost45CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать транспортные расходы для (Гр. 45). Не задано количество единиц курса " +
                                "валюты пересчета.", 1);
                errors.add(mess);
            }
        }
        if (insuranceCost45.compareTo(BigDecimal.ZERO) != 0) {
            if (insuranceCost45CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать страховые расходы для (Гр. 45). Не задан курс валюты пересчета.", 1);
                errors.add(mess);
            }
            if (insuranceCost45CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать страховые расходы для (Гр. 45). Не задано количество единиц курса " +
                                "валюты пересчета.", 1);
                errors.add(mess);
            }
        }
        if (loadCost45.compareTo(BigDecimal.ZERO) != 0) {
            if (loadCost45CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать расходы на погрузку/разгрузку для (Гр. 45). Не задан курс валюты " +
                                "пересчета.", 1);
                errors.add(mess);
            }
            if (loadCost45CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать расходы на погрузку/разгрузку для (Гр. 45). Не задано количество " +
                                "единиц курса валюты пересчета.", 1);
                errors.add(mess);
            }
        }
        if (transportationCost46.compareTo(BigDecimal.ZERO) != 0) {
            if (transportationCost46CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать транспортные расходы для (Гр. 46). Не задан курс валюты пересчета.", 1);
                errors.add(mess);
            }
            if (transportationCost46CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать транспортные расходы для (Гр. 46). Не задано количество единиц курса " +
                                "пересчета.", 1);
                errors.add(mess);
            }
        }
        if (insuranceCost46.compareTo(BigDecimal.ZERO) != 0) {
            if (insuranceCost46CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать страховые расходы для (Гр. 46). Не задан курс валюты пересчета.", 1);
                errors.add(mess);
            }
            if (insuranceCost46CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать страховые расходы для (Гр. 46). Не задано количество единиц курса " +
                                "пересчета.", 1);
                errors.add(mess);
            }
        }
        if (loadCost46.compareTo(BigDecimal.ZERO) != 0) {
            if (loadCost46CurrencyRate.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать расходы на погрузку/разгрузку для (Гр. 46). Не задан курс валюты " +
                                "пересчета.", 1);
                errors.add(mess);
            }
            if (loadCost46CurrencyRatio.compareTo(BigDecimal.ZERO) == 0) {
                Message mess = new Message(
                        "Невозможно рассчитать расходы на погрузку/разгрузку для (Гр. 46). Не задано количество " +
                                "единиц курса валюты пересчета.", 1);
                errors.add(mess);
            }
        }
    }

    /**
     * Numbers items from 1 in iteration order. Both checks run for every item, so one item can add
     * two messages.
     */
    public final void validateWares(Collection<Instance> wares, List<Message> errors) {
        int wareIndex = 1;
        for (Instance ware : wares) {
            // The cast assumes Util.get returns a Double for this field; any other stored type
            // throws ClassCastException.
            Double grossWeight = (Double) Util.get(ware, "grossWeight");
            if (grossWeight == null) {
                Message message = new Message("Для товара №" + wareIndex + " невозможно рассчитать расходы. Не задан " +
                        "вес брутто в гр. 35.", 1);
                errors.add(message);
            }
            Double invoiceCost = (Double) Util.get(ware, "invoiceCost");
            if (invoiceCost == null) {
                Message message = new Message("Для товара №" + wareIndex + " невозможно рассчитать расходы. Не задана " +
                        "фактурная стоимость в гр. 42.", 1);
                errors.add(message);
            }
            wareIndex++;
        }
    }

    /**
     * Loads all state used by validate and computeOutlays. It can be re-run for another
     * declaration because every field, including both totals, is reassigned.
     */
    public final void init(Instance dec, Collection<Instance> wares) {
        transportationCost45 = Util.getBigDecimal(dec, "transportationCost", COST_SCALE);
        transportationCost45CurrencyRate = Util.getBigDecimal(dec, "transportationCostCurrencyRate.currency", CURRENCY_SCALE);
        // Unit counts are read without a fixed scale, unlike the amounts and rates.
        transportationCost45CurrencyRatio = Util.getBigDecimal(dec, "transportationCostCurrencyQuantity");

        insuranceCost45 = Util.getBigDecimal(dec, "insuranceCost", COST_SCALE);
        insuranceCost45CurrencyRate = Util.getBigDecimal(dec, "insuranceCostCurrencyRate.currency", CURRENCY_SCALE);
        insuranceCost45CurrencyRatio = Util.getBigDecimal(dec, "insuranceCostCurrencyQuantity");

        loadCost45 = Util.getBigDecimal(dec, "load45Cost", COST_SCALE);
        loadCost45CurrencyRate  = Util.getBigDecimal(dec, "load45CostCurrencyRate.currency", CURRENCY_SCALE);
        loadCost45CurrencyRatio = Util.getBigDecimal(dec, "load45CostCurrencyQuantity");

        transportationCost46 = Util.getBigDecimal(dec, "transportation46Cost", COST_SCALE);
        transportationCost46CurrencyRate = Util.getBigDecimal(dec, "transportation46CostCurrencyRate.currency", CURRENCY_SCALE);
        transportationCost46CurrencyRatio = Util.getBigDecimal(dec, "transportation46CostCurrencyQuantity");

        insuranceCost46 = Util.getBigDecimal(dec, "insurance46Cost", COST_SCALE);
        insuranceCost46CurrencyRate = Util.getBigDecimal(dec, "insurance46CostCurrencyRate.currency", CURRENCY_SCALE);
        insuranceCost46CurrencyRatio = Util.getBigDecimal(dec, "insurance46CostCurrencyQuantity");

        loadCost46 = Util.getBigDecimal(dec, "load46Cost", COST_SCALE);
        loadCost46CurrencyRate  = Util.getBigDecimal(dec, "load46CostCurrencyRate.currency", CURRENCY_SCALE);
        loadCost46CurrencyRatio = Util.getBigDecimal(dec, "load46CostCurrencyQuantity");

        currencyExchangeUSD = Util.getBigDecimal(dec, "currencyExchangeUSD.currency", CURRENCY_SCALE);

        // For a default-currency invoice, the declaration's own rate fields are ignored and
        // conversion becomes multiplication and division by one.
        if (CurrencyUtil.isDefaultCurrency((String) Util.get(dec, "currency.code"))) {
            currencyExchangeInvoice = BigDecimal.ONE;
            currencyRatioInvoice = BigDecimal.ONE;
        } else {
            currencyExchangeInvoice = Util.getBigDecimal(dec, "currencyExchange.currency", CURRENCY_SCALE);
            currencyRatioInvoice = Util.getBigDecimal(dec, "currencyRatio");
        }

        defaultCurrencyScale = CurrencyUtil.getDefaultCurrencyScale(dec);

        // Reset before summing so a second init does not add to the previous declaration's totals.
        grossTotal = BigDecimal.ZERO;
        costTotal = BigDecimal.ZERO;
        for (Instance ware : wares) {
            // Items with a null weight or invoice cost are skipped. validateWares reports them
            // separately.
            Double grossWeight = (Double) Util.get(ware, "grossWeight");
            if (grossWeight != null) {
                grossTotal = grossTotal.add(BigDecimal.valueOf(grossWeight));
            }
            Double invoiceCost = (Double) Util.get(ware, "invoiceCost");
            if (invoiceCost != null) {
                costTotal = costTotal.add(BigDecimal.valueOf(invoiceCost));
            }
        }
        // Totals are rounded after summing, e.g. weights 1.2345678 and 2.0 give 3.234568.
        grossTotal = grossTotal.setScale(WEIGHT_SCALE, BigDecimal.ROUND_HALF_UP);
        costTotal = costTotal.setScale(COST_SCALE, BigDecimal.ROUND_HALF_UP);
    }
}

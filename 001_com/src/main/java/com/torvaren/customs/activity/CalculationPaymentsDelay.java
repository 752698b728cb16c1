/*
 * Prepares payment rows on the declaration held by the session form. It renumbers each calculation
 * detail's sortIndex in order. A payment with code 250 that is not already mode 36 and has a sum
 * is split into a 30% part left on the row and a new 70% row with mode 36, placed right after it.
 * Finally it sets the declaration's mode481 code to 250 and paymentDate481 to the declaration date
 * plus 45 days.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.MathUtil;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;

/**
 * Заполнение дополнительных полей при учете оплат
 */

public class CalculationPaymentsDelay implements Activity {

    @Override
    public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request, HttpServletResponse response, Parameters param)
            throws Exception {
        // Получаем обрабатываемое ТПО
        Form form = (Form) ctx.getSessionObject("_form");
        Instance dec = form.getInstance();
        Collection<Instance> col = (Collection<Instance>) Util.get(dec, "calculationDetalis");
        // Iterating a copy lets col.add run inside the loop without
        // ConcurrentModificationException, and the new 70% rows are not split again.
        Instance[] array = col.toArray(new Instance[0]);
        // Numbering example: rows A (split) and B give A=1, A's 70% row=2, B=3.
        int i = 1;
        for (Instance calc : array) {
            Util.set(calc, (short) i, "sortIndex");
            i++;
            calc.store();
            Instance calc70 = calculate(calc);
            if(calc70 != null){
                col.add(calc70);
                Util.set(calc70, (short)i, "sortIndex");
                i++;
                calc70.store();
            }
        }
        //Код ввода 250
        Util.set(dec, "250", "mode481.code");
        //Дата оплаты равна дате декларирования + 45 дней
        Date globalDate = (Date) Util.get(dec, "declarationDate");
        // 45 days is 3,888,000,000 ms; the 1000L keeps the product in long and avoids int
        // overflow. A null declarationDate throws NullPointerException.
        Date date = new Date(globalDate.getTime() + (1000L * 60 * 60 * 24 * 45));
        Util.set(dec, date, "paymentDate481");
    }

    /**
     * Returns null when the row is not eligible. Otherwise it cuts calc's sum to 30%, stores calc,
     * and returns an unsaved copy carrying the other 70%; the caller adds and stores it.
     */
    protected Instance calculate(Instance calc){
        //Оплата описи
        if(!"250".equals(Util.get(calc, "payment.code"))){
            return null;
        }
        //Уже отсроченный платеж не делим
        if("36".equals(Util.get(calc, "mode.code"))){
            return null;
        }
        //Сумма делится на 30% и 70%
        int scale = "974".equals(Util.get(calc, "currency.code")) ? 0 : 2;
        Double sum = (Double) Util.get(calc, "sum");
        if(sum == null){
            return null;
        }
        BigDecimal res = BigDecimal.valueOf(sum);
        // The 30% share is rounded by MathUtil.divide to the scale, and the 70% share is the exact
        // remainder, so both add back to the original. Example: 1000 at scale 0 gives 300 and 700.
        BigDecimal res30 = MathUtil.divide(res.multiply(new BigDecimal(3)), new BigDecimal(10), scale);
        Util.set(calc, res30.doubleValue(), "sum");
        BigDecimal res70 = res.subtract(res30);
        //36-Отсрочка платежей
        Instance calc70 = calc.getType().newInstance();
        // The copy gets all of calc's fields first, then its own sum and mode 36.
        Util.copyWithoutRef(calc, calc70);
        Util.set(calc70, res70.doubleValue(), "sum");
        Util.set(calc70, "36", "mode.code");
        calc.store();
        return calc70;
    }
}

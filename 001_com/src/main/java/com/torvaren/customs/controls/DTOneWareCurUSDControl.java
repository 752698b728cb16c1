/*
 * Recomputes only the statistical cost of a declaration's single ware. The cost is rate divided by
 * ratio, times total cost, rounded half up to the default currency scale, then divided by the USD
 * rate to two places. Unlike the customCost control, there is no applyRateDate check and no
 * fallback for a missing USD rate. Any null or zero input returns the empty definition before
 * anything is written.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.CurrencyUtil;
import com.torvaren.customs.util.MathUtil;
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

public class DTOneWareCurUSDControl implements Control {

  public JSONDefinition control(Context ctx,ActionMapping mapping,HttpServletRequest request,HttpServletResponse response, Parameters param)
    throws Exception {
    
    JSONDefinition def=new JSONDefinition();
    Form form = (Form)ctx.getSessionObject("_form");
    form.update(param);
    
    Instance dec = form.getInstance();
    Collection<Instance> wares = Util.getCollection(dec,"wares");
    
    if(wares.size()==1) {
      Integer ratio=(Integer)Util.get(dec,"currencyRatio");
      // The default currency forces both ratio and rate to 1.
      if(CurrencyUtil.isDefaultCurrency((String)Util.get(dec,"currency.code"))) ratio=1;

      if(ratio==null || ratio.intValue()==0) return def;
      
      Double rate=(Double)Util.get(dec,"currencyExchange.currency");
      if(CurrencyUtil.isDefaultCurrency((String)Util.get(dec,"currency.code"))) rate=new Double(1);

      if(rate==null || rate.doubleValue()==0) return def;
      
      Double totalCost=(Double)Util.get(dec,"totalCost");
      if(totalCost==null || totalCost.doubleValue()==0) return def;
      
      Double curUSD=(Double)Util.get(dec,"currencyExchangeUSD.currency");
      // All inputs are checked before computing, so an incomplete declaration leaves statisticCost
      // untouched.
      if(curUSD==null || curUSD.doubleValue()==0) return def;
        
      
      // Example: rate 2.0, ratio 1, total 100 and USD rate 4.0 give 200 at the default scale, then
      // 50.00.
      BigDecimal res=new BigDecimal(rate+"");
      res=MathUtil.divideAsIs(res,new BigDecimal(ratio+""));
      res=res.multiply(new BigDecimal(totalCost+""));
      
      res=res.setScale(CurrencyUtil.getDefaultCurrencyScale(dec),BigDecimal.ROUND_HALF_UP);

      res=MathUtil.divide(res,new BigDecimal(curUSD+""),2); // округляем до 2  знака
      Util.set(wares.iterator().next(),res.doubleValue(),"statisticCost");
      

    }
    
    
    
    return def;
  }

}

/*
 * Copies the declarations the user ticked on the current filter page. Each selected instance is
 * converted into a fresh instance of its own type and then stamped with a registration number, the
 * current date, a unique key and the user id. When the copy is not a full copy, it also gets the
 * default currency and exchange rates. Fields that depend on the type are reset for DT, VDT and
 * EPI declarations. Each copy is logged and stored, and the whole batch goes into the session as
 * "_types_to_convert_" and is logged through CopyDecLogger.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.activity.epi.RecountCustomCost;
import com.torvaren.customs.condition.activity.SetCurrentDate;
import com.torvaren.customs.condition.activity.SetCurrentExchange;
import com.torvaren.customs.condition.activity.SetDefaultCurrency;
import com.torvaren.customs.condition.activity.SetEPIDeclarationKindCode;
import com.torvaren.customs.condition.activity.SetEPIOutNumberRequest;
import com.torvaren.customs.condition.activity.SetRegistrationNumber;
import com.torvaren.customs.condition.activity.SetSettings;
import com.torvaren.customs.condition.activity.SetUniqueKey;
import com.torvaren.customs.condition.activity.SetUserID;
import com.torvaren.customs.condition.activity.SetVDTOutNumber;
import com.torvaren.customs.user.log.CopyDecLogger;
import com.torvaren.customs.user.log.WareMysticismLogging;
import com.torvaren.customs.util.AbstractNumber;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.TypeConverter;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.CollectionForm;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

public class CopyTypes extends AbstractNumber implements Activity
{
	/**
	 * Matches on the string form of the instance id, so id 42 matches "42" but not "042".
	 */
	protected final Boolean hasInstance(String[] iid, Instance instance)
	{
		Long id = instance.id();
		for (String _id: iid)
		{
			if (_id.equals(id.toString()))
				return true;
		}

		return false;
	}
	
    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
        throws Exception
    {
        // "iid" carries the ids of the ticked rows; when it is absent the method does nothing.
        String iid[] = param.getParameterValues("iid");
        // Only the presence of "_makeFullCopy" counts, not its value, so even an empty value
        // selects a full copy.
        boolean isFullCopy = param.getParameterValue("_makeFullCopy") != null;
        if(iid != null)
        {
            List <Instance> selected = new LinkedList<Instance>();
            List<Instance> copied = new LinkedList<Instance>();
            
            // Only rows on the filter's current page are scanned, so an id that is not on this
            // page is never selected; init() restarts the page iteration before the loop.
            Filter filter = (Filter)ctx.getSessionObject("_form");
            filter.init();
            while (filter.hasNextOnPage()) 
            {
                filter.nextOnPage();
                Instance instance = filter.getInstance();
                if (hasInstance(iid, instance))
                	selected.add(instance);
            }
            
            // This type is overwritten by each selected instance's type, so it reaches the
            // CollectionForm only when nothing was selected; otherwise the CollectionForm gets the
            // type of the last copy.
            String typeName = request.getParameter("typeName");
            Type type = ctx.getTypeFactory().getType(typeName);
 
            for(final Instance instance : selected)
            {
                type = instance.getType();
                final Instance to = type.newInstance();
                // The converter's result, newIn, receives the stamps below, while the later
                // type-specific blocks act on to, the target handed to the converter.
                final TypeConverter converter = new TypeConverter(instance, to, true, isFullCopy);
                final Instance newIn = converter.convertTypes(request, instance, to);
                converter.store();

                final Form user = (Form)request.getSession().getAttribute("_user");
                // SetSettings must run before the read below, because the registration number is
                // set from the "_settings_value_" map it leaves in the session.
                SetSettings.set(ctx.getTypeFactory(), user.getInstance(), request);
    			Map<String, String> map = (Map<String, String>)request.getSession().getAttribute("_settings_value_");
    			
    			SetRegistrationNumber.set(newIn, map, true);
                
                // The date field depends on the type: Dts2 and Dcc1 declarations get CurrencyDate,
                // a GuaranteeCertificate gets documentDateTime with time, and every other type
                // gets the default date field.
                if(Util.instanceOf(newIn, "Dts2Declaration") || Util.instanceOf(newIn, "Dcc1Declaration"))
                    SetCurrentDate.set(newIn, "CurrencyDate");
                else
                	if (Util.instanceOf(newIn, "GuaranteeCertificate"))
                		SetCurrentDate.setDateTime(newIn, "documentDateTime");
                	else
                		SetCurrentDate.set(newIn);
                
                SetUniqueKey.set(newIn);
                SetUserID.set(newIn, user.getInstance());
                                
               // Outside a full copy, currency and exchange rate are recomputed for the copy's
               // declarationDate.
               if (!isFullCopy)
               {
            	   SetDefaultCurrency.set(newIn, (Date)Util.get(newIn, "declarationDate"));
            	   SetCurrentExchange.set(newIn, (Date)Util.get(newIn, "declarationDate"));
               }
                
                // DT declarations take the EUR rate on the declaration date and have applyRateDate
                // cleared.
                if (Util.instanceOf(to, "DTDeclaration"))
                {
                	SetDefaultCurrency.set(to, (Date)Util.get(to, "declarationDate"));
                	SetCurrentExchange.setExchangeEUROnDeclDate(to, (Date)Util.get(to, "declarationDate"));
                	Util.set(to, null, "applyRateDate");
                }
                
                if (Util.instanceOf(to, "VDTDeclaration"))
					SetVDTOutNumber.set(to);
                
                // EPI declarations get a new outgoing number and kind code, and both EPI
                // registration numbers are cleared. Outside a full copy, the arrival office, and
                // for railway declarations the station, are also cleared, and the customs cost is
                // recounted.
                if (Util.instanceOf(to, "DefaultedEpiDeclaration"))
                {
					SetEPIOutNumberRequest.set(to);
					SetEPIDeclarationKindCode.set(to);
					Util.set(to, null, "regNumberEpi");
					Util.set(to, null, "regNumberEpiCorrect");

					if (!isFullCopy)
					{
						Util.set(to, null, "arrivalCustomsOffice.code");
						Util.set(to, null, "arrivalCustomsOffice.name");

						if (Util.instanceOf(to, "EpiRailwayDeclaration"))
						{
							Util.set(to, null, "railwayStation.code");
							Util.set(to, null, "railwayStation.name");
						}

						RecountCustomCost.set(ctx, to);
					}
                }
                        
                // The log entry is written before the copy is stored.
                new WareMysticismLogging().saveLog(request, to, "copyDeclaration");

                newIn.store();
                copied.add(newIn);
            }

            // Copies are kept in the order they appeared on the page.
            ctx.putSessionObject("_types_to_convert_", new CollectionForm(copied, type));
            
            Form userForm = (Form)request.getSession().getAttribute("_user");
            CopyDecLogger.log(copied, userForm);
        }
    }
}

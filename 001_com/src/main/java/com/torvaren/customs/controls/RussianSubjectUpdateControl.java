/*
 * Keeps a counterparty sub-record of the form in step with the stored counterparty directory. The
 * typeName parameter names the form attribute that holds the sub-record. After the request is
 * applied to the form, stored records valid on the global date are searched using the sub-record
 * as an example. A single non-system match is updated from the form's non-empty fields, but only
 * if the code did not change in this request. No match creates and stores a new non-system record,
 * and several matches store nothing. Whatever was found or created goes to the inherited
 * createJSON, and the inherited definition is returned.
 */
package com.torvaren.customs.controls;

import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.attribute.ComponentAttribute;
import org.configurator.type.PredictableType;

/**
 * Обновление полей контрагета только если код не изменился
 */
public class RussianSubjectUpdateControl extends SynchronizeControl {
    @Override
    public JSONDefinition control(Context ctx, ActionMapping mapping,
                                  HttpServletRequest request, HttpServletResponse response,
                                  Parameters param) throws Exception {
        Date globalDate = Util.getGlobalDate(request);
        Form form = (Form) ctx.getSessionObject("_form");
        String name = param.getParameterValue("typeName");
        // The code is read before form.update, so it can be compared with the code after the
        // request has been applied.
        String formOldCode = (String) Util.get(form.getInstance(), name + ".code");
        form.update(param);
        // If the inherited createByInstance reports that it handled the request, its definition is
        // returned and no lookup is done.
        if (createByInstance(ctx, response, param))
            return definition;
        Instance in = form.getInstance();
        Type type = in.getType();
        ComponentAttribute attr = (ComponentAttribute) type.getAttribute(name);
        Instance curr = (Instance) Util.get(in, name);
        // The search example is built with Util.copy from the form's sub-record onto a new
        // instance of the attribute's basis type. It then gets the global date as both onDate and
        // offDate.
        curr = Util.copy(curr, ((Instance) attr.getBasisType().newInstance()));
        Util.set(curr, globalDate, "onDate");
        Util.set(curr, globalDate, "offDate");
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(10);
        Collection<Instance> col = ct.filterByExample("OnOffInsert", curr).getInstances();
        // Only exactly one match or no match leads to a store; any other count goes straight to
        // createJSON.
        if (col.size() == 1) {
            Instance sub = (Instance) col.iterator().next();
            Boolean isSystem = (Boolean) Util.get(sub, "isSystem");
            // System records are never modified by this control.
            if (!isSystem) {
                // Получили по коду, обновляем поля, которые были изменены
                // контрагент должен совпадать
                String newCode = (String) Util.get(form.getInstance(), name + ".code");
                // The form takes the stored record's code even when the record itself is not
                // updated below.
                Util.set(form.getInstance(), Util.get(sub, "code"), name + ".code");
                // Fields are overwritten only when the code is unchanged, e.g. old "123" and new
                // "123"; a changed code just selects the found record. A blank form value never
                // erases a stored one.
                if (newCode != null && newCode.equals(formOldCode)) {
                    // Для организаций
                    String newCodeOGRN = (String) Util.get(form.getInstance(), name
                            + ".codeOGRN");
                    if (newCodeOGRN != null && newCodeOGRN.length() > 0) {
                        Util.set(sub, newCodeOGRN, "codeOGRN");
                    }
                    String newCodeKPP = (String) Util.get(form.getInstance(), name
                            + ".codeKPP");
                    if (newCodeKPP != null && newCodeKPP.length() > 0) {
                        Util.set(sub, newCodeKPP, "codeKPP");
                    }
                    String newName = (String) Util.get(form.getInstance(), name + ".name");
                    if (newName != null && newName.length() > 0) {
                        Util.set(sub, newName, "name");
                    }
                    // A recipient also carries an address, and a payer also carries opf, city,
                    // streetHouse, postalCode and region. Any other typeName gets only the common
                    // fields.
                    if (name.equals("recipientUL")) {
                        // Если получатель
                        String newAddress = (String) Util.get(form.getInstance(), name
                                + ".address");
                        if (newAddress != null && newAddress.length() > 0) {
                            Util.set(sub, newAddress, "address");
                        }
                    } else if (name.equals("payerUL")) {
                        // Если плательщик
                        String newOpf = (String) Util.get(form.getInstance(), name
                                + ".opf");
                        if (newOpf != null && newOpf.length() > 0) {
                            Util.set(sub, newOpf, "opf");
                        }

                        String newCity = (String) Util.get(form.getInstance(), name
                                + ".city");
                        if (newCity != null && newCity.length() > 0) {
                            Util.set(sub, newCity, "city");
                        }

                        String newStreetHouse = (String) Util.get(form.getInstance(),
                                name + ".streetHouse");
                        if (newStreetHouse != null && newStreetHouse.length() > 0) {
                            Util.set(sub, newStreetHouse, "streetHouse");
                        }

                        String newPostalCode = (String) Util.get(form.getInstance(),
                                name + ".postalCode");
                        if (newPostalCode != null && newPostalCode.length() > 0) {
                            Util.set(sub, newPostalCode, "postalCode");
                        }

                        String newRegion = (String) Util.get(form.getInstance(),
                                name + ".region");
                        if (newRegion != null && newRegion.length() > 0) {
                            Util.set(sub, newRegion, "region");
                        }
                    }
                    // The store happens only in the unchanged-code branch, so a changed code
                    // leaves the stored record as it was.
                    sub.store();
                }
            }
        } else if (col.size() == 0) {
            String currName = param.getParameterValue("currentName");
            if (currName == null)
                currName = "";
            // When the triggering field is a code field (currentName ends with ".code"), the new
            // record takes only the code from the form. Every other field is set to an empty
            // string instead of being copied.
            boolean isCode = currName.endsWith(".code");
            // Создаем новый объект
            String code = (String) Util.get(form.getInstance(), name + ".code");
            Instance sub = (Instance) ct.newInstance();
            Util.set(sub, code, "code");

            // Для организаций
            String newCodeOGRN = isCode ? null : (String) Util.get(form.getInstance(), name
                    + ".codeOGRN");
            // Missing or empty values are stored as empty strings, never as null.
            if (newCodeOGRN == null || newCodeOGRN.length() == 0) {
                Util.set(sub, "", "codeOGRN");
            } else
                Util.set(sub, newCodeOGRN, "codeOGRN");

            String newName = isCode ? null : (String) Util.get(form.getInstance(), name
                    + ".name");
            if (newName == null || newName.length() == 0) {
                Util.set(sub, "", "name");
            } else
                Util.set(sub, newName, "name");

            String newCodeKPP = isCode ? null : (String) Util.get(form.getInstance(), name
                    + ".codeKPP");
            if (newCodeKPP == null || newCodeKPP.length() == 0) {
                Util.set(sub, "", "codeKPP");
            } else
                Util.set(sub, newCodeKPP, "codeKPP");

            if (name.equals("recipientUL")) {
                // Если получатель
                String newAddress = isCode ? null : (String) Util.get(form.getInstance(), name
                        + ".address");
                if (newAddress == null || newAddress.length() == 0) {
                    Util.set(sub, "", "address");
                } else
                    Util.set(sub, newAddress, "address");

            } else if (name.equals("payerUL")) {
                // Если плательщик
                String newOpf = isCode ? null : (String) Util.get(form.getInstance(), name
                        + ".opf");
                if (newOpf == null || newOpf.length() == 0) {
                    Util.set(sub, "", "opf");
                } else
                    Util.set(sub, newOpf, "opf");

                String newCity = isCode ? null : (String) Util.get(form.getInstance(), name
                        + ".city");
                if (newCity == null || newCity.length() == 0) {
                    Util.set(sub, "", "city");
                } else
                    Util.set(sub, newCity, "city");

                String newStreetHouse = isCode ? null : (String) Util.get(form.getInstance(),
                        name + ".streetHouse");
                if (newStreetHouse == null || newStreetHouse.length() == 0) {
                    Util.set(sub, "", "streetHouse");
                } else
                    Util.set(sub, newStreetHouse, "streetHouse");

                String newPostalCode = isCode ? null : (String) Util.get(form.getInstance(),
                        name + ".postalCode");
                if (newPostalCode == null || newPostalCode.length() == 0) {
                    Util.set(sub, "", "postalCode");
                } else
                    Util.set(sub, newPostalCode, "postalCode");

                String newRegion = isCode ? null : (String) Util.get(form.getInstance(), name
                        + ".region");
                if (newRegion == null || newRegion.length() == 0) {
                    Util.set(sub, "", "region");
                } else
                    Util.set(sub, newRegion, "region");
            }

            // Only onDate is set, to the global date. The record is marked non-system, so later
            // requests through the single-match branch may edit it.
            Util.set(sub, globalDate, "onDate");
            Util.set(sub, Boolean.FALSE, "isSystem");
            sub.store();
            // The created record replaces the empty result, so createJSON receives it as the
            // single match.
            col = new ArrayList<>();
            col.add(sub);
        }
        createJSON(col, param, name);
        return definition;
    }
}

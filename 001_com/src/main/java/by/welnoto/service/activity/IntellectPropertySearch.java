/*
 * Filters the register results cached in the session by the search form's fields, then stores the
 * filtered array. The seven form values are saved first. A record is kept only if each criterion
 * is a case-insensitive substring of the matching register attribute and the nomenclature prefix
 * occurs in its goods code. Register checks apply only when the record has a register entry, and
 * the trade mark check only when that entry has label text. outputDataArray must already have been
 * put in the session by IntellectualPropertyVerifier.
 */
package by.welnoto.service.activity;

import by.welnoto.service.OutputIntellectualPropertyData;
import by.welnoto.service.Reestr;

import com.torvaren.customs.util.Parameters;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;

//Metadata.type = Activity
public class IntellectPropertySearch implements Activity {

    public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {

        String regNumber = param.getParameterValue("regNumber");
        String wareDescription = param.getParameterValue("wareDescription");
        String holder = param.getParameterValue("holder");
        String representativeHolder = param.getParameterValue("representativeHolder");
        String document = param.getParameterValue("document");
        String nomenclatureCode = param.getParameterValue("nomenclatureCode");
        String tradeMark = param.getParameterValue("tradeMark");
        // Stored under the same keys that IntellectPropertySearchClear removes.
        ctx.putSessionObject("regNumber", regNumber);
        ctx.putSessionObject("wareDescription", wareDescription);
        ctx.putSessionObject("holder", holder);
        ctx.putSessionObject("representativeHolder", representativeHolder);
        ctx.putSessionObject("document", document);
        ctx.putSessionObject("nomenclatureCode", nomenclatureCode);
        ctx.putSessionObject("tradeMark", tradeMark);

        OutputIntellectualPropertyData[] intellectualPropertyArray = (OutputIntellectualPropertyData[]) ctx.getSessionObject("outputDataArray");
        ArrayList<OutputIntellectualPropertyData> list = new ArrayList(Arrays.asList(intellectualPropertyArray));
        // The loop walks list while removals go to copyList, so removing never disturbs the
        // for-each iteration, and list keeps the full result.
        ArrayList<OutputIntellectualPropertyData> copyList = new ArrayList<OutputIntellectualPropertyData>(list);

        for (OutputIntellectualPropertyData item : list) {
            Reestr reestr = item.getReestr();
            if (!(reestr == null)) {
                // Each failed check removes the record and skips its remaining checks, including
                // the goods-code check.
                if (!reestr.getRegNumber().toUpperCase().contains(regNumber.toUpperCase())) {
                    copyList.remove(item);
                    continue;
                }

                // Records whose register entry has no label text are not filtered by trade mark.
                if (!(reestr.getLableText() == null)) {
                    if (!reestr.getLableText().toUpperCase().contains(tradeMark.toUpperCase())) {
                        copyList.remove(item);
                        continue;
                    }
                }

                if (!reestr.getName().toUpperCase().contains(wareDescription.toUpperCase())) {
                    copyList.remove(item);
                    continue;
                }

                if (!reestr.getFullName().toUpperCase().contains(holder.toUpperCase())) {
                    copyList.remove(item);
                    continue;
                }

                if (!reestr.getDovFullName().toUpperCase().contains(representativeHolder.toUpperCase())) {
                    copyList.remove(item);
                    continue;
                }

                if (!reestr.getDocNumber().toUpperCase().contains(document.toUpperCase())) {
                    copyList.remove(item);
                    continue;
                }
            }
            // Only the first six characters of the code criterion count, for example 8471300000
            // becomes 847130. Since the variable is reassigned, the truncation happens on the
            // first pass only.
            if (nomenclatureCode.length() > 6) {
                nomenclatureCode = nomenclatureCode.substring(0, 6);
            }
            // Records without a register entry are filtered by this goods-code check alone.
            if (!item.getCodeTnved().contains(nomenclatureCode)) {
                copyList.remove(item);
            }
        }
        copyList.trimToSize();
        // The placeholder carries the goods code of the first unfiltered record, so the stored
        // array always has at least one row.
        if (copyList.size() == 0) {
            // a new row without register number: the register's answer itself stays as it came
            OutputIntellectualPropertyData data = new OutputIntellectualPropertyData();
            data.setCodeTnved(list.get(0).getCodeTnved());
            data.setReestr(new Reestr());
            copyList.add(data);
        }
        // The array is sized exactly to the filtered list, and the unfiltered outputDataArray
        // stays in the session for later searches.
        ctx.putSessionObject("filteredOutputDataArray", copyList.toArray(new OutputIntellectualPropertyData[copyList.size()]));
    }
}

package com.torvaren.customs.filter;

import com.torvaren.customs.activity.CreateFilter;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;

/**
 * <b>TuningDTTransportFilter - Классификатор. </b>
 * <p/>
 */
public class TuningDTTransportFilter extends CreateFilter implements ClassFilter {

    /**
     * Фильтрация.
     *
     * @param ctx     Контекст исполнения.
     * @param mapping Сопоставление действия (action).
     * @param request HTTP запрос.
     * @param response HTTP ответ.
     * @param param   Параметры запроса.
     * @throws Exception При ошибке.
     * @see com.torvaren.customs.filter.ClassFilter#process(com.torvaren.ujs.engine.Context, org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, com.torvaren.customs.util.Parameters)
     */
    @Override
    public void process(Context ctx, ActionMapping mapping,
                        HttpServletRequest request,
                        HttpServletResponse response, Parameters param) throws Exception {
        execute(ctx, mapping, request, response, param);
    }

    /**
     * Создаем фильтрованный список.
     *
     * @param ctx    Контекст исполнения.
     * @param curr   Class object
     * @param filter Фильтр.
     * @see com.torvaren.customs.activity.CreateFilter#createCollection(com.torvaren.ujs.engine.Context, org.configurator.Instance, com.torvaren.ujs.engine.tag.Filter)
     */
    @Override
    protected void createCollection(Context ctx, Instance curr, Filter filter) {
        // The form's instance supplies the transport kind code that becomes the kind field of the
        // example.
        Form form = (Form) ctx.getParent().getSessionObject("_form");
        Instance tr = form.getInstance();

        Settings settings = Settings.getInstance(ctx);
        String value = settings.getValue("FILTER_PAGE_SIZE");
        // A missing setting is saved with the default "10" so later reads find it.
        if (value == null) {
            value = "10";
            settings.setValue("FILTER_PAGE_SIZE", "10", "Количество записей на странице фильтра.");
        }

        // A non-integer setting keeps 10, while "20" gives 20.
        int ps = 10;
        try {
            ps = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }

        //добавим значение в качестве фильтра
        //чтоб выводились только те вид транспорта, которые привязаны к типу трансп на границе
        Util.set(curr, Util.get(tr, "transportKindCode.code"), "kind");

        // The size is set on the type before filterByExample, and the effective value is put into
        // the session under FILTER_PAGE_SIZE.
        PredictableType ct = (PredictableType) curr.getType();
        ct.setPageSize(ps);
        ctx.putSessionObject("FILTER_PAGE_SIZE", ps);
        // curr, now carrying kind, is the example that the query matches against.
        filter.setCollection((PageableCollection) ct
                        .filterByExample(getFilterPrefix(), curr).getInstances());
    }

    /**
     * Get filter prefix.
     *
     * @return The prefix
     * @see com.torvaren.customs.activity.CreateFilter#getFilterPrefix()
     */
    @Override
    protected String getFilterPrefix() {
        // This prefix is the same as in the other Tuning filters.
        return "TuningOnOff";
    }
}

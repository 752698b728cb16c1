/*
 * Synchronises the current user's requests from the remote SoftBox service into the local Request
 * store, then builds a filtered, paged list of them for display. The sync is incremental: the
 * user's stored maxRqUpdate mark is sent to getRqListByDate, and each returned record is mapped
 * onto an existing or new Request and stored. The mark is then advanced and saved, repeating while
 * it is still before the service-wide maximum from getRqUpdMax. Filter values come from request
 * parameters or, when absent, from the user's saved properties, and are written back to those
 * properties at the end. The prop field is loaded at the start of process and is read and written
 * by get, set and getListSize, so these helpers work only after it is loaded.
 */
package com.torvaren.customs.request.activity;

import by.nces.ecd.service.GetClsStatusIn;
import by.nces.ecd.service.GetClsStatusOut;
import by.nces.ecd.service.GetRqListByDateIn;
import by.nces.ecd.service.GetRqListByDateOut;
import by.nces.ecd.service.GetRqUpdMaxIn;
import by.nces.ecd.service.GetRqUpdMaxOut;
import by.nces.ecd.service.ReqDocInfo;
import by.nces.softbox.service.SoftBoxServiceProxy;

import com.torvaren.customs.request.RequestStatuses;
import com.torvaren.customs.request.mappers.RequestMapper;
import com.torvaren.customs.user.UserPrivilege;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.PropertiesUtil;
import com.torvaren.customs.util.Settings;
import com.torvaren.customs.util.StringUtil;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Filter;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.TypeFactory;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public class ShowRequests implements Activity {

	// log4j
	private static final Logger log = Logger.getLogger(ShowRequests.class);

	/**
	 * Per-user settings reloaded on each process call; they hold the filter values and list size
	 * remembered between visits.
	 */
	private Properties prop;

	@Override
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse resp, Parameters param)
			throws Exception 
	{
		// при каждом заходе на страницу списка запросов удаляем
		// сообщение об ошибке
		ctx.removeSessionObject("errorMessage");

		// получаем сессию hibernate
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		// Detaches every entity cached from an earlier page load, so the records read below come
		// fresh from the database.
		session.clear();

		// Optional start date in dd.MM.yyyy that replaces the saved sync mark for the first loop
		// iteration only.
		String dateFromStr = (String) param.get("dateFrom");
		
		TypeFactory fac = ctx.getTypeFactory();
		PredictableType type = (PredictableType) fac.getType("Request");
		Form fu = (Form) request.getSession().getAttribute("_user");
		String username = (String) ctx.getSession().getAttribute("login");
		String password = (String) ctx.getSession().getAttribute("password");
		
		log.info("ShowRequests start for user : "+username+" "+new Date());
		
		// load property (for listSize, findNum, anyDate, anyOffDate, [anyStatus, anyType, anyPto, anyUser])
		prop = PropertiesUtil.load(username);		// load only for user
		log.info("Loaded property for user : "+username+" "+new Date());
		
		// Statuses are fetched once per HTTP session; if the service reports an error, the page
		// stops here with errorMessage set.
		try {
			// загрузка классификатор статусов
			if(ctx.getSession().getAttribute("requestStatuses") == null)
				if(!loadRequestStatuses(ctx))
					return;

			SoftBoxServiceProxy proxy = new SoftBoxServiceProxy();
			// Service-wide latest update time; the sync loop runs until the user's mark reaches
			// it.
			GetRqUpdMaxOut maxUpdatedOut = proxy.getRqUpdMax(new GetRqUpdMaxIn(username, password));
			if (maxUpdatedOut.getErrId() == 0){
				log.info("getRqUpdMax = " + maxUpdatedOut.getRQ_DATEUPDATE());
				Date date = Format.bDateTime(maxUpdatedOut.getRQ_DATEUPDATE());
				
				if (date != null) {
					// флаг продолжения
					boolean doNextIteration = true;
					while (doNextIteration) {
						Calendar maxRqUpdate = GregorianCalendar.getInstance();			// текущий макс
						maxRqUpdate.setTime(date);
						// Both the stored mark and the one passed to the service are read in
						// GMT+3.
						TimeZone tz = TimeZone.getTimeZone("GMT+3:00");
						Calendar userMaxRqUpdate = new GregorianCalendar(tz);			// сохраненный для юзера
						String userMaxRqUpdateStr = (String)Util.get(fu.getInstance(), "maxRqUpdate");
						// Example: dateFrom "05.03.2021" becomes "2021-03-05 00:00:00.000000". It
						// is cleared after use, so later iterations read the saved mark.
						if (dateFromStr != null) {
							Date dateFrom = new SimpleDateFormat("dd.MM.yyyy").parse(dateFromStr);
							userMaxRqUpdateStr = DateFormatUtils.format(dateFrom, "yyyy-MM-dd 00:00:00.000000");
							dateFromStr = null;
						}
						log.info("userMaxRqUpdate = "+userMaxRqUpdateStr);
						// The emptiness test reads the stored field, not userMaxRqUpdateStr, so
						// with no stored mark the start is 1 January 2017 even when dateFrom was
						// given.
						if (!Util.isEmptyOrNull(fu.getInstance(), "maxRqUpdate"))
							userMaxRqUpdate.setTime(Format.bDateTime(userMaxRqUpdateStr, tz));
						else 
							userMaxRqUpdate.set(2017, 0, 1, 0, 0, 0);						// если совсем ничего нет то просто грузим с 1 января 2017 года
						log.info("userMaxRqUpdate to pass = "+userMaxRqUpdate.getTime());
						log.info("start loading for user " + username + " " + new Date());
						GetRqListByDateOut res = proxy.getRqListByDate(new GetRqListByDateIn(userMaxRqUpdate, username, password));
						log.info("get answer from nces for user " + username + " " + new Date());
						// A service error ends process early, which skips the list build and the
						// property save.
						if (res.getErrId() != 0) {
							ctx.putSessionObject("errorMessage", "Сервер НЦЭУ сообщил об ошибке: " + res.getErrDescr());
							log.info("ERROR getRqListByDate: " + res.getErrDescr());
							return;
						}
						// A null list means nothing is newer than the mark; the loop ends and the
						// stored mark stays as it was.
						if (res.getReqDocInfo() == null){
							log.info("Nothing new for user" + username);
							break;
						}
						// Starts from the current mark, so if no record is later than it, both the
						// mark and its saved string stay unchanged.
						Date newUserMaxRqUpdate = userMaxRqUpdate.getTime();					// новый макс
						String newUserMaxRqUpdateStr = userMaxRqUpdateStr;
						for(ReqDocInfo r : res.getReqDocInfo())
						{
							// An already stored request with this rqId is overwritten by the
							// mapped values; otherwise a new one is created.
							Instance inRequest = getRequestByRqId(type, r.getRQ_ID());	// ищем запрос с таким же ID(если таковой имеется, когда запрос редактируется)
							Util.set(inRequest, Util.get(fu.getInstance(), "id"), "userId");
							RequestMapper.map(r, inRequest);
							inRequest.store();
							Date rqDateUpdate = Format.bDateTime(r.getRQ_DATEUPDATE());
							Calendar rqDateUpdateUTC3 = new GregorianCalendar(tz);
							rqDateUpdateUTC3.setTime(rqDateUpdate);
							// Each record is compared with the mark from the start of this
							// iteration, not with the running candidate, so the last later-dated
							// record in the returned order sets the new mark.
							if (rqDateUpdateUTC3.after(userMaxRqUpdate)){
								newUserMaxRqUpdate = rqDateUpdate;
								newUserMaxRqUpdateStr = r.getRQ_DATEUPDATE();
							} 
								
						}
						// Another round runs only while the new mark is still earlier than the
						// service-wide maximum.
						doNextIteration = newUserMaxRqUpdate.before(maxRqUpdate.getTime()); 	// сравнение с максимальным для всех юзеров
						Util.set(fu.getInstance(), newUserMaxRqUpdateStr, "maxRqUpdate");
						fu.getInstance().store();
						log.info("save user " + username);
						// Flushing each round writes that round's requests and the advanced mark
						// to the database before the next service call.
						session.flush();
						log.info("session flush for user " + username);
					}
				}
			}
			else {
				ctx.putSessionObject("errorMessage", "Сервер НЦЭУ сообщил об ошибке: " + maxUpdatedOut.getErrDescr());
				log.info("ERROR getRqUpdMax: " + maxUpdatedOut.getErrDescr());
				return;
			}

			// Example instance for the list filter, limited to the current user's id.
			Instance curr = type.newInstance();
			Util.set(curr, Util.get(fu.getInstance(), "id"), "userId");

			// get hibernate filtered list
			type.setPageSize(getListSize(param));

			// если в настройках разрешено и права есть
			boolean showEverything = false;
			Settings settings = Settings.getInstance(ctx);
			// Both the global setting and the user's privilege are required; otherwise the flags
			// left in the session from an earlier visit are removed.
			if("1".equals(settings.getValue(UserPrivilege.PR_VIEW_ALL_REQUESTS.name())) && Util.isPrViewAllRequestsAvailable(request))
			{
				ctx.putSessionObject("showEverything", "1");
				ctx.putSessionObject("users", getUsers(fac));
				showEverything = true;
			}
			else
			{
				ctx.removeSessionObject("showEverything");
				ctx.removeSessionObject("users");
			}
			Map<String, Object> map = preProcess(ctx, param, curr, showEverything);
			String filterPrefix = (showEverything ? "All" : "") + "ShowType"; 
			log.info("filterByExample start for user : "+username+" "+new Date());
			PageableCollection<Instance> col = (PageableCollection<Instance>) type.filterByExample(filterPrefix, curr, map).getInstances();
			log.info("filterByExample end for user : "+username+" "+new Date());
			Filter form = new Filter(null, curr, col, type, "", filterPrefix);
			// The page reads the filtered, paged collection from the session under "_form".
			ctx.putSessionObject("_form", form);
			
			// update property (for listSize, findNum, anyDate, anyOffDate, [anyStatus, anyType, anyPto, anyUser])
			PropertiesUtil.update(prop, username);
		} catch (RemoteException e){
			// A RemoteException from any service call, including the status load, ends here; the
			// list is not built and the properties are not saved.
			ctx.putSessionObject("errorMessage", "Нет связи с сервером НЦЭУ");
			log.error("no connection to NCES ", e );
		}
	}

	private Instance getRequestByRqId(PredictableType type, Long rqId) {
		Instance ex = type.newInstance();
		Util.set(ex, rqId, "rqId");
		Collection<Instance> col = type.filterByExample("Unique", ex).getInstances();
		return col.size() >= 1 ? col.iterator().next() : type.newInstance();
	}

	/**
	 * Fills the filter parameter map and the example instance, echoes the raw strings into the
	 * session for the form, and records them in prop. The search text is set on regNo, remark and
	 * appNo of the example; the pto, type, status and user criteria apply only in show-everything
	 * mode.
	 */
	private Map<String, Object> preProcess(Context ctx, Parameters param, Instance in, boolean showEverything) 
    {
    	Map<String, Object> map = new HashMap<String, Object>();
		String findNum = get("findNum", param);
		String anyDate = get("anyDate", param);
		String anyOffDate = get("anyOffDate", param);
		
		set(map, "findNum", findNum);
		set(map, "anyDate", Format.b(Date.class, anyDate));
		set(map, "anyOffDate", Format.b(Date.class, anyOffDate));

		ctx.putSessionObject("findNum", findNum);
		ctx.putSessionObject("anyDate", anyDate);
		ctx.putSessionObject("anyOffDate", anyOffDate);		

		Util.set(in, Format.b(String.class, findNum), "regNo");
		Util.set(in, Format.b(String.class, findNum), "remark");
		Util.set(in, Format.b(String.class, findNum), "appNo");
		
		if(showEverything)
		{
			String anyPto = get("anyPto", param);
			String anyType = get("anyType", param);
			String anyStatus = get("anyStatus", param);
			// For anyUser the map receives the user's id while prop receives the login, so the
			// saved value matches what the form sends back.
			String anyUser = get("anyUser", param);
			
			set(map, "anyType", anyType);
			set(map, "anyPto", anyPto);
			set(map, "anyStatus", anyStatus);
			// в фильтр идет ID пользователя, в настройки - его логин
			set(map, "anyUser",  StringUtil.isNullOrEmpty(anyUser) ? null : getUserById(ctx, anyUser), anyUser);

			ctx.putSessionObject("anyPto", anyPto);
			ctx.putSessionObject("anyType", anyType);
			ctx.putSessionObject("anyStatus", anyStatus);
			ctx.putSessionObject("anyUser", anyUser);			
		}		
		
		return map;
	}
    
    /**
     * Finds the id for a login by scanning every User. The scan runs only when more than one user
     * is listed, and -1 is returned when no nick matches.
     */
    private Long getUserById(Context ctx, String nick)
    {
		TypeFactory fac = ctx.getTypeFactory();
    	PredictableType type = (PredictableType)fac.getType("User");
    	Instance curr = type.newInstance();
		Collection<Instance> list = type.filterByExample("List", curr).getInstances();
     	if (list.size() > 1)
     		for(Instance u : list)
     			if (Util.get(u, "nick").equals(nick))
     				return (Long) Util.get(u, "id");
    	return -1L;
    }
    
    /**
     * Blank or whitespace-only strings become null in the filter map; non-string values such as
     * dates go in as given. The property copy is stored trimmed whenever Format.c yields non-null
     * text.
     */
    private void set(Map<String, Object> map, String name, Object value)
    {
    	if(map != null)
    	{
    		if(value instanceof String)
    			map.put(name, value == null ? null : ((((String)value).trim().length() == 0) ? null : value));
    		else
    			map.put(name, value);

    		String valStr = Format.c(value);
    		if(valStr != null)
    			prop.put(name, valStr.toString().trim());
    	}
    }

    /**
     * Same as the three-argument form, except that prop receives valueProp instead of the filter
     * value.
     */
    private void set(Map<String, Object> map, String name, Object value, Object valueProp)
    {
    	if(map != null)
    	{
    		if(value instanceof String)
    			map.put(name, value == null ? null : ((((String)value).trim().length() == 0) ? null : value));
    		else
    			map.put(name, value);

    		String valStr = Format.c(valueProp);
    		if(valStr != null)
    			prop.put(name, valStr.toString().trim());
    	}
    }

	/**
	 * A request parameter wins, even when it is empty; only an absent parameter falls back to the
	 * saved property. Example: with no findNum parameter, the search text from the previous visit
	 * is reused.
	 */
	private String get(String name, Parameters param) 
	{
		String value = param.getParameterValue(name);
		if(value == null)	// get from property
			return prop.getProperty(name);
		else
			return value;
	}
	

	private Integer getListSize(Parameters param) 
	{    	
		// Defaults to 10 when neither the request nor prop gives a value. The chosen size is saved
		// back to prop, and a non-numeric value throws from parseInt.
		String size = get("listSize", param);
		if (StringUtil.isNullOrEmpty(size)) size = "10";
		
		prop.put("listSize", size.toString().trim());
		return Integer.parseInt(size);
	}

	
	
	/**
	 * Caches the status classifier in the HTTP session; returns false with errorMessage set when
	 * the service reports an error.
	 */
	private boolean loadRequestStatuses(Context ctx) throws RemoteException
	{
    	SoftBoxServiceProxy proxy = new SoftBoxServiceProxy();
    	String login = (String) ctx.getSession().getAttribute("login");
    	String password = (String) ctx.getSession().getAttribute("password");
    	GetClsStatusOut out = proxy.getClsStatus(new GetClsStatusIn(login, password));

    	if(out.getErrId() == 0)
    	{
    		ctx.getSession().setAttribute("requestStatuses", new RequestStatuses(out.getClsStatusList()));
    		return true;
    	}
   		else
    	{
    		ctx.putSessionObject("errorMessage", "Сервер НЦЭУ сообщил об ошибке: " + out.getErrDescr());
    		log.info("ERROR getClsStatus: " + out.getErrDescr());
    	}

		return false;
	}

	/**
	 * Maps each user's id to its instance; a repeated id keeps the last instance found.
	 */
	private Map<Long, Instance> getUsers(TypeFactory fac)
	{
		Map<Long, Instance> users = new HashMap<Long, Instance>();

		PredictableType type = (PredictableType)fac.getType("User");
		Instance curr = type.newInstance();
		Collection<Instance> col = type.filterByExample("List", curr).getInstances();
		for(Instance in : col)
			users.put((Long) Util.get(in, "id"), in);

		return users;
	}
}

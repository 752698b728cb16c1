/*
 * Validates and saves a refinancing-rate record edited in the session form. A scratch Form on a
 * new instance receives the request parameters, so the checks see the proposed values without
 * touching the edited instance. Three kinds of error are collected: an end date before the start
 * date, another record with the same start date, and another record overlapping the period. The
 * record with the latest offDate, found by direct SQL, may overlap when the new start date falls
 * within it; its offDate is then moved to the day before. If there are errors, nothing is stored
 * and "op" selects the classifier view.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.UJSException;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.collection.PageableCollection;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

public class SaveRefinancingRateClassifier implements Activity{
	private static Logger log = Logger.getLogger(SaveRefinancingRateClassifier.class.getClass().getName());

	@SuppressWarnings("unchecked")
	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		Form curr = (Form) ctx.getSessionObject("_form");
		final Form form = new Form(curr.getType(), curr.getType().newInstance());
		form.update(param);
		final boolean isNsi = param.getParameterValue("nsi") != null;
		
		final List<String> list=new ArrayList<String>();

		PredictableType ct = (PredictableType) curr.getType();
		ct.setPageSize(10);
		final Date onDate = (Date) Util.get(form.getInstance(), "onDate");
		final Date offDate = (Date) Util.get(form.getInstance(), "offDate");

		if (onDate != null && offDate != null &&  offDate.before(onDate)){
			list.add("Дата окончания "+ Format.c(offDate) +" должна быть больше даты начала " + Format.c(onDate) + " действия ставки рефинансирования. Данные не будут сохранены.");
		}

		PageableCollection<Instance> col = (PageableCollection<Instance>) ct.filterByExample("InsertByOnDate", form.getInstance()).getInstances();
		// A single match that is the record being edited is its own row; more matches, or one
		// other record, mean the start date is taken.
		if (col.size() > 1  || 
		(col.size() == 1 && !col.iterator().next().id().equals(curr.getInstance().id()))) {
			list.add("Для даты начала "+ Format.c(onDate) +" в справочнике уже содержится ставка рефинансирования. Данные не будут сохранены.");
		} 
		
		Long id = defineMaxDate(request);
		Instance lastIn = null;
		Date lastOnDate = null;
		Date lastOffDate = null;
		// id is null when the query returns no rows; then every overlapping record counts as a
		// conflict.
		if ( id != null ) {
			lastIn = curr.getType().getInstance(id);
			lastOnDate = (Date) Util.get(lastIn, "onDate");
			lastOffDate = (Date) Util.get(lastIn, "offDate");
		}
		
		col = (PageableCollection<Instance>) ct.filterByExample("InsertByOnOffDate", form.getInstance()).getInstances();
		if (col.size() > 0) {
			for (Instance in : col) {
				// The edited record is skipped so that changing its own dates never collides with
				// its stored copy.
				if (in.id().equals(curr.getInstance().id())) continue;
				
				// An overlap is tolerated only for the latest-offDate record, and only when
				// Util.between reports the new onDate inside that record's period. Only one
				// message is added, since the loop breaks at the first conflict.
				if ( id == null || !id.equals(in.id()) ||
					 ( id.equals(in.id()) && !Util.between(lastOnDate, onDate, lastOffDate) ) ) {
					list.add("Для указанного промежутка времени в справочнике уже есть записи. Данные не будут сохранены.");
					break;
				} 
			}
		}

		if (list.size() > 0) {
			curr.setSimpleErrors(list);
			if (isNsi){
				ctx.putObject("op", "classifier_nsi");
			}else{
				ctx.putObject("op", "classifier");
			}
		} else if (lastIn != null && !lastIn.id().equals(curr.getInstance().id()) && 
			 Util.between((Date) Util.get(lastIn, "onDate"), onDate, (Date) Util.get(lastIn, "offDate")) ) {
			
			// Closes the latest record the day before the new start. For example, a new onDate of
			// 15.03 sets its offDate to 14.03. It is stored before the edited record.
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(onDate);
			calendar.add(Calendar.DATE, -1);
			Util.set(lastIn, calendar.getTime(), "offDate");
			lastIn.store();
			
			// Only now, after validation passes, do the parameters reach the real edited instance.
			curr.update(param);
			curr.getInstance().store();
		} else {			
			curr.update(param);
			curr.getInstance().store();
		}
	}

	/**
	 * Returns the id from the first row ordered by offDate descending, which is the record ending
	 * last, or null if the table is empty. It uses the connection of the Hibernate session kept in
	 * the HTTP session attribute "hibernate_session". Where rows with a NULL offDate sort under
	 * descending order depends on the database. An SQLException is rethrown as UJSException.
	 */
	private Long defineMaxDate(HttpServletRequest request) throws UJSException {        
		//Получаем сессию
		Session session = (Session) request.getSession().getAttribute("hibernate_session");
		Connection con = null;
		try {
			con = session.connection();
			String query = "select id from RefinancingRate order by offDate desc";
			log.info("Define max date in RefinancingRate");
			log.info(query);
			long start = System.currentTimeMillis();
			PreparedStatement ps = con.prepareStatement(query);
			ResultSet rs = ps.executeQuery();
			long end = System.currentTimeMillis();
			log.info("Call Payments : " + (end-start));
			try {
				if (rs != null && rs.next()){
					return rs.getLong("id");
				}
				return null;
			}finally {
				if (rs != null){
					rs.close();
				}
				if (ps != null ) { 
					ps.close();
				}
			}                             
		} catch (SQLException e) {
			e.printStackTrace();
			throw new UJSException("Невозможно выполнить SQL операцию.", e);
		}
	}
}

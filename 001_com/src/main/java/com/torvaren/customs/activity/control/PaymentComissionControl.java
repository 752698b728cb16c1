package com.torvaren.customs.activity.control;

import com.torvaren.customs.activity.cargo.payments.PaymentConstants;
import com.torvaren.customs.controls.Control;
import com.torvaren.customs.controls.json.JSONDefinition;
import com.torvaren.customs.user.log.PaymentComissionLogger;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.customs.utils.PaymentDocument;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;
import com.torvaren.ujs.engine.tag.Format;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;
import org.configurator.TypeFactory;
import org.configurator.type.PredictableType;
import org.hibernate.Session;

/**
 * Контрол сохранения документа уплаты таможенного сбора
 */
public class PaymentComissionControl implements Control, PaymentConstants {

	/**
	 * Filled by getCalcDetails on every call to control and never cleared in this class, so
	 * entries persist for the life of the instance.
	 */
	protected List<PaymentDocument> paymentDocuments = new ArrayList<PaymentDocument>();

	public JSONDefinition control(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param)
			throws Exception {
		final Form form = (Form) ctx.getSessionObject("_form");
		form.update(param);
		final Instance calc = form.getInstance();		
		// Must run before the loop below, which reads only paymentDocuments.
		getCalcDetails(calc);

		final Form parentForm = (Form) ctx.getParent().getSessionObject("_form");
		final Instance decl = parentForm.getInstance();
		// определяем тип документа для таможенного сбора
		final TypeFactory fac = ctx.getTypeFactory();
		final Type type = fac.getType("PaymentComission");
		
		final Type debitType = fac.getType("Debit");
		final Session session = (Session)request.getSession().getAttribute("hibernate_session");
		final JSONDefinition def = new JSONDefinition();
		final Collection<Instance> fullCol = type.getInstances();
		// With no PaymentComission instances at all, no document is checked and no message is
		// produced.
		if (fullCol == null || fullCol.size() == 0) {
			// нет ни одного таможенного сбора
			return def;
		}
		final StringBuilder alert = new StringBuilder();
		for (PaymentDocument doc : paymentDocuments) {
		    // Documents without an amount or not filled are skipped without any message.
		    if (doc.amount() == null || !doc.isFilled()) {
		    	continue;
			}
		    // pc only serves as the example for the "Unique" lookup. The type must be a
		    // PredictableType for the cast below.
		    final Instance pc = doc.createCommission(type);
			final Collection<Instance> col = ((PredictableType)type).filterByExample("Unique", pc).getInstances();
			if (col.size() == 0) {
			    // на указанные реквизиты нет сведений об уплате
			    def.addMessage(String.format("П/П № %s от %s%s не найдено.",
			            doc.number(), Format.c(doc.date()), 
			            "БЗ".equals(doc.modeCode()) ? "" :
			            " с кодом " + ("НЗ".equals(doc.modeCode()) ? "9200" : doc.paymentCode())
			    		));
			    continue;
			}
	
			Instance comission = selectComissionByUnp(col, doc.declarantCode());
			if (comission == null) {
			    // на указанные реквизиты нет сведений об уплате
			    def.addMessage(String.format("П/П № %s от %s с%s УНП %s не найдено.",
			            doc.number(), Format.c(doc.date()),
			            "БЗ".equals(doc.modeCode()) ? "" :
			            " с кодом " + ("НЗ".equals(doc.modeCode()) ? "9200" : doc.paymentCode()) +
			    		" и",
			    		doc.declarantCode()
					));
			    continue;
			}
	
		    // The base class always debits; subclasses may refuse.
		    if (!isNewDebit(doc, comission)) {
				// этом исключение, не отображаем
		        continue;
			}
			
			// Re-reads the instance from the database, so the amounts below are not stale session
			// state.
			session.refresh(comission);
			
			// определяем суммы 
			final BigDecimal suma = Util.getBigDecimal(comission, "suma");
			final BigDecimal oldCopied = Util.getBigDecimal(comission, "copied");
			final BigDecimal oldResidue = Util.getBigDecimal(comission, "residue");
			// Residue is recomputed from suma and the new copied total; oldResidue only goes to
			// the log. Example: suma 1000, copied 300, amount 200 give residue 500 and copied 500.
			final BigDecimal residue = suma.subtract(oldCopied).subtract(BigDecimal.valueOf(doc.amount().doubleValue()));
			Util.set(comission, residue.doubleValue(), "residue");
			final BigDecimal copied = oldCopied.add(BigDecimal.valueOf(doc.amount().doubleValue()));
			Util.set(comission, copied.doubleValue(), "copied");
			comission.store();
			
			// спишем данный ТС с ДО по данной декларации
			final Instance debit = addDebit(debitType, doc, decl, comission);		    
			// сохраняем журнал
			(new PaymentComissionLogger()).saveLog(request, comission, debit, "WRITE-OFF",
			        Double.valueOf(suma.doubleValue()),
			        Double.valueOf(oldCopied.doubleValue()),
			        Double.valueOf(oldResidue.doubleValue())
				);
			// A negative residue is already stored. Only a message is added; the write-off stands.
			if (residue.compareTo(BigDecimal.ZERO) < 0) {
				// не хватает средств на платежном поручении
			    def.addMessage("Не хватает средств на платежном поручении!");
			}
			
			// The text sits inside a single-quoted JavaScript string. Number and date pass through
			// jsText, and "\\n" puts a \n escape into the alert.
			alert.append(String.format("П/П № %s от %s\\nСумма=%s\\nСписано=%s\\nОстаток=%s\\n\\n",
			        jsText(doc.number()), jsText(Format.c(doc.date())), Format.cc(Double.valueOf(suma.doubleValue())), Format.cc(Double.valueOf(copied.doubleValue())), Format.cc(Double.valueOf(residue.doubleValue()))));
		}
		
		// One alert covers every document written off in this call.
		if (alert.length() > 0) {
		    // добавим всплывающее окно
		    def.addRunAfter("alert('" + alert.toString() + "');");
		}
		    
		return def;
	}

	/**
	 * Экранирование текста для вставки в строковый литерал JavaScript
	 */
	public static String jsText(Object value) {
		final String s = String.valueOf(value);
		final StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04X", Integer.valueOf(c)));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Добавление детализации в документ об уплате
	 * @param calc Экземпляр, из которого определяются реквизиты ДТС
	 * Заполняет paymentDocuments
	 */
	protected void getCalcDetails(Instance calc) {
	    this.paymentDocuments.add(PaymentDocument.fromCalculationDetails(calc));
	}
	
	/**
	 * Добавление новой записи списания
	 * @param debitType - тип списания
	 * @param doc - информация об уплате
	 * @param decl - декларация, для которой проводится списание
	 * @param comission - документ об уплате ДТС
	 * @return новая запись о списании
	 */
	protected Instance addDebit(final Type debitType, final PaymentDocument doc,
			final Instance decl, final Instance comission) {

        // списание средств
        final Instance debit;
        // If the document has no debits collection, a new list is attached first so the debit is
        // linked to it.
        Collection<Instance> debits = (Collection<Instance>) Util.get(comission, "debits");

        if (debits == null) {
            debits = new ArrayList<Instance>();
            Util.set(comission, debits, "debits");
        }
        debit = debitType.newInstance();
        Util.set(debit, doc.paymentCode(), "paymentCode");
        Util.set(debit, doc.amount(), "suma");
        // The hook must run before store so the declaration fields are saved.
        setDebitAddInfo(debit, decl);
        debits.add(debit);
        debit.store();
        return debit;
	}

	/**
	 * Поиск документа ТС по УНПС заявителя
	 * @param col Коллекция документов ТС
	 * @param unp УНПС заявителя
	 * @return Документ ТС или null
	 */
	protected Instance selectComissionByUnp(Collection<Instance> col, String unp) {
		Instance in = null;
		for (Instance curr : col) {
		    String paymentUnp = (String) Util.get(curr, "unp.code");
			if (in != null || (paymentUnp != null && !"".equals(paymentUnp))) {
				// ищем совпадение по УНП
			    if (paymentUnp != null && paymentUnp.equals(unp)) {
					// найден нужный экземпляр
				    in = curr;
					break;
				}
			} else {
				// первый подходящий экземпляр
			    in = curr;
			}
		}
		return in;
	}
	
	/**
	 * Признак, что данная документ об уплате реально нужно списать 
	 * @param doc - информация об уплате
	 * @param comission - документ об уплате таможенного сбора 
	 * @return true - если платеж с данным вводом нужно списать по данной декларации
	 */
	protected boolean isNewDebit(final PaymentDocument doc, final Instance comission) {
		return true;
	}
	
	/**
	 * Заполнение доп. реквизитов списания
	 * @param debit
	 * @param decl
	 */
	protected void setDebitAddInfo(Instance debit, Instance decl) {
		
		// FccpWare reads its fields through its declaration property, gets type "КТС" and no
		// regNumber. Other declarations get "РС" for DTUtilization or DTUS and "ДТ" otherwise.
		// RegNumberSaveControl looks debits up by these same values.
		if (Util.instanceOf(decl, "FccpWare")) {
			Util.set(debit, Util.get(decl, "declaration.outNumber"), "outNumber");
		    Util.set(debit, Util.get(decl, "declaration.declarationDate"), "declarationDate");
		    Util.set(debit, "КТС", "declarationType");
		} else {
		    Util.set(debit, Util.get(decl, "outNumber"), "outNumber");
		    Util.set(debit, Util.get(decl, "declarationDate"), "declarationDate");
		    Util.set(debit, Util.get(decl, "regNumC"), "regNumber");
		    if (Util.instanceOf(decl, "DTUtilization") || Util.instanceOf(decl, "DTUS")) {
			    Util.set(debit, "РС", "declarationType");		        
		    } else {
			    Util.set(debit, "ДТ", "declarationType");
		    }
		}

	}
}

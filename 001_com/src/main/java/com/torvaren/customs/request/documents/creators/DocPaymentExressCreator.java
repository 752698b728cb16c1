/*
 * Reads a payment-details notice's XML into a DocPaymentExress: the document number and total at
 * root level, then one HouseWaybillDetails per waybill element, each carrying its amount, its
 * computed payments and its actual payments. All values stay as strings; nothing is parsed as a
 * number or date, so only malformed XML makes it throw.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.CustomsPaymentDetails;
import com.torvaren.customs.request.documents.DocPaymentExress;
import com.torvaren.customs.request.documents.FactPaymentDetails;
import com.torvaren.customs.request.documents.HouseWaybillDetails;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Сведения об уплате платежей по ПТДЭГ (тип 29): суммы по индивидуальным накладным,
 * исчисленные и уплаченные платежи
 */
public class DocPaymentExressCreator extends AbstractDocumentCreator<DocPaymentExress> {

    public DocPaymentExress create(String data) throws Exception {

        Document doc = getXmlDocument(data);
        DocPaymentExress payment = new DocPaymentExress();
        payment.setPtdNumber(getData(doc, "PTDNumber", ""));
        // Taken only from a direct child of the root element, unlike getData, which would return
        // the first CAPaymentNAmount anywhere. With a root total of 100 and a waybill amount of
        // 40, this yields 100 whatever the element order; null if the root has no such child.
        payment.setCaPaymentNAmount(getChildData(doc.getDocumentElement(), "CAPaymentNAmount"));

        List<HouseWaybillDetails> waybills = new ArrayList<HouseWaybillDetails>();
        // Matches waybill elements at any depth, by local name in any namespace, in document
        // order.
        NodeList list = doc.getElementsByTagNameNS("*", "HouseWaybillDetails");
        for (int i = 0; i < list.getLength(); i++) {
            Element el = (Element) list.item(i);
            HouseWaybillDetails waybill = new HouseWaybillDetails();
            // getChildData gives null, not an empty string, when the tag is absent.
            waybill.setObjectOrdinal(getChildData(el, "ObjectOrdinal"));
            waybill.setCaPaymentNAmount(getChildData(el, "CAPaymentNAmount"));

            List<CustomsPaymentDetails> payments = new ArrayList<CustomsPaymentDetails>();
            // Searches all descendants of this waybill, so only payments inside it are collected,
            // however deeply nested.
            NodeList paymentList = el.getElementsByTagNameNS("*", "CustomsPaymentDetails");
            for (int j = 0; j < paymentList.getLength(); j++) {
                Element p = (Element) paymentList.item(j);
                CustomsPaymentDetails details = new CustomsPaymentDetails();
                details.setCustomsTaxModeCodeType(getChildData(p, "CustomsTaxModeCode"));
                details.setTaxBaseMeasure(getChildData(p, "TaxBaseMeasure"));
                // The payment's own amount, read from its direct child so the waybill-level amount
                // is not picked up.
                details.setCaPaymentNAmount(getChildData(p, "CAPaymentNAmount"));
                details.setDuty(getChildData(p, "Duty"));
                payments.add(details);
            }
            waybill.setPayments(payments);

            List<FactPaymentDetails> facts = new ArrayList<FactPaymentDetails>();
            NodeList factList = el.getElementsByTagNameNS("*", "FactPaymentDetails");
            for (int j = 0; j < factList.getLength(); j++) {
                Element f = (Element) factList.item(j);
                FactPaymentDetails fact = new FactPaymentDetails();
                fact.setCustomsTaxModeCode(getChildData(f, "CustomsTaxModeCode"));
                fact.setCaPaymentNAmount(getChildData(f, "CAPaymentNAmount"));
                fact.setCurrencyCode(getChildData(f, "CurrencyCode"));
                fact.setDocId(getChildData(f, "DocId"));
                // Stored as the raw tag text; no date parsing is done, so a malformed date does
                // not throw here.
                fact.setPaymentDate(getChildData(f, "PaymentDate"));
                fact.setCustomsTaxPaymentMethodCode(getChildData(f, "CustomsTaxPaymentMethodCode"));
                fact.setTaxPayerId(getChildData(f, "TaxPayerId"));
                fact.setPersonId(getChildData(f, "PersonId"));
                facts.add(fact);
            }
            // Each list is set even when empty, so a waybill with no payments gets an empty list
            // rather than null.
            waybill.setFactPaymentDetails(facts);
            waybills.add(waybill);
        }
        payment.setHouseWaybills(waybills);

        return payment;
    }
}

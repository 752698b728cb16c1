package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.AbstractDocument;
import com.torvaren.customs.request.documents.ControlEntry;
import com.torvaren.customs.request.documents.ReviewResultsNotice;
import com.torvaren.customs.request.documents.SimpleDateTextNoticeDocument;

import java.io.StringReader;
import java.util.Date;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Построитель документа запроса из XML-текста уведомления НЦЭУ.
 * Теги ищутся по локальному имени (префикс пространства имён не важен).
 *
 * @param <T> - Тип построенного документа
 */
public abstract class AbstractDocumentCreator<T extends AbstractDocument> {

    /**
     * Строит документ по XML-тексту уведомления
     *
     * @param data - XML-текст уведомления
     * @return - Документ запроса
     * @throws Exception - текст не является XML, дата в теге неверна
     */
    public abstract T create(String data) throws Exception;

    /**
     * Разбирает XML-текст уведомления
     *
     * @throws org.xml.sax.SAXException - текст не является правильным XML
     */
    protected Document getXmlDocument(String data) throws Exception {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); // без DOCTYPE и внешних сущностей
        final DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // ошибка разбора - исключение, без вывода в консоль
        return builder.parse(new InputSource(new StringReader(data)));
    }

    /**
     * Текст первого тега с данным именем или значение по умолчанию, если тега нет
     */
    protected String getData(Document doc, String tag, String defaultValue) {
        final NodeList list = doc.getElementsByTagNameNS("*", tag);
        return list.getLength() == 0 ? defaultValue : list.item(0).getTextContent().trim();
    }

    /**
     * Дата первого тега с данным именем (xs:dateTime или xs:date), null - если тега нет или он пуст
     *
     * @throws IllegalArgumentException - значение тега не является датой
     */
    protected Date getTagDateTime(Document doc, String tag) throws Exception {
        final String value = getData(doc, tag, "");
        if (value.length() == 0) {
            return null;
        }
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(value).toGregorianCalendar().getTime();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Неверная дата в теге " + tag + ": " + value, e);
        }
    }

    /**
     * Текст дочернего тега элемента, null - если тега нет
     */
    protected String getChildData(Element parent, String tag) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getLocalName())) {
                return n.getTextContent().trim();
            }
        }
        return null;
    }

    /**
     * Добавляет в документ записи контроля уведомления (теги ControlEntry: ControlCode, ControlText)
     */
    protected void processControlEntries(Document doc, AbstractDocument document) {
        addControlEntries(doc, document, "ControlEntry", "ControlCode", "ControlText");
    }

    /**
     * Добавляет в уведомление о результатах рассмотрения документы, представляемые для контроля
     * (теги ControlAcceptanceDocument: DocumentCode, DocumentName)
     */
    protected void processControlAcceptenceDocument(Document doc, ReviewResultsNotice notice) {
        addControlEntries(doc, notice, "ControlAcceptanceDocument", "DocumentCode", "DocumentName");
    }

    /**
     * Строит уведомление вида "дата + текст" с подписями полей
     */
    protected SimpleDateTextNoticeDocument createDateText(String data, String dateTag, String lblDate, String textTag, String lblText) throws Exception {
        final Document doc = getXmlDocument(data);
        final SimpleDateTextNoticeDocument notice = new SimpleDateTextNoticeDocument();
        notice.setDate(getTagDateTime(doc, dateTag));
        notice.setLblDate(lblDate);
        notice.setText(getData(doc, textTag, ""));
        notice.setLblText(lblText);
        processControlEntries(doc, notice);
        return notice;
    }

    private void addControlEntries(Document doc, AbstractDocument document, String tag, String codeTag, String textTag) {
        final NodeList list = doc.getElementsByTagNameNS("*", tag);
        for (int i = 0; i < list.getLength(); i++) {
            final Element el = (Element) list.item(i);
            document.getControlEntries().add(new ControlEntry(getChildData(el, codeTag), getChildData(el, textTag)));
        }
    }
}

package com.torvaren.customs.request;

import by.nces.ecd.service.ClsStatusElement;

import com.torvaren.customs.util.UKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Служебный класс для хранения статусов запроса стороны ТН
 *
 */
public class RequestStatuses {

    /**
     * Хэш-таблица используемая для хранения статусов запроса стороны ТН
     */
    private Map<UKey, RequestStatus> map = new HashMap<UKey, RequestStatus>();

    /**
     * Конструктор
     *
     * @param statuses - Статусы запроса стороны ТН
     */
    public RequestStatuses(ClsStatusElement[] statuses) {
        // Each element is keyed by the pair (ST_TYPE, ST_ID), so a status and a file type may
        // share an ID without clashing. When two elements carry the same pair, the later one
        // replaces the earlier. A null array throws NullPointerException in this loop.
        for (ClsStatusElement st : statuses) {
            final RequestStatus rqStatus = new RequestStatus();
            rqStatus.setType(st.getST_TYPE());
            rqStatus.setId(st.getST_ID());
            rqStatus.setCstm(st.getST_CSTM());
            rqStatus.setFileType(st.getST_FILETYPE());
            rqStatus.setMsgType(st.getST_MSGTYPE());
            rqStatus.setName(st.getST_NAME());
            rqStatus.setNode(st.getST_NODE());
            map.put(new UKey(new Object[]{st.getST_TYPE(), st.getST_ID()}), rqStatus);
        }
    }

    /**
     * Возвращает статус запроса стороны ТН по его идентификатору
     *
     * @param id - Идентификатор статуса запроса стороны ТН
     * @return - Статус запроса стороны ТН
     */
    public RequestStatus getStatus(Long id) {
        // 0 - status type
        return map.get(new UKey(new Object[]{0L, id}));
    }

    /**
     * Возвращает статус запроса стороны ТН, соответствующий документу запроса,
     * по идентификатору данного документа (описывает тип документа)
     *
     * @param id - Идентификатор документа
     * @return - Статус запроса стороны ТН, соответствующий документу запроса
     */
    public RequestStatus getFile(Long id) {
        // 2 - file type
        return map.get(new UKey(new Object[]{2L, id}));
    }

    /**
     * Возвращает наименование статуса запроса стороны ТН
     *
     * @param id - Идентификатор статуса запроса стороны ТН
     * @return - Наименование статуса запроса стороны ТН
     */
    public String getStatusName(Long id) {
        // Returns null both when the ID is unknown and when the stored name itself is null.
        final RequestStatus st = getStatus(id);
        return st == null ? null : st.getName();
    }

    /**
     * Наименование типа документа запроса
     *
     * @param id - Идентификатор документа
     * @return - Наименование типа документа запроса
     */
    public String getFileName(Long id) {
        // Same null rule as getStatusName, but looked up among file types.
        final RequestStatus st = getFile(id);
        return st == null ? null : st.getName();
    }
}

package com.torvaren.customs.request;

import java.io.Serializable;

/**
 * Статус запроса стороны ТН (или тип документа запроса) из классификатора статусов НЦЭУ
 *
 */
public class RequestStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long type; // Тип записи: 0 - статус запроса, 2 - тип документа
    private Long id; // Идентификатор статуса (типа документа)
    private String cstm;
    private String fileType;
    private String msgType; // Тип сообщения, переводящего запрос в статус
    private String name; // Наименование
    private String node;

    public void setType(Long type) {
        this.type = type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCstm(String cstm) {
        this.cstm = cstm;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNode(String node) {
        this.node = node;
    }
}

package com.torvaren.customs.request.documents;

/**
 * Запись контроля уведомления: код и текст (ошибка контроля, документ,
 * представляемый для контроля)
 */
public class ControlEntry {

    private String code; // Код
    private String text; // Текст

    public ControlEntry(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}

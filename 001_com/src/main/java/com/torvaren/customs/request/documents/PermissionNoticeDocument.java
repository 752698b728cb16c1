/*
 * Carries a permission notice with several groups of fields on top of the shared ones. These are
 * the permit itself (number, date, kind), its registration (number, date, registering body),
 * delivery details (date, issuing body code, stamp series and count) and a correction notice (date
 * and text). It reports "permissionNotice" as its view name. Each group may be filled or left null
 * independently, and no method here checks that the groups agree.
 */
package com.torvaren.customs.request.documents;

import java.util.Date;

public class PermissionNoticeDocument extends AbstractDocument {

    /**
     * Permit number as text, so leading zeros or letters are kept as given.
     */
    private String permNumber; // Номер разрешения
    private Date permDate; // Дата разрешения
    private String permLnp; // Вид разрешения
    private String regNumber; // Регистрационный номер
    private Date regDate; // Дата регистрации
    private String regLnp; // Таможенный орган, в котором зарегистрировано разрешение
    /**
     * Only a date; the matching body code and stamps are held in the three delivery fields below.
     */
    private Date deliveryDateLimit; // Дата уведомления о готовности к вручению
    private String deliveryCustomsCode; // Код органа, выдавшего разрешение
    /**
     * Stamp series and count are both kept as text, so a count such as "12" is not turned into a
     * number here.
     */
    private String deliveryStampNumber; // Серии марки
    private String deliveryStampCount; // Количество марок

    /**
     * Correction date and text are set separately, and nothing ties one to the other, so either
     * may be null while the other is set.
     */
    private Date corrDate; // Дата формирования уведомления о необходимости внесения
    // элетронной копии разрешительного документа в корректировку
    private String corrText; // Текст уведомления о необходимости внесения
    // элетронной копии разрешительного документа в корректировку

    public String getView() {
        return "permissionNotice";
    }

    public String getPermNumber() {
        return permNumber;
    }

    public void setPermNumber(String permNumber) {
        this.permNumber = permNumber;
    }

    public Date getPermDate() {
        return permDate;
    }

    public void setPermDate(Date permDate) {
        this.permDate = permDate;
    }

    public String getPermLnp() {
        return permLnp;
    }

    public void setPermLnp(String permLnp) {
        this.permLnp = permLnp;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public Date getRegDate() {
        return regDate;
    }

    public void setRegDate(Date regDate) {
        this.regDate = regDate;
    }

    public String getRegLnp() {
        return regLnp;
    }

    public void setRegLnp(String regLnp) {
        this.regLnp = regLnp;
    }

    public Date getDeliveryDateLimit() {
        return deliveryDateLimit;
    }

    public void setDeliveryDateLimit(Date deliveryDateLimit) {
        this.deliveryDateLimit = deliveryDateLimit;
    }

    public String getDeliveryCustomsCode() {
        return deliveryCustomsCode;
    }

    public void setDeliveryCustomsCode(String deliveryCustomsCode) {
        this.deliveryCustomsCode = deliveryCustomsCode;
    }

    public String getDeliveryStampNumber() {
        return deliveryStampNumber;
    }

    public void setDeliveryStampNumber(String deliveryStampNumber) {
        this.deliveryStampNumber = deliveryStampNumber;
    }

    public Date getCorrDate() {
        return corrDate;
    }

    public void setCorrDate(Date corrDate) {
        this.corrDate = corrDate;
    }

    public String getCorrText() {
        return corrText;
    }

    public void setCorrText(String corrText) {
        this.corrText = corrText;
    }

    public String getDeliveryStampCount() {
        return deliveryStampCount;
    }

    public void setDeliveryStampCount(String deliveryStampCount) {
        this.deliveryStampCount = deliveryStampCount;
    }
}

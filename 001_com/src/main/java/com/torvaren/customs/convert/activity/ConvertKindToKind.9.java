package com.torvaren.customs.convert.activity;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import org.configurator.Instance;

public class ConvertKindToKind implements Activity {
	private Context ctx = null;

    // Преобразование предшествующих документов из ВДТ в ГТД
    private void convertPrecendingDocs(Instance wareVDT, Instance wareDT, Instance from, String setNameVDT,
            String setNameDT, String preceDocType) {
        // Сбор приложенных документов
    	Collection<Instance> preceDocsVDTCol = Util.getCollection(wareVDT, setNameVDT);   // ВДТ PrecedingDocument
        Collection<Instance> preceDocsDTCol = Util.getCollection(wareDT, setNameDT);
        Collection<Instance> presDocsDTCol = Util.getCollection(wareDT, "DTPresentedDocument");
        // Создание заголовка таблицы 2 - ПП - "Номер ЗВТ"
        Short sortIndex = (short)1;
        Instance preceDocDT = ctx.getTypeFactory().getType(preceDocType).newInstance();
        if (Util.get(from, "regNumA") != null) {
        	Util.set(preceDocDT, Util.get(from, "regNumA"), "precedingDocumentName");
        } else {
            Util.set(preceDocDT, "Рег. номер ЗВТ", "precedingDocumentName");
        }
        Util.set(preceDocDT, "09037", "modeCode.code");
        Util.set(preceDocDT, sortIndex, "sortIndex");
        preceDocsDTCol.add(preceDocDT);         
        // Создание строк связанных документов таблицы 3 - ИПРД
        Integer sortIndexPresDocs= presDocsDTCol.size()+1;  // если в таблице 3 уже существуют остальные виды документов
        if (preceDocsVDTCol!=null) {
            for (Instance preceDocVDT : preceDocsVDTCol) {
                // расщепление номера документа
                String splitDocNum = vdtSplitDocNum(preceDocVDT);
            	if ("09013".equals(Util.get(preceDocVDT, "docKindCode.code"))) {
                    Instance presDocDT = ctx.getTypeFactory().getType("DTPresentedDocument").newInstance();
                    Util.setStringFromVDT(presDocDT, Util.get(preceDocVDT, "docKindCode.code"), "PrDocumentModeCode.code", 5);
                    Util.setStringFromVDT(presDocDT, Util.get(preceDocVDT, "docName"), "prDocumentName", 250);
                    Util.setStringFromVDT(presDocDT, splitDocNum, "prDocumentNumber", 50);
                    Util.set(presDocDT, Util.get(preceDocVDT, "regNumDate"), "prDocumentDate");
                    Util.set(presDocDT, 0, "providingIndicationMark"); // изначально 0
                    Util.set(presDocDT, sortIndexPresDocs.shortValue(), "sortIndex");
                    sortIndexPresDocs++;
                    presDocsDTCol.add(presDocDT);
            	}
            }
        }
    }
    // Расщепление номера декларации ВДТ
    private String vdtSplitDocNum(Instance preceDocVDT) {
        StringBuilder sb = new StringBuilder();
        // код таможни /
    	String s1 = (String)Util.get(preceDocVDT, "regNumCustomsCode");
    	if (s1 != null) {
            sb.append(s1).append("/");
        }
        // дата регистрации декларации /
        String s2 = getDate((Date)Util.get(preceDocVDT, "regNumDate"));
        if (s2 != null) {
            sb.append(s2).append("/");
        }
        // номер документа
        String s3 = (String)Util.get(preceDocVDT, "regNumDocId");
        if (s3 != null) {
        	sb.append(s3);
        }
        // код ЭПИ
        String s4 = (String)Util.get(preceDocVDT, "EPIId");
        if (s4 != null) {
        	sb.append(s4);
        }
        return sb.toString();
    }
    // дата в формате "ddMMyy"
    private String getDate(Date date) {
        String result = null;
        if (date != null) {
            SimpleDateFormat newDateFormat = new SimpleDateFormat("ddMMyy");
        	result = newDateFormat.format(date);
        }
        return result;
    }

    // Переброска данных между сведениями о лице, обязавшемся уплатить таможенные платежи, и сведениями о декларанте
    private void convertDefendantsDeclaration(Instance to, Instance from, String nameFrom, String nameTo) {
        // адрес
        Util.set(to, Util.get(from, nameFrom + ".name"), nameTo + ".name");
        Util.set(to, Util.get(from, nameFrom + ".code"), nameTo + ".code");
        Util.set(to, Util.get(from, nameFrom + ".postalCode"), nameTo + ".postalCode");
        Util.set(to, Util.get(from, nameFrom + ".region"), nameTo + ".region");
        Util.set(to, Util.get(from, nameFrom + ".city"), nameTo + ".city");
        Util.set(to, Util.get(from, nameFrom + ".streetHouse"), nameTo + ".streetHouse");
        Util.set(to, Util.get(from, nameFrom + ".house"), nameTo + ".house");
        Util.set(to, Util.get(from, nameFrom + ".room"), nameTo + ".room");
        // OrgRegCountry - страна регистрации организации
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.alpha2"), nameTo + "OrgRegCountryCode.alpha2");
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.short"), nameTo + "OrgRegCountryCode.short");
        Util.set(to, Util.get(from, nameFrom + "OrgRegCountryCode.code"), nameTo + "OrgRegCountryCode.code");
        // IdCard - сведения из документа, удостоверяющего личность
        Util.set(to, Util.get(from, nameFrom + "IdentityCard.code"), nameTo + "IdentityCard.code");
        Util.set(to, Util.get(from, nameFrom + "IdCard.number"), nameTo + "IdCard.number");
        Util.set(to, Util.get(from, nameFrom + "IdCard.numberRB"), nameTo + "IdCard.numberRB");
        Util.set(to, Util.get(from, nameFrom + "IdCard.dateOfGrant"), nameTo + "IdCard.dateOfGrant");
        Util.set(to, Util.get(from, nameFrom + "IdCard.FIO"), nameTo + "IdCard.FIO");
        Util.set(to, Util.get(from, nameFrom + "IdCard.postalCode"), nameTo + "IdCard.postalCode");
        Util.set(to, Util.get(from, nameFrom + "IdCard.region"), nameTo + "IdCard.region");
        Util.set(to, Util.get(from, nameFrom + "IdCard.city"), nameTo + "IdCard.city");
        Util.set(to, Util.get(from, nameFrom + "IdCard.streetHouse"), nameTo + "IdCard.streetHouse");
        // IdCardRegCountry - страна регистрации
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.code"), nameTo + "IdCardRegCountry.code");
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.alpha2"), nameTo + "IdCardRegCountry.alpha2");
        Util.set(to, Util.get(from, nameFrom + "IdCardRegCountry.short"), nameTo + "IdCardRegCountry.short");
        // Branch - филиал
        Util.set(to, Util.get(from, nameFrom + "Branch.name"), nameTo + "Branch.name");
        Util.set(to, Util.get(from, nameFrom + "Branch.code"), nameTo + "Branch.code");
        Util.set(to, Util.get(from, nameFrom + "Branch.postalCode"), nameTo + "Branch.postalCode");
        Util.set(to, Util.get(from, nameFrom + "Branch.region"), nameTo + "Branch.region");
        Util.set(to, Util.get(from, nameFrom + "Branch.city"), nameTo + "Branch.city");
        Util.set(to, Util.get(from, nameFrom + "Branch.streetHouse"), nameTo + "Branch.streetHouse");
        // OrgBranchCountry - страна филиала
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.code"), nameTo + "Branch.code");
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.alpha2"), nameTo + "Branch.alpha2");
        Util.set(to, Util.get(from, nameFrom + "OrgBranchCountry.short"), nameTo + "Branch.short");
    }

}

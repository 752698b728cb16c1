/*
 * Maps a numeric document-type identifier to a new document creator. The request activities use
 * that creator to parse document XML fetched from the service. getCreator compares the given Long
 * against a fixed chain of values with equals. A null or unlisted type falls through to
 * DefaultDocumentCreator, and nothing is cached or shared between calls.
 */
package com.torvaren.customs.request;

import com.torvaren.customs.request.documents.creators.AbortNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.AbstractDocumentCreator;
import com.torvaren.customs.request.documents.creators.AcceptanceNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.CancellationNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.DefaultDocumentCreator;
import com.torvaren.customs.request.documents.creators.DocPaymentExressCreator;
import com.torvaren.customs.request.documents.creators.EpiErrorListNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.EpiPermissionNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.EpiReceivingNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.EpiRegistrationNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.EpiUinpNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.FaultNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.MissingNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.NonEntryNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.PermissionNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.RefusalNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.RegistrationNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.RejectionNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.ReleaseCreator;
import com.torvaren.customs.request.documents.creators.RequirementCreator;
import com.torvaren.customs.request.documents.creators.RequirementNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.ReturnNoticeDocumentCreator;
import com.torvaren.customs.request.documents.creators.ReviewResultsNoticeDocumentCreator;

/**
 * Построитель документов запроса
 *
 */
public class DocumentCreatorFactory {

    /**
     * Возвращает построитель документов запроса для определённого типа документа
     *
     * @param lnType - Идентификатор типа документа
     * @return - Построитель документов запроса для определённого типа документа
     */
    public static AbstractDocumentCreator getCreator(Long lnType) {
        // Declared final with no initializer, so the compiler checks that each branch of the chain
        // below assigns it exactly once.
        final AbstractDocumentCreator result;

        // rejection notice
        if (new Long(2).equals(lnType)) {
            // The constant sits on the left of equals, so a null lnType yields false instead of
            // throwing. For example, getCreator(2L) returns a RejectionNoticeDocumentCreator,
            // while getCreator(null) runs through every test and reaches the final else.
            result = new RejectionNoticeDocumentCreator();
        } else if (new Long(3).equals(lnType)) {
            result = new AcceptanceNoticeDocumentCreator();
        } else if (new Long(5).equals(lnType)) {
            result = new RegistrationNoticeDocumentCreator();
        } else if (new Long(6).equals(lnType)) {
            result = new RequirementNoticeDocumentCreator();
        } else if (new Long(7).equals(lnType)) {
            result = new RefusalNoticeDocumentCreator();
        } else if (new Long(8).equals(lnType)) {
            result = new PermissionNoticeDocumentCreator();
        } else if (new Long(9).equals(lnType)) {
            result = new FaultNoticeDocumentCreator();
        } else if (new Long(10).equals(lnType)) {
            result = new MissingNoticeDocumentCreator();
        } else if (new Long(11).equals(lnType)) {
            result = new NonEntryNoticeDocumentCreator();
        } else if (new Long(15).equals(lnType)) {
            result = new ReturnNoticeDocumentCreator();
        } else if (new Long(17).equals(lnType)) {
            result = new AbortNoticeDocumentCreator();
        } else if (new Long(20).equals(lnType)) {
            result = new CancellationNoticeDocumentCreator();
        } else if (new Long(27).equals(lnType)) {
            result = new ReviewResultsNoticeDocumentCreator();
        } else if (new Long(28).equals(lnType)) {
            // Types 28 to 30 map to creators whose names lack the NoticeDocument suffix used by
            // the branches above.
            result = new RequirementCreator();
        } else if (new Long(29).equals(lnType)) {
            result = new DocPaymentExressCreator();
        } else if (new Long(30).equals(lnType)) {
            result = new ReleaseCreator();
        }
		/* ЕПИ */
		else if (new Long(73).equals(lnType)) {
			// A second group, 73, 74 and 78 to 80, maps to the Epi-prefixed creators. Values 75 to
			// 77 have no branch and get the default creator.
			result = new EpiUinpNoticeDocumentCreator();
		} else if (new Long(74).equals(lnType)) {
			result = new EpiErrorListNoticeDocumentCreator();
		} else if (new Long(78).equals(lnType)) {
			result = new EpiReceivingNoticeDocumentCreator();
		} else if (new Long(79).equals(lnType)) {
			result = new EpiRegistrationNoticeDocumentCreator();
		} else if (new Long(80).equals(lnType)) {
			result = new EpiPermissionNoticeDocumentCreator();

		} else {
			// Reached for null and for every identifier not listed above, e.g. 0, 4, 12 or 31.
			// GetRequestDocument only passes 0 here in download mode, because otherwise it builds
			// a DefaultDocument itself.
			result = new DefaultDocumentCreator();
		}
		// A fresh instance is built on every call, so no creator is shared between two requests.
		return result;
	}
}

/*
 * Applies a chosen document mode to the form. The selected code is written into
 * PrDocumentModeCode.code, attributes the mode does not allow are cleared, and then the client
 * page reloads.
 */
package com.torvaren.customs.controls.dt;

import com.torvaren.customs.controls.SynchronizeControl;
import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Form;

import java.util.Collection;

import org.configurator.Instance;

public class DocumentModeChangeControl extends SynchronizeControl {

	/**
	 * Holds the form attribute paths checked against the new mode. Each entry is passed to
	 * isAttributeAvailable and, when cleared, to Util.set.
	 */
	private String []_namezExc = {"prDocumentDate",
            "prDocumentName",
            "custDocRegNumber",
            "prDocumentDateOn",
            "prDocumentDateOff",
            "presentingLackingDate",
            "temporaryImportDate",
            "temporaryImportCode",
            "customsPaymentModeCodeType.code",	
            "countryCode.code",	
            "countryCode.alpha2",	
            "specialSimplifiedCode.code",	
            "customsOffice.code",	
            "goodsNumericLic",
            "prefCountryCode.code",
            "prefCountryCode.alpha2",
            "prefDocId",
            "prefDocId1",
            "PreferenciiDocID.code",
            "processingGoodsCost"

        };
	
	@Override
	protected void createJSON(Collection<Instance> col, Parameters param, String name) throws Exception {
		super.createJSON(col, param, name);
		Form f = (Form)current.getSessionObject("_form");
		// A mode is set only for a single selection. With no instances or with several, the form
		// instance is left as it is.
		if (col.size() == 1) {
			String code = (String)Util.get(col.iterator().next(), "code");
			Util.set(f.getInstance(), code, "PrDocumentModeCode.code");
			// When the form shows every attribute, no attribute is cleared.
			if(!f.isShowingAll()){	
				for(int i=0;i<_namezExc.length;i++){			
					if(!f.isAttributeAvailable(_namezExc[i], code))
						Util.set(f.getInstance(), null, _namezExc[i]);
					
					// These three preference fields are cleared on every single-selection mode
					// change, even when the new mode allows them.
					if(_namezExc[i].equals("PreferenciiDocID.code") 
							|| _namezExc[i].equals("prefDocId1") 
							|| _namezExc[i].equals("prefDocId")){
						Util.set(f.getInstance(), null, _namezExc[i]);
					}						
				}
			}	
		} 
		
		// The reload also happens with an empty selection, but not when several instances were
		// returned.
		if (col.size() <= 1) {
			definition.addRunAfter("getTop().work.workInside._reloadPageChangeFocus();");
		}	
	}
}

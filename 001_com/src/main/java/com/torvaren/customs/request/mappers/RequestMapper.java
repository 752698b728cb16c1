/*
 * Copies a ReqDocInfo record onto a configurator Instance, writing each value under a named
 * attribute with Util.set and converting the date fields with Format.bDateTime.
 */
package com.torvaren.customs.request.mappers;

import by.nces.ecd.service.ReqDocInfo;

import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.tag.Format;

import java.util.Date;

import org.configurator.Instance;

public class RequestMapper {

	
	public static void map(ReqDocInfo in, Instance dest) {
		Util.set(dest, in.getRQ_ID(),"rqId");
		Date dd = Format.bDateTime(in.getRQ_DATEUPDATE());
		Util.set(dest, dd,"dateUpdate");
		Util.set(dest,in.getRQ_PTOCODE(),"ptoCode");
		Util.set(dest,Format.bDateTime(in.getRQ_DATEOF()),"dateOf");
		// The combined type value is stored as its first part only, and any other type is copied
		// unchanged. The type must be non-null, because equals is called on it.
		if (in.getRQ_ED_TYPE().equals("ПТДЭГ/ДТЭГ")) {
			Util.set(dest,"ПТДЭГ","type");
		}else {
			Util.set(dest,in.getRQ_ED_TYPE(),"type");
		}
		Util.set(dest,in.getRQ_G05(),"g05");
		Util.set(dest,in.getRQ_FILEGUID(),"fileGuid");
		Util.set(dest,in.getRQ_REMARK(),"remark");
		Util.set(dest,in.getRQ_REGNO(),"regNo");
		Util.set(dest,in.getRQ_APPNO(),"appNo");
		Util.set(dest,in.getRQ_LNP(),"lnp");
		Util.set(dest,Format.bDateTime(in.getRQ_DATEREG()),"dateReg");
		Util.set(dest,Format.bDateTime(in.getRQ_DATEAPP()),"dateApp");
		Util.set(dest,in.getRQ_ST_ID(),"statusId");
	}
	
}

package com.torvaren.customs.util;

import org.configurator.Instance;

public class ContextUtil {
	
	public static String getContextForInstance(Instance in)
	{
		String context = null;
		if(Util.instanceOf(in, "Ware")) context = "ware";
		if(Util.instanceOf(in, "DTWare")) context = "dtware";
		if(Util.instanceOf(in, "DTUtilizationWare")) context = "utware";
		if(Util.instanceOf(in, "DTUSWare")) context = "usware";
		if(Util.instanceOf(in, "KDTWare")) context = "kdtware";
		if(Util.instanceOf(in, "KDTTsWare")) context = "ktsware";
		if(Util.instanceOf(in, "TDWare")) context = "tdware";
		if(Util.instanceOf(in, "STWare")) context = "stware";
		if(Util.instanceOf(in, "Dts2Ware")) context = "dts2ware";
		if(Util.instanceOf(in, "FccpWare")) context = "fccpware_blank";
		if(Util.instanceOf(in, "ConditionDelivery")) context = "cond";
		if(Util.instanceOf(in, "BorderTransport")) context = "btrans";
		if(Util.instanceOf(in, "CalculationDetails")) context = "calcDetails";
		if(Util.instanceOf(in, "Markings")) context = "marking";
		if(Util.instanceOf(in, "Container")) context = "container";
		if(Util.instanceOf(in, "Document")) context = "docs";
		if(Util.instanceOf(in, "DTPrecedingDocument")) context = "dtPrecedingDocument";
		if(Util.instanceOf(in, "DTPresentedDocument")) context = "dtPresentedDocument";
		if(Util.instanceOf(in, "KDTPresentedDocument")) context = "kdtPresentedDocument";
		if(Util.instanceOf(in, "STPresentedDocument")) context = "stPresentedDocument";
		if(Util.instanceOf(in, "TDPresentedDocument")) context = "tdPresentedDocument";
		if(Util.instanceOf(in, "AdditionalDocument")) context = "addDocs";
		if(Util.instanceOf(in, "Payment")) context = "createPayment";
		if(Util.instanceOf(in, "TcFccpCalculationDetails")) context = "fccpcalc_details";
		if(Util.instanceOf(in, "DTProcessingWareDescription")) context = "waredescription";
		if(Util.instanceOf(in, "KDTProcessingWareDescription")) context = "waredescription";
		if(Util.instanceOf(in, "DTAutoInfo")) context = "dtAutoInfo";
		if(Util.instanceOf(in, "KDTAutoInfo")) context = "kdtAutoInfo";
		
		if(Util.instanceOf(in, "GCEnsuringDocument")) context = "gcEnsuringDocument";
		if(Util.instanceOf(in, "GCProducedDocument")) context = "gcProducedDocument";		
		
		
		if(Util.instanceOf(in, "DTCIMList")) context = "cimid";
		if(Util.instanceOf(in, "DTCIMRange")) context = "cimrange";
		if(Util.instanceOf(in, "KDTCIMList")) context = "cimid";
		if(Util.instanceOf(in, "KDTCIMRange")) context = "cimrange";
		
		if(Util.instanceOf(in, "Dcc1Position")) context = "dcc1position";
		
		if(Util.instanceOf(in, "VDTPresentedDoc")) context = "vdtPresentedDoc";
		if(Util.instanceOf(in, "VDTPrecedingDoc")) context = "vdtPrecedingDoc";
		if(Util.instanceOf(in, "VDTWare")) context = "vdtware";
		
		if(Util.instanceOf(in, "TDReloadTransport")) context = "tdReloadTransport";
		if(Util.instanceOf(in, "TDReloadTransportMeans")) context = "tdReloadTransportMeans";
		if(Util.instanceOf(in, "TDReloadContainerNumber")) context = "tdReloadContainerNumber";
		
		if(Util.instanceOf(in, "EpiRailwayTransportMainDetails")) context = "rwTransportMainDetails";
		if(Util.instanceOf(in, "EpiRailwayWareConsignment")) context = "epiWareConsignmentRW";
		if(Util.instanceOf(in, "EpiRailwayTransportDetails")) context = "epiTransportDetailsRW";
		if(Util.instanceOf(in, "EpiRailwayWare")) context = "epiWare";
		if(Util.instanceOf(in, "EpiRailwayCargoOperation")) context = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiPrecedingDocuments")) context = "epiPrecedingDocument";
		if(Util.instanceOf(in, "EpiAdditionalDocuments")) context = "epiAdditionalDocument";
		if(Util.instanceOf(in, "EpiAutoTransportMainDetails")) context = "autoTransportMainDetails";
		if(Util.instanceOf(in, "EpiAirTransportDetails")) context = "airTransportDetails";
		if(Util.instanceOf(in, "EpiAutoWareMainConsignment")) context = "epiWareMainConsignment";
		if(Util.instanceOf(in, "EpiAutoTransportDetails")) context = "epiTransportDetailsAuto";
		if(Util.instanceOf(in, "EpiAutoCargoOperation")) context = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiAutoCargoTransportDetails")) context = "epiCargoTransport";
		if(Util.instanceOf(in, "EpiAutoCargoContainers")) context = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiAutoWareConsignment")) context = "epiWareConsignmentAuto";
		if(Util.instanceOf(in, "EpiAutoWare")) context = "epiWare";
		if(Util.instanceOf(in, "EpiGuarantee")) context = "epiGuarantee";
		if(Util.instanceOf(in, "EpiAutoCargoContainers")) context = "epiCargoContainer";
		
		if(Util.instanceOf(in, "USContactListFiller")) context = "usContact";
		
		if(Util.instanceOf(in, "ECIndividualWaybill")) context = "ecIndividualWaybill";
		if(Util.instanceOf(in, "ECWare")) context = "ecWare";
		if(Util.instanceOf(in, "ECPresentedDocument")) context = "ecPresentedDocument";

		if(Util.instanceOf(in, "DTWareIPO")) context = "dtWareIPO";
		
		if (Util.instanceOf(in, "DTContactListSender"))
			context = "dtContact";
		if (Util.instanceOf(in, "DTContactListRecipient"))
			context = "dtContact";
		if (Util.instanceOf(in, "DTContactListDeclarant"))
			context = "dtContact";
		if (Util.instanceOf(in, "DTContactListPayer"))
			context = "dtContact";
		if (Util.instanceOf(in, "DTContactListFiller"))
			context = "dtContact"; 
		
		context = "s_" + context;
		return context;
	}
	
	public static String getForwardForInstance(Instance in)
	{
		String forward = null;
		if(Util.instanceOf(in, "Ware")) forward = "ware";
		if(Util.instanceOf(in, "ConditionDelivery")) forward = "condition";
		if(Util.instanceOf(in, "BorderTransport")) forward = "btransport";
		if(Util.instanceOf(in, "CalculationDetails")) forward = "calc_details";
		if(Util.instanceOf(in, "Markings")) forward = "marking";
		if(Util.instanceOf(in, "Container")) forward = "container";
		if(Util.instanceOf(in, "Documents")) forward = "doc";
		if(Util.instanceOf(in, "AdditionalDocument")) forward = "add_doc";
		if(Util.instanceOf(in, "Payment")) forward = "payment";
		if(Util.instanceOf(in, "DTWare")) forward = "dtware";
		if(Util.instanceOf(in, "DTUtilizationWare")) forward = "utware";
		if(Util.instanceOf(in, "DTUSWare")) forward = "usware";
		if(Util.instanceOf(in, "KDTWare")) forward = "kdtware";
		if(Util.instanceOf(in, "KDTTsWare")) forward = "ktsware";
		if(Util.instanceOf(in, "TDWare")) forward = "tdware";
		if(Util.instanceOf(in, "STWare")) forward = "stware";
		if(Util.instanceOf(in, "Dts2Ware")) forward = "dts2ware";
		if(Util.instanceOf(in, "Dcc1Ware")) forward = "dcc1ware";
		if(Util.instanceOf(in, "FccpWare")) forward = "fccpware_blank";
		if(Util.instanceOf(in, "DTContactList")) forward = "dtContactList";
		if(Util.instanceOf(in, "KDTContactPhoneList")) forward = "kdtContactPhoneList";
		if(Util.instanceOf(in, "TDContactPhoneList")) forward = "tdContactPhoneList";
		if(Util.instanceOf(in, "DTDeclarantEmailList")) forward = "dtDeclarantEmail";
		if(Util.instanceOf(in, "KDTDeclarantEmailList")) forward = "kdtDeclarantEmail";
		if(Util.instanceOf(in, "DTDeclarantIdCardEmailList")) forward = "dtIdCardEmail";
		if(Util.instanceOf(in, "KDTDeclarantIdCardEmailList")) forward = "kdtIdCardEmail";
		if(Util.instanceOf(in, "DTWareLocation")) forward = "dtWareLocation";
		if(Util.instanceOf(in, "KDTWareLocation")) forward = "kdtWareLocation";
		if(Util.instanceOf(in, "DTBorderCustomsOffice")) forward = "dtBorderCustomsOffice";
		if(Util.instanceOf(in, "KDTBorderCustomsOffice")) forward = "kdtBorderCustomsOffice";
		if(Util.instanceOf(in, "DTDATransportMeans")) forward = "dtDATransportMeans";
	if(Util.instanceOf(in, "KDTDATransportMeans")) forward = "kdtDATransportMeans";
		if(Util.instanceOf(in, "TDDATransportMeans")) forward = "tdDATransportMeans";
		if(Util.instanceOf(in, "DTBorderTransportMeans")) forward = "dtBorderTransport";
		if(Util.instanceOf(in, "KDTBorderTransportMeans")) forward = "kdtBorderTransport";
		if(Util.instanceOf(in, "TDBorderTransportMeans")) forward = "tdBorderTransport";
		if(Util.instanceOf(in, "DTDelayPayments")) forward = "dtDelayPayments";
		if(Util.instanceOf(in, "KDTDelayPayments")) forward = "kdtDelayPayments";
		if(Util.instanceOf(in, "DTGuarantee")) forward = "dtGuarantee";
		if(Util.instanceOf(in, "KDTGuarantee")) forward = "kdtGuarantee";
		if(Util.instanceOf(in, "DTWareGroupInformation")) forward = "dtWareGroupInformation";
		if(Util.instanceOf(in, "KDTWareGroupInformation")) forward = "kdtWareGroupInformation";
		if(Util.instanceOf(in, "DTPresentedDocument")) forward = "dtPresentedDocument";
		if(Util.instanceOf(in, "KDTPresentedDocument")) forward = "kdtPresentedDocument";
		if(Util.instanceOf(in, "TDPresentedDocument")) forward = "tdPresentedDocument";
		if(Util.instanceOf(in, "STPresentedDocument")) forward = "stPresentedDocument";
		if(Util.instanceOf(in, "DTPrecedingDocument")) forward = "dtPrecedingDocument";
		if(Util.instanceOf(in, "KDTPrecedingDocument")) forward = "kdtPrecedingDocument";
		if(Util.instanceOf(in, "TDPrecedingDocument")) forward = "tdPrecedingDocument";
		if(Util.instanceOf(in, "DTCustomPaymentsCalculation")) forward = "dtCustomPaymentsCalculation";
		if(Util.instanceOf(in, "DTUtilizationCustomPaymentsCalculation")) forward = "utCustomPaymentsCalculation";
		if(Util.instanceOf(in, "DTUSCustomPaymentsCalculation")) forward = "usCustomPaymentsCalculation";
		if(Util.instanceOf(in, "KDTCustomPaymentsCalculation")) forward = "kdtCustomPaymentsCalculation";
		if(Util.instanceOf(in, "DTCalculationDetails")) forward = "dtCustomsPayments";
		if(Util.instanceOf(in, "DTUtilizationCalculationDetails")) forward = "dtCustomsPayments";
		if(Util.instanceOf(in, "DTUSCalculationDetails")) forward = "dtCustomsPayments";
		if(Util.instanceOf(in, "KDTCalculationDetails")) forward = "kdtCustomsPayments";
		if(Util.instanceOf(in, "DTContainerNumber")) forward = "dtContainerNumber";
		if(Util.instanceOf(in, "KDTContainerNumber")) forward = "kdtContainerNumber";
		if(Util.instanceOf(in, "DTWareDescription")){
			Instance ware = (Instance) Util.get(in, "ware");
			if (Util.instanceOf(ware, "DTWare")) {
				forward = "dtWareDescription";
			}
			if (Util.instanceOf(ware, "Dcc1Ware")) {
				forward = "dcc1DopInfo";
			}
		}
		if(Util.instanceOf(in, "KDTWareDescription")) forward = "kdtWareDescription";
		if(Util.instanceOf(in, "DTProcessingWareDescription")) forward = "dtProcessingWareDescription";
		if(Util.instanceOf(in, "KDTProcessingWareDescription")) forward = "kdtProcessingWareDescription";
		if(Util.instanceOf(in, "Dcc1DeliveryTerms")) forward = "dcc1DeliveryTerms";
		if(Util.instanceOf(in, "Dcc1InvoiceDocuments")) forward = "dcc1InvoiceDoc";
		if(Util.instanceOf(in, "Dcc1InvoiceDocuments1")) forward = "dcc1InvoiceDoc1";
		if(Util.instanceOf(in, "Dcc1InvoiceDocuments2")) forward = "dcc1InvoiceDoc2";
		if(Util.instanceOf(in, "Dcc1Position")) forward = "dcc1position";
		if(Util.instanceOf(in, "Dcc1AdditionalInf")) forward = "dcc1AddInf";
		if(Util.instanceOf(in, "Dcc1FillerPhoneList")) forward = "dcc1Phones";
		if(Util.instanceOf(in, "Dcc17cDetails")) forward = "dcc17cDesc";
		if(Util.instanceOf(in, "Dcc18Details")) forward = "dcc18Desc";
		if(Util.instanceOf(in, "Dcc19aDetails")) forward = "dcc19aDesc";
		if(Util.instanceOf(in, "Dcc19bDetails")) forward = "dcc19bDesc";
		if(Util.instanceOf(in, "Dts2DeliveryTerms")) forward = "dts2DeliveryTerms";
		if(Util.instanceOf(in, "Dts2InvoiceDocuments")) forward = "dts2InvoiceDoc";
		if(Util.instanceOf(in, "Dts2InvoiceDocuments1")) forward = "dts2InvoiceDoc1";
		if(Util.instanceOf(in, "Dts2InvoiceDocuments2")) forward = "dts2InvoiceDoc2";
		if(Util.instanceOf(in, "Dts2WarePositions")) forward = "dts2WarePosition";
		if(Util.instanceOf(in, "Dts2WareAddInfo")) forward = "dts2WareAddInfo";
		if(Util.instanceOf(in, "Dts2Reasons")) forward = "dts2Reasons";
		if(Util.instanceOf(in, "Dts2FillerPhoneList")) forward = "dts2Phones";
		if(Util.instanceOf(in, "Dts2WareGAInfo")) forward = "dts2WareGAInfo";
		if(Util.instanceOf(in, "TcFccpCalculationDetails")) forward = "fccpcalc_details";
		if(Util.instanceOf(in, "KDTCalculationDetails")) forward = "kdtCustomsPayments";
		if(Util.instanceOf(in, "KDTPaymentDocument")) forward = "kdtPaymentDocument";
		if(Util.instanceOf(in, "TDGuarantee")) forward = "tdGuarantee";
		if(Util.instanceOf(in, "DTAutoInfo")) forward = "dtAutoInfo";
		if(Util.instanceOf(in, "KDTAutoInfo")) forward = "kdtAutoInfo";
		if(Util.instanceOf(in, "GCEnsuringDocument")) forward = "gcEnsuringDocument";
		if(Util.instanceOf(in, "GCProducedDocument")) forward = "gcProducedDocument";		
		if(Util.instanceOf(in, "DTCIMList")) forward = "cimid";
		if(Util.instanceOf(in, "DTCIMRange")) forward = "cimrange";
		if(Util.instanceOf(in, "KDTCIMList")) forward = "cimid";
		if(Util.instanceOf(in, "KDTCIMRange")) forward = "cimrange";
		
		if(Util.instanceOf(in, "VDTPresentedDoc")) forward = "VDTPresentedDoc";
		if(Util.instanceOf(in, "VDTPrecedingDoc")) forward = "VDTPrecedingDoc";
		if(Util.instanceOf(in, "VDTWare")) forward = "vdtWare";
		
		if(Util.instanceOf(in, "TDReloadTransport")) forward = "tdReloadTransport";
		if(Util.instanceOf(in, "TDReloadTransportMeans")) forward = "tdReloadTransportMeans";
		if(Util.instanceOf(in, "TDReloadContainerNumber")) forward = "tdReloadContainerNumber";
		
		if(Util.instanceOf(in, "EpiRailwayTransportMainDetails")) forward = "rwTransportMainDetails";
		if(Util.instanceOf(in, "EpiRailwayWareConsignment")) forward = "epiWareConsignmentRW";
		if(Util.instanceOf(in, "EpiRailwayTransportDetails")) forward = "epiTransportDetailsRW";
		if(Util.instanceOf(in, "EpiRailwayWare")) forward = "epiWare";
		if(Util.instanceOf(in, "EpiRailwayCargoOperation")) forward = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiRailwayCargoTransportDetails")) forward = "epiCargoTransport";
		if(Util.instanceOf(in, "EpiPrecedingDocuments")) forward = "epiPrecedingDocument";
		if(Util.instanceOf(in, "EpiAdditionalDocuments")) forward = "epiAdditionalDocument";
		if(Util.instanceOf(in, "EpiAutoTransportMainDetails")) forward = "autoTransportMainDetails";
		if(Util.instanceOf(in, "EpiAirTransportDetails")) forward = "airTransportDetails";
		if(Util.instanceOf(in, "EpiAutoWareMainConsignment")) forward = "epiWareMainConsignment";
		if(Util.instanceOf(in, "EpiAutoTransportDetails")) forward = "epiTransportDetailsAuto";
		if(Util.instanceOf(in, "EpiAutoCargoOperation")) forward = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiAutoCargoTransportDetails")) forward = "epiCargoTransport";
		if(Util.instanceOf(in, "EpiAutoCargoContainers")) forward = "epiCargoOperation";
		if(Util.instanceOf(in, "EpiAutoWareConsignment")) forward = "epiWareConsignmentAuto";
		if(Util.instanceOf(in, "EpiAutoWare")) forward = "epiWare";
		if(Util.instanceOf(in, "EpiGuarantee")) forward = "epiGuarantee";
		if(Util.instanceOf(in, "EpiAutoCargoContainers")) forward = "epiCargoContainer";
		
		if(Util.instanceOf(in, "USContactListFiller")) forward = "usContact";
		
		if(Util.instanceOf(in, "ECIndividualWaybill")) forward = "ecIndividualWaybill";
		if(Util.instanceOf(in, "ECWare")) forward = "ecWare";
		if(Util.instanceOf(in, "ECPresentedDocument")) forward = "ecPresentedDocument";
		
		if(Util.instanceOf(in, "DTWareIPO")) forward = "dtWareIPO";
		
		if (Util.instanceOf(in, "DTContactListSender"))
			forward = "dtContact";
		if (Util.instanceOf(in, "DTContactListRecipient"))
			forward = "dtContact";
		if (Util.instanceOf(in, "DTContactListDeclarant"))
			forward = "dtContact";
		if (Util.instanceOf(in, "DTContactListPayer"))
			forward = "dtContact";
		if (Util.instanceOf(in, "DTContactListFiller"))
			forward = "dtContact";		
		
		return forward;
	}

}

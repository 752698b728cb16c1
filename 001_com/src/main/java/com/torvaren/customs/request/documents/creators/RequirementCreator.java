/*
 * Parses a requirement XML string into a Requirement. Three top-level values are copied as text,
 * then each RequirementsInfo element becomes one RequirementsInfo object holding its serial and
 * individual numbers and two lists, one of requirement types and one of requirement texts.
 * getXmlDocument parses the XML once, and every lookup runs on that DOM by tag name anywhere below
 * the node searched.
 */
package com.torvaren.customs.request.documents.creators;

import com.torvaren.customs.request.documents.Requirement;
import com.torvaren.customs.request.documents.RequirementsInfo;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequirementCreator extends AbstractDocumentCreator<Requirement> {

    public Requirement create(String data) throws Exception{

        Document doc = getXmlDocument(data);

        Requirement requirement = new Requirement();
        // The registration number is filled from the ReasonCode tag, not from a tag named after
        // the field.
        requirement.setRegNumber(getData(doc, "ReasonCode", ""));
        requirement.setRequirementDate(getData(doc, "DateRequirement", ""));
        requirement.setDescription(getData(doc, "Description", ""));

        NodeList listRequirementsInfo = doc.getElementsByTagName("RequirementsInfo");
        // With no RequirementsInfo element, setRequirementsInfo is never called, so the
        // Requirement keeps whatever list it was constructed with.
        if(!(listRequirementsInfo.getLength() == 0)) {
            ArrayList<RequirementsInfo> listRequirementInfo = new ArrayList<RequirementsInfo>();

            for (int i = 0; i < listRequirementsInfo.getLength(); i++) {
                RequirementsInfo tsRequirementInfo = new RequirementsInfo();
                Node requirementGeneral = listRequirementsInfo.item(i);
                if (requirementGeneral.getNodeType() == Node.ELEMENT_NODE) {
                    Element element = (Element) requirementGeneral;

                    // Only the first matching descendant is read, and the length check keeps
                    // getTextContent from being called on a missing item.
                    if(!(element.getElementsByTagName("SerialNumber").getLength() == 0))
                        tsRequirementInfo.setSerialNumber(element.getElementsByTagName("SerialNumber").item(0).getTextContent());
                    if(!(element.getElementsByTagName("IndivNumber").getLength() == 0))
                        tsRequirementInfo.setIndivNumber(element.getElementsByTagName("IndivNumber").item(0).getTextContent());

                    NodeList listRequirements = element.getElementsByTagName("Requirements");
                    if(!(listRequirements.getLength() == 0)) {
                        ArrayList<String> listType = new ArrayList<String>();
                        ArrayList<String> listText = new ArrayList<String>();

                        // Types and texts go into separate lists, so they line up by index only
                        // while every Requirements element has both children. For example, if the
                        // second of three lacks RequirementType, listType gets two entries and
                        // listText gets three.
                        for (int j = 0; j < listRequirements.getLength(); j++) {
                            Node requirements = listRequirements.item(j);
                            if (requirements.getNodeType() == Node.ELEMENT_NODE) {
                                Element el = (Element) requirements;

                                if(!(el.getElementsByTagName("RequirementType").getLength() == 0))
                                    listType.add(el.getElementsByTagName("RequirementType").item(0).getTextContent());
                                if(!(el.getElementsByTagName("RequirementText").getLength() == 0))
                                    listText.add(el.getElementsByTagName("RequirementText").item(0).getTextContent());
                            }

                        }
                        tsRequirementInfo.setRequirementText(listText);
                        tsRequirementInfo.setRequirementType(listType);
                    }

                }
                // The object is added even when the node is not an element, which gives one entry
                // per RequirementsInfo match.
                listRequirementInfo.add(tsRequirementInfo);
            }
            requirement.setRequirementsInfo(listRequirementInfo);
        }
        return requirement;
    }
}

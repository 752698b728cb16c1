/*
 * Writes place count, goods count and gross weight, taken from request parameters, onto a
 * consignment instance looked up by type name and id. The kind of declaration in the session form
 * decides which of the three values are written. Under an auto declaration, a ware consignment
 * gets places and weight and a main consignment gets places and goods count. A railway declaration
 * gets all three, an air declaration gets places and weight, and any other declaration gets
 * nothing.
 */
package com.torvaren.customs.activity;

import com.torvaren.customs.util.Parameters;
import com.torvaren.customs.util.Util;
import com.torvaren.ujs.engine.Activity;
import com.torvaren.ujs.engine.Context;
import com.torvaren.ujs.engine.tag.Form;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionMapping;
import org.configurator.Instance;
import org.configurator.Type;

/**
 * служебный класс
 * проставляет места, вес и количество товаров
 * по типу декларации и объекта
 * 
 */
public class EpiFillConsignmentAndShipping implements Activity{

	public void process(Context ctx, ActionMapping mapping, HttpServletRequest request, HttpServletResponse response, Parameters param) throws Exception {
		Form form = (Form) ctx.getSessionObject("_form");
        Instance decl = form.getInstance();
        // instanceId is converted with new Long outside the try blocks, so a non-numeric id
        // propagates out of process instead of being printed.
        String instanceId = param.getParameterValue("instanceId");
        String wares = param.getParameterValue("countWares");
        String places = param.getParameterValue("places");
        String weight = param.getParameterValue("weight");
        String typeInstance = param.getParameterValue("typeInstance");
        Type type = null;        
        if (Util.instanceOf(decl,"EpiAutoDeclaration")){
        	// Under an auto declaration only these two type names are handled; any other
        	// typeInstance leaves everything unchanged.
        	if (typeInstance.equals("EpiAutoWareConsignment")){
        		type = ctx.getTypeFactory().getType(typeInstance);
        		Instance wareConsignment = type.getInstance(new Long(instanceId));
        		// Fields are set in order, and a parse failure stops at that point. With places
        		// "3" and weight "abc", placeQuantity becomes 3, the NumberFormatException is
        		// printed, and grossWeight keeps its old value.
        		try{
        			Util.set(wareConsignment,Integer.parseInt(places), "placeQuantity"); 
        	        Util.set(wareConsignment,Double.parseDouble(weight), "grossWeight");	            
	            }catch (Exception e){
	            	e.printStackTrace();
	            }  
        	}else if (typeInstance.equals("EpiAutoWareMainConsignment")){
        		type = ctx.getTypeFactory().getType(typeInstance);
        		Instance wareMainConsignment = type.getInstance(new Long(instanceId));
        		try{
        	        Util.set(wareMainConsignment,Integer.parseInt(places), "placeQuantity");
        	        Util.set(wareMainConsignment,Integer.parseInt(wares), "goodsQuantity");	            
	            }catch (Exception e){
	            	e.printStackTrace();
	            }  
        	}            
        }else if (Util.instanceOf(decl,"EpiRailwayDeclaration")){
        	// Here typeInstance is used as given, without being compared to a specific consignment
        	// type name.
        	type = ctx.getTypeFactory().getType(typeInstance);
        	Instance wareConsignment = type.getInstance(new Long(instanceId));
        	try{
	            Util.set(wareConsignment,Integer.parseInt(places), "placeQuantity"); 
	            Util.set(wareConsignment,Integer.parseInt(wares), "goodsQuantity");
	            Util.set(wareConsignment,Double.parseDouble(weight), "grossWeight");	            
            }catch (Exception e){
            	e.printStackTrace();
            }	    	   
        }else if (Util.instanceOf(decl,"EpiAirDeclaration")){
        	type = ctx.getTypeFactory().getType(typeInstance);
        	Instance wareConsignment = type.getInstance(new Long(instanceId));
        	try{
	            Util.set(wareConsignment,Integer.parseInt(places), "placeQuantity"); 
	            Util.set(wareConsignment,Double.parseDouble(weight), "grossWeight");	            
            }catch (Exception e){
            	e.printStackTrace();
            }	    	   
        }
	}
}

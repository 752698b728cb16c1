package com.torvaren.ujs.engine.error;

import java.util.HashMap;
import java.util.Map;

public class ClassifierFill {

	boolean component = false; 
	public boolean isComponent() {
		return component;
	}

    Map<String, Object> params = new HashMap<String, Object>();
    
    /**
     * Получить параметр по имени.
     * 
     * @param param имя параметра
     * @return значение параметра
     */
    public Object getParam(String param){
        return params.get(param);
    }
    public void setParam(String param, Object object){
        params.put(param, object);
    }
    
    // мапа - название ресурса - его значение
    Map<String, String> resources = new HashMap<String, String>();
    String typeClassifier;
    String componentResource;
    
    /**
     * Все ресурсы.
     * 
     * @return мапа - название ресурса - его значение
     */
    public Map<String, String> getResources() {
        return resources;
    }
    /**
     * Добавить ресурс с названием param.
     * 
     * @param resource значение ресурса
     * @param param имя ресурса
     */
    public void addResource(String resource, String param) {
        resources.put(param, resource);
    }
    /**
     * Получить значение ресурса по имени.
     * 
     * @param param имя ресурса
     * @return значение
     */
    public String get(String param) {
        return resources.get(param);
    }
    
    /**
     * Классификатор типа.
     * 
     * @return
     */
    public String getTypeClassifier() {
        return typeClassifier;
    }
    /**
     * Задать классификатор типа; ошибка больше не относится к элементу.
     * 
     * @param typeClassifier
     */
    public void setTypeClassifier(String typeClassifier) {
        component = false;
        this.typeClassifier = typeClassifier;
    }
    /**
     * Ошибка относится к элементу с ресурсом res.
     * 
     * @param res
     */
    public void setComponent(String res) {
        component = true;
        componentResource = res;
    }
    public String getComponentResource() {
        return componentResource;
    }
}

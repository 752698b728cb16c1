package com.torvaren.customs.control;

import java.util.LinkedList;

/**
 * Класс для хранения и преобразования цепочки имен полей
 * Например, если имя поля Declaration.wares[1-2-3].giName необходимо сформировать в виде DECLARATION[1].WARES[2].INVOICE_WARES[3].
 * необходимо заполнить ChainNameResolver таким образом:
 * THIS.WARES.INVOICE_WARES - имена блоков (типов)
 * DECLARATION - Дополнительное описание имени блока для удобства пользователя
 * 1                          - индекс блока
 * Для заполнения ChainNameResolver используется метод addSet(String setName, String descr)
 * Для увеличения индекса nечередного блока - setIndexFor(String typeName, int typeIndex)
 * <p/>
 * ChainNameResolver.addSet("THIS", "DECLARATION");
 * chainNameResolver.setIndexFor("THIS", 1);
 * <p/>
 * ChainNameResolver.addSet("WARES", "WARES");
 * chainNameResolver.setIndexFor("WARES", 2);
 * <p/>
 * ChainNameResolver.addSet("INVOICE_WARES", "INVOICE_WARES");
 * chainNameResolver.setIndexFor("INVOICE_WARES", 3);
 * <p/>
 * <p/>
 * После заполнения может преобразовать строку взависимости от нужно (формировать полное имя поля, или
 * вспомагательное для отображения пользователю)
 * resolveName("giName");                  -> THIS[0].WARES[1].INVOICE_WARES[2].giName
 * resolveDescr("") -> DECLARATION1 - WARES2 - INVOICE_WARES3 -
 * <p/>
 * Этот класс используется для преобразованиея  имени полей в правилах контролей
 */
public class ChainNameResolver {

    private LinkedList<String> typesChain = new LinkedList<String>();
    private LinkedList<String> typesChainDescr = new LinkedList<String>();
    private LinkedList<Integer> typesChainIndexes = new LinkedList<Integer>();

    public ChainNameResolver() {
    }

    public void setIndexFor(String typeName, int typeIndex) {
        int indexOfType = -1;
        for (int i = 0; i < typesChain.size(); i++) {
            if (typesChain.get(i).equals(typeName)) {
                indexOfType = i;
            }
        }
        if (indexOfType >= 0) {
            typesChainIndexes.set(indexOfType, typeIndex - 1);
        }
    }

    public String resolveName(String name) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < typesChain.size(); i++) {
            sb.append(typesChain.get(i)).append("[").append(typesChainIndexes.get(i)).append("].");
        }
        sb.append(name);
        return sb.toString();
    }

    public String resolveDescr(String descr) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < typesChainDescr.size(); i++) {
            sb.append(typesChainDescr.get(i)).append(typesChainIndexes.get(i)+1).append(" - ");
        }
        sb.append(descr);
        return sb.toString();
    }

    public void addSet(String setName, String descr) {
        typesChain.add(setName);
        typesChainDescr.add(descr);
        typesChainIndexes.add(1);
    }

    public void delSet(String setName) {
        Integer index = null;
        for (int i = 0; i < typesChain.size(); i++) {
            if (typesChain.get(i).equals(setName)) {
                index = i;
                break;
            }
        }
        if (index != null) {
            // удаление по позиции, а не по значению
            typesChainIndexes.remove(index.intValue());
            typesChain.remove(index.intValue());
            typesChainDescr.remove(index.intValue());
        }
    }

    public void delSet() {
        typesChainIndexes.removeLast();
        typesChain.removeLast();
        typesChainDescr.removeLast();
    }
}

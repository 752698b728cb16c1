/*
 * Holds a tree of selectable report items, renders it as rows of an HTML checkbox table, and maps
 * the indexes of ticked boxes back to item names. showAll walks the children depth first. An item
 * with children becomes a bold header row with a parent checkbox, followed by its subtree, while
 * childless items are packed up to three per row. Each checkbox's value is the item's index, and
 * getElementsNameByIndex takes a set of such values and collects the names of the matching items
 * anywhere below the node it is called on.
 */
package com.torvaren.customs.activity.dt.xmlreport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class Element {

	protected String description;
	protected String name;
	protected boolean checked;
	protected String index;
	/**
	 * Set only by showAll, for items found to have children; leaf rows print its value, unquoted,
	 * as the checkbox name.
	 */
	protected boolean isParent = false; 
	/**
	 * Children in display order; an empty list makes the item a leaf for hasChild and showAll.
	 */
	protected List<Element> components = new ArrayList<Element>();

	public Element() {
	}

	public Element(final String description, final String name, final boolean c,
			String index) {
		this.description = description;
		this.name = name;
		this.checked = c;
		this.index = index;
	}
	
	public boolean hasChild() {
		if (components.size() > 0)
			return true;
		return false;
	}

	public void add(Element e) {
		components.add(e);
	}

	/**
	 * Appends rows for this node's descendants but not for the node itself, and returns the text
	 * of the whole buffer, including anything it held before the call. Example: leaf children A,
	 * B, C, D give rows [A B C] and [D]; children A, P, B, where P has children, give [A], then
	 * P's header and P's subtree, then [B].
	 */
	public String showAll(final StringBuilder buffer) {
		ListIterator<Element> iter = components.listIterator();
		Element el = null;

		while (iter.hasNext()) {
			el = iter.next();			
			if (el.hasChild()) {
				el.isParent = true;	
				// Number of direct children, written both as the checkbox name and as the second
				// argument of _toggleCheckboxParent.
				int component_size_child = el.components.size() ;				
				buffer.append(new StringBuilder(
					"<tr align = \"center\" topmargin=\"10\"><td><p> </p></td><td><p> </p></td><td colspan=\"3\"><p><b>").append(el.description)
				.append("</b><input id=\"wind\" name=\"").append(component_size_child)
				.append("\" value=\"").append(el.index)
				.append("\" type=\"checkbox\" ").append(el.checked ? "" : "un")
				.append("checked=\"true\" onclick=\"_toggleCheckboxParent(")
				.append(el.index).append(",").append(component_size_child)
				.append(")\"></td>").append("<td><p> </p></td>")
				.append("</tr>").toString());
				el.showAll(buffer);
				// The subtree is already written and no row is open, so the leaf-row code is
				// skipped.
				continue;
			}
			buffer.append("<tr>");
			buffer.append(new StringBuilder("<td><input id=\"wind\" name=")				
				.append(el.isParent).append(" value=\"").append(el.index)
				.append("\" type=\"checkbox\" ").append(el.checked ? "" : "un")
				.append("checked=\"true\" onclick=\"_toggleCheckboxChild(")
				.append(el.index).append(")\"></td>")
				.append("<td>&nbsp;&nbsp;&nbsp;&nbsp;").append(el.description)
				.append(" </td>").toString());
			// Second row element
			if (iter.hasNext()) {
				el = iter.next();
				// An item with children cannot share a leaf row: stepping back makes the outer
				// loop's next() return it again, so this row closes short and the item gets its
				// own header.
				if (el.hasChild())
					iter.previous();
				if (!el.hasChild()) {					
					buffer.append(new StringBuilder("<td><input id=\"wind\" name=")						
						.append(el.isParent).append(" value=\"").append(el.index)
						.append("\" type=\"checkbox\" ").append(el.checked ? "" : "un")
						.append("checked=\"true\" onclick=\"_toggleCheckboxChild(")
						.append(el.index).append(")\"></td>")
						.append("<td>&nbsp;&nbsp;&nbsp;&nbsp;").append(el.description)
						.append("</td>").toString());

					// Third row element
					if (iter.hasNext()) {
						el = iter.next();
						if (el.hasChild())
							iter.previous();
						if (!el.hasChild()) {							
							buffer.append(new StringBuilder(
								"<td><input id=\"wind\" name=").append(el.isParent)
							.append(" value=\"").append(el.index)
							.append("\" type=\"checkbox\" ").append(el.checked ? "" : "un")
							.append("checked=\"true\" onclick=\"_toggleCheckboxChild(")
							.append(el.index).append(")\"></td>").append("<td>&nbsp;&nbsp;&nbsp;&nbsp;")
							.append(el.description)
							.append("</td>").toString());
							
						}						
					}	
				}				
			}
			buffer.append("</tr>");
		}
		return buffer.toString();
	}
	
	/**
	 * Searches the descendants depth first and adds the name of every item whose index is in
	 * indexs. The node it is called on is not tested itself, matching parents are still descended
	 * into, and duplicate names collapse in the Set.
	 */
	public void getElementsNameByIndex(final Set<String> indexs, final Set<String> names){
		Iterator<Element> iter = components.iterator();
		Element el = null;
		while (iter.hasNext()) {
			el = iter.next();
			if (indexs.contains(el.index)) {
				names.add(el.name);
			}
			if (el.hasChild()){
				el.getElementsNameByIndex(indexs, names);
			}
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
	
}

/*
 * Defines the tree node contract used for parsed remote data: a labelled node with a parent link,
 * a text data string, string attributes and an ordered child list, plus lookups of children by
 * label.
 */
package com.dratavik.ringtoneclip.remote.data;

import java.util.HashMap;
import java.util.List;

public interface INode {

	public String getLabel();
	public INode getParent();
	public String getData();
	
	
	public void setLabel(String label);
	public void setParent(INode node);
	public void setData(String data);
	public boolean hasChild(String label);
	public HashMap<String, String> getAttrs();
	public INode getFirstChild(String label);
	public List<INode> getChilds(String label);
	public List<INode> getChilds();
	public boolean hasAttr();
	public void setAttr(String name,String value);
	public String getAttr(String name);
	public int getChildCount();
	public void addChild(INode childnode);
	public String toString();
	public void removeAttr(String attrname);
}

/*
 * Implements INode as a mutable, serializable tree node holding a label, a parent link, a HashMap
 * of attributes, a LinkedList of children and a text data string. addChild is how nodes get
 * linked, because it both appends the child and sets the child's parent link, which getParent and
 * toString rely on. The constructor creates the attribute map and child list, and the getters hand
 * them out directly, so changing the returned map or list changes the node itself.
 */
package com.dratavik.ringtoneclip.remote.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class Node implements INode,Serializable{
	
	private String mLabel;
	private INode mParent;
	private HashMap<String,String> mAttrs;
	private List<INode> mChilds;
	private String mData;
	
	@Override
	public String getLabel() {
		return mLabel;
	}
	
	public void setLabel(String label) {
		mLabel = label;
	}
	
	public INode getParent() {
		return mParent;
	}
	
	public void setParent(INode node){
		this.mParent=node;
	}

	/**
	 * 默认构造一个空的节点
	 */
	public Node(){
		this("");
	}
	
	/**
	 * The no-argument constructor passes an empty label. The data string starts as null, so
	 * toString prints null until setData is called.
	 */
	public Node(String label){
		mLabel=label;
		mAttrs=new HashMap<String, String>();
		mChilds=new LinkedList<INode>();
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getAttrs()
	 */
	@Override
	public HashMap<String, String> getAttrs() {
		return mAttrs;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getChilds(java.lang.String)
	 */
	@Override
	public List<INode> getChilds(String label){
		// Label matching here and in getFirstChild ignores case, and a null label argument throws
		// NullPointerException. An empty list, never null, means no child matched.
		List<INode> result=new LinkedList<INode>();
		for(INode child:mChilds){
			if(label.equalsIgnoreCase(child.getLabel())){
				result.add(child);
			}
		}
		return result;
	}
	
	@Override
	public INode getFirstChild(String label){
		for(INode child:mChilds){
			if(label.equalsIgnoreCase(child.getLabel())){
				return child;
			}
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getChilds()
	 */
	@Override
	public List<INode> getChilds(){
		return this.mChilds;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#hasAttr()
	 */
	@Override
	public boolean hasAttr(){
		return this.mAttrs!=null && this.mAttrs.size()>0;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#setAttr(java.lang.String, java.lang.String)
	 */
	@Override
	public void setAttr(String attrKey,String attrValue){
		if(this.mAttrs!=null){
			mAttrs.put(attrKey, attrValue);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getAttr(java.lang.String)
	 */
	@Override
	public String getAttr(String attrKey){
		// A missing key and a key mapped to null both read back as the empty string, so callers
		// cannot tell an absent attribute from an empty one.
		return this.mAttrs.get(attrKey)==null?"":this.mAttrs.get(attrKey);
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getChildCount()
	 */
	public int getChildCount(){
		return this.mChilds!=null?this.mChilds.size():0;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#addChild(com.dratavik.ringtoneclip.remote.data.INode)
	 */
	@Override
	public void addChild(INode childnode){
		if(mChilds!=null){
			// Only the node itself is rejected. A child that already has another parent is not
			// removed from that parent's list; its parent link is simply overwritten.
			if(childnode==this){
				throw new RuntimeException("can't add self as child");
			}
			this.mChilds.add(childnode);
			childnode.setParent(this);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#toString()
	 */
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("[node:").append(mLabel).append(", attrs: ").append(mAttrs.toString()).append("]").append(mData);
		// Each child line gets one "__" per ancestor, counted all the way up to the tree root
		// rather than from this node. For example, a grandchild of the root is prefixed with
		// "____" even when toString is called on its parent. The recursive call indents deeper
		// levels the same way.
		for(INode node:mChilds){
			sb.append("\n");
			INode temp=node;
			while (temp.getParent()!=null) {
				sb.append("__");
				temp=temp.getParent();
			}
			sb.append(node.toString());
		}
		return sb.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#removeAttr(java.lang.String)
	 */
	@Override
	public void removeAttr(String attrname){
		if(mAttrs.containsKey(attrname)){
			mAttrs.remove(attrname);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#hasChild(java.lang.String)
	 */
	public boolean hasChild(String label){
		for(INode n:mChilds){
			// Unlike getChilds, this match is case-sensitive, and it calls equals on the child's
			// label, so a child with a null label throws here.
			if(n.getLabel().equals(label)){
				return true;
			}
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#getData()
	 */
	@Override
	public String getData() {
		return mData;
	}

	/* (non-Javadoc)
	 * @see com.dratavik.ringtoneclip.remote.data.INode#setData(java.lang.String)
	 */
	@Override
	public void setData(String data) {
		mData = data;
	}

	private static final long serialVersionUID = 8787341814504878291L;
	
	
}

/*
 * Builds an INode tree from SAX events. Each start tag creates a Node labelled with the lowercased
 * qualified name and the lowercased attribute names, attaches it under the currently open element,
 * and makes it the new open element. Each end tag steps back to the parent and stores the
 * collected text. After parsing, getData returns the first element created, which is the document
 * root.
 */
package com.dratavik.ringtoneclip.remote.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NodeHandler extends DefaultHandler {

	private INode curNode;
	private INode curParent;
	private INode root;
	private StringBuffer buffer= new StringBuffer();
	
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		
		curNode=new Node();
		curNode.setLabel(qName.toLowerCase());
		fillAttrs(curNode,attributes);
//		如果root为null,表示现在为根节点
		if(root==null){
			root=curNode;
		}
//		开始第一层后，每一个新增元素都为curParent的子节点
		if(curParent!=null){
			curParent.addChild(curNode);
		}
//		每遇到一个开元素时，都将此节点视为以后新增元素的父节点
		curParent=curNode;
	}

	private void fillAttrs(INode node, Attributes attrs) {
		for(int i=0;i<attrs.getLength();i++){
			node.setAttr(attrs.getQName(i).toLowerCase(),attrs.getValue(i));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
//		每遇到一个闭元素时，curNode设为刚闭合的元素，curParent退回其父节点
		curNode=curParent;
		// The text buffer is cleared only here, so an element's data is the trimmed text gathered
		// since the previous end tag. That text is stored both as the node's data and as its
		// "__data" attribute.
		curParent=curParent.getParent();
//		为curNode添加内容属性
		String data=buffer.toString().trim();
		curNode.setAttr("__data", data);
		curNode.setData(data);
		buffer.delete(0, buffer.length());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		buffer.append(ch, start, length);
		super.characters(ch, start, length);
	}
	
	public INode getData(){
		return root;
	}
}

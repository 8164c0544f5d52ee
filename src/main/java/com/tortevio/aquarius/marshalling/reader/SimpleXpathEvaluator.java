/*
 * Parses a whole XML string with SAX into an in-memory tree of Node objects, then answers lookups
 * by slash-separated path. The handler callbacks build the tree during construction: startDocument
 * creates an unnamed root, each start tag adds a child under the current node and descends into
 * it, and each end tag stores that element's trimmed text and climbs back. Paths are whole strings
 * built from local names, and because the root's name is empty every path begins with a slash, as
 * in /a/b.
 */
package com.tortevio.aquarius.marshalling.reader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SimpleXpathEvaluator extends DefaultHandler{
	
	public class Node{
		public  String value = "";
		public  LinkedList<Node> children = new LinkedList<Node>();
		public  String name;
		private  Node parent;
		
		public Node(Node parent, String name){
			this.name = name;
			this.parent = parent;
		}
		
		/**
		 * Rebuilt recursively up to the root on every call, so the cost of each comparison grows
		 * with depth.
		 */
		public String getPath(){
			String path = "";
			if(parent != null){
				path = parent.getPath() + "/";
			}
			path += name;
			return path;
		}
		
		public String toString(){
			return getPath() + ": " + value;
		}
	}

	
	private Node current;
	/**
	 * Reset at every start and end tag, so text written before a child element is dropped: for
	 * <a>x<b>y</b>z</a>, node a gets z and node b gets y.
	 */
	private final StringBuilder writer = new StringBuilder();
	private Node root = null;

	/**
	 * Parsing runs inside the constructor, so the returned evaluator is ready for lookups, or else
	 * the parse exception propagates.
	 */
	public static SimpleXpathEvaluator read(String xmlContent) throws SAXException, IOException, ParserConfigurationException{
		return new SimpleXpathEvaluator(xmlContent);
	}
	
	private SimpleXpathEvaluator(String xmlContent) throws SAXException, IOException, ParserConfigurationException{
		readContent(xmlContent);
	}

	private void readContent(String xmlContent) throws SAXException, IOException, ParserConfigurationException{
    	SAXParserFactory factory = SAXParserFactory.newInstance();
        // With namespace awareness on, startElement receives the local name without any prefix,
        // and that name becomes the path segment.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
		parser.parse(new InputSource(new StringReader(xmlContent)), this);
	}
	
	public Node nodeAtPath(String path){
		return getNodeAtPath(path, root);
	}
	
	/**
	 * Returns null when no node has the path; an element with no text gives an empty string.
	 */
	public String dataAtPath(String path){
		Node n = nodeAtPath(path);
		return n == null? null: n.value;
	}

	/**
	 * Collects every node whose path equals the given one, in document order; repeated sibling
	 * elements with the same name share one path and are all returned.
	 */
	public List<Node> nodesAtPath(String path){
		final ArrayList<Node> nodes = new ArrayList<Node>();
		nodesMatching(path, root, nodes);
		return nodes;
	}

	private void nodesMatching(String path, Node node, ArrayList<Node> outList){

		if (!node.getPath().equals(path)) {
			 for (Node child : node.children) {
				 if(child == null){
					 return;
				 }
                 nodesMatching(path, child, outList);
			}
			return;
		}
        outList.add(node);
	}

	
	
	private Node getNodeAtPath(String path, Node current){
		
		Iterator<Node> iter = current.children.iterator();
		
		// Depth-first search returning the first match in document order: a node whose own path
		// differs is replaced by the first non-null result from its children, or by null if there
		// is none.
		if (!path.equals(current.getPath())){

			current = null;
			
			for (; iter.hasNext();) {

				Node child = iter.next();
				if(child == null){
					break;
				}
				child = getNodeAtPath(path, child);
				if(child != null){
					current = child;
					break;
				}
			}
		}
		return current;
	}

	// External entities are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId) throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
        root = new Node(null, "");
        current = root;
	}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
			Node temp = new Node(current, localName);
            current.children.add(temp);
			current = temp;
			writer.setLength(0);
	}

	@Override
	public void characters (char ch[], int start, int length) throws SAXException {
		writer.append(ch, start, length);

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trimming drops the whitespace left by indentation, so <a>, a newline, spaces, 5, a
		// newline, </a> stores "5".
		current.value = writer.toString().trim();
		current = current.parent;
		writer.setLength(0);
   }
}

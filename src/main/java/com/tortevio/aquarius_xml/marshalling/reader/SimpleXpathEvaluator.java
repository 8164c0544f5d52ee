/*
 * Parses a whole XML string once with SAX into an in-memory tree of named nodes, then answers
 * lookups by slash-separated path. The SAX callbacks share the current node and a text buffer.
 * Each start tag adds a child under the current node and descends into it. Each end tag stores the
 * buffered, trimmed text as that node's value and climbs back to the parent. Paths are built from
 * namespace-local names beneath an unnamed root, and queries walk the tree depth first, comparing
 * each node's full path.
 */
package com.tortevio.aquarius_xml.marshalling.reader;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a tree of xml nodes containing it's data and allows to query from that
 * tree using "xpath".
 * 
 * 
 */
public class SimpleXpathEvaluator extends DefaultHandler {

	/**
	 * Collects character data; it is cleared at every start and end tag, so a node keeps only the
	 * text read after its last child closed.
	 */
	private final StringBuilder writer = new StringBuilder();
	private Node current;
	private Node root = null;

	public class Node {
		public String value = "";
		public LinkedList<Node> children = new LinkedList<Node>();
		public String name;
		private Node parent;

		public Node(final Node parent, final String name) {
			this.name = name;
			this.parent = parent;
		}

		/**
		 * Joins names up to the root, whose empty name makes every path start with a slash: root,
		 * then a, then b gives "/a/b".
		 */
		public String getPath() {
			return (this.parent != null ? this.parent.getPath() + "/" : "") + this.name;
		}

		@Override
		public String toString() {
			return this.getPath() + ": " + this.value;
		}

	}

	private SimpleXpathEvaluator(final String xml) throws SAXException, IOException, ParserConfigurationException {
		this.readContent(xml);
	}

	public static SimpleXpathEvaluator read(final String xml) throws SAXException, IOException, ParserConfigurationException {
		return new SimpleXpathEvaluator(xml);
	}

	private void readContent(final String xml) throws SAXException, IOException, ParserConfigurationException {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness, startElement receives the local name without a prefix, and
		// paths are built from that name.
		spf.setNamespaceAware(true);
		this.disableFeature(spf, "http://xml.org/sax/features/external-general-entities");
		this.disableFeature(spf, "http://xml.org/sax/features/external-parameter-entities");
		this.disableFeature(spf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");

		final InputSource inputSource = new InputSource(new StringReader(xml));
		spf.newSAXParser().parse(inputSource, this);
	}

	/**
	 * Features the parser implementation does not know or support are skipped, so parsing still
	 * proceeds.
	 */
	private void disableFeature(final SAXParserFactory spf, final String feature) throws ParserConfigurationException {
		try {
			spf.setFeature(feature, false);
		} catch (final SAXNotRecognizedException e) {
			// feature not known to this parser implementation
		} catch (final SAXNotSupportedException e) {
			// feature not supported by this parser implementation
		}
	}

	public Node nodeAtPath(final String path) {
		return this.getNodeAtPath(path, this.root);
	}

	public String dataAtPath(final String path) {
		final Node n = this.nodeAtPath(path);
		if (n == null) {
			return null;
		}
		return n.value;
	}

	public List<Node> nodesAtPath(final String path) {
		final ArrayList<Node> result = new ArrayList<Node>();
		this.nodesMatching(path, this.root, result);
		return result;
	}

	/**
	 * Collects every node whose path matches, in document order; the children of a matching node
	 * are not searched further.
	 */
	private void nodesMatching(final String path, final Node node, final ArrayList<Node> receiver) {
		if (node.getPath().equals(path)) {
			receiver.add(node);
		} else {
			for (final Node child : node.children) {
				if (child != null) {
					this.nodesMatching(path, child, receiver);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Depth-first search that returns the first node in document order whose path equals the given
	 * one, or null if none does.
	 */
	private Node getNodeAtPath(final String path, final Node in) {
		final Iterator<Node> iter = in.children.iterator();
		if (path.equals(in.getPath())) {
			return in;
		}
		while (iter.hasNext()) {
			final Node n = iter.next();
			if (n != null) {
				final Node rNode = this.getNodeAtPath(path, n);
				if (rNode != null) return rNode;
			} else {
				break;
			}
		}
		return null;
	}

	@Override
	public void startDocument() throws SAXException {
		// The root is recreated for each document with an empty name, so element paths begin at
		// "/".
		this.root = new Node(null, "");
		this.current = this.root;
	}

	@Override
	public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
		final Node childN = new Node(this.current, localName);
		this.current.children.add(childN);
		this.current = childN;
		this.writer.setLength(0);
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) throws SAXException {
		this.writer.append(ch, start, length);
	}

	@Override
	public void endElement(final String nameSpace, final String localName, final String qName) throws SAXException {
		// Trimming drops surrounding whitespace and line breaks from the element's text before it
		// becomes the node's value.
		this.current.value = this.writer.toString().trim();
		this.current = this.current.parent;
		this.writer.setLength(0);
	}
}

package com.torrimex.jdbc.driver.file.tools;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XPath helpers over the JDK's javax.xml.xpath.
 */
public final class XPathAPI {

	private XPathAPI() {
	}

	/** The nodes the expression selects from the given context node. */
	public static NodeList selectNodeList(Node contextNode, String expression)
			throws XPathFactoryConfigurationException, XPathExpressionException {
		XPathFactory factory = XPathFactory.newInstance(XPathFactory.DEFAULT_OBJECT_MODEL_URI);
		return (NodeList) factory.newXPath().evaluate(expression, contextNode, XPathConstants.NODESET);
	}
}

/*
 * Stand-in for the Designer's metadata node (com.torrimex.md.MdNode): a real EMF object of a
 * dynamic EClass whose containment list "node" holds the children, with a definition type, a
 * name, a position, string attributes and a substitute container. evaluate and evaluateMdNode run
 * real XPath over a DOM view of the node's subtree: a node's element is the last segment of its
 * definition type, its attributes are name, position and its own attributes.
 */
package com.torrimex.md;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MdNode extends DynamicEObjectImpl {
    private static final EClass ECLASS = EcoreFactory.eINSTANCE.createEClass();
    private static final EReference NODE = EcoreFactory.eINSTANCE.createEReference();
    static {
        ECLASS.setName("MdNode");
        EcoreFactory.eINSTANCE.createEPackage().getEClassifiers().add(ECLASS);
        NODE.setName("node");
        NODE.setEType(ECLASS);
        NODE.setContainment(true);
        NODE.setUpperBound(-1);
        ECLASS.getEStructuralFeatures().add(NODE);
    }

    private final String defType;
    private String name;
    private BigInteger position;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private MdNode substituteContainer;

    public MdNode(String defType) {
        super(ECLASS);
        this.defType = defType;
    }

    public String getDefType() {
        return defType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigInteger getPosition() {
        return position;
    }

    public void setPosition(BigInteger position) {
        this.position = position;
    }

    /** The live attribute map. */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /** The third argument (a Designer option) does not matter to this stand-in. */
    public void setAttribute(String key, String value, boolean option) {
        attributes.put(key, value);
    }

    /** The node that stands as container until this node is added to one. */
    public void setSubstituteContainer(MdNode container) {
        substituteContainer = container;
    }

    @SuppressWarnings("unchecked")
    public EList<MdNode> getNode() {
        return (EList<MdNode>) eGet(NODE);
    }

    /** The child of the given definition type and name, or null. */
    public MdNode getNodeByName(String type, String nodeName) {
        for (MdNode n : getNode()) {
            if (n.defType.equals(type) && Objects.equals(n.name, nodeName))
                return n;
        }
        return null;
    }

    public String evaluate(String xpath) throws XPathExpressionException {
        return (String) evaluate(xpath, XPathConstants.STRING);
    }

    /** The first node the expression selects, or null. */
    public MdNode evaluateMdNode(String xpath) throws XPathExpressionException {
        final Node found = (Node) evaluate(xpath, XPathConstants.NODE);
        return found == null ? null : (MdNode) found.getUserData("node");
    }

    private Object evaluate(String xpath, QName type) throws XPathExpressionException {
        final Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new XPathExpressionException(e);
        }
        final Element root = toElement(doc);
        doc.appendChild(root);
        return XPathFactory.newInstance().newXPath().evaluate(xpath, root, type);
    }

    private Element toElement(Document doc) {
        final Element e = doc.createElement(defType.substring(defType.lastIndexOf('.') + 1));
        e.setUserData("node", this, null);
        if (name != null)
            e.setAttribute("name", name);
        if (position != null)
            e.setAttribute("position", position.toString());
        attributes.forEach(e::setAttribute);
        for (MdNode child : getNode())
            e.appendChild(child.toElement(doc));
        return e;
    }
}

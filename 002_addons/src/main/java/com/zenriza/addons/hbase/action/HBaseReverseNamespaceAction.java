/*
 * Re-reads one namespace node by its physicalName, using the first getSchemas row. The reversed
 * namespace, or its children, are returned to merge under the node's container.
 */
package com.zenriza.addons.hbase.action;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.exception.ExecuteException;
import com.torrimex.md.impl.DocumentRootImpl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public class HBaseReverseNamespaceAction extends HBaseAbstractReverseAction {

    @Override
    protected List<MdNode> getNodes(Connection connection, MdNode node) throws ExecuteException, XPathExpressionException,
            Exception {
        final String namespacePhysicalName = node.evaluate("./@physicalName"); //$NON-NLS-1$

        
        final ResultSet rs = connection.getMetaData().getSchemas(null, namespacePhysicalName);
        rs.next();

        final EObject parentNode = node.eContainer();
        
        // The node is passed as the existing namespace, so its name and reverseTableFilter are
        // kept. The container serves as the server only when it is an MdNode.
        final MdNode reverse = reverseNamespace(connection, rs, parentNode instanceof MdNode ? (MdNode)parentNode : null, node);
        List<MdNode> nodes = new ArrayList<MdNode>();
        // When the namespace sits directly in a document root, the reversed namespace's child
        // nodes are returned instead of the namespace itself.
        if (parentNode instanceof DocumentRootImpl) {
            EList<EObject> contents = reverse.eContents();
            for (EObject eObject : contents) {
                if (eObject instanceof MdNode) {
                    nodes.add((MdNode) eObject);
                }
            }
        } else
            nodes.add(reverse);
        return nodes;
    }
}

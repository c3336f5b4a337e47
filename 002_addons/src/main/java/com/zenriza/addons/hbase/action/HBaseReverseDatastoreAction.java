/*
 * Re-reads a single datastore node: the table is looked up by the node's physicalName within its
 * container namespace's schema, rebuilt with families and columns, and given the node's current
 * name.
 */
package com.zenriza.addons.hbase.action;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.exception.ExecuteException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

public class HBaseReverseDatastoreAction extends HBaseAbstractReverseAction {

    @Override
    protected List<MdNode> getNodes(Connection connection, MdNode node) throws ExecuteException, XPathExpressionException,
            Exception {
        final MdNode namespaceNode = (MdNode) node.eContainer();
        final String namespaceName = namespaceNode.evaluate("./@physicalName"); //$NON-NLS-1$
        final String tablePhysicalName = node.evaluate("./@physicalName"); //$NON-NLS-1$
        final String tableName = node.evaluate("./@name"); //$NON-NLS-1$

        List<MdNode> nodes = new ArrayList<MdNode>();
        final ResultSet rs = connection.getMetaData().getTables(null, namespaceName, tablePhysicalName, null);
        // Only the first row is read. The node itself is passed to reverseTable as the existing
        // table, so no lookup by physicalName takes place.
        rs.next();
        final MdNode reverse = reverseTable(connection, rs, namespaceNode, node);          
        reverse.setName(tableName);
        nodes.add(reverse);
        return nodes;
    }
}

/*
 * Stand-in for the Designer's JDBCHelper: opens a JDBC connection for a node of the model.
 */
package com.zenriza.jdbc.editor;

import com.torrimex.md.MdNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.emf.ecore.EObject;

public enum JDBCHelper {
    INSTANCE;

    /** A DriverManager connection from url, user, password of the node or its nearest ancestor with a url. */
    public Connection createJDBCConnection(MdNode node) throws SQLException, XPathExpressionException {
        EObject o = node;
        while (o instanceof MdNode && ((MdNode) o).evaluate("@url").isEmpty())
            o = o.eContainer();
        if (!(o instanceof MdNode))
            throw new SQLException("No url on " + node.getName() + " or its containers");
        final MdNode n = (MdNode) o;
        return DriverManager.getConnection(n.evaluate("@url"), n.evaluate("@user"), n.evaluate("@password"));
    }
}

/*
 * Reads HBase metadata over JDBC and merges it into a model tree of namespace, datastore, family
 * and column nodes. run calls reverse, which opens a connection for the node and switches the
 * thread's context class loader to the driver's. It then asks the subclass's getNodes for freshly
 * built subtrees and hands them to an IncrementalReverser, each paired with its existing
 * counterpart. The builders nest: reverseNamespaces and reverseNamespace read schema rows and call
 * reverseTables, whose reverseTable calls reverseFamilies, which calls reverseColumn once per
 * column row. A finally block restores the class loader and closes the connection.
 */
package com.zenriza.addons.hbase.action;

import com.zenriza.addons.hadoop.Messages;
import com.zenriza.jdbc.editor.JDBCHelper;
import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.custom.IncrementalReverser;
import com.torrimex.md.custom.exception.ExecuteException;
import com.torrimex.md.util.MdFactoryHelper;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathExpressionException;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;

public abstract class HBaseAbstractReverseAction implements IExecute {

    /** The logger. */
    private final Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Casts the object to MdNode without a check and reverses it with mode 0. An ExecuteException
     * is rethrown unchanged; any other exception is wrapped with the bundle message. The method
     * always returns null.
     */
    @Override
    public Object run(final Object object, final String configuration, final Map<String, String> params)
            throws ExecuteException {
        final MdNode node = (MdNode) object;

        try {
            reverse(node, 0, configuration);
        } catch (final Exception e) {
            if (e instanceof ExecuteException)
                throw (ExecuteException) e;
            throw new ExecuteException(Messages.HBaseAbstractReverseAction_0, e);
        }
        return null;
    }

    public void reverse(final MdNode node, final int mode, final String configuration) throws XPathExpressionException,
            Exception {
        reverse(node, mode, null, configuration);
    }

    protected void reverse(final MdNode currentNode, final int mode, final String data, final String configuration)
            throws XPathExpressionException, Exception {
        // create the connection if none is available
        Connection conn = null;
        if (conn == null)
            try {
                // A connection failure is rethrown as ExecuteException before the try/finally
                // below is entered, so the finally block only runs once a connection exists.
                conn = JDBCHelper.INSTANCE.createJDBCConnection(currentNode);
            } catch (final Exception e) {
                throw new ExecuteException(e);
            }

        // recuperation du classloader courant
        final ClassLoader old = Thread.currentThread().getContextClassLoader();

        // The context class loader is switched for the whole reverse so that classes from the
        // driver can be loaded, and it is restored in finally so that later code on this thread
        // does not keep the driver's loader.
        try {
            // modification du classloader courant avec le classloader de la
            // conneciton
            // afin de pouvoir charger des classes provenant des drivers
            Thread.currentThread().setContextClassLoader(conn.getClass().getClassLoader());

            // récupération du noeud de reference
            MdNode reversedParentNode = currentNode;
            // Example: for a datastore node held by a namespace node, the namespace becomes the
            // reverser's parent. A node whose container is not an MdNode is used as its own
            // parent.
            if (currentNode.eContainer() instanceof MdNode) {
                reversedParentNode = (MdNode) currentNode.eContainer();
            }

            // reverse la table
            final List<MdNode> nodeToReverse = getNodes(conn, currentNode);
            // reverse la table
            Map<MdNode, MdNode> reverseNodes = new HashMap<>();

            // The builder methods set substitute containers on every node they create. Here they
            // are cleared on all descendants of each new node, though not on the node itself,
            // before merging.
            for (final MdNode n : nodeToReverse) {
                // release container
                TreeIterator<EObject> it = n.eAllContents();
                while (it.hasNext()) {
                    EObject o = it.next();
                    if (o instanceof MdNode) {
                        ((MdNode) o).setSubstituteContainer(null);
                    }
                }
                // Each new node is paired with whatever currentNode.getNodeByName finds for the
                // same def type and name.
                reverseNodes.put(n, currentNode.getNodeByName(n.getDefType(), n.getName()));
            }
            // Matching in the reverser is by name; the other arguments are fixed here.
            final IncrementalReverser ir = new IncrementalReverser(reversedParentNode, reverseNodes,
                    Collections.emptyList(), false, null, null,
                    IncrementalReverser.DefaulteverseMatchingStrategy.ByName, null, true);

            ir.reverse();

        } finally {
            // reset du classloader
            if (old != null)
                Thread.currentThread().setContextClassLoader(old);

            // fermeture des connections vers la base de donnees
            if (conn != null)
                conn.close();
        }

    }

    /**
     * Supplies the top-level nodes to merge, which sets the scope of a reverse (all namespaces,
     * one namespace or one datastore). The method is package-private, so an override must be in
     * this package.
     */
    abstract List<MdNode> getNodes(Connection connection, MdNode node) throws Exception;

    /**
     * Builds a namespace node from the current row of a getSchemas result. An existing namespace,
     * when one is known, supplies the display name and its reverseTableFilter; otherwise
     * TABLE_SCHEM becomes the name. physicalName is always TABLE_SCHEM.
     */
    public MdNode reverseNamespace(final Connection conn, final ResultSet rs, final MdNode server,
            MdNode currentNamespaceNode) throws Exception {
        final String schema = rs.getString("TABLE_SCHEM"); //$NON-NLS-1$

        final MdNode namespace = MdFactoryHelper.createMdNode("com.torrimex.hbase.namespace"); //$NON-NLS-1$
        if (server != null) {
            // With a server and no known namespace, the first namespace child whose physicalName
            // equals the schema is looked up. Example: schema sales gives
            // namespace[@physicalName='sales'][1].
            if (currentNamespaceNode == null)
                currentNamespaceNode = (MdNode) server.evaluateMdNode("namespace[@physicalName='" + schema + "'][1]"); //$NON-NLS-1$ //$NON-NLS-2$
            namespace.setSubstituteContainer(server);
        }
        else
            namespace.setSubstituteContainer(currentNamespaceNode);

        String tableFilter = null;

        if (currentNamespaceNode != null) {
            namespace.setName(currentNamespaceNode.getName());
            tableFilter = currentNamespaceNode.evaluate("./@reverseTableFilter"); //$NON-NLS-1$
        }

        else
            namespace.setName(schema);
        namespace.setAttribute("physicalName", schema, false); //$NON-NLS-1$

        // Passing the existing namespace lets reverseTable find existing datastores by
        // physicalName beneath it and keep their names.
        final List<MdNode> tables = reverseTables(conn,
                currentNamespaceNode != null ? currentNamespaceNode : namespace, schema, tableFilter);
        
        namespace.getNode().addAll(tables);

        
        return namespace;
    }

    /**
     * A blank or whitespace-only filter becomes null, which JDBC treats as no restriction on
     * schema names. Each schema row is reversed with no existing namespace, so reverseNamespace
     * looks one up under the server.
     */
    public List<MdNode> reverseNamespaces(final Connection conn, final MdNode server, String filter) throws Exception {
        if (filter != null && filter.trim().isEmpty())
            filter = null;
        final ResultSet rs = conn.getMetaData().getSchemas(null, filter);
        final List<MdNode> nodes = new ArrayList<MdNode>();
        while (rs.next()) {
            final MdNode node = reverseNamespace(conn, rs, server, null);
            nodes.add(node);
        }
        rs.close();
        return nodes;
    }

    /**
     * Builds a datastore node from the current getTables row. When no existing table is given, one
     * is looked up under the namespace by physicalName, and lookup errors are only logged. A found
     * table supplies the display name, while physicalName always gets TABLE_NAME. Families and
     * columns are read before the node is returned.
     */
    protected MdNode reverseTable(final Connection conn, final ResultSet rs, final MdNode nameSpaceNode,
            MdNode currentTableNode) throws Exception {
        final String namespaceName = rs.getString("TABLE_SCHEM"); //$NON-NLS-1$
        final String tableName = rs.getString("TABLE_NAME"); //$NON-NLS-1$

        final MdNode table = MdFactoryHelper.createMdNode("com.torrimex.hbase.datastore"); //$NON-NLS-1$

        if (nameSpaceNode != null) {
            if (currentTableNode == null) {
                // l'entity de reference n'a pas été gardé le lien via le reverse
                // on le recherche par le physicalName
                logger.fine(tableName);
                try {
                    // Example: TABLE_NAME orders gives datastore[@physicalName='orders'][1], the
                    // first datastore child with that physical name.
                    currentTableNode = (MdNode) nameSpaceNode.evaluateMdNode("datastore[@physicalName='" + tableName //$NON-NLS-1$
                            + "'][1]"); //$NON-NLS-1$
                } catch (Exception e) {
                    Logger.getLogger(getClass().getName()).log(Level.WARNING, "Unexpected exception", e); //$NON-NLS-1$
                }
            }
            table.setSubstituteContainer(nameSpaceNode);
        } else
            table.setSubstituteContainer(currentTableNode);
        if (currentTableNode != null)
            table.setName(currentTableNode.getName());
        else
            table.setName(tableName);

        table.setAttribute("physicalName", tableName, false); //$NON-NLS-1$

        if (logger.isLoggable(Level.FINE))
            logger.fine(" ==================== Reverse " + namespaceName + "====================");//$NON-NLS-2$ //$NON-NLS-1$

        reverseFamilies(conn, table, namespaceName, tableName);

        return table;
    }

    /**
     * Reads the tables of one schema, of all table types, optionally narrowed by a JDBC name
     * pattern. A blank filter becomes null, meaning all tables, and each row becomes a datastore
     * node under nameSpaceNode.
     */
    protected List<MdNode> reverseTables(final Connection conn, final MdNode nameSpaceNode, final String namespaceName,
            String filter) throws Exception {

        if (filter != null && filter.trim().isEmpty())
            filter = null;

        final ResultSet rs = conn.getMetaData().getTables(null, namespaceName, filter, null);

        final List<MdNode> nodes = new ArrayList<MdNode>();
        while (rs.next()) {
            final MdNode node = reverseTable(conn, rs, nameSpaceNode, null);
            nodes.add(node);

        }
        rs.close();

        return nodes;
    }

    /**
     * @param connection
     * @param nodeTable
     * @param namespaceName
     * @param tableName
     * @throws Exception
     */
    protected void reverseFamilies(final Connection connection, final MdNode nodeTable, final String namespaceName,
            final String tableName) throws Exception {

        // There is one row per column. Families are created the first time they are seen and
        // numbered from 1 in order of appearance; columns without a family are numbered from 1
        // among themselves.
        final ResultSet rs = connection.getMetaData().getColumns(null, namespaceName, tableName, null);
        final HashMap<String, MdNode> familiesNodes = new HashMap<String, MdNode>();
        final HashMap<String, Integer> familiesPosition = new HashMap<String, Integer>();
        int familyPosition = 1;
        int columnPosition = 1;
        int noFamilyColumnPosition = 1;
        // Example: rows with families a, a, b, null, a give columns at positions 1, 2, 1, 1 and 3.
        // The null-family column goes under the table itself, and families a and b get positions 1
        // and 2.
        while (rs.next()) {
            final String familyName = rs.getString("HBASE_FAMILY_NAME"); //$NON-NLS-1$

            MdNode family = familiesNodes.get(familyName);
            // Cas des tables intermédiaires sans column family
            if (familyName == null) {
                reverseColumn(rs, nodeTable, noFamilyColumnPosition++);
                continue;
            }

            if (family == null) {
                family = MdFactoryHelper.createMdNode("com.torrimex.hbase.family"); //$NON-NLS-1$
                family.setSubstituteContainer(nodeTable);
                family.setName(familyName);
                family.setAttribute("physicalName", familyName, false); //$NON-NLS-1$
                family.setPosition(new BigInteger(String.valueOf(familyPosition++)));
                nodeTable.getNode().add(family);
                columnPosition = 1;

                familiesNodes.put(familyName, family);
            } else {
                // columnPosition is shared by all families, so it is reloaded from the per-family
                // map before being incremented. Without this, interleaved families would continue
                // each other's numbering.
                columnPosition = familiesPosition.get(familyName);
                columnPosition++;
            }

            reverseColumn(rs, family, columnPosition);

            // Records the last position used, so the next column of this family follows it.
            familiesPosition.put(familyName, columnPosition);

        }
        rs.close();

    }

    /**
     * The column's name and physicalName both come from COLUMN_NAME, and it is placed at the given position.
     */
    private void reverseColumn(ResultSet rs, MdNode family, int position) throws SQLException {
        MdNode columnNode = MdFactoryHelper.createMdNode("com.torrimex.hbase.column"); //$NON-NLS-1$

        columnNode.setName(rs.getString("COLUMN_NAME")); //$NON-NLS-1$
        family.getNode().add(columnNode);

        // TODO TAG ISROWKEY... voir comment on le stocke
        final String isRowKey = rs.getString("HBASE_IS_ROW_KEY");
        // isRowKey is set only when HBASE_IS_ROW_KEY is exactly the string 1; null or any other
        // value leaves it unset.
        if (isRowKey != null && isRowKey.equals("1"))
            columnNode.setAttribute("isRowKey", "true", false);
        columnNode.setAttribute("physicalName", columnNode.getName(), false); //$NON-NLS-1$
        columnNode.setPosition(new BigInteger(String.valueOf(position)));
    }
}

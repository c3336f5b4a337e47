/*
 * Stand-in for the Designer itself, the part that hosts the add-on: starts Equinox with the
 * platform bundles and the add-on found on the class path, runs the HBase actions on a model built
 * for a catalog, then finishes the add-on's new-wizard into a workspace folder, printing what each
 * produced. Boot delegation lets the bundles see jface, SWT, EMF and the other stand-ins.
 * Usage: Launcher <catalog file> <workspace folder>
 */
package com.torrimex.designer;

import com.torrimex.md.MdNode;
import com.torrimex.md.custom.IExecute;
import com.torrimex.md.impl.DocumentRootImpl;
import com.torrimex.md.util.MdFactoryHelper;
import com.zenriza.ui.custom.out.demo.ImportDemoWizard;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.DeviceResourceManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.ui.INewWizard;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class Launcher {

    /** The add-on's bundle. */
    public static final String ADDON = "com.zenriza.addons.hadoop";

    /**
     * Packages the bundles take from the class path: the host's libraries and stand-ins. Not all
     * ("*"): the platform bundles must load their own classes, or their activators find no bundle.
     */
    private static final String DELEGATED = "org.eclipse.jface.*,org.eclipse.swt.*,org.eclipse.ui,org.eclipse.ui.*,"
            + "org.eclipse.emf.*,com.torrimex.*,com.zenriza.jdbc.*,com.zenriza.ui.*,javax.*,org.w3c.*,org.xml.*";

    private static final String ACTIONS = "com.zenriza.addons.hbase.action.";

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Launcher <catalog file> <workspace folder>");
            System.exit(2);
        }
        run(Path.of(args[0]), Path.of(args[1]), System.out);
    }

    public static void run(Path catalog, Path workspace, PrintStream out) throws Exception {
        Map<String, String> config = new HashMap<>();
        config.put(Constants.FRAMEWORK_STORAGE, workspace.resolve(".metadata/osgi").toString());
        config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
        config.put(Constants.FRAMEWORK_BOOTDELEGATION, DELEGATED);
        config.put("osgi.parentClassloader", "app");
        Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
        framework.start();
        try {
            Bundle addon = null;
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                String name = symbolicName(Path.of(entry));
                if (name != null && !name.equals("org.eclipse.osgi")) {
                    Bundle b = framework.getBundleContext().installBundle("reference:" + Path.of(entry).toUri());
                    if (name.equals(ADDON))
                        addon = b;
                }
            }
            if (addon == null)
                throw new IllegalStateException(ADDON + " is not on the class path");
            framework.adapt(FrameworkWiring.class).resolveBundles(List.of(addon));
            start(addon, new HashSet<>());
            reverse(addon, catalog, out);
            importDemo(addon, workspace, out);
        } finally {
            framework.stop();
            framework.waitForStop(10000);
        }
    }

    /** Starts the bundle after every bundle it is wired to. */
    private static void start(Bundle bundle, Set<Bundle> started) throws Exception {
        if (bundle.getBundleId() == 0 || !started.add(bundle))
            return;
        for (BundleWire wire : bundle.adapt(BundleWiring.class).getRequiredWires(null))
            start(wire.getProvider().getBundle(), started);
        bundle.start();
    }

    private static String symbolicName(Path entry) throws Exception {
        Manifest manifest = null;
        if (Files.isDirectory(entry) && Files.exists(entry.resolve("META-INF/MANIFEST.MF"))) {
            try (InputStream in = Files.newInputStream(entry.resolve("META-INF/MANIFEST.MF"))) {
                manifest = new Manifest(in);
            }
        } else if (Files.isRegularFile(entry)) {
            try (JarFile jar = new JarFile(entry.toFile())) {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
        return name == null ? null : name.split(";")[0].trim();
    }

    /** Connects, reverses the server, then one of its namespaces and one table of that namespace. */
    private static void reverse(Bundle addon, Path catalog, PrintStream out) throws Exception {
        MdNode server = MdFactoryHelper.createMdNode("com.torrimex.hbase.server");
        server.setName("hbase");
        server.setAttribute("url", "jdbc:hbase-standin:" + catalog.toAbsolutePath(), false);
        new DocumentRootImpl(server);
        action(addon, "HBaseConnectAction", server, out);
        action(addon, "HBaseReverseAction", server, out);
        action(addon, "HBaseReverseNamespaceAction", first(server), out);
        action(addon, "HBaseReverseDatastoreAction", first(first(server)), out);
        print(server, "", out);
    }

    /** The child first by name: the reverse does not keep the catalog's order. */
    private static MdNode first(MdNode node) {
        return node.getNode().stream().min(Comparator.comparing(MdNode::getName)).orElseThrow();
    }

    private static void action(Bundle addon, String name, MdNode node, PrintStream out) throws Exception {
        IExecute action = (IExecute) addon.loadClass(ACTIONS + name).getConstructor().newInstance();
        action.run(node, null, Collections.emptyMap());
        out.println("ran " + name + " on " + node.getName());
    }

    private static void print(MdNode node, String indent, PrintStream out) {
        String type = node.getDefType();
        StringBuilder line = new StringBuilder(indent).append(type.substring(type.lastIndexOf('.') + 1))
                .append(' ').append(node.getName());
        for (String attribute : new String[] { "physicalName", "isRowKey" }) {
            String value = node.getAttributes().get(attribute);
            if (value != null)
                line.append(' ').append(attribute).append('=').append(value);
        }
        if (node.getPosition() != null)
            line.append(" position=").append(node.getPosition());
        out.println(line);
        for (MdNode child : node.getNode())
            print(child, indent + "  ", out);
    }

    /**
     * jface's Wizard takes its default image from JFace's image registry, which is made for the SWT
     * display: with none (no window is ever opened here), the registry is made over no device.
     */
    private static void headlessJFace() throws Exception {
        Field registry = JFaceResources.class.getDeclaredField("imageRegistry");
        registry.setAccessible(true);
        if (registry.get(null) == null)
            registry.set(null, new ImageRegistry(new DeviceResourceManager(null)));
    }

    /** Finishes each new-wizard of the add-on's plugin.xml into the workspace folder. */
    private static void importDemo(Bundle addon, Path workspace, PrintStream out) throws Exception {
        headlessJFace();
        System.setProperty(ImportDemoWizard.WORKSPACE, workspace.toAbsolutePath().toString());
        Element plugin;
        try (InputStream in = addon.getEntry("plugin.xml").openStream()) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        NodeList wizards = plugin.getElementsByTagName("wizard");
        for (int i = 0; i < wizards.getLength(); i++) {
            Element element = (Element) wizards.item(i);
            INewWizard wizard = (INewWizard) addon.loadClass(element.getAttribute("class")).getConstructor().newInstance();
            wizard.init(null, null);
            if (!wizard.performFinish())
                throw new IllegalStateException(element.getAttribute("name") + " did not finish");
            try (Stream<Path> files = Files.walk(workspace.resolve(element.getAttribute("name")))) {
                files.filter(Files::isRegularFile).forEach(f -> out.println("imported " + workspace.relativize(f)));
            }
        }
    }
}

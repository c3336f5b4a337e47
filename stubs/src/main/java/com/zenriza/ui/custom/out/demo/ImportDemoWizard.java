/*
 * Stand-in for the Designer's ImportDemoWizard: the wizard that imports a demo project shipped in
 * a bundle. The Designer imports into its workspace; this stand-in copies into the folder named by
 * the system property designer.workspace (the launcher sets it).
 */
package com.zenriza.ui.custom.out.demo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.osgi.framework.Bundle;

public class ImportDemoWizard extends Wizard {

    /** The system property that names the workspace folder. */
    public static final String WORKSPACE = "designer.workspace"; //$NON-NLS-1$

    private final String samplesPath;
    private final Bundle bundle;
    private final String label;

    public ImportDemoWizard(String samplesPath, Bundle bundle, String label) {
        this.samplesPath = samplesPath;
        this.bundle = bundle;
        this.label = label;
        setWindowTitle(label);
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
    }

    /**
     * Copies the bundle's entries under samplesPath into the project folder named by the label;
     * false when there is no bundle or no workspace folder.
     */
    @Override
    public boolean performFinish() {
        String workspace = System.getProperty(WORKSPACE);
        if (bundle == null || workspace == null)
            return false;
        try {
            copy(samplesPath, Path.of(workspace, label));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return true;
    }

    private void copy(String path, Path folder) throws IOException {
        Files.createDirectories(folder);
        Enumeration<String> entries = bundle.getEntryPaths(path);
        while (entries != null && entries.hasMoreElements()) {
            String entry = entries.nextElement();
            String name = entry.substring(path.length()).replace("/", ""); //$NON-NLS-1$ //$NON-NLS-2$
            if (entry.endsWith("/")) //$NON-NLS-1$
                copy(entry, folder.resolve(name));
            else
                try (InputStream in = bundle.getEntry(entry).openStream()) {
                    Files.copy(in, folder.resolve(name), StandardCopyOption.REPLACE_EXISTING);
                }
        }
    }
}

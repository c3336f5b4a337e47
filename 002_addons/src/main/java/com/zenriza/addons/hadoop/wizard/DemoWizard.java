/*
 * New-project wizard that imports the Hadoop sample, passing the samples folder, the hadoop bundle
 * and a display name to the demo import wizard.
 */
package com.zenriza.addons.hadoop.wizard;

import com.zenriza.ui.custom.out.demo.ImportDemoWizard;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.INewWizard;

public class DemoWizard extends ImportDemoWizard implements INewWizard {
    public DemoWizard() {
        super("samples/Sample - Hadoop/", Platform.getBundle("com.zenriza.addons.hadoop") //$NON-NLS-1$//$NON-NLS-2$
                , "Sample - Hadoop"); //$NON-NLS-1$
    }
}

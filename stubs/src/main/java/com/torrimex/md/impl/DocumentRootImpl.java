/*
 * Stand-in for the Designer's DocumentRootImpl: the EMF object that holds a model's root node.
 */
package com.torrimex.md.impl;

import com.torrimex.md.MdNode;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

public class DocumentRootImpl extends DynamicEObjectImpl {
    private static final EClass ECLASS = EcoreFactory.eINSTANCE.createEClass();
    private static final EReference ROOT = EcoreFactory.eINSTANCE.createEReference();
    static {
        ECLASS.setName("DocumentRoot");
        EcoreFactory.eINSTANCE.createEPackage().getEClassifiers().add(ECLASS);
        ROOT.setName("root");
        ROOT.setEType(EcorePackage.Literals.EOBJECT);
        ROOT.setContainment(true);
        ECLASS.getEStructuralFeatures().add(ROOT);
    }

    public DocumentRootImpl(MdNode root) {
        super(ECLASS);
        eSet(ROOT, root);
    }
}

/*
 * Stand-in for the Designer's MdFactoryHelper: creates metadata nodes of a definition type.
 */
package com.torrimex.md.util;

import com.torrimex.md.MdNode;

public final class MdFactoryHelper {
    private MdFactoryHelper() {
    }

    public static MdNode createMdNode(String defType) {
        return new MdNode(defType);
    }
}

/*
 * Process-wide holder that passes one Bundle between components through a lazily created
 * singleton. Setting replaces the stored Bundle; getting returns it without clearing.
 */
package org.belriria.utils;

import android.os.Bundle;

public class IntermediateBundle {

    private static volatile IntermediateBundle Instance = null;
    private static volatile Bundle intermediateBundle;

    /**
     * The volatile field plus the second check inside the lock yield exactly one instance even
     * when threads race.
     */
    public static IntermediateBundle getInstance() {
        IntermediateBundle localInstance = Instance;
        if (localInstance == null) {
            synchronized (IntermediateBundle.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new IntermediateBundle();
                }
            }
        }
        return localInstance;
    }

    public void setIntermediateBundle(Bundle intermediateBundle) {
        IntermediateBundle.intermediateBundle = intermediateBundle;
    }

    public Bundle getIntermediateBundle() {
        return intermediateBundle;
    }
}

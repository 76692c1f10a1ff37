/*
 * Checks TFeatureManager's support table for two version strings: feature 12 needs both versions
 * at 6 or above, and an unparseable version, a null second version and unknown feature 40 all give
 * 0.
 */
package com.melvaza.deploy.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TFeatureManagerTest {

    @Test
    public void featuresNeedBothSidesAtVersionSix() {
        assertEquals(1, new TFeatureManager("6.2.0.0.0", "6.0.0.0.0").isSupported(12));
        assertEquals(0, new TFeatureManager("6.2.0.0.0", "5.5.1.0.0").isSupported(12));
        assertEquals(0, new TFeatureManager("garbage", "6.2.0.0.0").getFeaturesSupported()[5]);
        assertEquals(0, new TFeatureManager("6.2.0.0.0", null).isSupported(18));
    }

    @Test
    public void unknownFeatureIsNotSupported() {
        assertEquals(0, new TFeatureManager("6.2.0.0.0", "6.2.0.0.0").isSupported(40));
    }
}

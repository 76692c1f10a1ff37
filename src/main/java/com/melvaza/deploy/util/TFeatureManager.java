package com.melvaza.deploy.util;

/**
 * Version and feature negotiation between a sender and a receiver.
 * A feature is supported when both sides run a version at or above
 * the version that introduced it. Feature ids: 5 compression, 6 task-cancel
 * reply, 7 multi-tier, 8 OD adapters, 12 deployment groups / path registry,
 * 18 remote actions. Unknown ids and unparsable versions are not supported.
 * Licences are not checked here (see TIwLicense).
 */
public class TFeatureManager {

    private static final int kNumFeatures = 19;
    private static final String kBaseVersion = "6.0.0.0.0";

    // versions this server can talk to
    private static final String[] kSupportedOdVersions = {
        "6.2.0.0.0", "6.1.0.0.0", "6.0.0.0.0"
    };

    private String fVerFirst;
    private String fVerSecond;
    /**
     * Indexed by feature id; every slot holds the same value, so all features are on or all off
     * together.
     */
    private int[] fFeatures = new int[kNumFeatures];

    /**
     * @param senderVersion version of the sender
     * @param receiverVersion version of the receiver
     */
    public TFeatureManager(String senderVersion, String receiverVersion) {
        fVerFirst = senderVersion;
        fVerSecond = receiverVersion;
        // Both sides must reach the base version; e.g. a 5.0.0.0.0 receiver turns every feature
        // off.
        int supported = (atLeastBase(senderVersion) && atLeastBase(receiverVersion)) ? 1 : 0;
        for (int i = 0; i < kNumFeatures; i++) {
            fFeatures[i] = supported;
        }
    }

    private static boolean atLeastBase(String version) {
        TOdVersion ver = TOdVersion.createVersionObject(version);
        // A version that cannot be parsed gives null and counts as below base.
        return ver != null && ver.compare(new TOdVersion(kBaseVersion)) >= 0;
    }

    public static void initialize() {
    }

    /**
     * @return the version as sent on the wire (the same string)
     */
    public static String getTransformedVersion(String version) {
        // Must stay the inverse of getOrigVersion; both return the string unchanged.
        return version;
    }

    /**
     * @return the version from its wire form (the same string)
     */
    public static String getOrigVersion(String version) {
        return version;
    }

    public static String[] getSupportedOdVersions() {
        // A copy, so callers cannot alter the shared table.
        return kSupportedOdVersions.clone();
    }

    /**
     * @return 1 if both sides support the feature, else 0
     */
    public int isSupported(int featureId) {
        // Ids outside 0..18 report unsupported rather than throwing.
        if (featureId < 0 || featureId >= kNumFeatures) {
            return 0;
        }
        return fFeatures[featureId];
    }

    /**
     * @return lookup table indexed by feature id, 1 = supported
     */
    public int[] getFeaturesSupported() {
        // A copy, so callers cannot change this manager's flags.
        return fFeatures.clone();
    }

    public String getVerFirst() {
        return fVerFirst;
    }

    public String getVerSecond() {
        return fVerSecond;
    }
}

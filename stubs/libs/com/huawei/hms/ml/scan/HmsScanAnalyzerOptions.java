// Stand-in for Huawei Scan Kit's scan options (not served): the code types to look for.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {
    /**
     * Keeps only scan types; Scan Kit's adds view type, photo mode.
     */
    public final int[] scanTypes;

    private HmsScanAnalyzerOptions(int[] scanTypes) {
        this.scanTypes = scanTypes;
    }

    public static class Creator {
        private int[] scanTypes = {0};

        public Creator setHmsScanTypes(int type, int... moreTypes) {
            scanTypes = new int[moreTypes.length + 1];
            scanTypes[0] = type;
            System.arraycopy(moreTypes, 0, scanTypes, 1, moreTypes.length);
            return this;
        }

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions(scanTypes);
        }
    }
}

// Stand-in for Huawei Scan Kit's ScanUtil (not served). The scanner is a device: startScan starts
// the scan screen for a result, and the result (extra "SCAN_RESULT", an HmsScan) comes back as the
// activity result, which here a test delivers.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    public static int startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent("com.huawei.hms.hmsscankit.SCAN").putExtra("scanTypes", options.scanTypes), requestCode);
        // Always 0; Scan Kit's also returns error codes on failure.
        return 0;
    }
}

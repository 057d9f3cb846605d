// Stand-in for the Adjust purchase SDK's AdjustPurchase: records init and each verification
// request; answers later on the main looper with "not verified" (the failed state) unless a test
// has set another answer with setAnswerForTest. Contacts no server.
package com.adjust.sdk.purchase;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdjustPurchase {

    public static final List<String> calls = new ArrayList<String>();

    private static ADJPVerificationState answer = ADJPVerificationState.ADJPVerificationStateFailed;

    // Tests only.
    public static void setAnswerForTest(ADJPVerificationState state) {
        answer = state;
    }

    public static void init(ADJPConfig config) {
        calls.add("init " + config.appToken + " " + config.environment);
    }

    public static void verifyPurchase(String itemSku, String itemToken, String developerPayload,
                                      final OnADJPVerificationFinished callback) {
        calls.add("verifyPurchase " + itemSku + " " + itemToken + " " + developerPayload);
        final ADJPVerificationInfo info = new ADJPVerificationInfo(answer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerificationFinished(info);
            }
        });
    }
}

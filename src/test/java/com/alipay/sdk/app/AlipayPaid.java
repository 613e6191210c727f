package com.alipay.sdk.app;

/** Test code alone: makes the Alipay stand-in answer paid (or unpaid again). */
public final class AlipayPaid {

    private AlipayPaid() {
    }

    public static void set(boolean paid) {
        PayTask.paid = paid;
    }
}

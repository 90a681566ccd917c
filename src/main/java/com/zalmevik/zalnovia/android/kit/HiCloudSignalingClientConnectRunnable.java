/*
 * Bundles a HiCloudSignalingClient with twelve arguments so that a later call can be handed to
 * anything that accepts a Runnable. The constructor only stores the values in final fields. run()
 * passes them unchanged, in the same order, to the client's _lambda_connectToRoom_0. Each call to
 * run() therefore repeats the same call with the values captured at construction.
 */
package com.zalmevik.zalnovia.android.kit;

public final class HiCloudSignalingClientConnectRunnable implements Runnable {
    private final HiCloudSignalingClient HiCloudSignalingClient;
    private final boolean firstFlag;
    private final String firstText;
    private final int firstNumber;
    private final String secondText;
    private final String thirdText;
    private final boolean secondFlag;
    private final String fourthText;
    private final String fifthText;
    private final int secondNumber;
    private final int thirdNumber;
    private final int fourthNumber;
    private final int fifthNumber;

    /**
     * Argument order must match _lambda_connectToRoom_0 exactly: the two flags, the five strings
     * and the four trailing ints are passed through by position.
     */
    public HiCloudSignalingClientConnectRunnable(HiCloudSignalingClient HiCloudSignalingClient, boolean firstFlag, String firstText, int firstNumber, String secondText, String thirdText, boolean secondFlag, String fourthText, String fifthText, int secondNumber, int thirdNumber, int fourthNumber, int fifthNumber) {
        this.HiCloudSignalingClient = HiCloudSignalingClient;
        this.firstFlag = firstFlag;
        this.firstText = firstText;
        this.firstNumber = firstNumber;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.secondFlag = secondFlag;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.secondNumber = secondNumber;
        this.thirdNumber = thirdNumber;
        this.fourthNumber = fourthNumber;
        this.fifthNumber = fifthNumber;
    }

    @Override
    public final void run() {
        // Nothing is returned, and any exception thrown by the client call propagates out of
        // run().
        this.HiCloudSignalingClient._lambda_connectToRoom_0(this.firstFlag, this.firstText, this.firstNumber, this.secondText, this.thirdText, this.secondFlag, this.fourthText, this.fifthText, this.secondNumber, this.thirdNumber, this.fourthNumber, this.fifthNumber);
    }
}

package kr.brasatix.asia.aaa2017.InappUtils;

/**
 * The outcome of an in-app billing step: a response code (0 is success; positive codes are the
 * billing service's, negative ones IabHelper's own) and a message that says what happened.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() { return mResponse; }

    public String getMessage() { return mMessage; }

    public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

    public boolean isFailure() { return !isSuccess(); }

    /** For example "Unable to buy item (response 1: user canceled)". */
    @Override
    public String toString() {
        return mMessage + " (response " + mResponse + ": " + IabHelper.describe(mResponse) + ")";
    }
}

// Stand-in for Google Play in-app billing (not served here): the outcome of a billing call.
package billing;

/**
 * Response code and message of a billing call. 0 is success; -1005 is the user cancelling.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == BillingHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}

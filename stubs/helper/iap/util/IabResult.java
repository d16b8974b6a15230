// Stand-in for Play billing's result of a billing call (see IabHelper).
package helper.iap.util;

public class IabResult {

	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}

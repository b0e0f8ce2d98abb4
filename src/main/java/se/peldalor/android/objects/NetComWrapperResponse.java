/*
 * Result of a wrapped network request: outcome, payload, error text and which request it answers.
 * The no-argument constructor delegates to FAILURE, and every instance starts with request number
 * -1 and type UNKNOWN.
 */
package se.peldalor.android.objects;

public class NetComWrapperResponse {
    public enum NetComWrapperEnum {
        FAILURE, FAILURE_NETWORK, SESSION_OUT, SUCCESS
    }

    public NetComWrapperEnum mResponse;

    public Object mResponseObject;

    public String mErrorMessage;
    public int mRequestInt;
    public NetComWrapper.RequestType mRequestType;

    public NetComWrapperResponse() {
        this(NetComWrapperEnum.FAILURE);
    }

    public NetComWrapperResponse(NetComWrapperEnum response) {
        mResponse = response;
        mResponseObject = null;
        mErrorMessage = "";
        mRequestInt = -1;
        mRequestType = NetComWrapper.RequestType.UNKNOWN;
    }
}

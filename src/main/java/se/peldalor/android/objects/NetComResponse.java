/*
 * Wraps one network call result: an outcome enum, an optional payload object, response text and a
 * status code. Every constructor sets the status code to -1, and any text not passed in stays
 * empty. The no-argument constructor also starts at FAILURE, so a response counts as failed until
 * a caller sets otherwise.
 */
package se.peldalor.android.objects;

public class NetComResponse {
    public enum NetComEnum {
        FAILURE, FAILURE_NETWORK, SESSION_OUT, SUCCESS
    }

    public NetComEnum mResponse;
    public Object mResponseObject;
    public String mResponseText;
    public int mStatusCode;

    public NetComResponse() {
        mResponse = NetComEnum.FAILURE;
        mResponseObject = null;
        mResponseText = "";
        mStatusCode = -1;
    }

    public NetComResponse(NetComEnum response) {
        mResponse = response;
        mResponseObject = null;
        mResponseText = "";
        mStatusCode = -1;
    }

    public NetComResponse(NetComEnum response, Object object) {
        mResponse = response;
        mResponseObject = object;
        mResponseText = "";
        mStatusCode = -1;
    }

    public NetComResponse(NetComEnum response, Object object, String text) {
        mResponse = response;
        mResponseObject = object;
        mResponseText = text;
        mStatusCode = -1;
    }
}

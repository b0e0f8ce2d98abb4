package se.peldalor.android.objects;

import android.content.Context;

import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Wraps the mail, shift and employee SOAP operations. Every public method follows one pattern: it
 * builds named properties in a Vector, passes the operation name to call, and maps the result into
 * a NetComResponse. No method here throws to its caller.
 */
public class NetCom {

	/**
	 * Only getMailAttachment passes this to the parser. It stays null unless something assigns it.
	 */
	Context mContext= null;
	/**
	 * This is checked only after call returns null and no status code is pending. In that case it
	 * turns the failure into SESSION_OUT instead of FAILURE_NETWORK.
	 */
	boolean stopExecution = false;

	public NetComResponse getMailAttachment(int userId, int roleId, int companyId, int mailId, int attachmentId) {
		// The parser may return a different object, so the result is reassigned rather than
		// mutated in place.
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("attachmentId");
			rp.setValue(attachmentId);
			requestProperties.add(rp);
			// Attachment content goes through parseFiles, the only parser call here that needs a
			// Context.
			SoapPrimitive soapResponse= call("GetMailAttachment", requestProperties);
			// A non-null reply is treated as success. Errors that the service reports inside that
			// reply are left to the parser.
			if(soapResponse!=null){
				//No error return Files content and add them to Response
				response= new NetComParser().parseFiles(mContext, response, soapResponse);
			} else if(shouldHandleStatusCode()){
				// handleStatusCode also returns the response to use, so its result replaces the
				// local response.
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		// The response is always returned, even after an exception was swallowed above.
		return response;
	}
	
	public NetComResponse deleteIncomingMail(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			// A single delete uses parseDeleteIncomingMail, while the batch and outgoing deletes
			// use parseSuccess.
			SoapPrimitive soapResponse= call("DeleteIncomingMail", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseDeleteIncomingMail(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse deleteOutgoingMail(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteOutgoingMail", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse markMailAsRead(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			// Marking one mail uses its own parser. The batch variants below use parseSuccess.
			SoapPrimitive soapResponse= call("MarkMailAsRead", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseMarkMailAsRead(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * mailIds is a single String sent as one property. Its format is not checked or split here.
	 */
	public NetComResponse setMailIdsAsRead(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			// A null or empty mailIds string is still sent; the method does not short-circuit.
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("SetMailIdsAsRead", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This mirrors setMailIdsAsRead except for the operation name, so the two must be kept in
	 * step.
	 */
	public NetComResponse setMailIdsAsUnread(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("SetMailIdsAsUnread", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * This is the batch form of deleteIncomingMail. It takes the ids as one String and reports
	 * only success.
	 */
	public NetComResponse deleteIncomingMailIds(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteIncomingMailIds", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This is the batch form of deleteOutgoingMail and uses the same parseSuccess path.
	 */
	public NetComResponse deleteOutgoingMailIds(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteOutgoingMailIds", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * This shares parseReceivers with getReplyAllReceivers. Only the operation name differs.
	 */
	public NetComResponse getReplyReceiver(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetReplyReceiver", requestProperties);
			if(soapResponse!=null){
				//No error parse Receivers
				response= new NetComParser().parseReceivers(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse getReplyAllReceivers(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetReplyAllReceivers", requestProperties);
			if(soapResponse!=null){
				//No error parse Receivers
				response= new NetComParser().parseReceivers(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * value is sent as a boolean property named "value", after mailId.
	 */
	public NetComResponse answerShiftRequest(int userId, int roleId, int companyId, int mailId, boolean value) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("value");
			rp.setValue(value);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("AnswerShiftRequest", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseAnswerShiftRequest(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse saveEmployeeDetails(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, 
			String firstName, String lastName,
			String addressId, String address, String postalCode, String postalAddress,
			String closestRelativeId, String closestRelative,
			String closestRelativeName, String closestRelativeRelation, boolean closestRelativeIsSecret,
			String closestRelativeId2, String closestRelative2,
			String closestRelativeName2, String closestRelativeRelation2, boolean closestRelativeIsSecret2,
			String mobileId, String mobile,
			String emailId, String email) {
		// Any exception thrown while building, sending or parsing is caught and discarded, so this
		// method returns whatever response existed at that point. If the exception comes before
		// any branch assigns it, the caller gets the freshly constructed response with its default
		// mResponse.
		NetComResponse response= new NetComResponse();
		try {
			// Properties are added in a different order from the parameter list: mobileId, mobile,
			// emailId and email are sent before closestRelativeName and the rest of the first
			// relative's fields. Each property is added by name, and the Vector keeps insertion
			// order, so reordering these blocks changes the order they are sent in.
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("firstName");
			rp.setValue(firstName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("lastName");
			rp.setValue(lastName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("addressId");
			rp.setValue(addressId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("address");
			rp.setValue(address);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("postalCode");
			rp.setValue(postalCode);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("postalAddress");
			rp.setValue(postalAddress);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeId");
			rp.setValue(closestRelativeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelative");
			rp.setValue(closestRelative);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mobileId");
			rp.setValue(mobileId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mobile");
			rp.setValue(mobile);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("emailId");
			rp.setValue(emailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("email");
			rp.setValue(email);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeName");
			rp.setValue(closestRelativeName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeRelation");
			rp.setValue(closestRelativeRelation);
			requestProperties.add(rp);
			// The secret flags are booleans, while every other relative field is a String. An
			// empty or null string is passed through unchanged.
			rp= new PropertyInfo();
			rp.setName("closestRelativeIsSecret");
			rp.setValue(closestRelativeIsSecret);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeId2");
			rp.setValue(closestRelativeId2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelative2");
			rp.setValue(closestRelative2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeName2");
			rp.setValue(closestRelativeName2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeRelation2");
			rp.setValue(closestRelativeRelation2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeIsSecret2");
			rp.setValue(closestRelativeIsSecret2);
			requestProperties.add(rp);
			// A null reply is resolved in a fixed order: a pending status code first, then a
			// stopped session, and only then a network failure. The same order is used in every
			// request method, so a status code always takes precedence over SESSION_OUT.
			SoapPrimitive soapResponse= call("SaveEmployeeDetails", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSaveEmployeeDetails(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * The date String is sent exactly as given. It is not parsed or validated here.
	 */
	public NetComResponse getEmployeeRequestShifts(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, String date) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("date");
			rp.setValue(date);
			requestProperties.add(rp);
			// Both shift queries use parseGetShifts, so their replies must share one shape.
			SoapPrimitive soapResponse= call("GetEmployeeRequestShifts", requestProperties);
			if(soapResponse!=null){
				//No error parse the Shifts
				response= new NetComParser().parseGetShifts(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This is identical to getEmployeeRequestShifts apart from the operation name.
	 */
	public NetComResponse getAbsenceApprovedShifts(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, String date) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("date");
			rp.setValue(date);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetAbsenceApprovedShifts", requestProperties);
			if(soapResponse!=null){
				//No error parse the Shifts
				response= new NetComParser().parseGetShifts(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

}

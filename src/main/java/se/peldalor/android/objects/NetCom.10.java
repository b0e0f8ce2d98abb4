package se.peldalor.android.objects;

import android.content.Context;
import android.text.TextUtils;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.utils.DateUtil;

/**
 * Wraps the SOAP service calls. Each public method sends userId, roleId and companyId first, then
 * its own parameters, and always returns a NetComResponse instead of throwing.
 */
public class NetCom {

	/**
	 * Used by the date conversion and file parsing; it must be set before getMyShifts,
	 * getOthersShifts or the attachment methods run.
	 */
	Context mContext;
	/**
	 * When true and a call yields no result and no status code needs handling, the methods report
	 * SESSION_OUT instead of a network failure.
	 */
	boolean stopExecution = false;

	/**
	 * Sends a map position with its description. Longitude and latitude are sent as strings, the
	 * ids as integers.
	 */
	public NetComResponse saveMapLocation(int userId,int roleId,int companyId,double longitude,double latitude,String description) {
			
			
			NetComResponse serverResponse = new NetComResponse();
			SoapPrimitive resultsRequestFile;
			
			try {

				Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userId);
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleId);
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyId);
				properties.add(pi);
				
				// the service expects a dot as decimal separator
				pi = new PropertyInfo();
				pi.setName("longitude");
				// String.valueOf on a double already uses a dot, so the replace only matters if
				// the text ever carries a comma; the value is sent as a string, not as a number.
				pi.setValue(String.valueOf(longitude).replace(",", "."));
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("latitude");
				pi.setValue(String.valueOf(latitude).replace(",", "."));
				properties.add(pi);
				
				pi = new PropertyInfo();
				pi.setName("description");
				pi.setValue(description);
				properties.add(pi);
				
				// A null result means no usable reply; the branches below decide whether that is a
				// status code, a session end or a network failure.
				resultsRequestFile = call("SaveMapLocation", properties);				
				if (resultsRequestFile != null) {

					NetComParser netComParser = new NetComParser();
					serverResponse = netComParser.parseSaveMapLocation(serverResponse, resultsRequestFile);
				} else {
					// When call returns null, the outcome is chosen in a fixed order: a pending
					// status code wins first, then the stop flag yields SESSION_OUT, and only
					// otherwise is it FAILURE_NETWORK. Reordering these checks changes which
					// result a caller sees when more than one condition holds.
					if (shouldHandleStatusCode()) {
						serverResponse = handleStatusCode(serverResponse);
					} else if (stopExecution) {
						serverResponse.mResponse = NetComEnum.SESSION_OUT;
					} else {
						serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
					}
				}
			} catch (Exception e) {
				serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				
			}
			return serverResponse;
		}
	
	/**
	 * Saves checklist answers for one checklist record on an order. The answers are passed through
	 * as one string in whatever format the caller built.
	 */
	public NetComResponse saveCheckListAnswers(int userId,int roleId,int companyId,int orderId,int checklistHeadId,int checklistHeadRecordId,String answers) {
		
		
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		
		try {

			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("checklistHeadId");
			pi.setValue(checklistHeadId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("checklistHeadRecordId");
			pi.setValue(checklistHeadRecordId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("answers");
			pi.setValue(answers);
			properties.add(pi);
			
			resultsRequestFile = call("SaveCheckListAnswers", properties);				
			if (resultsRequestFile != null) {

				NetComParser netComParser = new NetComParser();
				serverResponse = netComParser.parseSaveCheckListAnswers(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
			
		}
		return serverResponse;
	}


	
	

	/**
	 * Fetches the time codes for time projects for the given user, role and company.
	 */
	public NetComResponse getTimeProjectTimeCodes(int userId, int roleId, int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetTimeProjectTimeCodes", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetTimeProjectTimeCodes(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

	/**
	 * Fetches the shift types that can be used on orders.
	 */
	public NetComResponse getOrderShiftTypes(int userId, int roleId, int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetOrderShiftTypes", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetOrderShiftTypes(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches checklists not yet used on the given order; the reply is read by the same parser as
	 * a general checklist list.
	 */
	public NetComResponse getUnUsedChecklists(int userId,int roleId,int companyId, int orderId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);
			resultsRequestFile = call("GetUnUsedChecklists", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// parseGetChecklists is shared with other checklist replies, so changing it affects
			// more than this call.
			serverResponse = netComParser.parseGetChecklists(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}		
	
	/**
	 * Adds checklists to an order. checkListHeadIds carries the ids as one string, in whatever
	 * format the caller built.
	 */
	public NetComResponse addCheckList(int userId,int roleId,int companyId, int orderId,String checkListHeadIds) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("checkListHeadIds");
			pi.setValue(checkListHeadIds);
			properties.add(pi);	
			resultsRequestFile = call("AddCheckList", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseAddCheckList(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	

	/**
	 * Fetches internal news; isStartPage is sent as a boolean so the service can pick what to
	 * return for the start page.
	 */
	public NetComResponse getAllInternalNews(int userId,int roleId,int companyId, boolean isStartPage) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("isStartPage");
			pi.setValue(isStartPage);
			properties.add(pi);
					
			resultsRequestFile = call("GetAllInternalNews", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetAllInternalNews(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches one news item by its id.
	 */
	public NetComResponse getInternalNews(int userId,int roleId,int companyId, int newsId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNews", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetInternalNews(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	
	/**
	 * Fetches the attachments of one news item.
	 */
	public NetComResponse getInternalNewsAttachments(int userId,int roleId,int companyId, int newsId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNewsAttachments", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// Attachment results go through parseFiles, which is the only parser here that
			// receives mContext.
			serverResponse = netComParser.parseFiles(mContext,serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches a single attachment of a news item, selected by both newsId and attachmentId.
	 */
	public NetComResponse getInternalNewsAttachment(int userId,int roleId,int companyId, int newsId,int attachmentId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("attachmentId");
			pi.setValue(attachmentId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNewsAttachment", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// Same parser as the attachment list, so a single attachment comes back in the same
			// shape as a list of files.
			serverResponse = netComParser.parseFiles(mContext,serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}		
	
	
	/**
	 * Fetches the user's own shifts for employeeId and employeeGroupId between dateFrom and
	 * dateTo.
	 */
	public NetComResponse getMyShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String dateFrom,String dateTo) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("dateFrom");
			// dateFrom is passed through DateUtil.dateFromDateStr with the context, while dateTo
			// below is sent as the raw string, so the two parameters can reach the service in
			// different forms.
			pi.setValue(DateUtil.dateFromDateStr(mContext, dateFrom));
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("dateTo");
			pi.setValue(dateTo);
			properties.add(pi);
			resultsRequestFile = call("GetMyShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// My, others' and available shifts all share parseGetShifts, so the three replies must
			// keep the same layout.
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches other employees' shifts for one date.
	 */
	public NetComResponse getOthersShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String date) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("date");
			// The date goes through DateUtil.dateFromDateStr, which uses mContext;
			// getAvailableShifts sends its date string unchanged.
			pi.setValue(DateUtil.dateFromDateStr(mContext, date));
			properties.add(pi);
			resultsRequestFile = call("GetOthersShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}
	

	/**
	 * Fetches shifts open to take on the given date.
	 */
	public NetComResponse getAvailableShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String date) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("date");
			// The date is sent exactly as given, without the DateUtil conversion used by
			// getOthersShifts.
			pi.setValue(date);
			properties.add(pi);
			resultsRequestFile = call("GetAvailableShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

	
	/**
	 * Fetches the shift types offered when editing a shift, optionally narrowed by accountId.
	 */
	public NetComResponse getShiftTypesForEditShiftView(int userId,int roleId,int companyId, String accountId){
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {

			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);		
			
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);		
		

			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);	

			pi = new PropertyInfo();
			pi.setName("accountId");
			// An empty or null accountId is sent as the string "0", so the service always receives
			// a value for this parameter rather than an empty one.
			pi.setValue(TextUtils.isEmpty(accountId) ? "0":accountId);
			properties.add(pi);	
			
			
			
			resultsRequestFile = call("GetShiftTypesForEditShiftView", properties);				
			if (resultsRequestFile != null) {
				NetComParser netComParser = new NetComParser();
				serverResponse = netComParser.parseGetShiftTypesForEditShiftView(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;  				
		

	}
	
	/**
	 * Fetches the modules available to the given user, role and company.
	 */
	public NetComResponse getModules(int userId,int roleId,int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetModules", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetModules(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

}

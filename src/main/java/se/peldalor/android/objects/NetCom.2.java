package se.peldalor.android.objects;

import android.content.Context;
import java.io.InputStream;
import java.net.URI;
import java.util.Vector;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

public class NetCom {
	/**
	 * Passed only to the parsers that need it. It is never set in this class.
	 */
	Context mContext;
	/**
	 * When true, a call that returns no value and has no status code to handle is reported as
	 * SESSION_OUT instead of a network failure.
	 */
	boolean stopExecution = false;
	
	/**
	 * Asks the server for staffing permissions for the current user and employee. It sends five
	 * parameters: the user, role and company of mUser plus the employee and employee group of
	 * mEmployee. Both mUser and mEmployee must be set. Otherwise the exception is swallowed and
	 * the default NetComResponse is returned.
	 */
	public NetComResponse getStaffingPermissions() {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			// Only this request and its parser pair add employee fields. The admin variant below
			// sends just the three user fields.
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("employeeId");
			para4.setValue(Data.getInstance().mEmployee.mEmployeeId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("employeeGroupId");
			para5.setValue(Data.getInstance().mEmployee.mEmployeeGroupId);
			params.add(para5);		
			SoapPrimitive soappri = call("GetStaffingPermissions", params);
			// The fallback order matters. A returned value is always parsed. Without one, a
			// pending status code takes precedence over the stopExecution flag, and only when
			// neither applies is the failure reported as a network failure. Moving the
			// stopExecution test first would hide status codes whenever execution was stopped.
			if (soappri != null)
				networkResponse = new NetComParser().parseGetStaffingPermissions(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		// Every path returns a non-null response. After an exception it is the default instance,
		// with whatever mResponse its constructor sets.
		return networkResponse;
	}
	
	/**
	 * Admin variant of the permissions request. It sends only the user, role and company ids, so
	 * it does not depend on mEmployee being set.
	 */
	public NetComResponse getStaffingPermissionsAdmin() {
		Vector<PropertyInfo> params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);

			SoapPrimitive soappri = call("GetStaffingPermissionsAdmin", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetStaffingPermissionsAdmin(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * This is the only request that checks for a missing user first and returns the untouched
	 * default response. The other requests read mUser inside the try block, so a null user ends up
	 * in the empty catch and also returns the default response.
	 */
	public NetComResponse getStaffingSettingsAdmin() {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		if (Data.getInstance().mUser == null)
			return networkResponse;
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);

			SoapPrimitive soappri = call("GetStaffingSettingsAdmin", params);
			// Settings are parsed by parseGetStaffingSettings even though the server method is the
			// admin one.
			if (soappri != null)
				networkResponse = new NetComParser().parseGetStaffingSettings(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}

	/**
	 * Moves an order to another project on the server. The parameter names orderId and
	 * newProjectId must match the server method's argument names, because values are bound by
	 * name.
	 */
	public NetComResponse changeProjectOnOrder(int orderId, int newProjectId) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("orderId");
			para4.setValue(orderId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("newProjectId");
			para5.setValue(newProjectId);
			params.add(para5);

			SoapPrimitive soappri = call("ChangeProjectOnOrder", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseChangeProjectOnOrder(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * Fetches the answer rows of a multiple choice question on an order checklist. All four ids
	 * are passed through unchanged. The server decides what a zero or unknown id means.
	 */
	public NetComResponse getMultipleChoiceAnswerRows(int orderId, int checklistHeadId, int checklistHeadRecordId, int multipleChoiceAnswerHeadId) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("orderId");
			para4.setValue(orderId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("checklistHeadId");
			para5.setValue(checklistHeadId);
			params.add(para5);
			PropertyInfo para6 = new PropertyInfo();
			para6.setName("checklistHeadRecordId");
			para6.setValue(checklistHeadRecordId);
			params.add(para6);
			PropertyInfo para7 = new PropertyInfo();
			para7.setName("multipleChoiceAnswerHeadId");
			para7.setValue(multipleChoiceAnswerHeadId);
			params.add(para7);
			SoapPrimitive soappri = call("GetMultipleChoiceAnswerRows", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetMultipleChoiceAnswerRows(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * The server method name is singular, GetTextBlockDictionary, while this method and its parser
	 * use the plural. Keep the string as it is when renaming.
	 */
	public NetComResponse getTextBlockDictionaries(int dictionaryType) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("dictionaryType");
			para4.setValue(dictionaryType);
			params.add(para4);
			SoapPrimitive soappri = call("GetTextBlockDictionary", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetTextBlockDictionaries(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * checkListHeadRecordIds is sent as one string, so any list of ids must already be joined in
	 * whatever format the server expects. A null string is passed to the property as is.
	 */
	public NetComResponse deleteOrderChecklist(int orderId, String checkListHeadRecordIds) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("orderId");
			para4.setValue(orderId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("checkListHeadRecordIds");
			para5.setValue(checkListHeadRecordIds);
			params.add(para5);
			SoapPrimitive soappri = call("DeleteOrderChecklist", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseDeleteOrderChecklist(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}

	
	/**
	 * Lists the companies the current user belongs to. The current company id is still sent
	 * because every request carries the same three user fields.
	 */
	public NetComResponse getCompaniesForUser() {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			
			SoapPrimitive soappri = call("GetCompaniesForUser", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetCompaniesForUser(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * rolesForCompanyId chooses the company whose roles are returned. It is separate from
	 * companyId, which is always the company of the current session.
	 */
	public NetComResponse getRolesForUserCompany(int rolesForCompanyId) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("rolesForCompanyId");
			para4.setValue(rolesForCompanyId);
			params.add(para4);
			
			SoapPrimitive soappri = call("GetRolesForUserCompany", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetRolesForUserCompany(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * Fetches the news feed over plain HTTP rather than SOAP. It uses two try blocks so that a
	 * failed fetch leaves ips null and falls through to the same status, session and network
	 * fallback that the SOAP calls use.
	 */
	public NetComResponse getRSSNews() {
		HttpResponse response;
		HttpGet httpGet;
		DefaultHttpClient httpClient;
		InputStream ips = null;
		NetComResponse networkResponse = new NetComResponse();
		
		try {
			httpGet = new HttpGet();
			httpGet.setURI(new URI("http://news.example/?type=100"));
			httpClient = new DefaultHttpClient();
			response = httpClient.execute(httpGet);		
			HttpEntity entity = response.getEntity();
			// ips is set only after execute and getEntity both succeed. Any exception before this
			// line keeps it null, and that null is what sends the second block to the fallback
			// chain.
			ips = entity.getContent();
		} catch (Exception e) {
		}
		
		try {
			if (ips != null) {
				networkResponse = new NetComParser().parseGetRSSNews(networkResponse,
						ips);
				// The stream is closed only after the parser returns. The parser reads from the
				// open stream, so closing it earlier would leave nothing to parse.
				ips.close();
			}
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
			// Unlike the SOAP requests, a failure while parsing or in the fallback is reported
			// here as FAILURE_NETWORK instead of returning the default response.
			networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		return networkResponse;
	}

	/**
	 * This parser and the shift queue parser also receive mContext. mContext is never assigned in
	 * this class, so it must be set before these calls if the parser relies on it.
	 */
	public NetComResponse getSupplierInvoicesAttestWorkFlowMyActive() {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);

			SoapPrimitive soappri = call("GetSupplierInvoicesAttestWorkFlowMyActive", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetSupplierInvoicesAttestWorkFlowMyActive(mContext, networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}

	
	/**
	 * Deletes one row of an order. Both ids go to the server, so the row is addressed within its
	 * order.
	 */
	public NetComResponse deleteOrderRow(int orderId, int orderRowId) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("orderId");
			para4.setValue(orderId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("orderRowId");
			para5.setValue(orderRowId);
			params.add(para5);
			SoapPrimitive soappri = call("DeleteOrderRow", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseDeleteOrderRow(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * showAll is sent as a boolean property, and the server decides which rows it filters out when
	 * it is false.
	 */
	public NetComResponse getOrderRows(int orderId, boolean showAll) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("orderId");
			para4.setValue(orderId);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("showAll");
			para5.setValue(showAll);
			params.add(para5);
			SoapPrimitive soappri = call("GetOrderRows", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetOrderRows(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * Both flags are passed unchanged to the server, which applies the filtering. The client does
	 * no filtering of its own after parsing.
	 */
	public NetComResponse getOrdersGrid(boolean hideStatusOrderReady, boolean showMyOrders) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("hideStatusOrderReady");
			para4.setValue(hideStatusOrderReady);
			params.add(para4);
			PropertyInfo para5 = new PropertyInfo();
			para5.setName("showMyOrders");
			para5.setValue(showMyOrders);
			params.add(para5);
			SoapPrimitive soappri = call("GetOrdersGrid", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetOrdersGrid(networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
	
	/**
	 * The method name repeats "Get", but the server method it calls is GetShiftQueue.
	 */
	public NetComResponse getGetShiftQueue(int shiftId) {
		Vector<PropertyInfo>params;
		NetComResponse networkResponse = new NetComResponse();
		try {
			params = new Vector<PropertyInfo>();
			PropertyInfo para1 = new PropertyInfo();
			para1.setName("userId");
			para1.setValue(Data.getInstance().mUser.mUserId);
			params.add(para1);
			PropertyInfo para2 = new PropertyInfo();
			para2.setName("roleId");
			para2.setValue(Data.getInstance().mUser.mRoleId);
			params.add(para2);
			PropertyInfo para3 = new PropertyInfo();
			para3.setName("companyId");
			para3.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(para3);
			PropertyInfo para4 = new PropertyInfo();
			para4.setName("shiftId");
			para4.setValue(shiftId);
			params.add(para4);
			SoapPrimitive soappri = call("GetShiftQueue", params);
			if (soappri != null)
				networkResponse = new NetComParser().parseGetShiftQueue(mContext, networkResponse, soappri);
			else if(shouldHandleStatusCode())
				networkResponse = handleStatusCode(networkResponse);
			else if (stopExecution)
				networkResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				networkResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		} catch (Exception e) {
		}
		return networkResponse;
	}
}

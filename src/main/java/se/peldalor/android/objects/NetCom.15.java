package se.peldalor.android.objects;
import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

/**
 * Client for the SOAP endpoints. Every public method here builds a named parameter list, sends it
 * with call(), and returns a NetComResponse; none of them throws, because any exception is caught
 * and the response built so far is returned.
 */
public class NetCom {
	Context mContext;
	
	/**
	 * Read only when call() returns null and shouldHandleStatusCode() is false: true maps that
	 * outcome to SESSION_OUT, false to FAILURE_NETWORK. Nothing in these methods sets it.
	 */
	boolean stopExecution = false;
	
	
	public NetComResponse getEmployeeRequestShiftsAdmin(int pUserId, int pRoleId, int pCompanyId, String pDate) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(pUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(pRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(pCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("date");
			prop.setValue(pDate);
			props.add(prop);

			// Null from call() means no usable result; the chain below then picks the status. The
			// order matters: a handled status code takes precedence over the stopExecution check.
			SoapPrimitive sp = call("GetEmployeeRequestShiftsAdmin", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetShifts(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	public NetComResponse getAbsenceApprovedShiftsAdmin(int pUserId, int pRoleId, int pCompanyId, String pDate) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;
			
			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(pUserId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(pRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(pCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("date");
			prop.setValue(pDate);
			props.add(prop);
			
			SoapPrimitive sp = call("GetAbsenceApprovedShiftsAdmin", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetShifts(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) {	}		
		return netComResponse;
	}
	
	/**
	 * Identity comes from the Data singleton's current user, not from parameters, so
	 * Data.getInstance().mUser must be set before calling; if it is null the resulting
	 * NullPointerException is caught and the default response comes back.
	 */
	public NetComResponse deleteShift(int pShiftId, int pEmployeeId, boolean pIncludeLinkedShifts) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftId");
			prop.setValue(pShiftId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			// Sent as a SOAP boolean; the flag decides whether the server also removes linked
			// shifts.
			prop.setName("includeLinkedShifts");
			prop.setValue(pIncludeLinkedShifts);
			props.add(prop);

			SoapPrimitive sp = call("DeleteShift", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseDeleteShift(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	
	/**
	 * Same request shape as getGetAvailableEmployees and parsed by the same
	 * parseGetAvailableEmployees; only the SOAP method name differs.
	 */
	public NetComResponse getGetCreateNewShiftsEmployees(int pShiftId) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftId");
			prop.setValue(pShiftId);
			props.add(prop);

			SoapPrimitive sp = call("GetCreateNewShiftsEmployees", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetAvailableEmployees(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	public NetComResponse getGetAvailableEmployees(int pShiftId) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftId");
			prop.setValue(pShiftId);
			props.add(prop);

			SoapPrimitive sp = call("GetAvailableEmployees", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetAvailableEmployees(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	/**
	 * pDate is converted with DateUtil.dateFromDateStr before sending, so it must be in the format
	 * that helper accepts; a failed conversion that throws ends in the catch below.
	 */
	public NetComResponse getGetOrderShiftOrders(String pDate) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);

			prop = new PropertyInfo();
			// The server receives a single date and the parameter name says any date in the week
			// is accepted, so callers need not normalise to a week start.
			prop.setName("anyDateInWeek");
			prop.setValue(DateUtil.dateFromDateStr(mContext, pDate));
			props.add(prop);

			SoapPrimitive sp = call("GetOrderShiftOrders", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetOrderShiftOrders(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) { }		
		return netComResponse;
	}
	
	/**
	 * Besides the current user, this also reads Data.getInstance().mEmployee, so an employee must
	 * be selected before calling.
	 */
	public NetComResponse getGetOrderShift(int pId, int pOrderId, String pDate) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			// employeeId is taken from the selected employee in Data, not from a parameter.
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(Data.getInstance().mEmployee.mEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftId");
			prop.setValue(pId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("orderId");
			prop.setValue(pOrderId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("date");
			prop.setValue(DateUtil.dateFromDateStr(mContext, pDate));
			props.add(prop);

			SoapPrimitive sp = call("GetOrderShift", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetOrderShiftAssignment(mContext, netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
			
	/**
	 * Identity is passed in explicitly here rather than read from Data. Dates are converted with
	 * pContext, but the parser is given mContext together with the unconverted pDateFrom string.
	 */
	public NetComResponse getScheduleView(Context pContext, int pUserId, int pRoleId, int pCompanyId, int pEmployeeId, int pEmployeeGroupId, String pDateFrom, String pDateTo) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;
			
			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(pUserId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(pRoleId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(pCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeGroupId");
			prop.setValue(pEmployeeGroupId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateFrom");
			// Both range ends go through the same conversion, so dateFrom and dateTo reach the
			// server in one format.
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateFrom));
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateTo");
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateTo));
			props.add(prop);
			
			SoapPrimitive sp = call("GetScheduleView", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				// The parser gets the raw pDateFrom, presumably as the start of the range for
				// placing days.
				netComResponse = netComParser.parseGetScheduleView(mContext, netComResponse, sp, pDateFrom);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	
	/**
	 * Unlike the other range requests, only dateFrom is converted; dateTo is sent exactly as the
	 * caller passed it, so pDateTo must already be in the server's format.
	 */
	public NetComResponse doGetTemplateScheduleView(int pUserId, int pRoleId, int pCompanyId, int pEmployeeId, String pDateFrom, String pDateTo) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;
			
			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(pUserId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(pRoleId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(pCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("dateFrom");
			// The converted value is kept because the parser below needs the same converted start
			// date that was sent.
			String dateFrom = DateUtil.dateFromDateStr(mContext, pDateFrom);
			prop.setValue(dateFrom);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateTo");
			prop.setValue(pDateTo);
			props.add(prop);

			SoapPrimitive sp = call("GetTemplateScheduleView", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				// Receives the converted dateFrom, whereas getScheduleView passes the raw string.
				netComResponse = netComParser.parseGetTemplateScheduleView(mContext, netComResponse, sp, dateFrom);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	/**
	 * This is the only request here that uses dateTimeFromDateStr, so the date goes out with a
	 * time part instead of a plain date.
	 */
	public NetComResponse getScheduleDay(Context pContext, int pEmployeeId, String pDate, boolean pIncludeAvailableShifts) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("date");
			prop.setValue(DateUtil.dateTimeFromDateStr(pContext, pDate));
			props.add(prop);
			
			prop = new PropertyInfo();
			// When true, the server also returns available shifts for that day alongside the
			// employee's own.
			prop.setName("includeAvailableShifts");
			prop.setValue(pIncludeAvailableShifts);
			props.add(prop);
			
			SoapPrimitive sp = call("GetScheduleDay", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetScheduleDay(mContext, netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else {
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) { }
		return netComResponse;
	}
	
	
	/**
	 * The date is converted with mContext, so mContext must have been set before this is called.
	 */
	public NetComResponse getTemplateScheduleDay(int pEmployeeId, String pDate) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;

			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("date");
			prop.setValue(DateUtil.dateFromDateStr(mContext, pDate));
			props.add(prop);
			
			SoapPrimitive sp = call("GetTemplateScheduleDay", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetTemplateScheduleDay(netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else {
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) { }
		return netComResponse;
	}
	
	
	/**
	 * The SOAP method actually called is GetScheduleOverviewGroupedByEmployee, not one named after
	 * this method. pEmployeeIdsStr and pShiftTypeIdsStr are passed through as preformatted strings
	 * without any checking here.
	 */
	public NetComResponse getScheduleOverview(Context pContext, int pEmployeeId, String pDateFrom, String pDateTo, boolean pIncludeSecCategories, String pEmployeeIdsStr, String pShiftTypeIdsStr) {
		NetComResponse netComResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;
			
			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("employeeId");
			prop.setValue(pEmployeeId);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateFrom");
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateFrom));
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateTo");
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateTo));
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("includeSecondaryCategories");
			prop.setValue(pIncludeSecCategories);
			props.add(prop);

			// Id lists go out as single strings and are sent as given, including null or empty.
			prop = new PropertyInfo();
			prop.setName("employeeIdsStr");
			prop.setValue(pEmployeeIdsStr);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftTypeIdsStr");
			prop.setValue(pShiftTypeIdsStr);
			props.add(prop);
			
			SoapPrimitive sp = call("GetScheduleOverviewGroupedByEmployee", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetScheduleOverview(mContext, netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }
		return netComResponse;
	}
	
	
	
	
	/**
	 * Admin form of the overview: it adds includeUnscheduledEmployees and accountIdsStr and calls
	 * the ...Admin SOAP method with its own parser.
	 */
	public NetComResponse getScheduleOverviewAdmin(Context pContext, String pDateFrom, String pDateTo, boolean pIncludeSecCategories, boolean pIncludeUnscheduledEmployees, String pEmployeeIdsStr, String pShiftTypeIdsStr, String pAccountIdsStr) {
		NetComResponse netComResponse = new NetComResponse();	
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prop;
			
			prop = new PropertyInfo();
			prop.setName("userId");
			prop.setValue(Data.getInstance().mUser.mUserId);
			props.add(prop);
						
			prop = new PropertyInfo();
			prop.setName("roleId");
			prop.setValue(Data.getInstance().mUser.mRoleId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("companyId");
			prop.setValue(Data.getInstance().mUser.mCompanyId);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("dateFrom");
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateFrom));
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("dateTo");
			prop.setValue(DateUtil.dateFromDateStr(pContext, pDateTo));
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("includeSecondaryCategories");
			prop.setValue(pIncludeSecCategories);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("includeUnscheduledEmployees");
			prop.setValue(pIncludeUnscheduledEmployees);
			props.add(prop);

			prop = new PropertyInfo();
			prop.setName("employeeIdsStr");
			prop.setValue(pEmployeeIdsStr);
			props.add(prop);
			
			// accountIdsStr is sent ahead of shiftTypeIdsStr even though the parameters arrive in
			// the opposite order; ksoap2 serialises properties in the order they are added.
			prop = new PropertyInfo();
			prop.setName("accountIdsStr");
			prop.setValue(pAccountIdsStr);
			props.add(prop);
			
			prop = new PropertyInfo();
			prop.setName("shiftTypeIdsStr");
			prop.setValue(pShiftTypeIdsStr);
			props.add(prop);

			// Parsed by parseGetScheduleOverviewAdmin, so the admin reply is not interchangeable
			// with the non-admin overview.
			SoapPrimitive sp = call("GetScheduleOverviewGroupedByEmployeeAdmin", props);
			if (sp != null) {
				NetComParser netComParser = new NetComParser();
				netComResponse = netComParser.parseGetScheduleOverviewAdmin(mContext, netComResponse, sp);
			} else if (shouldHandleStatusCode()) {
				netComResponse = handleStatusCode(netComResponse);
			} else {
				if (stopExecution) {
					netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				} else { 
					netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}				
		} catch (Exception e) { }		
		return netComResponse;
	}
	
		

};

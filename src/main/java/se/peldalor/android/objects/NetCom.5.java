package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.utils.DateUtil;

/**
 * Client for the remote service. Each method packs its arguments as named ksoap2 properties, calls
 * one remote operation by name and returns a NetComResponse whose mResponse reports the outcome.
 */
public class NetCom {
	/**
	 * Read when a call returns no result and no status code needs handling; if set, the outcome is
	 * reported as SESSION_OUT instead of FAILURE_NETWORK.
	 */
	boolean stopExecution = false;
	
	/**
	 * Passed to the parsers for the operations that need a Context. The date arguments are
	 * converted with the Context passed into each method instead.
	 */
	Context mContext;
	
	/**
	 * Asks the server for one employee. A non-null result is parsed. A null result is mapped, in
	 * this order, to the status-code handler, SESSION_OUT or FAILURE_NETWORK. Any exception is
	 * reported as FAILURE_NETWORK.
	 */
	public NetComResponse getEmployee(int userId, int roleId, int companyId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prInfo = new PropertyInfo();
			
			PropertyInfo piUserId = new PropertyInfo();
			// Property names are sent as parameter names of the remote operation, so they must
			// match the server's spelling and case exactly.
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			 
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			// Operation name passed to call; it must match the remote method name exactly.
			SoapPrimitive result = call("GetEmployee", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetEmployee(retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			retVal.mResponse = NetComEnum.FAILURE_NETWORK;
		}
		return retVal;
	}
	/**
	 * Dates arrive as strings and are converted with the given Context before sending. An
	 * exception from the conversion or the call ends up as FAILURE_NETWORK.
	 */
	public NetComResponse getCompanyHolidays(Context context, int userId, int roleId, int companyId, String dateFrom, String dateTo) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			PropertyInfo prInfo = new PropertyInfo();
			
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			 
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piDateFrom = new PropertyInfo();
			piDateFrom.setName("dateFrom");
			// dateFromDateStr is used here, so only the date part is sent. GetDayView and the
			// start and stop times use dateTimeFromDateStr instead.
			piDateFrom.setValue(DateUtil.dateFromDateStr(context, dateFrom));
			props.add(piDateFrom);
			 
			PropertyInfo piDateTo = new PropertyInfo();
			piDateTo.setName("dateTo");
			piDateTo.setValue(DateUtil.dateFromDateStr(context, dateTo));
			props.add(piDateTo);
			 
			SoapPrimitive result = call("GetCompanyHolidays", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetCompanyHolidays(mContext, retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			retVal.mResponse = NetComEnum.FAILURE_NETWORK;
		}
		return retVal;
	}
	
	/**
	 * Same request shape as getEmployee, plus employee and group ids. In this method an exception
	 * is caught without setting mResponse, so the caller gets whatever value the new
	 * NetComResponse started with.
	 */
	public NetComResponse getPayrollPeriods(int userId, int roleId, int companyId, int employeeId, int employeeGroupId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			SoapPrimitive result = call("GetPayrollPeriods", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetPayrollPeriods(mContext, retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Uses the same parser as getPayrollPeriods, so both operations must return the same payload
	 * shape.
	 */
	public NetComResponse getPayrollPeriodsAdmin(int userId, int roleId, int companyId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			SoapPrimitive result = call("GetPayrollPeriodsAdmin", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetPayrollPeriods(mContext, retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * The result is parsed as an account hierarchy list.
	 */
	public NetComResponse getAccountStringsFromHierarchyByUser(int userId, int roleId, int companyId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			SoapPrimitive result = call("GetAccountStringsFromHierarchyByUser", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseAccountHierarchyList(retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * The id is sent as a string, unchanged. The reply is parsed only as a success flag.
	 */
	public NetComResponse updateSettingAccountHierarchyId(int userId, int roleId, int companyId, String id) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piId = new PropertyInfo();
			piId.setName("id");
			piId.setValue(id);
			props.add(piId);
			 
			SoapPrimitive result = call("UpdateSettingAccountHierarchyId", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseSuccess(retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * The result is parsed by parseGetAttestEmployeeDays, the same parser used by
	 * getAttestEmployeeDaysAdmin.
	 */
	public NetComResponse getAttestEmployeeItems(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, int timePeriodId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			PropertyInfo piTimePeriodId = new PropertyInfo();
			piTimePeriodId.setName("timePeriodId");
			piTimePeriodId.setValue(timePeriodId);
			props.add(piTimePeriodId);
			 
			SoapPrimitive result = call("GetAttestEmployeeItems", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetAttestEmployeeDays(mContext, retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Admin variant scoped by a date range and filterAccountIds rather than a group and a time
	 * period. filterAccountIds is sent unchanged as a string. The reply shares its parser with
	 * getAttestEmployeeItems.
	 */
	public NetComResponse getAttestEmployeeDaysAdmin(Context context,
			int userId,
			int roleId,
			int companyId,
			int employeeId,
			String dateFrom,
			String dateTo,
			String filterAccountIds) {
		
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piDateFrom = new PropertyInfo();
			piDateFrom.setName("dateFrom");
			piDateFrom.setValue(DateUtil.dateFromDateStr(context, dateFrom));
			props.add(piDateFrom);
			 
			PropertyInfo piDateTo = new PropertyInfo();
			piDateTo.setName("dateTo");
			piDateTo.setValue(DateUtil.dateFromDateStr(context, dateTo));
			props.add(piDateTo);
			 
			PropertyInfo piFilterAccountIds = new PropertyInfo();
			piFilterAccountIds.setName("filterAccountIds");
			piFilterAccountIds.setValue(filterAccountIds);
			props.add(piFilterAccountIds);
			 
			SoapPrimitive result = call("GetAttestEmployeeDaysAdmin", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetAttestEmployeeDays(mContext, retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Unlike the other date arguments, the day here is sent as a date-time via
	 * dateTimeFromDateStr.
	 */
	public NetComResponse getDayView(Context context, int userId, int roleId, int companyId, int employeeId, int employeeGroupId, int schedulePeriodId, String date) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			PropertyInfo piSchedulePeriodId = new PropertyInfo();
			piSchedulePeriodId.setName("schedulePeriodId");
			piSchedulePeriodId.setValue(schedulePeriodId);
			props.add(piSchedulePeriodId);
			 
			PropertyInfo piDate = new PropertyInfo();
			piDate.setName("date");
			// Converted with dateTimeFromDateStr, so the time part of the string is included.
			piDate.setValue(DateUtil.dateTimeFromDateStr(context, date));
			props.add(piDate);
			 
			SoapPrimitive result = call("GetDayView", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetDayView(mContext, retVal, result);
			} else {
				if (shouldHandleStatusCode()) {
					retVal = handleStatusCode(retVal);
				} else if (stopExecution) {
					retVal.mResponse = NetComEnum.SESSION_OUT;
				} else {
					retVal.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Fetches the deviation causes for an employee and group. It uses the same null-result
	 * fallback order as the other calls.
	 */
	public NetComResponse getDeviationCauses(int userId, int roleId, int companyId, int employeeId, int employeeGroupId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			SoapPrimitive result = call("GetDeviationCauses", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetDeviationCauses(retVal, result);
			} else {
				if (shouldHandleStatusCode()) {
					retVal = handleStatusCode(retVal);
				} else if (stopExecution) {
					retVal.mResponse = NetComEnum.SESSION_OUT;
				} else {
					retVal.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * The old and new start times are sent as date-times and the day as a date only, so the three
	 * strings must be in the formats the two DateUtil converters accept. Both the old and new
	 * deviation cause ids are sent so the server receives the value before and after the change.
	 */
	public NetComResponse saveStartTime(Context context, 
			int userId,
			int roleId,
			int companyId,
			String oldStartTime,
			String newStartTime,
			String date,
			int schedulePeriodId,
			int oldDeviationCauseId,
			int newDeviationCauseId,
			int timeBlockId,
			int employeeId,
			int employeeGroupId,
			String comment,
			int employeeChildId) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			 
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			 
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piOldStartTime = new PropertyInfo();
			piOldStartTime.setName("oldStartTime");
			// Old and new values are both converted the same way so the server compares like with
			// like.
			piOldStartTime.setValue(DateUtil.dateTimeFromDateStr(context, oldStartTime));
			props.add(piOldStartTime);
			 
			PropertyInfo piNewStartTime = new PropertyInfo();
			piNewStartTime.setName("newStartTime");
			piNewStartTime.setValue(DateUtil.dateTimeFromDateStr(context, newStartTime));
			props.add(piNewStartTime);
			 
			PropertyInfo piDate = new PropertyInfo();
			piDate.setName("date");
			piDate.setValue(DateUtil.dateFromDateStr(context, date));
			props.add(piDate);
			 
			PropertyInfo piSchedulePeriodId = new PropertyInfo();
			piSchedulePeriodId.setName("schedulePeriodId");
			piSchedulePeriodId.setValue(schedulePeriodId);
			props.add(piSchedulePeriodId);
			 
			PropertyInfo piOldDeviationCauseId = new PropertyInfo();
			piOldDeviationCauseId.setName("oldDeviationCauseId");
			piOldDeviationCauseId.setValue(oldDeviationCauseId);
			props.add(piOldDeviationCauseId);
			 
			PropertyInfo piNewDeviationCauseId = new PropertyInfo();
			piNewDeviationCauseId.setName("newDeviationCauseId");
			piNewDeviationCauseId.setValue(newDeviationCauseId);
			props.add(piNewDeviationCauseId);
			 
			PropertyInfo piTimeBlockId = new PropertyInfo();
			piTimeBlockId.setName("timeBlockId");
			piTimeBlockId.setValue(timeBlockId);
			props.add(piTimeBlockId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			PropertyInfo piComment = new PropertyInfo();
			piComment.setName("comment");
			piComment.setValue(comment);
			props.add(piComment);
			 
			PropertyInfo piEmployeeChildId = new PropertyInfo();
			piEmployeeChildId.setName("employeeChildId");
			piEmployeeChildId.setValue(employeeChildId);
			props.add(piEmployeeChildId);
			 
			// The reply is parsed as an action result rather than a data payload.
			SoapPrimitive result = call("SaveStartTime", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseActionResult(retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Mirror of saveStartTime with stop times. The property names and order are the same apart
	 * from oldStopTime and newStopTime.
	 */
	public NetComResponse saveStopTime(Context context, 
			int userId,
			int roleId,
			int companyId,
			String oldStopTime,
			String newStopTime,
			String date,
			int schedulePeriodId,
			int oldDeviationCauseId,
			int newDeviationCauseId,
			int timeBlockId,
			int employeeId,
			int employeeGroupId,
			String comment,
			int employeeChildId) {
		NetComResponse retVal = new NetComResponse();
		try {
			// Build Soap call
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			 
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			 
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piOldStopTime = new PropertyInfo();
			piOldStopTime.setName("oldStopTime");
			piOldStopTime.setValue(DateUtil.dateTimeFromDateStr(context, oldStopTime));
			props.add(piOldStopTime);
			 
			PropertyInfo piNewStopTime = new PropertyInfo();
			piNewStopTime.setName("newStopTime");
			piNewStopTime.setValue(DateUtil.dateTimeFromDateStr(context, newStopTime));
			props.add(piNewStopTime);
			 
			PropertyInfo piDate = new PropertyInfo();
			piDate.setName("date");
			piDate.setValue(DateUtil.dateFromDateStr(context, date));
			props.add(piDate);
			 
			PropertyInfo piSchedulePeriodId = new PropertyInfo();
			piSchedulePeriodId.setName("schedulePeriodId");
			piSchedulePeriodId.setValue(schedulePeriodId);
			props.add(piSchedulePeriodId);
			 
			PropertyInfo piOldDeviationCauseId = new PropertyInfo();
			piOldDeviationCauseId.setName("oldDeviationCauseId");
			piOldDeviationCauseId.setValue(oldDeviationCauseId);
			props.add(piOldDeviationCauseId);
			 
			PropertyInfo piNewDeviationCauseId = new PropertyInfo();
			piNewDeviationCauseId.setName("newDeviationCauseId");
			piNewDeviationCauseId.setValue(newDeviationCauseId);
			props.add(piNewDeviationCauseId);
			 
			PropertyInfo piTimeBlockId = new PropertyInfo();
			piTimeBlockId.setName("timeBlockId");
			piTimeBlockId.setValue(timeBlockId);
			props.add(piTimeBlockId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			PropertyInfo piComment = new PropertyInfo();
			piComment.setName("comment");
			piComment.setValue(comment);
			props.add(piComment);
			 
			PropertyInfo piEmployeeChildId = new PropertyInfo();
			piEmployeeChildId.setName("employeeChildId");
			piEmployeeChildId.setValue(employeeChildId);
			props.add(piEmployeeChildId);
			 
			SoapPrimitive result = call("SaveStopTime", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseActionResult(retVal, result);
			} else if (shouldHandleStatusCode()) {
				retVal = handleStatusCode(retVal);
			} else if (stopExecution) {
				retVal.mResponse = NetComEnum.SESSION_OUT;
			} else {
				retVal.mResponse = NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {}
		return retVal;
	}
	/**
	 * Same parameters as getDayView, but the day is sent with dateFromDateStr, which sends only
	 * the date part.
	 */
	public NetComResponse getBreaks(Context context, int userId, int roleId, int companyId, int employeeId, int employeeGroupId, int schedulePeriodId, String date) {
		NetComResponse retVal = new NetComResponse();
		try {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();
			 
			PropertyInfo piUserId = new PropertyInfo();
			piUserId.setName("userId");
			piUserId.setValue(userId);
			props.add(piUserId);
			
			PropertyInfo piRoleId = new PropertyInfo();
			piRoleId.setName("roleId");
			piRoleId.setValue(roleId);
			props.add(piRoleId);
			
			PropertyInfo piCompanyId = new PropertyInfo();
			piCompanyId.setName("companyId");
			piCompanyId.setValue(companyId);
			props.add(piCompanyId);
			 
			PropertyInfo piEmployeeId = new PropertyInfo();
			piEmployeeId.setName("employeeId");
			piEmployeeId.setValue(employeeId);
			props.add(piEmployeeId);
			 
			PropertyInfo piEmployeeGroupId = new PropertyInfo();
			piEmployeeGroupId.setName("employeeGroupId");
			piEmployeeGroupId.setValue(employeeGroupId);
			props.add(piEmployeeGroupId);
			 
			PropertyInfo piSchedulePeriodId = new PropertyInfo();
			piSchedulePeriodId.setName("schedulePeriodId");
			piSchedulePeriodId.setValue(schedulePeriodId);
			props.add(piSchedulePeriodId);
			 
			PropertyInfo piDate = new PropertyInfo();
			piDate.setName("date");
			piDate.setValue(DateUtil.dateFromDateStr(context, date));
			props.add(piDate);
			 
			SoapPrimitive result = call("GetBreaks", props);
			if (result != null) {
				NetComParser parser = new NetComParser();
				retVal = parser.parseGetBreaks(retVal, result);
			} else {
				if (shouldHandleStatusCode()) {
					retVal = handleStatusCode(retVal);
				} else if (stopExecution) {
					retVal.mResponse = NetComEnum.SESSION_OUT;
				} else {
					retVal.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {}
		return retVal;
	}
	
}

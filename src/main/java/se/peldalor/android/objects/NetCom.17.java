package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.utils.DateUtil;

/**
 * Wraps the SOAP calls: each public method builds a named parameter list, sends it through call()
 * and maps the reply, or its absence, onto a NetComResponse.
 */
public class NetCom {

	Context mContext;

	/**
	 * When set, a call that returns no reply and no status code to handle is reported as
	 * SESSION_OUT instead of FAILURE_NETWORK.
	 */
	boolean stopExecution = false;

	/**
	 * Sent unchanged as "cultureCode" with the schedule planning requests; a null here goes out as
	 * a null value.
	 */
	private String mCultureCode;

	/**
	 * Fetches shift types for the admin view, filtered by the account and shift type id strings.
	 * The strings are passed through as given, so their format is whatever the server expects.
	 */
	public NetComResponse getSchedulePlanningShiftTypesAdmin(int userId, int roleId, int companyId, String idsAccounts, String idsShiftTypes) {
		// Returned as is if anything below throws, because the catch ignores every exception and
		// leaves this default response untouched.
		NetComResponse result = new NetComResponse();
        SoapPrimitive res = null;
        NetComParser vParser;

		try {
			// The name of each PropertyInfo must match the server method's parameter name exactly;
			// the value is sent as given.
			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(userId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(roleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(companyId);
			vPropInfo.add(propInfo_companyId);

				// Always true here; callers cannot turn secondary categories off.
				PropertyInfo propInfo_includeSecondaryCategories = new PropertyInfo();
				propInfo_includeSecondaryCategories.setName("includeSecondaryCategories");
				propInfo_includeSecondaryCategories.setValue(true);
				vPropInfo.add(propInfo_includeSecondaryCategories);

			// Fixed at 1 for every schedule planning request in this class.
			PropertyInfo propInfo_type = new PropertyInfo();
			propInfo_type.setName("type");
			propInfo_type.setValue(1);
			vPropInfo.add(propInfo_type);

			PropertyInfo propInfo_cultureCode = new PropertyInfo();
			propInfo_cultureCode.setName("cultureCode");
			propInfo_cultureCode.setValue(mCultureCode);
			vPropInfo.add(propInfo_cultureCode);

				// The variable name says Utc, but the parameter sent is "version" with the fixed
				// value "32.0".
				PropertyInfo propInfo_Utc = new PropertyInfo();
				propInfo_Utc.setName("version");
				propInfo_Utc.setValue("32.0");
				vPropInfo.add(propInfo_Utc);
			PropertyInfo propInfo_accountIds = new PropertyInfo();
			propInfo_accountIds.setName("accountIdsStr");
            propInfo_accountIds.setValue(idsAccounts);
			vPropInfo.add(propInfo_accountIds);

			PropertyInfo propInfo_employeeIds = new PropertyInfo();
			propInfo_employeeIds.setName("shiftTypeIdsStr");
            propInfo_employeeIds.setValue(idsShiftTypes);
			vPropInfo.add(propInfo_employeeIds);

            // A null reply means no usable SOAP result came back; the branches below tell the
            // possible causes apart.
            res = call("GetSchedulePlanningShiftTypesAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseGetSchedulePlanningShiftTypesAdmin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

		return result;
	}

	/**
	 * Non-admin variant: sends a single employeeId and no account ids, but keeps the other
	 * parameters of the admin call.
	 */
	public NetComResponse getSchedulePlanningShiftTypes(int userId, int roleId, int companyId, int employeeId, String idsShiftTypes) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(userId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(roleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(companyId);
			vPropInfo.add(propInfo_companyId);

			PropertyInfo propInfo_employeeId = new PropertyInfo();
			propInfo_employeeId.setName("employeeId");
			propInfo_employeeId.setValue(employeeId);
			vPropInfo.add(propInfo_employeeId);

				PropertyInfo propInfo_includeSecondaryCategories = new PropertyInfo();
				propInfo_includeSecondaryCategories.setName("includeSecondaryCategories");
				propInfo_includeSecondaryCategories.setValue(true);
				vPropInfo.add(propInfo_includeSecondaryCategories);

			PropertyInfo propInfo_type = new PropertyInfo();
			propInfo_type.setName("type");
			propInfo_type.setValue(1);
			vPropInfo.add(propInfo_type);

			PropertyInfo propInfo_cultureCode = new PropertyInfo();
			propInfo_cultureCode.setName("cultureCode");
			propInfo_cultureCode.setValue(mCultureCode);
			vPropInfo.add(propInfo_cultureCode);

				PropertyInfo propInfo_Utc = new PropertyInfo();
				propInfo_Utc.setName("version");
				propInfo_Utc.setValue("32.0");
				vPropInfo.add(propInfo_Utc);

			PropertyInfo propInfo_employeeIds = new PropertyInfo();
			propInfo_employeeIds.setName("shiftTypeIdsStr");
            propInfo_employeeIds.setValue(idsShiftTypes);
			vPropInfo.add(propInfo_employeeIds);

            res = call("GetSchedulePlanningShiftTypes", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // Uses the admin parser, so the replies of both methods must keep the same layout.
                result = vParser.parseGetSchedulePlanningShiftTypesAdmin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

		return result;
	}

	/**
	 * Unlike the other schedule planning calls, this one sends no "version" parameter.
	 */
	public NetComResponse getSchedulePlanningEmployeesAdmin(int userId, int roleId, int companyId, String accountIdsStr, String employeeIdsStr) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(userId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(roleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(companyId);
			vPropInfo.add(propInfo_companyId);

				PropertyInfo propInfo_includeSecondaryCategories = new PropertyInfo();
				propInfo_includeSecondaryCategories.setName("includeSecondaryCategories");
				propInfo_includeSecondaryCategories.setValue(true);
				vPropInfo.add(propInfo_includeSecondaryCategories);

			PropertyInfo propInfo_accountIds = new PropertyInfo();
			propInfo_accountIds.setName("accountIdsStr");
            propInfo_accountIds.setValue(accountIdsStr);
			vPropInfo.add(propInfo_accountIds);

			PropertyInfo propInfo_employeeIds = new PropertyInfo();
			propInfo_employeeIds.setName("employeeIdsStr");
            propInfo_employeeIds.setValue(employeeIdsStr);
			vPropInfo.add(propInfo_employeeIds);

			PropertyInfo propInfo_type = new PropertyInfo();
			propInfo_type.setName("type");
			propInfo_type.setValue(1);
			vPropInfo.add(propInfo_type);

			PropertyInfo propInfo_cultureCode = new PropertyInfo();
			propInfo_cultureCode.setName("cultureCode");
			propInfo_cultureCode.setValue(mCultureCode);
			vPropInfo.add(propInfo_cultureCode);

            // Takes the same null-reply chain as the shift type calls: status code first, then
            // SESSION_OUT, then FAILURE_NETWORK.
            res = call("GetSchedulePlanningEmployeesAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseGetSchedulePlanningEmployeesAdmin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

		return result;
	}

	/**
	 * Non-admin employee list for one employeeId, optionally narrowed by idsEmployees.
	 */
	public NetComResponse getSchedulePlanningEmployees(int userId, int roleId, int companyId, int employeeId, String idsEmployees) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
            Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(userId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(roleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(companyId);
			vPropInfo.add(propInfo_companyId);

				PropertyInfo propInfo_includeSecondaryCategories = new PropertyInfo();
				propInfo_includeSecondaryCategories.setName("includeSecondaryCategories");
				propInfo_includeSecondaryCategories.setValue(true);
				vPropInfo.add(propInfo_includeSecondaryCategories);

			PropertyInfo propInfo_employeeId = new PropertyInfo();
			propInfo_employeeId.setName("employeeId");
			propInfo_employeeId.setValue(employeeId);
			vPropInfo.add(propInfo_employeeId);

			PropertyInfo propInfo_employeeIds = new PropertyInfo();
			propInfo_employeeIds.setName("employeeIdsStr");
            propInfo_employeeIds.setValue(idsEmployees);
			vPropInfo.add(propInfo_employeeIds);

			PropertyInfo propInfo_type = new PropertyInfo();
			propInfo_type.setName("type");
			propInfo_type.setValue(1);
			vPropInfo.add(propInfo_type);

			PropertyInfo propInfo_cultureCode = new PropertyInfo();
			propInfo_cultureCode.setName("cultureCode");
			propInfo_cultureCode.setValue(mCultureCode);
			vPropInfo.add(propInfo_cultureCode);

				PropertyInfo propInfo_Utc = new PropertyInfo();
				propInfo_Utc.setName("version");
				propInfo_Utc.setValue("32.0");
				vPropInfo.add(propInfo_Utc);

            res = call("GetSchedulePlanningEmployees", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // Shares the admin parser with getSchedulePlanningEmployeesAdmin, so both replies
                // must keep the same layout.
                result = vParser.parseGetSchedulePlanningEmployeesAdmin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

		return result;
	}

	/**
	 * Looks up employees who can take a shift. User, role and company come from the Data singleton
	 * rather than from parameters, so a user must be loaded there before this is called.
	 */
	public NetComResponse getAvailableEmployeesNew(Context context, int shiftId, boolean filterOnShiftType, boolean filterOnAvailability, boolean filterOnSkills, boolean filterOnWorkRules, boolean shiftRequest, boolean assignEmployee, ShiftAssignOrSend shiftAssignOrSend, boolean absenceRequest, String startTime, String stopTime) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			// Throws if Data holds no user; the exception is swallowed and the default response is
			// returned.
			propInfo_userId.setValue(Data.getInstance().mUser.mUserId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(Data.getInstance().mUser.mRoleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(Data.getInstance().mUser.mCompanyId);
			vPropInfo.add(propInfo_companyId);

			PropertyInfo propInfo_shiftId = new PropertyInfo();
			propInfo_shiftId.setName("shiftId");
			propInfo_shiftId.setValue(shiftId);
			vPropInfo.add(propInfo_shiftId);

			PropertyInfo propInfo_filterOnShiftType = new PropertyInfo();
			propInfo_filterOnShiftType.setName("filterOnShiftType");
			propInfo_filterOnShiftType.setValue(filterOnShiftType);
			vPropInfo.add(propInfo_filterOnShiftType);

			PropertyInfo propInfo_filterOnAvailability = new PropertyInfo();
			propInfo_filterOnAvailability.setName("filterOnAvailability");
			propInfo_filterOnAvailability.setValue(filterOnAvailability);
			vPropInfo.add(propInfo_filterOnAvailability);

			PropertyInfo propInfo_filterOnSkills = new PropertyInfo();
			propInfo_filterOnSkills.setName("filterOnSkills");
			propInfo_filterOnSkills.setValue(filterOnSkills);
			vPropInfo.add(propInfo_filterOnSkills);

			PropertyInfo propInfo_filterOnWorkRules = new PropertyInfo();
			propInfo_filterOnWorkRules.setName("filterOnWorkRules");
			propInfo_filterOnWorkRules.setValue(filterOnWorkRules);
			vPropInfo.add(propInfo_filterOnWorkRules);

			PropertyInfo propInfo_shiftRequest = new PropertyInfo();
			propInfo_shiftRequest.setName("shiftRequest");
			propInfo_shiftRequest.setValue(shiftRequest);
			vPropInfo.add(propInfo_shiftRequest);

			PropertyInfo propInfo_assignEmployee = new PropertyInfo();
			propInfo_assignEmployee.setName("assignEmployee");
			propInfo_assignEmployee.setValue(assignEmployee);
			vPropInfo.add(propInfo_assignEmployee);

			PropertyInfo propInfo_absenceRequest = new PropertyInfo();
			propInfo_absenceRequest.setName("absenceRequest");
			propInfo_absenceRequest.setValue(absenceRequest);
			vPropInfo.add(propInfo_absenceRequest);

			// The absence window is sent only for absence requests. Otherwise startTime and
			// stopTime are ignored and never parsed.
			if (absenceRequest) {
				PropertyInfo propInfo_absenceStartTime = new PropertyInfo();
				propInfo_absenceStartTime.setName("absenceStartTime");
                // The string is converted through DateUtil with the given context first. A parse
                // failure that throws ends the method with the default response.
                propInfo_absenceStartTime.setValue(DateUtil.dateFromDateStr(context, startTime));
				vPropInfo.add(propInfo_absenceStartTime);

				PropertyInfo propInfo_absenceStopTime = new PropertyInfo();
				propInfo_absenceStopTime.setName("absenceStopTime");
                propInfo_absenceStopTime.setValue(DateUtil.dateFromDateStr(context, stopTime));
				vPropInfo.add(propInfo_absenceStopTime);
			}

            res = call("GetAvailableEmployeesNew", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // shiftAssignOrSend goes to the parser, so it affects how the reply is read, not
                // what is sent.
                result = vParser.parseGetAvailableEmployeesNew(result, res, shiftAssignOrSend);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }

        } catch (Exception ignored) {
        }

		return result;
	}
	
	/**
	 * Same server method as getAvailableEmployeesNew, sent with every filter and the shift and
	 * assign flags set to false. The absence times are always sent, as raw strings without
	 * DateUtil conversion, whatever pIsAbsenceRequest says.
	 */
	public NetComResponse getAvailableEmployeesNewAbsence(int pShiftId, boolean filterOnShiftType, boolean filterOnAvailability, boolean filterOnSkills, boolean filterOnWorkRules, boolean pIsAbsenceRequest, String pStartTime, String pStopTime, ShiftAssignOrSend shiftAssignOrSend) {
		
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(Data.getInstance().mUser.mUserId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(Data.getInstance().mUser.mRoleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(Data.getInstance().mUser.mCompanyId);
			vPropInfo.add(propInfo_companyId);
			
			PropertyInfo propInfo_absenceRequest = new PropertyInfo();
			propInfo_absenceRequest.setName("absenceRequest");
			propInfo_absenceRequest.setValue(pIsAbsenceRequest);
			vPropInfo.add(propInfo_absenceRequest);

			// Passed through unchanged, so the caller must supply the format the server accepts.
			PropertyInfo propInfo_absenceStartTime = new PropertyInfo();
			propInfo_absenceStartTime.setName("absenceStartTime");
            propInfo_absenceStartTime.setValue(pStartTime);
			vPropInfo.add(propInfo_absenceStartTime);

			PropertyInfo propInfo_absenceStopTime = new PropertyInfo();
			propInfo_absenceStopTime.setName("absenceStopTime");
            propInfo_absenceStopTime.setValue(pStopTime);
			vPropInfo.add(propInfo_absenceStopTime);

			PropertyInfo propInfo_shiftId = new PropertyInfo();
			propInfo_shiftId.setName("shiftId");
			propInfo_shiftId.setValue(pShiftId);
			vPropInfo.add(propInfo_shiftId);

			// Filters are fixed at false here; the filter arguments of this method are not sent.
			PropertyInfo propInfo_filterOnShiftType = new PropertyInfo();
			propInfo_filterOnShiftType.setName("filterOnShiftType");
			propInfo_filterOnShiftType.setValue(false);
			vPropInfo.add(propInfo_filterOnShiftType);

			PropertyInfo propInfo_filterOnAvailability = new PropertyInfo();
			propInfo_filterOnAvailability.setName("filterOnAvailability");
			propInfo_filterOnAvailability.setValue(false);
			vPropInfo.add(propInfo_filterOnAvailability);

			PropertyInfo propInfo_filterOnSkills = new PropertyInfo();
			propInfo_filterOnSkills.setName("filterOnSkills");
			propInfo_filterOnSkills.setValue(false);
			vPropInfo.add(propInfo_filterOnSkills);

			PropertyInfo propInfo_filterOnWorkRules = new PropertyInfo();
			propInfo_filterOnWorkRules.setName("filterOnWorkRules");
			propInfo_filterOnWorkRules.setValue(false);
			vPropInfo.add(propInfo_filterOnWorkRules);
			
			PropertyInfo propInfo_shiftRequest = new PropertyInfo();
			propInfo_shiftRequest.setName("shiftRequest");
			propInfo_shiftRequest.setValue(false);
			vPropInfo.add(propInfo_shiftRequest);
			
			PropertyInfo propInfo_assignEmployee = new PropertyInfo();
			propInfo_assignEmployee.setName("assignEmployee");
			propInfo_assignEmployee.setValue(false);
			vPropInfo.add(propInfo_assignEmployee);

            // Calls "GetAvailableEmployeesNew" with the same parser as the shift version, so both
            // parameter sets must yield the same reply layout.
            res = call("GetAvailableEmployeesNew", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseGetAvailableEmployeesNew(result, res, shiftAssignOrSend);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception ignored) {

        }

		return result;
	}

	/**
	 * request: GetProductStockInfo
	 */
	public NetComResponse GetProductStockInfo(int userId, int roleId, int companyId, int productId) {

		// The default response is returned if the call throws.
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {

			Vector<PropertyInfo> vPropInfo = new Vector<>();
			PropertyInfo propInfo_userId = new PropertyInfo();
			propInfo_userId.setName("userId");
			propInfo_userId.setValue(userId);
			vPropInfo.add(propInfo_userId);

			PropertyInfo propInfo_roleId = new PropertyInfo();
			propInfo_roleId.setName("roleId");
			propInfo_roleId.setValue(roleId);
			vPropInfo.add(propInfo_roleId);

			PropertyInfo propInfo_companyId = new PropertyInfo();
			propInfo_companyId.setName("companyId");
			propInfo_companyId.setValue(companyId);
			vPropInfo.add(propInfo_companyId);
			
			PropertyInfo propInfo_productId = new PropertyInfo();
			propInfo_productId.setName("productId");
			propInfo_productId.setValue(productId);
			vPropInfo.add(propInfo_productId);

            res = call("GetProductStockInfo", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseGetProductStockInfo(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception ignored) {
		}

		return result;
	}

	/**
	 * Sends an empty parameter list, so anything that identifies the user must come from call()
	 * itself.
	 */
	public NetComResponse loginNew() {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		try {
			Vector<PropertyInfo> vPropInfo = new Vector<>();

            res = call("LoginNew", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // parseLogin fills the result; the null-reply handling is the same as in the other
                // calls.
                result = vParser.parseLogin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else if(stopExecution) {
                result.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }

        } catch (Exception ignored) {
		}

		return result;
	}

	/**
	 * The parameter list is built outside the try. Only the call and the parsing are covered by
	 * the ignored catch.
	 */
	public NetComResponse getAbsenceRequestsAdmin(int userId, int roleId, int companyId, boolean includeDefinitive) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;

		Vector<PropertyInfo> vPropInfo = new Vector<>();
		PropertyInfo propInfo_userId = new PropertyInfo();
		propInfo_userId.setName("userId");
		propInfo_userId.setValue(userId);
		vPropInfo.add(propInfo_userId);

		PropertyInfo propInfo_roleId = new PropertyInfo();
		propInfo_roleId.setName("roleId");
		propInfo_roleId.setValue(roleId);
		vPropInfo.add(propInfo_roleId);

		PropertyInfo propInfo_companyId = new PropertyInfo();
		propInfo_companyId.setName("companyId");
		propInfo_companyId.setValue(companyId);
		vPropInfo.add(propInfo_companyId);

		PropertyInfo propInfo_includeDef = new PropertyInfo();
		propInfo_includeDef.setName("includeDefinitive");
		propInfo_includeDef.setValue(includeDefinitive);
		vPropInfo.add(propInfo_includeDef);

		try {
            res = call("GetAbsenceRequestsAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // The parser gets mContext, so mContext must be set before absence requests are
                // parsed.
                result = vParser.parseGetAbsenceRequestsAdmin(mContext, result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }

        } catch (Exception ignored) {
		}

		return result;
	}

	/**
	 * Loads one absence request by its id, which is sent as "absenceRequestId".
	 */
	public NetComResponse getAbsenceRequestAdmin(int userId, int roleId, int companyId, int id) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;
		Vector<PropertyInfo> vPropInfo = new Vector<>();

		PropertyInfo propInfo_userId = new PropertyInfo();
		propInfo_userId.setName("userId");
		propInfo_userId.setValue(userId);
		vPropInfo.add(propInfo_userId);

		PropertyInfo propInfo_roleId = new PropertyInfo();
		propInfo_roleId.setName("roleId");
		propInfo_roleId.setValue(roleId);
		vPropInfo.add(propInfo_roleId);

		PropertyInfo propInfo_companyId = new PropertyInfo();
		propInfo_companyId.setName("companyId");
		propInfo_companyId.setValue(companyId);
		vPropInfo.add(propInfo_companyId);
		
		PropertyInfo propInfo_absenceRequestId = new PropertyInfo();
		propInfo_absenceRequestId.setName("absenceRequestId");
		propInfo_absenceRequestId.setValue(id);
		vPropInfo.add(propInfo_absenceRequestId);

		try {
            res = call("GetAbsenceRequestAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // This call also hands mContext to the parser.
                result = vParser.parseGetAbsenceRequestAdmin(mContext, result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }

        } catch (Exception ignored) {
		}
		return result;
	}

	/**
	 * addEmptyObject is sent under the server name "addSearchEmployee"; the names differ, but it
	 * is the same flag.
	 */
	public NetComResponse getReplaceWithEmployees(int userId, int roleId, int companyId, boolean addEmptyObject) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;
		Vector<PropertyInfo> vPropInfo = new Vector<>();

		PropertyInfo propInfo_userId = new PropertyInfo();
		propInfo_userId.setName("userId");
		propInfo_userId.setValue(userId);
		vPropInfo.add(propInfo_userId);

		PropertyInfo propInfo_roleId = new PropertyInfo();
		propInfo_roleId.setName("roleId");
		propInfo_roleId.setValue(roleId);
		vPropInfo.add(propInfo_roleId);

		PropertyInfo propInfo_companyId = new PropertyInfo();
		propInfo_companyId.setName("companyId");
		propInfo_companyId.setValue(companyId);
		vPropInfo.add(propInfo_companyId);
		
		PropertyInfo propInfo_addSearch = new PropertyInfo();
		propInfo_addSearch.setName("addSearchEmployee");
		propInfo_addSearch.setValue(addEmptyObject);
		vPropInfo.add(propInfo_addSearch);
		
		try {
            res = call("GetReplaceWithEmployees", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseGetReplaceWithEmployees(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
		} catch (Exception ignored) {

		}

		return result;
	}

	/**
	 * Validates the planning changes of an absence request without saving them. changedShifts is
	 * sent as one string under "shifts".
	 */
	public NetComResponse getValidateAbsenceRequestPlanningAdmin(int userId, int roleId, int companyId, int absenceRequestId, String changedShifts) {
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
        NetComParser vParser;
		Vector<PropertyInfo> vPropInfo = new Vector<>();

		PropertyInfo propInfo_userId = new PropertyInfo();
		propInfo_userId.setName("userId");
		propInfo_userId.setValue(userId);
		vPropInfo.add(propInfo_userId);

		PropertyInfo propInfo_roleId = new PropertyInfo();
		propInfo_roleId.setName("roleId");
		propInfo_roleId.setValue(roleId);
		vPropInfo.add(propInfo_roleId);

		PropertyInfo propInfo_companyId = new PropertyInfo();
		propInfo_companyId.setName("companyId");
		propInfo_companyId.setValue(companyId);
		vPropInfo.add(propInfo_companyId);

		PropertyInfo propInfo_absenceId = new PropertyInfo();
		propInfo_absenceId.setName("absenceRequestId");
		propInfo_absenceId.setValue(absenceRequestId);
		vPropInfo.add(propInfo_absenceId);

		PropertyInfo propInfo_shifts = new PropertyInfo();
		propInfo_shifts.setName("shifts");
        propInfo_shifts.setValue(changedShifts);
		vPropInfo.add(propInfo_shifts);

		try {
            res = call("ValidateAbsenceRequestPlanningAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                // The reply is read as a message box, so the result holds the server's validation
                // message rather than planning data.
                result = vParser.parseGetMessageBox(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
		} catch (Exception ignored) {

		}

		return result;
	}

	/**
	 * Saves the planning for an absence request. It takes the same shifts string as the validate
	 * call, plus a comment.
	 */
	public NetComResponse getSaveAbsenceRequestPlanningAdmin(int userId, int roleId, int companyId, int absenceRequestId, String changedShifts, String comment) {
		
		NetComResponse result = new NetComResponse();
		SoapPrimitive res = null;
		NetComParser vParser;
		Vector<PropertyInfo> vPropInfo = new Vector<>();

		PropertyInfo propInfo_userId = new PropertyInfo();
		propInfo_userId.setName("userId");
		propInfo_userId.setValue(userId);
		vPropInfo.add(propInfo_userId);

		PropertyInfo propInfo_roleId = new PropertyInfo();
		propInfo_roleId.setName("roleId");
		propInfo_roleId.setValue(roleId);
		vPropInfo.add(propInfo_roleId);

		PropertyInfo propInfo_companyId = new PropertyInfo();
		propInfo_companyId.setName("companyId");
		propInfo_companyId.setValue(companyId);
		vPropInfo.add(propInfo_companyId);

		PropertyInfo propInfo_absenceId = new PropertyInfo();
		propInfo_absenceId.setName("absenceRequestId");
		propInfo_absenceId.setValue(absenceRequestId);
		vPropInfo.add(propInfo_absenceId);

		PropertyInfo propInfo_shifts = new PropertyInfo();
		propInfo_shifts.setName("shifts");
        propInfo_shifts.setValue(changedShifts);
		vPropInfo.add(propInfo_shifts);

		PropertyInfo propInfo_comment = new PropertyInfo();
		propInfo_comment.setName("comment");
        propInfo_comment.setValue(comment);
		vPropInfo.add(propInfo_comment);

		try {
            // A null reply does not show whether the save reached the server; FAILURE_NETWORK only
            // means no reply was read.
            res = call("SaveAbsenceRequestPlanningAdmin", vPropInfo);
            if (res != null) {
                vParser = new NetComParser();
                result = vParser.parseSaveAbsenceRequestPlanningAdmin(result, res);
            } else if(shouldHandleStatusCode()) {
                result = handleStatusCode(result);
            } else {
                result.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
		} catch (Exception ignored) {

		}
		
		return result;
	}

}

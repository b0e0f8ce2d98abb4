package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.ShiftAssignOrSend;
import se.peldalor.android.utils.DateUtil;

/**
 * NetCom wraps each remote SOAP operation in one method. Each method builds a named parameter
 * list, sends it through call, and turns the reply into a NetComResponse. Every public method
 * returns a response object and never throws: any exception is caught and the response built so
 * far is returned unchanged.
 */
public class NetCom {

    /**
     * mContext is used for date parsing and by several parsers. It is not assigned in this class,
     * so methods that use it depend on it being set before they are called.
     */
    Context mContext;
    /**
     * This flag selects SESSION_OUT over FAILURE_NETWORK when a reply is missing. Not every method
     * checks it: getApprovalTypes, validateAbsenceRequestPolicy,
     * getDeviationCausesForTimeRegistration, getExtendedTimeRegistrationSettings,
     * getEmployeeFirstEligableTime and getAccountHierarchyAccountDims always report
     * FAILURE_NETWORK.
     */
    boolean stopExecution = false;

    /**
     * Fetches approval types for the given user, role and company. A missing reply never yields
     * SESSION_OUT here, whatever stopExecution holds.
     */
    public NetComResponse getApprovalTypes(int userId, int roleId, int companyId) {

        // The response is created before the try block. If anything below throws, this default
        // instance is what the caller receives.
        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            // call returns null when there is no usable reply. Null is the only signal that sends
            // control to the status code branch below.
            resSop = call("GetApprovalTypes", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetApprovalTypes(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    // Status code handling takes priority over the generic network failure. The
                    // handler returns the response to use, so its result replaces the local one.
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Requests employees for new shifts on one date. User, role and company are read from the
     * shared Data instance rather than passed in, so a user must be loaded before this is called.
     */
    public NetComResponse getCreateNewShiftsEmployeesNew(Context context, String date, String shiftIdsStr
            , boolean isAvailabilitySet, boolean isWorkRuleSet, boolean isSkillSet, boolean isEmpDontUseAvailabilitySet, ShiftAssignOrSend validateAndSapData) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            // This reads mUser without a null check. If no user is loaded, the exception is caught
            // below and the default response is returned.
            User_userId.setValue(Data.getInstance().mUser.mUserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(Data.getInstance().mUser.mRoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(Data.getInstance().mUser.mCompanyId);
            request.add(User_companyId);

            PropertyInfo Date = new PropertyInfo();
            Date.setName("date");
            // The date string is converted with the context passed in, not mContext. The string
            // must be in a form DateUtil.dateFromDateStr accepts; if the conversion throws, the
            // request is never sent.
            Date.setValue(DateUtil.dateFromDateStr(context, date));
            request.add(Date);

            PropertyInfo shiftIds = new PropertyInfo();
            shiftIds.setName("shifts");
            // shiftIdsStr is sent as one string under "shifts". The client does not split or
            // validate it.
            shiftIds.setValue(shiftIdsStr);
            request.add(shiftIds);

            // Each flag is sent under the wire name set on its own line. The Java variable names
            // do not match the wire names, so map the parameters by the setName strings, not by
            // the variable names.
            PropertyInfo ShiftTypeRbCb = new PropertyInfo();
            ShiftTypeRbCb.setName("filterOnShiftType");
            ShiftTypeRbCb.setValue(isAvailabilitySet);
            request.add(ShiftTypeRbCb);

            // The wire name "filterOnSkills" carries isWorkRuleSet. Keep the pairing in mind when
            // adding or reordering parameters.
            PropertyInfo SkillRbCb = new PropertyInfo();
            SkillRbCb.setName("filterOnSkills");
            SkillRbCb.setValue(isWorkRuleSet);
            request.add(SkillRbCb);

            // The wire name "filterOnWorkRules" carries isSkillSet.
            PropertyInfo WorkRuleRbCb = new PropertyInfo();
            WorkRuleRbCb.setName("filterOnWorkRules");
            WorkRuleRbCb.setValue(isSkillSet);
            request.add(WorkRuleRbCb);

            // The wire name "filterOnAvailability" carries isEmpDontUseAvailabilitySet.
            PropertyInfo DontUseAvailabilityRbCb = new PropertyInfo();
            DontUseAvailabilityRbCb.setName("filterOnAvailability");
            DontUseAvailabilityRbCb.setValue(isEmpDontUseAvailabilitySet);
            request.add(DontUseAvailabilityRbCb);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetCreateNewShiftsEmployeesNew", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetCreateNewShiftsEmployeesNew(netComResponse, resSop, validateAndSapData);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // stopExecution is only read here and never set in this class. When it is
                    // true, a null reply is reported as SESSION_OUT instead of FAILURE_NETWORK, so
                    // the caller can tell an ended session from a lost connection.
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Sends an answer for the mail identified by mailId, on behalf of the given user, role and
     * company.
     */
    public NetComResponse sendNeedsConfirmationAnswer(int userId, int roleId, int companyId, int mailId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            PropertyInfo MailId = new PropertyInfo();
            MailId.setName("mailId");
            MailId.setValue(mailId);
            request.add(MailId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("SendNeedsConfirmationAnswer", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseSendNeedsConfirmationAnswer(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // This uses the same SESSION_OUT versus FAILURE_NETWORK split as the shift
                    // query. It applies only when call returned null and shouldHandleStatusCode
                    // declined to handle it.
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Reads one employee's user settings. The reply is parsed with mContext, which must already be
     * set.
     */
    public NetComResponse GetEmployeeUserSettings(int UserId, int RoleId, int CompanyId, int EmployeeId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(UserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(RoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(CompanyId);
            request.add(User_companyId);

            PropertyInfo User_employeeId = new PropertyInfo();
            User_employeeId.setName("employeeId");
            User_employeeId.setValue(EmployeeId);
            request.add(User_employeeId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetEmployeeUserSettings", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetEmployeeUserSettings(netComResponse, resSop, mContext);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // When stopExecution is true, a missing reply is reported as SESSION_OUT.
                    // Otherwise it is reported as FAILURE_NETWORK. Status code handling still
                    // takes priority over both.
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Saves the extra-work preference, which is sent under the wire name "wantsExtraShifts".
     */
    public NetComResponse SaveEmployeeUserSettings(int UserId, int RoleId, int CompanyId, int EmployeeId
            , boolean wantsExtraWork) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(UserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(RoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(CompanyId);
            request.add(User_companyId);

            PropertyInfo User_employeeId = new PropertyInfo();
            User_employeeId.setName("employeeId");
            User_employeeId.setValue(EmployeeId);
            request.add(User_employeeId);

            PropertyInfo WantsExtraWork = new PropertyInfo();
            WantsExtraWork.setName("wantsExtraShifts");
            WantsExtraWork.setValue(wantsExtraWork);
            request.add(WantsExtraWork);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("SaveEmployeeUserSettings", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseSaveEmployeeUserSettings(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // This is the same fallback as the other settings call. SESSION_OUT is chosen
                    // only when stopExecution is true at the moment the reply is missing.
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Asks the server to check an absence request against policy. Both date-times are converted
     * with the context passed in before the request is built.
     */
    public NetComResponse validateAbsenceRequestPolicy(Context context, int userId, int roleId, int companyId, int employeeId
            , int employeeGroupId, int absenceRequestId, String dateTimeFrom, String dateTimeTo, int deviationCauseId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            PropertyInfo EmployeeId = new PropertyInfo();
            EmployeeId.setName("employeeId");
            EmployeeId.setValue(employeeId);
            request.add(EmployeeId);

            PropertyInfo EmployeeGroupId = new PropertyInfo();
            EmployeeGroupId.setName("employeeGroupId");
            EmployeeGroupId.setValue(employeeGroupId);
            request.add(EmployeeGroupId);

            PropertyInfo AbsenceRequestId = new PropertyInfo();
            AbsenceRequestId.setName("absenceRequestId");
            AbsenceRequestId.setValue(absenceRequestId);
            request.add(AbsenceRequestId);

            PropertyInfo DateFrom = new PropertyInfo();
            DateFrom.setName("dateFrom");
            // The from and to strings go through dateTimeFromDateStr, not dateFromDateStr, so they
            // keep their time part. This method does not check that from comes before to.
            DateFrom.setValue(DateUtil.dateTimeFromDateStr(context, dateTimeFrom));
            request.add(DateFrom);

            PropertyInfo DateTo = new PropertyInfo();
            DateTo.setName("dateTo");
            DateTo.setValue(DateUtil.dateTimeFromDateStr(context, dateTimeTo));
            request.add(DateTo);

            PropertyInfo DeviationCauseId = new PropertyInfo();
            DeviationCauseId.setName("deviationCauseId");
            DeviationCauseId.setValue(deviationCauseId);
            request.add(DeviationCauseId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("ValidateAbsenceRequestPolicy", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseValidateAbsenceRequestPolicy(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Fetches deviation causes for time registration. A missing reply is always reported as
     * FAILURE_NETWORK here.
     */
    public NetComResponse getDeviationCausesForTimeRegistration(int userId, int roleId, int companyId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetDeviationCausesForTimeRegistration", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetDeviationCausesForTimeRegistration(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * The Java name differs from the remote operation, which is
     * GetProjectUseExtendedTimeRegistrationSetting. Search by the remote name when tracing server
     * behaviour.
     */
    public NetComResponse getExtendedTimeRegistrationSettings(int userId, int roleId, int companyId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetProjectUseExtendedTimeRegistrationSetting", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetProjectUseExtendedTimeRegistrationSetting(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Finds the employee's first eligible time on a date. The date is converted with mContext, not
     * with a parameter, so mContext must be set first.
     */
    public NetComResponse getEmployeeFirstEligableTime(int userId, int roleId, int companyId, int employeeId, String date) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            PropertyInfo EmployeeId = new PropertyInfo();
            EmployeeId.setName("employeeId");
            EmployeeId.setValue(employeeId);
            request.add(EmployeeId);

            PropertyInfo DateFrom = new PropertyInfo();
            DateFrom.setName("date");
            DateFrom.setValue(DateUtil.dateFromDateStr(mContext, date));
            request.add(DateFrom);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetEmployeeFirstEligableTime", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetEmployeeFirstEligableTime(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Fetches one project time block by order and block id. The identity fields come from the
     * shared Data instance.
     */
    public NetComResponse getProjectTimeBlock(int orderId, int projectTimeBlockId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(Data.getInstance().mUser.mUserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(Data.getInstance().mUser.mRoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(Data.getInstance().mUser.mCompanyId);
            request.add(User_companyId);

            PropertyInfo OrderId = new PropertyInfo();
            OrderId.setName("orderId");
            OrderId.setValue(orderId);
            request.add(OrderId);

            PropertyInfo ProjectTimeBlockId = new PropertyInfo();
            ProjectTimeBlockId.setName("projectTimeBlockId");
            ProjectTimeBlockId.setValue(projectTimeBlockId);
            request.add(ProjectTimeBlockId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetProjectTimeBlock", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetProjectTimeBlock(mContext, netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Fetches all project time blocks for one order, for the user held in the shared Data
     * instance.
     */
    public NetComResponse getProjectTimeBlocksForOrder(int orderId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(Data.getInstance().mUser.mUserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(Data.getInstance().mUser.mRoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(Data.getInstance().mUser.mCompanyId);
            request.add(User_companyId);

            PropertyInfo OrderId = new PropertyInfo();
            OrderId.setName("orderId");
            OrderId.setValue(orderId);
            request.add(OrderId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetProjectTimeBlocksForOrder", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetProjectTimeBlocksForOrder(mContext, netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Fetches blocks for an order within a time range. Both bounds go through dateFromDateStr, so
     * only the date part is sent, as with the other date fields in this class.
     */
    public NetComResponse getProjectTimeBlocks(Context context, int orderId, String fromTime, String toTime) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(Data.getInstance().mUser.mUserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(Data.getInstance().mUser.mRoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(Data.getInstance().mUser.mCompanyId);
            request.add(User_companyId);

            PropertyInfo OrderId = new PropertyInfo();
            OrderId.setName("orderId");
            OrderId.setValue(orderId);
            request.add(OrderId);

            PropertyInfo FromTime = new PropertyInfo();
            FromTime.setName("fromTime");
            FromTime.setValue(DateUtil.dateFromDateStr(context, fromTime));
            request.add(FromTime);

            PropertyInfo ToTime = new PropertyInfo();
            ToTime.setName("toTime");
            ToTime.setValue(DateUtil.dateFromDateStr(context, toTime));
            request.add(ToTime);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            // The reply is parsed with parseGetProjectTimeBlocksForOrder. The result therefore has
            // the same shape as getProjectTimeBlocksForOrder, and changes to that parser affect
            // both methods.
            resSop = call("GetProjectTimeBlocks", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetProjectTimeBlocksForOrder(mContext, netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

    /**
     * Fetches the last project time block on a date. The parameter order differs from the wire
     * order: the int orderId goes first on the wire as "employeeId".
     */
    public NetComResponse getLastProjectTimeBlockOnDate(String orderParamSendValue, int orderId, String date, String timeCodeId) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(Data.getInstance().mUser.mUserId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(Data.getInstance().mUser.mRoleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(Data.getInstance().mUser.mCompanyId);
            request.add(User_companyId);

            // The value sent under "employeeId" is the orderId parameter. The wire name and the
            // Java name differ here, so check both sides before renaming either.
            PropertyInfo EmployeeId = new PropertyInfo();
            EmployeeId.setName("employeeId");
            EmployeeId.setValue(orderId);
            request.add(EmployeeId);

            // The value sent under "orderId" is the string orderParamSendValue, not the int
            // parameter. The server therefore receives this field as text.
            PropertyInfo OrderId = new PropertyInfo();
            OrderId.setName("orderId");
            OrderId.setValue(orderParamSendValue);
            request.add(OrderId);

            PropertyInfo Date = new PropertyInfo();
            Date.setName("date");
            Date.setValue(DateUtil.dateFromDateStr(mContext, date));
            request.add(Date);

            PropertyInfo TimeCodeId = new PropertyInfo();
            TimeCodeId.setName("timeCodeId");
            // timeCodeId is sent as a string, exactly as given.
            TimeCodeId.setValue(timeCodeId);
            request.add(TimeCodeId);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            // The reply is parsed with parseGetProjectTimeBlock, the same parser as
            // getProjectTimeBlock. The caller gets a single block in the same form as that method
            // returns.
            resSop = call("GetLastProjectTimeBlockOnDate", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetProjectTimeBlock(mContext, netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    if (stopExecution)
                        netComResponse.mResponse = netComResponse.mResponse.SESSION_OUT;
                    else
                        netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }


    /**
     * Fetches account dimensions of the account hierarchy. selectedAccountIdsStr is passed through
     * as one string; any splitting is left to the server.
     */
    public NetComResponse getAccountHierarchyAccountDims(int userId, int roleId, int companyId, int filteredAccountDimId, String selectedAccountIdsStr, boolean includeSecondaryAccounts) {

        NetComResponse netComResponse = new NetComResponse();

        try {

            // Create request
            Vector<PropertyInfo> request = new Vector<PropertyInfo>();

            PropertyInfo User_userId = new PropertyInfo();
            User_userId.setName("userId");
            User_userId.setValue(userId);
            request.add(User_userId);

            PropertyInfo User_roleId = new PropertyInfo();
            User_roleId.setName("roleId");
            User_roleId.setValue(roleId);
            request.add(User_roleId);

            PropertyInfo User_companyId = new PropertyInfo();
            User_companyId.setName("companyId");
            User_companyId.setValue(companyId);
            request.add(User_companyId);

            PropertyInfo filteredAccountDimIdProp = new PropertyInfo();
            filteredAccountDimIdProp.setName("filteredAccountDimId");
            filteredAccountDimIdProp.setValue(filteredAccountDimId);
            request.add(filteredAccountDimIdProp);

            PropertyInfo selectedAccountIdsStrProp = new PropertyInfo();
            selectedAccountIdsStrProp.setName("selectedAccountIdsStr");
            selectedAccountIdsStrProp.setValue(selectedAccountIdsStr);
            request.add(selectedAccountIdsStrProp);

            PropertyInfo includeSecondaryAccountsProp = new PropertyInfo();
            includeSecondaryAccountsProp.setName("includeSecondaryAccounts");
            // includeSecondaryAccounts is sent as a boolean and widens the result on the server
            // side only. The client parses the reply the same way either way.
            includeSecondaryAccountsProp.setValue(includeSecondaryAccounts);
            request.add(includeSecondaryAccountsProp);

            // Call method, returns soap object
            SoapPrimitive resSop = null;
            resSop = call("GetAccountHierarchyAccountDims", request);

            // Parse result
            if (resSop != null) {
                // No errors encountered communicating with web server, parse data
                netComResponse = new NetComParser().parseGetAccountHierarchyAccountDims(netComResponse, resSop);
            } else {
                // Handle status code
                if (shouldHandleStatusCode()) {
                    netComResponse = handleStatusCode(netComResponse);
                } else {
                    // Arriving here means that for some reason there's no soap object, possibly a network error of some sort
                    netComResponse.mResponse = netComResponse.mResponse.FAILURE_NETWORK;
                }// Else no statuscode
            } // Else call fail

        } catch (Exception ex) {
            // Catch all exceptions in order to stop exception from bubbling to top and crashing application
        } // Try-catch

        // Return response
        return netComResponse;
    }

}

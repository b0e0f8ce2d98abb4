package se.peldalor.android.objects;

import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Each public method builds a list of named SOAP parameters, sends it through call() under one
 * operation name, and turns the outcome into a NetComResponse. The parameter names and the order
 * they are added in form the request, so they have to match what the operation expects.
 */
public class NetCom {

    /**
     * Checked only after call() returns null and shouldHandleStatusCode() is false. When set, that
     * null result is reported as SESSION_OUT instead of FAILURE_NETWORK.
     */
    boolean stopExecution = false;

    /**
     * Sends the shift id with the user, role, company, employee and group ids to
     * UpdateShiftSetUndoUnWanted. The reply is read by parseSetShiftAsWanted.
     */
    public NetComResponse updateShiftSetUndoUnWanted(
            int userId, int roleId, int companyId
            , int employeeId, int employeeGroupId, int shiftId) {

        // This is the object returned if anything below throws. The catch leaves it as it was and
        // sets no response code of its own.
        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("employeeId");
            p.setValue(employeeId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("employeeGroupId");
            p.setValue(employeeGroupId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("shiftId");
            p.setValue(shiftId);
            params.add(p);

            // A null result means no usable reply. The three checks below then choose the response
            // code, in a fixed order: status-code handling first, then the session flag, then
            // network failure.
            SoapPrimitive result = call("UpdateShiftSetUndoUnWanted", params);
            if (result != null) {
                returnVal = new NetComParser().parseSetShiftAsWanted(returnVal, result);
            } else {
                // This has to come before the stopExecution test. When a status code is to be
                // handled, it decides the result even if the session flag is also set.
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * Same request shape as updateShiftSetUndoUnWanted, sent to UpdateShiftSetUndoWanted. The
     * reply is read by parseSetShiftAsUnWanted.
     */
    public NetComResponse updateShiftSetUndoWanted(
            int userId, int roleId, int companyId
            , int employeeId, int employeeGroupId, int shiftId) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("employeeId");
            p.setValue(employeeId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("employeeGroupId");
            p.setValue(employeeGroupId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("shiftId");
            p.setValue(shiftId);
            params.add(p);

            SoapPrimitive result = call("UpdateShiftSetUndoWanted", params);
            if (result != null) {
                returnVal = new NetComParser().parseSetShiftAsUnWanted(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }


    /**
     * Takes only the identity triple and asks GetNextCustomerNr for a number. Calling it again
     * asks the server again; nothing is cached here.
     */
    public NetComResponse getNextCustomerNr(
            int userId, int roleId, int companyId) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);


            SoapPrimitive result = call("GetNextCustomerNr", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetNextCustomerNr(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * Unlike the methods that take userId, roleId and companyId as arguments, this one reads them
     * from the current user in Data. If that user is not set, the exception is caught and the
     * default response is returned.
     */
    public NetComResponse getProjectsBySearch(int customerId, String searchText) {
        NetComResponse returnVal = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo p = new PropertyInfo();
            p.setName("userId");
            p.setValue(Data.getInstance().mUser.mUserId);
            params.add(p);

            p = new PropertyInfo();

            p.setName("roleId");
            p.setValue(Data.getInstance().mUser.mRoleId);
            params.add(p);

            p = new PropertyInfo();

            p.setName("companyId");
            p.setValue(Data.getInstance().mUser.mCompanyId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("customerId");
            p.setValue(customerId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("searchText");
            // The search text is passed exactly as given, with no trimming or check for null or
            // empty.
            p.setValue(searchText);
            params.add(p);

            SoapPrimitive result = call("GetProjectsBySearch", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetProjectsBySearch(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * mobileDeductionType is sent as a plain int. What each value means is decided by the server.
     */
    public NetComResponse getHouseholdDeduction(int userId, int roleId, int companyId, int orderId, int orderRowId, int mobileDeductionType) {
        NetComResponse returnVal = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);


            p = new PropertyInfo();
            p.setName("orderId");
            p.setValue(orderId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("orderRowId");
            p.setValue(orderRowId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("mobileDeductionType");
            p.setValue(mobileDeductionType);
            params.add(p);

            SoapPrimitive result = call("GetHouseholdDeduction", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetHouseholdDeduction(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * Asks for the applicants on one order. No row id is sent, so the whole order is covered.
     */
    public NetComResponse getHouseholdDeductionApplicants(int userId, int roleId, int companyId, int orderId) {
        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("orderId");
            p.setValue(orderId);
            params.add(p);

            SoapPrimitive result = call("GetHouseholdDeductionApplicants", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetHouseholdDeductionApplicants(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * Sends only the identity triple. The result does not depend on any order.
     */
    public NetComResponse getHouseholdDeductionTypes(int userId, int roleId, int companyId) {
        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);


            SoapPrimitive result = call("GetHouseholdDeductionTypes", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetHouseholdDeductionTypes(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * Sends only the current user's identity from Data, with no order data. The reply is read by
     * parsePreCreateOrder.
     */
    public NetComResponse preCreateOrder() {
        NetComResponse returnVal = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(Data.getInstance().mUser.mUserId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(Data.getInstance().mUser.mRoleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(Data.getInstance().mUser.mCompanyId);

            params.add(p);


            SoapPrimitive result = call("PreCreateOrder", params);
            if (result != null) {
                returnVal = new NetComParser().parsePreCreateOrder(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * The argument socialNbr goes out under the parameter name "socialSecNbr". Renaming the
     * argument does not change the request, but changing that string does.
     */
    public NetComResponse saveHouseholdDeduction(int userId, int roleId, int companyId
            , int orderId, int orderRowId
            , String propertyLabel, String socialNbr, String name, double amount, String apartmentNbr, String cooperativeOrgNbr, int mobileDeductionType) {
        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("orderId");
            p.setValue(orderId);
            params.add(p);


            p = new PropertyInfo();
            p.setName("orderRowId");
            p.setValue(orderRowId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("propertyLabel");
            p.setValue(propertyLabel);
            params.add(p);

            p = new PropertyInfo();
            p.setName("socialSecNbr");
            p.setValue(socialNbr);
            params.add(p);

            p = new PropertyInfo();
            p.setName("name");
            p.setValue(name);
            params.add(p);

            p = new PropertyInfo();
            p.setName("amount");
            // The amount is sent as a string rather than a double, with any comma turned into a
            // dot. For example, 1250.5 goes out as "1250.5".
            p.setValue(Double.toString(amount).replace(",", "."));
            params.add(p);

            p = new PropertyInfo();
            p.setName("apartmentNbr");
            // apartmentNbr and cooperativeOrgNbr are sent as given, so null or empty values reach
            // the server unchanged.
            p.setValue(apartmentNbr);
            params.add(p);

            p = new PropertyInfo();
            p.setName("cooperativeOrgNbr");
            p.setValue(cooperativeOrgNbr);
            params.add(p);

            p = new PropertyInfo();
            p.setName("mobileDeductionType");
            p.setValue(mobileDeductionType);
            params.add(p);


            SoapPrimitive result = call("SaveHouseholdDeduction", params);
            if (result != null) {
                returnVal = new NetComParser().parseSaveHouseholdDeduction(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }



    /**
     * orderRowIds is one string sent as a single parameter. Splitting it into rows is left to the
     * server.
     */
    public NetComResponse setOrderRowsAsReady(int orderId, String orderRowIds) {
        NetComResponse returnVal = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(Data.getInstance().mUser.mUserId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(Data.getInstance().mUser.mRoleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(Data.getInstance().mUser.mCompanyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("orderId");
            p.setValue(orderId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("orderRowIds");
            p.setValue(orderRowIds);
            params.add(p);

            SoapPrimitive result = call("SetOrderRowsAsReady", params);
            if (result != null) {
                returnVal = new NetComParser().parseSetOrderRowsAsReady(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * The current user, role and company go first, followed by the requested ones. newRoleId is
     * added before newCompanyId, which is the reverse of the argument order. Keep that order if
     * the list is rebuilt.
     */
    public NetComResponse validateUserCompanyRole(int newCompanyId, int newRoleId) {
        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;

            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(Data.getInstance().mUser.mUserId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(Data.getInstance().mUser.mRoleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(Data.getInstance().mUser.mCompanyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("newRoleId");
            p.setValue(newRoleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("newCompanyId");
            p.setValue(newCompanyId);
            params.add(p);

            SoapPrimitive result = call("ValidateUserCompanyRole", params);
            if (result != null) {
                returnVal = new NetComParser().parseValidateUserCompanyRole(returnVal, result);
            } else
            if (shouldHandleStatusCode()) {
                returnVal = handleStatusCode(returnVal);
            } else if (stopExecution) {
                returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return returnVal;
    }

    /**
     * dateFrom and dateTo are passed on as strings. Their format and whether the range includes
     * its end dates are set by the server.
     */
    public NetComResponse getShiftsOverviewAdmin(
            int userId, int roleId, int companyId
            , String dateFrom, String dateTo) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            // Both dates go out exactly as given. Nothing here checks that dateFrom is on or
            // before dateTo.
            p.setName("dateFrom");
            p.setValue(dateFrom);
            params.add(p);

            p = new PropertyInfo();
            p.setName("dateTo");
            p.setValue(dateTo);
            params.add(p);

            SoapPrimitive result = call("GetShiftsOverviewAdmin", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetShiftsOverviewAdmin(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }



    /**
     * Get available shifts from server by User
     */

    public NetComResponse getAvailableShiftsAdmin(
            int userId, int roleId, int companyId
            , String date) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("date");
            p.setValue(date);
            params.add(p);


            SoapPrimitive result = call("GetAvailableShiftsAdmin", params);
            if (result != null) {
                // GetAvailableShiftsAdmin, GetAvailableShiftsForWeekAdmin and GetOthersShiftsAdmin
                // all use parseGetShifts. Their replies are read as the same shift list.
                returnVal = new NetComParser().parseGetShifts(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }


    /**
     * Sends one date, anyDateInWeek. The server works out which week it falls in.
     */
    public NetComResponse getAvailableShiftsForWeekAdmin(
            int userId, int roleId, int companyId
            , String anyDateInWeek) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            // Any day of the week can be sent; the same week is meant whichever day is used.
            p.setName("anyDateInWeek");
            p.setValue(anyDateInWeek);
            params.add(p);

            SoapPrimitive result = call("GetAvailableShiftsForWeekAdmin", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetShifts(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }


    /**
     * Get all other shifts from server from current User
     */

    public NetComResponse getOthersShiftsAdmin(
            int userId, int roleId, int companyId
            , String date) {

        NetComResponse returnVal = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();
            PropertyInfo p;
            p = new PropertyInfo();
            p.setName("userId");
            p.setValue(userId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("roleId");
            p.setValue(roleId);
            params.add(p);

            p = new PropertyInfo();
            p.setName("companyId");
            p.setValue(companyId);

            params.add(p);

            p = new PropertyInfo();
            p.setName("date");
            p.setValue(date);
            params.add(p);


            SoapPrimitive result = call("GetOthersShiftsAdmin", params);
            if (result != null) {
                returnVal = new NetComParser().parseGetShifts(returnVal, result);
            } else {
                if (shouldHandleStatusCode()) {
                    returnVal = handleStatusCode(returnVal);
                } else {
                    if (stopExecution) {
                        returnVal.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else
                        returnVal.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
        }

        return returnVal;
    }
}

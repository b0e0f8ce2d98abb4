package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

public class NetCom {

    /**
     * When a call returns null and shouldHandleStatusCode reports false, this flag decides between
     * SESSION_OUT and FAILURE_NETWORK in every request method except login and validateLogin.
     */
    boolean stopExecution = false;
    /**
     * Read by saveAttestForPeriod, getTimeRows and the long saveOrder overload; nothing in this
     * class assigns it.
     */
    Context mContext;


    /**
     * Every request method follows one pattern: build named parameters, call the service method by
     * name, then map the outcome. The order of checks is fixed: a non-null result is parsed, then
     * a status code is handled, then stopExecution gives SESSION_OUT, and anything else gives
     * FAILURE_NETWORK. On any exception inside the try block, the caller gets the freshly built
     * response with the default state of NetComResponse.
     */
    public NetComResponse getSupplierInvoiceAttestWorkFlowView(int invoiceId) {
        // The response is built before the try block, so a non-null object is returned on every
        // path through the try block.
        NetComResponse netComResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            // Parameter names are the wire names the service method expects; each name must match
            // the server side, while the comment above it only labels it.
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            // InvoiceId
            param = new PropertyInfo();
            param.setName("invoiceId");
            param.setValue(invoiceId);
            vector.add(param);

            // The first argument is the remote method name; it has to match the service operation
            // exactly.
            SoapPrimitive result = call("GetSupplierInvoiceAttestWorkFlowView", vector);

            if (result != null) {
                // The parser gets the existing response and returns the object to use, so the
                // local variable is replaced with its return value.
                netComResponse = new NetComParser().parseGetSupplierInvoiceAttestWorkFlowView(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    public NetComResponse getSupplierInvoiceCostTransfers(int invoiceId) {
        NetComResponse netComResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            // InvoiceId
            param = new PropertyInfo();
            param.setName("invoiceId");
            param.setValue(invoiceId);
            vector.add(param);

            SoapPrimitive result = call("GetSupplierInvoiceCostTransfers", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseGetSupplierInvoiceCostTransfers(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * Unlike the other lookups, this identifies the record by the pair recordType and recordId
     * instead of by an invoice id.
     */
    public NetComResponse getSupplierInvoiceCostTransfer(int recordType, int recordId) {
        NetComResponse netComResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            // RecordType
            param = new PropertyInfo();
            param.setName("recordType");
            param.setValue(recordType);
            vector.add(param);

            // RecordId
            param = new PropertyInfo();
            param.setName("recordId");
            param.setValue(recordId);
            vector.add(param);


            SoapPrimitive result = call("GetSupplierInvoiceCostTransfer", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseGetSupplierInvoiceCostTransfer(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    public NetComResponse getTimeRows(int orderId) {
        NetComResponse netComResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);


            // OrderId
            param = new PropertyInfo();
            param.setName("orderId");
            param.setValue(orderId);
            vector.add(param);

            SoapPrimitive result = call("GetTimeRows", vector);

            if (result != null) {
                // This is the only parser call in this class that is given mContext.
                netComResponse = new NetComParser().parseGetTimeRows(mContext, netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * The param created when the vector is built is never added; each field gets a fresh
     * PropertyInfo before it is used.
     */
    public NetComResponse login(String licenseNr, String userName, String password) {
        NetComResponse netComResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();
            PropertyInfo param = new PropertyInfo();

            // LicenseNr
            param = new PropertyInfo();
            param.setName("licenseNr");
            param.setValue(licenseNr);
            vector.add(param);

            // UserName
            param = new PropertyInfo();
            // The userName argument is sent under the wire name loginName.
            param.setName("loginName");
            param.setValue(userName);
            vector.add(param);

            // Password
            param = new PropertyInfo();
            param.setName("password");
            param.setValue(password);
            vector.add(param);

            // Login sends no userId, roleId or companyId, since these come from the user held in
            // Data after a login.
            SoapPrimitive result = call("Login", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseLogin(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * This sends the current user's ids from Data together with the new credentials, so it needs a
     * user already held in Data.
     */
    public NetComResponse validateLogin(String userName, String password) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            // Username
            param = new PropertyInfo();
            param.setName("loginName");
            param.setValue(userName);
            vector.add(param);

            // Password
            param = new PropertyInfo();
            param.setName("password");
            param.setValue(password);
            vector.add(param);

            SoapPrimitive result = call("ValidateLogin", vector);

            if (result != null) {
                // ValidateLogin replies go through parseLogin, so a caller reads this response the
                // same way as one from login.
                netComResponse = new NetComParser().parseLogin(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * Logout sends only the three session ids from Data.
     */
    public NetComResponse logout() {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            SoapPrimitive result = call("Logout", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseLogout(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }


    /**
     * The answer flag and the comment are sent as given; comment may be whatever string the caller
     * passes, including null.
     */
    public NetComResponse saveAttestWorkFlowAnswer(int invoiceId, int attestWorkFlowHeadId,
                                                   int attestWorkFlowRowId, boolean answer, String comment) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);

            // InvoiceId
            param = new PropertyInfo();
            param.setName("invoiceId");
            param.setValue(invoiceId);
            vector.add(param);

            // AttestWorkFlowHeadId
            param = new PropertyInfo();
            param.setName("attestWorkFlowHeadId");
            param.setValue(attestWorkFlowHeadId);
            vector.add(param);

            // AttestWorkFlowRowId
            param = new PropertyInfo();
            param.setName("attestWorkFlowRowId");
            param.setValue(attestWorkFlowRowId);
            vector.add(param);

            // Answer
            param = new PropertyInfo();
            param.setName("answer");
            param.setValue(answer);
            vector.add(param);

            // Comment
            param = new PropertyInfo();
            param.setName("comment");
            param.setValue(comment);
            vector.add(param);

            SoapPrimitive result = call("SaveAttestWorkFlowAnswer", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseSaveAttestWorkFlowAnswer(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * Unlike the methods that read Data, this one and the next two take userId, roleId and
     * companyId from the caller, so they can act for an id set other than the one held in Data.
     */
    public NetComResponse saveAttestForEmployees(Context context, int userId, int roleId, int companyId, String employeesIdStr, String fromDateStr, String toDateStr, int attestId) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(userId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(roleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(companyId);
            vector.add(param);

            // employeesIdStr
            param = new PropertyInfo();
            // The field is named employeesIdStr here but goes out under the name employeeIdsStr.
            param.setName("employeeIdsStr");
            param.setValue(employeesIdStr);
            vector.add(param);

            // fromDate
            param = new PropertyInfo();
            param.setName("dateFrom");
            // The date strings are converted with the Context passed in as an argument, not the
            // mContext field.
            String fromDate = DateUtil.dateFromDateStr(context, fromDateStr);
            param.setValue(fromDate);
            vector.add(param);

            // toDate
            param = new PropertyInfo();
            param.setName("dateTo");
            String toDate = DateUtil.dateFromDateStr(context, toDateStr);
            param.setValue(toDate);
            vector.add(param);

            // AttestId
            param = new PropertyInfo();
            // The attestId argument is sent under the name attestStateToId.
            param.setName("attestStateToId");
            param.setValue(attestId);
            vector.add(param);

            SoapPrimitive result = call("SaveAttestForEmployees", vector);

            if (result != null) {
                // This result goes through parseGetMessageBox, the same parser used by the other
                // attest saves, rather than a parser of its own.
                netComResponse = new NetComParser().parseGetMessageBox(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * idsAndDatesMerged is passed through as a single string; any joining of ids and dates happens
     * in the caller.
     */
    public NetComResponse saveAttestForEmployeeByAdmin(int userId, int roleId, int companyId, int employeeId, String idsAndDatesMerged, int attestId) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(userId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(roleId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(companyId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("employeeId");
            param.setValue(employeeId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("idsAndDates");
            param.setValue(idsAndDatesMerged);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("attestStateToId");
            param.setValue(attestId);
            vector.add(param);

            SoapPrimitive result = call("SaveAttestForEmployeeByAdmin", vector);

            if (result != null) {
                // The reply is parsed as a message box, the same as saveAttestForEmployees and
                // saveAttestForPeriod.
                netComResponse = new NetComParser().parseGetMessageBox(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * Unlike the other attest saves, no attest state id is sent here, only the employee and the
     * date range.
     */
    public NetComResponse saveAttestForPeriod(int userId, int roleId, int companyId, int employeeId, String dateFromStr, String dateToStr) {
        NetComResponse netComResponse = new NetComResponse();
        // Both dates are converted with mContext before the try block, so whatever dateFromDateStr
        // throws here reaches the caller instead of becoming a default response.
        String dateFrom = DateUtil.dateFromDateStr(mContext, dateFromStr);
        String dateTo = DateUtil.dateFromDateStr(mContext, dateToStr);
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(userId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(roleId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(companyId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("employeeId");
            param.setValue(employeeId);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("dateFrom");
            param.setValue(dateFrom);
            vector.add(param);

            param = new PropertyInfo();
            param.setName("dateTo");
            param.setValue(dateTo);
            vector.add(param);

            SoapPrimitive result = call("SaveAttestForPeriod", vector);

            if (result != null) {
                // The reply is parsed as a message box, the same as the other attest saves.
                netComResponse = new NetComParser().parseGetMessageBox(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * The short overload; projectNr is a String but is sent under the name projectId.
     */
    public NetComResponse saveOrder(int  orderId, int   customerId, String  internalText
                                , String projectNr, int orderTypeId) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);


            // OrderId
            param = new PropertyInfo() ;
            param.setName("orderId");
            param.setValue(orderId);
            vector.add(param);

            // CustomerId
            param = new PropertyInfo() ;
            param.setName("customerId");
            param.setValue(customerId);
            vector.add(param);

            // InternalText
            param = new PropertyInfo();
            param.setName("internalText");
            param.setValue(internalText);
            vector.add(param);

            // ProjectId
            param = new PropertyInfo();
            // The wire name is projectId although the argument holds projectNr.
            param.setName("projectId");
            param.setValue(projectNr);
            vector.add(param);

            // TemplateId, only sent when one is given
            if (orderTypeId != -1) {
                param = new PropertyInfo();
                param.setName("templateId");
                param.setValue(orderTypeId);
                vector.add(param);
            }

            // Both saveOrder overloads call the same remote SaveOrder method and differ only in
            // which parameters are included.
            SoapPrimitive result = call("SaveOrder", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseSaveOrder(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }

    /**
     * The full overload; most ids arrive as Strings and are sent as given, while projectId is an
     * int.
     */
    public NetComResponse saveOrder(int    orderId,  int     customerId, String  internalText, String  label    , String  headText
                                , String  ourReference , String  vatTypeId, String  priceListId, String  currencyId, String  deliveryAddressId
                                , String  billingAddressId, String  wholeSellerId, String  yourReference, int     projectId
                                , String  deliveryDateStr, int orderTypeId) {
        NetComResponse netComResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> vector = new Vector<PropertyInfo>();

            // UserId
            PropertyInfo param = new PropertyInfo();
            param.setName("userId");
            param.setValue(Data.getInstance().mUser.mUserId);
            vector.add(param);

            // RoleId
            param = new PropertyInfo();
            param.setName("roleId");
            param.setValue(Data.getInstance().mUser.mRoleId);
            vector.add(param);

            // CompanyId
            param = new PropertyInfo();
            param.setName("companyId");
            param.setValue(Data.getInstance().mUser.mCompanyId);
            vector.add(param);


            // OrderId
            param = new PropertyInfo() ;
            param.setName("orderId");
            param.setValue(orderId);
            vector.add(param);

            // CustomerId
            param = new PropertyInfo() ;
            param.setName("customerId");
            param.setValue(customerId);
            vector.add(param);

            // InternalText
            param = new PropertyInfo();
            param.setName("internalText");
            param.setValue(internalText);
            vector.add(param);

            // Label
            param = new PropertyInfo();
            param.setName("label");
            param.setValue(label);
            vector.add(param);

            // HeadText
            param = new PropertyInfo();
            param.setName("headText");
            param.setValue(headText);
            vector.add(param);

            // OurReference
            param = new PropertyInfo();
            param.setName("ourReference");
            param.setValue(ourReference);
            vector.add(param);

            // VatTypeId
            param = new PropertyInfo();
            param.setName("vatTypeId");
            param.setValue(vatTypeId);
            vector.add(param);

            // PriceListId
            param = new PropertyInfo() ;
            param.setName("priceListId");
            param.setValue(priceListId);
            vector.add(param);

            // CurrencyId
            param = new PropertyInfo() ;
            param.setName("currencyId");
            param.setValue(currencyId);
            vector.add(param);

            // DeliveryAddressId
            param = new PropertyInfo() ;
            param.setName("deliveryAddressId");
            param.setValue(deliveryAddressId);
            vector.add(param);

            // BillingAddressId
            param = new PropertyInfo();
            param.setName("billingAddressId");
            param.setValue(billingAddressId);
            vector.add(param);

            // WholeSellerId
            param = new PropertyInfo();
            param.setName("wholeSellerId");
            param.setValue(wholeSellerId);
            vector.add(param);

            // YourReference
            param = new PropertyInfo();
            param.setName("yourReference");
            param.setValue(yourReference);
            vector.add(param);

            // ProjectId
            param = new PropertyInfo();
            param.setName("projectId");
            param.setValue(projectId);
            vector.add(param);

            // ProjectId
            param = new PropertyInfo();
            param.setName("projectId");
            param.setValue(projectId);
            vector.add(param);

            // DeliveryDate
            param = new PropertyInfo();
            param.setName("deliveryDate");

            // deliveryDateStr goes through DateUtil.dateFromDateStr with mContext, so the request
            // carries the converted string, not the caller's text.
            String deliveryDate = DateUtil.dateFromDateStr(mContext, deliveryDateStr);
            param.setValue(deliveryDate);
            vector.add(param);

            // orderTypeId is sent only when Utility.getIsProfessional reports false for mContext,
            // so the same call carries one parameter fewer in the professional case.
            if (!Utility.getIsProfessional(mContext)) {
                // OrderTypeId
                param = new PropertyInfo();
                param.setName("orderTypeId");
                param.setValue(orderTypeId);
                vector.add(param);
            }

            // The same SaveOrder method as the short overload, parsed with parseSaveOrder.
            SoapPrimitive result = call("SaveOrder", vector);

            if (result != null) {
                netComResponse = new NetComParser().parseSaveOrder(netComResponse, result);
            } else if (shouldHandleStatusCode()) {
                netComResponse = handleStatusCode(netComResponse);
            } else if (stopExecution) {
                netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
            } else {
                netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
            }
        } catch (Exception e) {
        }

        return netComResponse;
    }


}

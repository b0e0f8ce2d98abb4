package se.peldalor.android.objects;
import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.utils.DateUtil;

/**
 * NetCom handles the SOAP connection.
 **/
public class NetCom {
    /**
     * Checked only after a call returns null. When it is true and shouldHandleStatusCode() is
     * false, the order-status, permission and information requests report SESSION_OUT instead of
     * FAILURE_NETWORK.
     */
    boolean stopExecution = false;

    /**
     * Passed to DateUtil for date conversion and to the parser for information and shift-request
     * results. Requests that use it depend on it being set before they run.
     */
    Context mContext;

    /**
     * Requests the shift accounts of one employee for the given date. The date is converted before
     * the request is built. The result is read with the account-hierarchy parser.
     */
    public NetComResponse getEmployeeShiftAccounts(int userId, int roleId, int companyId,
                                                   int employeeId, String date) {
        // This fresh response is returned unchanged if an exception is thrown before any later
        // assignment.
        NetComResponse response = new NetComResponse();

        //convert date to required string format
        String dateFormatted = DateUtil.dateFromDateStr(mContext, date);

        // The date conversion above sits outside this try. Anything it throws goes to the caller
        // instead of being swallowed here.
        try {
            // The parameters are added in the order the service call receives them, each under the
            // exact name set on it.
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo employeeIdPI = new PropertyInfo();
            employeeIdPI.setName("employeeId");
            employeeIdPI.setValue(employeeId);
            params.add(employeeIdPI);

            PropertyInfo datePI = new PropertyInfo();
            datePI.setName("date");
            datePI.setValue(dateFormatted);
            params.add(datePI);

            // A null result means the call produced no usable value. The branch below then decides
            // which failure status to report.
            SoapPrimitive result = call("GetEmployeeShiftAccounts", params);

            // Only a non-null result is parsed. The parser gets the existing response and returns
            // the one to hand back.
            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseAccountHierarchyList(response, result);
            } else {
                // The status-code check comes first. Unlike the later requests, this method never
                // reports SESSION_OUT: every other null result becomes FAILURE_NETWORK.
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        // Always returns a response, never null. After an exception it holds whatever was last
        // assigned to it.
        return response;
    }

    /**
     * Deletes one project time block. Success is read with the generic success parser.
     */
    public NetComResponse deleteProjectTimeBlock(int userId, int roleId, int companyId,
                                                 int projectTimeBlockId) {
        // Stays as a new, unmodified response if building the request or calling the service
        // throws.
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo projectTimeBlockIdPI = new PropertyInfo();
            projectTimeBlockIdPI.setName("projectTimeBlockId");
            projectTimeBlockIdPI.setValue(projectTimeBlockId);
            params.add(projectTimeBlockIdPI);

            // The service name must match the remote operation exactly. The parameter names below
            // it must match as well.
            SoapPrimitive result = call("DeleteProjectTimeBlock", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseSuccess(response, result);
            } else {
                // As with the shift-account request, there is no SESSION_OUT branch here. A null
                // result without a handled status code is always FAILURE_NETWORK.
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        // Returned even after an exception, so callers must inspect mResponse rather than expect
        // an exception.
        return response;
    }

    /*****************************************************************************/
    /*************************     Order Statuses      ***************************/
    /*****************************************************************************/
    public NetComResponse setOrderUserIsReady(int userId, int roleId, int companyId, int orderId) {
        // A new response is the fallback value for every failure path that does not assign one.
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo orderIdPI = new PropertyInfo();
            orderIdPI.setName("orderId");
            orderIdPI.setValue(orderId);
            params.add(orderIdPI);

            // Marks the user as ready on the given order. The result goes to a dedicated parser.
            SoapPrimitive result = call("SetOrderUserIsReady", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseSetOrderUserIsReady(response, result);
            } else {
                // Null-result handling for this and every later request, in this order: a handled
                // status code wins, then a stopped session gives SESSION_OUT, and otherwise
                // FAILURE_NETWORK.
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    // Reached only when there is no handled status code and stopExecution is set.
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        // Exceptions from parsing are swallowed as well. A partially filled response can therefore
        // be returned if the parser modified it before throwing.
        return response;
    }

    /**
     * Fetches the users currently attached to an order, using the order-users parser.
     */
    public NetComResponse getOrderCurrentUsers(int userId, int roleId, int companyId, int orderId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo orderIdPI = new PropertyInfo();
            orderIdPI.setName("orderId");
            orderIdPI.setValue(orderId);
            params.add(orderIdPI);

            // Uses the same four identifiers as SetOrderUserIsReady. Only the operation and the
            // parser differ.
            SoapPrimitive result = call("GetOrderCurrentUsers", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseGetOrderUsers(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Looks up a product from the sys catalogue for the order. Both sys identifiers are sent as
     * plain ints under their exact names.
     */
    public NetComResponse getInvoiceProductFromSys(int userId, int roleId, int companyId, int orderId, int sysProductId, int sysWholeSellerId){
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo orderIdPI = new PropertyInfo();
            orderIdPI.setName("orderId");
            orderIdPI.setValue(orderId);
            params.add(orderIdPI);

            PropertyInfo sysProductIdPI = new PropertyInfo();
            sysProductIdPI.setName("sysProductId");
            sysProductIdPI.setValue(sysProductId);
            params.add(sysProductIdPI);

            PropertyInfo sysWholeSellerIdPI = new PropertyInfo();
            sysWholeSellerIdPI.setName("sysWholeSellerId");
            sysWholeSellerIdPI.setValue(sysWholeSellerId);
            params.add(sysWholeSellerIdPI);

            // Six parameters in total. Order and names must stay as listed for the remote
            // operation.
            SoapPrimitive result = call("GetInvoiceProductFromSys", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                // The parser replaces the response only when a result arrived. Failures keep the
                // status set in the branch below.
                response = netComParser.parseGetInvoiceProductFromSys(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /*****************************************************************************/
    /**************************    Time Permissions    ***************************/
    /*****************************************************************************/
    public NetComResponse getTimePermissions(int userId, int roleId, int companyId, int employeeId) {
        // Permission requests for one employee. The admin variant below omits employeeId but
        // shares the same parser.
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo employeeIdPI = new PropertyInfo();
            employeeIdPI.setName("employeeId");
            employeeIdPI.setValue(employeeId);
            params.add(employeeIdPI);

            // The employee-specific permission operation. Its result format is the one
            // parseGetTimePermissions reads.
            SoapPrimitive result = call("GetTimePermissions", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseGetTimePermissions(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Same as getTimePermissions without an employeeId. Only three identifiers are sent.
     */
    public NetComResponse getTimePermissionsAdmin(int userId, int roleId, int companyId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            // The admin operation is parsed with the same method as the employee one. Both results
            // must keep the same format.
            SoapPrimitive result = call("GetTimePermissionsAdmin", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseGetTimePermissions(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Requests an overview between two dates. Both dates are converted with the same helper before
     * the request is built.
     */
    public NetComResponse getMyTimeOverview(int userId, int roleId, int companyId, int employeeId,
                                            String dateFrom, String dateTo) {
        NetComResponse response = new NetComResponse();

        //convert dates to required string format
        String dateFromFormatted = DateUtil.dateFromDateStr(mContext, dateFrom);
        // Both conversions run before the try. A failure in either one reaches the caller, and no
        // response is returned.
        String dateToFormatted = DateUtil.dateFromDateStr(mContext, dateTo);

        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo employeeIdPI = new PropertyInfo();
            employeeIdPI.setName("employeeId");
            employeeIdPI.setValue(employeeId);
            params.add(employeeIdPI);

            // dateFrom is added before dateTo. Swapping the values here would send the range
            // reversed.
            PropertyInfo dateFromPI = new PropertyInfo();
            dateFromPI.setName("dateFrom");
            dateFromPI.setValue(dateFromFormatted);
            params.add(dateFromPI);

            PropertyInfo dateToPI = new PropertyInfo();
            dateToPI.setName("dateTo");
            dateToPI.setValue(dateToFormatted);
            params.add(dateToPI);

            // The operation receives the formatted strings, not the caller's originals.
            SoapPrimitive result = call("GetMyTimeOverview", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseMyTimeOverview(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /*****************************************************************************/
    /**************************       Information      ***************************/
    /*****************************************************************************/
    public NetComResponse getCompanyInformation(int userId, int roleId, int companyId,
                                                int informationId) {
        // Fetches a single company information item. The result goes to the shared information
        // parser together with the context.
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo informationIdPI = new PropertyInfo();
            informationIdPI.setName("informationId");
            informationIdPI.setValue(informationId);
            params.add(informationIdPI);

            // The company and sys, single and list, and unread requests all share
            // parseInformations. The result shape must match across these operations.
            SoapPrimitive result = call("GetCompanyInformation", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseInformations(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * The list form of the company information request, without an informationId.
     */
    public NetComResponse getCompanyInformations(int userId, int roleId, int companyId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            SoapPrimitive result = call("GetCompanyInformations", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseInformations(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * The sys counterpart of getCompanyInformation, taking the same four parameters.
     */
    public NetComResponse getSysInformation(int userId, int roleId, int companyId,
                                            int informationId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo informationIdPI = new PropertyInfo();
            informationIdPI.setName("informationId");
            informationIdPI.setValue(informationId);
            params.add(informationIdPI);

            SoapPrimitive result = call("GetSysInformation", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseInformations(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * The list form of the sys information request.
     */
    public NetComResponse getSysInformations(int userId, int roleId, int companyId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            SoapPrimitive result = call("GetSysInformations", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseInformations(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Fetches the unread information items for the user, role and company.
     */
    public NetComResponse getUnreadInformations(int userId, int roleId, int companyId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            SoapPrimitive result = call("GetUnreadInformations", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseInformations(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Marks an information item as read. The informationType value is passed through without any
     * check.
     */
    public NetComResponse setInformationRead(int userId, int roleId, int companyId,
                                             int informationId, int informationType) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo informationIdPI = new PropertyInfo();
            informationIdPI.setName("informationId");
            informationIdPI.setValue(informationId);
            params.add(informationIdPI);

            PropertyInfo informationTypePI = new PropertyInfo();
            informationTypePI.setName("informationType");
            informationTypePI.setValue(informationType);
            params.add(informationTypePI);

            // The outcome is read with the generic success parser, like the other set-requests.
            SoapPrimitive result = call("SetInformationRead", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseSuccess(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Marks an information item as confirmed. The parameters are identical to SetInformationRead;
     * only the operation name differs.
     */
    public NetComResponse setInformationConfirmed(int userId, int roleId, int companyId,
                                                  int informationId, int informationType) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo informationIdPI = new PropertyInfo();
            informationIdPI.setName("informationId");
            informationIdPI.setValue(informationId);
            params.add(informationIdPI);

            PropertyInfo informationTypePI = new PropertyInfo();
            informationTypePI.setName("informationType");
            informationTypePI.setValue(informationType);
            params.add(informationTypePI);

            SoapPrimitive result = call("SetInformationConfirmed", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseSuccess(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Marks a document as read. The confirmed flag is sent as a boolean value rather than an int.
     */
    public NetComResponse setDocumentRead(int userId, int roleId, int companyId,
                                          int documentId, boolean confirmed) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo documentIdPI = new PropertyInfo();
            documentIdPI.setName("documentId");
            documentIdPI.setValue(documentId);
            params.add(documentIdPI);

            PropertyInfo confirmedPI = new PropertyInfo();
            confirmedPI.setName("confirmed");
            // The boolean is set directly. How it is encoded on the wire is left to the SOAP
            // serialization.
            confirmedPI.setValue(confirmed);
            params.add(confirmedPI);

            SoapPrimitive result = call("SetDocumentRead", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseSuccess(response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

    /**
     * Fetches the request status of a shift. Its parser also receives the context.
     */
    public NetComResponse getShiftRequestStatus(int userId, int roleId, int companyId,
                                                int shiftId) {
        NetComResponse response = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<PropertyInfo>();

            PropertyInfo userIdPI = new PropertyInfo();
            userIdPI.setName("userId");
            userIdPI.setValue(userId);
            params.add(userIdPI);

            PropertyInfo roleIdPI = new PropertyInfo();
            roleIdPI.setName("roleId");
            roleIdPI.setValue(roleId);
            params.add(roleIdPI);

            PropertyInfo companyIdPI = new PropertyInfo();
            companyIdPI.setName("companyId");
            companyIdPI.setValue(companyId);
            params.add(companyIdPI);

            PropertyInfo shiftIdPI = new PropertyInfo();
            shiftIdPI.setName("shiftId");
            shiftIdPI.setValue(shiftId);
            params.add(shiftIdPI);

            // A null result falls through the same three-step status decision as the other
            // requests.
            SoapPrimitive result = call("GetShiftRequestStatus", params);

            if (result != null) {
                NetComParser netComParser = new NetComParser();
                response = netComParser.parseGetShiftRequestStatus(mContext, response, result);
            } else {
                if(shouldHandleStatusCode()) {
                    response = handleStatusCode(response);
                } else if(stopExecution){
                    response.mResponse = NetComEnum.SESSION_OUT;
                } else {
                    response.mResponse = NetComEnum.FAILURE_NETWORK;
                }
            }
        } catch (Exception e) {
            // errors are ignored, the response is returned as it is
        }
        return response;
    }

}

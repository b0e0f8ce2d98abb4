package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

/**
 * Each public method here wraps one named SOAP operation. It adds the arguments as named
 * properties, sends them through call, and turns the outcome into a NetComResponse. A method never
 * throws; any exception leaves the response as it stood before the throw.
 */
public class NetCom {

    /**
     * This flag decides between SESSION_OUT and FAILURE_NETWORK when call yields null and no
     * status code is to be handled. No method in this class sets it, so it is set elsewhere, and
     * it is read just after each call.
     */
    boolean stopExecution = false;

    /**
     * Only getPlanningData reads this field, handing it to its parser. saveIntervalAbsence takes
     * its Context as a parameter instead.
     */
    Context mContext;

    /**
     * The start, stop and displayedDate strings are converted through DateUtil before sending.
     * start and stop become date-times, while displayedDate becomes a date only, so it carries no
     * time of day.
     */
    public NetComResponse saveIntervalAbsence(Context context, int userId, int roleId,
                                              int companyId, String start, String stop, String displayedDate,
                                              int schedulePeriodId, int deviationCauseId, int employeeId,
                                              int employeeGroupId, String comment, int employeeChildId) {

        // This response is created before the try so that the method still returns it if anything
        // below throws.
        NetComResponse aR = new NetComResponse();
        try {
                // Each property name must match the service's parameter name exactly. Properties
                // are sent in the order they are added here.
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo propertyInfo = new PropertyInfo();
                propertyInfo.setName("userId");
                propertyInfo.setValue(userId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("roleId");
                propertyInfo.setValue(roleId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("companyId");
                propertyInfo.setValue(companyId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("start");
                // Both start and stop use the date-time conversion, with the given context, so
                // they are read by the same rules.
                propertyInfo.setValue(DateUtil.dateTimeFromDateStr(context, start));
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("stop");
                propertyInfo.setValue(DateUtil.dateTimeFromDateStr(context, stop));
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("displayedDate");
                // The date-only conversion is used here, unlike start and stop, so any time part
                // in this string does not reach the service.
                propertyInfo.setValue(DateUtil.dateFromDateStr(context, displayedDate));
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("schedulePeriodId");
                propertyInfo.setValue(schedulePeriodId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("deviationCauseId");
                propertyInfo.setValue(deviationCauseId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("employeeId");
                propertyInfo.setValue(employeeId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("employeeGroupId");
                propertyInfo.setValue(employeeGroupId);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("comment");
                // The comment string is passed through unchanged, so a null here is sent just as
                // it is.
                propertyInfo.setValue(comment);
                properties.add(propertyInfo);
                propertyInfo = new PropertyInfo();
                propertyInfo.setName("employeeChildId");
                propertyInfo.setValue(employeeChildId);
                properties.add(propertyInfo);

                String methodName = "SaveIntervalAbsence";
                // A non-null result means the service answered. Null sends control to the fallback
                // branches below.
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    // The parser receives the existing response and returns the one to use. The
                    // reference is reassigned rather than filled in place.
                    aR = new NetComParser().parseActionResult(aR, soapPrimitive);
                }else{
                    // The fallback order is fixed: a pending status code wins first, then the
                    // session flag, and only then is the failure reported as a network fault.
                    // Reordering it would hide session expiry behind network errors.
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }
        return aR;
    }

    /**
     * A null result here maps only to SESSION_OUT or FAILURE_NETWORK. Unlike the other methods,
     * this one never consults shouldHandleStatusCode.
     */
    public NetComResponse getOrderEditFieldSettings(int userId, int roleId, int companyId) {
        NetComResponse aR = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                String methodName = "GetOrderEditFieldSettings";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    // The parser is given the response object and its result replaces aR.
                    aR = new NetComParser().parseGetOrderEditFieldSettings(aR, soapPrimitive);
                }else{
                    // With no status-code check in this method, a null call result depends on
                    // stopExecution alone.
                    if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }
        return aR;
    }

    /**
     * orderId is sent after the three common identifiers, following the same pattern as the other
     * order lookups.
     */
    public NetComResponse getOrderEdit(int userId, int roleId, int companyId, int orderId) {
        NetComResponse aR = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                // This is the fourth property, added after userId, roleId and companyId.
                pI  = new PropertyInfo();
                pI.setName("orderId");
                pI.setValue(orderId);
                properties.add(pI);

                String methodName = "GetOrderEdit";

                // A null result here means no parseable answer, and the fallback chain below picks
                // the reason.
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetOrderEdit(aR, soapPrimitive);
                }else{
                    // shouldHandleStatusCode is checked before stopExecution, so a handled status
                    // code takes precedence over SESSION_OUT.
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }

        } catch (Exception e) {
        }

        return aR;
    }

    /**
     * It takes the same three identifiers as the other settings lookups and differs only in
     * operation name and parser.
     */
    public NetComResponse getOrderGridFieldSettings(int userId, int roleId, int companyId) {
        NetComResponse aR = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                // The operation name must match the service exactly, because call uses it to
                // address the request.
                String methodName = "GetOrderGridFieldSettings";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetOrderGridFieldSettings(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }
        return aR;
    }

    /**
     * The order is chosen by orderId, sent as the fourth property.
     */
    public NetComResponse getOrderWorkDescription(int userId, int roleId, int companyId, int orderId) {
        NetComResponse aR = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                pI  = new PropertyInfo();
                pI.setName("orderId");
                pI.setValue(orderId);
                properties.add(pI);

                String methodName = "GetOrderWorkDescription";

                // A null result triggers the shared fallback order: status code, then session,
                // then network.
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetOrderWorkDescription(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }

        } catch (Exception e) {
        }

        return aR;
    }



    /**
     * It sends only the three common identifiers and is parsed by the customer edit-field parser.
     */
    public NetComResponse getCustomerEditFieldSettings(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetCustomerEditFieldSettings";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetCustomerEditFieldSettings(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }

                }
        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * This mirrors getCustomerEditFieldSettings, with a different operation and parser.
     */
    public NetComResponse getCustomerGridFieldSettings(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetCustomerGridFieldSettings";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetCustomerGridFieldSettings(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }

        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * The whole grid is requested with only userId, roleId and companyId. No paging or filter is
     * sent.
     */
    public NetComResponse getCustomersGrid(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetCustomersGrid";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetCustomersGrid(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }
        return aR;
    }

    /**
     * customerId is the fourth property and picks the single customer.
     */
    public NetComResponse getCustomerEdit(int userId, int roleId, int companyId, int customerId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                pI = new PropertyInfo();
                pI.setName("customerId");
                pI.setValue(customerId);
                properties.add(pI);

                String methodName = "GetCustomerEdit";

                // A null result falls through to the shared fallback chain.
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetCustomerEdit(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * This lookup sends only the three common identifiers, and so do the VAT type, payment
     * condition, currency, price list and wholesaler lookups below.
     */
    public NetComResponse getOrderTypes(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetOrderTypes";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetOrderTypes(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }
        return aR;
    }

    /**
     * It follows the same three-identifier pattern, with GetVatTypes parsed by parseGetVatTypes.
     */
    public NetComResponse getVatTypes(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetVatTypes";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetVatTypes(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * It follows the same three-identifier pattern, with GetPaymentConditions parsed by
     * parseGetPaymentConditions.
     */
    public NetComResponse getPaymentConditions(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetPaymentConditions";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetPaymentConditions(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * It follows the same three-identifier pattern, with GetCurrencies parsed by
     * parseGetCurrencies.
     */
    public NetComResponse getCurrencies(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetCurrencies";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetCurrencies(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }

    /**
     * It follows the same three-identifier pattern, with GetPriceLists parsed by
     * parseGetPriceLists.
     */
    public NetComResponse getPriceLists(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetPriceLists";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetPriceLists(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }


    /**
     * It follows the same three-identifier pattern, with the operation named GetWholeSellers
     * exactly as written.
     */
    public NetComResponse getWholeSellers(int userId, int roleId, int companyId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);
                String methodName = "GetWholeSellers";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    aR = new NetComParser().parseGetWholeSellers(aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }

    /**
     * Only this parser also receives a Context, and it is the mContext field rather than a
     * parameter.
     */
    public NetComResponse getPlanningData(int userId, int roleId, int companyId, int orderId) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                pI  = new PropertyInfo();
                pI.setName("orderId");
                pI.setValue(orderId);
                properties.add(pI);

                String methodName = "GetPlanningData";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    // mContext is passed as it stands in the field, since this method takes no
                    // Context argument.
                    aR = new NetComParser().parseGetPlanningData(mContext, aR, soapPrimitive);
                }else{
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }

    /**
     * type is sent as a fifth integer after orderId and is passed through unchanged.
     */
    public NetComResponse getOrderThumbNails(int userId, int roleId, int companyId, int orderId, int type) {
        NetComResponse aR  = new NetComResponse();
        try {
                Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
                // properties
                PropertyInfo pI = new PropertyInfo();
                pI.setName("userId");
                pI.setValue(userId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("roleId");
                pI.setValue(roleId);
                properties.add(pI);
                pI  = new PropertyInfo();
                pI.setName("companyId");
                pI.setValue(companyId);
                properties.add(pI);

                pI  = new PropertyInfo();
                pI.setName("orderId");
                pI.setValue(orderId);
                properties.add(pI);

                // type is added last, after orderId, keeping the order of the other order lookups.
                pI  = new PropertyInfo();
                pI.setName("type");
                pI.setValue(type);
                properties.add(pI);

                String methodName = "GetOrderThumbNails";
                SoapPrimitive soapPrimitive = call(methodName, properties);
                if(soapPrimitive != null) {
                    // The thumbnail result is parsed into the response, and the returned object
                    // replaces aR.
                    aR = new NetComParser().parseGetOrderThumbNails(aR, soapPrimitive);
                }else{
                    // This uses the same fallback order as the other methods: status code, then
                    // session flag, then network failure.
                    if (shouldHandleStatusCode()){
                        aR = handleStatusCode(aR);
                    }else if (stopExecution) {
                        aR.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
                    } else {
                        aR.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
                    }
                }
        } catch (Exception e) {
        }

        return aR;
    }

}

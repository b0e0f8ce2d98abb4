package se.peldalor.android.objects;
import android.content.Context;
import java.util.Date;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;

/**
 * Client for the backend's SOAP operations. Every public method builds an ordered parameter list,
 * sends it with call() and maps the outcome onto a NetComResponse. None of them throws: any
 * exception inside the try block is swallowed, and the caller gets whatever state the response had
 * reached.
 */
public class NetCom {
        
    /**
     * Network timeout in milliseconds; 60000 ms is 60 seconds.
     */
    private int timeOut			= 60000; // 60 sek
    
    /**
     * When no SOAP response came back, this flag makes most request methods report SESSION_OUT
     * instead of FAILURE_NETWORK. Nothing in this class sets it to true.
     */
    boolean stopExecution		= false;
    
    /**
     * HTTP status of the last call; -1 means no status has been recorded. It is read only after
     * call() returns null, so it has to reflect that same call for the session check to be
     * correct.
     */
    private int statusCode		= -1;
    
    /**
     * Field shadowed by a local of the same name in every request method; the methods here never
     * read it.
     */
    SoapPrimitive soapResponse	= null;
	
	private boolean changedWebserviceAddress	= false;
    
    Context mContext;
    
    private String mCultureCode;
    
    /**
     * Maps the app's R.string.locale resource ("nb_NO" style) to the hyphenated culture code
     * ("nb-NO" style). Any locale that isn't listed, including an empty string, falls back to
     * "sv-SE". context must not be null, because getString is called on it before anything else.
     */
    public NetCom(Context context) {
    	// Throws NullPointerException if the locale resource resolves to null, since equals is
    	// then called on null.
    	String locale = context.getString( R.string.locale );
    	mContext = context;
    	if (locale.equals("nb_NO"))
    		mCultureCode = "nb-NO";
    	else if (locale.equals("fi_FI"))
    		mCultureCode = "fi-FI";
    	else if (locale.equals("en_US"))
    		mCultureCode = "en-US";
    	else
    		mCultureCode = "sv-SE";
    }
    
    /**
     * Only HTTP 406 counts as a handled status; it is the code that handleStatusCode turns into
     * SESSION_OUT.
     */
    private boolean shouldHandleStatusCode() {
    	if (statusCode == 406)
    		return true;
    	else 
    		return false;
    }
    
    /**
     * Sets the outcome on the given response and returns that same object. Because it is only
     * reached when shouldHandleStatusCode() is true, the FAILURE branch cannot be hit from the
     * callers in this class.
     */
    private NetComResponse handleStatusCode(NetComResponse response) {
    	if (statusCode == 406) {
    		response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    	} else {
    		response.mResponse = NetComResponse.NetComEnum.FAILURE;
    	}
    	return response;
    }
    
	
    /**
     * Registers this installation's push token with the backend for the logged-in user. User, role
     * and company ids come from the Data singleton, so a user must already be set, or mUser throws
     * and the error is swallowed. Unlike the later methods, a null response here never looks at
     * stopExecution.
     */
    public NetComResponse registerPushNotificationsAtBackend(String pushNotificationsToken, String installationId)
    {
        NetComResponse response = new NetComResponse();
        
        try {
        	// Parameters are sent in the order they are added, so the order and the exact names
        	// must match what the server operation expects.
        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("pushToken");
    		property.setValue(pushNotificationsToken);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("installationId");
    		property.setValue(installationId);
    		propertyInfo.add(property);
            
            // A null result means no usable SOAP payload came back. The code then checks
            // statusCode to tell an expired session apart from a plain network failure.
            SoapPrimitive soapResponse = call( "RegisterDeviceForNotifications", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                // The parser fills in and returns the response; the returned value replaces the
                // local so any new object it creates is kept.
                response = parser.parseSuccess(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
    			}
            }	
        } catch (Exception ex) {
        }
        return response;
    }
    
    /**
     * Mirror of the register call, sent without the push token; the backend identifies the device
     * by installationId alone.
     */
    public NetComResponse unRegisterPushNotificationsAtBackend(String installationId)
    {
        NetComResponse response = new NetComResponse();
        
        try {
        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);

            property = new PropertyInfo();
            property.setName("installationId");
            property.setValue(installationId);
            propertyInfo.add(property);
            
            SoapPrimitive soapResponse = call( "UnRegisterDeviceForNotifications",
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSuccess(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
    			}
            }	
        } catch (Exception ex) {
        }
        return response;
    }
    
    /**
     * Unlike the session-based methods, the ids are passed in by the caller instead of read from
     * Data.getInstance().mUser. That lets a caller query a different employee's accumulators.
     */
    public NetComResponse getAccumulators(int userId, int roleId, int companyId, int employeeId) {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	// Parameter names and order must match the GetAccumulators operation's signature.
        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(userId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(roleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(companyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeId");
    		property.setValue(employeeId);
    		propertyInfo.add(property);
    		
            // Integer values are sent as given. A 0 or negative id is passed through unchecked,
            // and the server decides what it means.
            SoapPrimitive soapResponse = call( "GetAccumulators", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetAccumulators(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Caller-supplied ids as in getAccumulators, with no employeeId. The codes are therefore
     * requested per company and role, not per employee.
     */
    public NetComResponse getAdditionDeductionTimeCodes(int userId, int roleId, int companyId)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(userId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(roleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(companyId);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "GetAdditionDeductionTimeCodes", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetAdditionDeductionTimeCodes(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * From here on, a null response with no 406 status reports SESSION_OUT when stopExecution is
     * set, and otherwise FAILURE_NETWORK.
     */
    public NetComResponse getInstructionalVideos()
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "GetInstructionalVideos", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetInstructionalVideos(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				// stopExecution is checked only after the 406 check fails, so a 406 always
    				// wins over this flag.
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * The date string is parsed by DateUtil.dateFromDateStr using the given context. If that parse
     * throws, it is caught below and no request is sent at all.
     */
    public NetComResponse getTimeSheetRows(Context context, String date, int employeeId)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("date");
    		// The parsed date is built from the context argument, not mContext, so the caller's
    		// context decides how the string is interpreted.
    		property.setValue(DateUtil.dateFromDateStr(context, date));
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeId");
    		property.setValue(employeeId);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "GetTimeSheetRows", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetTimeSheetRows(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Same parameters as getTimeSheetRows, aimed at the GetTimeSheetInfo operation and parsed with
     * its own parser method.
     */
    public NetComResponse getTimeSheetInfo(Context context, String date, int employeeId)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("date");
    		property.setValue(DateUtil.dateFromDateStr(context, date));
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeId");
    		property.setValue(employeeId);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "GetTimeSheetInfo", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetTimeSheetInfo(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Both dates go through DateUtil.dateTimeFromDate, a date-time form. copyProjectTimeBlocksDate
     * uses dateFromDate instead, so the two operations expect differently formatted date
     * parameters.
     */
    public NetComResponse copyProjectTimeBlocksWeek(int userId, int roleId, int companyId, Date fromDate, Date toDate)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(userId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(roleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(companyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("fromDate");
    		// fromDate and toDate are passed straight to DateUtil, which decides how a null Date
    		// is handled. Any exception it throws is swallowed by the catch below.
    		property.setValue(DateUtil.dateTimeFromDate(fromDate));
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("toDate");
    		property.setValue(DateUtil.dateTimeFromDate(toDate));
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "CopyProjectTimeBlocksWeek", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSuccess(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Same operands as the week copy, but the dates are formatted with DateUtil.dateFromDate using
     * the constructor's mContext, not the caller's context.
     */
    public NetComResponse copyProjectTimeBlocksDate(int userId, int roleId, int companyId, Date fromDate, Date toDate)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(userId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(roleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(companyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("fromDate");
    		property.setValue(DateUtil.dateFromDate(mContext, fromDate));
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("toDate");
    		property.setValue(DateUtil.dateFromDate(mContext, toDate));
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "CopyProjectTimeBlocksDate", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSuccess(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Fetches the state analysis for the logged-in user's company and role; it needs no arguments
     * beyond the session ids.
     */
    public NetComResponse getStateAnalysis()
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "GetStateAnalysis", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetStateAnalysis(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Price lookup for one product. Both sysProductId and productNr are sent, and a null productNr
     * is passed on to the SOAP layer as it is.
     */
    public NetComResponse searchExternalProductPricesDemo(int sysProductId, String productNr)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
            property = new PropertyInfo();
            property.setName("sysProductId");
    		property.setValue(sysProductId);
    		propertyInfo.add(property);
    		
            property = new PropertyInfo();
            property.setName("productNr");
    		property.setValue(productNr);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "SearchExternalProductPricesDemo", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSearchExternalProductPricesDemo(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Free-text product search. The search string is sent unchanged, so trimming and empty-string
     * handling are left to the server.
     */
    public NetComResponse searchExternalProductsDemo(String search) {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
            property = new PropertyInfo();
            property.setName("search");
    		property.setValue(search);
    		propertyInfo.add(property);
    		
            SoapPrimitive soapResponse = call( "SearchExternalProductsDemo", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSearchExternalProductsDemo(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }		
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Also needs Data.getInstance().mEmployee to be loaded besides mUser. The result is parsed
     * with parseGetDeviationCauses, not a parser named after this operation.
     */
    public NetComResponse getAbsenceAnnouncementCauses()
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeId");
    		// Employee and group ids come from the cached employee, not from parameters. They
    		// reflect whichever employee was loaded last.
    		property.setValue(Data.getInstance().mEmployee.mEmployeeId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeGroupId");
    		property.setValue(Data.getInstance().mEmployee.mEmployeeGroupId);
    		propertyInfo.add(property);
            
            SoapPrimitive soapResponse = call( "GetAbsenceAnnouncementCauses", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseGetDeviationCauses(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
    
    /**
     * Saves an absence for the cached employee on the given date with the chosen cause id. The
     * date parses with the caller's context, as in the timesheet methods.
     */
    public NetComResponse saveAbsenceAnnouncement(Context context, String date, int timeDeviationCauseId)
    {
    	NetComResponse response = new NetComResponse();
    	
    	try
    	{

        	Vector<PropertyInfo> 	propertyInfo = new Vector<PropertyInfo>();
            PropertyInfo 			property;
            
            property = new PropertyInfo();
    		property.setName("userId");
    		property.setValue(Data.getInstance().mUser.mUserId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("roleId");
    		property.setValue(Data.getInstance().mUser.mRoleId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
    		property.setName("companyId");
    		property.setValue(Data.getInstance().mUser.mCompanyId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("date");
    		// A date that fails to parse aborts before any request is sent. The exception is
    		// swallowed, so the caller only sees the default response.
    		property.setValue(DateUtil.dateFromDateStr(context, date));
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeId");
    		property.setValue(Data.getInstance().mEmployee.mEmployeeId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("employeeGroupId");
    		property.setValue(Data.getInstance().mEmployee.mEmployeeGroupId);
    		propertyInfo.add(property);
    		
    		property = new PropertyInfo();
            property.setName("timeDeviationCauseId");
    		property.setValue(timeDeviationCauseId);
    		propertyInfo.add(property);
            
            SoapPrimitive soapResponse = call( "SaveAbsenceAnnouncement", 
    										   propertyInfo );
            
    		if (soapResponse != null) {
                // Parse Response
                NetComParser parser = new NetComParser();
                response = parser.parseSaveAbsenceAnnouncement(response, soapResponse);
    		} else {
    			if (shouldHandleStatusCode()) {
    				response = handleStatusCode(response);
    			} else {
    				if (stopExecution)
    					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
    				else
    					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;				
    			}
            }			
    	}
    	catch (Exception ex) 
    	{
    		//TODO: hantera undantag
    	}
    	return response;
    }
}

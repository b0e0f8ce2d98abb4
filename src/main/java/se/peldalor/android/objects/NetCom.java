package se.peldalor.android.objects;
import android.content.Context;
import java.util.Date;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;
import java.io.InputStream;
import java.net.URI;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import java.util.List;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import java.io.ByteArrayOutputStream;
import android.text.TextUtils;
import static se.peldalor.android.objects.NetComResponse.NetComEnum.FAILURE_NETWORK;
import static se.peldalor.android.objects.NetComResponse.NetComEnum.SESSION_OUT;
import android.util.Log;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import se.peldalor.android.ShiftAssignOrSend;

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

/**
 * Client for the SOAP operations on orders, time rows, planning and search. Each public method
 * sends the current user's userId, roleId and companyId first, then the operation's own
 * parameters, and always returns a NetComResponse rather than null.
 */

	/**
	 * This method saves a row on the specified order.
	 */
	public NetComResponse saveOrderRow(int orderId, int orderRowId, int productId, int sysProductId, int sysWholesellerId, double quantity, double amount, String text, String accounts, double quantityToInvoice, boolean finalDelivery, String deliveryNote, boolean showInvoiceDetails, int stockId)
	{
		// The method returns this default object unchanged if building the request, the call or
		// the parsing throws. The parser result replaces it only after the parse returns normally.
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			// Each property name must match the operation's parameter name. Properties are sent in
			// the order they are added here.
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				// Reads the logged-in user from the Data singleton. If mUser is null, the
				// exception is caught below and the default response is returned.
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderRowId");
				propertyInfo.setValue(orderRowId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("productId");
				propertyInfo.setValue(productId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("sysProductId");
				propertyInfo.setValue(sysProductId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("sysWholesellerId");
				propertyInfo.setValue(sysWholesellerId);
				props.add(propertyInfo); }
			// -1 means no stock is chosen, so stockId is omitted. Any other value, including 0, is
			// sent.
			if (stockId != -1) {
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("stockId");
				propertyInfo.setValue(stockId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("quantity");
				// Sent as a string with a dot as the decimal separator. For example, 2.5 becomes
				// "2.5", and very large or small values use exponent form, so 1.0E7 is sent for
				// ten million.
				propertyInfo.setValue(Double.toString(quantity).replace(",", "."));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("amount");
				propertyInfo.setValue(Double.toString(amount).replace(",", "."));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("text");
				propertyInfo.setValue(text);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("accounts");
				propertyInfo.setValue(accounts);
				props.add(propertyInfo); }
			// quantityToInvoice, finalDelivery and deliveryNote are sent together or not at all.
			// Leaving out one of them alone would change the request shape.
			if (showInvoiceDetails)
			{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("quantityToInvoice");
				propertyInfo.setValue(Double.toString(quantityToInvoice).replace(",", "."));
				props.add(propertyInfo);
				
				propertyInfo = new PropertyInfo();
				propertyInfo.setName("finalDelivery");
				propertyInfo.setValue(finalDelivery);
				props.add(propertyInfo);
				
				propertyInfo = new PropertyInfo();
				propertyInfo.setName("deliveryNote");
				propertyInfo.setValue(deliveryNote);
				props.add(propertyInfo);
			}
			
			// The result is classified in a fixed order. A non-null result is parsed. Otherwise a
			// pending status code wins, then a stopped session, and only then a network failure.
			// Reordering these branches would change which outcome callers see.
			SoapPrimitive soapResult = this.call("SaveOrderRow", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSaveOrderRow(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}
	
	/**
	 * Saves time on an order for the given day. The date string is converted through DateUtil
	 * before it is sent.
	 */
	public NetComResponse saveTimeRow(int orderId, int dayId, String mDateStr, int invoiceTimeInMinutes, int workTimeInMinutes, String note, String timeCodeId)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("dayId");
				propertyInfo.setValue(dayId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("date");
				// A date string that DateUtil cannot convert leads either to whatever value it
				// returns being sent or to an exception that returns the default response.
				propertyInfo.setValue(DateUtil.dateFromDateStr(mContext, mDateStr));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("invoiceTimeInMinutes");
				propertyInfo.setValue(invoiceTimeInMinutes);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("workTimeInMinutes");
				propertyInfo.setValue(workTimeInMinutes);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("note");
				propertyInfo.setValue(note);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("timeCodeId");
				propertyInfo.setValue(timeCodeId);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SaveTimeRow", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSaveTimeRow(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}

	/**
	 * Shorthand with no internal note, start and stop both at "00:00:00", no deviation cause (0),
	 * same-day stop and employeeChildId 0.
	 */
	public NetComResponse saveProjectTimeBlock(int orderId, String mDateStr, int invoiceTimeInMinutes, int workTimeInMinutes, String note, String timeCodeId, int projectTimeBlockId)
	{
		return saveProjectTimeBlockExtended(orderId, mDateStr, invoiceTimeInMinutes, workTimeInMinutes, note, "", timeCodeId, projectTimeBlockId, "00:00:00", "00:00:00", 0, false, 0);
	}

	/**
	 * Same as the extended save but with start and stop fixed at "00:00:00". Only the durations in
	 * minutes carry the time.
	 */
	public NetComResponse saveProjectTimeBlockExtendedWithoutStartStopTime(int orderId, String mDateStr, int invoiceTimeInMinutes, int workTimeInMinutes, String note, String internalNote, String timeCodeId, int projectTimeBlockId, int timeDeviationCauseId, int employeeChildId)
	{
		return saveProjectTimeBlockExtended(orderId, mDateStr, invoiceTimeInMinutes, workTimeInMinutes, note, internalNote, timeCodeId, projectTimeBlockId, "00:00:00", "00:00:00", timeDeviationCauseId, false, employeeChildId);
	}

	/**
	 * Start and stop are converted before the try block. Any exception from DateUtil there reaches
	 * the caller instead of producing a default response.
	 */
	public NetComResponse saveProjectTimeBlockExtended(int orderId, String mDateStr, int invoiceTimeInMinutes, int workTimeInMinutes, String note, String internalNote, String timeCodeId, int projectTimeBlockId, String startTime, String stopTime, int timeDeviationCauseId, boolean stopDayIsNextDay, int employeeChildId)
	{
		NetComResponse netComResponse = new NetComResponse();

		// Times are sent as date-times on a fixed base date; a stop time on the next day uses the following date
		String startTimeFull = DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-01", startTime);
		// For example, start "22:00:00" with stop "02:00:00" and stopDayIsNextDay true yields a
		// stop on the second base date, four hours after the start.
		String stopTimeFull = (stopDayIsNextDay) ? DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-02", stopTime) : DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-01", stopTime);

		try
		{
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("date");
				propertyInfo.setValue(DateUtil.dateFromDateStr(mContext, mDateStr));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("invoiceTimeInMinutes");
				propertyInfo.setValue(invoiceTimeInMinutes);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("workTimeInMinutes");
				propertyInfo.setValue(workTimeInMinutes);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("note");
				propertyInfo.setValue(note);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("internalNote");
				propertyInfo.setValue(internalNote);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("timeCodeId");
				propertyInfo.setValue(timeCodeId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("projectTimeBlockId");
				propertyInfo.setValue(projectTimeBlockId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("startTime");
				propertyInfo.setValue(startTimeFull);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("stopTime");
				propertyInfo.setValue(stopTimeFull);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("timeDeviationCauseId");
				propertyInfo.setValue(timeDeviationCauseId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("employeeChildId");
				propertyInfo.setValue(employeeChildId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				// hasValidated is always sent as true by this method.
				propertyInfo.setName("hasValidated");
				propertyInfo.setValue(true);
				props.add(propertyInfo); }

			// Operation name differs from the method name, which also covers the shorthand
			// overloads above.
			SoapPrimitive soapResult = this.call("SaveProjectTimeBlock", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSaveProjectTimeBlock(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}

		return netComResponse;
	}

	/**
	 * Shorthand with no deviation cause, same-day stop and employeeChildId 0.
	 */
	public NetComResponse saveProjectTimeBlockValidation(String mDateStr, int projectTimeBlockId, String startTime, String stopTime)
	{
		return saveProjectTimeBlockValidation(mDateStr, projectTimeBlockId, startTime, stopTime, 0, false, 0);
	}

	/**
	 * Sends the same date, block id and start/stop values as the save, without the order, minutes
	 * or notes. The same next-day rule applies to the stop time.
	 */
	public NetComResponse saveProjectTimeBlockValidation(String mDateStr, int projectTimeBlockId, String startTime, String stopTime, int timeDeviationCauseId, boolean stopDayIsNextDay, int employeeChildId)
	{
		NetComResponse netComResponse = new NetComResponse();

		// Converted outside the try block, so a DateUtil exception propagates to the caller.
		String startTimeFull = DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-01", startTime);
		String stopTimeFull = (stopDayIsNextDay) ? DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-02", stopTime) : DateUtil.dateTimeFromDateAndTimeStrings(mContext, "1900-01-01", stopTime);

		try
		{
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("date");
				propertyInfo.setValue(DateUtil.dateFromDateStr(mContext, mDateStr));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("projectTimeBlockId");
				propertyInfo.setValue(projectTimeBlockId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("startTime");
				propertyInfo.setValue(startTimeFull);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("stopTime");
				propertyInfo.setValue(stopTimeFull);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("timeDeviationCauseId");
				propertyInfo.setValue(timeDeviationCauseId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("employeeChildId");
				propertyInfo.setValue(employeeChildId);
				props.add(propertyInfo); }

			SoapPrimitive soapResult = this.call("SaveProjectTimeBlockValidation", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSaveProjectTimeBlockValidation(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}

		return netComResponse;
	}

	/**
	 * Both planned dates go through the same DateUtil conversion as the other dates. Estimated and
	 * remaining times are sent as plain integers.
	 */
	public NetComResponse savePlanningRow(int orderId, int shiftTypeId, String plannedStartDateStr, String plannedStopDateStr, int estimatedTime, int remainingTime, String priority)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("shiftTypeId");
				propertyInfo.setValue(shiftTypeId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("plannedStartDate");
				propertyInfo.setValue(DateUtil.dateFromDateStr(mContext, plannedStartDateStr));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("plannedStopDate");
				propertyInfo.setValue(DateUtil.dateFromDateStr(mContext, plannedStopDateStr));
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("estimatedTime");
				propertyInfo.setValue(estimatedTime);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("remainingTime");
				propertyInfo.setValue(remainingTime);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("priority");
				// A null or empty priority is sent as "0". Any other string is passed through
				// unchanged.
				propertyInfo.setValue((priority == null || priority.isEmpty()) ? "0" : priority);
				props.add(propertyInfo); }
			
			// Operation name is SavePlanningData, not SavePlanningRow, and its result goes to
			// parseSavePlanningData.
			SoapPrimitive soapResult = this.call("SavePlanningData", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSavePlanningData(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}
	
	/**
	 * The search string is sent as given, including null or empty values.
	 */
	public NetComResponse searchCustomers(String search)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("search");
				propertyInfo.setValue(search);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SearchCustomers", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSearchCustomers(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}
	
	/**
	 * Looks up prices for one product within the given order. sysProductId and productNr are both
	 * sent.
	 */
	public NetComResponse searchExternalProductPrices(int orderId, int sysProductId, String productNr)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("sysProductId");
				propertyInfo.setValue(sysProductId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("productNr");
				propertyInfo.setValue(productNr);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SearchExternalProductPrices", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSearchExternalProductPrices(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}

	/**
	 * orderId is final only within this method and has no effect on what is sent.
	 */
	public NetComResponse searchExternalProducts(final int orderId, String search)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("search");
				propertyInfo.setValue(search);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SearchExternalProducts", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSearchExternalProducts(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}
	
	public NetComResponse searchProducts(final int orderId, String search)
	{
		NetComResponse netComResponse = new NetComResponse();
		
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("search");
				propertyInfo.setValue(search);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SearchProducts", props);
			if (soapResult != null)
			{
				netComResponse = new NetComParser().parseSearchProducts(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}
	
	/**
	 * Sends only the user identity and orderId. What "ready" means is decided by the service and
	 * the parser.
	 */
	public NetComResponse setOrderReady(int orderId)
	{
		NetComResponse netComResponse = new NetComResponse();
	
		try
        {
			Vector<PropertyInfo> props = new Vector<PropertyInfo>();{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("userId");
				propertyInfo.setValue(Data.getInstance().mUser.mUserId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("roleId");
				propertyInfo.setValue(Data.getInstance().mUser.mRoleId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("companyId");
				propertyInfo.setValue(Data.getInstance().mUser.mCompanyId);
				props.add(propertyInfo); }{
				PropertyInfo propertyInfo = new PropertyInfo();
				propertyInfo.setName("orderId");
				propertyInfo.setValue(orderId);
				props.add(propertyInfo); }
			
			SoapPrimitive soapResult = this.call("SetOrderReady", props);
			if (soapResult != null)
			{
				// A result that parses to a failure still arrives here as a non-null response. The
				// status-code and session checks apply only when no result came back.
				netComResponse = new NetComParser().parseSetOrderReady(netComResponse, soapResult);
			}
			else if (shouldHandleStatusCode())
			{
				netComResponse = handleStatusCode(netComResponse);
			}
			else if (stopExecution)
				netComResponse.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			else
				netComResponse.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		catch (Exception e)
		{}
		
		return netComResponse;
	}

/**
 * Client for the remote service. Each method packs its arguments as named ksoap2 properties, calls
 * one remote operation by name and returns a NetComResponse whose mResponse reports the outcome.
 */
	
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

	/**
	 * Sends ModifyBreak with the break's ids, its length in minutes and the date part of
	 * startTime. The parameters are added in a fixed order and under exact names, so both must
	 * match what the service expects. The reply is read as an error message.
	 */
	public NetComResponse modifyBreak(Context context, int userId, int roleId, int companyId, int scheduleBlockId, int employeeId, int employeeGroupId, int schedulePeriodId, int timeCodeBreakId, int totalMinutes, String startTime)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("scheduleBlockId");
			piResult1.setValue(scheduleBlockId);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("employeeId");
			piResult2.setValue(employeeId);
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("employeeGroupId");
			piResult3.setValue(employeeGroupId);
			property.add(piResult3);

			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("schedulePeriodId");
			piResult4.setValue(schedulePeriodId);
			property.add(piResult4);

			PropertyInfo piResult5 = new PropertyInfo();
			piResult5.setName("timeCodeBreakId");
			piResult5.setValue(timeCodeBreakId);
			property.add(piResult5);

			PropertyInfo piResult6 = new PropertyInfo();
			piResult6.setName("totalMinutes");
			piResult6.setValue(totalMinutes);
			property.add(piResult6);

			PropertyInfo piResult7 = new PropertyInfo();
			piResult7.setName("date");
			// Only the date is derived from startTime here. The "date" parameter carries no time
			// of day.
			piResult7.setValue(DateUtil.dateFromDateStr(context, startTime));
			property.add(piResult7);

			// A null result means there was no usable reply. The branches below choose the failure
			// kind in this order: status code handling first, then session timeout, then network
			// failure.
			SoapPrimitive objPrimitive = call("ModifyBreak", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseErrorMessage(response, objPrimitive);
			}
			else
			{
				// The status code check comes before stopExecution, so a pending status code wins
				// over a session timeout.
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Sends RestoreToSchedule for one employee and schedule period. The period's start date is
	 * converted to its date form. The reply is read as an error message.
	 */
	public NetComResponse restoreToSchedule(Context context, int userId, int roleId, int companyId, int employeeId, int employeeGroupId, int schedulePeriodId, String periodFromDate)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("employeeId");
			piResult1.setValue(employeeId);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("employeeGroupId");
			piResult2.setValue(employeeGroupId);
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("schedulePeriodId");
			piResult3.setValue(schedulePeriodId);
			property.add(piResult3);

			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("date");
			piResult4.setValue(DateUtil.dateFromDateStr(context, periodFromDate));
			property.add(piResult4);

			SoapPrimitive objPrimitive = call("RestoreToSchedule", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseErrorMessage(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Sends RestoreDatesToSchedule for an arbitrary set of dates, packed into one comma-separated
	 * string. Unlike the single-period call, success is read with parseSuccess.
	 */
	public NetComResponse restoreDatesToSchedule(Context context, int userId, int roleId, int companyId, int employeeId, List<String> dates)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			StringBuilder sb = new StringBuilder();
			// Dates are converted one by one and joined with commas and no spaces, e.g. two
			// entries give "d1,d2" in the converted form. An empty list sends an empty string
			// rather than omitting the parameter.
			for (int i = 0; i < dates.size(); i++)
			{
				// The comma goes before every entry except the first, so there is never a leading
				// or trailing separator.
				if (i > 0)
					sb.append(",");
				sb.append(DateUtil.dateFromDateStr(context, dates.get(i)));
			}
			String datesStr = sb.toString();

			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("employeeId");
			piResult1.setValue(employeeId);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("dates");
			piResult2.setValue(datesStr);
			property.add(piResult2);

			SoapPrimitive objPrimitive = call("RestoreDatesToSchedule", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseSuccess(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Fetches attest states for the current user and employee held in Data. Only the time period
	 * comes from the caller.
	 */
	public NetComResponse getAttestStates(int timePeriodId)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			// The identity values come from the shared Data instance rather than from parameters.
			// mUser and mEmployee must already be loaded. If they are not, the resulting exception
			// is swallowed and the default response is returned.
			pi1.setValue(Data.getInstance().mUser.mUserId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(Data.getInstance().mUser.mRoleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(Data.getInstance().mUser.mCompanyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("employeeId");
			piResult1.setValue(Data.getInstance().mEmployee.mEmployeeId);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("timePeriodId");
			piResult2.setValue(timePeriodId);
			property.add(piResult2);

			SoapPrimitive objPrimitive = call("GetAttestStates", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseGetAttestStates(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Admin variant of the attest-state fetch over a date range, optionally narrowed by a list of
	 * state ids. It shares its parser with getAttestStates.
	 */
	public NetComResponse getAttestStatesAdmin(Context context, int userId, int roleId, int companyId, String attestStateIds, String fromDate, String toDate)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("dateFrom");
			piResult1.setValue(DateUtil.dateFromDateStr(context, fromDate));
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("dateTo");
			piResult2.setValue(DateUtil.dateFromDateStr(context, toDate));
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			// The wire name is "attestStateIdsStr", with the Str suffix, while the Java parameter
			// has none.
			piResult3.setName("attestStateIdsStr");
			// Null becomes an empty string so the parameter is always present in the request.
			piResult3.setValue(attestStateIds == null ? "" : attestStateIds);
			property.add(piResult3);

			SoapPrimitive objPrimitive = call("GetAttestStatesAdmin", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseGetAttestStates(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Fetches attest periods per employee over a date range. Both date strings are converted with
	 * the same context-dependent date parser.
	 */
	public NetComResponse getAttestEmployeePeriods(Context context, int userId, int roleId, int companyId, String dateFrom, String dateTo, String employeeIds, boolean allowAdditionalEmployees)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("dateFrom");
			piResult1.setValue(DateUtil.dateFromDateStr(context, dateFrom));
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("dateTo");
			piResult2.setValue(DateUtil.dateFromDateStr(context, dateTo));
			property.add(piResult2);

			// Unlike the other optional strings in this class, a null employeeIds leaves the
			// parameter out of the request entirely instead of sending an empty string.
			if (employeeIds != null)
			{
				PropertyInfo piResult3 = new PropertyInfo();
				piResult3.setName("employeeIds");
				piResult3.setValue(employeeIds);
				property.add(piResult3);
			}

			boolean requestAdditionalEmployees = false;
			// The extra-employees flag is sent as true only when all three hold: a user is loaded,
			// that user's mUAH equals 1, and the caller allows it. A null user yields false rather
			// than a NullPointerException.
			if (Data.getInstance().mUser != null && Data.getInstance().mUser.mUAH == 1 && allowAdditionalEmployees)
				requestAdditionalEmployees = true;
			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("includeAdditionalEmployees");
			piResult4.setValue(requestAdditionalEmployees);
			property.add(piResult4);

			SoapPrimitive objPrimitive = call("GetAttestEmployeePeriods", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseGetAttestEmployeePeriods(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Admin tree fetch. It adds includeIsAttested, which is passed through as given, unlike the
	 * gated extra-employees flag.
	 */
	public NetComResponse getAttestTreeEmployeesForAdmin(Context context, int userId, int roleId, int companyId, String employeeIdsStr, String dateFrom, String dateTo, boolean allowAdditionalEmployees, boolean includeIsAttested)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("dateFrom");
			piResult1.setValue(DateUtil.dateFromDateStr(context, dateFrom));
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("dateTo");
			piResult2.setValue(DateUtil.dateFromDateStr(context, dateTo));
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("employeeIdsStr");
			// Null becomes an empty string, so the server always receives the parameter.
			piResult3.setValue(employeeIdsStr == null ? "" : employeeIdsStr);
			property.add(piResult3);

			boolean requestAdditionalEmployees = false;
			// Same three-way gate as in getAttestEmployeePeriods. With allowAdditionalEmployees
			// true but mUAH 0, the server still receives false.
			if (Data.getInstance().mUser != null && Data.getInstance().mUser.mUAH == 1 && allowAdditionalEmployees)
				requestAdditionalEmployees = true;
			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("includeAdditionalEmployees");
			piResult4.setValue(requestAdditionalEmployees);
			property.add(piResult4);

			PropertyInfo piResult5 = new PropertyInfo();
			piResult5.setName("includeIsAttested");
			piResult5.setValue(includeIsAttested);
			property.add(piResult5);

			SoapPrimitive objPrimitive = call("GetAttestTreeEmployeesForAdmin", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseGetAttestTreeEmployeesForAdmin(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Fetches warning text for the given ids. The id string is passed unchanged, null included,
	 * and the reply is parsed as a plain message.
	 */
	public NetComResponse getAttestWarningMessage(int userId, int roleId, int companyId, String attestWarningIdsStr)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			// The wire name carries an "soe" prefix that the Java parameter does not. Keep the
			// string as it is.
			piResult1.setName("soeAttestWarningIds");
			piResult1.setValue(attestWarningIdsStr);
			property.add(piResult1);

			SoapPrimitive objPrimitive = call("GetAttestWarningMessage", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseMessage(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Marks schedule periods as ready by moving them to attestStateToId. idsAndDatesStr is sent as
	 * given under the name "idsAndDates".
	 */
	public NetComResponse setSchedulePeriodAsReady(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, String idsAndDatesStr, int attestStateToId)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("employeeId");
			piResult1.setValue(employeeId);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("employeeGroupId");
			piResult2.setValue(employeeGroupId);
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("attestStateToId");
			piResult3.setValue(attestStateToId);
			property.add(piResult3);

			PropertyInfo piResult4 = new PropertyInfo();
			// The parameter name is "idsAndDates", not the Java parameter name. The server binds
			// on this string.
			piResult4.setName("idsAndDates");
			piResult4.setValue(idsAndDatesStr);
			property.add(piResult4);

			SoapPrimitive objPrimitive = call("SetSchedulePeriodAsReady", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseErrorMessage(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Saves absence for whole days. The dates string is sent unchanged, so its format is the
	 * caller's responsibility, unlike the converted dates elsewhere in this class.
	 */
	public NetComResponse saveWholeDayAbsence(int userId, int roleId, int companyId, String dates, int deviationCauseId, int employeeId, int employeeGroupId, int employeeChildId, String comment)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("dates");
			piResult1.setValue(dates);
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("deviationCauseId");
			piResult2.setValue(deviationCauseId);
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("employeeId");
			piResult3.setValue(employeeId);
			property.add(piResult3);

			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("employeeGroupId");
			piResult4.setValue(employeeGroupId);
			property.add(piResult4);

			PropertyInfo piResult5 = new PropertyInfo();
			piResult5.setName("employeeChildId");
			piResult5.setValue(employeeChildId);
			property.add(piResult5);

			PropertyInfo piResult6 = new PropertyInfo();
			piResult6.setName("comment");
			// Null comments go out as an empty string here. saveIntervalPresence passes its
			// comment through unchanged.
			piResult6.setValue(comment == null ? "" : comment);
			property.add(piResult6);

			SoapPrimitive objPrimitive = call("SaveWholeDayAbsence", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseErrorMessage(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

	/**
	 * Saves a presence interval. Start and stop keep their time of day through
	 * dateTimeFromDateStr, while displayedDate keeps only the date. The reply is read as an action
	 * result rather than an error message.
	 */
	public NetComResponse saveIntervalPresence(Context context, int userId, int roleId, int companyId, String startTime, String stopTime, String date, int schedulePeriodId, int deviationCauseId, int employeeId, int employeeGroupId, String comment)
	{
		NetComResponse response = new NetComResponse();
		try
		{
			Vector<PropertyInfo> property = new Vector<>();

			PropertyInfo pi1 = new PropertyInfo();
			pi1.setName("userId");
			pi1.setValue(userId);
			property.add(pi1);

			PropertyInfo pi2 = new PropertyInfo();
			pi2.setName("roleId");
			pi2.setValue(roleId);
			property.add(pi2);

			PropertyInfo pi3 = new PropertyInfo();
			pi3.setName("companyId");
			pi3.setValue(companyId);
			property.add(pi3);

			PropertyInfo piResult1 = new PropertyInfo();
			piResult1.setName("start");
			// dateTimeFromDateStr is used here and not dateFromDateStr, because the interval needs
			// hours and minutes.
			piResult1.setValue(DateUtil.dateTimeFromDateStr(context, startTime));
			property.add(piResult1);

			PropertyInfo piResult2 = new PropertyInfo();
			piResult2.setName("stop");
			piResult2.setValue(DateUtil.dateTimeFromDateStr(context, stopTime));
			property.add(piResult2);

			PropertyInfo piResult3 = new PropertyInfo();
			piResult3.setName("displayedDate");
			piResult3.setValue(DateUtil.dateFromDateStr(context, date));
			property.add(piResult3);

			PropertyInfo piResult4 = new PropertyInfo();
			piResult4.setName("schedulePeriodId");
			piResult4.setValue(schedulePeriodId);
			property.add(piResult4);

			PropertyInfo piResult5 = new PropertyInfo();
			piResult5.setName("deviationCauseId");
			piResult5.setValue(deviationCauseId);
			property.add(piResult5);

			PropertyInfo piResult6 = new PropertyInfo();
			piResult6.setName("employeeId");
			piResult6.setValue(employeeId);
			property.add(piResult6);

			PropertyInfo piResult7 = new PropertyInfo();
			piResult7.setName("employeeGroupId");
			piResult7.setValue(employeeGroupId);
			property.add(piResult7);

			PropertyInfo piResult8 = new PropertyInfo();
			piResult8.setName("comment");
			// The comment is passed as given, null included. saveWholeDayAbsence maps null to an
			// empty string instead.
			piResult8.setValue(comment);
			property.add(piResult8);

			SoapPrimitive objPrimitive = call("SaveIntervalPresence", property);
			if (objPrimitive != null)
			{
				NetComParser comParser = new NetComParser();
				response = comParser.parseActionResult(response, objPrimitive);
			}
			else
			{
				if (shouldHandleStatusCode())
				{
					response = handleStatusCode(response);
				}
				else if (stopExecution)
				{
					response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
				}
				else
				{
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
			}
		}
		catch (Exception ignored)
		{
		}
		return response;
	}

/**
 * Each public method here wraps one named SOAP operation. It adds the arguments as named
 * properties, sends them through call, and turns the outcome into a NetComResponse. A method never
 * throws; any exception leaves the response as it stood before the throw.
 */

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

/**
 * Each public method follows one pattern: it builds named SOAP parameters, sends them with call()
 * under a service method name, and parses the result into a NetComResponse. If the result is null,
 * it turns the failure into a response code instead. The methods return a response in every case
 * and never throw an Exception to the caller.
 */
	
	/**
	 * Sends the checklist head id and head record id along with the order. Both are needed to name
	 * one checklist instance.
	 */
	public NetComResponse getOrderThumbNailsOnChecklist(int userId, int roleId, int companyId, int orderId, int chListHeadId, int chListHeadRecordId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itCHListHeadId;
		PropertyInfo itCHListHeadRecordId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);
			
			itCHListHeadId = new PropertyInfo();
			itCHListHeadId.setName("checklistHeadId");
			itCHListHeadId.setValue(chListHeadId);
			property.add(itCHListHeadId);
			
			itCHListHeadRecordId = new PropertyInfo();
			itCHListHeadRecordId.setName("checklistHeadRecordId");
			itCHListHeadRecordId.setValue(chListHeadRecordId);
			property.add(itCHListHeadRecordId);

			// The strings passed to setName must match the parameter names of the service method
			// exactly, or the server will not receive the value.
			SoapPrimitive resultSOAP = call("GetOrderThumbNailsOnChecklist", property);

			// A non-null result is handed to the parser. A null result means call() got no usable
			// reply.
			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetOrderThumbNailsOnChecklist(nResponse,resultSOAP);
			} else {
				// Status-code handling is checked before the session flag, so a status code takes
				// priority over SESSION_OUT.
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * rowId is sent as the "imageId" string. isFile is passed through unchanged to the server.
	 */
	public NetComResponse getImage(int userId, int roleId, int companyId, int orderId, String rowId, boolean isFile) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itRowId;
		PropertyInfo itisFile;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);
			
			itRowId = new PropertyInfo();
			itRowId.setName("imageId");
			itRowId.setValue(rowId);
			property.add(itRowId);
			
			itisFile = new PropertyInfo();
			itisFile.setName("isFile");
			itisFile.setValue(isFile);
			property.add(itisFile);

			SoapPrimitive resultSOAP = call("GetImage", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetImage(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * Sends an image from a Uri, scaling and JPEG-encoding it on the device. It makes at most two
	 * attempts, and the second uses half the maximum size. For the other parameters and the result
	 * handling, it matches the byte[] overload.
	 */
	public NetComResponse addImage(Activity activity, int userId, int roleId, int companyId, int orderId, Uri imageUri, String description, int type) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itImageData;
		PropertyInfo itDescription;
		PropertyInfo itType;
		
		NetComResponse nResponse = new NetComResponse();
		Bitmap scaledPic = null;
		// retry takes the values 1 and 2, which give size limits of 4096 and 2048. A finished
		// attempt sets retry to 3 so the loop stops. An Exception or an OutOfMemoryError leaves
		// retry unchanged, so the next, smaller attempt runs.
		for (int retry = 1; retry <= 2; retry++) {
			try {
				// The parameter list is rebuilt on each attempt so that a failed attempt leaves no
				// half-filled list behind.
				Vector<PropertyInfo> property = new Vector<PropertyInfo>();
				itUserId = new PropertyInfo();
				itUserId.setName("userId");
				itUserId.setValue(userId);
				property.add(itUserId);

				itRoleId = new PropertyInfo();
				itRoleId.setName("roleId");
				itRoleId.setValue(roleId);
				property.add(itRoleId);

				itCompanyId = new PropertyInfo();
				itCompanyId.setName("companyId");
				itCompanyId.setValue(companyId);
				property.add(itCompanyId);

				itOrderId = new PropertyInfo();
				itOrderId.setName("orderId");
				itOrderId.setValue(orderId);
				property.add(itOrderId);

				itImageData = new PropertyInfo();
				itImageData.setName("imageData");
				
				// Fetch the image file, scale it down to save space
				scaledPic = Utility.getBitmapFromUri(activity, false, 4096/retry, imageUri);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// JPEG quality 50 keeps the Base64 payload small. The encoded string is about a
				// third larger than the compressed bytes.
				scaledPic.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				String strImage = Base64.encodeBytes(bos.toByteArray());
				bos.close();
				itImageData.setValue(strImage);
				property.add(itImageData);
				
				itDescription = new PropertyInfo();
				itDescription.setName("description");
				itDescription.setValue(description);
				property.add(itDescription);
				
				itType = new PropertyInfo();
				itType.setName("imageType");
				itType.setValue(type);
				property.add(itType);

				SoapPrimitive resultSOAP = call("AddImage", property);

				if (resultSOAP != null) {
					NetComParser parse = new NetComParser();
					nResponse = parse.parseAddImage(nResponse, resultSOAP);
				} else {
					if (shouldHandleStatusCode()) {
						nResponse = handleStatusCode(nResponse);
					} else if (stopExecution) {
						nResponse.mResponse = NetComEnum.SESSION_OUT;
					} else {
						nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
					}
				}
				// This is reached only when call() and the response handling finished without
				// throwing. A null SOAP result also ends the loop, so a network failure is not
				// retried.
				retry = 3; // Leave the retry loop
			} catch (Exception e) {
			} catch (java.lang.OutOfMemoryError oome) {
				nResponse.mResponseText = activity.getString(R.string.editimage_outofmemory);
			}
		}

		return nResponse;
	}
	
	/**
	 * Sends already encoded image bytes as Base64 in "imageData" under "AddImage". Nothing is
	 * scaled and there is no retry, so the caller controls the payload size.
	 */
	public NetComResponse addImage(Context context, int userId, int roleId, int companyId, int orderId, byte[] imageData, String description, int type) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itImageData;
		PropertyInfo itDescription;
		PropertyInfo itType;
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);

			itImageData = new PropertyInfo();
			itImageData.setName("imageData");
			// The whole array is encoded into one String in memory. Very large arrays can raise
			// the OutOfMemoryError handled below.
			String strImage = Base64.encodeBytes(imageData);
			itImageData.setValue(strImage);
			property.add(itImageData);
			
			itDescription = new PropertyInfo();
			itDescription.setName("description");
			itDescription.setValue(description);
			property.add(itDescription);
			
			itType = new PropertyInfo();
			itType.setName("imageType");
			itType.setValue(type);
			property.add(itType);

			SoapPrimitive resultSOAP = call("AddImage", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				response = parse.parseAddImage(response, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					response = handleStatusCode(response);
				} else if (stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		} catch (java.lang.OutOfMemoryError oome) {
			response.mResponseText = context.getString(R.string.editimage_outofmemory);
		}

		return response;
	}
	
	/**
	 * This works like addImage with a byte[], but also sends the checklist head and record ids and
	 * calls "AddChecklistImage". The result is parsed with parseAddImage, the same parser as the
	 * plain image upload.
	 */
	public NetComResponse addChecklistImage(Context context, int userId, int roleId, int companyId, int orderId, int chListHeadId, int chListHeadRecordId, byte[] imageData, String description, int type) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itcheckListHeadId;
		PropertyInfo itcheckListHeadRecordId;
		PropertyInfo itImageData;
		PropertyInfo itDescription;
		PropertyInfo itType;
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);

			itcheckListHeadId = new PropertyInfo();
			itcheckListHeadId.setName("checklistHeadId");
			itcheckListHeadId.setValue(chListHeadId);
			property.add(itcheckListHeadId);
			
			itcheckListHeadRecordId = new PropertyInfo();
			itcheckListHeadRecordId.setName("checklistHeadRecordId");
			itcheckListHeadRecordId.setValue(chListHeadRecordId);
			property.add(itcheckListHeadRecordId);

			itImageData = new PropertyInfo();
			itImageData.setName("imageData");
			String strImage = Base64.encodeBytes(imageData);
			itImageData.setValue(strImage);
			property.add(itImageData);
			
			itDescription = new PropertyInfo();
			itDescription.setName("description");
			itDescription.setValue(description);
			property.add(itDescription);
			
			itType = new PropertyInfo();
			itType.setName("imageType");
			itType.setValue(type);
			property.add(itType);

			SoapPrimitive resultSOAP = call("AddChecklistImage", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				response = parse.parseAddImage(response, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					response = handleStatusCode(response);
				} else if (stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		} catch (java.lang.OutOfMemoryError oome) {
			response.mResponseText = context.getString(R.string.editimage_outofmemory);
		}

		return response;
	}
	
	/**
	 * Sends a new description for an existing image. The image is named by its "imageId" string,
	 * and no image data is sent.
	 */
	public NetComResponse editImage(int userId, int roleId, int companyId, int orderId, String rowId, String description) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itImageId;
		PropertyInfo itDescription;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);
			
			itImageId = new PropertyInfo();
			itImageId.setName("imageId");
			itImageId.setValue(rowId);
			property.add(itImageId);

			itDescription = new PropertyInfo();
			itDescription.setName("description");
			itDescription.setValue(description);
			property.add(itDescription);

			SoapPrimitive resultSOAP = call("EditImage", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseEditImage(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * Removes an image by its "imageId" string. The parser's reading of the reply decides whether
	 * the removal counts as a success.
	 */
	public NetComResponse deleteImage(int userId, int roleId, int companyId, int orderId, String rowId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itImageId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);
			
			itImageId = new PropertyInfo();
			itImageId.setName("imageId");
			itImageId.setValue(rowId);
			property.add(itImageId);

			SoapPrimitive resultSOAP = call("DeleteImage", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseDeleteImage(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}

	/**
	 * This, getInvoiceAddress and getContactPersons send the same four parameters keyed by
	 * customerId. Only the service method name and the parser differ.
	 */
	public NetComResponse getDeliveryAddress(int userId, int roleId, int companyId, int customerId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itCustomerId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itCustomerId = new PropertyInfo();
			itCustomerId.setName("customerId");
			itCustomerId.setValue(customerId);
			property.add(itCustomerId);

			SoapPrimitive resultSOAP = call("GetDeliveryAddress", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetDeliveryAddress(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}

	public NetComResponse getInvoiceAddress(int userId, int roleId, int companyId, int customerId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itCustomerId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itCustomerId = new PropertyInfo();
			itCustomerId.setName("customerId");
			itCustomerId.setValue(customerId);
			property.add(itCustomerId);

			SoapPrimitive resultSOAP = call("GetInvoiceAddress", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetInvoiceAddress(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}

	public NetComResponse getContactPersons(int userId, int roleId, int companyId, int customerId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itCustomerId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itCustomerId = new PropertyInfo();
			itCustomerId.setName("customerId");
			itCustomerId.setValue(customerId);
			property.add(itCustomerId);

			SoapPrimitive resultSOAP = call("GetContactPersons", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetContactPersons(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * The result of "GetCustomerReferences" is read with parseGetContactPersons, so it gets the
	 * same response shape as contact persons.
	 */
	public NetComResponse getCustomerReferences(int userId, int roleId, int companyId, int orderId, int customerId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itCustomerId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);

			itCustomerId = new PropertyInfo();
			itCustomerId.setName("customerId");
			itCustomerId.setValue(customerId);
			property.add(itCustomerId);

			SoapPrimitive resultSOAP = call("GetCustomerReferences", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetContactPersons(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * Lists the checklists for an order. The returned head and record ids are used by
	 * getChecklistContent, getOrderThumbNailsOnChecklist and addChecklistImage.
	 */
	public NetComResponse getChecklists(int userId, int roleId, int companyId, int orderId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);

			SoapPrimitive resultSOAP = call("GetChecklists", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseGetChecklists(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	public NetComResponse getChecklistContent(int userId, int roleId, int companyId, int orderId, int chListHeadId, int chListHeadRecordId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itOrderId;
		PropertyInfo itCHListHeadId;
		PropertyInfo itCHListHeadRecordId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itOrderId = new PropertyInfo();
			itOrderId.setName("orderId");
			itOrderId.setValue(orderId);
			property.add(itOrderId);
			
			itCHListHeadId = new PropertyInfo();
			itCHListHeadId.setName("checklistHeadId");
			itCHListHeadId.setValue(chListHeadId);
			property.add(itCHListHeadId);
			
			itCHListHeadRecordId = new PropertyInfo();
			itCHListHeadRecordId.setName("checklistHeadRecordId");
			itCHListHeadRecordId.setValue(chListHeadRecordId);
			property.add(itCHListHeadRecordId);

			SoapPrimitive resultSOAP = call("GetChecklistContent", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				// This parser also takes mContext. The field is never assigned in this class, so
				// it holds whatever value was set elsewhere.
				nResponse = parse.parseGetChecklistContent(mContext, nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else if (stopExecution) {
					nResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}
	
	/**
	 * The result only signals success, and parseSuccess reads it. A null result has no SESSION_OUT
	 * branch: unless shouldHandleStatusCode() is true, it always becomes FAILURE_NETWORK, whatever
	 * stopExecution holds.
	 */
	public NetComResponse deleteExpense(int userId, int roleId, int companyId, int expenseRowId) {
		PropertyInfo itUserId;
		PropertyInfo itRoleId;
		PropertyInfo itCompanyId;
		PropertyInfo itExpenseRowId;

		NetComResponse nResponse = new NetComResponse();
		try {
			Vector<PropertyInfo> property = new Vector<PropertyInfo>();
			itUserId = new PropertyInfo();
			itUserId.setName("userId");
			itUserId.setValue(userId);
			property.add(itUserId);

			itRoleId = new PropertyInfo();
			itRoleId.setName("roleId");
			itRoleId.setValue(roleId);
			property.add(itRoleId);

			itCompanyId = new PropertyInfo();
			itCompanyId.setName("companyId");
			itCompanyId.setValue(companyId);
			property.add(itCompanyId);

			itExpenseRowId = new PropertyInfo();
			// The parameter name here is "expenseRowId", not an image or order id. The expense is
			// identified by the row alone, without an orderId.
			itExpenseRowId.setName("expenseRowId");
			itExpenseRowId.setValue(expenseRowId);
			property.add(itExpenseRowId);

			SoapPrimitive resultSOAP = call("DeleteExpense", property);

			if (resultSOAP != null) {
				NetComParser parse = new NetComParser();
				nResponse = parse.parseSuccess(nResponse, resultSOAP);
			} else {
				if (shouldHandleStatusCode()) {
					nResponse = handleStatusCode(nResponse);
				} else {
					nResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}

		} catch (Exception e) {
		}

		return nResponse;
	}

// Web service calls: each builds the SOAP parameters, calls the service and parses the reply.

	/**
	 * Fetches one expense row of an order. The five values go to GetExpense under these exact
	 * names, which must match what the service expects.
	 */
	public NetComResponse getExpense(int userId, int roleId, int companyId, int orderId, int expenseRowId) {
		// Starts as a fresh response; each branch below either replaces it with the parser's
		// result or sets its mResponse.
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("expenseRowId");
			param.setValue(expenseRowId);
			params.add(param);

			// call returns null when the request produced no result; the branches below then
			// decide which failure to report.
			SoapPrimitive resultsRequestSOAP = call("GetExpense", params);

			// A null result is the only sign of trouble from call. The branches below pick the
			// cause in a fixed order: a pending status code first, then a stopped session, and a
			// plain network failure only when neither applies.
			if(resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetExpense(mContext, response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}

	/**
	 * Fetches all expense rows of an order through GetExpensesForOrder; the reply is parsed with
	 * the context so the parser can use it.
	 */
	public NetComResponse getExpensesForOrder(int userId, int roleId, int companyId, int orderId) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("GetExpensesForOrder", params);

			if(resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetExpenses(mContext, response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}


	/**
	 * Saves an expense row through SaveExpense. The same twenty values in the same order are also
	 * sent by saveExpenseValidation, so a change to one list belongs in the other too.
	 */
	public NetComResponse saveExpense(int userId, int roleId, int companyId, int orderId, int type, int expenseRowId, int timeCodeId, String from, String to,
			String startTime, String stopTime, double quantity, boolean specifiedUnitPrice, double unitPrice, double amount, double vat, double invoiceAmount, String internalComment, String externalComment, boolean transferToInvoice) {
		NetComResponse response = new NetComResponse();
		try {
			// Dates are converted before the parameters are built, because each PropertyInfo takes
			// the value current at setValue time; moving this below would send the unconverted
			// strings.
			from = DateUtil.dateFromDateStr(mContext, from);
			to = DateUtil.dateFromDateStr(mContext, to);
			// Start and stop use the date-time conversion, while from and to use the date-only
			// one; swapping them changes the format the service receives.
			startTime = DateUtil.dateTimeFromDateStr(mContext, startTime);
			stopTime = DateUtil.dateTimeFromDateStr(mContext, stopTime);

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("type");
			param.setValue(type);
			params.add(param);

			param = new PropertyInfo();
			param.setName("expenseRowId");
			param.setValue(expenseRowId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("timeCodeId");
			param.setValue(timeCodeId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("from");
			param.setValue(from);
			params.add(param);

			param = new PropertyInfo();
			param.setName("to");
			param.setValue(to);
			params.add(param);

			param = new PropertyInfo();
			param.setName("startTime");
			param.setValue(startTime);
			params.add(param);

			param = new PropertyInfo();
			param.setName("stopTime");
			param.setValue(stopTime);
			params.add(param);

			param = new PropertyInfo();
			param.setName("quantity");
			// Amounts go as strings, not doubles, so the service always gets a period as decimal
			// separator: a quantity of 12.5 is sent as "12.5". The same applies to the other
			// decimal values below.
			param.setValue(String.valueOf(quantity).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("specifiedUnitPrice");
			param.setValue(specifiedUnitPrice);
			params.add(param);

			param = new PropertyInfo();
			param.setName("unitPrice");
			param.setValue(String.valueOf(unitPrice).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("amount");
			param.setValue(String.valueOf(amount).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("vat");
			param.setValue(String.valueOf(vat).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAmount");
			param.setValue(String.valueOf(invoiceAmount).replace(",", "."));
			params.add(param);

			// transferToInvoice is sent before the two comments, not in the order of the method's
			// parameters.
			param = new PropertyInfo();
			param.setName("transferToInvoice");
			param.setValue(transferToInvoice);
			params.add(param);

			param = new PropertyInfo();
			param.setName("internalComment");
			param.setValue(internalComment);
			params.add(param);

			param = new PropertyInfo();
			param.setName("externalComment");
			param.setValue(externalComment);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("SaveExpense", params);

			if (resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSaveExpense(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}


	/**
	 * Sends the same values as saveExpense to SaveExpenseValidation; the reply is parsed as a
	 * message box rather than as a saved row.
	 */
	public NetComResponse saveExpenseValidation(int userId, int roleId, int companyId, int orderId, int type, int expenseRowId, int timeCodeId, String from, String to,
			String startTime, String stopTime, double quantity, boolean specifiedUnitPrice, double unitPrice, double amount, double vat, double invoiceAmount, String internalComment, String externalComment, boolean transferToInvoice) {
		NetComResponse response = new NetComResponse();
		try {
			from = DateUtil.dateFromDateStr(mContext, from);
			to = DateUtil.dateFromDateStr(mContext, to);
			startTime = DateUtil.dateTimeFromDateStr(mContext, startTime);
			stopTime = DateUtil.dateTimeFromDateStr(mContext, stopTime);

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("type");
			param.setValue(type);
			params.add(param);

			param = new PropertyInfo();
			param.setName("expenseRowId");
			param.setValue(expenseRowId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("timeCodeId");
			param.setValue(timeCodeId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("from");
			param.setValue(from);
			params.add(param);

			param = new PropertyInfo();
			param.setName("to");
			param.setValue(to);
			params.add(param);

			param = new PropertyInfo();
			param.setName("startTime");
			param.setValue(startTime);
			params.add(param);

			param = new PropertyInfo();
			param.setName("stopTime");
			param.setValue(stopTime);
			params.add(param);

			param = new PropertyInfo();
			param.setName("quantity");
			param.setValue(String.valueOf(quantity).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("specifiedUnitPrice");
			param.setValue(specifiedUnitPrice);
			params.add(param);

			param = new PropertyInfo();
			param.setName("unitPrice");
			param.setValue(String.valueOf(unitPrice).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("amount");
			param.setValue(String.valueOf(amount).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("vat");
			param.setValue(String.valueOf(vat).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAmount");
			param.setValue(String.valueOf(invoiceAmount).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("transferToInvoice");
			param.setValue(transferToInvoice);
			params.add(param);

			param = new PropertyInfo();
			param.setName("internalComment");
			param.setValue(internalComment);
			params.add(param);

			param = new PropertyInfo();
			param.setName("externalComment");
			param.setValue(externalComment);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("SaveExpenseValidation", params);

			if (resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				// The validation reply goes through the message-box parser, unlike the SaveExpense
				// reply.
				response = parser.parseGetMessageBox(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}


	/**
	 * Fetches the users attached to an order through GetOrderUsers.
	 */
	public NetComResponse getOrderUsers(int userId, int roleId, int companyId, int orderId) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("GetOrderUsers", params);

			if (resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetOrderUsers(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}

	/**
	 * Saves the users of an order. userIds travels as one string, and mainUserId is sent as its
	 * own value next to it.
	 */
	public NetComResponse saveOrderUsers(int userId, int roleId, int companyId, int orderId, String userIds, int mainUserId) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("userIds");
			param.setValue(userIds);
			params.add(param);

			param = new PropertyInfo();
			param.setName("mainUserId");
			param.setValue(mainUserId);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("SaveOrderUsers", params);

			if(resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSaveOrderUsers(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}

	/**
	 * Saves the work description text of an order through SaveOrderWorkDescription.
	 */
	public NetComResponse saveOrderWorkDescription(int userId, int roleId, int companyId, int orderId, String workDesc) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orderId");
			param.setValue(orderId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("workDesc");
			param.setValue(workDesc);
			params.add(param);

			SoapPrimitive resultsRequestSOAP = call("SaveOrderWorkDescription", params);

			if (resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSaveOrderWorkDescription(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;	
	}

	/**
	 * Saves a customer through SaveCustomer. Ids of contact rows and addresses go as strings next
	 * to their values, so each value travels paired with its id.
	 */
	public NetComResponse saveCustomer(int userId, int roleId, int companyId, int customerId, String customerNr, String name, String orgNr, String vatNr, String reference,
			String vatTypeId, String paymentConditionId, String salesPriceListId, String stdWholeSellerId, double disccountArticles, double disccountServices,
			String currencyId, String note, String emailAddressId, String emailAddress, String homePhoneId, String homePhone, String jobPhoneId, String jobPhone, String mobilePhoneId, String mobilePhone,
			String faxId, String fax, 
			String invoiceAddressId, String invoiceAddress, String invoiceAddressPostalCode, String invoiceAddressPostalAddress,
			String deliveryAddressId1, String deliveryAddress1, String deliveryAddress1PostalCode, String deliveryAddress1PostalAddress){
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("customerId");
			param.setValue(customerId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("customerNr");
			param.setValue(customerNr);
			params.add(param);

			param = new PropertyInfo();
			param.setName("name");
			param.setValue(name);
			params.add(param);

			param = new PropertyInfo();
			param.setName("orgNr");
			param.setValue(orgNr);
			params.add(param);

			param = new PropertyInfo();
			param.setName("vatNr");
			param.setValue(vatNr);
			params.add(param);

			param = new PropertyInfo();
			param.setName("reference");
			param.setValue(reference);
			params.add(param);

			param = new PropertyInfo();
			param.setName("vatTypeId");
			param.setValue(vatTypeId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("paymentConditionId");
			param.setValue(paymentConditionId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("salesPriceListid");
			param.setValue(salesPriceListId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("stdWholeSellerId");
			param.setValue(stdWholeSellerId);
			params.add(param);

			// Both discount values go as strings with a period as decimal separator, the same as
			// the expense amounts.
			param = new PropertyInfo();
			param.setName("disccountArticles");
			param.setValue(String.valueOf(disccountArticles).replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("disccountServices");
			param.setValue(String.valueOf(disccountServices).toString().replace(",", "."));
			params.add(param);

			param = new PropertyInfo();
			param.setName("currencyId");
			param.setValue(currencyId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("note");
			param.setValue(note);
			params.add(param);

			param = new PropertyInfo();
			param.setName("emailAddressId");
			param.setValue(emailAddressId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("emailAddress");
			param.setValue(emailAddress);
			params.add(param);

			param = new PropertyInfo();
			param.setName("homePhoneId");
			param.setValue(homePhoneId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("homePhone");
			param.setValue(homePhone);
			params.add(param);

			param = new PropertyInfo();
			param.setName("jobPhoneId");
			param.setValue(jobPhoneId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("jobPhone");
			param.setValue(jobPhone);
			params.add(param);

			param = new PropertyInfo();
			param.setName("mobilePhoneId");
			param.setValue(mobilePhoneId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("mobilePhone");
			param.setValue(mobilePhone);
			params.add(param);

			param = new PropertyInfo();
			param.setName("faxId");
			param.setValue(faxId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("fax");
			param.setValue(fax);
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAddressId");
			param.setValue(invoiceAddressId);
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAddress");
			param.setValue(invoiceAddress);
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAddressPostalCode");
			param.setValue(invoiceAddressPostalCode);
			params.add(param);

			param = new PropertyInfo();
			param.setName("invoiceAddressPostalAddress");
			param.setValue(invoiceAddressPostalAddress);
			params.add(param);

			// Only one delivery address is sent; its names carry the suffix 1 in every field.
			param = new PropertyInfo();
			param.setName("deliveryAddressId1");
			param.setValue(deliveryAddressId1);
			params.add(param);

			param = new PropertyInfo();
			param.setName("deliveryAddress1");
			param.setValue(deliveryAddress1);
			params.add(param);

			param = new PropertyInfo();
			param.setName("deliveryAddress1PostalCode");
			param.setValue(deliveryAddress1PostalCode);
			params.add(param);

			param = new PropertyInfo();
			param.setName("deliveryAddress1PostalAddress");
			param.setValue(deliveryAddress1PostalAddress);
			params.add(param);

			// The service name and the parameter names are matched on the server side, so renaming
			// any of the strings above changes the request.
			SoapPrimitive resultsRequestSOAP = call("SaveCustomer", params);

			if (resultsRequestSOAP != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSaveCustomer(response, resultsRequestSOAP);
			}else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}else if (stopExecution) {   
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}else{
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception ex) {
		}		
		return response;
	}

/**
 * Wraps the SOAP service calls. Each public method sends userId, roleId and companyId first, then
 * its own parameters, and always returns a NetComResponse instead of throwing.
 */

	/**
	 * Sends a map position with its description. Longitude and latitude are sent as strings, the
	 * ids as integers.
	 */
	public NetComResponse saveMapLocation(int userId,int roleId,int companyId,double longitude,double latitude,String description) {
			
			
			NetComResponse serverResponse = new NetComResponse();
			SoapPrimitive resultsRequestFile;
			
			try {

				Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userId);
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleId);
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyId);
				properties.add(pi);
				
				// the service expects a dot as decimal separator
				pi = new PropertyInfo();
				pi.setName("longitude");
				// String.valueOf on a double already uses a dot, so the replace only matters if
				// the text ever carries a comma; the value is sent as a string, not as a number.
				pi.setValue(String.valueOf(longitude).replace(",", "."));
				properties.add(pi);
				pi = new PropertyInfo();
				pi.setName("latitude");
				pi.setValue(String.valueOf(latitude).replace(",", "."));
				properties.add(pi);
				
				pi = new PropertyInfo();
				pi.setName("description");
				pi.setValue(description);
				properties.add(pi);
				
				// A null result means no usable reply; the branches below decide whether that is a
				// status code, a session end or a network failure.
				resultsRequestFile = call("SaveMapLocation", properties);				
				if (resultsRequestFile != null) {

					NetComParser netComParser = new NetComParser();
					serverResponse = netComParser.parseSaveMapLocation(serverResponse, resultsRequestFile);
				} else {
					// When call returns null, the outcome is chosen in a fixed order: a pending
					// status code wins first, then the stop flag yields SESSION_OUT, and only
					// otherwise is it FAILURE_NETWORK. Reordering these checks changes which
					// result a caller sees when more than one condition holds.
					if (shouldHandleStatusCode()) {
						serverResponse = handleStatusCode(serverResponse);
					} else if (stopExecution) {
						serverResponse.mResponse = NetComEnum.SESSION_OUT;
					} else {
						serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
					}
				}
			} catch (Exception e) {
				serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				
			}
			return serverResponse;
		}
	
	/**
	 * Saves checklist answers for one checklist record on an order. The answers are passed through
	 * as one string in whatever format the caller built.
	 */
	public NetComResponse saveCheckListAnswers(int userId,int roleId,int companyId,int orderId,int checklistHeadId,int checklistHeadRecordId,String answers) {
		
		
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		
		try {

			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("checklistHeadId");
			pi.setValue(checklistHeadId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("checklistHeadRecordId");
			pi.setValue(checklistHeadRecordId);
			properties.add(pi);
			
			pi = new PropertyInfo();
			pi.setName("answers");
			pi.setValue(answers);
			properties.add(pi);
			
			resultsRequestFile = call("SaveCheckListAnswers", properties);				
			if (resultsRequestFile != null) {

				NetComParser netComParser = new NetComParser();
				serverResponse = netComParser.parseSaveCheckListAnswers(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
			
		}
		return serverResponse;
	}


	
	

	/**
	 * Fetches the time codes for time projects for the given user, role and company.
	 */
	public NetComResponse getTimeProjectTimeCodes(int userId, int roleId, int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetTimeProjectTimeCodes", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetTimeProjectTimeCodes(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

	/**
	 * Fetches the shift types that can be used on orders.
	 */
	public NetComResponse getOrderShiftTypes(int userId, int roleId, int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetOrderShiftTypes", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetOrderShiftTypes(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches checklists not yet used on the given order; the reply is read by the same parser as
	 * a general checklist list.
	 */
	public NetComResponse getUnUsedChecklists(int userId,int roleId,int companyId, int orderId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);
			resultsRequestFile = call("GetUnUsedChecklists", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// parseGetChecklists is shared with other checklist replies, so changing it affects
			// more than this call.
			serverResponse = netComParser.parseGetChecklists(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}		
	
	/**
	 * Adds checklists to an order. checkListHeadIds carries the ids as one string, in whatever
	 * format the caller built.
	 */
	public NetComResponse addCheckList(int userId,int roleId,int companyId, int orderId,String checkListHeadIds) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("orderId");
			pi.setValue(orderId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("checkListHeadIds");
			pi.setValue(checkListHeadIds);
			properties.add(pi);	
			resultsRequestFile = call("AddCheckList", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseAddCheckList(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	

	/**
	 * Fetches internal news; isStartPage is sent as a boolean so the service can pick what to
	 * return for the start page.
	 */
	public NetComResponse getAllInternalNews(int userId,int roleId,int companyId, boolean isStartPage) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("isStartPage");
			pi.setValue(isStartPage);
			properties.add(pi);
					
			resultsRequestFile = call("GetAllInternalNews", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetAllInternalNews(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches one news item by its id.
	 */
	public NetComResponse getInternalNews(int userId,int roleId,int companyId, int newsId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNews", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetInternalNews(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	
	/**
	 * Fetches the attachments of one news item.
	 */
	public NetComResponse getInternalNewsAttachments(int userId,int roleId,int companyId, int newsId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNewsAttachments", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// Attachment results go through parseFiles, which is the only parser here that
			// receives mContext.
			serverResponse = netComParser.parseFiles(mContext,serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches a single attachment of a news item, selected by both newsId and attachmentId.
	 */
	public NetComResponse getInternalNewsAttachment(int userId,int roleId,int companyId, int newsId,int attachmentId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("newsId");
			pi.setValue(newsId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("attachmentId");
			pi.setValue(attachmentId);
			properties.add(pi);		
			resultsRequestFile = call("GetInternalNewsAttachment", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// Same parser as the attachment list, so a single attachment comes back in the same
			// shape as a list of files.
			serverResponse = netComParser.parseFiles(mContext,serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}		
	
	
	/**
	 * Fetches the user's own shifts for employeeId and employeeGroupId between dateFrom and
	 * dateTo.
	 */
	public NetComResponse getMyShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String dateFrom,String dateTo) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("dateFrom");
			// dateFrom is passed through DateUtil.dateFromDateStr with the context, while dateTo
			// below is sent as the raw string, so the two parameters can reach the service in
			// different forms.
			pi.setValue(DateUtil.dateFromDateStr(mContext, dateFrom));
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("dateTo");
			pi.setValue(dateTo);
			properties.add(pi);
			resultsRequestFile = call("GetMyShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			// My, others' and available shifts all share parseGetShifts, so the three replies must
			// keep the same layout.
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}	
	
	/**
	 * Fetches other employees' shifts for one date.
	 */
	public NetComResponse getOthersShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String date) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("date");
			// The date goes through DateUtil.dateFromDateStr, which uses mContext;
			// getAvailableShifts sends its date string unchanged.
			pi.setValue(DateUtil.dateFromDateStr(mContext, date));
			properties.add(pi);
			resultsRequestFile = call("GetOthersShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}
	

	/**
	 * Fetches shifts open to take on the given date.
	 */
	public NetComResponse getAvailableShifts(int userId,int roleId,int companyId, int employeeId,int employeeGroupId,String date) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("employeeId");
			pi.setValue(employeeId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("employeeGroupId");
			pi.setValue(employeeGroupId);
			properties.add(pi);		
			pi = new PropertyInfo();
			pi.setName("date");
			// The date is sent exactly as given, without the DateUtil conversion used by
			// getOthersShifts.
			pi.setValue(date);
			properties.add(pi);
			resultsRequestFile = call("GetAvailableShifts", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetShifts(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

	
	/**
	 * Fetches the shift types offered when editing a shift, optionally narrowed by accountId.
	 */
	public NetComResponse getShiftTypesForEditShiftView(int userId,int roleId,int companyId, String accountId){
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {

			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);		
			
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);		
		

			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);	

			pi = new PropertyInfo();
			pi.setName("accountId");
			// An empty or null accountId is sent as the string "0", so the service always receives
			// a value for this parameter rather than an empty one.
			pi.setValue(TextUtils.isEmpty(accountId) ? "0":accountId);
			properties.add(pi);	
			
			
			
			resultsRequestFile = call("GetShiftTypesForEditShiftView", properties);				
			if (resultsRequestFile != null) {
				NetComParser netComParser = new NetComParser();
				serverResponse = netComParser.parseGetShiftTypesForEditShiftView(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;  				
		

	}
	
	/**
	 * Fetches the modules available to the given user, role and company.
	 */
	public NetComResponse getModules(int userId,int roleId,int companyId) {
		NetComResponse serverResponse = new NetComResponse();
		SoapPrimitive resultsRequestFile;
		try {		
			Vector<PropertyInfo> properties = new Vector<PropertyInfo>();
			PropertyInfo pi = new PropertyInfo();
			pi.setName("userId");
			pi.setValue(userId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("roleId");
			pi.setValue(roleId);
			properties.add(pi);
			pi = new PropertyInfo();
			pi.setName("companyId");
			pi.setValue(companyId);
			properties.add(pi);		
			resultsRequestFile = call("GetModules", properties);				
			if (resultsRequestFile != null) {
			NetComParser netComParser = new NetComParser();
			serverResponse = netComParser.parseGetModules(serverResponse, resultsRequestFile);
			} else {
				if (shouldHandleStatusCode()) {
					serverResponse = handleStatusCode(serverResponse);
				} else if (stopExecution) {
					serverResponse.mResponse = NetComEnum.SESSION_OUT;
				} else {
					serverResponse.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception e) {
		}
		return serverResponse;      
	}

/**
 * Each public method builds a list of named SOAP parameters, calls one service operation by name,
 * and maps the outcome to a NetComResponse. None of them throws; every failure is reported through
 * the response or swallowed.
 */
	
	
	
	/*****************************************************************************************
	 * 
	 * 	MODULE SENSOR ACCESS CONTROL FUNCTIONS
	 * 
	 *****************************************************************************************/	
    
	// Get Module Counter Data
	public NetComResponse getModulesCounter(int userID, int roleID, int companyID, String lastFetchDate) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Last Check Date
	    	try {
		    	// A null or empty last fetch date sends no "lastFetchDate" parameter at all, so
		    	// the request carries only the user, role and company ids.
		    	if (!TextUtils.isEmpty(lastFetchDate)) {
							
					// The raw date string is replaced by its converted form, so the second
					// emptiness check below tests the converted value and not the caller's input.
					lastFetchDate = DateUtil.dateTimeFromDateStrThrows(mContext, lastFetchDate);
					
					// An empty conversion result leaves the parameter out of the request entirely
					// rather than sending an empty value.
					if (!TextUtils.isEmpty(lastFetchDate)) {
						PropertyInfo lastCheckDateProp = new PropertyInfo();
				    	lastCheckDateProp.setName("lastFetchDate");
						lastCheckDateProp.setValue(lastFetchDate);
				    	propertiesList.add(lastCheckDateProp);
					}
		    	}
	    	} catch (Exception e) {
	    		// Do Nothing
			}
			
			// Any exception thrown while converting the last fetch date is swallowed by the inner
			// catch, so a bad date still lets this request go out, just without the date
			// parameter.
			final SoapPrimitive interestRequests = call("GetModulesCounter", propertiesList);
			
			// Check for Data
			if (interestRequests != null) {
				returnValue = new NetComParser().parseGetModulesCounter(returnValue, interestRequests);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
			
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;
	}
	
	
	
	// Save Interest Request
	public NetComResponse saveInterestRequest(Context con, int userID, int roleID, int companyID, int employeeID, int interestRequestID,
			String datumFrån, String datumTill, boolean tillgänglig, String anmärkning, boolean isAdmin) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Interest Request ID
	    	PropertyInfo interestRequestIDProp = new PropertyInfo();
	    	interestRequestIDProp.setName("interestRequestId");
			interestRequestIDProp.setValue(interestRequestID);
	    	propertiesList.add(interestRequestIDProp);
	    	
	    	// Date From
	    	PropertyInfo datumFrånProp = new PropertyInfo();
	    	datumFrånProp.setName("dateFrom");
			// Unlike the other requests, these two dates are converted with the Context passed in
			// as "con", not the mContext field.
			datumFrånProp.setValue(DateUtil.dateTimeFromDateStr(con, datumFrån));
	    	propertiesList.add(datumFrånProp);
	    	
	    	// Date To
	    	PropertyInfo datumTillProp = new PropertyInfo();
	    	datumTillProp.setName("dateTo");
			datumTillProp.setValue(DateUtil.dateTimeFromDateStr(con, datumTill));
	    	propertiesList.add(datumTillProp);
	    	
	    	// Available
	    	PropertyInfo tillgängligProp = new PropertyInfo();
	    	tillgängligProp.setName("available");
			tillgängligProp.setValue(tillgänglig);
	    	propertiesList.add(tillgängligProp);
	    	
	    	// Note
	    	PropertyInfo anmärkningProp = new PropertyInfo();
	    	anmärkningProp.setName("note");
			anmärkningProp.setValue(anmärkning);
	    	propertiesList.add(anmärkningProp);
	    	
	    	// Is Admin
	    	PropertyInfo isAdminProp = new PropertyInfo();
	    	isAdminProp.setName("isAdmin");
			isAdminProp.setValue(isAdmin);
	    	propertiesList.add(isAdminProp);
			
			final SoapPrimitive interestRequests = call("SaveInterestRequest", propertiesList);
			
			// Check for Data
			if (interestRequests != null) {
				returnValue = new NetComParser().parseSaveInterestRequest(returnValue, interestRequests);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
			
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;
	}
	
	
	
	
	
	/*****************************************************************************************
	 * 
	 * 	CENTRUM SENSOR ACCESS CONTROL FUNCTIONS
	 * 
	 *****************************************************************************************/
    
	// Get Shifts Data
	public NetComResponse getShiftsOverview(int userID, int roleID, int companyID, int employeeID, int employeeGroupID,
			String dateFrom, String dateTo) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
	    	// Date From
	    	PropertyInfo dateFromProp = new PropertyInfo();
	    	dateFromProp.setName("dateFrom");
			// These dates are sent exactly as the caller passed them, with no DateUtil conversion,
			// so the caller must already supply the format the service expects.
			dateFromProp.setValue(dateFrom);
	    	propertiesList.add(dateFromProp);
	    	
	    	// Date To
	    	PropertyInfo dateToProp = new PropertyInfo();
	    	dateToProp.setName("dateTo");
			dateToProp.setValue(dateTo);
	    	propertiesList.add(dateToProp);
			
			final SoapPrimitive interestRequests = call("GetShiftsOverview", propertiesList);
			
			// Check for Data
			if (interestRequests != null) {
				returnValue = new NetComParser().parseGetShiftsOverview(returnValue, interestRequests);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
			
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;
	}
	
	
	
	
	
	/*****************************************************************************************
	 * 
	 * 	INTERESTROLLEN SENSOR ACCESS CONTROL FUNCTIONS
	 * 
	 *****************************************************************************************/
    
	// Get Interest Requests
	public NetComResponse getInterestRequests(Context con, int userID, int roleID, int companyID, int employeeID, int employeeGroupID,
			String dateFrom, String dateTo) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
			// Check for Dates
			if (dateFrom != null && dateTo != null) {
				// Date From
		    	PropertyInfo dateFromProp = new PropertyInfo();
		    	dateFromProp.setName("dateFrom");
				dateFromProp.setValue(DateUtil.dateTimeFromDateStr(con, dateFrom));
		    	propertiesList.add(dateFromProp);
		    	
		    	// Date To
		    	PropertyInfo dateToProp = new PropertyInfo();
		    	dateToProp.setName("dateTo");
				dateToProp.setValue(DateUtil.dateTimeFromDateStr(con, dateTo));
		    	propertiesList.add(dateToProp);
			}
			
			final SoapPrimitive interestRequests = call("GetInterestRequests", propertiesList);
			
			// Check for Data
			if (interestRequests != null) {
				returnValue = new NetComParser().parseRequests(mContext, returnValue, interestRequests);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
			
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;
	}
	
	
	
	
	
	/*****************************************************************************************
	 * 
	 * 	FRMVAROLLEN SENSOR ACCESS CONTROL FUNCTIONS
	 * 
	 *****************************************************************************************/
    
	// Get Deviation Causes
	public NetComResponse getAbsenceRequestCauses(int userID, int roleID, int companyID, int employeeID, int employeeGroupID) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
			
			final SoapPrimitive absenceRequestCauses = call("GetAbsenceRequestCauses", propertiesList);
			
			// Check for Data
			if (absenceRequestCauses != null) {
				// The response of "GetAbsenceRequestCauses" is parsed by parseGetDeviationCauses,
				// so absence request causes and deviation causes share one parser.
				returnValue = new NetComParser().parseGetDeviationCauses(returnValue, absenceRequestCauses);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
			
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;

	}
	
	
	
	
	// Get Absence Requests
	public NetComResponse getAbsenceRequests(int userID, int roleID, int companyID, int employeeID,
											int employeeGroupID, Date dateFrom, Date dateTo) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    			
	    	// Check for Dates
	    	if (dateFrom != null && dateTo != null) {
	    		// Date From
    	    	PropertyInfo dateFromProp = new PropertyInfo();
    	    	dateFromProp.setName("dateFrom");
    			dateFromProp.setValue(DateUtil.dateFromDate(mContext, dateFrom));
    	    	propertiesList.add(dateFromProp);
			
    	    	// Date To
    	    	PropertyInfo dateToProp = new PropertyInfo();
    	    	dateToProp.setName("dateTo");
    			dateToProp.setValue(DateUtil.dateFromDate(mContext, dateTo));
    	    	propertiesList.add(dateToProp);
	    	}
			
	    	final SoapPrimitive objDeviations = call("GetAbsenceRequests", propertiesList);
	    	
	    	if (objDeviations != null) {
	    		// Parse Data
	    		returnValue = new NetComParser().parseRequests(mContext, returnValue, objDeviations);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }

		return returnValue;
	}
	
	
	
	
	// Get Absence Request
	public NetComResponse getAbsenceRequest(int userID, int roleID, int companyID, int employeeID,
											int employeeGroupID, int absenceRequestID) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
	    	// Absence Request ID
	    	PropertyInfo absenceRequestIDProp = new PropertyInfo();
	    	absenceRequestIDProp.setName("absenceRequestId");
	    	absenceRequestIDProp.setValue(absenceRequestID);
	    	propertiesList.add(absenceRequestIDProp);
			
	    	final SoapPrimitive objDeviations = call("GetAbsenceRequest", propertiesList);
	    	
	    	if (objDeviations != null) {
	    		// Parse Data
	    		returnValue = new NetComParser().parseRequests(mContext, returnValue, objDeviations);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }

		return returnValue;
	}
	
	
	
	// Get Interest Request
	public NetComResponse getInterestRequest(int userID, int roleID, int companyID, int employeeID,
											int employeeGroupID, int interestRequestID) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
	    	// Interest Request ID
	    	PropertyInfo interestRequestIDProp = new PropertyInfo();
	    	interestRequestIDProp.setName("interestRequestId");
	    	interestRequestIDProp.setValue(interestRequestID);
	    	propertiesList.add(interestRequestIDProp);
			
	    	final SoapPrimitive objDeviations = call("GetInterestRequest", propertiesList);
	    	
	    	if (objDeviations != null) {
	    		// Parse Data
	    		returnValue = new NetComParser().parseRequests(mContext, returnValue, objDeviations);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
	    	
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }

		return returnValue;
	}
	
	
	
	// Save Absence Request
	public NetComResponse saveAbsenceRequest(Context con, int userID, int roleID, int companyID, int employeeID, int employeeGroupID,
			int employeeChildID, int deviationID, String datumFrån, String datumTill, int orsakID, String anmärkning, boolean foräldraLediga) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();

		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
	    	// Employee Child ID
	    	PropertyInfo employeeChildIDProp = new PropertyInfo();
	    	employeeChildIDProp.setName("employeeChildId");
			employeeChildIDProp.setValue(employeeChildID);
	    	propertiesList.add(employeeChildIDProp);
	    	
	    	// Absence Request ID
	    	PropertyInfo deviationIDProp = new PropertyInfo();
	    	// The parameter is named "absenceRequestId" although the Java value comes from
	    	// deviationID; the service sees only the wire name.
	    	deviationIDProp.setName("absenceRequestId");
			deviationIDProp.setValue(deviationID);
	    	propertiesList.add(deviationIDProp);
	    	
	    	// Date From
	    	PropertyInfo datumFrånProp = new PropertyInfo();
	    	datumFrånProp.setName("dateFrom");
			// Date strings are converted with the Context passed in as "con", in the same way as
			// in saveInterestRequest.
			datumFrånProp.setValue(DateUtil.dateTimeFromDateStr(con, datumFrån));
	    	propertiesList.add(datumFrånProp);
	    	
	    	// Date To
	    	PropertyInfo datumTillProp = new PropertyInfo();
	    	datumTillProp.setName("dateTo");
			datumTillProp.setValue(DateUtil.dateTimeFromDateStr(con, datumTill));
	    	propertiesList.add(datumTillProp);
	    	
	    	// Cause ID
	    	PropertyInfo orsakIDProp = new PropertyInfo();
	    	// The Java value orsakID is sent under the wire name "deviationCauseId".
	    	orsakIDProp.setName("deviationCauseId");
			orsakIDProp.setValue(orsakID);
	    	propertiesList.add(orsakIDProp);
	    	
	    	// Note
	    	PropertyInfo anmärkningProp = new PropertyInfo();
	    	anmärkningProp.setName("note");
			anmärkningProp.setValue(anmärkning);
	    	propertiesList.add(anmärkningProp);
			
			// The result is held in a variable named for interest requests, but it is the response
			// of "SaveAbsenceRequest" and is parsed as a saved absence request.
			final SoapPrimitive interestRequests = call("SaveAbsenceRequest", propertiesList);
			
			// Check for Data
			if (interestRequests != null) {
				returnValue = new NetComParser().parseSaveAbsenceRequest(returnValue, interestRequests);
			}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch (Exception e) {
			// Ignore
		}

		return returnValue;
	}
	
	
	
	
	/*****************************************************************************************
	 * 
	 * 	DOKUMENT SENSOR ACCESS CONTROL FUNCTIONS
	 * 
	 *****************************************************************************************/
    
	// Get Files List
	public NetComResponse getArchivedFiles(int userID, int roleID, int companyID) {
			
		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
	    try {
		    
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
			
	    	final SoapPrimitive objFiles = call("GetArchivedFiles", propertiesList);
	    	
	    	if (objFiles != null) {
				// The archived file list, a single archived file and the user's documents are all
				// parsed by parseFiles, so all three responses must have the same shape.
				returnValue = new NetComParser().parseFiles(mContext, returnValue, objFiles);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }
	    
		return returnValue;
	}
	
	
	
	// Get File
	public NetComResponse getArchivedFile(int userID, int roleID, int companyID, int fileID) {
			
		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
	    try {
		    
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);	
	    	
	    	// File ID
	    	PropertyInfo fileIDProp = new PropertyInfo();
	    	// The wire name is "archivedFileId" even though the Java parameter is fileID.
	    	fileIDProp.setName("archivedFileId");
	    	fileIDProp.setValue(fileID);
	    	propertiesList.add(fileIDProp);
			
	    	final SoapPrimitive objFiles = call("GetArchivedFile", propertiesList);
	    	
	    	if (objFiles != null) {
				returnValue = new NetComParser().parseFiles(mContext, returnValue, objFiles);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }
	    
		return returnValue;
	}
	
	
	
	// Get My Documents
	public NetComResponse getMyDocuments(int userID, int roleID, int companyID) {
			
		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
	    try {
		    
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
			
	    	final SoapPrimitive objFiles = call("GetMyDocuments", propertiesList);
	    	
	    	if (objFiles != null) {
				returnValue = new NetComParser().parseFiles(mContext, returnValue, objFiles);
	    	}
			else if (shouldHandleStatusCode()) {
				returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }
	    
		return returnValue;
	}
	
	
	
	// Delete Absence Request
	public NetComResponse deleteAbsenceRequest(int userID, int roleID, int companyID, int employeeID,
											int employeeGroupID, int absenceRequestID) {

		// Declare Return Variable
		NetComResponse returnValue = new NetComResponse();
		
		try {
			
			// Input Values List
	    	Vector<PropertyInfo> propertiesList = new Vector<PropertyInfo>();
			
	    	// User ID
	    	PropertyInfo userIDProp = new PropertyInfo();
	    	userIDProp.setName("userId");
			userIDProp.setValue(userID);
	    	propertiesList.add(userIDProp);
	    	
	    	// Role ID
	    	PropertyInfo roleIDProp = new PropertyInfo();
	    	roleIDProp.setName("roleId");
			roleIDProp.setValue(roleID);
	    	propertiesList.add(roleIDProp);
	    	
	    	// Company ID
	    	PropertyInfo companyIDProp = new PropertyInfo();
	    	companyIDProp.setName("companyId");
			companyIDProp.setValue(companyID);
	    	propertiesList.add(companyIDProp);
	    	
	    	// Employee ID
	    	PropertyInfo employeeIDProp = new PropertyInfo();
	    	employeeIDProp.setName("employeeId");
			employeeIDProp.setValue(employeeID);
	    	propertiesList.add(employeeIDProp);
	    	
	    	// Employee Group ID
	    	PropertyInfo employeeGroupIDProp = new PropertyInfo();
	    	employeeGroupIDProp.setName("employeeGroupId");
			employeeGroupIDProp.setValue(employeeGroupID);
	    	propertiesList.add(employeeGroupIDProp);
	    	
	    	// Absence Request ID
	    	PropertyInfo absenceRequestIDProp = new PropertyInfo();
	    	absenceRequestIDProp.setName("absenceRequestId");
	    	absenceRequestIDProp.setValue(absenceRequestID);
	    	propertiesList.add(absenceRequestIDProp);
	    	
	    	final SoapPrimitive objDelete = call("DeleteAbsenceRequest", propertiesList);
	    	
	    	// A non-null result is parsed as a delete confirmation; a null result falls through to
	    	// the same status code, session-out and network-failure checks as the other requests.
	    	if (objDelete != null) {
	    		// Parse Data
	    		returnValue = new NetComParser().parseDeleteAbsenceRequest(returnValue, objDelete);
	    	}
			
	    	else if (shouldHandleStatusCode()) {
	    		returnValue = handleStatusCode(returnValue);
			}
	    	
			// Session Out
			else if (stopExecution) {
				returnValue.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			
			// General Failure
			else {
				returnValue.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
	    } catch (Exception e) {
	    	// Ignore
	    }

		// On any exception the caller gets returnValue unchanged, so a failed delete may look like
		// a default response rather than an explicit failure.
		return returnValue;
	}

/**
 * Wraps each web service operation in one method that builds the named SOAP parameters, calls the
 * operation and turns the reply into a NetComResponse. Every public method returns a non-null
 * response and never throws, because any exception is caught and the response built so far is
 * returned.
 */


    /**
     * Deletes one interest request. The request id goes out under the key "interestRequestId",
     * even though the local variable is called jobId.
     */
    public NetComResponse deleteInterestRequest(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId, int _interestRequestId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);

            PropertyInfo jobId = new PropertyInfo();
            jobId.setName("interestRequestId");
            jobId.setValue(_interestRequestId);
            params.add(jobId);

            // The first argument is the operation name and must match the service exactly. The
            // parameters are added to the vector in the order they are built.
            SoapPrimitive result = call("DeleteInterestRequest", params);

            // The branches run in a fixed order: a parsed result wins, then a status code the
            // caller must handle, and only then the SESSION_OUT or FAILURE_NETWORK fallback.
            // Moving the stopExecution check first would hide both parsed results and status
            // codes.
            if (result != null) {
                tmpResponse = new NetComParser().parseDeleteInterestRequest(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Asks the service to check skills for a wanted shift. The reply is read with the message box
     * parser, so the caller gets its result in that shape.
     */
    public NetComResponse wantShiftValidateSkills(int _userId, int _roleId, int _companyId, int _employeeId, int _shiftId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo shiftId = new PropertyInfo();
            shiftId.setName("shiftId");
            shiftId.setValue(_shiftId);
            params.add(shiftId);

            SoapPrimitive result = call("WantShiftValidateSkills", params);

            if (result != null) {
                tmpResponse = new NetComParser().parseGetMessageBox(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Marks a shift as wanted. Apart from the operation name and the parser, it sends the same six
     * parameters as setShiftAsUnWanted.
     */
    public NetComResponse setShiftAsWanted(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId, int _shiftId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);

            PropertyInfo shiftId = new PropertyInfo();
            shiftId.setName("shiftId");
            shiftId.setValue(_shiftId);
            params.add(shiftId);

            SoapPrimitive result = call("SetShiftAsWanted", params);

            if (result != null) {
                tmpResponse = new NetComParser().parseSetShiftAsWanted(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Marks a shift as unwanted. It sends the same parameters as setShiftAsWanted.
     */
    public NetComResponse setShiftAsUnWanted(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId, int _shiftId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);

            PropertyInfo shiftId = new PropertyInfo();
            shiftId.setName("shiftId");
            shiftId.setValue(_shiftId);
            params.add(shiftId);

            SoapPrimitive result = call("SetShiftAsUnWanted", params);

            if (result != null) {
                tmpResponse = new NetComParser().parseSetShiftAsUnWanted(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Fetches one salary specification. The reply is parsed as files, which needs mContext.
     */
    public NetComResponse getSalarySpecification(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId, int _salarySpecificationId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);

            PropertyInfo salarySpecificationId = new PropertyInfo();
            // The key is sent exactly as spelled here. Renaming it to match the variable changes
            // the parameter name the service receives.
            salarySpecificationId.setName("salarySpecifikationId");
            salarySpecificationId.setValue(_salarySpecificationId);
            params.add(salarySpecificationId);

            SoapPrimitive result = call("GetSalarySpecification", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseFiles(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Lists the salary specifications for an employee. The reply goes through the same file parser
     * as getSalarySpecification.
     */
    public NetComResponse getSalarySpecifications(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);

            SoapPrimitive result = call("GetSalarySpecifications", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseFiles(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Lists employees for the given user, role and company.
     */
    public NetComResponse getEmployeeList(int _userId, int _roleId, int _companyId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            SoapPrimitive result = call("GetEmployeeList", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseGetEmployeeList(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }


    /**
     * Fetches inbox mail. It shares parseXEMail with getSentMail, so a change to that parser
     * affects both.
     */
    public NetComResponse getInboxMail(int _userId, int _roleId, int _companyId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            SoapPrimitive result = call("GetInboxMail", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseXEMail(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Fetches sent mail. It sends the same parameters as getInboxMail and differs only in the
     * operation name.
     */
    public NetComResponse getSentMail(int _userId, int _roleId, int _companyId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            SoapPrimitive result = call("GetSentMail", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseXEMail(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Searches possible mail receivers. _searchText is passed through as given, including null or
     * empty.
     */
    public NetComResponse getReceivers(int _userId, int _roleId, int _companyId, String _searchText) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo searchText = new PropertyInfo();
            searchText.setName("searchText");
            searchText.setValue(_searchText);
            params.add(searchText);


            SoapPrimitive result = call("GetReceivers", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseReceivers(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }


    /**
     * Sends, replies to or forwards a mail. The id lists are passed as strings and sent unchanged.
     * The image parameters are added only when _imageUri is non-null. The forward flag is always
     * the last parameter.
     */
    public NetComResponse sendMail(
            Activity _activity,
            int _userId, int _roleId, int _companyId, int _mailId, int _parentMailId,
            String _subject, String _text,
            String _userIds, String _roleIds, String _employeeGroupIds, String _categoryIds, String _mailGroupIds,
            Uri _imageUri, String _imageUriName, boolean _forward
    ) {
        NetComResponse tmpResponse = new NetComResponse();

        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo mailId = new PropertyInfo();
            mailId.setName("mailId");
            mailId.setValue(_mailId);
            params.add(mailId);

            PropertyInfo parentMailId = new PropertyInfo();
            parentMailId.setName("parentMailId");
            parentMailId.setValue(_parentMailId);
            params.add(parentMailId);

            PropertyInfo subject = new PropertyInfo();
            subject.setName("subject");
            subject.setValue(_subject);
            params.add(subject);

            PropertyInfo text = new PropertyInfo();
            text.setName("text");
            text.setValue(_text);
            params.add(text);

            PropertyInfo userIds = new PropertyInfo();
            userIds.setName("userIds");
            userIds.setValue(_userIds);
            params.add(userIds);

            PropertyInfo roleIds = new PropertyInfo();
            roleIds.setName("roleIds");
            roleIds.setValue(_roleIds);
            params.add(roleIds);

            PropertyInfo employeeGroupIds = new PropertyInfo();
            employeeGroupIds.setName("employeeGroupIds");
            employeeGroupIds.setValue(_employeeGroupIds);
            params.add(employeeGroupIds);

            PropertyInfo categoryIds = new PropertyInfo();
            categoryIds.setName("categoryIds");
            categoryIds.setValue(_categoryIds);
            params.add(categoryIds);

            PropertyInfo messageGroupIds = new PropertyInfo();
            // The key is "messageGroupIds", but the value comes from _mailGroupIds.
            messageGroupIds.setName("messageGroupIds");
            messageGroupIds.setValue(_mailGroupIds);
            params.add(messageGroupIds);


            if (_imageUri != null) {
                PropertyInfo imageData = new PropertyInfo();
                imageData.setName("imageData");
                // _activity is used only here, to read and encode the image. It is not needed when
                // _imageUri is null.
                imageData.setValue(Utility.getImageBase64WithMaxSizeFromUri(_activity, true, _imageUri));
                params.add(imageData);

                // The image name is sent without its image file extension
                String fileName = TextUtils.isEmpty(_imageUriName) ? "" : _imageUriName;
                String fileNameLower = fileName.toLowerCase();
                // The extension check ignores case but keeps the original case of the name. For
                // example, "Photo.JPG" becomes "Photo", "a.b.png" becomes "a.b", and "scan.pdf" is
                // left unchanged.
                if (fileNameLower.endsWith(".jpg") || fileNameLower.endsWith(".jpeg") || fileNameLower.endsWith(".png")) {
                    // lastIndexOf always finds a dot here, because every matched suffix starts
                    // with one.
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                }

                PropertyInfo imageName = new PropertyInfo();
                imageName.setName("imageName");
                imageName.setValue(fileName);
                params.add(imageName);
            }

            PropertyInfo forward = new PropertyInfo();
            forward.setName("forward");
            forward.setValue(_forward);
            params.add(forward);


            SoapPrimitive result = call("SendMail", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseSendMail(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;

    }

    /**
     * Fetches a single mail by id. The parser needs mContext.
     */
    public NetComResponse getMail(int _userId, int _roleId, int _companyId, int _mailId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo mailId = new PropertyInfo();
            mailId.setName("mailId");
            mailId.setValue(_mailId);
            params.add(mailId);

            SoapPrimitive result = call("GetMail", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseGetMail(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }


    /**
     * Fetches the children of the given employee.
     */
    public NetComResponse getEmployeeChilds(int _userId, int _roleId, int _companyId, int _employeeId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);


            SoapPrimitive result = call("GetEmployeeChilds", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseGetEmployeeChilds(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Fetches details for one employee within an employee group.
     */
    public NetComResponse getEmployeeDetails(int _userId, int _roleId, int _companyId, int _employeeId, int _employeeGroupId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo employeeId = new PropertyInfo();
            employeeId.setName("employeeId");
            employeeId.setValue(_employeeId);
            params.add(employeeId);

            PropertyInfo employeeGroupId = new PropertyInfo();
            employeeGroupId.setName("employeeGroupId");
            employeeGroupId.setValue(_employeeGroupId);
            params.add(employeeGroupId);


            SoapPrimitive result = call("GetEmployeeDetails", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseGetEmployeeDetails(tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;
    }

    /**
     * Fetches the attachments of one mail. The reply is parsed as files, like the salary
     * specifications.
     */
    public NetComResponse getMailAttachments(int _userId, int _roleId, int _companyId, int _mailId) {
        NetComResponse tmpResponse = new NetComResponse();
        try {
            Vector<PropertyInfo> params = new Vector<>();
            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(_userId);
            params.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(_roleId);
            params.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(_companyId);
            params.add(companyId);

            PropertyInfo mailId = new PropertyInfo();
            mailId.setName("mailId");
            mailId.setValue(_mailId);
            params.add(mailId);

            SoapPrimitive result = call("GetMailAttachments", params);
            if (result != null) {
                tmpResponse = new NetComParser().parseFiles(mContext, tmpResponse, result);
            } else if (shouldHandleStatusCode()) {
                tmpResponse = handleStatusCode(tmpResponse);
            } else {
                if (stopExecution) {
                    tmpResponse.mResponse = SESSION_OUT;
                } else {
                    tmpResponse.mResponse = FAILURE_NETWORK;
                }
            }
        } catch (Exception ignored) {
        }
        return tmpResponse;

    }

/**
 * Wraps the mail, shift and employee SOAP operations. Every public method follows one pattern: it
 * builds named properties in a Vector, passes the operation name to call, and maps the result into
 * a NetComResponse. No method here throws to its caller.
 */

	public NetComResponse getMailAttachment(int userId, int roleId, int companyId, int mailId, int attachmentId) {
		// The parser may return a different object, so the result is reassigned rather than
		// mutated in place.
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("attachmentId");
			rp.setValue(attachmentId);
			requestProperties.add(rp);
			// Attachment content goes through parseFiles, the only parser call here that needs a
			// Context.
			SoapPrimitive soapResponse= call("GetMailAttachment", requestProperties);
			// A non-null reply is treated as success. Errors that the service reports inside that
			// reply are left to the parser.
			if(soapResponse!=null){
				//No error return Files content and add them to Response
				response= new NetComParser().parseFiles(mContext, response, soapResponse);
			} else if(shouldHandleStatusCode()){
				// handleStatusCode also returns the response to use, so its result replaces the
				// local response.
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		// The response is always returned, even after an exception was swallowed above.
		return response;
	}
	
	public NetComResponse deleteIncomingMail(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			// A single delete uses parseDeleteIncomingMail, while the batch and outgoing deletes
			// use parseSuccess.
			SoapPrimitive soapResponse= call("DeleteIncomingMail", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseDeleteIncomingMail(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse deleteOutgoingMail(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteOutgoingMail", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse markMailAsRead(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			// Marking one mail uses its own parser. The batch variants below use parseSuccess.
			SoapPrimitive soapResponse= call("MarkMailAsRead", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseMarkMailAsRead(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * mailIds is a single String sent as one property. Its format is not checked or split here.
	 */
	public NetComResponse setMailIdsAsRead(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			// A null or empty mailIds string is still sent; the method does not short-circuit.
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("SetMailIdsAsRead", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This mirrors setMailIdsAsRead except for the operation name, so the two must be kept in
	 * step.
	 */
	public NetComResponse setMailIdsAsUnread(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("SetMailIdsAsUnread", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * This is the batch form of deleteIncomingMail. It takes the ids as one String and reports
	 * only success.
	 */
	public NetComResponse deleteIncomingMailIds(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteIncomingMailIds", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This is the batch form of deleteOutgoingMail and uses the same parseSuccess path.
	 */
	public NetComResponse deleteOutgoingMailIds(int userId, int roleId, int companyId, String mailIds) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailIds");
			rp.setValue(mailIds);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("DeleteOutgoingMailIds", requestProperties);
			if(soapResponse!=null){
				//No error parse Response
				response= new NetComParser().parseSuccess(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * This shares parseReceivers with getReplyAllReceivers. Only the operation name differs.
	 */
	public NetComResponse getReplyReceiver(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetReplyReceiver", requestProperties);
			if(soapResponse!=null){
				//No error parse Receivers
				response= new NetComParser().parseReceivers(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse getReplyAllReceivers(int userId, int roleId, int companyId, int mailId) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetReplyAllReceivers", requestProperties);
			if(soapResponse!=null){
				//No error parse Receivers
				response= new NetComParser().parseReceivers(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * value is sent as a boolean property named "value", after mailId.
	 */
	public NetComResponse answerShiftRequest(int userId, int roleId, int companyId, int mailId, boolean value) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mailId");
			rp.setValue(mailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("value");
			rp.setValue(value);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("AnswerShiftRequest", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseAnswerShiftRequest(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	public NetComResponse saveEmployeeDetails(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, 
			String firstName, String lastName,
			String addressId, String address, String postalCode, String postalAddress,
			String closestRelativeId, String closestRelative,
			String closestRelativeName, String closestRelativeRelation, boolean closestRelativeIsSecret,
			String closestRelativeId2, String closestRelative2,
			String closestRelativeName2, String closestRelativeRelation2, boolean closestRelativeIsSecret2,
			String mobileId, String mobile,
			String emailId, String email) {
		// Any exception thrown while building, sending or parsing is caught and discarded, so this
		// method returns whatever response existed at that point. If the exception comes before
		// any branch assigns it, the caller gets the freshly constructed response with its default
		// mResponse.
		NetComResponse response= new NetComResponse();
		try {
			// Properties are added in a different order from the parameter list: mobileId, mobile,
			// emailId and email are sent before closestRelativeName and the rest of the first
			// relative's fields. Each property is added by name, and the Vector keeps insertion
			// order, so reordering these blocks changes the order they are sent in.
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("firstName");
			rp.setValue(firstName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("lastName");
			rp.setValue(lastName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("addressId");
			rp.setValue(addressId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("address");
			rp.setValue(address);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("postalCode");
			rp.setValue(postalCode);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("postalAddress");
			rp.setValue(postalAddress);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeId");
			rp.setValue(closestRelativeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelative");
			rp.setValue(closestRelative);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mobileId");
			rp.setValue(mobileId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("mobile");
			rp.setValue(mobile);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("emailId");
			rp.setValue(emailId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("email");
			rp.setValue(email);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeName");
			rp.setValue(closestRelativeName);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeRelation");
			rp.setValue(closestRelativeRelation);
			requestProperties.add(rp);
			// The secret flags are booleans, while every other relative field is a String. An
			// empty or null string is passed through unchanged.
			rp= new PropertyInfo();
			rp.setName("closestRelativeIsSecret");
			rp.setValue(closestRelativeIsSecret);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeId2");
			rp.setValue(closestRelativeId2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelative2");
			rp.setValue(closestRelative2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeName2");
			rp.setValue(closestRelativeName2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeRelation2");
			rp.setValue(closestRelativeRelation2);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("closestRelativeIsSecret2");
			rp.setValue(closestRelativeIsSecret2);
			requestProperties.add(rp);
			// A null reply is resolved in a fixed order: a pending status code first, then a
			// stopped session, and only then a network failure. The same order is used in every
			// request method, so a status code always takes precedence over SESSION_OUT.
			SoapPrimitive soapResponse= call("SaveEmployeeDetails", requestProperties);
			if(soapResponse!=null){
				//No error parse the Response
				response= new NetComParser().parseSaveEmployeeDetails(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * The date String is sent exactly as given. It is not parsed or validated here.
	 */
	public NetComResponse getEmployeeRequestShifts(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, String date) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("date");
			rp.setValue(date);
			requestProperties.add(rp);
			// Both shift queries use parseGetShifts, so their replies must share one shape.
			SoapPrimitive soapResponse= call("GetEmployeeRequestShifts", requestProperties);
			if(soapResponse!=null){
				//No error parse the Shifts
				response= new NetComParser().parseGetShifts(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

	/**
	 * This is identical to getEmployeeRequestShifts apart from the operation name.
	 */
	public NetComResponse getAbsenceApprovedShifts(int userId, int roleId, int companyId, int employeeId, int employeeGroupId, String date) {
		NetComResponse response= new NetComResponse();
		try {
			Vector<PropertyInfo> requestProperties= new Vector<PropertyInfo>();
		    PropertyInfo rp= new PropertyInfo();
			rp.setName("userId");
			rp.setValue(userId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("roleId");
			rp.setValue(roleId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("companyId");
			rp.setValue(companyId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeId");
			rp.setValue(employeeId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("employeeGroupId");
			rp.setValue(employeeGroupId);
			requestProperties.add(rp);
			rp= new PropertyInfo();
			rp.setName("date");
			rp.setValue(date);
			requestProperties.add(rp);
			SoapPrimitive soapResponse= call("GetAbsenceApprovedShifts", requestProperties);
			if(soapResponse!=null){
				//No error parse the Shifts
				response= new NetComParser().parseGetShifts(response, soapResponse);
			} else if(shouldHandleStatusCode()){
				response= handleStatusCode(response);
			} else if(stopExecution){
				response.mResponse= NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse= NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}

/**
 * Each public method builds a list of named SOAP parameters, sends it through call() under one
 * operation name, and turns the outcome into a NetComResponse. The parameter names and the order
 * they are added in form the request, so they have to match what the operation expects.
 */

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

/**
 * Client for the SOAP endpoints. Every public method here builds a named parameter list, sends it
 * with call(), and returns a NetComResponse; none of them throws, because any exception is caught
 * and the response built so far is returned.
 */
	
	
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

/**
 * Network communication class<br>
 * Network communication with webservices
 */
	
	/**
	 * Requests the available shifts for one employee on one day. The current user's ids come from
	 * Data.getInstance(). A null SOAP result maps to a status-code response, SESSION_OUT or
	 * FAILURE_NETWORK, checked in that order. Any exception gives FAILURE_NETWORK.
	 */
	public NetComResponse GetAvailableShiftsNew(Context context, int employeeId, String scheduleDate, String link, boolean includeSecondaryCategories) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(Data.getInstance().mUser.mUserId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(Data.getInstance().mUser.mRoleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeId");
			param.setValue(employeeId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			// scheduleDate is converted using context before sending. A parse failure throws here
			// and ends as FAILURE_NETWORK.
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("link");
			param.setValue(link);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			SoapPrimitive loginResponse = call("GetAvailableShiftsNew", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetScheduleDay(mContext, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else if(stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {
			response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		return response;
	}
	
	/**
	 * This is the admin variant. It sends no employeeId, and its failure handling is the same as
	 * GetAvailableShiftsNew.
	 */
	public NetComResponse GetAvailableShiftsNewAdmin(Context context, String scheduleDate, String link, boolean includeSecondaryCategories) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(Data.getInstance().mUser.mUserId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(Data.getInstance().mUser.mRoleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("link");
			param.setValue(link);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			SoapPrimitive loginResponse = call("GetAvailableShiftsNewAdmin", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseAvailableShiftNewAdmin(mContext, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else if(stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {
			response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
		}
		return response;
	}
	
	/**
	 * An exception here is swallowed, so the returned response keeps the state set by its
	 * constructor rather than FAILURE_NETWORK.
	 */
	public NetComResponse getOthersShiftsNewAdmin(Context context, int employeeIdToView, String scheduleDate, boolean includeSecondaryCategories) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(Data.getInstance().mUser.mUserId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(Data.getInstance().mUser.mRoleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeIdToView");
			param.setValue(employeeIdToView);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			SoapPrimitive loginResponse = call("GetOthersShiftsNewAdmin", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseOtherShiftNewAdmin(mContext, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else if(stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {
		}
		return response;
	}
	
	
	/**
	 * Requests another employee's shifts on behalf of employeeId. Exceptions leave the response as
	 * constructed.
	 */
	public NetComResponse getOthersShiftsNew(Context context, int employeeId, int employeeIdToView, String scheduleDate, boolean includeSecondaryCategories) {
		NetComResponse response = new NetComResponse();
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(Data.getInstance().mUser.mUserId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(Data.getInstance().mUser.mRoleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(Data.getInstance().mUser.mCompanyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeId");
			param.setValue(employeeId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeIdToView");
			param.setValue(employeeIdToView);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			SoapPrimitive loginResponse = call("GetOthersShiftsNew", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetOthersShiftsNew(mContext, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else if(stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {
		}
		return response;
	}
	
	/**
	 * This is the entry point for a first attempt. Retries pass their own iteration count.
	 */
	private SoapPrimitive call(String methodName, Vector<PropertyInfo> params) {
		return call(methodName, params, 0);
	}

	/**
	 * The ids are taken from the arguments, not from Data. There is no stopExecution branch, so a
	 * session ended without a token is reported as FAILURE_NETWORK.
	 */
	public NetComResponse getScheduleDayViewAdmin(Context context, int userId, int roleId, int companyId, int includeSecondaryCategories, 
			int includeUnscheduledEmployees, String employeeFilter, String shiftTypeFilter, String scheduleDate, String accountFilter) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);

			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("includeUnscheduledEmployees");
			param.setValue(includeUnscheduledEmployees);
			params.add(param);
			
			param = new PropertyInfo();
			// The filters go as strings under the *IdsStr names the service expects. They are
			// passed through unchanged, including null.
			param.setName("employeeIdsStr");
			param.setValue(employeeFilter);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("shiftTypeIdsStr");
			param.setValue(shiftTypeFilter);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("accountIdsStr");
			param.setValue(accountFilter);
			params.add(param);

			SoapPrimitive loginResponse = call("GetScheduleDayViewAdmin", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetScheduleDayViewAdmin(context, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {}
		
		return response;
	}
	
	/**
	 * This is the employee day view. Unlike the admin view, it has no account filter and no
	 * includeUnscheduledEmployees. Exceptions leave the response as constructed.
	 */
	public NetComResponse getScheduleDayViewEmployee(Context context, int userId, int roleId, int companyId, int employeeId, int includeSecondaryCategories,
			String employeeFilter, String shiftTypeFilter, String scheduleDate) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo param = new PropertyInfo();
			param.setName("userId");
			param.setValue(userId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("roleId");
			param.setValue(roleId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("companyId");
			param.setValue(companyId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeId");
			param.setValue(employeeId);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("date");
			param.setValue(DateUtil.dateTimeFromDateStr(context, scheduleDate));
			params.add(param);

			param = new PropertyInfo();
			param.setName("includeSecondaryCategories");
			param.setValue(includeSecondaryCategories);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("employeeIdsStr");
			param.setValue(employeeFilter);
			params.add(param);
			
			param = new PropertyInfo();
			param.setName("shiftTypeIdsStr");
			param.setValue(shiftTypeFilter);
			params.add(param);
			
			SoapPrimitive loginResponse = call("GetScheduleDayViewEmployee", params);
			if(loginResponse != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetScheduleDayViewEmployee(context, response, loginResponse);
			}
			else if(shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			}
			else if(stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			}
			else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		}
		catch(Exception ex) {}
		
		return response;
	}

	/**
	 * Runs one SOAP call and returns its primitive result, or null on any failure. It clears
	 * soapResponse and stopExecution first, so callers see only this call's outcome. When online,
	 * a request goes out only if an access token exists; it is then sent as a Bearer header. When
	 * offline, the query is still attempted, without the Authorization header.
	 */
	private SoapPrimitive call(String methodName, Vector<PropertyInfo> params, int iteration) {
		
		ArrayList<HeaderProperty> headerList = new ArrayList<HeaderProperty>();
		headerList.add(new HeaderProperty("DeviceType", "Android"));
		soapResponse = null;
		stopExecution = false;
		if(Utility.getIsOnline(mContext)){
			if(TextUtils.isEmpty(Data.getInstance().mAccessToken)){
				// Online without an access token: the session has ended
				stopExecution = true;				
			}else{								
				headerList.add(new HeaderProperty("Authorization","Bearer " + Data.getInstance().mAccessToken));	
				stopExecution = false;
				soapResponse = executeQuery(methodName, params, iteration, headerList);
			}
		}else{			
			soapResponse = executeQuery(methodName, params, iteration, headerList);			
		}		
		return soapResponse;
	}

	/**
	 * Builds and sends the envelope. The properties go in this order: type, cultureCode, the
	 * caller's params, then version, because version is appended to params before they are copied.
	 * The server sees parameters in this order.
	 */
	SoapPrimitive executeQuery(String methodName, Vector<PropertyInfo> params,
			int iteration, ArrayList<HeaderProperty> headerList) {

		SoapPrimitive soapResponse = null;
		try {
			SoapObject request = new SoapObject(Data.getInstance().mWSNamespace, methodName);

			if(methodName != null && (methodName.equals("SaveOrder") || methodName.equals("SaveOrderUsers"))){
				// The raised timeout is stored in the field, so it stays in force for every later
				// call on this instance.
				timeOut = 90000;
			}else if(LiveDevUtil.getIsDevelopment(mContext) && methodName != null && (methodName.equals("Login") || methodName.equals("LoginNew"))){
				// In development, login calls wait up to 300000 ms (5 minutes) instead of the
				// default 60000 ms.
				timeOut = 300000;
			}
			PropertyInfo pi = new PropertyInfo();
			pi.setName("type");
			pi.setValue(1);
			request.addProperty(pi);

			PropertyInfo versionpi = new PropertyInfo();
			versionpi.setName("version");
			versionpi.setValue("32.0");
			params.add(versionpi);

			PropertyInfo culturecode = new PropertyInfo();
			culturecode.setName("cultureCode");
			culturecode.setValue(mCultureCode);
			request.addProperty(culturecode);

			for (PropertyInfo param : params) {
				request.addProperty(param);
			}

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);
			Utility.debug(request.toString());
			
			// This url is only logged. Both branches below send to mSpecifiedWSAddress.
			String url = "https://mxe.service.example/WSX/Mobile/MobileService.asmx";
			if(LiveDevUtil.getIsDevelopment(mContext)){
				url = "http://development.service.example/wsx/Mobile/Mobileservice.asmx";
			}

			if (methodName.equals("LoginNew")) {				
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Data.getInstance().mSpecifiedWSAddress,timeOut);
				androidHttpTransport.debug = true;
				Utility.debug(url);
				androidHttpTransport.call(Data.getInstance().mWSNamespace + "/" + methodName, envelope, headerList);
				Utility.debug("http://xe.service.example/app/WebServices/External/Mobile");
				
				
			} else {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(Data.getInstance().mSpecifiedWSAddress,timeOut);				
				Utility.debug(Data.getInstance().mSpecifiedWSAddress);
				// This keeps a single slash between the namespace and the method in the
				// SOAPAction. For example, "ns/" + "Login" gives "ns/Login", and "ns" + "/" +
				// "Login" gives the same.
				if(Data.getInstance().mWSNamespace.endsWith("/")) {
					androidHttpTransport.call(Data.getInstance().mWSNamespace+ methodName, envelope, headerList);
				}
				else {
					androidHttpTransport.call(Data.getInstance().mWSNamespace + "/" + methodName, envelope, headerList);
				}
				Utility.debug(Data.getInstance().mWSNamespace);
			}

			// If the response is not a SoapPrimitive, the cast throws ClassCastException. The
			// generic catch handles it and the method returns null.
			soapResponse = (SoapPrimitive) (envelope.getResponse());
			Utility.debug("SOAP response: " + soapResponse.toString());
		}catch(HttpResponseException ex){
			// The code is kept in the field so that shouldHandleStatusCode() and the failover
			// check below can act on it after this method returns.
			statusCode = ex.getStatusCode();
			Utility.debug("SOAP error: " + ex.getStatusCode());
		}catch(IOException ex){
			Utility.debug("SOAP error: " + ex.getMessage());
			// Retry a reset connection up to three times
			if(ex.toString().toLowerCase(Locale.ENGLISH).contains("econnreset") && iteration+1 <= 3){
				return call(methodName,params, iteration+1);
			}
		} catch (Exception e) {
			Utility.debug("SOAP error: " + e.getMessage());
		}
		
		// On a server error, ask the status service once for a replacement webservice domain
		if((statusCode == 500 || statusCode == 503) && !changedWebserviceAddress && Utility.getIsOnline(mContext)){
			changedWebserviceAddress = true;
			try{
				OkHttpClient.Builder builder = new OkHttpClient.Builder()
			            .connectTimeout(120, TimeUnit.SECONDS)
			            .writeTimeout(120, TimeUnit.SECONDS)
			            .readTimeout(60, TimeUnit.SECONDS);
				OkHttpClient req2 = builder.build();
				// The first host label is used as the domain id. For example,
				// "abc.service.example" gives "abc".
				String currId = (new URL(Data.getInstance().mSpecifiedWSAddress)).getHost();
				currId = currId.split("\\.")[0];
			    Request request2 = new Request.Builder()
			    	    .url("https://status.service.example/api/statusservice/ReplacementWsxdomain/?domain=" + currId)
			    	    .get()
			    	    .build();
			    
			    Response response = req2.newCall(request2).execute();	    
				if(response != null && response.isSuccessful() && response.body() != null){	
					
					// The body is read as the bare replacement label, with no parsing.
					String newId = response.body().string();
					
					if(currId != null && currId.length() > 0 && newId != null && newId.length() > 0){						
						Data.getInstance().mSpecifiedWSAddress = Data.getInstance().mSpecifiedWSAddress.replaceFirst(currId, newId);												
						// The retry restarts at iteration 0, so the reset-connection retries apply
						// again against the new address.
						return call(methodName,params, 0);
					}
				}

			} catch (Exception e){
				Log.e("Error", "Exception while getting new webservice address");
			} catch (OutOfMemoryError e) {
				Log.e("Error", "OutOfMemory while getting new webservice address");
			}
		}

		// This returns the local result, not the field set by call(). After a retry returns early,
		// the field holds that retry's result.
		return soapResponse;
	}

	/**
	 * Registers the device with the push service. It returns true only when the body is exactly
	 * "success". A failed user-data check or any exception gives false.
	 */
	public boolean registerPushNotificationsAtSupplier(String pushNotificationId) {
		boolean ok = false;
		try {

			if (!Utility.checkUserData(mContext)) {
				return false;
			}

			String micropubUrl = "https://notifications.push.example/register.ashx";
			String key = "PUSH_PROD_KEY_PLACEHOLDER";
			
			// The development build uses a different endpoint and key.
			if (LiveDevUtil.getIsDevelopment(mContext)) {
				micropubUrl = "https://dev.push.example/txl/notifications/register.ashx";
				key = "PUSH_DEV_KEY_PLACEHOLDER";
			}

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(micropubUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("deviceid", pushNotificationId));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			// service and platform are fixed values. userid comes from the current user's mPNId.
			nameValuePairs.add(new BasicNameValuePair("service", "fcm"));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("userid", Data.getInstance().mUser.mPNId));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			String responseString = EntityUtils.toString(response.getEntity()).toString();
			if (responseString.equals("success")) {
				ok = true;
			}

		}
	    catch (Exception e) {}
		
		return ok;
	}
	
	/**
	 * This is the reverse of registerPushNotificationsAtSupplier, with the same parameters, and it
	 * succeeds only on an exact "success" body.
	 */
	public boolean unRegisterPushNotificationsAtSupplier(String pushNotificationId) {
		
		boolean success = false;
		
		try {

			if(!Utility.checkUserData(mContext)) {
				return false;
			}
			
			String micropubUrl = "https://notifications.push.example/unregister.ashx";
			String key = "PUSH_PROD_KEY_PLACEHOLDER";

			if (LiveDevUtil.getIsDevelopment(mContext)) {
				micropubUrl = "https://dev.push.example/txl/notifications/unregister.ashx";
				key = "PUSH_DEV_KEY_PLACEHOLDER";
			}
			

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost httppost = new HttpPost(micropubUrl);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("deviceid", pushNotificationId));
			nameValuePairs.add(new BasicNameValuePair("key", key));
			nameValuePairs.add(new BasicNameValuePair("service", "fcm"));
			nameValuePairs.add(new BasicNameValuePair("platform", "android"));
			nameValuePairs.add(new BasicNameValuePair("userid", Data.getInstance().mUser.mPNId));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			String responseString = EntityUtils.toString(response.getEntity()).toString();
			
			
			if (responseString.equals("success")) {				
				success = true;
			}
		}
		catch(Exception e) {
			
		}
		return success;	
	}

/**
 * Wraps the SOAP calls: each public method builds a named parameter list, sends it through call()
 * and maps the reply, or its absence, onto a NetComResponse.
 */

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

/**
 * NetCom wraps each remote SOAP operation in one method. Each method builds a named parameter
 * list, sends it through call, and turns the reply into a NetComResponse. Every public method
 * returns a response object and never throws: any exception is caught and the response built so
 * far is returned unchanged.
 */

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

/**
 * NetCom handles the SOAP connection.
 **/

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

/**
 * Each public method below follows one pattern: it builds named SOAP parameters, calls the
 * service, and parses a non-null reply. A null reply is mapped to a status-code result,
 * SESSION_OUT or FAILURE_NETWORK, in that order. Any exception is caught, and the response is
 * returned as it stood at that point.
 */
	
	/*
	 **************************************
	 * 
	 * Shifts
	 * 
	 **************************************
	 */
	
	public NetComResponse removeShiftRequestRecipient(int userId, int roleId, int companyId, int shiftId, int recipientUserId) {
		NetComResponse response = new NetComResponse();
		
		try {
			final String SOAP_METHOD = "RemoveShiftRequestRecipient";
			
			// Parameter names are matched by the service, so the setName strings must stay exactly
			// as written even where they differ from the Java argument names.
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("shiftId"); paramPI.setValue(shiftId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("recipientUserId"); paramPI.setValue(recipientUserId); params.add(paramPI);
			
			// A null result means no usable reply. The branches below decide which kind of failure
			// to report.
			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSuccess(response, sp);
			} else {
				// A pending status code takes priority over the session and network outcomes and
				// ends the method early with its own result.
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				// The session flag is checked only once no status code applies, so a status code
				// is never hidden behind SESSION_OUT.
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}
		
		return response;
	}
	
	public NetComResponse undoShiftRequest(int userId, int roleId, int companyId, int shiftId) {
		NetComResponse response = new NetComResponse();
		
		try {
			final String SOAP_METHOD = "UndoShiftRequest";
			
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			
			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("shiftId"); paramPI.setValue(shiftId); params.add(paramPI);
			
			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSuccess(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}
		
		return response;
	}

	/*
	 **************************************
	 * 
	 * Delegation
	 * 
	 **************************************
	 */

	public NetComResponse searchTargetUserForDelegation(int userId, int roleId, int companyId, String userCondition)
	{
		NetComResponse response = new NetComResponse();

		try {
			final String SOAP_METHOD = "SearchTargetUserForDelegation";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			// userCondition is passed through unchanged, including null or empty.
			paramPI.setName("userCondition"); paramPI.setValue(userCondition); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSearchTargetUserForDelegation(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	public NetComResponse saveAttestRoleUserDelegation(int userId, int roleId, int companyId, int targetUserId, int attestRoleUserId, Date fromDate, Date toDate)
	{
		NetComResponse response = new NetComResponse();
		// Missing ids (zero or negative) or a missing date return the default response without
		// contacting the service.
		if(targetUserId <= 0 || attestRoleUserId <= 0 || fromDate == null || toDate == null)
		{
			return response;
		}

		try {
			final String SOAP_METHOD = "SaveAttestRoleUserDelegation";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("targetUserId"); paramPI.setValue(targetUserId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("attestRoleUserId"); paramPI.setValue(attestRoleUserId); params.add(paramPI);
			paramPI = new PropertyInfo();
			// Both bounds use the date-time form, unlike moveProjectTimeBlockToDate, which sends a
			// date-only value built with the context.
			paramPI.setName("dateFrom"); paramPI.setValue(DateUtil.dateTimeFromDate(fromDate)); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("dateTo"); paramPI.setValue(DateUtil.dateTimeFromDate(toDate)); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseActionResult(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	public NetComResponse getUserDelegateHistory(int userId, int roleId, int companyId)
	{
		NetComResponse response = new NetComResponse();

		try {
			final String SOAP_METHOD = "GetUserDelegateHistory";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				// This is the only parser here that receives the context.
				response = parser.parseGetUserDelegateHistory(mContext, response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	public NetComResponse deleteUserCompanyRoleDelegation(int userId, int roleId, int companyId, int headId)
	{
		NetComResponse response = new NetComResponse();

		try {
			final String SOAP_METHOD = "DeleteUserCompanyRoleDelegation";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("headId"); paramPI.setValue(headId); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseActionResult(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	/*
	 **************************************
	 * 
	 * Projects
	 * 
	 **************************************
	 */

	/**
	 * moveProjectTimeBlockToDate
	 * @param userId
	 * @param roleId
	 * @param companyId
	 * @param projectTimeBlockId
	 * @param date
	 * @return success
	 */
	public NetComResponse moveProjectTimeBlockToDate(int userId, int roleId, int companyId, int projectTimeBlockId, Date date)
	{
		NetComResponse response = new NetComResponse();
		// A null date returns the default response and makes no call.
		if(date == null)
		{
			return response;
		}

		try {
			final String SOAP_METHOD = "MoveProjectTimeBlockToDate";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("projectTimeBlockId"); paramPI.setValue(projectTimeBlockId); params.add(paramPI);
			paramPI = new PropertyInfo();
			// This is a date-only conversion that depends on mContext. If mContext is null,
			// whatever DateUtil throws ends in the catch below.
			paramPI.setName("date"); paramPI.setValue(DateUtil.dateFromDate(mContext, date)); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseSuccess(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	/*
	 **************************************
	 * 
	 * Document
	 * 
	 **************************************
	 */

	public NetComResponse getDocuments(int userId, int roleId, int companyId, int recordId, int entityType, ArrayList<Integer> documentTypes, boolean ignoreFileTypes)
	{
		NetComResponse response = new NetComResponse();
		// The ids are joined into one comma-separated string, for example [1, 5, 9] gives "1,5,9"
		// and an empty list gives "". This runs before the try, so a null list throws out of the
		// method.
		final StringBuilder sb = new StringBuilder();
		for(int i=0; i < documentTypes.size(); i++) {
			sb.append(documentTypes.get(i));
			if(i != documentTypes.size() - 1) {
				sb.append(",");
			}
		}
		String strDocumentTypes = sb.toString();

		try {
			final String SOAP_METHOD = "GetDocuments";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("recordId"); paramPI.setValue(recordId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("entityType"); paramPI.setValue(entityType); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("documentTypes"); paramPI.setValue(strDocumentTypes); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("ignoreFileTypes"); paramPI.setValue(ignoreFileTypes); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null)
			{
				NetComParser parser = new NetComParser();
				// The reply is parsed with the thumbnail parser used for order documents.
				response = parser.parseGetOrderThumbNails(response, sp);

			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

	/**
	 * Uploads the image as Base64 JPEG. If building or sending the image throws, including
	 * OutOfMemoryError, it is retried once at half the resolution.
	 */
	public NetComResponse addDocument(Activity context, int userId, int roleId, int companyId, Uri imageUri, int recordId, int entityType, int documentTypeId, String description) {
		final NetComResponse response = new NetComResponse();
		// This is the longest side requested from the decoder: 4096 on the first pass, then 4096 /
		// 2 = 2048 on the second.
		int sizeMax = 4096; //the default size in pixels (one side)
		
		// Any reply or null-reply outcome returns from inside the loop. Only a thrown exception or
		// error reaches the second pass.
		for(int i = 1; i <= 2; i++) { //second attempt uses half the image size
			try {
				final String SOAP_METHOD = "AddDocument";

				Vector<PropertyInfo> params = new Vector<PropertyInfo>();

				PropertyInfo paramPI = new PropertyInfo();
				paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("recordId"); paramPI.setValue(recordId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("entityType"); paramPI.setValue(entityType); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("documentType"); paramPI.setValue(documentTypeId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("description"); paramPI.setValue(description); params.add(paramPI);

				PropertyInfo imageDataPI = new PropertyInfo();
				imageDataPI.setName("imageData");

				// Decoding at the reduced size is what makes the second pass smaller. sizeMax
				// itself never changes.
				Bitmap bMap = Utility.getBitmapFromUri(context, false, sizeMax / i, imageUri);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG quality 50 keeps the payload small. Base64 then grows it by about a third,
				// for example 300000 bytes become 400000 characters.
				bMap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
				byte[] byteArray = stream.toByteArray();

				imageDataPI.setValue(Base64.encodeBytes(byteArray));
				// The stream is closed only after its bytes have been copied out by toByteArray.
				stream.close();

				// imageData is added last, after all the scalar parameters.
				params.add(imageDataPI);

				SoapPrimitive sp = call(SOAP_METHOD, params);
				if(sp != null) {
					final NetComParser parser = new NetComParser();
					return parser.parseAddImage(response, sp);
				} else {
					if(shouldHandleStatusCode()) {
						return handleStatusCode(response);
					}
					if(stopExecution) {
						response.mResponse = NetComEnum.SESSION_OUT;
					} else {
						response.mResponse = NetComEnum.FAILURE_NETWORK;
					}
					
					return response;
				}
			} catch (Exception ex) {
			} catch (OutOfMemoryError e) {
				response.mResponseText = context.getString(R.string.editimage_outofmemory);
			}
		}

		return response;
	}
	
	/**
	 * This uses the same two-pass loop as addDocument. A second call is made only when the first
	 * pass throws.
	 */
	public NetComResponse deleteDocument(Activity context, int userId, int roleId, int companyId, int recordId, int documentId)
	{
		final NetComResponse response = new NetComResponse();
		
		for(int i = 1; i <= 2; i++) {
			try {
				final String SOAP_METHOD = "DeleteDocument";
	
				Vector<PropertyInfo> params = new Vector<PropertyInfo>();
	
				PropertyInfo paramPI = new PropertyInfo();
				paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("recordId"); paramPI.setValue(recordId); params.add(paramPI);
				paramPI = new PropertyInfo();
				paramPI.setName("documentId"); paramPI.setValue(documentId); params.add(paramPI);
	
				SoapPrimitive sp = call(SOAP_METHOD, params);
				if(sp != null) {
					final NetComParser parser = new NetComParser();
					// The success parser decides the outcome. The loop ends here either way.
					return parser.parseSuccess(response, sp);
				} else {
					if(shouldHandleStatusCode()) {
						return handleStatusCode(response);
					}
					if(stopExecution) {
						response.mResponse = NetComEnum.SESSION_OUT;
					} else {
						response.mResponse = NetComEnum.FAILURE_NETWORK;
					}
					
					// A null reply ends the method without using the second pass.
					return response;
				}
			} catch (Exception ex) {
			} catch (OutOfMemoryError e) {
				// This uses the same out-of-memory message as the image upload. It is set only if
				// that error is thrown here.
				response.mResponseText = context.getString(R.string.editimage_outofmemory);
			}
		}
		
		return response;
	}
	
	/*
	 **************************************
	 * 
	 * InvOrder
	 * 
	 **************************************
	 */
	
	public NetComResponse searchProject(int userId, int roleId, int companyId, 
			String project, String customer, boolean includeClosed) {
		NetComResponse response = new NetComResponse();
		
		try {
			final String SOAP_METHOD = "SearchProject";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("project"); paramPI.setValue(project); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("customer"); paramPI.setValue(customer); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("includeClosed"); paramPI.setValue(includeClosed); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseProjects(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}
	
	public NetComResponse searchOrder(int userId, int roleId, int companyId, 
			int projectId, String orderNumber, String customer) {
		NetComResponse response = new NetComResponse();
		
		try {
			final String SOAP_METHOD = "SearchOrder";

			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("projectId"); paramPI.setValue(projectId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("orderNumber"); paramPI.setValue(orderNumber); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("customer"); paramPI.setValue(customer); params.add(paramPI);

			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				// The reply is parsed as order rows.
				response = parser.parseInvOrderRows(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}
	
	/*
	 **************************************
	 * 
	 * SupplierInvoiceCostTransfer
	 * 
	 **************************************
	 */
	
	public NetComResponse saveSupplierInvoiceCostTransfer(int userId, int roleId, int companyId,
			int invoiceId, int rowIsSalesInvoice, int rowId, int customerOrderId, int projectId, 
			int costCodeId, int userFirstId, double amount, double supplementCharge, boolean chargeToCostProject, boolean imageAsAttachment,
			int invoiceRowOwnerId) {
		NetComResponse response = new NetComResponse();
		
		try {
			final String SOAP_METHOD = "SaveSupplierInvoiceCostTransfer";
			
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();

			PropertyInfo paramPI = new PropertyInfo();
			paramPI.setName("userId"); paramPI.setValue(userId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("roleId"); paramPI.setValue(roleId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("companyId"); paramPI.setValue(companyId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("invoiceId"); paramPI.setValue(invoiceId); params.add(paramPI);
			paramPI = new PropertyInfo();
			// This value is sent as an int even though the Java name reads like a flag.
			paramPI.setName("recordType"); paramPI.setValue(rowIsSalesInvoice); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("recordId"); paramPI.setValue(rowId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("orderId"); paramPI.setValue(customerOrderId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("projectId"); paramPI.setValue(projectId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("timeCodeId"); paramPI.setValue(costCodeId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("employeeId"); paramPI.setValue(userFirstId); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("amount"); 
			// Amounts are sent as text with a dot as the decimal mark, for example 12.5 becomes
			// "12.5" and 1.0E7 stays in exponent form.
			paramPI.setValue(Double.toString(amount).replace(",", ".")); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("supplementCharge"); 
			// supplementCharge is formatted the same way as amount.
			paramPI.setValue(Double.toString(supplementCharge).replace(",", ".")); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("chargeCostToProject"); paramPI.setValue(chargeToCostProject); params.add(paramPI);
			paramPI = new PropertyInfo();
			paramPI.setName("includeSupplierInvoiceImage"); paramPI.setValue(imageAsAttachment); params.add(paramPI);
			paramPI = new PropertyInfo();
			// The service receives invoiceRowOwnerId under the name state.
			paramPI.setName("state"); paramPI.setValue(invoiceRowOwnerId); params.add(paramPI);
			
			SoapPrimitive sp = call(SOAP_METHOD, params);
			if(sp != null) {
				NetComParser parser = new NetComParser();
				response = parser.parseGetSupplierInvoiceCostTransfer(response, sp);
			} else {
				if(shouldHandleStatusCode()) {
					return handleStatusCode(response);
				}
				if(stopExecution) {
					response.mResponse = NetComEnum.SESSION_OUT;
				} else {
					response.mResponse = NetComEnum.FAILURE_NETWORK;
				}
			}
		} catch (Exception ex) {
		}

		return response;
	}

/**
 * Wraps each SOAP operation of the service in one public method. Every method follows the same
 * pattern: build the named parameters, call the operation, then map the result to a
 * NetComResponse. A non-null result is parsed, a handled status code is delegated, a set
 * stopExecution becomes SESSION_OUT, and anything else is FAILURE_NETWORK. No method throws;
 * failures are reported only through the returned response.
 */
	
	/**
	 * Fetches the accounts of one dimension, selected by dimNr, for the given user, role and
	 * company.
	 */
	public NetComResponse getDimAccounts(int userID, int roleID, int companyID, int dimNr) {
		NetComResponse response = new NetComResponse();
		
		try {

			/*GetDimAccounts(int userId, int roleId, int companyId, int dimNr)*/
			
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dimNr");
				pi.setValue(dimNr);
				params.add(pi);
			}
			
			// The operation name is case-sensitive and has to match the service operation.
			SoapPrimitive resultString = call("GetDimAccounts", params);
			
			// A null result means the call gave no payload. The status-code check runs before the
			// stopExecution check, so a handled status code takes precedence over SESSION_OUT.
			// FAILURE_NETWORK is reported only when neither applies.
			if (resultString != null) {
				response = new NetComParser().parseGetDimAccounts(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}

		return response;
	}
	
	/**
	 * Saves one accounting row of a supplier invoice. pInvoiceID is sent under the name
	 * "invoiceId". The six dim account IDs are sent as separate parameters, dim1 through dim6, and
	 * the result is read only as a success flag.
	 */
	public NetComResponse saveSupplierAccountRow(int userID, int roleID, int companyID, int pInvoiceID, int rowID, int dim1AccountID, int dim2AccountID, int dim3AccountID, int dim4AccountID, int dim5AccountID, int dim6AccountID, double debetAmount, double creditAmount) {
		NetComResponse response = new NetComResponse();
		
		try {
			
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("invoiceId");
				pi.setValue(pInvoiceID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("rowId");
				pi.setValue(rowID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim1AccountId");
				pi.setValue(dim1AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim2AccountId");
				pi.setValue(dim2AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim3AccountId");
				pi.setValue(dim3AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim4AccountId");
				pi.setValue(dim4AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim5AccountId");
				pi.setValue(dim5AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("dim6AccountId");
				pi.setValue(dim6AccountID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("debetAmount");
				// The amount is sent as a string rather than a double and must use '.' as the
				// decimal separator, for example 1250.5 goes out as "1250.5" and never "1250,5".
				pi.setValue(Double.toString(debetAmount).replace(",", "."));
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("creditAmount");
				// Same encoding as debetAmount: a string with '.' as the decimal separator, so 0.0
				// goes out as "0.0".
				pi.setValue(Double.toString(creditAmount).replace(",", "."));
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("SaveSupplierAccountRow", params);
			
			if (resultString != null) {
				response = new NetComParser().parseSuccess(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		
		return response;
	}
	
	/**
	 * Fetches time codes for the given company. The result is parsed with
	 * parseGetTimeProjectTimeCodes, so it is expected to have that layout.
	 */
	public NetComResponse getMaterialAndTimeTimeCodes(int userID, int roleID, int companyID) {
		NetComResponse response = new NetComResponse();
		
		try {
			
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("GetMaterialAndTimeTimeCodes", params);
			
			if (resultString != null) {
				response = new NetComParser().parseGetTimeProjectTimeCodes(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		
		return response;
	}
	
	/**
	 * Fetches a rendered HTML view of a Finvoice EDI entry, identified by fInvoiceEdiEntryID.
	 */
	public NetComResponse getFinVoiceHTML(int userID, int roleID, int companyID, int fInvoiceEdiEntryID) {
		NetComResponse response = new NetComResponse();
		
		try {		
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("fInvoiceEdiEntryId");
				pi.setValue(fInvoiceEdiEntryID);
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("GetFinVoiceHTML", params);
			
			if (resultString != null) {
				response = new NetComParser().parseGetFinVoiceHTML(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		
		return response;
	}
	
	/**
	 * Fetches a single employee's expenses for a period. Both dates are converted with
	 * DateUtil.dateTimeFromDate before sending, so they must be non-null Dates; any exception that
	 * conversion throws is swallowed below.
	 */
	public NetComResponse getExpensesForEmployeePeriod(int userID, int roleID, int companyID, int employeeID, Date fromDate, Date toDate) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("employeeId");
				pi.setValue(employeeID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("from");
				// The date conversion happens while the parameters are being built, so a failure
				// here means the service is never called.
				pi.setValue(DateUtil.dateTimeFromDate(fromDate));
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("to");
				pi.setValue(DateUtil.dateTimeFromDate(toDate));
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("GetExpensesForEmployeePeriod", params);
			
			if (resultString != null) {
				response = new NetComParser().parseGetExpenses(mContext, response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			
		} catch (Exception e) {
			
		}
		
		return response;
	}
	
	/**
	 * Fetches the price of an expense product as a single value, which parseValueResult reads.
	 * customerID is sent under the parameter name "invoiceId", and the service interprets it by
	 * that name.
	 */
	public NetComResponse getExpenseProductPrice(int userID, int roleID, int companyID, int customerID, int timeCodeID) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				// The value of customerID goes out under the name "invoiceId" and nothing else;
				// the service sees no parameter called "customerId".
				PropertyInfo pi = new PropertyInfo();
				pi.setName("invoiceId");
				pi.setValue(customerID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("timeCodeId");
				pi.setValue(timeCodeID);
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("GetExpenseProductPrice", params);

			if (resultString != null) {
				response = new NetComParser().parseValueResult(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * Lists the household deduction applicants registered on one customer.
	 */
	public NetComResponse getHouseholdDeductionApplicantsForCustomer(int userID, int roleID, int companyID, int customerID) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("customerId");
				pi.setValue(customerID);
				params.add(pi);
			}

			SoapPrimitive resultString = call("GetHouseholdDeductionApplicantsForCustomer", params);

			if (resultString != null) {
				response = new NetComParser().parseGetHouseholdDeductionApplicants(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * Creates or updates one household deduction applicant. The string fields are passed to the
	 * request as given, nulls included. Only a success flag is read back.
	 */
	public NetComResponse saveHouseholdDeductionApplicantsForCustomer(int userID, int roleID, int companyID, int customerID, int hdApplicantID, String name, String socSecNr, String property, String apartmentNr, String coopOrgNr) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("customerId");
				pi.setValue(customerID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("hdApplicantId");
				pi.setValue(hdApplicantID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("name");
				pi.setValue(name);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("socSecNr");
				pi.setValue(socSecNr);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("property");
				pi.setValue(property);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("apartmentNr");
				pi.setValue(apartmentNr);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("coopOrgNr");
				pi.setValue(coopOrgNr);
				params.add(pi);
			}

			SoapPrimitive resultString = call("SaveHouseholdDeductionApplicantsForCustomer", params);

			if (resultString != null) {
				response = new NetComParser().parseSuccess(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * Deletes one applicant, identified by customerID together with hdApplicantID. Only a success
	 * flag is read back.
	 */
	public NetComResponse deleteHouseholdDeductionApplicantsForCustomer(int userID, int roleID, int companyID, int customerID, int hdApplicantID) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("customerId");
				pi.setValue(customerID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("hdApplicantId");
				pi.setValue(hdApplicantID);
				params.add(pi);
			}

			SoapPrimitive resultString = call("DeleteHouseholdDeductionApplicantsForCustomer", params);

			if (resultString != null) {
				response = new NetComParser().parseSuccess(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * Deletes an order. deleteProject is passed through as a boolean and tells the service whether
	 * the linked project is deleted as well.
	 */
	public NetComResponse deleteOrder(int userID, int roleID, int companyID, int orderID, boolean deleteProject) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("orderId");
				pi.setValue(orderID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("deleteProject");
				pi.setValue(deleteProject);
				params.add(pi);
			}

			SoapPrimitive resultString = call("DeleteOrder", params);

			if (resultString != null) {
				response = new NetComParser().parseSuccess(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		return response;
	}
	
	/**
	 * Lists the time terminals available to the given user, role and company.
	 */
	public NetComResponse getTimeTerminalsForUser(int userID, int roleID, int companyID) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("GetTimeTerminalsForUser", params);

			if (resultString != null) {
				response = new NetComParser().parseTimeStampTerminals(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {

		}

		return response;
	}
	
	/**
	 * Sets or clears the payment block on a supplier invoice, with comment sent alongside. Unlike
	 * the other save calls, the result is parsed as an action result rather than a plain success
	 * flag.
	 */
	public NetComResponse supplierInvoiceBlockPayment(int userID, int roleID, int companyID, int invoiceID, boolean blockPayment, String comment) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("invoiceId");
				pi.setValue(invoiceID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("blockPayment");
				pi.setValue(blockPayment);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("comment");
				pi.setValue(comment);
				params.add(pi);
			}
			
			SoapPrimitive resultString = call("SupplierInvoiceBlockPayment", params);

			if (resultString != null) {
				response = new NetComParser().parseActionResult(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}
		
		return response;
	}
	
	/**
	 * Fetches the permissions that apply to the given user, role and company.
	 */
	public NetComResponse getCommonPermissions(int userID, int roleID, int companyID) {
		NetComResponse response = new NetComResponse();
		
		try {
			Vector<PropertyInfo> params = new Vector<PropertyInfo>();
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("userId");
				pi.setValue(userID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("roleId");
				pi.setValue(roleID);
				params.add(pi);
			}
			{
				PropertyInfo pi = new PropertyInfo();
				pi.setName("companyId");
				pi.setValue(companyID);
				params.add(pi);
			}

			SoapPrimitive resultString = call("GetCommonPermissions", params);

			if (resultString != null) {
				response = new NetComParser().parseGetCommonPermissions(response, resultString);
			} else if (shouldHandleStatusCode()) {
				response = handleStatusCode(response);
			} else if (stopExecution) {
				response.mResponse = NetComResponse.NetComEnum.SESSION_OUT;
			} else {
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
		} catch (Exception e) {
			
		}

		return response;
	}
}

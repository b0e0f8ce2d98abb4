package se.peldalor.android.objects;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import se.peldalor.android.utils.DateUtil;

/**
 * Network communication class<br>
 * Network communication with webservices
 */
public class NetCom {

	/**
	 * This context is used for online checks, environment checks and parsing in most methods.
	 */
	Context mContext;
	
	/**
	 * Set the connection timeout
	 */
	private int timeOut = 60000;//60 seconds
	
	/**
	 * Last HTTP status code reported by a failed SOAP call
	 */
	private int statusCode = -1;
	
	/**
	 * Sent as cultureCode on every SOAP request.
	 */
	private String mCultureCode;
	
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
	
	boolean stopExecution = false;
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
	
	SoapPrimitive soapResponse = null;
	private boolean changedWebserviceAddress = false;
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
}

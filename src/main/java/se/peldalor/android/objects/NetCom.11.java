package se.peldalor.android.objects;
import android.content.Context;
import android.text.TextUtils;
import java.util.Date;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

/**
 * Each public method builds a list of named SOAP parameters, calls one service operation by name,
 * and maps the outcome to a NetComResponse. None of them throws; every failure is reported through
 * the response or swallowed.
 */
public class NetCom {

	// Member Variables
	boolean stopExecution = false;
	/**
	 * Used by the parsers and by DateUtil in the methods that take no Context argument. It must be
	 * set before those calls or date conversion and parsing run without a context.
	 */
	Context mContext;
	
	
	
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
}

package se.peldalor.android.objects;

import android.content.Context;
import java.util.Date;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

/**
 * Wraps each SOAP operation of the service in one public method. Every method follows the same
 * pattern: build the named parameters, call the operation, then map the result to a
 * NetComResponse. A non-null result is parsed, a handled status code is delegated, a set
 * stopExecution becomes SESSION_OUT, and anything else is FAILURE_NETWORK. No method throws;
 * failures are reported only through the returned response.
 */
public class NetCom {

	/**
	 * When set, a call that returns no result is reported as SESSION_OUT instead of
	 * FAILURE_NETWORK. It is consulted only after shouldHandleStatusCode() has returned false.
	 */
	boolean stopExecution = false;

	/**
	 * Passed only to parseGetExpenses; the other parsers in this class do not receive it.
	 */
	Context mContext;
	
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

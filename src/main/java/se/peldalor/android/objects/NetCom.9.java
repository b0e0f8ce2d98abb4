package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

// Web service calls: each builds the SOAP parameters, calls the service and parses the reply.
public class NetCom {
	/**
	 * Passed to the date conversions and to the parsers that take a context.
	 */
	Context mContext;
	/**
	 * When set, a call that returns no result is reported as SESSION_OUT instead of
	 * FAILURE_NETWORK, unless a status code is pending.
	 */
	boolean stopExecution = false;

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
}

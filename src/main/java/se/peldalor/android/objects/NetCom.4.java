package se.peldalor.android.objects;

import android.content.Context;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

/**
 * Client for the SOAP operations on orders, time rows, planning and search. Each public method
 * sends the current user's userId, roleId and companyId first, then the operation's own
 * parameters, and always returns a NetComResponse rather than null.
 */
public class NetCom
{
    /**
     * When set, a call that returned no result is reported as SESSION_OUT instead of
     * FAILURE_NETWORK. This applies only when no status code is handled first.
     */
    boolean	stopExecution = false;
    /**
     * Used by DateUtil to turn the caller's date and time strings into the values sent to the
     * service.
     */
    Context	mContext;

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
}

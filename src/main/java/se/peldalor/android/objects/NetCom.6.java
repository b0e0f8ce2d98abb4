package se.peldalor.android.objects;

import android.content.Context;
import java.util.List;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;
import se.peldalor.android.utils.DateUtil;

public class NetCom
{
	/**
	 * Read after a call returns null, to report SESSION_OUT instead of FAILURE_NETWORK when no
	 * status code is to be handled.
	 */
	boolean stopExecution = false;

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

}

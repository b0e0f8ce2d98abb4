package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import se.peldalor.android.R;
import se.peldalor.android.objects.NetComResponse.NetComEnum;
import se.peldalor.android.utils.DateUtil;

/**
 * Each public method below follows one pattern: it builds named SOAP parameters, calls the
 * service, and parses a non-null reply. A null reply is mapped to a status-code result,
 * SESSION_OUT or FAILURE_NETWORK, in that order. Any exception is caught, and the response is
 * returned as it stood at that point.
 */
public class NetCom {
	/**
	 * Passed on to the parser and to DateUtil by the methods that need locale or resources; it is
	 * not read directly here.
	 */
	Context mContext;
	
	/**
	 * When set, a null SOAP reply is reported as SESSION_OUT instead of FAILURE_NETWORK. It is
	 * checked only after shouldHandleStatusCode() has had the first say.
	 */
	boolean stopExecution = false;
	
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
}

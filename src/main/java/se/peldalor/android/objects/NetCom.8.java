package se.peldalor.android.objects;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

import se.peldalor.android.R;
import se.peldalor.android.objects.NetComResponse.NetComEnum;

/**
 * Each public method follows one pattern: it builds named SOAP parameters, sends them with call()
 * under a service method name, and parses the result into a NetComResponse. If the result is null,
 * it turns the failure into a response code instead. The methods return a response in every case
 * and never throw an Exception to the caller.
 */
public class NetCom {
	Context mContext;
    /**
     * When a call returns null and shouldHandleStatusCode() is false, this flag decides between
     * SESSION_OUT and FAILURE_NETWORK. It is read after every call, but this class never sets it.
     */
    boolean stopExecution = false;
	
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
}

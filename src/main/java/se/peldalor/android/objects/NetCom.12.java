package se.peldalor.android.objects;

import static se.peldalor.android.objects.NetComResponse.NetComEnum.FAILURE_NETWORK;
import static se.peldalor.android.objects.NetComResponse.NetComEnum.SESSION_OUT;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import java.util.Vector;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Wraps each web service operation in one method that builds the named SOAP parameters, calls the
 * operation and turns the reply into a NetComResponse. Every public method returns a non-null
 * response and never throws, because any exception is caught and the response built so far is
 * returned.
 */
public class NetCom {
    Context mContext;
    /**
     * When no result and no status code is to be handled, a true value makes the call report
     * SESSION_OUT instead of FAILURE_NETWORK.
     */
    boolean stopExecution = false;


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


}

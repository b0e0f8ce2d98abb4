/*
 * Wraps the app's SOAP web service calls so that screens deal only with a listener and a
 * NetComWrapperResponse. Each public request method stores its kind in mRequestType and builds an
 * ordered Vector of named PropertyInfo values, starting with the user, role and company ids held
 * by the Data singleton, then hands it to call. call appends fixed client properties, gets fresh
 * OAuth tokens through AuthManager when the device is online, and posts the request through
 * NetWrapper. NetWrapper answers through result or error, and both read mRequestType to choose a
 * NetComParser method or a failure kind before passing one response to the listener. These fields
 * are shared per instance, so a reply is always handled as whatever request type was stored last.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.ClientSecretPost;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.PropertyInfo;

import se.talvizo.netwrapper.NetWrapper;
import se.talvizo.netwrapper.NetWrapperListener;
import se.peldalor.android.R;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.utils.DateUtil;
import se.peldalor.android.utils.LoggingUtil;

/**
 * Serves as NetWrapper's listener: the NetWrapper built in the constructor gets this object, so
 * its result and error callbacks arrive here and are translated for mListener.
 */
public class NetComWrapper implements NetWrapperListener {
    /**
     * Public so callers can adjust NetWrapper directly. Timeouts set on it stay in place for every
     * later request from this instance, including the raised values left by copyMoveOrderRows.
     */
    public NetWrapper mNetWrapper;
    /**
     * Gets every outcome: parsed results, mapped transport errors, token failures, and the default
     * response built when a request method throws while building its properties.
     */
    private NetComWrapperListener mListener;
    /**
     * Written first by every public request method. It is read later by result to choose a parser,
     * by error to tag failures, and by the token callback in call to single out STARTUP.
     */
    private RequestType mRequestType;
    private Context mContext;
    private NetComParser mParser;
    /**
     * Turns true the first time a 500 or 503 starts a replacement address lookup and is never
     * reset here. Each instance therefore tries the lookup at most once, and later 500/503 errors
     * go straight to the listener.
     */
    private boolean mChangedWebserviceAddress;
    /**
     * mMethodName, mProperties and mHeaderProperty are saved only in the token-success branch of
     * call. error reads them to resend the same SOAP call after looking up a replacement address.
     */
    private String mMethodName;
    private Vector<PropertyInfo> mProperties;
    private ArrayList<HeaderProperty> mHeaderProperty;

    /**
     * Has one value for each server operation this class can issue. result switches on it to
     * choose a parser, and several values share a parser. UNKNOWN and any value without a case
     * fall through to the default branch.
     */
    public enum RequestType {
        UNKNOWN, STARTUP, GET_SHIFTS_ADMIN, GET_BREAK_TIME_CODES, GET_SCHEDULE_TYPES,
        GET_EDIT_SHIFTS_VIEW_SETTINGS,
        SAVE_SHIFTS_VALIDATE_SKILLS,
        SAVE_SHIFTS_VALIDATE_WORK_RULES,
        SAVE_SHIFTS_ADMIN,
        GET_SHIFT_REQUEST_USERS,
        SEND_SHIFT_REQUEST_VALIDATE_WORK_RULES,
        SEND_SHIFT_REQUEST,
        GET_ABSENCE_PLANNING_DEVIATION_CAUSES,
        GET_REPLACE_WITH_EMPLOYEES,
        GET_ABSENCE_AFFECTED_SHIFTS,
        ABSENCE_PLANNING_VALIDATE_WORK_RULES,
        ABSENCE_PLANNING_VALIDATE_SKILLS,
        SAVE_ABSENCE_PLANNING_ADMIN,
        SAVE_ABSENCE_PLANNING_EMPLOYEE,
        GET_ACCOUNT_SETTINGS,
        GET_ORDER_ROW_ACCOUNTS,
        GET_SETTINGS_PERMISSIONS,
        GET_CHANGE_PWD_POLICIES,
        CHANGE_PASSWORD,
        GET_COPY_MOVE_ORDERS,
        COPY_MOVE_ORDER_ROWS,
        GET_TIMESTAMP_ATTENDENCE,
        GET_ORDER_TEMPLATES,
        ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_SKILLS,
        ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_WORK_RULES,
        ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE,
        GET_AVAILABLE_EMPLOYEES,
        ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS,
        ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES,
        ASSIGN_AVAILABLE_SHIFT,
        ASSIGN_OTHERS_SHIFT_VALIDATE_SKILLS,
        ASSIGN_OTHERS_SHIFT_VALIDATE_WORK_RULES,
        ASSIGN_OTHERS_SHIFT,
        SET_SCHEDULE_PERIOD_AS_READY_VALIDATION,
        SAVE_ORDER_SHIFT_VALIDATE_SKILLS,
        SAVE_ORDER_SHIFT_VALIDATE_WORK_RULES,
        SAVE_ORDER_SHIFT,
        GET_SHIFT_TASKS,
        MY_SHIFT_FLOW
    }

    public interface NetComWrapperListener {
        /**
         * Called once for each reported outcome. The argument can be a fully parsed response, or a
         * default one carrying only a failure kind, an error message or the request type.
         */
        void response(NetComWrapperResponse variant);
    }

    /**
     * The context is kept for string resources, locale, online checks and date conversion.
     * NetWrapper is set up with 20000 as both its connection and socket timeout before any request
     * runs.
     */
    public NetComWrapper(Context context, NetComWrapperListener listener) {
        mNetWrapper = new NetWrapper(context, this);
        mNetWrapper.setConnectionTimout(20000);
        mNetWrapper.setSocketTimeout(20000);
        // The loading text is read from resources here, so it follows the app locale at
        // construction time and not at call time.
        mNetWrapper.setProgressDialogMessage(context.getString(R.string.generic_loading));

        mListener = listener;
        mContext = context;
        mParser = new NetComParser();
        // Starts false so that the first 500 or 503 response is allowed to try looking up a
        // replacement web service address.
        mChangedWebserviceAddress = false;
    }

    /**
     * Returns a stream with the same content as its input. In development mode the whole response
     * is buffered and logged, and a fresh in-memory stream is returned because the original has
     * been read to its end. In any other mode, or if any step throws, the original stream
     * reference is returned.
     */
    private InputStream printResponse(InputStream response) {
        InputStream newResponse = response;
        try {
            if (LiveDevUtil.getIsDevelopment(mContext)){
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                // Copies 1024 bytes at a time until read returns -1. For example, a 2500-byte body
                // takes three reads of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = response.read(buffer)) != -1) {
                    result.write(buffer, 0, length);
                }
                // Decoding as UTF-8 and encoding again below gives back the same bytes for valid
                // UTF-8 input, so the parser sees the body it would have read directly.
                String responseString = result.toString("UTF-8");
                Log.v("Debug", "Response: " + responseString);
                // The original stream is fully consumed at this point, so it is closed here, and
                // only the in-memory copy is handed on.
                response.close();

                newResponse =  new ByteArrayInputStream(responseString.getBytes("UTF-8"));
            }
        } catch (Exception e) {

        }

        return newResponse;
    }

    /**
     * Sends only the user, role and company ids. Marking the request as STARTUP also makes call
     * attach a specific error message and the request type when a token refresh fails.
     */
    public void startup(){
        mRequestType = RequestType.STARTUP;

        try {
            // Every request method builds a new Vector for each call, because call appends its own
            // properties to it and may keep it in mProperties for a resend.
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            // The three identity values come from the Data singleton when the request is made. If
            // mUser is missing, the resulting exception is caught below and the listener gets a
            // default response.
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            // The first argument is the SOAP method name the server sees. The properties go out in
            // Vector order, followed by the properties that call appends.
            call("Startup", properties);
        } catch (Exception ex) {
            // The default response carries no request type or error message, so listeners have to
            // handle a bare failure for any request built here.
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Requests one shift view for an admin user, keyed by shift, employee and a date. Only the
     * date is converted with DateUtil. The integer ids are sent unchanged.
     */
    public void getShiftsAdmin(int shiftId, int employeeId, String actualDate){
        mRequestType = RequestType.GET_SHIFTS_ADMIN;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo actualDateProperty = new PropertyInfo();
            actualDateProperty.setName("actualDate");
            // dateFromDateStr runs inside the try, so a conversion that throws ends in a default
            // response instead of an exception at the caller.
            actualDateProperty.setValue(DateUtil.dateFromDateStr(mContext, actualDate));
            properties.add(actualDateProperty);

            call("GetShiftsAdmin", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Normalizes its inputs before building the request: a negative employee id is sent as 0, and
     * a null date is sent as an empty string. Any other date goes through dateTimeFromDateStr.
     */
    public void getBreakTimeCodes(int employeeId, String shiftDate){
        mRequestType = RequestType.GET_BREAK_TIME_CODES;

        // For example, an employeeId of -1 is sent as 0, while 0 and positive ids are sent
        // unchanged.
        if (employeeId < 0){
            employeeId = 0;
        }

        String dateStr = "";
        if (shiftDate == null){
            dateStr = "";
        } else {
            // This conversion runs before the try block, so if it throws, the exception reaches
            // the caller instead of the listener, with mRequestType already set.
            dateStr = DateUtil.dateTimeFromDateStr(mContext, shiftDate);
        }

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo actualDateProperty = new PropertyInfo();
            // The server parameter is named dateStr even though the local variable is called
            // actualDateProperty, and the value is a date-time string, not a plain date.
            actualDateProperty.setName("dateStr");
            actualDateProperty.setValue(dateStr);
            properties.add(actualDateProperty);

            call("GetBreakTimeCodes", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetScheduleTypes.
     */
    public void getScheduleTypes(){
        mRequestType = RequestType.GET_SCHEDULE_TYPES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetScheduleTypes", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply goes through parseGetEditShiftsViewSettings.
     */
    public void getEditShiftsViewSettings(){
        mRequestType = RequestType.GET_EDIT_SHIFTS_VIEW_SETTINGS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetEditShiftsViewSettings", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The first of a save flow for edited shifts. The skills check and the work rules check both
     * return a message box, and SaveShiftsAdmin performs the save. The shifts string is passed
     * through unchanged.
     */
    public void saveShiftsValidateSkills(int employeeId, String actualDate, String shifts){
        mRequestType = RequestType.SAVE_SHIFTS_VALIDATE_SKILLS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo actualDateProperty = new PropertyInfo();
            actualDateProperty.setName("actualDate");
            actualDateProperty.setValue(DateUtil.dateFromDateStr(mContext, actualDate));
            properties.add(actualDateProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            call("SaveShiftsValidateSkills", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Checks skills before a shift is taken from the queue. The reply is parsed by
     * parseGetMessageBox, like the other validation requests.
     */
    public void assignAvailableShiftFromQueueValidateSkills(int employeeId, int shiftId){
        mRequestType = RequestType.ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_SKILLS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            call("AssignAvailableShiftFromQueueValidateSkills", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Checks work rules for the same employee and shift. Its property set matches the skills
     * check, and only the SOAP method name and request type differ.
     */
    public void assignAvailableShiftFromQueueValidateWorkRules(int employeeId, int shiftId){
        mRequestType = RequestType.ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_WORK_RULES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            call("AssignAvailableShiftFromQueueValidateWorkRules", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Performs the queue assignment. result parses its reply with
     * parseAssignAvailableShiftFromQueue, the parser shared with the other assign and order-shift
     * saves.
     */
    public void assignAvailableShiftFromQueue(int employeeId, int shiftId){
        mRequestType = RequestType.ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            call("AssignAvailableShiftFromQueue", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Shared body for the two direct assignment requests. The requestType argument is stored as
     * mRequestType and also chooses the SOAP method name. Any type other than
     * ASSIGN_AVAILABLE_SHIFT or ASSIGN_OTHERS_SHIFT sends nothing and answers at once with a
     * default response.
     */
    public void assignShift(RequestType requestType, int employeeId, int shiftId){
        mRequestType = requestType;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            // For example, ASSIGN_OTHERS_SHIFT posts AssignOthersShift, while passing
            // GET_SHIFT_TASKS reaches the else branch with no network call.
            if (mRequestType == RequestType.ASSIGN_AVAILABLE_SHIFT)
                call("AssignAvailableShift", properties);
            else if (mRequestType == RequestType.ASSIGN_OTHERS_SHIFT)
                call("AssignOthersShift", properties);
            else
                mListener.response(new NetComWrapperResponse());
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Fixes the request type so the shared body posts AssignAvailableShift.
     */
    public void assignAvailableShift(int employeeId, int shiftId){
        assignShift(RequestType.ASSIGN_AVAILABLE_SHIFT, employeeId, shiftId);
    }

    /**
     * Fixes the request type so the shared body posts AssignOthersShift.
     */
    public void assignOthersShift(int employeeId, int shiftId){
        assignShift(RequestType.ASSIGN_OTHERS_SHIFT, employeeId, shiftId);
    }

    /**
     * Takes the same inputs as the skills check and SaveShiftsAdmin: employee, a date converted
     * with dateFromDateStr, and the shifts string unchanged.
     */
    public void saveShiftsValidateWorkRules(int employeeId, String actualDate, String shifts){
        mRequestType = RequestType.SAVE_SHIFTS_VALIDATE_WORK_RULES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo actualDateProperty = new PropertyInfo();
            actualDateProperty.setName("actualDate");
            actualDateProperty.setValue(DateUtil.dateFromDateStr(mContext, actualDate));
            properties.add(actualDateProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            call("SaveShiftsValidateWorkRules", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Works like assignShift for the skills-validation step. Only the two VALIDATE_SKILLS assign
     * types reach the server; any other type gets an immediate default response.
     */
    public void assignShiftValidateSkills(RequestType requestType, int employeeId, int shiftId){
        mRequestType = requestType;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            if (mRequestType == RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS)
                call("AssignAvailableShiftValidateSkills", properties);
            else if (mRequestType == RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_SKILLS)
                call("AssignOthersShiftValidateSkills", properties);
            else
                mListener.response(new NetComWrapperResponse());
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Posts AssignAvailableShiftValidateSkills through the shared body.
     */
    public void assignAvailableShiftValidateSkills(int employeeId, int shiftId){
        assignShiftValidateSkills(RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS, employeeId, shiftId);
    }

    /**
     * Posts AssignOthersShiftValidateSkills through the shared body.
     */
    public void assignOthersShiftValidateSkills(int employeeId, int shiftId){
        assignShiftValidateSkills(RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_SKILLS, employeeId, shiftId);
    }

    /**
     * Works like assignShift for the work-rules step. Only the two VALIDATE_WORK_RULES assign
     * types are sent; anything else answers with a default response and no network call.
     */
    public void assignShiftValidateWorkRules(RequestType requestType, int employeeId, int shiftId) {
        mRequestType = requestType;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            if (mRequestType == RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES)
                call("AssignAvailableShiftValidateWorkRules", properties);
            else if (mRequestType == RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_WORK_RULES)
                call("AssignOthersShiftValidateWorkRules", properties);
            else
                mListener.response(new NetComWrapperResponse());
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Posts AssignAvailableShiftValidateWorkRules through the shared body.
     */
    public void assignAvailableShiftValidateWorkRules(int employeeId, int shiftId){
        assignShiftValidateWorkRules(RequestType.ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES, employeeId, shiftId);
    }

    /**
     * Posts AssignOthersShiftValidateWorkRules through the shared body.
     */
    public void assignOthersShiftValidateWorkRules(int employeeId, int shiftId){
        assignShiftValidateWorkRules(RequestType.ASSIGN_OTHERS_SHIFT_VALIDATE_WORK_RULES, employeeId, shiftId);
    }

    /**
     * Performs the admin shift save once validation is done. result sends its reply to
     * parseSaveShiftsAdmin, not to the message-box parser.
     */
    public void saveShiftsAdmin(int employeeId, String actualDate, String shifts){
        mRequestType = RequestType.SAVE_SHIFTS_ADMIN;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo actualDateProperty = new PropertyInfo();
            actualDateProperty.setName("actualDate");
            actualDateProperty.setValue(DateUtil.dateFromDateStr(mContext, actualDate));
            properties.add(actualDateProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            call("SaveShiftsAdmin", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The addressee's id is sent under the name employeeId, and userIds is a single string passed
     * as given.
     */
    public void sendShiftRequestValidateWorkRules(int shiftId, int addresseeEmployeeId, String userIds){
        mRequestType = RequestType.SEND_SHIFT_REQUEST_VALIDATE_WORK_RULES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo addresseeEmployeeIdProperty = new PropertyInfo();
            addresseeEmployeeIdProperty.setName("employeeId");
            addresseeEmployeeIdProperty.setValue(addresseeEmployeeId);
            properties.add(addresseeEmployeeIdProperty);

            PropertyInfo userIdsProperty = new PropertyInfo();
            userIdsProperty.setName("userIds");
            userIdsProperty.setValue(userIds);
            properties.add(userIdsProperty);

            call("SendShiftRequestValidateWorkRules", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Carries the same values as its validation step, plus a free-text comment. The shift id
     * argument is sent as shiftId.
     */
    public void sendShiftRequest(int addresseeShiftId, int addresseeEmployeeId, String comment, String userIds){
        mRequestType = RequestType.SEND_SHIFT_REQUEST;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(addresseeShiftId);
            properties.add(shiftIdProperty);

            PropertyInfo addresseeEmployeeIdProperty = new PropertyInfo();
            addresseeEmployeeIdProperty.setName("employeeId");
            addresseeEmployeeIdProperty.setValue(addresseeEmployeeId);
            properties.add(addresseeEmployeeIdProperty);

            PropertyInfo commentProperty = new PropertyInfo();
            commentProperty.setName("comment");
            commentProperty.setValue(comment);
            properties.add(commentProperty);

            PropertyInfo userIdsProperty = new PropertyInfo();
            userIdsProperty.setName("userIds");
            userIdsProperty.setValue(userIds);
            properties.add(userIdsProperty);

            call("SendShiftRequest", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends a shift id and an employee id. The reply is parsed by parseGetShiftRequestUsers.
     */
    public void getShiftRequestUsers(int shiftId, int employeeId){
        mRequestType = RequestType.GET_SHIFT_REQUEST_USERS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo addresseeEmployeeIdProperty = new PropertyInfo();
            addresseeEmployeeIdProperty.setName("employeeId");
            addresseeEmployeeIdProperty.setValue(employeeId);
            properties.add(addresseeEmployeeIdProperty);

            call("GetShiftRequestUsers", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The boolean argument is sent under the server name wholeDay, so the meaning on the wire
     * comes from that name, not from the Java parameter name.
     */
    public void getAbsencePlanningDeviationCauses(int employeeId, boolean isAbsenceRequest){
        mRequestType = RequestType.GET_ABSENCE_PLANNING_DEVIATION_CAUSES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo isAbsenceRequestProperty = new PropertyInfo();
            isAbsenceRequestProperty.setName("wholeDay");
            isAbsenceRequestProperty.setValue(isAbsenceRequest);
            properties.add(isAbsenceRequestProperty);

            call("GetAbsencePlanningDeviationCauses", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetReplaceWithEmployee.
     */
    public void getReplaceWithEmployees(){
        mRequestType = RequestType.GET_REPLACE_WITH_EMPLOYEES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetReplaceWithEmployees", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Uses the context passed in, not mContext, to convert the four date strings. These
     * conversions run before the try, so if any of them throws, the exception reaches the caller
     * and the listener is not called.
     */
    public void getAbsenceAffectedShifts(Context context, int employeeId, int timeDeviationHeaderTimeDeviationCauseId, String fromDate, String toDate, String absenceFromDate, String absenceToDate, boolean isAbsenceRequest, boolean bind){
        mRequestType = RequestType.GET_ABSENCE_AFFECTED_SHIFTS;

        String fromDateStr = DateUtil.dateTimeFromDateStr(context, fromDate);
        String toDateStr = DateUtil.dateTimeFromDateStr(context, toDate);
        String absenceFromDateStr = DateUtil.dateTimeFromDateStr(context, absenceFromDate);
        String absenceToDateStr = DateUtil.dateTimeFromDateStr(context, absenceToDate);

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo timeDeviationHeaderTimeDeviationCauseIdProperty = new PropertyInfo();
            // The cause id argument goes out as deviationCauseId, while the absence validation and
            // save methods below name the same kind of value timeDeviationCauseId.
            timeDeviationHeaderTimeDeviationCauseIdProperty.setName("deviationCauseId");
            timeDeviationHeaderTimeDeviationCauseIdProperty.setValue(timeDeviationHeaderTimeDeviationCauseId);
            properties.add(timeDeviationHeaderTimeDeviationCauseIdProperty);

            PropertyInfo fromDateProperty = new PropertyInfo();
            fromDateProperty.setName("from");
            fromDateProperty.setValue(fromDateStr);
            properties.add(fromDateProperty);

            PropertyInfo toDateProperty = new PropertyInfo();
            toDateProperty.setName("to");
            toDateProperty.setValue(toDateStr);
            properties.add(toDateProperty);

            PropertyInfo absenceFromDateProperty = new PropertyInfo();
            absenceFromDateProperty.setName("absenceFrom");
            absenceFromDateProperty.setValue(absenceFromDateStr);
            properties.add(absenceFromDateProperty);

            PropertyInfo absenceToDateProperty = new PropertyInfo();
            absenceToDateProperty.setName("absenceTo");
            absenceToDateProperty.setValue(absenceToDateStr);
            properties.add(absenceToDateProperty);

            PropertyInfo isAbsenceRequestProperty = new PropertyInfo();
            isAbsenceRequestProperty.setName("wholeDay");
            isAbsenceRequestProperty.setValue(isAbsenceRequest);
            properties.add(isAbsenceRequestProperty);

            PropertyInfo isBindProperty = new PropertyInfo();
            // The bind flag is sent as isTimeModule, the same server name the absence validation
            // and save methods use for their bind argument.
            isBindProperty.setName("isTimeModule");
            isBindProperty.setValue(bind);
            properties.add(isBindProperty);

            call("GetAbsenceAffectedShifts", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Validates work rules for an absence before it is saved. It sends the cause id, the shifts
     * string and the bind flag as isTimeModule.
     */
    public void absencePlanningValidateWorkRules(int employeeId, int timeDeviationCauseId, String shifts, boolean bind){
        mRequestType = RequestType.ABSENCE_PLANNING_VALIDATE_WORK_RULES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo timeDeviationCauseIdProperty = new PropertyInfo();
            timeDeviationCauseIdProperty.setName("timeDeviationCauseId");
            timeDeviationCauseIdProperty.setValue(timeDeviationCauseId);
            properties.add(timeDeviationCauseIdProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            PropertyInfo bindProperty = new PropertyInfo();
            bindProperty.setName("isTimeModule");
            bindProperty.setValue(bind);
            properties.add(bindProperty);

            call("AbsencePlanningValidateWorkRules", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Validates skills for an absence. Unlike the work-rules check, it sends no isTimeModule flag.
     */
    public void absencePlanningValidateSkills(int employeeId, int timeDeviationCauseId, String shifts){
        mRequestType = RequestType.ABSENCE_PLANNING_VALIDATE_SKILLS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo timeDeviationCauseIdProperty = new PropertyInfo();
            timeDeviationCauseIdProperty.setName("timeDeviationCauseId");
            timeDeviationCauseIdProperty.setValue(timeDeviationCauseId);
            properties.add(timeDeviationCauseIdProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            call("AbsencePlanningValidateSkills", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Saves an absence from the admin side. It carries the employee child id along with the cause,
     * shifts and bind flag. The reply is parsed by parseSaveAbsencePlanningAdmin.
     */
    public void saveAbsencePlanningAdmin(int employeeId, int employeeChildId, int timeDeviationCauseId, String shifts, boolean bind){
        mRequestType = RequestType.SAVE_ABSENCE_PLANNING_ADMIN;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo employeeChildIdProperty = new PropertyInfo();
            employeeChildIdProperty.setName("employeeChildId");
            employeeChildIdProperty.setValue(employeeChildId);
            properties.add(employeeChildIdProperty);

            PropertyInfo timedeviationCauseIdProperty = new PropertyInfo();
            timedeviationCauseIdProperty.setName("timeDeviationCauseId");
            timedeviationCauseIdProperty.setValue(timeDeviationCauseId);
            properties.add(timedeviationCauseIdProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            PropertyInfo bindProperty = new PropertyInfo();
            bindProperty.setName("isTimeModule");
            bindProperty.setValue(bind);
            properties.add(bindProperty);

            call("SaveAbsencePlanningAdmin", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Does the same as the admin save but for the employee side, adding a comment as the last
     * caller property. Its reply has its own parser.
     */
    public void saveAbsencePlanningEmployee(int employeeId, int employeeChildId, int timeDeviationCauseId, String shifts, boolean bind, String comment){
        mRequestType = RequestType.SAVE_ABSENCE_PLANNING_EMPLOYEE;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo employeeChildIdProperty = new PropertyInfo();
            employeeChildIdProperty.setName("employeeChildId");
            employeeChildIdProperty.setValue(employeeChildId);
            properties.add(employeeChildIdProperty);

            PropertyInfo timedeviationCauseIdProperty = new PropertyInfo();
            timedeviationCauseIdProperty.setName("timeDeviationCauseId");
            timedeviationCauseIdProperty.setValue(timeDeviationCauseId);
            properties.add(timedeviationCauseIdProperty);

            PropertyInfo shiftsProperty = new PropertyInfo();
            shiftsProperty.setName("shifts");
            shiftsProperty.setValue(shifts);
            properties.add(shiftsProperty);

            PropertyInfo bindProperty = new PropertyInfo();
            bindProperty.setName("isTimeModule");
            bindProperty.setValue(bind);
            properties.add(bindProperty);

            PropertyInfo commentProperty = new PropertyInfo();
            commentProperty.setName("comment");
            commentProperty.setValue(comment);
            properties.add(commentProperty);

            call("SaveAbsencePlanningEmployee", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetAccountSettings.
     */
    public void getAccountSettings(){
        mRequestType = RequestType.GET_ACCOUNT_SETTINGS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetAccountSettings", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends an order id and an order row id. The reply is parsed by parseGetOrderRowAccounts.
     */
    public void getOrderRowAccounts(int orderId, int orderRowId){
        mRequestType = RequestType.GET_ORDER_ROW_ACCOUNTS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo orderIdProperty = new PropertyInfo();
            orderIdProperty.setName("orderId");
            orderIdProperty.setValue(orderId);
            properties.add(orderIdProperty);

            PropertyInfo orderRowIdProperty = new PropertyInfo();
            orderRowIdProperty.setName("orderRowId");
            orderRowIdProperty.setValue(orderRowId);
            properties.add(orderRowIdProperty);

            call("GetOrderRowAccounts", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * All three password strings are sent as given. Nothing here checks that the new password and
     * the confirmation match, so that check is left to the server or the caller.
     */
    public void changePassword(String oldPWD, String newPWD, String confirmNewPWD){
        mRequestType = RequestType.CHANGE_PASSWORD;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo oldPwdProperty = new PropertyInfo();
            oldPwdProperty.setName("oldPWD");
            oldPwdProperty.setValue(oldPWD);
            properties.add(oldPwdProperty);

            PropertyInfo newPwdProperty = new PropertyInfo();
            newPwdProperty.setName("newPWD");
            newPwdProperty.setValue(newPWD);
            properties.add(newPwdProperty);

            PropertyInfo confirmNewPwdProperty = new PropertyInfo();
            confirmNewPwdProperty.setName("confirmNewPWD");
            confirmNewPwdProperty.setValue(confirmNewPWD);
            properties.add(confirmNewPwdProperty);

            // The server method is ChangePWD, and its reply is parsed by parseChangePWD.
            call("ChangePWD", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetSettingsPermissions.
     */
    public void getSettingsPermissions(){
        mRequestType = RequestType.GET_SETTINGS_PERMISSIONS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetSettingsPermissions", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetChangePWDPolicies.
     */
    public void getChangePWDPolicies(){
        mRequestType = RequestType.GET_CHANGE_PWD_POLICIES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetChangePWDPolicies", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetCopyMoveOrders.
     */
    public void getCopyMoveOrders(){
        mRequestType = RequestType.GET_COPY_MOVE_ORDERS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetCopyMoveOrders", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Raises both NetWrapper timeouts to 120000, six times the constructor's 20000, before the
     * request is built. Nothing in this class lowers them again, so every later request from this
     * instance keeps the longer timeouts.
     */
    public void copyMoveOrderRows(int orderId, int copyToOrderId, String orderRowIdsAndQuantities, int actionType){
        mNetWrapper.setConnectionTimout(120000);
        mNetWrapper.setSocketTimeout(120000);
        mRequestType = RequestType.COPY_MOVE_ORDER_ROWS;
        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo orderIdProperty = new PropertyInfo();
            orderIdProperty.setName("orderId");
            orderIdProperty.setValue(orderId);
            properties.add(orderIdProperty);

            PropertyInfo copyToOrderIdProperty = new PropertyInfo();
            // The target order id goes out as newOrderId, and the rows string below goes out as
            // orderRowIdsAndQuantity, in the singular.
            copyToOrderIdProperty.setName("newOrderId");
            copyToOrderIdProperty.setValue(copyToOrderId);
            properties.add(copyToOrderIdProperty);

            PropertyInfo orderRowIdsAndQuantitiesProperty = new PropertyInfo();
            orderRowIdsAndQuantitiesProperty.setName("orderRowIdsAndQuantity");
            orderRowIdsAndQuantitiesProperty.setValue(orderRowIdsAndQuantities);
            properties.add(orderRowIdsAndQuantitiesProperty);

            PropertyInfo actionTypeProperty = new PropertyInfo();
            actionTypeProperty.setName("actionType");
            actionTypeProperty.setValue(actionType);
            properties.add(actionTypeProperty);

            call("CopyMoveOrderRows", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The SOAP method string below is spelled GetTimeStampAttendance. The server matches that
     * string, not this method's name or the enum value.
     */
    public void getTimeStampAttendence(){
        mRequestType = RequestType.GET_TIMESTAMP_ATTENDENCE;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetTimeStampAttendance", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends only the identity values. The reply is parsed by parseGetOrderTemplates.
     */
    public void getOrderTemplates(){
        mRequestType = RequestType.GET_ORDER_TEMPLATES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            call("GetOrderTemplates", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Convenience overload: it uses the current employee from Data and an empty filter string.
     * Because the filter is sent only when isSchedule is false, the empty string goes out only in
     * that case.
     */
    public void setSchedulePeriodAsReadyValidation(int attestStateToId, String idsAndDates, boolean isSchedule){
        setSchedulePeriodAsReadyValidation(Data.getInstance().mEmployee.mEmployeeId, attestStateToId, idsAndDates, isSchedule, "");
    }
    /**
     * Sends employee, target attest state and the ids-and-dates string. The reply uses
     * parseGetMessageBoxWithData, the only request here that does.
     */
    public void setSchedulePeriodAsReadyValidation(int employeeId, int attestStateToId, String idsAndDates, boolean isSchedule, String filterAccountIds){
        mRequestType = RequestType.SET_SCHEDULE_PERIOD_AS_READY_VALIDATION;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(employeeId);
            properties.add(employeeIdProperty);

            PropertyInfo attestStateToIdProperty = new PropertyInfo();
            attestStateToIdProperty.setName("attestStateToId");
            attestStateToIdProperty.setValue(attestStateToId);
            properties.add(attestStateToIdProperty);

            PropertyInfo idsAndDatesProperty = new PropertyInfo();
            idsAndDatesProperty.setName("idsAndDates");
            idsAndDatesProperty.setValue(idsAndDates);
            properties.add(idsAndDatesProperty);

            PropertyInfo isScheduleProperty = new PropertyInfo();
            // isSchedule is sent as standalone. When it is true, the filterAccountIds property is
            // left out of the request entirely.
            isScheduleProperty.setName("standalone");
            isScheduleProperty.setValue(isSchedule);
            properties.add(isScheduleProperty);

            if (!isSchedule) {
                PropertyInfo filterAccountIdsProperty = new PropertyInfo();
                filterAccountIdsProperty.setName("filterAccountIds");
                filterAccountIdsProperty.setValue(filterAccountIds);
                properties.add(filterAccountIdsProperty);
            }

            call("SetSchedulePeriodAsReadyValidation", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The admin flag is sent as the string 1 or 0 rather than as a boolean, unlike the boolean
     * flags in the other requests.
     */
    public void getShiftTasks(int shiftId, boolean isAdminShift){
        mRequestType = RequestType.GET_SHIFT_TASKS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo isAdminShiftProperty = new PropertyInfo();
            isAdminShiftProperty.setName("isAdmin");
            if (isAdminShift)
                isAdminShiftProperty.setValue("1");
            else
                isAdminShiftProperty.setValue("0");

            properties.add(isAdminShiftProperty);

            call("GetShiftTasks", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * The employee comes from Data's current employee, not from an argument. The date is converted
     * with dateFromDateStr and sent as dateFrom to the server method GetShiftFlow.
     */
    public void getMyShiftFlow(String shiftDate){
        mRequestType = RequestType.MY_SHIFT_FLOW;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(Data.getInstance().mEmployee.mEmployeeId);
            properties.add(employeeIdProperty);

            PropertyInfo dateFromProperty = new PropertyInfo();
            dateFromProperty.setName("dateFrom");
            dateFromProperty.setValue(DateUtil.dateFromDateStr(mContext, shiftDate));
            properties.add(dateFromProperty);

            call("GetShiftFlow", properties);
        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Common sending path for every request. It appends the client properties, then either posts
     * at once when offline or, when online, first gets fresh tokens through AppAuth and posts from
     * the token callback. It returns before any answer arrives; outcomes reach the listener later
     * through result, error or the token callback.
     */
    private void call(String methodName, Vector<PropertyInfo> properties){
        // Maps the locale resource to a culture code. For example, fi_FI becomes fi-FI; any value
        // not listed, including an unknown one, becomes sv-SE.
        String currentLocale = mContext.getString(R.string.locale);
        String cultureCode;
        if (currentLocale.equals("nb_NO"))
            cultureCode = "nb-NO";
        else if (currentLocale.equals("fi_FI"))
            cultureCode = "fi-FI";
        else if (currentLocale.equals("en_US"))
            cultureCode = "en-US";
        else
            cultureCode = "sv-SE";

        // These three properties are appended after the caller's own, so they always come last in
        // the SOAP body. Because they are added to the caller's Vector, a saved mProperties
        // already contains them when it is resent.
        PropertyInfo app = new PropertyInfo();
        app.setName("type");
        app.setValue(1);
        properties.add(app);

        PropertyInfo version = new PropertyInfo();
        version.setName("version");
        version.setValue("32.0");
        properties.add(version);

        PropertyInfo c = new PropertyInfo();
        c.setName("cultureCode");
        c.setValue(cultureCode);
        properties.add(c);

        // Final because the token callback below adds the Authorization header to this list and
        // saves it for resends.
        final ArrayList<HeaderProperty> headerProperty = new ArrayList<>();
        headerProperty.add(new HeaderProperty("DeviceType", "Android"));

        // When offline, the request is posted without a token refresh and without an Authorization
        // header.
        boolean isOnline = Utility.getIsOnline(mContext);

        if (isOnline) {
            //Refresh the tokens if needed before sending the request
            final AuthManager authManager = AuthManager.getInstance(mContext);
            // Read once per call; the callback later saves this same object after a successful
            // refresh.
            final AuthState authState = authManager.getAuthState();

            // With no auth state the request is never posted. The listener gets a response with
            // only an error message set, and no request type or failure kind.
            if (authState == null){
                NetComWrapperResponse errorResponse = new NetComWrapperResponse();
                try{
                    // Reading the resource can throw, so a built-in fallback text keeps the
                    // message non-empty.
                    errorResponse.mErrorMessage = mContext.getString(R.string.session_error_authstate_null);
                } catch (Exception e){
                    errorResponse.mErrorMessage = "Sessionen kunde inte återupprättas";
                }
                mListener.response(errorResponse);
                return;
            }

            // The client authenticates to the token endpoint with the configured client secret,
            // sent as a form parameter by ClientSecretPost.
            ClientSecretPost clientAuthentication = new ClientSecretPost(authManager.getAuth().getClientSecret());

            // AppAuth refreshes the tokens only when it needs to and then calls execute once, with
            // either the tokens or an AuthorizationException.
            authState.performActionWithFreshTokens(authManager.getAuthService(), clientAuthentication, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    if (ex != null) {
                        //Token refresh failed
                        try {
                            // Every text field is made null-safe before building the log text, so
                            // concatenation never prints the word null.
                            int code = ex.code;
                            String errorStr = ex.error == null ? "" : ex.error;
                            String errorDescriptionStr = ex.errorDescription == null ? "" : ex.errorDescription;
                            String message = ex.getMessage();
                            String messageStr = message == null ? "" : message;
                            String localizedMessageStr = ex.getLocalizedMessage();
                            String localizedMessage = localizedMessageStr == null ? "" : localizedMessageStr;

                            String error = "performActionWithFreshTokens failed with code " + code
                                    + "\nErrorDescription: " + errorDescriptionStr
                                    + "\nMessage: " + messageStr
                                    + "\nLocalizedMessage: " + localizedMessage;

                            // Code 3 gets its own notes: whether a token came back anyway and
                            // whether this was the startup call. The same distinction drives the
                            // response built below.
                            if (ex.code == 3) {
                                if (!TextUtils.isEmpty(accessToken)) {
                                    error+= "\nContinuing by setting token";
                                } else {
                                    error+= "\nContinuing without setting token";
                                }
                                if (mRequestType == RequestType.STARTUP){
                                    error+="\nStartup call";
                                }
                            } else if (mRequestType == RequestType.STARTUP){
                                error+="\nStartup call";
                            }

                            // Codes 3 and 2002 are not sent to the remote log; all other codes
                            // are, with the error field passed separately.
                            if (ex.code != 3 && ex.code != 2002){
                                LoggingUtil.sendLog(mContext, error, errorStr);
                            }
                        } catch (Exception e) {
                            // A failure while logging is only written to Logcat, so the response
                            // below is still sent.
                            Log.e("AsyncTaskWithFreshToken", "Exception trying to send log");
                        }

                        // With code 3, any access token that came back is still stored in Data,
                        // but this request is not posted. The listener gets FAILURE_NETWORK, and a
                        // STARTUP request also gets a message and its request type.
                        if (ex.code == 3) {
                            if (!TextUtils.isEmpty(accessToken)) {
                                Data.getInstance().mAccessToken = accessToken;
                            }

                            if (mRequestType == RequestType.STARTUP){
                                NetComWrapperResponse errorResponse = new NetComWrapperResponse(NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK);
                                try{
                                    errorResponse.mErrorMessage = mContext.getString(R.string.session_error_startup_refreshtoken_internet_error);
                                } catch (Exception e){
                                    errorResponse.mErrorMessage = "Sessionen kunde inte återupprättas i samband av uppstart";
                                }

                                errorResponse.mRequestType = RequestType.STARTUP;
                                mListener.response(errorResponse);
                            } else {
                                //Let 'mListener.response' handle the response
                                mListener.response(new NetComWrapperResponse(NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK));
                            }
                        } else {
                            // Any other code is reported as SESSION_OUT. A STARTUP request also
                            // gets a message and its request type; other requests get the bare
                            // failure kind.
                            if (mRequestType == RequestType.STARTUP){
                                NetComWrapperResponse errorResponse = new NetComWrapperResponse(NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT);
                                try{
                                    errorResponse.mErrorMessage = mContext.getString(R.string.session_error_startup_refreshtoken_denied);
                                } catch (Exception e){
                                    errorResponse.mErrorMessage = "Sessionen har gått ut";
                                }

                                errorResponse.mRequestType = RequestType.STARTUP;
                                mListener.response(errorResponse);
                            } else {
                                //Let 'mListener.response' handle the response
                                mListener.response(new NetComWrapperResponse(NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT));
                            }
                        }
                    } else {
                        //Everything went ok, save the refreshed auth state
                        Utility.saveAuthState(mContext, authState);
                        // The token is also kept in Data so that other code can read the current
                        // token.
                        Data.getInstance().mAccessToken = accessToken;

                        // The bearer header is added only on this path, so offline posts go out
                        // without it.
                        headerProperty.add(new HeaderProperty("Authorization", "Bearer " + accessToken));
                        // These are saved before posting so that error can resend exactly this
                        // call if the server answers 500 or 503.
                        mMethodName = methodName;
                        mProperties = properties;
                        mHeaderProperty = headerProperty;
                        // The address and namespace are read from Data at send time, so an address
                        // replaced earlier by error is used here.
                        mNetWrapper.postSoap(Data.getInstance().mSpecifiedWSAddress, Data.getInstance().mWSNamespace, methodName, properties, headerProperty);
                    }
                }
            });
        } else {
            // Posts with only the DeviceType header and leaves mMethodName, mProperties and
            // mHeaderProperty unchanged from any earlier online call.
            mNetWrapper.postSoap(Data.getInstance().mSpecifiedWSAddress, Data.getInstance().mWSNamespace, methodName, properties, headerProperty);
        }
    }

    /**
     * Translates a failed post. A 500 or 503 may start a single replacement address lookup
     * followed by a resend, and every other status becomes a failure response at once.
     */
    @Override
    public void error(NetWrapper.NetWrapperError err, String errCode, int httpResponseStatusCode) {

        // Logs the NetWrapper error code only; the HTTP status is not logged here.
        Log.v("Debug", "Error: " + errCode);

        // Only these two statuses are treated as a possibly moved or unavailable service and lead
        // to the address check.
        if (httpResponseStatusCode == 500 || httpResponseStatusCode == 503) {
            //Check if the webservice address should be changed
            boolean mustResend = true;
            // The lookup runs only once per instance and only while online; otherwise mustResend
            // stays true and the failure is reported at once.
            if (!mChangedWebserviceAddress) {
                boolean isOnline = Utility.getIsOnline(mContext);
                if (isOnline) {
                    // Clearing mustResend means the listener is told nothing now. The outcome of
                    // the resend below reaches it later through result or error.
                    mustResend = false;
                    mChangedWebserviceAddress = true;

                    // A separate OkHttp client with its own timeouts: 120 seconds to connect and
                    // write, 60 to read.
                    try {
                        //Set longer timeout for this get
                        OkHttpClient client = new OkHttpClient.Builder()
                                .connectTimeout(120, TimeUnit.SECONDS)
                                .writeTimeout(120, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .build();

                        //Look up a replacement for the first label of the webservice host
                        String domain = new URL(Data.getInstance().mSpecifiedWSAddress).getHost().split("\\.")[0];

                        // A plain GET whose query carries the first host label. The reply body is
                        // read as the replacement label.
                        Request request = new Request.Builder()
                                .url("https://wsstatus.example/api/statusservice/ReplacementWsxdomain/?domain=" + domain)
                                .get()
                                .build();

                        // The call runs asynchronously. Both callbacks post the resend to the main
                        // looper, so postSoap runs on the main thread in both cases.
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // If the lookup fails, the saved call is still resent to the
                                // unchanged address; since the flag is already set, a second 500
                                // from it is reported to the listener.
                                Log.e("Error", "onFailure getting new webservice address");

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNetWrapper.postSoap(Data.getInstance().mSpecifiedWSAddress, Data.getInstance().mWSNamespace, mMethodName, mProperties, mHeaderProperty);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try{
                                    // The address is changed only for a successful, non-empty
                                    // body. Anything else, including a thrown exception, leaves it
                                    // as it was before the resend.
                                    if (response != null && response.isSuccessful() && response.body() != null){
                                        String newWebserviceAddress = response.body().string();
                                        if (domain != null && domain.length() > 0 && newWebserviceAddress != null && newWebserviceAddress.length() > 0) {
                                            String adress = Data.getInstance().mSpecifiedWSAddress.replaceFirst(domain, newWebserviceAddress);
                                            // Stored in the Data singleton, so every later
                                            // request, from this instance or any other, goes to
                                            // the new address.
                                            Data.getInstance().mSpecifiedWSAddress = adress;
                                        }
                                    }
                                } catch (Exception e){

                                }

                                // The resend happens whether or not the address changed, using the
                                // saved method name, properties and headers.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNetWrapper.postSoap(Data.getInstance().mSpecifiedWSAddress, Data.getInstance().mWSNamespace, mMethodName, mProperties, mHeaderProperty);
                                    }
                                });
                            }
                        });
                    } catch (Exception e) {
                        // If building the URL or the request throws, mustResend becomes true again
                        // and the failure is reported at once; the flag stays set, so no later
                        // lookup is tried.
                        mustResend = true;
                        Log.e("Error", "Exception while getting new webservice address");
                    } catch (OutOfMemoryError e){
                        mustResend = true;
                        Log.e("Error", "OutOfMemory while getting new webservice address");
                    }
                }
            }

            // Tags the failure with the current request type. A NO_INTERNET error maps to
            // FAILURE_NETWORK and any other error to FAILURE.
            if (mustResend) {
                NetComWrapperResponse response = new NetComWrapperResponse();
                response.mRequestType = mRequestType;

                if (httpResponseStatusCode == 406){
                    response.mResponse = NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT;
                } else {
                    //Let the listener handle the failure
                    if (err == NetWrapper.NetWrapperError.NO_INTERNET) {
                        response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK;
                    } else {
                        response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE;
                    }
                }

                mListener.response(response);
            }
        } else {
            // Any other status is reported at once. For example, a 406 gives SESSION_OUT, while a
            // 404 with a non-NO_INTERNET error gives FAILURE.
            NetComWrapperResponse response = new NetComWrapperResponse();
            response.mRequestType = mRequestType;

            if (httpResponseStatusCode == 406){
                response.mResponse = NetComWrapperResponse.NetComWrapperEnum.SESSION_OUT;
            } else {
                //Let the listener handle the failure
                if (err == NetWrapper.NetWrapperError.NO_INTERNET) {
                    response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE_NETWORK;
                } else {
                    response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE;
                }
            }

            mListener.response(response);
        }
    }

    /**
     * Handles a successful post. The response is tagged with the request type first, so even the
     * default branch returns it with that type but unparsed.
     */
    @Override
    public void result(InputStream inputStream) {
        NetComWrapperResponse response = new NetComWrapperResponse();
        response.mRequestType = mRequestType;

        // The response is parsed according to whatever request this instance stored last, so the
        // right parser depends on no newer request having started in the meantime.
        switch (mRequestType){
            case STARTUP:
                response = mParser.parseStartup(response, inputStream);
                break;
            case GET_SHIFTS_ADMIN:
                // The admin shifts and absence-affected-shifts replies share
                // parseGetExtendedShifts, which also takes the context.
                response = mParser.parseGetExtendedShifts(mContext, response, inputStream);
                break;
            case GET_BREAK_TIME_CODES:
                response = mParser.parseGetBreakTimeCodes(response, inputStream);
                break;
            case GET_SCHEDULE_TYPES:
                response = mParser.parseGetScheduleTypes(response, inputStream);
                break;
            case GET_EDIT_SHIFTS_VIEW_SETTINGS:
                response = mParser.parseGetEditShiftsViewSettings(response, inputStream);
                break;
            case SAVE_SHIFTS_VALIDATE_SKILLS:
                // Every validation request, whether for skills, work rules or shift requests,
                // reads the same message-box reply format.
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case SAVE_SHIFTS_VALIDATE_WORK_RULES:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case SAVE_SHIFTS_ADMIN:
                response = mParser.parseSaveShiftsAdmin(response, inputStream);
                break;
            case GET_SHIFT_REQUEST_USERS:
                response = mParser.parseGetShiftRequestUsers(response, inputStream);
                break;
            case SEND_SHIFT_REQUEST_VALIDATE_WORK_RULES:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case SEND_SHIFT_REQUEST:
                response = mParser.parseSendShiftRequest(response, inputStream);
                break;
            case GET_ABSENCE_PLANNING_DEVIATION_CAUSES:
                response = mParser.parseGetAbsencePlanningDeviationCauses(response, inputStream);
                break;
            case GET_REPLACE_WITH_EMPLOYEES:
                response = mParser.parseGetReplaceWithEmployee(response, inputStream);
                break;
            case GET_ABSENCE_AFFECTED_SHIFTS:
                response = mParser.parseGetExtendedShifts(mContext, response, inputStream);
                break;
            case ABSENCE_PLANNING_VALIDATE_WORK_RULES:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case ABSENCE_PLANNING_VALIDATE_SKILLS:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case SAVE_ABSENCE_PLANNING_ADMIN:
                response = mParser.parseSaveAbsencePlanningAdmin(response, inputStream);
                break;
            case SAVE_ABSENCE_PLANNING_EMPLOYEE:
                response = mParser.parseSaveAbsencePlanningEmployee(response, inputStream);
                break;
            case GET_ACCOUNT_SETTINGS:
                response = mParser.parseGetAccountSettings(response, inputStream);
                break;
            case GET_ORDER_ROW_ACCOUNTS:
                response = mParser.parseGetOrderRowAccounts(response, inputStream);
                break;
            case CHANGE_PASSWORD:
                response = mParser.parseChangePWD(response, inputStream);
                break;
            case GET_SETTINGS_PERMISSIONS:
                response = mParser.parseGetSettingsPermissions(response, inputStream);
                break;
            case GET_CHANGE_PWD_POLICIES:
                response = mParser.parseGetChangePWDPolicies(response, inputStream);
                break;
            case GET_COPY_MOVE_ORDERS:
                response = mParser.parseGetCopyMoveOrders(response, inputStream);
                break;
            case COPY_MOVE_ORDER_ROWS:
                response = mParser.parseCopyMoveOrderRows(response, inputStream);
                break;
            case GET_TIMESTAMP_ATTENDENCE:
                response = mParser.parseGetTimeStampAttendence(mContext, response, inputStream);
                break;
            case GET_ORDER_TEMPLATES:
                response = mParser.parseGetOrderTemplates(response, inputStream);
                break;
            case ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_SKILLS:
            case ASSIGN_AVAILABLE_SHIFT_VALIDATE_SKILLS:
            case ASSIGN_OTHERS_SHIFT_VALIDATE_SKILLS:
            case SAVE_ORDER_SHIFT_VALIDATE_SKILLS:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE_VALIDATE_WORK_RULES:
            case ASSIGN_AVAILABLE_SHIFT_VALIDATE_WORK_RULES:
            case ASSIGN_OTHERS_SHIFT_VALIDATE_WORK_RULES:
            case SAVE_ORDER_SHIFT_VALIDATE_WORK_RULES:
                response = mParser.parseGetMessageBox(response, inputStream);
                break;
            case ASSIGN_AVAILABLE_SHIFT_FROM_QUEUE:
            case ASSIGN_AVAILABLE_SHIFT:
            case ASSIGN_OTHERS_SHIFT:
            case SAVE_ORDER_SHIFT:
                // All four assignment and order-shift saves are parsed by
                // parseAssignAvailableShiftFromQueue.
                response = mParser.parseAssignAvailableShiftFromQueue(response, inputStream);
                break;
            case SET_SCHEDULE_PERIOD_AS_READY_VALIDATION:
                response = mParser.parseGetMessageBoxWithData(response, inputStream);
                break;
            case GET_SHIFT_TASKS:
                response = mParser.parseGetShiftTasks(response, inputStream);
                break;
            case MY_SHIFT_FLOW:
                response = mParser.parseGetMyShiftFlow(mContext, response, inputStream);
                break;
            default:
                break;
        }

        // Called exactly once, with the parser's result or, in the default branch, with the
        // response tagged only with its request type.
        mListener.response(response);
    }

    /**
     * Validates skills for an order shift for the current employee from Data. The start and stop
     * strings are converted with dateTimeFromDateStr inside the try, and the category argument is
     * sent as shiftTypeId.
     */
    public void saveOrderShiftValidateSkills(int shiftId, int orderId, String startDate, String stopDate, int tmpShiftCategoryId){
        mRequestType = RequestType.SAVE_ORDER_SHIFT_VALIDATE_SKILLS;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(Data.getInstance().mEmployee.mEmployeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo orderIdProperty = new PropertyInfo();
            orderIdProperty.setName("orderId");
            orderIdProperty.setValue(orderId);
            properties.add(orderIdProperty);

            PropertyInfo startTimeProperty = new PropertyInfo();
            startTimeProperty.setName("startTime");
            startTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, startDate));
            properties.add(startTimeProperty);

            PropertyInfo stopTimeProperty = new PropertyInfo();
            stopTimeProperty.setName("stopTime");
            stopTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, stopDate));
            properties.add(stopTimeProperty);

            PropertyInfo shiftTypeIdProperty = new PropertyInfo();
            shiftTypeIdProperty.setName("shiftTypeId");
            shiftTypeIdProperty.setValue(tmpShiftCategoryId);
            properties.add(shiftTypeIdProperty);

            call("SaveOrderShiftValidateSkills", properties);

        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Sends the same properties as the skills check, under the work-rules SOAP method. Its reply
     * shares the message-box parser with the other validations.
     */
    public void saveOrderShiftValidateWorkRules(int shiftId, int orderId, String startDate, String stopDate, int tmpShiftCategoryId){
        mRequestType = RequestType.SAVE_ORDER_SHIFT_VALIDATE_WORK_RULES;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(Data.getInstance().mEmployee.mEmployeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo orderIdProperty = new PropertyInfo();
            orderIdProperty.setName("orderId");
            orderIdProperty.setValue(orderId);
            properties.add(orderIdProperty);

            PropertyInfo startTimeProperty = new PropertyInfo();
            startTimeProperty.setName("startTime");
            startTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, startDate));
            properties.add(startTimeProperty);

            PropertyInfo stopTimeProperty = new PropertyInfo();
            stopTimeProperty.setName("stopTime");
            stopTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, stopDate));
            properties.add(stopTimeProperty);

            PropertyInfo shiftTypeIdProperty = new PropertyInfo();
            shiftTypeIdProperty.setName("shiftTypeId");
            shiftTypeIdProperty.setValue(tmpShiftCategoryId);
            properties.add(shiftTypeIdProperty);

            call("SaveOrderShiftValidateWorkRules", properties);

        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }

    /**
     * Saves the order shift with the same values as its two validation steps. The reply is parsed
     * by the shared assignment parser.
     */
    public void saveOrderShift(int shiftId, int orderId, String startDate, String stopDate, int tmpShiftCategoryId){
        mRequestType = RequestType.SAVE_ORDER_SHIFT;

        try {
            Vector<PropertyInfo> properties = new Vector<>();

            PropertyInfo userId = new PropertyInfo();
            userId.setName("userId");
            userId.setValue(Data.getInstance().mUser.mUserId);
            properties.add(userId);

            PropertyInfo roleId = new PropertyInfo();
            roleId.setName("roleId");
            roleId.setValue(Data.getInstance().mUser.mRoleId);
            properties.add(roleId);

            PropertyInfo companyId = new PropertyInfo();
            companyId.setName("companyId");
            companyId.setValue(Data.getInstance().mUser.mCompanyId);
            properties.add(companyId);

            PropertyInfo employeeIdProperty = new PropertyInfo();
            employeeIdProperty.setName("employeeId");
            employeeIdProperty.setValue(Data.getInstance().mEmployee.mEmployeeId);
            properties.add(employeeIdProperty);

            PropertyInfo shiftIdProperty = new PropertyInfo();
            shiftIdProperty.setName("shiftId");
            shiftIdProperty.setValue(shiftId);
            properties.add(shiftIdProperty);

            PropertyInfo orderIdProperty = new PropertyInfo();
            orderIdProperty.setName("orderId");
            orderIdProperty.setValue(orderId);
            properties.add(orderIdProperty);

            PropertyInfo startTimeProperty = new PropertyInfo();
            startTimeProperty.setName("startTime");
            startTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, startDate));
            properties.add(startTimeProperty);

            PropertyInfo stopTimeProperty = new PropertyInfo();
            stopTimeProperty.setName("stopTime");
            stopTimeProperty.setValue(DateUtil.dateTimeFromDateStr(mContext, stopDate));
            properties.add(stopTimeProperty);

            PropertyInfo shiftTypeIdProperty = new PropertyInfo();
            shiftTypeIdProperty.setName("shiftTypeId");
            shiftTypeIdProperty.setValue(tmpShiftCategoryId);
            properties.add(shiftTypeIdProperty);

            call("SaveOrderShift", properties);

        } catch (Exception ex) {
            mListener.response(new NetComWrapperResponse());
        }
    }
}

/*
 * Keeps the device's FCM token registered with a supplier and, for non-professional users in
 * development mode, with the backend, and removes those registrations.
 * registerDeviceForPushNotifications fetches the token asynchronously and compares it with the
 * tokens stored in SharedPrefsUtil. It then starts a registration task for each target whose
 * stored token is empty or different. Each task sets a static in-progress flag in onPreExecute and
 * clears it in onPostExecute, and the public methods start no task while its flag is set. A
 * successful registration stores the token. Unregistration clears the stored tokens before sending
 * its requests and ignores their results.
 */
package se.peldalor.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;

import se.peldalor.android.R;
import se.peldalor.android.objects.AsyncTaskWithFreshToken;
import se.peldalor.android.objects.LiveDevUtil;
import se.peldalor.android.objects.NetCom;
import se.peldalor.android.objects.NetComResponse;
import se.peldalor.android.objects.SharedPrefsUtil;
import se.peldalor.android.objects.Utility;

public class PushNotificationsUtil {

    /**
     * These flags are shared by all callers. The public methods check a flag before starting its
     * task, so repeated calls while a request is running don't send it again.
     */
    private static boolean REGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
    private static boolean REGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;
    private static boolean UNREGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
    private static boolean UNREGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;

    /*
     * Fetch current FCM token and register it with the supplier &/or the backend if needed
     */
    public static void registerDeviceForPushNotifications(final Context context) {
        try {
            // getToken is asynchronous, so the listener runs later and only on success. If the
            // token request fails, nothing is registered and no flag changes.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(registrationToken -> {
                        // Both start as false, so an empty token never triggers a registration
                        // even when the user checks below pass.
                        boolean needToRegisterWithSupplier = false;
                        boolean needToRegisterWithBackend = false;
                        if (!TextUtils.isEmpty(registrationToken)) {
                            // For example, stored empty with current "B" gives true, stored "B"
                            // with current "B" gives false, and stored "A" with current "B" gives
                            // true.
                            String pushTokenRegisteredAtSupplier = SharedPrefsUtil.getPushTokenRegisteredAtSupplier(context);
                            //We need to register if no token has been registered at the supplier or if the token that is registered differ from the current token
                            needToRegisterWithSupplier = !TextUtils.isEmpty(pushTokenRegisteredAtSupplier) ? !pushTokenRegisteredAtSupplier.equals(registrationToken) : true;

                            String pushTokenRegisteredAtBackend = SharedPrefsUtil.getPushTokenRegisteredAtBackend(context);
                            //We need to register if no token has been registered at the backend or if the token that is registered differ from the current token
                            needToRegisterWithBackend = !TextUtils.isEmpty(pushTokenRegisteredAtBackend) ? !pushTokenRegisteredAtBackend.equals(registrationToken) : true;
                        }
                        // A registration needs valid user data and an installation id. The backend
                        // request also sends the installation id.
                        String installationId = SharedPrefsUtil.getInstallationId(context);
                        if (Utility.checkUserData(context) && !TextUtils.isEmpty(installationId)) {
                            // If we have a valid token and need to register with the supplier and there is no ongoing registration already
                            if (needToRegisterWithSupplier && !REGISTER_AT_SUPPLIER_CALL_IN_PROGRESS) {
                                // The token is stored only in the task's onPostExecute after
                                // success, so a failed attempt is retried on the next call.
                                new RegisterForNotificationsAtSupplier(context, registrationToken).executeWithFreshToken(context);
                            }
                            // Backend registration applies only to non-professional users, and
                            // only in development mode.
                            if (!Utility.getIsProfessional(context)) {
                                // If we are in development and have a valid token and need to register with the backend and there is no ongoing registration already
                                if (LiveDevUtil.getIsDevelopment(context) && needToRegisterWithBackend && !REGISTER_AT_BACKEND_CALL_IN_PROGRESS) {
                                    new RegisterForNotificationsAtBackend(context, registrationToken, installationId).executeWithFreshToken(context);
                                }
                            }
                        }
                    });
        } catch (Exception ex) {
            // Clear flags if anything goes wrong
            REGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
            // Reached only by exceptions thrown while the token request is being set up.
            // Exceptions inside the success listener are not caught here.
            REGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;
        }
    }

    /*
     * Unregister device from notifications both at the supplier & the backend (if applicable)
     */
    public static void unRegisterDeviceForPushNotifications(Context context) {
        try {
            // Without user data or an installation id the method returns early and leaves the
            // stored tokens untouched.
            String installationId = SharedPrefsUtil.getInstallationId(context);
            if (!Utility.checkUserData(context) || TextUtils.isEmpty(installationId)) {
                return;
            }
            // Both tokens are read before the clear below, because they are needed to decide what
            // to unregister.
            String registeredTokenAtSupplier = SharedPrefsUtil.getPushTokenRegisteredAtSupplier(context);
            String registeredTokenAtBackend = SharedPrefsUtil.getPushTokenRegisteredAtBackend(context);
            // Stored registrations are cleared before any request runs, whatever its outcome, so
            // the next register call treats both targets as unregistered and registers again.
            SharedPrefsUtil.clearPushTokenRegistrations(context);
            // If anything is registered with at the supplier and there is no ongoing unregistration, unregister it
            if(!TextUtils.isEmpty(registeredTokenAtSupplier) && !UNREGISTER_AT_SUPPLIER_CALL_IN_PROGRESS) {
                new UnRegisterForNotificationsAtSupplier(context, registeredTokenAtSupplier).executeWithFreshToken(context);
            }
            if (!Utility.getIsProfessional(context)) {
                // If we are in development, anything is registered at the backend for notifications and there is no ongoing unregistration, unregister it
                if (LiveDevUtil.getIsDevelopment(context) && !TextUtils.isEmpty(registeredTokenAtBackend) && !UNREGISTER_AT_BACKEND_CALL_IN_PROGRESS) {
                    // The backend is unregistered by installation id. The stored backend token
                    // only shows that a registration exists.
                    new UnRegisterForNotificationsAtBackend(context, installationId).executeWithFreshToken(context);
                }
            }
        } catch (Exception ex) {
            // Clear flags if anything goes wrong
            UNREGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
            UNREGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;
            // Stored registrations are cleared on failure as well, matching the normal path.
            SharedPrefsUtil.clearPushTokenRegistrations(context);
        }
    }

    /**
     * Registers one token with the supplier. The Integer params are unused. On success the token
     * is stored, and on failure a toast is shown.
     */
    private static class RegisterForNotificationsAtSupplier extends AsyncTaskWithFreshToken<Integer, Void, Boolean> {

        /**
         * Held weakly so a running task does not keep the Context alive. get() is called again in
         * each step.
         */
        private WeakReference<Context> mContext;
        private String mPushToken;

        private RegisterForNotificationsAtSupplier(Context context, String pushToken) {
            mContext = new WeakReference<>(context);
            mPushToken = pushToken;
        }

        @Override
        protected void onPreExecute() {
            REGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = true;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                NetCom netCom = new NetCom(mContext.get());
                // Any exception becomes false, which sends onPostExecute to the failure toast.
                return netCom.registerPushNotificationsAtSupplier(mPushToken);
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                // The flag is cleared before anything else, so a later call can retry even if the
                // rest of this method throws.
                REGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
                if(result) {
                    // Storing the token makes the next registerDeviceForPushNotifications see a
                    // match and skip the supplier.
                    SharedPrefsUtil.setPushTokenRegisteredAtSupplier(mContext.get(), mPushToken);
                } else {
                    Toast.makeText(mContext.get(), R.string.pushnotificaions_registerfailed, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Registers the token together with the installation id at the backend. Success is judged by
     * NetComResponse.mResponse.
     */
    private static class RegisterForNotificationsAtBackend extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private WeakReference<Context> mContext;
        private String mPushToken;
        private String mInstallationId;

        private RegisterForNotificationsAtBackend(Context context, String pushToken, String installationId) {
            mContext = new WeakReference<>(context);
            mPushToken = pushToken;
            mInstallationId = installationId;
        }

        @Override
        protected void onPreExecute() {
            REGISTER_AT_BACKEND_CALL_IN_PROGRESS = true;
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            try {
                NetCom netCom = new NetCom(mContext.get());
                return netCom.registerPushNotificationsAtBackend(mPushToken, mInstallationId);
            } catch (Exception ex) {
                // Exceptions become a new NetComResponse, which onPostExecute judges by its
                // mResponse like any other result.
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            try {
                REGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;
                if(result.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                    SharedPrefsUtil.setPushTokenRegisteredAtBackend(mContext.get(), mPushToken);
                } else {
                    // A non-empty server message is shown as it is. Otherwise the generic failure
                    // string is shown.
                    if(result.mResponseText != null && !result.mResponseText.equals("")) {
                        Toast.makeText(mContext.get(), result.mResponseText, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext.get(), R.string.pushnotificaions_registerfailed_new, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Unregisters a token at the supplier. Only the flag is reset afterwards, because the caller
     * already cleared the stored token.
     */
    private static class UnRegisterForNotificationsAtSupplier extends AsyncTaskWithFreshToken<Integer, Void, Boolean> {

        private WeakReference<Context> mContext;
        private String mToken;

        private UnRegisterForNotificationsAtSupplier(Context context, String pushToken) {
            mContext = new WeakReference<>(context);
            mToken = pushToken;
        }

        @Override
        protected void onPreExecute() {
            UNREGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = true;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                NetCom netCom = new NetCom(mContext.get());
                return netCom.unRegisterPushNotificationsAtSupplier(mToken);
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is not inspected, so a failed unregistration is not retried or reported.
            UNREGISTER_AT_SUPPLIER_CALL_IN_PROGRESS = false;
        }
    }

    /**
     * Unregisters the installation id at the backend. As with the supplier task, only the
     * in-progress flag is handled afterwards.
     */
    private static class UnRegisterForNotificationsAtBackend extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private WeakReference<Context> mContext;
        private String mInstallationId;

        private UnRegisterForNotificationsAtBackend(Context context, String installationId) {
            mContext = new WeakReference<>(context);
            mInstallationId = installationId;
        }

        @Override
        protected void onPreExecute() {
            UNREGISTER_AT_BACKEND_CALL_IN_PROGRESS = true;
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {
            try {
                NetCom netCom = new NetCom(mContext.get());
                return netCom.unRegisterPushNotificationsAtBackend(mInstallationId);
            } catch (Exception ex) {
                return new NetComResponse();
            }
        }

        @Override
        protected void onPostExecute(NetComResponse result) {
            // Only the flag is reset. The response is not inspected.
            UNREGISTER_AT_BACKEND_CALL_IN_PROGRESS = false;
        }
    }

}

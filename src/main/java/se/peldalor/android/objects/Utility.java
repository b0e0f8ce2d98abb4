/*
 * Collects static helpers used across the app. Login type, online state, push targets, a saved
 * edit date, the auth state and the code verifier are kept in private SharedPreferences files. The
 * user and cached lists live in the Data singleton, and the chosen schedule views live in static
 * Defines fields. goToModuleId reads those flags and caches to pick either a native activity or a
 * Flutter route for a module, and logout resets them, so navigation after a logout starts again
 * from defaults. Other helpers format and parse numbers, build styled text, and decode, rotate,
 * tint and encode images; getBitmapFromUri relies on calculateLowerInSampleSize to keep decoded
 * images small.
 */
package se.peldalor.android.objects;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.openid.appauth.AuthState;

import org.json.JSONException;

import se.peldalor.android.ActivityEx;
import se.peldalor.android.ApproveAbsenceActivity;
import se.peldalor.android.AttestTimeActivity;
import se.peldalor.android.BalanceActivity;
import se.peldalor.android.ColleaguesActivity;
import se.peldalor.android.CustomersActivity;
import se.peldalor.android.ExternalProductsDemoActivity;
import se.peldalor.android.FileArchiveActivity;
import se.peldalor.android.InformationActivity;
import se.peldalor.android.InvCertActivity;
import se.peldalor.android.LoginSelectionActivity;
import se.peldalor.android.MyShiftFlow;
import se.peldalor.android.MyTimeOverviewActivity;
import se.peldalor.android.OrdersActivity;
import se.peldalor.android.R;
import se.peldalor.android.SalarySpecificationsActivity;
import se.peldalor.android.SchemaActivity;
import se.peldalor.android.SchemaTimeViewActivity;
import se.peldalor.android.SchemaTimeViewEmployee;
import se.peldalor.android.SchemaWeekView;
import se.peldalor.android.SchemaWeekViewAdmin;
import se.peldalor.android.SettingsActivity;
import se.peldalor.android.SplashScreenActivity;
import se.peldalor.android.StateAnalysisActivity;
import se.peldalor.android.TimeStampActivity;
import se.peldalor.android.TimeStampTerminalsActivity;
import se.peldalor.android.Views.CustomDialog;
import se.peldalor.android.WeekTimeActivity;
import se.peldalor.android.XEMailActivity;
import se.peldalor.android.appauth.AuthManager;
import se.peldalor.android.objects.Defines.FlutterRoute;
import se.peldalor.android.utils.PushNotificationsUtil;

public class Utility {

    /**
     * Writes the login-type flag into the "TypeOfLogin" preferences file with commit(), so the
     * value is on disk before the method returns. goToModuleId, canDeleteMessage and
     * canSendMessage read it back through getIsProfessional, and logout wipes the whole file.
     */
    public static void setIsProfessional(Context context, boolean isProfessional) {
        SharedPreferences sp = context.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean("IsProfessional", isProfessional);
        e.commit();
    }

    /**
     * Returns false when nothing was stored, which is also the state right after logout clears
     * "TypeOfLogin". For a false result, goToModuleId opens the Flutter screens for the
     * information and salary modules instead of the native activities.
     */
    public static boolean getIsProfessional(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE);
        return sp.getBoolean("IsProfessional", false);
    }

    /**
     * Formats with a SimpleDateFormat built from the template and the default locale; for example,
     * the template "yyyy-MM-dd" gives a four-digit year, then two-digit month and day joined by
     * hyphens. A bad pattern or a null date throws inside the try, and the caller then gets "".
     */
    public static String formatDateDeprecatedProfessional(Date date, String template) {
        String result = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(template);
            result = sdf.format(date);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Stores a year, month and day together with the current time in milliseconds. The timestamp
     * lets getEditTime treat the stored date as expired once Defines.SAVE_TIME_FOR_HOURS have
     * passed. The month should follow the zero-based Calendar.MONTH form that getEditTime uses
     * when it falls back to today, so both sources agree.
     */
    public static void saveEditTime(Context context, int year, int month, int day) {
        SharedPreferences sp = context.getSharedPreferences("EditTime", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt("Year", year);
        e.putInt("Month", month);
        e.putInt("Day", day);
        e.putLong("SavedTime", new Date().getTime());
        e.commit();
    }

    public static int[] getEditTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("EditTime", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, which the check below treats the same as an expired one.
        Long millis = sp.getLong("SavedTime", 0);
        int[] result = new int[3];
        // The limit is the hours setting converted to milliseconds, N × 3,600,000. With N = 8, a
        // date saved 28,800,000 ms ago or earlier is discarded and today is used instead.
        if (millis.equals(0l) || new Date().getTime() - millis >= Defines.SAVE_TIME_FOR_HOURS * 60 * 60 * 1000) {
            // Falls back to today's date from the device calendar. Calendar.MONTH is zero-based,
            // so January comes back as 0.
            Calendar calendar = Calendar.getInstance();
            result[0] = calendar.get(Calendar.YEAR);
            result[1] = calendar.get(Calendar.MONTH);
            result[2] = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // These defaults apply only if a timestamp exists without the date keys, since
            // saveEditTime writes all four keys together.
            result[0] = sp.getInt("Year", 2014);
            result[1] = sp.getInt("Month", 3);
            result[2] = sp.getInt("Day", 1);
        }
        return result;
    }

    /**
     * Parses a hex color; empty input gives white, unparsable input gives 0.
     */
    public static int getColorFromHexDefaultWhite(String hex) {
        int color = 0;

        try {
            String colorStr = TextUtils.isEmpty(hex) ? "#FFFFFF" : hex;
            color = Color.parseColor(colorStr);
        }
        catch (Exception ex) {
            // The initial 0 is then returned; as an ARGB int it is fully transparent black, so a
            // bad value draws nothing rather than throwing to the caller.
            Log.e("Error", "Utility failed to parse hex color");
        }

        return color;
    }

    /**
     * Any failure is rethrown as a checked Exception with a fixed message, dropping the original
     * cause. "#.##" with at least two fraction digits gives 3.5 → "3.50" and 1234.567 → "1234.57",
     * using the default locale's decimal separator. Values between -1 and 1 print without a
     * leading zero, for example 0.5 → ".50".
     */
    public static String doubleToStringTwoDecimals(double number) throws Exception {
        try {
            DecimalFormat df = new DecimalFormat("#.##");
            df.setMinimumFractionDigits(2);
            // Forces a plain hyphen-minus as the negative sign, whatever sign the default locale
            // would supply.
            df.setNegativePrefix("-");
            return df.format(number);
        } catch (Exception e) {
            throw new Exception("Could not convert double to string");
        }
    }

    /**
     * Same pattern and settings as doubleToStringTwoDecimals, so it gives the same text for the
     * same number, but without the wrapping try and rethrow.
     */
    public static String doubleToStringTwoDecimalsNoException(double number) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMinimumFractionDigits(2);
        df.setNegativePrefix("-");
        return df.format(number);
    }

    /**
     * Like doubleToStringTwoDecimals, but the integer part is grouped in threes with a space:
     * 1234567.891 → "1 234 567.89", with the decimal separator still taken from the default
     * locale.
     */
    public static String doubleToStringTwoDecimalsGrouped(double number) {
        DecimalFormat df = new DecimalFormat("#.##");
        df.setMinimumFractionDigits(2);
        df.setGroupingSize(3);
        df.setGroupingUsed(true);
        df.setNegativePrefix("-");
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        // The edited symbols must be written back with setDecimalFormatSymbols, because
        // getDecimalFormatSymbols hands out a copy; changing that copy alone leaves the format
        // untouched.
        dfs.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(dfs);
        return df.format(number);
    }

    /**
     * Whole-number form of the grouped format: 1234567 → "1 234 567", and -1500 → "-1 500".
     */
    public static String intToStringGrouped(int number) {
        DecimalFormat df = new DecimalFormat("#");
        df.setMaximumFractionDigits(0);
        df.setGroupingSize(3);
        df.setGroupingUsed(true);
        df.setNegativePrefix("-");
        DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
        dfs.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(dfs);
        return df.format(number);
    }

    /**
     * Accepts either comma or dot as the decimal separator and drops spaces, so " 1 234,5 "
     * becomes "1234.5" and then 1234.5. This reads back grouped text such as "1 234 567.89". Null
     * or unparsable input is rethrown as a checked Exception.
     */
    public static double stringToDouble(String string) throws Exception {
        try {
            return Double.valueOf(string.trim().replace(",", ".").replace(" ", ""));
        } catch (Exception e) {
            throw new Exception("Failed to convert string to double");
        }
    }

    /**
     * Fixed two-decimal format with a required integer digit and no grouping: 0.5 → "0.50", -2 →
     * "-2.00", 1234.567 → "1234.57". Any failure yields "".
     */
    public static String formatDouble(double number) {
        String result = "";
        try {
            DecimalFormat df = new DecimalFormat("#0.00");
            df.setNegativePrefix("-");
            result = df.format(number);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Always gives exactly four decimals with a comma separator, whatever the device locale:
     * 3.14159 → "3,1416", and 2 → "2,0000".
     */
    public static String doubleToWebserviceStringFourDecimals(double number) {
        String result = "";
        try {
            DecimalFormat df = new DecimalFormat("#.#");
            df.setNegativePrefix("-");
            df.setMaximumFractionDigits(4);
            df.setMinimumFractionDigits(4);
            //Use comma as decimal separator
            //to be used in webservice methods
            DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
            dfs.setDecimalSeparator(',');
            df.setDecimalFormatSymbols(dfs);
            result = df.format(number);
        } catch (Exception e) {}
        return result;
    }

    /**
     * Parses the object's toString() after trimming and turning a comma into a dot, so "3,5" and "
     * 2.0 " pass. Unlike stringToDouble, inner spaces stay, so "1 234" fails. Null input throws
     * inside the try and gives false. Double.parseDouble also accepts forms such as "1e3" and
     * "NaN".
     */
    public static boolean isDouble(Object input) {
        boolean result = false;
        try {
            Double.parseDouble(input.toString().trim().replace(",", "."));
            result = true;
        } catch (Exception e) {}
        return result;
    }

    /**
     * Base-10 int check on the trimmed text: "+5" and "-12" pass, while "3.0" and values outside
     * the int range fail. Null input gives false.
     */
    public static boolean isInteger(Object input) {
        boolean result = false;
        try {
            Integer.parseInt(input.toString().trim());
            result = true;
        } catch (Exception e) {}
        return result;
    }


    /*
     * True = The app is in the background
     * False = The app is not in the background
     */
    public static boolean isApplicationSentToBackground(final Context context) {
        // Looks only at the most recent task returned by getRunningTasks(1). The result is true
        // when that task's top activity belongs to another package, and false when it belongs to
        // this app or when no task is returned.
        Boolean entireAppInForeground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                entireAppInForeground = true;
            }
        }
        return entireAppInForeground;
    }

    /**
     * Both branches call toggleSoftInput, which flips the keyboard's current state. The flag only
     * chooses whether SHOW_FORCED or HIDE_IMPLICIT_ONLY is passed with that toggle.
     */
    public static void toggleSoftKeyboard(boolean showKeyboard, Activity activity) {
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        }
    }

    /**
     * Builds the dialog but does not show it; the caller decides when to call show() and
     * dismiss(), as GetTimeTerminalsForUser does around its request.
     */
    public static CustomDialog createProgressDialog(Context context, String message, boolean canceledOnTouchOutside, boolean cancelable) {
        CustomDialog dialog = new CustomDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Passes an empty message, for a dialog that shows no text.
     */
    public static CustomDialog createProgressDialog(Context context, boolean canceledOnTouchOutside, boolean cancelable) {
        return createProgressDialog(context, "", canceledOnTouchOutside, cancelable);
    }

    public static void showSplashScreen(Context context) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing splash screen in the
        // task and brings that screen forward, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Each push target (order, mail, company info, system info) has its own preferences file with
     * a single key, written with commit(). Each matching getter returns -1 when nothing has been
     * stored.
     */
    public static void setPushOrder(Context context, int orderId) {
        SharedPreferences sp = context.getSharedPreferences("PushOrder", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt("Order", orderId);
        e.commit();
    }

    /**
     * -1 means no order id has been stored.
     */
    public static int getPushOrder(Context context) {
        return context.getSharedPreferences("PushOrder", Context.MODE_PRIVATE).getInt("Order", -1);
    }

    /**
     * Same pattern as setPushOrder, for the mail id.
     */
    public static void setPushxeMail(Context context, int xeMail) {
        SharedPreferences sp = context.getSharedPreferences("PushxeMail", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt("xeMail", xeMail);
        e.commit();
    }

    public static int getPushxeMail(Context context) {
        return context.getSharedPreferences("PushxeMail", Context.MODE_PRIVATE).getInt("xeMail", -1);
    }

    /**
     * Same pattern as setPushOrder, for the company info id; getPushCompInfoId reads it back with
     * -1 as the empty value.
     */
    public static void setPushCompInfoId(Context context, int compInfoId) {
        SharedPreferences sp = context.getSharedPreferences("PushCompInfo", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt("CompInfoId", compInfoId);
        e.commit();
    }

    public static int getPushCompInfoId(Context context) {
        return context.getSharedPreferences("PushCompInfo", Context.MODE_PRIVATE).getInt("CompInfoId", -1);
    }

    /**
     * Same pattern as setPushOrder, for the system info id.
     */
    public static void setPushSysInfoId(Context context, int sysInfoId) {
        SharedPreferences sp = context.getSharedPreferences("PushSysInfo", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putInt("SysInfoId", sysInfoId);
        e.commit();
    }

    public static int getPushSysInfoId(Context context) {
        return context.getSharedPreferences("PushSysInfo", Context.MODE_PRIVATE).getInt("SysInfoId", -1);
    }

    /**
     * Maps the device locale's ISO 639-2 code to a culture tag: "nob" → "nb-NO" and "fin" →
     * "fi-FI". Every other language, English included, gets "sv-SE". This reads the system default
     * locale, while getAppLocale reads the app's locale string resource.
     */
    public static String getLanguageCode() {
        String language = Locale.getDefault().getISO3Language();
        if (language.equals("nob"))
            return "nb-NO";
        else if (language.equals("fin"))
            return "fi-FI";
        else
            return "sv-SE";
    }

    /**
     * Doubles the sample size until both decoded sides fit, giving the smallest power of two with
     * height/size ≤ reqHeight and width/size ≤ reqWidth. Example: 4000×3000 with 1024×1024 tries 1
     * (4000 too big), then 2 (2000 too big), then 4 (1000×750 fits), and returns 4.
     */
    public static int calculateLowerInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // A failed bounds decode leaves outHeight and outWidth at -1, so the loop never runs and 1
        // is returned.
        while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Returns the largest power of two that still leaves the image at least as large as requested;
     * the code compares height with reqWidth and width with reqHeight. Example: height 4000, width
     * 3000, reqHeight 800, reqWidth 1000 give halves of 2000 and 1500. Size 1 passes both checks
     * and becomes 2, then 1000 > 1000 fails, so the result is 2, a 2000×1500 decode. An image no
     * larger than requested gets 1.
     */
    public static int calculateHigherInSampleSize(BitmapFactory.Options options, int reqHeight, int reqWidth) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqWidth || width > reqHeight) {
            // Half of the height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions above the requested ones
            while ((heightRatio / inSampleSize) > reqWidth && (widthRatio / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static boolean goToModule(ActivityEx currentActivity, Module module, boolean dividedSchema) {
        // A null module maps to id -1, which goToModuleId answers with false without navigating.
        return goToModuleId(currentActivity, (module == null ? -1 : module.mId), dividedSchema);
    }

    /**
     * Opens the screen for a module id and returns true when a navigation was started. Native
     * modules start their activity and finish the current one, so the back stack does not grow. If
     * the current activity already is the target, the case falls through to false. Caught
     * exceptions are printed and also end in false.
     */
    public static boolean goToModuleId(ActivityEx currentActivity, int moduleId, boolean dividedSchema) {
        switch (moduleId) {
            case -1: {
                return false;
            }

            case Defines.ModuleOrders: {
                try {
                    // The instanceof guard keeps the screen the user is already on from being
                    // reopened; the same guard repeats in most cases below.
                    if (!(currentActivity instanceof OrdersActivity)) {
                        Intent intent = new Intent(currentActivity, OrdersActivity.class);
                        currentActivity.startActivity(intent);
                        // Finishing right after startActivity replaces the current screen instead
                        // of leaving it underneath the new one.
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleCustomers: {
                try {
                    if (!(currentActivity instanceof CustomersActivity)) {
                        Intent intent = new Intent(currentActivity, CustomersActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleEmail: {
                try {
                    if (!(currentActivity instanceof XEMailActivity)) {
                        Intent intent = new Intent(currentActivity, XEMailActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleInformation: {
                try {

                    // Professional logins use the native activity. Other logins always go to the
                    // Flutter route and return true, with no check for already being there.
                    if (Utility.getIsProfessional(currentActivity)) {
                        if (!(currentActivity instanceof InformationActivity)) {
                            Intent intent = new Intent(currentActivity, InformationActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else {
                        goToFlutterModule(currentActivity, FlutterRoute.INFORMATIONS_MODULE, Defines.ModuleInformation);
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleSettings: {
                try {
                    if (!(currentActivity instanceof SettingsActivity)) {
                        Intent intent = new Intent(currentActivity, SettingsActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleFileArchive: {
                try {
                    if (!(currentActivity instanceof FileArchiveActivity)) {
                        Intent intent = new Intent(currentActivity, FileArchiveActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleColleagues: {
                try {
                    if (!(currentActivity instanceof ColleaguesActivity)) {
                        Intent intent = new Intent(currentActivity, ColleaguesActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleSalarySpecifications: {
                try {
                    // Same split as the information module: native activity for professional
                    // logins, Flutter route with a true result otherwise.
                    if (Utility.getIsProfessional(currentActivity)) {
                        if (!(currentActivity instanceof SalarySpecificationsActivity)) {
                            Intent intent = new Intent(currentActivity, SalarySpecificationsActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else {
                        goToFlutterModule(currentActivity, FlutterRoute.SALARY_SPECIFICATIONS_MODULE, Defines.ModuleSalarySpecifications);
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleInvCert: {
                try {
                    if (!(currentActivity instanceof InvCertActivity)) {
                        Intent intent = new Intent(currentActivity, InvCertActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleStateAnalysis: {
                try {
                    if (!(currentActivity instanceof StateAnalysisActivity)) {
                        Intent intent = new Intent(currentActivity, StateAnalysisActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleWeekTime: {
                try {
                    if (!(currentActivity instanceof WeekTimeActivity)) {
                        Intent intent = new Intent(currentActivity, WeekTimeActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleExternalProducts: {
                try {
                    if (!(currentActivity instanceof ExternalProductsDemoActivity)) {
                        Intent intent = new Intent(currentActivity, ExternalProductsDemoActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleMySchema: {
                try {
                    // The schedule view is cached in the static Defines.mySchemaMonthWeekType,
                    // where -1 means not loaded yet. The first visit reads "MySchemaViewChange"
                    // from "ViewChange" (day view by default), and later visits use the cached
                    // value. logout clears both the file and the cache.
                    SharedPreferences myPrefs = currentActivity.getSharedPreferences("ViewChange", Context.MODE_PRIVATE);
                    int type = myPrefs.getInt("MySchemaViewChange", Defines.MY_SCHEDULE_DAY);
                    if (Defines.mySchemaMonthWeekType == -1) Defines.mySchemaMonthWeekType = type;
                    if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_DAY) {
                        if (!(currentActivity instanceof SchemaTimeViewEmployee)) {
                            Intent intent = new Intent(currentActivity, SchemaTimeViewEmployee.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_WEEK) {
                        if (!(currentActivity instanceof SchemaWeekView)) {
                            Intent intent = new Intent(currentActivity, SchemaWeekView.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_MONTH) {
                        if (!(currentActivity instanceof SchemaActivity)) {
                            Intent intent = new Intent(currentActivity, SchemaActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_COMING_SHIFT) {
                        if (!(currentActivity instanceof MyShiftFlow)) {
                            Intent intent = new Intent(currentActivity, MyShiftFlow.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else if (Defines.mySchemaMonthWeekType == Defines.MY_SCHEDULE_TEMPLATE) {
                        if (!(currentActivity instanceof SchemaActivity)) {
                            Intent intent = new Intent(currentActivity, SchemaActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else {
                        if (!(currentActivity instanceof SchemaTimeViewEmployee)) {
                            Intent intent = new Intent(currentActivity, SchemaTimeViewEmployee.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleSchemaAdmin: {
                try {
                    // The admin schedule uses its own key and cache field. Only the day and week
                    // views are handled, so any other cached value ends in false without
                    // navigating.
                    SharedPreferences myPrefs = currentActivity.getSharedPreferences("ViewChange", Context.MODE_PRIVATE);
                    int type = myPrefs.getInt("SchemaViewChange", Defines.SCHEDULE_DAY);
                    if (Defines.schemaMonthWeekType == -1) Defines.schemaMonthWeekType = type;
                    if (Defines.schemaMonthWeekType == Defines.SCHEDULE_DAY) {
                        if (!(currentActivity instanceof SchemaTimeViewActivity)) {
                            Intent intent = new Intent(currentActivity, SchemaTimeViewActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    } else if (Defines.schemaMonthWeekType == Defines.SCHEDULE_WEEK) {
                        if (!(currentActivity instanceof SchemaWeekViewAdmin)) {
                            Intent intent = new Intent(currentActivity, SchemaWeekViewAdmin.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleAttestTime: {
                try {
                    if (!(currentActivity instanceof AttestTimeActivity)) {
                        Intent intent = new Intent(currentActivity, AttestTimeActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleTimeStamp: {
                try {
                    if (!(currentActivity instanceof TimeStampActivity)) {
                        Intent intent = new Intent(currentActivity, TimeStampActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleMyTime: {
                try {
                    if (!(currentActivity instanceof MyTimeOverviewActivity)) {
                        Intent intent = new Intent(currentActivity, MyTimeOverviewActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleApproveAbsence: {
                try {
                    if (!(currentActivity instanceof ApproveAbsenceActivity)) {
                        Intent intent = new Intent(currentActivity, ApproveAbsenceActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleBalance: {
                try {
                    if (!(currentActivity instanceof BalanceActivity)) {
                        Intent intent = new Intent(currentActivity, BalanceActivity.class);
                        currentActivity.startActivity(intent);
                        currentActivity.finish();
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

            case Defines.ModuleTimeStampTerminal: {
                try {
                    if (!(currentActivity instanceof TimeStampTerminalsActivity)) {
                        // If "SharePrefChangeModule" holds this module's id, or the schedule is
                        // divided, the terminal list opens directly. Otherwise
                        // GetTimeTerminalsForUser fetches the user's terminals and picks the
                        // destination. logout sets the key back to -1, which restores the fetch
                        // path.
                        SharedPreferences pref = currentActivity.getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE);
                        if (pref.getInt("SharePrefChangeModule", -1) == Defines.ModuleTimeStampTerminal || dividedSchema) {
                            Intent intent = new Intent(currentActivity, TimeStampTerminalsActivity.class);
                            currentActivity.startActivity(intent);
                            currentActivity.finish();
                        } else {
                            new GetTimeTerminalsForUser(currentActivity).executeWithFreshToken(currentActivity);
                        }
                        // True is returned as soon as the activity is started or the request is
                        // launched, before any terminal list is known.
                        return true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;
            case Defines.ModuleEvacuation: {
                try {
                    // Evacuation always goes through Flutter, with no check for the current
                    // screen.
                    goToFlutterModule(currentActivity, FlutterRoute.EVACUATION_MODULE, Defines.ModuleEvacuation);

                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            break;

        }
        // Reached for -1 and unknown ids, for targets already on screen, and after caught
        // exceptions.
        return false;
    }

    /**
     * Joins two texts, each fully covered by a foreground color span from color resources:
     * black_four for the first and light_green for the second. Both parts must be non-null,
     * because their lengths set the span ends.
     */
    public static SpannableStringBuilder getLightGrayGreenText(Context context, String firstPart, String secondPart) {
        SpannableStringBuilder builder=new SpannableStringBuilder();
        Spannable firstSpan= new SpannableString(firstPart);
        firstSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black_four)), 0, firstPart.length(), 0);
        builder.append(firstSpan);
        Spannable secondSpan= new SpannableString(secondPart);
        secondSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_green)), 0, secondPart.length(), 0);
        builder.append(secondSpan);
        return builder;
    }

    /**
     * Same two-part build, using text_black for the label and dusty_orange for the value.
     */
    public static SpannableStringBuilder getBlackLabelPumpkinText(Context context, String firstPart, String secondPart) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Spannable firstSpan = new SpannableString(firstPart);
        firstSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black)), 0, firstPart.length(), 0);
        builder.append(firstSpan);
        
        Spannable secondSpan = new SpannableString(secondPart);
        secondSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dusty_orange)), 0, secondPart.length(), 0);
        builder.append(secondSpan);

        return builder;

    }

    /**
     * Null or empty parts are skipped rather than appended, so ("Name: ", null) yields only a bold
     * "Name: ". The value carries no span.
     */
    public static SpannableStringBuilder getBoldLabelText(String label, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(label != null && !label.isEmpty()) {
            Spannable labelSpan = new SpannableString(label);
            labelSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
            builder.append(labelSpan);
        }
        if(value != null && !value.isEmpty()) {
            Spannable valueSpan = new SpannableString(value);
            builder.append(valueSpan);
        }
        return builder;
    }

    /**
     * Mirror of getBoldLabelText: the label stays plain and the value is bold.
     */
    public static SpannableStringBuilder getNormalLabelBoldValueText(String label, String value) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(label != null && !label.isEmpty()) {
            Spannable labelSpan = new SpannableString(label);
            builder.append(labelSpan);
        }
        if(value != null && !value.isEmpty()) {
            Spannable valueSpan = new SpannableString(value);
            valueSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(), 0);
            builder.append(valueSpan);
        }
        return builder;
    }

    /**
     * colorId is a color resource id resolved through Resources.getColor, not an ARGB value. The
     * label is both bold and text_black.
     */
    public static SpannableStringBuilder getBoldBlackLabelGrayText(Context context, String label, String value, int colorId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if(label != null && !label.isEmpty()) {
            Spannable labelSpan = new SpannableString(label);
            labelSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
            labelSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black)), 0, label.length(), 0);
            builder.append(labelSpan);
        }
        if(value != null && !value.isEmpty()) {
            Spannable valueSpan = new SpannableString(value);
            valueSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), 0, value.length(), 0);
            builder.append(valueSpan);
        }
        return builder;
    }


    public static int convertDpToPx(Context context, float dp){
        // Multiplies by the display density and rounds: 12.5 dp at density 2.0 gives 25 px, and 10
        // dp at 1.5 gives 15 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().density));
    }

    /**
     * Returns true at once if Data already holds a user. Otherwise it loads the stored user and
     * accepts it only when company, role and user ids all differ from -1 and mPNId is not "-1".
     * Only an accepted user is cached in Data, which makes the next call return early. A rejected
     * user leaves Data.mUser null and gives false.
     */
    public static boolean checkUserData(Context context) {
        if (Data.getInstance().mUser == null) {
            User user = new User();
            user.load(context);
            if (user.mCompanyId != -1 &&
                user.mRoleId != -1 &&
                user.mUserId != -1 &&
                !user.mPNId.equals("-1"))
            {
                Data.getInstance().mUser = user;
            }
            else return false;
        } else {
            return true;
        }
        return true;
    }

    /**
     * Computes the physical diagonal from pixel counts and the per-axis dpi. Example: 1600×2560 px
     * at 320 dpi is 5 × 8 in, so the diagonal is √89 ≈ 9.43 in and the result is true. Exactly 8.0
     * in counts as large.
     */
    public static boolean checkScreenSize(Activity activity){
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        float y = dm.heightPixels / dm.ydpi;
        float x = dm.widthPixels / dm.xdpi;

        double screenInches = Math.sqrt(x*x+y*y);

        return screenInches>=8.0;
    }

    /**
     * Shares the "TypeOfLogin" file with the professional flag, so logout's clearing of that file
     * resets this flag to false as well.
     */
    public static void setIsOnline(Context context, boolean isOnline) {
        SharedPreferences sp = context.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean("IsOnline", isOnline);
        e.commit();
    }

    public static boolean getIsOnline(Context context) {
        SharedPreferences sp = context.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE);
        return sp.getBoolean("IsOnline", false);
    }

    /**
     * Kept in its own file. logout clears it, after which getCodeVerifier returns null.
     */
    public static void saveCodeVerifier(Context context, String codeVerifier) {
        SharedPreferences sp = context.getSharedPreferences("CodeVerifier", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putString("Auth.CodeVerifier", codeVerifier);
        e.commit();
    }

    public static String getCodeVerifier(Context context) {
        SharedPreferences codeVerifierPrefs = context.getSharedPreferences("CodeVerifier", Context.MODE_PRIVATE);
        return codeVerifierPrefs.getString("Auth.CodeVerifier", null);
    }

    /**
     * Serializes the AppAuth AuthState to its JSON string form and commits it, so getAuthState can
     * rebuild it later.
     */
    public static void saveAuthState(Context context, AuthState authState){
        SharedPreferences authStatePrefs = context.getSharedPreferences("AuthStateValue", Context.MODE_PRIVATE);
        Editor e = authStatePrefs.edit();
        e.putString("AuthState", authState.jsonSerializeString());
        e.commit();
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON fails to deserialize, and
     * callers cannot tell the two cases apart.
     */
    public static AuthState getAuthState(Context context) {
        SharedPreferences authStatePrefs = context.getSharedPreferences("AuthStateValue", Context.MODE_PRIVATE);
        String authStateString = authStatePrefs.getString("AuthState", null);
        if(authStateString != null) {
            try {
                 return AuthState.jsonDeserialize(authStateString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void openLoginSelection(Activity activity) {
        // logout runs before the login screen starts, so the new screen finds no stored user or
        // session. CLEAR_TOP together with finish removes the current screen.
        Utility.logout(activity);
        Intent intent = new Intent(activity, LoginSelectionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Ends the session. Push unregistration is tried first, and a failure there is only logged, so
     * the remaining steps still run. It then clears the cached schedule views, stops positioning,
     * deletes the stored user, drops cached data from the Data singleton, blanks the web service
     * address and namespace, resets the module preference, and wipes the login type, code verifier
     * and auth state files.
     */
    public static void logout(Context context) {
        //unRegister from GCM
        try {
            PushNotificationsUtil.unRegisterDeviceForPushNotifications(context);
        } catch (Exception e) {
            Log.v("Debug", "GCM Unregister exception");
        }
        SharedPreferences myPrefs = context.getSharedPreferences("ViewChange", Context.MODE_PRIVATE);
        myPrefs.edit().clear().apply();
        // Resetting the caches to -1 makes goToModuleId reread the view preference, which the line
        // above has just cleared, so the day views apply again.
        Defines.mySchemaMonthWeekType = -1;
        Defines.schemaMonthWeekType = -1;
        RunPositioning.getInstance().stopRunPositioning();
        // delete(context) runs while the reference is still held; afterwards checkUserData finds
        // Data.mUser null and has to load from storage again.
        if(Data.getInstance().mUser!=null) {
            Data.getInstance().mUser.delete(context);
            Data.getInstance().mUser = null;
        }

        Data.getInstance().mEmployee = null;
        Data.getInstance().mTimePeriods = null;
        Data.getInstance().mImageUri = null;
        Data.getInstance().mOrderGridFieldSettings = null;
        Data.getInstance().mOrderEditFieldSettings = null;
        Data.getInstance().mCustomerGridFieldSettings = null;
        Data.getInstance().mCustomerEditFieldSettings = null;
        Data.getInstance().mVatTypes = null;
        Data.getInstance().mPaymentConditions = null;
        Data.getInstance().mCurrencies = null;
        Data.getInstance().mPriceLists = null;
        Data.getInstance().mWholeSellers = null;
        Data.getInstance().mDeliveryAddresses = null;
        Data.getInstance().mContactPersons = null;
        Data.getInstance().mInvoiceAddresses = null;
        Data.getInstance().mUsersLocation = null;
        Data.getInstance().mLargeImageDrawable = null;

        Data.getInstance().mOrderEdit = null;
        Data.getInstance().mTimeCodes = null;

        // The address and namespace are overwritten with "" rather than removed, so a later
        // getString on these keys returns "" instead of its default argument.
        SharedPreferences sp = context.getSharedPreferences("WebServiceAddress", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putString("WebServiceAddress", "");
        e.commit();

        SharedPreferences namespaceSP = context.getSharedPreferences("WebServiceNamespace", Context.MODE_PRIVATE);
        Editor namespaceE = namespaceSP.edit();
        namespaceE.putString("WebServiceNamespace", "");
        namespaceE.commit();

        SharedPreferences shareModuleSP = context.getSharedPreferences("SharePrefChangeModule", Context.MODE_PRIVATE);
        Editor m = shareModuleSP.edit();
        // -1 makes the terminal module fetch terminals again instead of opening the list directly.
        m.putInt("SharePrefChangeModule", -1);
        m.commit();

        SharedPreferences professional = context.getSharedPreferences("TypeOfLogin", Context.MODE_PRIVATE);
        // These three files are cleared with apply(), which writes in the background; the values
        // above use commit(), which writes before returning.
        professional.edit().clear().apply();

        SharedPreferences codeVerifier = context.getSharedPreferences("CodeVerifier", Context.MODE_PRIVATE);
        codeVerifier.edit().clear().apply();

        SharedPreferences authState = context.getSharedPreferences("AuthStateValue", Context.MODE_PRIVATE);
        authState.edit().clear().apply();

        SharedPrefsUtil.clearModuleCounter(context);

        AuthManager.instance = null;
        Data.getInstance().mDidLogout = true;
    }

    /**
     * The flag is stored in its own preferences file, which logout does not touch, so it survives
     * a logout.
     */
    public static void setForcefullyLogoutOpenIdConnectUpdate(Context context, boolean changed) {
        SharedPreferences sp = context.getSharedPreferences("ForcefullyLogoutOpenIdConnectUpdate", Context.MODE_PRIVATE);
        Editor e = sp.edit();
        e.putBoolean("sso_forcefully_logout", changed);
        e.commit();
    }


    /**
     * With myTime set, lists the personal schedule views: day, week, month and coming shifts, plus
     * the template view only when Data.mIsMyTemplateVisible is true. Otherwise it lists the admin
     * day and week views. The ids are the Defines constants that goToModuleId compares the cached
     * view type against.
     */
    public static ArrayList<MySchemaSpinnerItems> getSpinnerItems(Context context, boolean myTime) {
        ArrayList<MySchemaSpinnerItems> itemsList = new ArrayList<>();

        if (myTime) {
            itemsList.add(new MySchemaSpinnerItems(Defines.MY_SCHEDULE_DAY, context.getResources().getString(R.string.schema_spinner_dayview)));
            itemsList.add(new MySchemaSpinnerItems(Defines.MY_SCHEDULE_WEEK, context.getResources().getString(R.string.myschema_spinner_week)));
            itemsList.add(new MySchemaSpinnerItems(Defines.MY_SCHEDULE_MONTH, context.getResources().getString(R.string.myschema_spinner_month)));
            itemsList.add(new MySchemaSpinnerItems(Defines.MY_SCHEDULE_COMING_SHIFT, context.getResources().getString(R.string.myschema_spinner_coming_shifts)));
            if(Data.getInstance().mIsMyTemplateVisible){
                itemsList.add(new MySchemaSpinnerItems(Defines.MY_SCHEDULE_TEMPLATE, context.getResources().getString(R.string.myschema_spinner_template_schema)));
            }
        } else {
            itemsList.add(new MySchemaSpinnerItems(Defines.SCHEDULE_DAY, context.getResources().getString(R.string.schema_spinner_dayview)));
            itemsList.add(new MySchemaSpinnerItems(Defines.SCHEDULE_WEEK, context.getResources().getString(R.string.schema_spinner_weekview)));
        }
        return itemsList;
    }

    /**
     * Returns the label of the first item whose id matches, or "" when none does.
     */
    public static String getValueIndexById(int id, ArrayList<MySchemaSpinnerItems> items) {
        for (MySchemaSpinnerItems item : items) {
            if(item.mId == id) {
                int index = items.indexOf(item);
                return items.get(index).mValue;
            }

        }
        return "";
    }

    /**
     * Position of the first item with the id, or -1 when none matches; the position comes from
     * indexOf, which relies on the item's equals.
     */
    public static int getIndexById(int id, ArrayList<MySchemaSpinnerItems> items) {
        for (MySchemaSpinnerItems item : items) {
            if(item.mId == id) {
                int index = items.indexOf(item);
                return index;
            }

        }
        return -1;
    }

    /**
     * Returns the menu icon for a module id, or null for an id with no case, so callers must
     * handle null. It uses Resources.getDrawable(int), which applies no theme.
     */
    public static Drawable getModuleDrawable(Context context, int moduleId) {

        Resources resources = context.getResources();

        Drawable dr = null;

        switch(moduleId) {
            case Defines.ModuleOrders:
                dr = resources.getDrawable(R.drawable.menupage_btn_orders_black);
                break;

            case Defines.ModuleMyTime:
                dr = resources.getDrawable(R.drawable.menupage_btn_my_time_black);
                break;

            case Defines.ModuleMySchema:
                dr = resources.getDrawable(R.drawable.menupage_btn_schedule_black);
                break;

            case Defines.ModuleWeekTime:
                dr = resources.getDrawable(R.drawable.menupage_btn_weektime_black);
                break;

            case Defines.ModuleColleagues:
                dr = resources.getDrawable(R.drawable.menupage_btn_colleagues_black);
                break;

            case Defines.ModuleSchemaAdmin:
                dr = resources.getDrawable(R.drawable.menupage_btn_schedule_admin_black);
                break;

            case Defines.ModuleAttestTime:
                dr = resources.getDrawable(R.drawable.menupage_btn_attest_time_black);
                break;

            case Defines.ModuleCustomers:
                dr = resources.getDrawable(R.drawable.menupage_btn_customers_black);
                break;

            case Defines.ModuleEmail:
                dr = resources.getDrawable(R.drawable.menupage_btn_mail_black);
                break;

            case Defines.ModuleFileArchive:
                dr = resources.getDrawable(R.drawable.menupage_btn_file_archive_black);
                break;

            case Defines.ModuleInformation:
                dr = resources.getDrawable(R.drawable.menupage_btn_information_black);
                break;

            case Defines.ModuleInvCert:
                dr = resources.getDrawable(R.drawable.menupage_btn_invcert_black);
                break;

            case Defines.ModuleSalarySpecifications:
                dr = resources.getDrawable(R.drawable.menupage_btn_economy_black);
                break;

            case Defines.ModuleSettings:
                dr = resources.getDrawable(R.drawable.menupage_btn_setting_black);
                break;

            case Defines.ModuleStateAnalysis:
                dr = resources.getDrawable(R.drawable.menupage_btn_stateanalysis_black);
                break;

            case Defines.ModuleExternalProducts:
                dr = resources.getDrawable(R.drawable.menupage_btn_pricespreads_black);
                break;

            case Defines.ModuleTimeStamp:
                dr = resources.getDrawable(R.drawable.menupage_btn_presence_black);
                break;

            case Defines.ModuleApproveAbsence:
                dr = resources.getDrawable(R.drawable.menupage_btn_approve_absence_black);
                break;

            case Defines.ModuleBalance:
                dr = resources.getDrawable(R.drawable.menupage_btn_balance_black);
                break;

            case Defines.ModuleTimeStampTerminal:
                dr = resources.getDrawable(R.drawable.menupage_btn_timestamp_black);
                break;

            case Defines.ModuleEvacuation:
                dr = resources.getDrawable(R.drawable.menupage_btn_evacuation_black);
                break;

        }
        return dr;
    }

    /**
     * Draws the bitmap through an SRC_IN color filter into a new ARGB_8888 bitmap of the same
     * size. Every visible pixel takes the given color while the source alpha is kept, and the
     * input bitmap is not changed.
     */
    public static Bitmap tintBitmap(Bitmap inBitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        Bitmap outBitmap = Bitmap.createBitmap(inBitmap.getWidth(), inBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, paint);


        return outBitmap;
    }

    public static String getImageBase64WithMaxSizeFromUri(Activity activity, boolean exceptionFromUri, Uri data) {
        // Decodes with a 4096 px limit per side, compresses to JPEG at quality 50, and returns the
        // bytes encoded by the package's Base64 helper. getBitmapFromUri gets false for its toast
        // flag, so load errors show no toast here.
        Bitmap bitmap = getBitmapFromUri(activity, false, 4096, data);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] blobData = stream.toByteArray();
        String image = Base64.encodeBytes(blobData);

        return image;
    }

    /**
     * Decodes an image from a URI at reduced size and turns it upright using its EXIF orientation.
     * The stream is opened three times, since each read consumes it: once for bounds only, once
     * for the sampled decode, and once for EXIF. Any failure returns null, with a toast only when
     * exceptionFromPick is true.
     */
    public static Bitmap getBitmapFromUri(Activity activity, boolean exceptionFromPick, int reqDimensions, Uri data) {
        Bitmap result = null;
        int inSampleSize = 1;

        try {
            // Create a local instance of required dimension
            int reqDim = reqDimensions;

            // First decode with inJustDecodeBounds=true to check dimensions

            final BitmapFactory.Options optionsForSize = new BitmapFactory.Options();
            optionsForSize.inJustDecodeBounds = true;

            InputStream buffer = activity.getContentResolver().openInputStream(data);

            BitmapFactory.decodeStream(buffer, null, optionsForSize);
            buffer.close();

            // Calculate inSampleSize
            inSampleSize = Utility.calculateLowerInSampleSize(optionsForSize, reqDim, reqDim);

            // Decode bitmap with inSampleSize set
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = inSampleSize;

            buffer = activity.getContentResolver().openInputStream(data);
            Bitmap unrotatedBitmap = BitmapFactory.decodeStream(buffer, null, o2);
            buffer.close();

            ExifInterface ei;

            // ExifInterface can only read from an InputStream from API level 24
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                InputStream exifIStream = activity.getContentResolver().openInputStream(data);
                ei = new ExifInterface(exifIStream);
                exifIStream.close();
            } else {
                // Below API 24, the file path is looked up through the MediaStore DATA column with
                // managedQuery, and EXIF is read from that path.
                String[] projection = { MediaStore.Images.Media.DATA };
                Cursor cursor = activity.managedQuery(data, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                String selectedImagePath = cursor.getString(column_index);
                ei = new ExifInterface(selectedImagePath);
            }

            // -1 comes back when the tag is missing. That value, and any other value outside the
            // three rotations (mirrored ones included), leaves the image as decoded.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            int rotationAngle = 0;

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            if(rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                // createBitmap with the matrix makes a new rotated copy, smoothed because filter
                // is true. A 90 or 270 degree turn swaps width and height.
                result = Bitmap.createBitmap(unrotatedBitmap, 0, 0, unrotatedBitmap.getWidth(), unrotatedBitmap.getHeight(), matrix, true);
            } else {
                result = unrotatedBitmap;
            }

        } catch (Exception e) {
            if(exceptionFromPick) Toast.makeText(activity, R.string.editimage_failedloadimage, Toast.LENGTH_LONG).show();
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; an image
            // that is still large after sampling can exhaust memory during decode or rotation.
            if(exceptionFromPick) Toast.makeText(activity, R.string.editimage_imageoutofmemory, Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Only content URIs are queried, reading OpenableColumns.DISPLAY_NAME from the first row.
     * Other schemes, an empty cursor, or any exception give "". A null scheme throws inside the
     * try and also gives "".
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        if(uri == null) return "";

        String result = null;
        try {
            if (uri.getScheme().equals("content")) {
                Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                if(cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        }
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {}

        return (result != null) ? result : "";
    }

    /**
     * Uppercases only the first character, using the default locale, and leaves the rest as is:
     * "hello" → "Hello", "x" → "X", and null or "" → "".
     */
    public static String capitalizeFirstLetter(String text) {
        if(text == null || text.length() == 0) return "";
        else if (text.length() == 1) return text.substring(0, 1).toUpperCase();
        else return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static AppLocale getAppLocale(Context context) {
        // Compares the text of the app's R.string.locale resource; any value other than the three
        // listed gives sv_SE.
        if(context.getString(R.string.locale).equals("en_US")) {
            return AppLocale.en_US;
        } else if(context.getString(R.string.locale).equals("fi_FI")) {
            return AppLocale.fi_FI;
        } else if(context.getString(R.string.locale).equals("nb_NO")) {
            return AppLocale.nb_NO;
        }
        return AppLocale.sv_SE;
    }

    /**
     * Encodes the address with URLEncoder as UTF-8 into a geo: URI query, for example "Main St 1,
     * Town" → "geo:?q=Main+St+1%2C+Town&views=traffic". If no installed activity handles the
     * intent, the Play Store page for the package in Defines.GOOGLE_PLAY_GOOGLE_MAPS opens
     * instead. A null or empty address returns early, and exceptions are only logged.
     */
    public static void openAddressInMaps(final Activity activity, final String address) {
        if(TextUtils.isEmpty(address)) return;

        try {
            String encodedAddress = URLEncoder.encode(address, "UTF-8");
            encodedAddress = encodedAddress.replaceAll(" ", "+");
            final String mapsUriString = "geo:?q=" + encodedAddress + "&views=traffic";
            Intent mapsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapsUriString));
            mapsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // MATCH_DEFAULT_ONLY limits the check to activities that accept CATEGORY_DEFAULT,
            // which are the ones startActivity can pick for an implicit intent.
            List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(mapsIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                activity.startActivity(mapsIntent);
            } else {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + Defines.GOOGLE_PLAY_GOOGLE_MAPS)));
            }
        } catch (Exception ex) {
            Log.v("Debug", "Exception trying to open maps: " + ex);
        }
    }

    public static int tryParseInt(String stringValue){
        return tryParseInt(stringValue, 0);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for bad text, so both give
     * the default. No trimming is done, so " 5" also gives the default.
     */
    public static int tryParseInt(String stringValue, int defaultValue){
        int i;
        try {
            i = Integer.parseInt(stringValue);
        }
        catch (NumberFormatException ex) {
            i = defaultValue;
        }
    return i;
    }

    /**
     * Renders the drawable scaled to exactly width × height into a new ARGB_8888 bitmap. Both
     * sizes must be positive, or createBitmap throws.
     */
    public static Bitmap convertDrawableToBitmap(Context context, int drawableId, int width, int height) {
        Drawable drawable = context.getResources().getDrawable(drawableId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void debug(String message) {
    }

    /**
     * Background request behind the time stamp terminal module: it shows a blocking progress
     * dialog, fetches the current user's terminals, then opens a browser, the terminal list, or a
     * message. mContext must be an Activity when more than one terminal comes back, because it is
     * cast in order to finish it.
     */
    private static class GetTimeTerminalsForUser extends AsyncTaskWithFreshToken<Integer, Void, NetComResponse> {

        private Context mContext;
        private CustomDialog mProgress;

        private GetTimeTerminalsForUser(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            // Neither touching outside nor pressing back can cancel the dialog, so it stays up
            // until onPostExecute dismisses it.
            mProgress =  Utility.createProgressDialog(mContext, false, false);
            mProgress.show();
        }

        @Override
        protected NetComResponse doInBackground(Integer... params) {

            // Without a logged-in user, no request is made and a default-constructed response is
            // returned.
            if (Data.getInstance().mUser == null) {
                return new NetComResponse();
            }

            NetCom netCom = new NetCom(mContext);
            // The user, role and company ids all come from the user held in Data.
            NetComResponse netComResponse = netCom.getTimeTerminalsForUser(Data.getInstance().mUser.mUserId, Data.getInstance().mUser.mRoleId, Data.getInstance().mUser.mCompanyId);

            return netComResponse;
        }

        @Override
        protected void onPostExecute(NetComResponse response) {
            // The dismiss comes first, so the dialog closes on every outcome below.
            mProgress.dismiss();
            if(response.mResponse == NetComResponse.NetComEnum.SUCCESS) {
                try{
                    ArrayList<StampTerminal> terminalArrayList = (ArrayList<StampTerminal>) response.mResponseObject;
                    // Zero terminals shows a message, and exactly one opens its URL in a browser
                    // without showing a list. More than one opens TimeStampTerminalsActivity with
                    // the list as the "Terminals" extra and finishes the caller. A wrong response
                    // object type, or a URL no app can open, is caught and shown as a generic
                    // error.
                    if(terminalArrayList.size() == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.timestamp_no_terminals_found), Toast.LENGTH_LONG).show();
                    } else if(terminalArrayList.size() == 1) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(terminalArrayList.get(0).mTerminalUrlStr));
                        mContext.startActivity(browserIntent);
                    } else {
                        Intent intent = new Intent(mContext, TimeStampTerminalsActivity.class);
                        intent.putExtra("Terminals", terminalArrayList);
                        mContext.startActivity(intent);
                        ((Activity) mContext).finish();
                    }
                }catch(Exception ex){
                    Toast.makeText(mContext, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            } else if(!response.mResponseText.equals("")) {
                Toast.makeText(mContext, response.mResponseText, Toast.LENGTH_LONG).show();
            } else if(response.mResponse == NetComResponse.NetComEnum.FAILURE_NETWORK) {
                Toast.makeText(mContext, R.string.generic_network_error, Toast.LENGTH_LONG).show();
            } else if(response.mResponse == NetComResponse.NetComEnum.SESSION_OUT) {
                // An expired session logs out through openLoginSelection, which needs an Activity;
                // any other context only gets a generic error.
                if (mContext instanceof Activity) {
                    Utility.openLoginSelection((Activity) mContext);
                } else {
                    Toast.makeText(mContext, R.string.generic_error, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, R.string.generic_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Professional logins may always delete. Otherwise both the modify and delete permissions are
     * needed, and null permissions mean no.
     */
    public static boolean canDeleteMessage(Context context, CommonPermissions permissions) {
        return getIsProfessional(context) ||
                (permissions != null && permissions.mMessageModify && permissions.mMessageDelete);
    }

    /**
     * Same rule as canDeleteMessage, using the send permission instead of delete.
     */
    public static boolean canSendMessage(Context context, CommonPermissions permissions) {
        return getIsProfessional(context) ||
                (permissions != null && permissions.mMessageModify && permissions.mMessageSend);
    }

    public static void showOkAlertDialog(final Context context, String titleText, String messageText) {
        String nullString = null;

        // An empty title or message is passed to the builder as null instead of "". The single OK
        // button only dismisses the dialog.
        titleText = TextUtils.isEmpty(titleText) ? nullString : titleText;
        messageText = TextUtils.isEmpty(messageText) ? nullString : messageText;

        new AlertDialog.Builder(context)
                .setTitle(titleText)
                .setMessage(messageText)
                .setPositiveButton(context.getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void goToFlutterPage(ActivityEx activity, FlutterRoute route, HashMap<String, String> params) {
        // Page navigation passes the given parameters and module id 0.
        activity.goToFlutterRoute(activity, route, params, 0);
    }

    public static void goToFlutterModule(ActivityEx activity, FlutterRoute route, int moduleId) {
        // Module navigation passes no parameters together with the module id; goToModuleId uses it
        // for the Flutter-backed modules.
        activity.goToFlutterRoute(activity, route, null, moduleId);
    }

    /**
     * Builds the quoted block placed under a reply or forward. It has two line breaks, a "_____"
     * separator, then localized sender, sent, receiver and subject lines in that order (header is
     * used as the subject), a blank line and the original body.
     */
    public static String createReplyForwardMail(Context context, String header, String sender, String receiver, String sent, String body) {
        return "\n\n_____\n\n" +
                context.getString(R.string.xemail_forward_sender) + ": " + sender + "\n" +
                context.getString(R.string.xemail_forward_sent) + ": " + sent + "\n" +
                context.getString(R.string.xemail_forward_receiver) + ": " + receiver + "\n" +
                context.getString(R.string.xemail_forward_subject) + ": " + header + "\n\n" +
                body;
    }

    /**
     * Values returned by getAppLocale, where sv_SE is the fallback.
     */
    public enum AppLocale {
        sv_SE, fi_FI, nb_NO, en_US
    }

    public enum TimeComparison {
        EARLIER, LATER, SAME
    }

}

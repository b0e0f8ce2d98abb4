/*
 * Turns each backend reply into a NetComResponse or NetComWrapperResponse. The reply text is
 * parsed into a DOM, failure() finds the Result document whose Success is false, and otherwise the
 * per-operation Reading lambda builds the model stored in mResponseObject. The child, text,
 * integer, decimal and bool helpers look only at direct children and give "", 0 or false for
 * missing elements, so an absent element never throws; bad XML, bad numbers or a bad colour do
 * throw, and every parse overload turns that into FAILURE. Shared builders such as deviationCause,
 * customerGrid, expenseRow, scheduleDay and orderTimeRow let operations with the same element
 * layout use one reader, and scheduleMonthGrid lays the month replies out as weeks.
 */
package se.peldalor.android.objects;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import se.peldalor.android.ShiftAssignOrSend;
import android.graphics.Color;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import se.peldalor.android.R;
import se.peldalor.android.utils.DateUtil;

/**
 * Reads the backend's replies. Every SOAP operation returns one XML document: the text of the
 * SoapPrimitive for NetCom, the same text as a stream for NetComWrapper. Elements are named after
 * the model's fields without the m prefix, a list is repeated elements under one root, and a
 * failed operation answers &lt;Result&gt;&lt;Success&gt;false&lt;/Success&gt;&lt;ErrorMessage&gt;…
 * which becomes FAILURE with the server's text. Each parse method fills exactly the objects and
 * fields its callers read.
 */
public class NetComParser {

    /** Reads the object of a successful reply from the document's root element. */
    private interface Reading {
        /**
         * May return null for replies that carry no object. Any exception thrown here makes the
         * whole reply FAILURE, and nothing read so far is kept.
         */
        Object read(Element root) throws Exception;
    }

    // ---------------------------------------------------------------- shared reading

    private static Element document(InputStream stream) throws Exception {
        // A new factory per reply with the default settings, which are not namespace aware, so
        // elements are matched by their tag name exactly as written in the reply.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        return factory.newDocumentBuilder().parse(stream).getDocumentElement();
    }

    private static Element document(SoapPrimitive soap) throws Exception {
        // The SOAP primitive's text is turned back into UTF-8 bytes so the same stream parser
        // reads both response kinds; a null primitive throws here and the caller turns that into
        // FAILURE.
        return document(new ByteArrayInputStream(soap.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** The failure document: a Result whose Success is false. Its ErrorMessage, else "". */
    private static String failure(Element root) {
        // All three tests are needed: a Result root with no Success child, or with Success true,
        // is an ordinary reply. Example: <Result><Success>0</Success></Result> counts as a
        // failure, and since there is no ErrorMessage it returns "".
        if (root.getTagName().equals("Result") && child(root, "Success") != null && !bool(root, "Success"))
            return text(root, "ErrorMessage");
        // Null means "not a failure document"; "" means a failure without a message, so callers
        // must test for null and not for empty.
        return null;
    }

    /**
     * Fills the given response in place and returns it; the SOAP overload and parseGetRSSNews both
     * end here.
     */
    private NetComResponse parse(NetComResponse response, Element root, Reading reading) {
        try {
            String error = failure(root);
            if (error != null) {
                // On failure mResponseObject is left as it was; only the status and the server's
                // text change.
                response.mResponse = NetComResponse.NetComEnum.FAILURE;
                response.mResponseText = error;
            } else {
                // The object is stored before SUCCESS is set, so a reader that throws part way
                // leaves the status FAILURE and not SUCCESS.
                response.mResponseObject = reading.read(root);
                response.mResponse = NetComResponse.NetComEnum.SUCCESS;
            }
        } catch (Exception e) {
            // Also catches NumberFormatException from integer and decimal and
            // IllegalArgumentException from scheduleColor, so one malformed field fails the whole
            // reply. mResponseText keeps its earlier value here.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        }
        return response;
    }

    private NetComResponse parse(NetComResponse response, SoapPrimitive soap, Reading reading) {
        try {
            // document() throws on malformed XML or a null primitive before any reading starts.
            return parse(response, document(soap), reading);
        } catch (Exception e) {
            // Reached only when the text could not be parsed as XML; the server's text is not set.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
            return response;
        }
    }

    /**
     * Same steps as the NetComResponse version, but writes mErrorMessage and the wrapper's own
     * status enum.
     */
    private NetComWrapperResponse parse(NetComWrapperResponse response, InputStream stream, Reading reading) {
        try {
            Element root = document(stream);
            String error = failure(root);
            if (error != null) {
                response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE;
                // The wrapper calls the server's text mErrorMessage; some readers also write it on
                // success (see parseCopyMoveOrderRows).
                response.mErrorMessage = error;
            } else {
                response.mResponseObject = reading.read(root);
                response.mResponse = NetComWrapperResponse.NetComWrapperEnum.SUCCESS;
            }
        } catch (Exception e) {
            // Covers both unparsable XML and exceptions thrown by the reader.
            response.mResponse = NetComWrapperResponse.NetComWrapperEnum.FAILURE;
        }
        return response;
    }

    /** First direct child element with that name, or null. */
    private static Element child(Element parent, String name) {
        // Direct children only, unlike getElementsByTagName. Example: looking up "Date" on a
        // ScheduleDayOverview_Day does not pick up the Date of a shift nested under it. Text and
        // comment nodes are skipped by the instanceof test.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                return (Element) n;
        return null;
    }

    /** Direct child elements with that name, in document order. */
    private static List<Element> elements(Element parent, String name) {
        // Empty when there is no such child; document order is kept, so lists come out in the
        // server's order.
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name))
                list.add((Element) n);
        return list;
    }

    /** Text of the named child, "" when it is missing. */
    private static String text(Element parent, String name) {
        Element e = child(parent, name);
        // getTextContent joins the text of every descendant, so on an element with children it
        // returns their texts run together. The trim drops pretty-printing whitespace: "  Anna\n"
        // becomes "Anna".
        return e == null ? "" : e.getTextContent().trim();
    }

    /** Integer of the named child, 0 when it is missing or empty. */
    private static int integer(Element parent, String name) {
        String s = text(parent, name);
        // Examples: a missing element or "" gives 0, " 17 " gives 17, and "17.0" or "abc" throws,
        // which makes the whole reply FAILURE.
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    /** Decimal of the named child, 0 when it is missing or empty. */
    private static double decimal(Element parent, String name) {
        String s = text(parent, name);
        // Uses Java's number format: "12.50" gives 12.5, "" gives 0.0, and "12,50" throws and
        // fails the reply.
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    /** true for "true" or "1". */
    private static boolean bool(Element parent, String name) {
        String s = text(parent, name);
        // "true" in any case, such as "TRUE", or exactly "1" give true; "0", "yes", "" and a
        // missing element give false.
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /**
     * Reads a MessageBox from the root. A root named Result with Success false is taken as a
     * failure document first and never reaches this method.
     */
    private static MessageBox messageBox(Element e) {
        MessageBox box = new MessageBox();
        box.mSuccess = bool(e, "Success");
        box.mCanOverride = bool(e, "CanOverride");
        box.mOKButton = bool(e, "OKButton");
        box.mCancelButton = bool(e, "CancelButton");
        box.mTitle = text(e, "Title");
        box.mMessage = text(e, "Message");
        box.mErrorMessage = text(e, "ErrorMessage");
        return box;
    }

    private static ActionResult actionResult(Element e) {
        // Only Success and SuccessMessage are read; other ActionResult fields keep their defaults.
        ActionResult result = new ActionResult();
        result.setSuccess(bool(e, "Success"));
        result.setSuccessMessage(text(e, "SuccessMessage"));
        return result;
    }

    // ---------------------------------------------------------------- shared replies

    /** A save or delete that answers only success or failure. */
    public NetComResponse parseSuccess(NetComResponse response, SoapPrimitive soap) {
        // A successful reply sets mResponseObject to null, replacing any earlier object, so only
        // mResponse tells the caller the outcome.
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseGetMessageBox(NetComResponse response, SoapPrimitive soap) {
        // Same reader for both response kinds; the wrapper overload below differs only in where
        // the server's failure text goes.
        return parse(response, soap, NetComParser::messageBox);
    }

    public NetComWrapperResponse parseGetMessageBox(NetComWrapperResponse response, InputStream stream) {
        return parse(response, stream, NetComParser::messageBox);
    }

    public NetComResponse parseActionResult(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, NetComParser::actionResult);
    }

    // ---------------------------------------------------------------- shared reading

    /** A deviation cause as the absence, arrival, departure and reschedule screens read it. */
    private static DeviationCause deviationCause(Element e) {
        // Shared by parseGetDeviationCauses and parseGetAbsencePlanningDeviationCauses, so both
        // lists carry the same fields; a field added here reaches both.
        DeviationCause cause = new DeviationCause();
        cause.mDeviationCauseId = integer(e, "DeviationCauseId");
        cause.mDeviationCauseName = text(e, "DeviationCauseName");
        cause.mIsPresence = bool(e, "IsPresence");
        cause.mIsAbsence = bool(e, "IsAbsence");
        cause.mIsOWH = bool(e, "IsOWH");
        cause.mSC = bool(e, "SC");
        cause.mMandatoryNote = bool(e, "MandatoryNote");
        return cause;
    }

    /** A customer as the customer list, the customer editor and the order creator read it. */
    private static CustomerGrid customerGrid(Element e) {
        // Called on the root for a single customer (parseGetCustomerEdit) and on each CustomerGrid
        // element for the list. Ids of contacts, addresses and settings stay text; only the two
        // discounts are decimals, and a comma decimal in them fails the reply.
        CustomerGrid c = new CustomerGrid();
        c.mCustomerId = integer(e, "CustomerId");
        c.mCustomerNr = text(e, "CustomerNr");
        c.mCustomerName = text(e, "CustomerName");
        c.mOrganisationNr = text(e, "OrganisationNr");
        c.mVatNr = text(e, "VatNr");
        c.mReference = text(e, "Reference");
        c.mContactPerson = text(e, "ContactPerson");
        c.mContactPersonId = text(e, "ContactPersonId");
        c.mEmailAddress = text(e, "EmailAddress");
        c.mEmailAddressId = text(e, "EmailAddressId");
        c.mHomePhone = text(e, "HomePhone");
        c.mHomePhoneId = text(e, "HomePhoneId");
        c.mWorkPhone = text(e, "WorkPhone");
        c.mWorkPhoneId = text(e, "WorkPhoneId");
        c.mCellPhone = text(e, "CellPhone");
        c.mCellPhoneId = text(e, "CellPhoneId");
        c.mFax = text(e, "Fax");
        c.mFaxId = text(e, "FaxId");
        c.mInvoiceAddress = text(e, "InvoiceAddress");
        c.mInvoiceAddressId = text(e, "InvoiceAddressId");
        c.mIAPostalCode = text(e, "IAPostalCode");
        c.mIAPostalAddress = text(e, "IAPostalAddress");
        c.mDeliveryAddress1 = text(e, "DeliveryAddress1");
        c.mDeliveryAddress1Id = text(e, "DeliveryAddress1Id");
        c.mDA1PostalCode = text(e, "DA1PostalCode");
        c.mDA1PostalAddress = text(e, "DA1PostalAddress");
        c.mVatTypeName = text(e, "VatTypeName");
        c.mVatTypeId = text(e, "VatTypeId");
        c.mPaymentConditionName = text(e, "PaymentConditionName");
        c.mPaymentConditionId = text(e, "PaymentConditionId");
        c.mSalesPriceListName = text(e, "SalesPriceListName");
        c.mSalesPriceListId = text(e, "SalesPriceListId");
        c.mStandardWholeSellerName = text(e, "StandardWholeSellerName");
        c.mStandardWholeSellerId = text(e, "StandardWholeSellerId");
        c.mDiscountArticles = decimal(e, "DiscountArticles");
        c.mDiscountServices = decimal(e, "DiscountServices");
        c.mCurrencyName = text(e, "CurrencyName");
        c.mCurrencyId = text(e, "CurrencyId");
        c.mNote = text(e, "Note");
        return c;
    }

    /** An expense as the expense editor, the expense lists and the order details read it. */
    private static ExpenseRow expenseRow(Element e) {
        // Read from the root for one expense (parseGetExpense) and from each ExpenseRow element
        // for the lists; amounts and quantities are decimals, and dates stay server text.
        ExpenseRow row = new ExpenseRow();
        row.mId = integer(e, "Id");
        row.mOrderId = integer(e, "OrderId");
        row.mOrderNr = text(e, "OrderNr");
        row.mStartDate = text(e, "StartDate");
        row.mStopDate = text(e, "StopDate");
        row.mAmount = decimal(e, "Amount");
        row.mVat = decimal(e, "Vat");
        row.mIAmount = decimal(e, "IAmount");
        row.mTCId = integer(e, "TCId");
        row.mTC = text(e, "TC");
        row.mTimeCodeExpenseType = integer(e, "TimeCodeExpenseType");
        row.mComment = text(e, "Comment");
        row.mEComment = text(e, "EComment");
        row.mLocked = bool(e, "Locked");
        row.mAttested = bool(e, "Attested");
        row.mSpecUnitPrice = bool(e, "SpecUnitPrice");
        row.mInvoiced = bool(e, "Invoiced");
        row.mUnitPrice = decimal(e, "UnitPrice");
        row.mQuantity = decimal(e, "Quantity");
        row.mHasFiles = bool(e, "HasFiles");
        row.mInclVat = bool(e, "InclVat");
        return row;
    }

    /**
     * The employees for DialogSelectEmployee, laid out as its search shows them: a count row first,
     * then the employees who wish extra shifts (Wes 1) and the others, each under its heading.
     */
    private static ArrayList<EmployeesName> employeesNames(Context context, Element root) {
        // Two buckets so the result keeps the reply's order inside each group while the wishing
        // employees come first.
        ArrayList<EmployeesName> wish = new ArrayList<>();
        ArrayList<EmployeesName> other = new ArrayList<>();
        for (Element e : elements(root, "EmployeesName")) {
            EmployeesName name = new EmployeesName();
            name.mId = integer(e, "Id");
            name.mName = text(e, "Name");
            // Only Wes exactly 1 counts as wishing extra shifts; any other value, including 0 for
            // a missing Wes, goes to the other group.
            name.mWes = integer(e, "Wes");
            (name.mWes == 1 ? wish : other).add(name);
        }
        // Counts employees only, not the heading rows added below.
        int count = wish.size() + other.size();
        ArrayList<EmployeesName> list = new ArrayList<>();
        // The count row is always the first item, so the list is never empty even when the reply
        // has no employees. Example: 3 wishing and 2 others give count 5 and 8 items: count row,
        // heading, 3, heading, 2.
        list.add(employeesTitle(count + " (" + count + ") " + context.getString(R.string.employees).toLowerCase()));
        // A group's heading is added only when the group has members, so an empty group leaves no
        // lone heading.
        if (!wish.isEmpty()) {
            list.add(employeesTitle(context.getString(R.string.employeelisttype_wishextrashift)));
            list.addAll(wish);
        }
        if (!other.isEmpty()) {
            list.add(employeesTitle(context.getString(R.string.employeelisttype_other)));
            list.addAll(other);
        }
        return list;
    }

    /**
     * Heading rows carry only a name and isTitle true; mId keeps its default, so code that handles
     * picks must check isTitle.
     */
    private static EmployeesName employeesTitle(String text) {
        EmployeesName title = new EmployeesName();
        title.mName = text;
        title.isTitle = true;
        return title;
    }

    // ---------------------------------------------------------------- replies with no object

    public NetComResponse parseAddCheckList(NetComResponse response, SoapPrimitive soap) {
        // Like each root -> null reader, a success leaves mResponseObject null; only mResponse,
        // and the server's text on failure, tell the caller the outcome.
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseAddImage(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseAnswerShiftRequest(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComWrapperResponse parseAssignAvailableShiftFromQueue(NetComWrapperResponse response, InputStream stream) {
        // Wrapper form of the same no-object reply: the outcome is in mResponse, and a failure's
        // text is in mErrorMessage.
        return parse(response, stream, root -> null);
    }

    public NetComWrapperResponse parseChangePWD(NetComWrapperResponse response, InputStream stream) {
        return parse(response, stream, root -> null);
    }

    public NetComResponse parseChangeProjectOnOrder(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** A successful reply may still carry an ErrorMessage, which the screen shows instead of closing. */
    public NetComWrapperResponse parseCopyMoveOrderRows(NetComWrapperResponse response, InputStream stream) {
        // The reader writes into the response passed in, so one call fills both the status and
        // this text.
        return parse(response, stream, root -> {
            // Set to "" when the reply has no ErrorMessage, which replaces any earlier text; a
            // failure document never gets here, and its text is set by parse instead.
            response.mErrorMessage = text(root, "ErrorMessage");
            return null;
        });
    }

    public NetComResponse parseDeleteAbsenceRequest(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteImage(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteIncomingMail(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteInterestRequest(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteOrderChecklist(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteOrderRow(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseDeleteShift(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseEditImage(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** ModifyBreak, RestoreToSchedule, SetSchedulePeriodAsReady, SaveWholeDayAbsence: the error is the failure document. */
    public NetComResponse parseErrorMessage(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    // ---------------------------------------------------------------- scalars

    public NetComResponse parseGetEmployeeFirstEligableTime(NetComResponse response, SoapPrimitive soap) {
        // A String, "" when the reply has no Value.
        return parse(response, soap, root -> text(root, "Value"));
    }

    public NetComResponse parseGetFinVoiceHTML(NetComResponse response, SoapPrimitive soap) {
        // The text is returned as it is; the trim removes only whitespace at the ends.
        return parse(response, soap, root -> text(root, "Value"));
    }

    // ---------------------------------------------------------------- objects and lists

    public NetComResponse parseAccountHierarchyList(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text here; Selected is "true" or "1" to count as set.
        return parse(response, soap, root -> {
            ArrayList<AccountHierarchy> list = new ArrayList<>();
            for (Element e : elements(root, "AccountHierarchy")) {
                AccountHierarchy account = new AccountHierarchy();
                account.mId = text(e, "Id");
                account.mName = text(e, "Name");
                account.mSelected = bool(e, "Selected");
                list.add(account);
            }
            return list;
        });
    }

    /**
     * Fills the same ScheduleDay fields as scheduleDay, written out in full, so a change to the
     * ScheduleDay layout must be made in both places.
     */
    public NetComResponse parseAvailableShiftNewAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<ScheduleDay> list = new ArrayList<>();
            for (Element e : elements(root, "ScheduleDay")) {
                ScheduleDay day = new ScheduleDay();
                day.mId = integer(e, "Id");
                day.mActualDate = text(e, "ActualDate");
                day.mEmpId = text(e, "EmpId");
                day.mLink = text(e, "Link");
                day.mTime = text(e, "Time");
                day.mSTN = text(e, "STN");
                day.mIsAbsence = bool(e, "IsAbsence");
                day.mIsBreak = bool(e, "IsBreak");
                day.mITB = text(e, "ITB");
                day.mIUW = integer(e, "IUW");
                day.mIW = bool(e, "IW");
                day.mAvailableShift = bool(e, "AvailableShift");
                day.mOrderId = integer(e, "OrderId");
                day.mQC = integer(e, "QC");
                day.mSTC = text(e, "STC");
                day.mDesc = text(e, "Desc");
                day.mHasShiftRequest = bool(e, "HasShiftRequest");
                day.mHasShiftRequestAnswer = bool(e, "HasShiftRequestAnswer");
                day.mIsLended = bool(e, "IsLended");
                day.mIsOnDuty = bool(e, "IsOnDuty");
                day.mSwapShiftInitiatorId = integer(e, "SwapShiftInitiatorId");
                day.mSwapShiftReceiverId = integer(e, "SwapShiftReceiverId");
                list.add(day);
            }
            return list;
        });
    }

    /** Archive files, my documents, salary specifications, news and mail attachments. */
    public NetComResponse parseFiles(Context context, NetComResponse response, SoapPrimitive soap) {
        // Returns a Vector; ReadDate and AnswerDate stay server text and are not parsed into
        // dates.
        return parse(response, soap, root -> {
            Vector<GarleLiaFile> files = new Vector<>();
            for (Element e : elements(root, "GarleLiaFile")) {
                GarleLiaFile file = new GarleLiaFile();
                file.mId = integer(e, "Id");
                file.mTimePeriodId = integer(e, "TimePeriodId");
                file.mName = text(e, "Name");
                file.mPath = text(e, "Path");
                file.mFileType = text(e, "FileType");
                file.mFolder = text(e, "Folder");
                file.mReadDate = text(e, "ReadDate");
                file.mNeedsConfirmation = bool(e, "NeedsConfirmation");
                file.mIsGOPayrollSlip = bool(e, "IsGOPayrollSlip");
                file.mAnswerDate = text(e, "AnswerDate");
                files.add(file);
            }
            return files;
        });
    }

    public NetComWrapperResponse parseGetAbsencePlanningDeviationCauses(NetComWrapperResponse response, InputStream stream) {
        // The wrapper counterpart of parseGetDeviationCauses, built with the shared deviationCause
        // reader.
        return parse(response, stream, root -> {
            Vector<DeviationCause> causes = new Vector<>();
            for (Element e : elements(root, "DeviationCause"))
                causes.add(deviationCause(e));
            return causes;
        });
    }

    /** One absence request with its affected shifts. */
    public NetComResponse parseGetAbsenceRequestAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        // One ApproveAbsenceItem per element, each with its shifts; the existing comment's "one
        // request" is how the server sends it, but every ApproveAbsenceItem in the reply is read.
        return parse(response, soap, root -> {
            ArrayList<ApproveAbsenceItem> list = new ArrayList<>();
            for (Element e : elements(root, "ApproveAbsenceItem")) {
                ApproveAbsenceItem item = new ApproveAbsenceItem();
                item.mENR = text(e, "ENR");
                item.mFN = text(e, "FN");
                item.mLN = text(e, "LN");
                item.mCause = text(e, "Cause");
                item.mDateF = text(e, "DateF");
                item.mDateT = text(e, "DateT");
                item.mNote = text(e, "Note");
                item.mAllowDelete = bool(e, "AllowDelete");
                // A missing ShiftArrayList leaves the item's own shiftArrayList as the item was
                // built, so an item without shifts has an empty list and not a failure.
                Element shifts = child(e, "ShiftArrayList");
                if (shifts != null) {
                    for (Element s : elements(shifts, "ApproveAbsenceShifts")) {
                        ApproveAbsenceShifts shift = new ApproveAbsenceShifts();
                        shift.mId = integer(s, "Id");
                        shift.mDate = text(s, "Date");
                        shift.mStart = text(s, "Start");
                        shift.mStop = text(s, "Stop");
                        shift.mAbsenceStart = text(s, "AbsenceStart");
                        shift.mAbsenceStop = text(s, "AbsenceStop");
                        shift.mShiftType = text(s, "ShiftType");
                        shift.mEmployeeId = integer(s, "EmployeeId");
                        shift.mEmpName = text(s, "EmpName");
                        shift.mApprovalTypeId = integer(s, "ApprovalTypeId");
                        // Shifts are added to the list the ApproveAbsenceItem already holds; this
                        // reader does not create that list.
                        item.shiftArrayList.add(shift);
                    }
                }
                list.add(item);
            }
            return list;
        });
    }

    public NetComResponse parseGetAbsenceRequestsAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        // Status stays as text, in the server's wording.
        return parse(response, soap, root -> {
            ArrayList<ApproveAbsence> list = new ArrayList<>();
            for (Element e : elements(root, "ApproveAbsence")) {
                ApproveAbsence request = new ApproveAbsence();
                request.mId = integer(e, "Id");
                request.mENR = text(e, "ENR");
                request.mFN = text(e, "FN");
                request.mLN = text(e, "LN");
                request.mCause = text(e, "Cause");
                request.mDateF = text(e, "DateF");
                request.mDateT = text(e, "DateT");
                request.mNote = text(e, "Note");
                request.mStatus = text(e, "Status");
                list.add(request);
            }
            return list;
        });
    }

    public NetComResponse parseGetAccountHierarchyAccountDims(NetComResponse response, SoapPrimitive soap) {
        // Each dimension carries its accounts, read from the nested Accounts element; a dimension
        // without one keeps its accounts list as AccountDim builds it.
        return parse(response, soap, root -> {
            ArrayList<AccountDim> dims = new ArrayList<>();
            for (Element e : elements(root, "AccountDim")) {
                AccountDim dim = new AccountDim();
                dim.mId = integer(e, "Id");
                dim.mDN = text(e, "DN");
                dim.mDL = bool(e, "DL");
                Element accounts = child(e, "Accounts");
                if (accounts != null) {
                    for (Element a : elements(accounts, "Account")) {
                        Account account = new Account();
                        account.mId = integer(a, "Id");
                        account.mAN = text(a, "AN");
                        account.mAS = bool(a, "AS");
                        // Added to the AccountDim's own list in document order.
                        dim.mAccounts.add(account);
                    }
                }
                dims.add(dim);
            }
            return dims;
        });
    }

    public NetComWrapperResponse parseGetAccountSettings(NetComWrapperResponse response, InputStream stream) {
        return parse(response, stream, root -> {
            // AccountOrder and AccountId stay text; the reply's order is kept.
            Vector<AccountSetting> settings = new Vector<>();
            for (Element e : elements(root, "AccountSetting")) {
                AccountSetting setting = new AccountSetting();
                setting.mAccountOrder = text(e, "AccountOrder");
                setting.mHeading = text(e, "Heading");
                setting.mAccountId = text(e, "AccountId");
                settings.add(setting);
            }
            return settings;
        });
    }

    /** Balances (no screen calls it yet): name and value of each accumulator. */
    public NetComResponse parseGetAccumulators(NetComResponse response, SoapPrimitive soap) {
        // Value stays text, so balances keep the server's formatting.
        return parse(response, soap, root -> {
            Vector<BalanceItem> items = new Vector<>();
            for (Element e : elements(root, "BalanceItem")) {
                BalanceItem item = new BalanceItem();
                item.mName = text(e, "Name");
                item.mValue = text(e, "Value");
                items.add(item);
            }
            return items;
        });
    }

    /**
     * SalesPrice is a decimal; a comma decimal fails the whole reply.
     */
    public NetComResponse parseGetAdditionDeductionTimeCodes(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<AdditionDeductionTimeCode> codes = new ArrayList<>();
            for (Element e : elements(root, "AdditionDeductionTimeCode")) {
                AdditionDeductionTimeCode code = new AdditionDeductionTimeCode();
                code.mTimeCodeId = integer(e, "TimeCodeId");
                code.mExpenseType = integer(e, "ExpenseType");
                code.mName = text(e, "Name");
                code.mHasInvoiceProduct = bool(e, "HasInvoiceProduct");
                code.mCommentMandatory = bool(e, "CommentMandatory");
                code.mIsRegistrationTypeQuantity = bool(e, "IsRegistrationTypeQuantity");
                code.mSalesPrice = decimal(e, "SalesPrice");
                codes.add(code);
            }
            return codes;
        });
    }

    /** Internal news (no screen calls it yet). */
    public NetComResponse parseGetAllInternalNews(NetComResponse response, SoapPrimitive soap) {
        // Fills the same News fields as parseGetInternalNews does for one item.
        return parse(response, soap, root -> {
            Vector<News> news = new Vector<>();
            for (Element e : elements(root, "News")) {
                News item = new News();
                item.mId = integer(e, "Id");
                item.mSubject = text(e, "Subject");
                item.mText = text(e, "Text");
                item.mDate = text(e, "Date");
                item.mAtts = bool(e, "Atts");
                news.add(item);
            }
            return news;
        });
    }

    /**
     * Id and Name only.
     */
    public NetComResponse parseGetApprovalTypes(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<ApprovalType> types = new ArrayList<>();
            for (Element e : elements(root, "ApprovalType")) {
                ApprovalType type = new ApprovalType();
                type.mId = integer(e, "Id");
                type.mName = text(e, "Name");
                types.add(type);
            }
            return types;
        });
    }

    public NetComResponse parseGetAttestEmployeeDays(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            // Returns one AttestEmployeeDays wrapping the list, so a reply with no days still
            // gives a non-null object with an empty mList.
            AttestEmployeeDays days = new AttestEmployeeDays();
            for (Element e : elements(root, "AttestEmployeeDay")) {
                AttestEmployeeDay day = new AttestEmployeeDay();
                day.mSchedulePeriodId = integer(e, "SchedulePeriodId");
                day.mDate = text(e, "Date");
                day.mScheduleTime = text(e, "ScheduleTime");
                day.mTimeDeviationCauseNames = text(e, "TimeDeviationCauseNames");
                day.mAttestStateColor = text(e, "AttestStateColor");
                day.mHasWarnings = bool(e, "HasWarnings");
                day.mWarningsString = text(e, "WarningsString");
                day.mHasWorkedInsideSchedule = bool(e, "HasWorkedInsideSchedule");
                day.mHasWorkedOutsideSchedule = bool(e, "HasWorkedOutsideSchedule");
                day.mHasAbsenceTime = bool(e, "HasAbsenceTime");
                day.mHasStandbyTime = bool(e, "HasStandbyTime");
                day.mHasExpense = bool(e, "HasExpense");
                day.mIsAttested = bool(e, "IsAttested");
                day.mIsAttestTodo = bool(e, "IsAttestTodo");
                day.mIsReadOnly = bool(e, "IsReadOnly");
                days.mList.add(day);
            }
            return days;
        });
    }

    /**
     * EmployeePeriod is built positionally; the order of the sixteen arguments must follow its
     * constructor, and swapping two of the booleans would still compile.
     */
    public NetComResponse parseGetAttestEmployeePeriods(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<EmployeePeriod> periods = new ArrayList<>();
            // The short element names are handed to the constructor as they stand.
            for (Element e : elements(root, "EmployeePeriod"))
                periods.add(new EmployeePeriod(integer(e, "EmpId"), text(e, "EmpName"), text(e, "ASC"), text(e, "WS"),
                        bool(e, "HWIS"), bool(e, "HWOS"), bool(e, "HAT"), bool(e, "HST"), bool(e, "HW"),
                        text(e, "Firstname"), text(e, "Lastname"), text(e, "EmpNr"), bool(e, "IA"), text(e, "AACC"),
                        bool(e, "HasExpense"), bool(e, "IsAttestTodo")));
            return periods;
        });
    }

    /**
     * Returns a Vector of AttestStates, which the attest screens can wrap for
     * AttestStatesArrayAdapter.
     */
    public NetComResponse parseGetAttestStates(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            Vector<AttestStates> states = new Vector<>();
            for (Element e : elements(root, "AttestStates")) {
                // The constructor takes id, name and selected; Sort and Color are set after it.
                // Color is the hex text that AttestStatesArrayAdapter turns into the dot tint.
                AttestStates state = new AttestStates(integer(e, "Id"), text(e, "Name"), bool(e, "Selected"));
                state.mSort = integer(e, "Sort");
                state.mColor = text(e, "Color");
                states.add(state);
            }
            return states;
        });
    }

    public NetComResponse parseGetAttestTreeEmployeesForAdmin(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<AttestTreeEmployee> employees = new ArrayList<>();
            // Positional constructor: the eight arguments must follow AttestTreeEmployee's
            // parameter order.
            for (Element e : elements(root, "AttestTreeEmployee"))
                employees.add(new AttestTreeEmployee(integer(e, "Id"), text(e, "Name"), bool(e, "Selected"),
                        text(e, "Firstname"), text(e, "Lastname"), text(e, "EmpNr"), text(e, "AdditionalAccountIds"),
                        bool(e, "IsAttested")));
            return employees;
        });
    }

    /** GetAvailableEmployees and GetCreateNewShiftsEmployees: a plain list. */
    public NetComResponse parseGetAvailableEmployees(NetComResponse response, SoapPrimitive soap) {
        // A plain Vector with no heading rows; the New variants below build the sectioned list for
        // the dialog instead.
        return parse(response, soap, root -> {
            Vector<EmployeesName> names = new Vector<>();
            for (Element e : elements(root, "EmployeesName")) {
                EmployeesName name = new EmployeesName();
                name.mId = integer(e, "Id");
                name.mName = text(e, "Name");
                names.add(name);
            }
            return names;
        });
    }

    /** For ShiftAssignOrSend's DialogSelectEmployee, with the dialog's heading rows. */
    public NetComResponse parseGetAvailableEmployeesNew(NetComResponse response, SoapPrimitive soap, ShiftAssignOrSend shiftAssignOrSend) {
        // The ShiftAssignOrSend screen serves as the Context that employeesNames needs for its
        // heading strings.
        return parse(response, soap, root -> employeesNames(shiftAssignOrSend, root));
    }

    public NetComResponse parseGetCreateNewShiftsEmployeesNew(NetComResponse response, SoapPrimitive soap, ShiftAssignOrSend shiftAssignOrSend) {
        // Same sectioned layout as parseGetAvailableEmployeesNew, from a different operation.
        return parse(response, soap, root -> employeesNames(shiftAssignOrSend, root));
    }

    public NetComWrapperResponse parseGetBreakTimeCodes(NetComWrapperResponse response, InputStream stream) {
        // Minutes stays text.
        return parse(response, stream, root -> {
            Vector<BreakTimeCode> codes = new Vector<>();
            for (Element e : elements(root, "BreakTimeCode")) {
                BreakTimeCode code = new BreakTimeCode();
                code.mTimeCodeId = integer(e, "TimeCodeId");
                code.mName = text(e, "Name");
                code.mMinutes = text(e, "Minutes");
                codes.add(code);
            }
            return codes;
        });
    }

    /** The new length starts as the current one; the screen sends the breaks whose length changed. */
    public NetComResponse parseGetBreaks(NetComResponse response, SoapPrimitive soap) {
        // Each Break's new length equals its current length until the screen changes it.
        return parse(response, soap, root -> {
            Vector<Break> breaks = new Vector<>();
            for (Element e : elements(root, "Break")) {
                Break b = new Break();
                b.mScheduleBlockId = integer(e, "ScheduleBlockId");
                b.mTimeCodeBreakId = integer(e, "TimeCodeBreakId");
                b.mName = text(e, "Name");
                b.mCurrentMinutes = integer(e, "CurrentMinutes");
                b.mNewMinutes = b.mCurrentMinutes;
                breaks.add(b);
            }
            return breaks;
        });
    }

    public NetComWrapperResponse parseGetChangePWDPolicies(NetComWrapperResponse response, InputStream stream) {
        // All three policy texts come from the root, "" when one is missing.
        return parse(response, stream, root -> {
            PWDPolicies policies = new PWDPolicies();
            policies.mPolicy1 = text(root, "Policy1");
            policies.mPolicy2 = text(root, "Policy2");
            policies.mPolicy3 = text(root, "Policy3");
            return policies;
        });
    }

    /** The options of multiple choice rows come later from GetMultipleChoiceAnswerRows. */
    public NetComResponse parseGetChecklistContent(Context context, NetComResponse response, SoapPrimitive soap) {
        // RowType and MultipleChoiceAnswerHeadId are integers, 0 when missing; Value stays text
        // whatever the row type.
        return parse(response, soap, root -> {
            Vector<ChecklistContent> rows = new Vector<>();
            for (Element e : elements(root, "ChecklistContent")) {
                ChecklistContent row = new ChecklistContent();
                row.mRowRecordId = integer(e, "RowRecordId");
                row.mRowId = integer(e, "RowId");
                row.mText = text(e, "Text");
                row.mRowType = integer(e, "RowType");
                row.mMandatory = bool(e, "Mandatory");
                row.mValue = text(e, "Value");
                row.mComment = text(e, "Comment");
                row.mDate = text(e, "Date");
                row.mMultipleChoiceAnswerHeadId = integer(e, "MultipleChoiceAnswerHeadId");
                rows.add(row);
            }
            return rows;
        });
    }

    /** GetChecklists (an order's checklists) and GetUnUsedChecklists. */
    public NetComResponse parseGetChecklists(NetComResponse response, SoapPrimitive soap) {
        // CheckListHeadRecordId is 0 when the element is missing.
        return parse(response, soap, root -> {
            Vector<ChecklistRow> rows = new Vector<>();
            for (Element e : elements(root, "ChecklistRow")) {
                ChecklistRow row = new ChecklistRow();
                row.mCheckListHeadId = integer(e, "CheckListHeadId");
                row.mName = text(e, "Name");
                row.mCheckListHeadRecordId = integer(e, "CheckListHeadRecordId");
                rows.add(row);
            }
            return rows;
        });
    }

    public NetComResponse parseGetCommonPermissions(NetComResponse response, SoapPrimitive soap) {
        // Three flags read from the root, each false when missing.
        return parse(response, soap, root -> {
            CommonPermissions permissions = new CommonPermissions();
            permissions.mMessageModify = bool(root, "MessageModify");
            permissions.mMessageSend = bool(root, "MessageSend");
            permissions.mMessageDelete = bool(root, "MessageDelete");
            return permissions;
        });
    }

    public NetComResponse parseGetCompaniesForUser(NetComResponse response, SoapPrimitive soap) {
        // CompanyId is an integer and Name is text.
        return parse(response, soap, root -> {
            Vector<UserCompany> companies = new Vector<>();
            for (Element e : elements(root, "UserCompany")) {
                UserCompany company = new UserCompany();
                company.mCompanyId = integer(e, "CompanyId");
                company.mName = text(e, "Name");
                companies.add(company);
            }
            return companies;
        });
    }

    /** The holidays as server dates (yyyy-MM-dd), which the screens compare as strings. */
    public NetComResponse parseGetCompanyHolidays(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<String> dates = new ArrayList<>();
            // The items are the Date elements themselves, so their own text content is read, not a
            // named child.
            for (Element e : elements(root, "Date"))
                dates.add(e.getTextContent().trim());
            return dates;
        });
    }

    /** GetContactPersons (our references) and GetCustomerReferences (the customer's). */
    public NetComResponse parseGetContactPersons(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> {
            Vector<ContactPerson> persons = new Vector<>();
            for (Element e : elements(root, "ContactPerson")) {
                ContactPerson person = new ContactPerson();
                person.mContactPersonId = text(e, "ContactPersonId");
                person.mContactPersonName = text(e, "ContactPersonName");
                persons.add(person);
            }
            return persons;
        });
    }

    /** A successful reply may still carry an ErrorMessage, which the screens show instead of the list. */
    public NetComWrapperResponse parseGetCopyMoveOrders(NetComWrapperResponse response, InputStream stream) {
        // The server's ErrorMessage is stored before the list is read; when it is absent it is "",
        // which replaces any earlier text.
        return parse(response, stream, root -> {
            response.mErrorMessage = text(root, "ErrorMessage");
            Vector<CopyMoveOrder> orders = new Vector<>();
            for (Element e : elements(root, "CopyMoveOrder")) {
                CopyMoveOrder order = new CopyMoveOrder();
                // CopyMoveOrder is filled through setters, not fields.
                order.setmOrderId(integer(e, "OrderId"));
                order.setmOrderNbr(text(e, "OrderNbr"));
                orders.add(order);
            }
            return orders;
        });
    }

    public NetComResponse parseGetCurrencies(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> {
            Vector<Currency> currencies = new Vector<>();
            for (Element e : elements(root, "Currency")) {
                Currency currency = new Currency();
                currency.mCurrencyId = text(e, "CurrencyId");
                currency.mCurrencyName = text(e, "CurrencyName");
                currencies.add(currency);
            }
            return currencies;
        });
    }

    public NetComResponse parseGetCustomerEdit(NetComResponse response, SoapPrimitive soap) {
        // The customer is the root itself, read with the same customerGrid used for list rows.
        return parse(response, soap, NetComParser::customerGrid);
    }

    public NetComResponse parseGetCustomerEditFieldSettings(NetComResponse response, SoapPrimitive soap) {
        // Each setting is a flag read from the root; a missing element counts as false.
        return parse(response, soap, root -> {
            CustomerEditFieldSettings s = new CustomerEditFieldSettings();
            s.mCustomerNr = bool(root, "CustomerNr");
            s.mCustomerName = bool(root, "CustomerName");
            s.mOrganisationNr = bool(root, "OrganisationNr");
            s.mVatNr = bool(root, "VatNr");
            s.mReference = bool(root, "Reference");
            s.mContactPerson = bool(root, "ContactPerson");
            s.mEmailAddress = bool(root, "EmailAddress");
            s.mHomePhone = bool(root, "HomePhone");
            s.mWorkPhone = bool(root, "WorkPhone");
            s.mCellPhone = bool(root, "CellPhone");
            s.mFax = bool(root, "Fax");
            s.mInvoiceAddress = bool(root, "InvoiceAddress");
            s.mDeliveryAddress1 = bool(root, "DeliveryAddress1");
            s.mVatType = bool(root, "VatType");
            s.mPaymentCondition = bool(root, "PaymentCondition");
            s.mSalesPriceList = bool(root, "SalesPriceList");
            s.mStandardWholeSeller = bool(root, "StandardWholeSeller");
            s.mDiscountArticles = bool(root, "DiscountArticles");
            s.mDiscountServices = bool(root, "DiscountServices");
            s.mCurrency = bool(root, "Currency");
            s.mNote = bool(root, "Note");
            s.mEditCustomer = bool(root, "EditCustomer");
            s.mEditHouseholdTaxDeductionApplicants = bool(root, "EditHouseholdTaxDeductionApplicants");
            return s;
        });
    }

    public NetComResponse parseGetCustomerGridFieldSettings(NetComResponse response, SoapPrimitive soap) {
        // A smaller set of flags than the edit settings; missing ones count as false.
        return parse(response, soap, root -> {
            CustomerGridFieldSettings s = new CustomerGridFieldSettings();
            s.mCustomerNr = bool(root, "CustomerNr");
            s.mCustomerName = bool(root, "CustomerName");
            s.mOrganisationNr = bool(root, "OrganisationNr");
            s.mReference = bool(root, "Reference");
            s.mInvoiceAddress = bool(root, "InvoiceAddress");
            s.mDeliveryAddress1 = bool(root, "DeliveryAddress1");
            return s;
        });
    }

    public NetComResponse parseGetCustomersGrid(NetComResponse response, SoapPrimitive soap) {
        // Each CustomerGrid element gets the full customerGrid read.
        return parse(response, soap, root -> {
            Vector<CustomerGrid> customers = new Vector<>();
            for (Element e : elements(root, "CustomerGrid"))
                customers.add(customerGrid(e));
            return customers;
        });
    }

    public NetComResponse parseGetDayView(Context context, NetComResponse response, SoapPrimitive soap) {
        // One DayView from the root; break lengths and block ids are integers, and times stay
        // server text.
        return parse(response, soap, root -> {
            DayView day = new DayView();
            day.mSchedulePeriodId = integer(root, "SchedulePeriodId");
            day.mDate = text(root, "Date");
            day.mScheduleStart = text(root, "ScheduleStart");
            day.mScheduleStop = text(root, "ScheduleStop");
            day.mScheduleBreakInMin = integer(root, "ScheduleBreakInMin");
            day.mScheduleTime = text(root, "ScheduleTime");
            day.mActualStart = text(root, "ActualStart");
            day.mActualStop = text(root, "ActualStop");
            day.mActualBreakInMin = integer(root, "ActualBreakInMin");
            day.mActualTime = text(root, "ActualTime");
            day.mFirstTimeBlockId = integer(root, "FirstTimeBlockId");
            day.mLastTimeBlockId = integer(root, "LastTimeBlockId");
            day.mFirstTimeBlockDeviationCauseId = integer(root, "FirstTimeBlockDeviationCauseId");
            day.mLastTimeBlockDeviationCauseId = integer(root, "LastTimeBlockDeviationCauseId");
            day.mPayedTime = text(root, "PayedTime");
            day.mFirstTimeBlockComment = text(root, "FirstTimeBlockComment");
            day.mLastTimeBlockComment = text(root, "LastTimeBlockComment");
            return day;
        });
    }

    public NetComResponse parseGetDeliveryAddress(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> {
            Vector<DeliveryAddress> addresses = new Vector<>();
            for (Element e : elements(root, "DeliveryAddress")) {
                DeliveryAddress address = new DeliveryAddress();
                address.mDeliveryAddressId = text(e, "DeliveryAddressId");
                address.mDeliveryAddress = text(e, "DeliveryAddress");
                addresses.add(address);
            }
            return addresses;
        });
    }

    /** GetAbsenceAnnouncementCauses, GetDeviationCauses and GetAbsenceRequestCauses. */
    public NetComResponse parseGetDeviationCauses(NetComResponse response, SoapPrimitive soap) {
        // Shared reader for three operations whose replies use the same DeviationCause layout.
        return parse(response, soap, root -> {
            Vector<DeviationCause> causes = new Vector<>();
            for (Element e : elements(root, "DeviationCause"))
                causes.add(deviationCause(e));
            return causes;
        });
    }

    public NetComResponse parseGetDeviationCausesForTimeRegistration(NetComResponse response, SoapPrimitive soap) {
        // Its own type with other flags than DeviationCause (NotChargeable, SelectChild,
        // MandatoryTime) and a DefaultTimeCodeId, which is 0 when missing.
        return parse(response, soap, root -> {
            ArrayList<TimeRegistrationDeviationCause> causes = new ArrayList<>();
            for (Element e : elements(root, "TimeRegistrationDeviationCause")) {
                TimeRegistrationDeviationCause cause = new TimeRegistrationDeviationCause();
                cause.mDeviationCauseId = integer(e, "DeviationCauseId");
                cause.mDeviationCauseName = text(e, "DeviationCauseName");
                cause.mIsPresence = bool(e, "IsPresence");
                cause.mIsAbsence = bool(e, "IsAbsence");
                cause.mNotChargeable = bool(e, "NotChargeable");
                cause.mSelectChild = bool(e, "SelectChild");
                cause.mMandatoryTime = bool(e, "MandatoryTime");
                cause.mDefaultTimeCodeId = integer(e, "DefaultTimeCodeId");
                causes.add(cause);
            }
            return causes;
        });
    }

    public NetComResponse parseGetDimAccounts(NetComResponse response, SoapPrimitive soap) {
        // AccId is an integer, while AccNr stays text.
        return parse(response, soap, root -> {
            ArrayList<InvDimAccount> accounts = new ArrayList<>();
            for (Element e : elements(root, "InvDimAccount")) {
                InvDimAccount account = new InvDimAccount();
                account.mAccId = integer(e, "AccId");
                account.mAccName = text(e, "AccName");
                account.mAccNr = text(e, "AccNr");
                accounts.add(account);
            }
            return accounts;
        });
    }

    public NetComWrapperResponse parseGetEditShiftsViewSettings(NetComWrapperResponse response, InputStream stream) {
        // From the root; NbrOfBreaks is 0 when missing, and AccountDimName is "".
        return parse(response, stream, root -> {
            SettingsEditShift settings = new SettingsEditShift();
            settings.mUseScheduleTypes = bool(root, "UseScheduleTypes");
            settings.mNbrOfBreaks = integer(root, "NbrOfBreaks");
            settings.mShiftTypeIsMandatory = bool(root, "ShiftTypeIsMandatory");
            settings.mUseShiftStartsAfterMidnight = bool(root, "UseShiftStartsAfterMidnight");
            settings.mAccountDimName = text(root, "AccountDimName");
            settings.mUseExtraShift = bool(root, "UseExtraShift");
            settings.mUseSubstituteShift = bool(root, "UseSubstituteShift");
            settings.mUseMultipleScheduleTypes = bool(root, "UseMultipleScheduleTypes");
            return settings;
        });
    }

    /** The signed-in employee; the screens keep it in Data and read its id and group. */
    public NetComResponse parseGetEmployee(NetComResponse response, SoapPrimitive soap) {
        // Only the id and the group are read; every other Employee field keeps its default.
        return parse(response, soap, root -> {
            Employee employee = new Employee();
            employee.mEmployeeId = integer(root, "EmployeeId");
            employee.mEmployeeGroupId = integer(root, "EmployeeGroupId");
            return employee;
        });
    }

    public NetComResponse parseGetEmployeeChilds(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            // Id and Name of each child, in reply order.
            Vector<EmployeeChild> children = new Vector<>();
            for (Element e : elements(root, "EmployeeChild")) {
                EmployeeChild child = new EmployeeChild();
                child.mId = integer(e, "Id");
                child.mName = text(e, "Name");
                children.add(child);
            }
            return children;
        });
    }

    public NetComResponse parseGetEmployeeDetails(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            // Read from the root; contact ids stay text, and the two IsSecret flags are false when
            // missing.
            EmployeeDetails d = new EmployeeDetails();
            d.mNr = text(root, "Nr");
            d.mFirstName = text(root, "FirstName");
            d.mLastName = text(root, "LastName");
            d.mAddressId = text(root, "AddressId");
            d.mAddress = text(root, "Address");
            d.mPostalCode = text(root, "PostalCode");
            d.mPostalAddress = text(root, "PostalAddress");
            d.mMobileId = text(root, "MobileId");
            d.mMobile = text(root, "Mobile");
            d.mEmailId = text(root, "EmailId");
            d.mEmail = text(root, "Email");
            d.mClosestRelativeOneId = text(root, "ClosestRelativeOneId");
            d.mClosestRelativeOne = text(root, "ClosestRelativeOne");
            d.mClosestRelativeOneName = text(root, "ClosestRelativeOneName");
            d.mClosestRelativeOneRelation = text(root, "ClosestRelativeOneRelation");
            d.mClosestRelativeOneIsSecret = bool(root, "ClosestRelativeOneIsSecret");
            d.mClosestRelativeTwoId = text(root, "ClosestRelativeTwoId");
            d.mClosestRelativeTwo = text(root, "ClosestRelativeTwo");
            d.mClosestRelativeTwoName = text(root, "ClosestRelativeTwoName");
            d.mClosestRelativeTwoRelation = text(root, "ClosestRelativeTwoRelation");
            d.mClosestRelativeTwoIsSecret = bool(root, "ClosestRelativeTwoIsSecret");
            return d;
        });
    }

    /** Colleagues: contact details and closest relatives of each employee. */
    public NetComResponse parseGetEmployeeList(NetComResponse response, SoapPrimitive soap) {
        // Uses the same Employee class as parseGetEmployee but fills another set of fields; fields
        // not read here keep their defaults.
        return parse(response, soap, root -> {
            Vector<Employee> employees = new Vector<>();
            for (Element e : elements(root, "Employee")) {
                Employee employee = new Employee();
                employee.mEmployeeId = integer(e, "EmployeeId");
                employee.mEmployeeName = text(e, "EmployeeName");
                employee.mEmployeeFirstName = text(e, "EmployeeFirstName");
                employee.mEmployeeLastName = text(e, "EmployeeLastName");
                employee.mEmployeeNr = text(e, "EmployeeNr");
                employee.mEmail = text(e, "Email");
                employee.mMobile = text(e, "Mobile");
                employee.mUserId = text(e, "UserId");
                employee.mCloseRelativeIdOne = integer(e, "CloseRelativeIdOne");
                employee.mCloseRelativeOne = text(e, "CloseRelativeOne");
                employee.mCloseRelativeIdTwo = integer(e, "CloseRelativeIdTwo");
                employee.mCloseRelativeTwo = text(e, "CloseRelativeTwo");
                employees.add(employee);
            }
            return employees;
        });
    }

    public NetComResponse parseGetEmployeeUserSettings(NetComResponse response, SoapPrimitive soap, Context context) {
        return parse(response, soap, root -> {
            // Name and WantsExtraShifts only.
            ArrayList<UserSetting> settings = new ArrayList<>();
            for (Element e : elements(root, "UserSetting")) {
                UserSetting setting = new UserSetting();
                setting.mName = text(e, "Name");
                setting.mWantsExtraShifts = bool(e, "WantsExtraShifts");
                settings.add(setting);
            }
            return settings;
        });
    }

    public NetComResponse parseGetExpense(Context context, NetComResponse response, SoapPrimitive soap) {
        // A single expense read from the root with the shared expenseRow.
        return parse(response, soap, NetComParser::expenseRow);
    }

    /** GetExpensesForOrder and GetExpensesForEmployeePeriod. */
    public NetComResponse parseGetExpenses(Context context, NetComResponse response, SoapPrimitive soap) {
        // Used by both expense list operations; each ExpenseRow element gets the full expenseRow
        // read.
        return parse(response, soap, root -> {
            ArrayList<ExpenseRow> rows = new ArrayList<>();
            for (Element e : elements(root, "ExpenseRow"))
                rows.add(expenseRow(e));
            return rows;
        });
    }

    /** GetShiftsAdmin (the shift editor) and GetAbsenceAffectedShifts. */
    public NetComWrapperResponse parseGetExtendedShifts(Context context, NetComWrapperResponse response, InputStream stream) {
        // Times stay server text; ids and Type are integers, and SelectedAccountId is text.
        return parse(response, stream, root -> {
            Vector<ExtendedShift> shifts = new Vector<>();
            for (Element e : elements(root, "ExtendedShift")) {
                ExtendedShift s = new ExtendedShift();
                s.mId = integer(e, "Id");
                s.mStartTime = text(e, "StartTime");
                s.mStopTime = text(e, "StopTime");
                s.mAbsenceStartTime = text(e, "AbsenceStartTime");
                s.mAbsenceStopTime = text(e, "AbsenceStopTime");
                s.mStartsAfterMidnight = bool(e, "StartsAfterMidnight");
                s.mEmployeeName = text(e, "EmployeeName");
                s.mEmployeeId = integer(e, "EmployeeId");
                s.mShiftTypeId = integer(e, "ShiftTypeId");
                s.mShiftTypeName = text(e, "ShiftTypeName");
                s.mShiftTypeScheduleTypeName = text(e, "ShiftTypeScheduleTypeName");
                s.mScheduleTypeId = integer(e, "ScheduleTypeId");
                s.mScheduleTypeName = text(e, "ScheduleTypeName");
                s.mTimeCodeBreakId = integer(e, "TimeCodeBreakId");
                s.mTimeCodeBreakName = text(e, "TimeCodeBreakName");
                s.mIsBreak = bool(e, "IsBreak");
                s.mIsAbsence = bool(e, "IsAbsence");
                s.mSelectedAccountId = text(e, "SelectedAccountId");
                s.mIsExtraShift = bool(e, "IsExtraShift");
                s.mIsSubStituteShift = bool(e, "IsSubStituteShift");
                s.mIsLended = bool(e, "IsLended");
                s.mType = integer(e, "Type");
                shifts.add(s);
            }
            return shifts;
        });
    }

    public NetComResponse parseGetHouseholdDeduction(NetComResponse response, SoapPrimitive soap) {
        // One row from the root; Amount is a decimal.
        return parse(response, soap, root -> {
            HouseholdDeductionRow row = new HouseholdDeductionRow();
            row.mPropertyLbl = text(root, "PropertyLbl");
            row.mSocialSecNr = text(root, "SocialSecNr");
            row.mName = text(root, "Name");
            row.mAmount = decimal(root, "Amount");
            row.mApartmentNr = text(root, "ApartmentNr");
            row.mOrgNr = text(root, "OrgNr");
            row.mHouseHoldDeductionTypeText = text(root, "HouseHoldDeductionTypeText");
            return row;
        });
    }

    /** GetHouseholdDeductionApplicants (for an order) and GetHouseholdDeductionApplicantsForCustomer. */
    public NetComResponse parseGetHouseholdDeductionApplicants(NetComResponse response, SoapPrimitive soap) {
        // Ids are integers and the other fields text; used by two operations with the same layout.
        return parse(response, soap, root -> {
            Vector<HouseholdDeductionApplicant> applicants = new Vector<>();
            for (Element e : elements(root, "HouseholdDeductionApplicant")) {
                HouseholdDeductionApplicant a = new HouseholdDeductionApplicant();
                a.mApplicantId = integer(e, "ApplicantId");
                a.mApplicantPropertyLbl = text(e, "ApplicantPropertyLbl");
                a.mApplicantSocialSecNr = text(e, "ApplicantSocialSecNr");
                a.mApplicantName = text(e, "ApplicantName");
                a.mApplicantApartmentNr = text(e, "ApplicantApartmentNr");
                a.mApplicantOrgNr = text(e, "ApplicantOrgNr");
                applicants.add(a);
            }
            return applicants;
        });
    }

    public NetComResponse parseGetHouseholdDeductionTypes(NetComResponse response, SoapPrimitive soap) {
        // Id and Text only.
        return parse(response, soap, root -> {
            ArrayList<HouseHoldDeductionType> types = new ArrayList<>();
            for (Element e : elements(root, "HouseHoldDeductionType")) {
                HouseHoldDeductionType type = new HouseHoldDeductionType();
                type.mId = integer(e, "Id");
                type.mText = text(e, "Text");
                types.add(type);
            }
            return types;
        });
    }

    // ---------------------------------------------------------------- shared reading

    /** The named children of the list element, each read into a Vector. */
    private static <T> Vector<T> vectorOf(Element list, String name, Function<Element, T> read) {
        // A null list element gives an empty Vector, so callers can pass child(...) straight in
        // even when the reply leaves the list out.
        Vector<T> result = new Vector<>();
        if (list != null)
            for (Element e : elements(list, name))
                result.add(read.apply(e));
        return result;
    }

    /** The named children of the list element, each read into an ArrayList. */
    private static <T> ArrayList<T> arrayListOf(Element list, String name, Function<Element, T> read) {
        // Copies the Vector into an ArrayList in the same order, for readers whose callers expect
        // an ArrayList.
        return new ArrayList<>(vectorOf(list, name, read));
    }

    /** A single-value reply: the text of Value. */
    private static String value(Element root) {
        // "" when the reply has no Value.
        return text(root, "Value");
    }

    // ---------------------------------------------------------------- orders

    private static OrderImage orderImage(Element e) {
        // ImageId stays text while Type is an integer; used for one image and for the thumbnail
        // lists.
        OrderImage image = new OrderImage();
        image.mImageId = text(e, "ImageId");
        image.mPath = text(e, "Path");
        image.mFileType = text(e, "FileType");
        image.mDescription = text(e, "Description");
        image.mType = integer(e, "Type");
        image.mIsFile = bool(e, "IsFile");
        return image;
    }

    private static OrderUser orderUser(Element e) {
        // ReadyDate stays text.
        OrderUser user = new OrderUser();
        user.mUserId = integer(e, "UserId");
        user.mName = text(e, "Name");
        user.mSelected = bool(e, "Selected");
        user.mMainUser = bool(e, "MainUser");
        user.mReadyDate = text(e, "ReadyDate");
        return user;
    }

    private static TimeRow orderTimeRow(Element e) {
        // A superset of what parseGetTimeRows reads: it adds OrderId, OrderClosed, InvoiceNr,
        // CustomerName and ProjectName. A missing Id reads as 0.
        TimeRow row = new TimeRow();
        row.mId = integer(e, "Id");
        row.mDate = text(e, "Date");
        row.mStart = text(e, "Start");
        row.mStop = text(e, "Stop");
        row.mWorkTimeInMinutes = integer(e, "WorkTimeInMinutes");
        row.mInvoiceTimeInMinutes = integer(e, "InvoiceTimeInMinutes");
        row.mTimeCodeId = text(e, "TimeCodeId");
        row.mTimeCodeName = text(e, "TimeCodeName");
        row.mTDCId = integer(e, "TDCId");
        row.mTDC = text(e, "TDC");
        row.mEmployeeChildId = integer(e, "EmployeeChildId");
        row.mEmployeeChildName = text(e, "EmployeeChildName");
        row.mExternalNote = text(e, "ExternalNote");
        row.mInternalNote = text(e, "InternalNote");
        row.mLocked = bool(e, "Locked");
        row.mAttested = bool(e, "Attested");
        row.mOrderId = integer(e, "OrderId");
        row.mOrderClosed = bool(e, "OrderClosed");
        row.mInvoiceNr = text(e, "InvoiceNr");
        row.mCustomerName = text(e, "CustomerName");
        row.mProjectName = text(e, "ProjectName");
        return row;
    }

    public NetComResponse parseGetImage(NetComResponse response, SoapPrimitive soap) {
        // The image is the root itself.
        return parse(response, soap, NetComParser::orderImage);
    }

    public NetComResponse parseGetOrderThumbNails(NetComResponse response, SoapPrimitive soap) {
        // The thumbnails use the same orderImage reader as a single image.
        return parse(response, soap, root -> vectorOf(root, "OrderImage", NetComParser::orderImage));
    }

    public NetComResponse parseGetOrderThumbNailsOnChecklist(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> vectorOf(root, "OrderImage", NetComParser::orderImage));
    }

    public NetComResponse parseGetInvoiceAddress(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> vectorOf(root, "InvoiceAddress", e -> {
            InvoiceAddress address = new InvoiceAddress();
            address.mInvoiceAddressId = text(e, "InvoiceAddressId");
            address.mInvoiceAddress = text(e, "InvoiceAddress");
            return address;
        }));
    }

    public NetComResponse parseGetInvoiceProductFromSys(NetComResponse response, SoapPrimitive soap) {
        // The product is the root; Price is a decimal, and fields used only by searches keep their
        // defaults.
        return parse(response, soap, root -> {
            Product product = new Product();
            product.mProductId = integer(root, "ProductId");
            product.mName = text(root, "Name");
            product.mPrice = decimal(root, "Price");
            product.mUnit = text(root, "Unit");
            return product;
        });
    }

    public NetComResponse parseGetNextCustomerNr(NetComResponse response, SoapPrimitive soap) {
        // The number comes back as text, not as an integer.
        return parse(response, soap, NetComParser::value);
    }

    public NetComResponse parseGetOrderEdit(NetComResponse response, SoapPrimitive soap) {
        // One OrderEdit from the root. The S-, A- and Show- flags are booleans that are false when
        // missing, the ids are integers or text as each field has them, and Amount and ProductsSum
        // stay formatted text.
        return parse(response, soap, root -> {
            OrderEdit order = new OrderEdit();
            order.mOrderId = integer(root, "OrderId");
            order.mOrderNr = text(root, "OrderNr");
            order.mCustomerId = integer(root, "CustomerId");
            order.mCustomer = text(root, "Customer");
            order.mShowChangeCustomer = bool(root, "ShowChangeCustomer");
            order.mProjectId = integer(root, "ProjectId");
            order.mProjectNr = text(root, "ProjectNr");
            order.mAddProject = bool(root, "AddProject");
            order.mChangeProject = bool(root, "ChangeProject");
            order.mOrderTypeId = integer(root, "OrderTypeId");
            order.mOrderTypeName = text(root, "OrderTypeName");
            order.mVatTypeId = text(root, "VatTypeId");
            order.mVatTypeName = text(root, "VatTypeName");
            order.mSalesPriceListId = text(root, "SalesPriceListId");
            order.mSalesPriceListName = text(root, "SalesPriceListName");
            order.mPriceListInclusiveVat = bool(root, "PriceListInclusiveVat");
            order.mCurrencyId = text(root, "CurrencyId");
            order.mCurrencyName = text(root, "CurrencyName");
            order.mHHDeducton = text(root, "HHDeducton");
            order.mLabel = text(root, "Label");
            order.mHeadText = text(root, "HeadText");
            order.mInternalText = text(root, "InternalText");
            order.mDeliveryAddressId = text(root, "DeliveryAddressId");
            order.mDeliveryAddress = text(root, "DeliveryAddress");
            order.mInvoiceAddressId = text(root, "InvoiceAddressId");
            order.mInvoiceAddress = text(root, "InvoiceAddress");
            order.mOurReference = text(root, "OurReference");
            order.mYourReference = text(root, "YourReference");
            order.mWholeSellerId = text(root, "WholeSellerId");
            order.mWholeSellerName = text(root, "WholeSellerName");
            order.mDeliveryDate = text(root, "DeliveryDate");
            order.mAmount = text(root, "Amount");
            order.mClosed = bool(root, "Closed");
            order.mShowDeleteOrder = bool(root, "ShowDeleteOrder");
            order.mUserReadyState = integer(root, "UserReadyState");
            order.mSMarkReady = bool(root, "SMarkReady");
            order.mHasWorkDesc = bool(root, "HasWorkDesc");
            order.mIsLiber = bool(root, "IsLiber");
            order.mTaskDesc = text(root, "TaskDesc");
            order.mProAdvice = text(root, "ProAdvice");
            order.mSTime = bool(root, "STime");
            order.mWorkedTime = integer(root, "WorkedTime");
            order.mSInvoicedTime = bool(root, "SInvoicedTime");
            order.mInvoicedTime = integer(root, "InvoicedTime");
            order.mSProducts = bool(root, "SProducts");
            order.mProductsCount = integer(root, "ProductsCount");
            order.mProductsSum = text(root, "ProductsSum");
            order.mShowSalesPrice = bool(root, "ShowSalesPrice");
            order.mShowStockLocation = bool(root, "ShowStockLocation");
            order.mSPartDelivery = bool(root, "SPartDelivery");
            order.mSAccounts = bool(root, "SAccounts");
            order.mSDictionary = bool(root, "SDictionary");
            order.mSHouseHoldDeduction = bool(root, "SHouseHoldDeduction");
            order.mCanCopyRows = bool(root, "CanCopyRows");
            order.mCanMoveRows = bool(root, "CanMoveRows");
            order.mSChecklist = bool(root, "SChecklist");
            order.mAChecklist = bool(root, "AChecklist");
            order.mAddChecklist = bool(root, "AddChecklist");
            order.mSImages = bool(root, "SImages");
            order.mSPlanning = bool(root, "SPlanning");
            order.mSExpense = bool(root, "SExpense");
            return order;
        });
    }

    public NetComResponse parseGetOrdersGrid(NetComResponse response, SoapPrimitive soap) {
        // The same OrderEdit class as the editor, but a grid row fills its own subset of fields;
        // the others keep their defaults.
        return parse(response, soap, root -> vectorOf(root, "OrderEdit", e -> {
            OrderEdit order = new OrderEdit();
            order.mOrderId = integer(e, "OrderId");
            order.mOrderNr = text(e, "OrderNr");
            order.mCustomer = text(e, "Customer");
            order.mProjectNr = text(e, "ProjectNr");
            order.mProjectName = text(e, "ProjectName");
            order.mHeadText = text(e, "HeadText");
            order.mOStatus = text(e, "OStatus");
            order.mORowStatusNames = text(e, "ORowStatusNames");
            order.mORowStatusColor = text(e, "ORowStatusColor");
            order.mStatusIcon = integer(e, "StatusIcon");
            order.mUserReadyState = integer(e, "UserReadyState");
            order.mODate = text(e, "ODate");
            order.mDeliveryDate = text(e, "DeliveryDate");
            order.mDeliveryAddress = text(e, "DeliveryAddress");
            order.mInvoiceAddress = text(e, "InvoiceAddress");
            order.mInternalText = text(e, "InternalText");
            order.mLabel = text(e, "Label");
            order.mOurReference = text(e, "OurReference");
            order.mVatTypeName = text(e, "VatTypeName");
            order.mSalesPriceListName = text(e, "SalesPriceListName");
            order.mHHDeducton = text(e, "HHDeducton");
            order.mCurrencyName = text(e, "CurrencyName");
            order.mAmount = text(e, "Amount");
            order.mReAmount = text(e, "ReAmount");
            order.mOwners = text(e, "Owners");
            return order;
        }));
    }

    public NetComResponse parseGetOrderEditFieldSettings(NetComResponse response, SoapPrimitive soap) {
        // Every field is a flag from the root, false when missing.
        return parse(response, soap, root -> {
            OrderEditFieldSettings settings = new OrderEditFieldSettings();
            settings.mCustomer = bool(root, "Customer");
            settings.mVatType = bool(root, "VatType");
            settings.mSalesPriceList = bool(root, "SalesPriceList");
            settings.mHouseDeduction = bool(root, "HouseDeduction");
            settings.mInvoiceLabel = bool(root, "InvoiceLabel");
            settings.mInvoiceInternalText = bool(root, "InvoiceInternalText");
            settings.mCurrency = bool(root, "Currency");
            settings.mDeliveryAddress = bool(root, "DeliveryAddress");
            settings.mInvoiceAddress = bool(root, "InvoiceAddress");
            settings.mInvoiceReference = bool(root, "InvoiceReference");
            settings.mAmount = bool(root, "Amount");
            settings.mWSeller = bool(root, "WSeller");
            settings.mYourReference = bool(root, "YourReference");
            settings.mDeliveryDate = bool(root, "DeliveryDate");
            return settings;
        });
    }

    public NetComResponse parseGetOrderGridFieldSettings(NetComResponse response, SoapPrimitive soap) {
        // Every field is a flag from the root, false when missing.
        return parse(response, soap, root -> {
            OrderGridFieldSettings settings = new OrderGridFieldSettings();
            settings.mHideStatusOrderReadyOption = bool(root, "HideStatusOrderReadyOption");
            settings.mShowMyOrders = bool(root, "ShowMyOrders");
            settings.mCustomer = bool(root, "Customer");
            settings.mVatType = bool(root, "VatType");
            settings.mSalesPriceList = bool(root, "SalesPriceList");
            settings.mHouseDeduction = bool(root, "HouseDeduction");
            settings.mInvoiceLabel = bool(root, "InvoiceLabel");
            settings.mInvoiceInternalText = bool(root, "InvoiceInternalText");
            settings.mCurrency = bool(root, "Currency");
            settings.mDeliveryAddress = bool(root, "DeliveryAddress");
            settings.mInvoiceAddress = bool(root, "InvoiceAddress");
            settings.mInvoiceReference = bool(root, "InvoiceReference");
            settings.mAmount = bool(root, "Amount");
            settings.mReAmount = bool(root, "ReAmount");
            settings.mOwners = bool(root, "Owners");
            settings.mODate = bool(root, "ODate");
            settings.mDeliveryDate = bool(root, "DeliveryDate");
            return settings;
        });
    }

    public NetComWrapperResponse parseGetOrderRowAccounts(NetComWrapperResponse response, InputStream stream) {
        // AccountOrder and AccountId stay text.
        return parse(response, stream, root -> vectorOf(root, "OrderRowAccount", e -> {
            OrderRowAccount account = new OrderRowAccount();
            account.mAccountOrder = text(e, "AccountOrder");
            account.mAccountId = text(e, "AccountId");
            return account;
        }));
    }

    public NetComResponse parseGetOrderRows(NetComResponse response, SoapPrimitive soap) {
        // Quantities and Amount are decimals, while SumAmount stays formatted text; a comma
        // decimal fails the reply.
        return parse(response, soap, root -> vectorOf(root, "OrderRow", e -> {
            OrderRow row = new OrderRow();
            row.mOrderRowId = integer(e, "OrderRowId");
            row.mProductId = integer(e, "ProductId");
            row.mProductNr = text(e, "ProductNr");
            row.mProductName = text(e, "ProductName");
            row.mText = text(e, "Text");
            row.mQuantity = decimal(e, "Quantity");
            row.mQuantityToInvoice = decimal(e, "QuantityToInvoice");
            row.mUnit = text(e, "Unit");
            row.mAmount = decimal(e, "Amount");
            row.mSumAmount = text(e, "SumAmount");
            row.mAsName = text(e, "AsName");
            row.mAsColor = text(e, "AsColor");
            row.mIsReadOnly = bool(e, "IsReadOnly");
            row.mIsInitial = bool(e, "IsInitial");
            row.mCanCopy = bool(e, "CanCopy");
            row.mCanMove = bool(e, "CanMove");
            row.mFinalDelivery = bool(e, "FinalDelivery");
            row.mDeliveryNote = text(e, "DeliveryNote");
            row.mSWORQ = bool(e, "SWORQ");
            row.mStockId = integer(e, "StockId");
            row.mStockCode = text(e, "StockCode");
            row.mIsTimeRow = bool(e, "IsTimeRow");
            row.mIsExpense = bool(e, "IsExpense");
            row.mHouseHoldDeductionType = integer(e, "HouseHoldDeductionType");
            return row;
        }));
    }

    public NetComResponse parseGetOrderShiftAssignment(Context context, NetComResponse response, SoapPrimitive soap) {
        // From the root; OrderNr is read as an integer here, so a non-numeric value fails the
        // reply.
        return parse(response, soap, root -> {
            OrderShiftAssignment assignment = new OrderShiftAssignment();
            assignment.mPriority = integer(root, "Priority");
            assignment.mOrderNr = integer(root, "OrderNr");
            assignment.mCustomer = text(root, "Customer");
            assignment.mProject = text(root, "Project");
            assignment.mDesc = text(root, "Desc");
            assignment.mEstimatedTime = integer(root, "EstimatedTime");
            assignment.mRemainingTime = integer(root, "RemainingTime");
            assignment.mStart = text(root, "Start");
            assignment.mStop = text(root, "Stop");
            assignment.mShiftTypeId = integer(root, "ShiftTypeId");
            assignment.mShiftTypeIsMandatory = bool(root, "ShiftTypeIsMandatory");
            return assignment;
        });
    }

    public NetComResponse parseGetOrderShiftOrders(NetComResponse response, SoapPrimitive soap) {
        // Id and Name only.
        return parse(response, soap, root -> vectorOf(root, "OrderShifts", e -> {
            OrderShifts order = new OrderShifts();
            order.mId = integer(e, "Id");
            order.mName = text(e, "Name");
            return order;
        }));
    }

    public NetComWrapperResponse parseGetOrderTemplates(NetComWrapperResponse response, InputStream stream) {
        // Id and Name only.
        return parse(response, stream, root -> vectorOf(root, "OrderTemplate", e -> {
            OrderTemplate template = new OrderTemplate();
            template.mId = integer(e, "Id");
            template.mName = text(e, "Name");
            return template;
        }));
    }

    public NetComResponse parseGetOrderTypes(NetComResponse response, SoapPrimitive soap) {
        // Built with arrayListOf into an ArrayList, using the setters, from elements named
        // OrderTypeId and OrderTypeName.
        return parse(response, soap, root -> arrayListOf(root, "OrderType", e -> {
            OrderType type = new OrderType();
            type.setId(integer(e, "OrderTypeId"));
            type.setName(text(e, "OrderTypeName"));
            return type;
        }));
    }

    /** GetOrderUsers and GetOrderCurrentUsers. */
    public NetComResponse parseGetOrderUsers(NetComResponse response, SoapPrimitive soap) {
        // Shared reader for the order's users and its current users.
        return parse(response, soap, root -> vectorOf(root, "OrderUser", NetComParser::orderUser));
    }

    public NetComResponse parseGetOrderWorkDescription(NetComResponse response, SoapPrimitive soap) {
        // The work description is the text of Value.
        return parse(response, soap, NetComParser::value);
    }

    public NetComResponse parseGetPaymentConditions(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> vectorOf(root, "PaymentCondition", e -> {
            PaymentCondition condition = new PaymentCondition();
            condition.mPaymentConditionId = text(e, "PaymentConditionId");
            condition.mPaymentConditionName = text(e, "PaymentConditionName");
            return condition;
        }));
    }

    public NetComResponse parseGetPriceLists(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> vectorOf(root, "PriceList", e -> {
            PriceList list = new PriceList();
            list.mPriceListId = text(e, "PriceListId");
            list.mPriceListName = text(e, "PriceListName");
            return list;
        }));
    }

    public NetComResponse parseGetPlanningData(Context context, NetComResponse response, SoapPrimitive soap) {
        // Priority stays text, while the times are integers.
        return parse(response, soap, root -> vectorOf(root, "PlanningRow", e -> {
            PlanningRow row = new PlanningRow();
            row.mShiftTypeId = integer(e, "ShiftTypeId");
            row.mShiftTypeName = text(e, "ShiftTypeName");
            row.mStartDate = text(e, "StartDate");
            row.mStopDate = text(e, "StopDate");
            row.mEstimatedTime = integer(e, "EstimatedTime");
            row.mRemainingTime = integer(e, "RemainingTime");
            row.mPriority = text(e, "Priority");
            return row;
        }));
    }

    public NetComResponse parseGetProductStockInfo(NetComResponse response, SoapPrimitive soap) {
        // Quantity is an integer here, so a decimal quantity such as "2.5" fails the reply.
        return parse(response, soap, root -> arrayListOf(root, "ProductStockInfo", e -> {
            ProductStockInfo info = new ProductStockInfo();
            info.mStockId = integer(e, "StockId");
            info.mStockName = text(e, "StockName");
            info.mStockShelfName = text(e, "StockShelfName");
            info.mQuantity = integer(e, "Quantity");
            info.mDefault = bool(e, "Default");
            return info;
        }));
    }

    /** GetProjectTimeBlock and GetLastProjectTimeBlockOnDate: one block, Id 0 when there is none. */
    public NetComResponse parseGetProjectTimeBlock(Context context, NetComResponse response, SoapPrimitive soap) {
        // One time block read from the root; when there is none the server's reply gives Id 0.
        return parse(response, soap, NetComParser::orderTimeRow);
    }

    /** GetProjectTimeBlocksForOrder and GetProjectTimeBlocks. */
    public NetComResponse parseGetProjectTimeBlocksForOrder(Context context, NetComResponse response, SoapPrimitive soap) {
        // Each TimeRow element gets the full orderTimeRow read.
        return parse(response, soap, root -> vectorOf(root, "TimeRow", NetComParser::orderTimeRow));
    }

    public NetComResponse parseGetProjectUseExtendedTimeRegistrationSetting(NetComResponse response, SoapPrimitive soap) {
        // UseStartStopTime is an integer, not a flag.
        return parse(response, soap, root -> {
            ProjectUseExtendedTimeRegistrationSetting setting = new ProjectUseExtendedTimeRegistrationSetting();
            setting.mUseExtendedTimeRegistration = bool(root, "UseExtendedTimeRegistration");
            setting.mDefaultTimeDeviationCauseId = integer(root, "DefaultTimeDeviationCauseId");
            setting.mUseStartStopTime = integer(root, "UseStartStopTime");
            setting.mShowInvoicedTime = bool(root, "ShowInvoicedTime");
            return setting;
        });
    }

    public NetComResponse parseGetProjectsBySearch(NetComResponse response, SoapPrimitive soap) {
        // Fills the same Project fields as parseProjects but returns a Vector where parseProjects
        // returns an ArrayList.
        return parse(response, soap, root -> vectorOf(root, "Project", e -> {
            Project project = new Project();
            project.mProjectId = integer(e, "ProjectId");
            project.mNr = text(e, "Nr");
            project.mName = text(e, "Name");
            return project;
        }));
    }

    // ---------------------------------------------------------------- mail, news, modules, settings

    public NetComResponse parseGetMail(Context context, NetComResponse response, SoapPrimitive soap) {
        // The three reply dates are turned into Date objects through DateUtil, while Date and Read
        // stay text.
        return parse(response, soap, root -> {
            XEMailDetails mail = new XEMailDetails();
            mail.mId = integer(root, "Id");
            mail.mParentId = integer(root, "ParentId");
            mail.mSender = text(root, "Sender");
            mail.mReceivers = text(root, "Receivers");
            mail.mSubject = text(root, "Subject");
            mail.mText = text(root, "Text");
            mail.mDate = text(root, "Date");
            mail.mRead = text(root, "Read");
            mail.mAnswerDate = DateUtil.parseDateStringToDate(context, text(root, "AnswerDate"));
            mail.mForwardDate = DateUtil.parseDateStringToDate(context, text(root, "ForwardDate"));
            mail.mConfirmDate = DateUtil.parseDateStringToDate(context, text(root, "ConfirmDate"));
            mail.mAtts = bool(root, "Atts");
            mail.mIsReq = bool(root, "IsReq");
            mail.mNeedConfirmation = bool(root, "NeedConfirmation");
            mail.mIsConfirmed = bool(root, "IsConfirmed");
            mail.mIAR = bool(root, "IAR");
            mail.mARA = bool(root, "ARA");
            mail.mIsSwapRequest = bool(root, "IsSwapRequest");
            mail.mRId = integer(root, "RId");
            mail.mIsPayrollSlip = bool(root, "IsPayrollSlip");
            mail.mShowTimeWorkAccountOption = bool(root, "ShowTimeWorkAccountOption");
            return mail;
        });
    }

    public NetComResponse parseGetInternalNews(NetComResponse response, SoapPrimitive soap) {
        // A single News from the root, with the same fields that parseGetAllInternalNews reads per
        // item.
        return parse(response, soap, root -> {
            News news = new News();
            news.mId = integer(root, "Id");
            news.mSubject = text(root, "Subject");
            news.mText = text(root, "Text");
            news.mDate = text(root, "Date");
            news.mAtts = bool(root, "Atts");
            return news;
        });
    }

    /** A plain RSS 2.0 feed: each item's title, description and pubDate as a News. */
    public NetComResponse parseGetRSSNews(NetComResponse response, InputStream stream) {
        // An RSS feed has an rss root and no Result element, so failure() never finds a failure
        // document here; a feed without a channel gives an empty Vector, and mId stays at its
        // default.
        try {
            return parse(response, document(stream), root -> vectorOf(child(root, "channel"), "item", e -> {
                News news = new News();
                news.mSubject = text(e, "title");
                news.mText = text(e, "description");
                news.mDate = text(e, "pubDate");
                return news;
            }));
        } catch (Exception e) {
            // Reached when the feed is not well-formed XML.
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
            return response;
        }
    }

    public NetComResponse parseGetInstructionalVideos(NetComResponse response, SoapPrimitive soap) {
        // Name, Url and Type, all text.
        return parse(response, soap, root -> vectorOf(root, "XeVideo", e -> {
            XeVideo video = new XeVideo();
            video.mName = text(e, "Name");
            video.mUrl = text(e, "Url");
            video.mType = text(e, "Type");
            return video;
        }));
    }

    public NetComWrapperResponse parseGetMessageBoxWithData(NetComWrapperResponse response, InputStream stream) {
        // Reads from the root; it has no button flags, unlike messageBox.
        return parse(response, stream, root -> {
            MessageBoxWithData box = new MessageBoxWithData();
            box.mSuccess = bool(root, "Success");
            box.mCanOverride = bool(root, "CanOverride");
            box.mTitle = text(root, "Title");
            box.mMessage = text(root, "Message");
            box.mErrorMessage = text(root, "ErrorMessage");
            return box;
        });
    }

    /** The module ids and their sort positions; the app names the modules itself. */
    public NetComResponse parseGetModules(NetComResponse response, SoapPrimitive soap) {
        // Same Module class as the counter reply; here Pos is filled and Count keeps its default.
        return parse(response, soap, root -> vectorOf(root, "Module", e -> {
            Module module = new Module();
            module.mId = integer(e, "Id");
            module.mPos = integer(e, "Pos");
            return module;
        }));
    }

    public NetComResponse parseGetModulesCounter(NetComResponse response, SoapPrimitive soap) {
        // Here Count is filled and Pos keeps its default.
        return parse(response, soap, root -> vectorOf(root, "Module", e -> {
            Module module = new Module();
            module.mId = integer(e, "Id");
            module.mCount = integer(e, "Count");
            return module;
        }));
    }

    public NetComResponse parseGetRolesForUserCompany(NetComResponse response, SoapPrimitive soap) {
        // RoleId and Name only.
        return parse(response, soap, root -> vectorOf(root, "UserCompanyRole", e -> {
            UserCompanyRole role = new UserCompanyRole();
            role.mRoleId = integer(e, "RoleId");
            role.mName = text(e, "Name");
            return role;
        }));
    }

    public NetComWrapperResponse parseGetSettingsPermissions(NetComWrapperResponse response, InputStream stream) {
        // Positional constructor: the three flags must follow SettingsPermissions' parameter
        // order.
        return parse(response, stream, root -> new SettingsPermissions(bool(root, "ShowChangePWD"),
                bool(root, "ShowDelegateMySelf"), bool(root, "CanDelegateMyRolesAndAttestRoles")));
    }

    /** Not known from the code (no screen reads it yet): the analysis as one text in Value. */
    public NetComResponse parseGetStateAnalysis(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, NetComParser::value);
    }

    public NetComResponse parseGetMultipleChoiceAnswerRows(NetComResponse response, SoapPrimitive soap) {
        // RowId and Text; the rows are linked to checklist rows by the caller.
        return parse(response, soap, root -> vectorOf(root, "MultipleChoiceAnswer", e -> {
            MultipleChoiceAnswer answer = new MultipleChoiceAnswer();
            answer.mRowId = integer(e, "RowId");
            answer.mText = text(e, "Text");
            return answer;
        }));
    }

    // ---------------------------------------------------------------- time and attest

    /** GetPayrollPeriods and GetPayrollPeriodsAdmin. */
    public NetComResponse parseGetPayrollPeriods(Context context, NetComResponse response, SoapPrimitive soap) {
        // Dates stay server text; ShowAsDefault is false when missing.
        return parse(response, soap, root -> vectorOf(root, "TimePeriod", e -> {
            TimePeriod period = new TimePeriod();
            period.mTimePeriodId = integer(e, "TimePeriodId");
            period.mName = text(e, "Name");
            period.mDateStart = text(e, "DateStart");
            period.mDateStop = text(e, "DateStop");
            period.mShowAsDefault = bool(e, "ShowAsDefault");
            return period;
        }));
    }

    // ---------------------------------------------------------------- supplier invoices

    /** GetSupplierInvoiceCostTransfer and SaveSupplierInvoiceCostTransfer. */
    public NetComResponse parseGetSupplierInvoiceCostTransfer(NetComResponse response, SoapPrimitive soap) {
        // One CostTransfer from the root; the amounts are decimals.
        return parse(response, soap, root -> {
            CostTransfer transfer = new CostTransfer();
            transfer.mType = integer(root, "Type");
            transfer.mRecordId = integer(root, "RecordId");
            transfer.mOrderId = integer(root, "OrderId");
            transfer.mOrderName = text(root, "OrderName");
            transfer.mProjectId = integer(root, "ProjectId");
            transfer.mProjectName = text(root, "ProjectName");
            transfer.mTimeCodeId = integer(root, "TimeCodeId");
            transfer.mTimeCodeName = text(root, "TimeCodeName");
            transfer.mEmployeeId = integer(root, "EmployeeId");
            transfer.mEmployeeName = text(root, "EmployeeName");
            transfer.mAmount = decimal(root, "Amount");
            transfer.mSupplementCharge = decimal(root, "SupplementCharge");
            transfer.mSumAmount = decimal(root, "SumAmount");
            transfer.mChargeCostToProject = bool(root, "ChargeCostToProject");
            transfer.mIncludeSupplierInvoiceImage = bool(root, "IncludeSupplierInvoiceImage");
            return transfer;
        });
    }

    public NetComResponse parseGetSupplierInvoiceCostTransfers(NetComResponse response, SoapPrimitive soap) {
        // Each row of the reply; SumAmount is a decimal.
        return parse(response, soap, root -> arrayListOf(root, "SupplierInvoiceCostTransferRow", e -> {
            SupplierInvoiceCostTransferRow row = new SupplierInvoiceCostTransferRow();
            row.mType = integer(e, "Type");
            row.mRecordId = integer(e, "RecordId");
            row.mProjectNumber = text(e, "ProjectNumber");
            row.mProjectName = text(e, "ProjectName");
            row.mOrderNumber = text(e, "OrderNumber");
            row.mOrderName = text(e, "OrderName");
            row.mTimeCodeName = text(e, "TimeCodeName");
            row.mSumAmount = decimal(e, "SumAmount");
            return row;
        }));
    }

    /**
     * The invoice view from the root, with its accounting rows nested under AccountingRows.
     */
    public NetComResponse parseGetSupplierInvoiceAttestWorkFlowView(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            AttestInvoiceDetails details = new AttestInvoiceDetails();
            details.mInvoiceId = integer(root, "InvoiceId");
            details.mFInvoiceEdiEntryId = integer(root, "FInvoiceEdiEntryId");
            details.mAttestWorkFlowHeadId = integer(root, "AttestWorkFlowHeadId");
            details.mAttestWorkFlowRowId = integer(root, "AttestWorkFlowRowId");
            details.mImagePath = text(root, "ImagePath");
            details.mFileType = text(root, "FileType");
            details.mTotalDebitAmount = decimal(root, "TotalDebitAmount");
            details.mTotalCreditAmount = decimal(root, "TotalCreditAmount");
            details.mAllowCA = bool(root, "AllowCA");
            details.mAllowCAI = bool(root, "AllowCAI");
            details.mAllowLinkToOrder = bool(root, "AllowLinkToOrder");
            details.mAllowLinkToProject = bool(root, "AllowLinkToProject");
            details.mPaymentBlocked = bool(root, "PaymentBlocked");
            details.mPaymentBlockedComment = text(root, "PaymentBlockedComment");
            // A missing AccountingRows element gives an empty list through arrayListOf. Each row
            // reads the same five fields for dimensions 1 to 6.
            details.mAccountingRows = arrayListOf(child(root, "AccountingRows"), "AttestInvoiceAccountingRow", e -> {
                AttestInvoiceAccountingRow row = new AttestInvoiceAccountingRow();
                row.mRowId = integer(e, "RowId");
                row.mDim1Caption = text(e, "Dim1Caption");
                row.mDim1Nr = text(e, "Dim1Nr");
                row.mDim1Name = text(e, "Dim1Name");
                row.mDim1AccountId = integer(e, "Dim1AccountId");
                row.mDim1Disabled = bool(e, "Dim1Disabled");
                row.mDim1Mandatory = bool(e, "Dim1Mandatory");
                row.mDim2Caption = text(e, "Dim2Caption");
                row.mDim2Nr = text(e, "Dim2Nr");
                row.mDim2Name = text(e, "Dim2Name");
                row.mDim2AccountId = integer(e, "Dim2AccountId");
                row.mDim2Disabled = bool(e, "Dim2Disabled");
                row.mDim2Mandatory = bool(e, "Dim2Mandatory");
                row.mDim3Caption = text(e, "Dim3Caption");
                row.mDim3Nr = text(e, "Dim3Nr");
                row.mDim3Name = text(e, "Dim3Name");
                row.mDim3AccountId = integer(e, "Dim3AccountId");
                row.mDim3Disabled = bool(e, "Dim3Disabled");
                row.mDim3Mandatory = bool(e, "Dim3Mandatory");
                row.mDim4Caption = text(e, "Dim4Caption");
                row.mDim4Nr = text(e, "Dim4Nr");
                row.mDim4Name = text(e, "Dim4Name");
                row.mDim4AccountId = integer(e, "Dim4AccountId");
                row.mDim4Disabled = bool(e, "Dim4Disabled");
                row.mDim4Mandatory = bool(e, "Dim4Mandatory");
                row.mDim5Caption = text(e, "Dim5Caption");
                row.mDim5Nr = text(e, "Dim5Nr");
                row.mDim5Name = text(e, "Dim5Name");
                row.mDim5AccountId = integer(e, "Dim5AccountId");
                row.mDim5Disabled = bool(e, "Dim5Disabled");
                row.mDim5Mandatory = bool(e, "Dim5Mandatory");
                row.mDim6Caption = text(e, "Dim6Caption");
                row.mDim6Nr = text(e, "Dim6Nr");
                row.mDim6Name = text(e, "Dim6Name");
                row.mDim6AccountId = integer(e, "Dim6AccountId");
                row.mDim6Disabled = bool(e, "Dim6Disabled");
                row.mDim6Mandatory = bool(e, "Dim6Mandatory");
                row.mDebitAmount = decimal(e, "DebitAmount");
                row.mCreditAmount = decimal(e, "CreditAmount");
                row.mIsDebitRow = bool(e, "IsDebitRow");
                row.mIsCreditRow = bool(e, "IsCreditRow");
                return row;
            });
            return details;
        });
    }

    public NetComResponse parseGetSupplierInvoicesAttestWorkFlowMyActive(Context context, NetComResponse response, SoapPrimitive soap) {
        // Amount and the dates stay text.
        return parse(response, soap, root -> vectorOf(root, "AttestInvoice", e -> {
            AttestInvoice invoice = new AttestInvoice();
            invoice.mInvoiceId = integer(e, "InvoiceId");
            invoice.mInvoiceNr = text(e, "InvoiceNr");
            invoice.mSupplier = text(e, "Supplier");
            invoice.mText = text(e, "Text");
            invoice.mCurrency = text(e, "Currency");
            invoice.mAmount = text(e, "Amount");
            invoice.mInvoiceDate = text(e, "InvoiceDate");
            invoice.mExpiryDate = text(e, "ExpiryDate");
            invoice.mAttestComments = text(e, "AttestComments");
            invoice.mPaymentBlocked = bool(e, "PaymentBlocked");
            return invoice;
        }));
    }

    // ---------------------------------------------------------------- schedule

    /** A colour "#RRGGBB" or "#AARRGGBB"; 0 (transparent) when missing. */
    private static int scheduleColor(Element parent, String name) {
        // Color.parseColor throws on text it cannot read, and that fails the whole reply.
        String s = text(parent, name);
        return s.isEmpty() ? 0 : Color.parseColor(s);
    }

    /**
     * Shared by the three replies that use the ScheduleDay layout, each returned as an ArrayList.
     */
    private static ScheduleDay scheduleDay(Element e) {
        ScheduleDay day = new ScheduleDay();
        day.mId = integer(e, "Id");
        day.mActualDate = text(e, "ActualDate");
        day.mEmpId = text(e, "EmpId");
        day.mLink = text(e, "Link");
        day.mTime = text(e, "Time");
        day.mSTN = text(e, "STN");
        day.mSTC = text(e, "STC");
        day.mDesc = text(e, "Desc");
        day.mITB = text(e, "ITB");
        day.mIsAbsence = bool(e, "IsAbsence");
        day.mIsBreak = bool(e, "IsBreak");
        day.mIUW = integer(e, "IUW");
        day.mIW = bool(e, "IW");
        day.mAvailableShift = bool(e, "AvailableShift");
        day.mOrderId = integer(e, "OrderId");
        day.mQC = integer(e, "QC");
        day.mHasShiftRequest = bool(e, "HasShiftRequest");
        day.mHasShiftRequestAnswer = bool(e, "HasShiftRequestAnswer");
        day.mIsLended = bool(e, "IsLended");
        day.mIsOnDuty = bool(e, "IsOnDuty");
        day.mSwapShiftInitiatorId = integer(e, "SwapShiftInitiatorId");
        day.mSwapShiftReceiverId = integer(e, "SwapShiftReceiverId");
        return day;
    }

    /**
     * Shared by the order and edit-shift readers.
     */
    private static ShiftType scheduleShiftType(Element e) {
        ShiftType type = new ShiftType();
        type.mShiftTypeId = integer(e, "ShiftTypeId");
        type.mName = text(e, "Name");
        type.mScheduleTypeId = integer(e, "ScheduleTypeId");
        type.mScheduleTypeName = text(e, "ScheduleTypeName");
        return type;
    }

    /** One employee row of the week overview with its days (DateIndex is the day of the month, "dd"). */
    private static ScheduleDayOverview scheduleDayOverview(Element e) {
        // Three levels: the employee, their days under ScheduleDayOverviewEmpDay, and each day's
        // shifts; a missing level gives an empty list.
        ScheduleDayOverview overview = new ScheduleDayOverview();
        overview.mEmployeeId = integer(e, "EmployeeId");
        overview.mEmployeeNr = text(e, "EmployeeNr");
        overview.mFirstName = text(e, "FirstName");
        overview.mLastName = text(e, "LastName");
        overview.mUserId = text(e, "UserId");
        overview.mTextUnderSurname = text(e, "TextUnderSurname");
        overview.mAvailableShift = integer(e, "AvailableShift");
        overview.mMyShift = bool(e, "MyShift");
        overview.mScheduleDayOverviewEmpDay = arrayListOf(child(e, "ScheduleDayOverviewEmpDay"), "ScheduleDayOverview_Day", d -> {
            ScheduleDayOverview_Day day = new ScheduleDayOverview_Day();
            String date = text(d, "Date");
            // Takes characters 8 and 9 of a "yyyy-MM-dd..." text, the day of the month; a text
            // shorter than 10 characters gives "".
            day.mDateIndex = date.length() >= 10 ? date.substring(8, 10) : "";
            day.mScheduleDayOverviewEmp_day_shift = arrayListOf(child(d, "ScheduleDayOverviewEmp_day_shift"), "ScheduleDayOverview_Day_Shift", s -> {
                ScheduleDayOverview_Day_Shift shift = new ScheduleDayOverview_Day_Shift();
                shift.mDate = text(s, "Date");
                shift.mScheduleIn = text(s, "ScheduleIn");
                shift.mScheduleOut = text(s, "ScheduleOut");
                shift.mShiftLink = text(s, "ShiftLink");
                shift.isMyShift = bool(s, "IsMyShift");
                shift.mPartTimeLeave = integer(s, "PartTimeLeave");
                shift.mFullTimeLeave = integer(s, "FullTimeLeave");
                shift.mRequestedShift = integer(s, "RequestedShift");
                shift.mUnwantedPasses = integer(s, "UnwantedPasses");
                shift.mApplicationForAbsance = integer(s, "ApplicationForAbsance");
                shift.mEmployeeAvailable = integer(s, "EmployeeAvailable");
                shift.mEmployeeCanNotWork = integer(s, "EmployeeCanNotWork");
                shift.mEmployeeIsPartAvailable = integer(s, "EmployeeIsPartAvailable");
                shift.mEmployeeIsPartUnavailable = integer(s, "EmployeeIsPartUnavailable");
                shift.mEmployeeIsMixedAvailability = integer(s, "EmployeeIsMixedAvailability");
                shift.mHasShiftRequest = bool(s, "HasShiftRequest");
                shift.mHasShiftRequestAnswer = bool(s, "HasShiftRequestAnswer");
                shift.mHasDescription = bool(s, "HasDescription");
                shift.mHasAvailabilityComment = bool(s, "HasAvailabilityComment");
                shift.mHasSwapShiftInitiator = bool(s, "HasSwapShiftInitiator");
                shift.mHasSwapShiftReceiver = bool(s, "HasSwapShiftReceiver");
                shift.mHasOnDuty = bool(s, "HasOnDuty");
                return shift;
            });
            return day;
        });
        return overview;
    }

    /** The day view: the hours shown and one row per employee (first row: the available shifts). */
    private static EmployeeDayScheduleInfo scheduleDayView(Element root) {
        // Four nested levels (employee, day, container, shift), each read with arrayListOf and
        // turned into an array; a missing level gives an empty array. The arguments given as
        // literals (false, 0) are not read from the reply.
        ArrayList<EmployeeDayScheduleInfo.EmployeeDayInfo> infos = arrayListOf(child(root, "EmployeeDayInfos"), "EmployeeDayInfo", i ->
                new EmployeeDayScheduleInfo.EmployeeDayInfo(integer(i, "EmpID"), text(i, "Enr"), text(i, "FName"), text(i, "LName"),
                        bool(i, "AvailableShift"), text(i, "UserID"), text(i, "Info"),
                        arrayListOf(child(i, "EmployeeDays"), "EmployeeDay", d ->
                                new EmployeeDayScheduleInfo.EmployeeDay(bool(d, "IsAvailable"), false, text(d, "Link"),
                                        arrayListOf(child(d, "EmployeeContainers"), "EmployeeContainer", c ->
                                                new EmployeeDayScheduleInfo.EmployeeContainer(integer(c, "StartHour"), integer(c, "EndHour"),
                                                        integer(c, "StartMin"), integer(c, "EndMin"), text(c, "Txt"),
                                                        arrayListOf(child(c, "EmployeeShifts"), "EmployeeShift", s ->
                                                                new EmployeeDayScheduleInfo.EmployeeShift(integer(s, "ShiftID"),
                                                                        integer(s, "StartHour"), integer(s, "EndHour"), integer(s, "StartMin"),
                                                                        integer(s, "EndMin"), bool(s, "IsAbsence"), bool(s, "IsBreak"),
                                                                        scheduleColor(s, "ColorCode"), 0, 0, text(s, "Text"),
                                                                        bool(s, "HasShiftRequest"), bool(s, "HasShiftRequestAnswer"),
                                                                        bool(s, "HasDescription"), bool(s, "HasAvailabilityComment"),
                                                                        bool(s, "EmpAvailabilityIsAvailable"), false, bool(s, "IsWanted"),
                                                                        bool(s, "IsUnwanted"), scheduleColor(s, "ForegroundColorCode"),
                                                                        bool(s, "IsOnDuty")))
                                                                .toArray(new EmployeeDayScheduleInfo.EmployeeShift[0])))
                                                .toArray(new EmployeeDayScheduleInfo.EmployeeContainer[0]),
                                        bool(d, "IsEmployeeAvailability"), bool(d, "HasSwapShiftInitiator"), bool(d, "HasSwapShiftReceiver")))
                                .toArray(new EmployeeDayScheduleInfo.EmployeeDay[0]),
                        bool(i, "MyShiftFlag")));
        // The hour range comes from the root's elements as they are named.
        return new EmployeeDayScheduleInfo(integer(root, "StarHr"), integer(root, "StartMin"), integer(root, "EndHr"),
                integer(root, "EndMin"), bool(root, "OverlapsMidnight"), infos.toArray(new EmployeeDayScheduleInfo.EmployeeDayInfo[0]));
    }

    /**
     * The month grid of the month of dateFrom, eight items per week: a label (ISO week number and
     * the Info of the reply's week holding one of its dates), then the seven days; days outside the
     * month are empty, days of the month carry their date and the reply's shift for it, or a shift
     * at 00:00 (none). infos maps each date of the reply to its week's Info.
     */
    private static <T> ArrayList<T> scheduleMonthGrid(Context context, String dateFrom, Map<String, String> infos,
                                                      BiFunction<Integer, String, T> label, Function<Calendar, T> day) {
        // The week label and the day cells go into one flat list, eight items per week.
        ArrayList<T> grid = new ArrayList<>();
        Calendar first = DateUtil.getGregorianCalendarWithSweLocale();
        first.setTime(DateUtil.parseDateStringToDate(context, dateFrom));
        // Moved to the 1st so both the month bounds and the first week are taken from the month of
        // dateFrom, whatever day dateFrom names.
        first.set(Calendar.DAY_OF_MONTH, 1);
        Calendar last = (Calendar) first.clone();
        // The last day of that month, for example the 30th or the 31st, or the 28th or 29th in
        // February.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar c = (Calendar) first.clone();
        // Moves back to the Monday of the week holding the 1st, by the calendar's week rules, so
        // the first cells may fall in the month before.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Example: a 31-day month whose 1st is a Wednesday takes 5 weeks (2 leading cells plus 31
        // days plus 2 trailing cells), so the grid has 5 labels and 35 day cells, 40 items.
        while (!c.after(last)) {
            String info = "";
            Calendar d = (Calendar) c.clone();
            // Looks at all seven dates of the week; the last one that has an Info in the reply
            // gives the label, and a week with none gets "".
            for (int i = 0; i < 7; i++, d.add(Calendar.DAY_OF_MONTH, 1))
                if (infos.containsKey(DateUtil.dateFromDate(context, d.getTime())))
                    info = infos.get(DateUtil.dateFromDate(context, d.getTime()));
            // The week number is taken from that week's Monday.
            grid.add(label.apply(c.get(Calendar.WEEK_OF_YEAR), info));
            for (int i = 0; i < 7; i++) {
                // Days outside the month get null. The calendar passed in is advanced right after,
                // so the day function must read it at once and not keep it.
                grid.add(day.apply(c.get(Calendar.MONTH) == first.get(Calendar.MONTH) ? c : null));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return grid;
    }

    /** GetScheduleDay and GetAvailableShiftsNew. */
    public NetComResponse parseGetScheduleDay(Context context, NetComResponse response, SoapPrimitive soap) {
        // Shared by two operations whose replies use the ScheduleDay layout.
        return parse(response, soap, root -> arrayListOf(root, "ScheduleDay", NetComParser::scheduleDay));
    }

    public NetComResponse parseGetOthersShiftsNew(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> arrayListOf(root, "ScheduleDay", NetComParser::scheduleDay));
    }

    public NetComResponse parseGetTemplateScheduleDay(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> arrayListOf(root, "ScheduleDay", NetComParser::scheduleDay));
    }

    public NetComResponse parseGetScheduleDayViewAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        // The admin and employee day views share one reader.
        return parse(response, soap, NetComParser::scheduleDayView);
    }

    public NetComResponse parseGetScheduleDayViewEmployee(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, NetComParser::scheduleDayView);
    }

    /** GetScheduleOverviewGroupedByEmployee. */
    public NetComResponse parseGetScheduleOverview(Context context, NetComResponse response, SoapPrimitive soap) {
        // One row per employee, read with scheduleDayOverview.
        return parse(response, soap, root -> arrayListOf(root, "ScheduleDayOverview", NetComParser::scheduleDayOverview));
    }

    /** GetScheduleOverviewGroupedByEmployeeAdmin. */
    public NetComResponse parseGetScheduleOverviewAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> arrayListOf(root, "ScheduleDayOverview", NetComParser::scheduleDayOverview));
    }

    /** The month view: weeks with their days (see scheduleMonthGrid). */
    public NetComResponse parseGetScheduleView(Context context, NetComResponse response, SoapPrimitive soap, String dateFrom) {
        // The reply is indexed by date first. Both keys come from DateUtil, and a cell finds its
        // shift only when dateFromDateStr and dateFromDate give the same format for that day.
        return parse(response, soap, root -> {
            Map<String, String> infos = new HashMap<>();
            Map<String, Element> shifts = new HashMap<>();
            for (Element week : elements(root, "EmployeeSchedule"))
                for (Element d : vectorOf(child(week, "Days"), "ScheduleDay", d -> d)) {
                    String date = DateUtil.dateFromDateStr(context, text(d, "DataDate"));
                    // Each date gets its week's Info; a date that appears twice keeps the one read
                    // last.
                    infos.put(date, text(week, "Info"));
                    // Null when the day has no ScheduleShift element; the cell then shows 00:00.
                    shifts.put(date, child(d, "ScheduleShift"));
                }
            // The label items are EmployeeSchedule objects that carry only a week number and an
            // Info.
            return scheduleMonthGrid(context, dateFrom, infos, (number, info) -> {
                EmployeeSchedule week = new EmployeeSchedule();
                week.setWeekNumber(number);
                week.setInfo(info);
                return week;
            }, c -> {
                EmployeeSchedule cell = new EmployeeSchedule();
                if (c != null) {
                    EmployeeSchedule.ScheduleDay day = new EmployeeSchedule.ScheduleDay();
                    day.setDataDate(DateUtil.dateFromDate(context, c.getTime()));
                    EmployeeSchedule.ScheduleShift shift = new EmployeeSchedule.ScheduleShift();
                    Element s = shifts.get(day.getDataDate());
                    // A date with no shift in the reply gets 00:00 to 00:00, so every cell of the
                    // month has a shift object.
                    shift.setStartTime(s == null ? "00:00" : text(s, "StartTime"));
                    shift.setEndTime(s == null ? "00:00" : text(s, "EndTime"));
                    // The flags are read only for a real shift; otherwise they keep
                    // ScheduleShift's defaults.
                    if (s != null) {
                        shift.setPartAbsence(bool(s, "IsPartAbsence"));
                        shift.setWholeDayAbsence(bool(s, "IsWholeDayAbsence"));
                        shift.setAvailableShifts(bool(s, "IsAvailableShifts"));
                        shift.setUnwantedShifts(bool(s, "IsUnwantedShifts"));
                        shift.setAbsenceRequest(bool(s, "IsAbsenceRequest"));
                        shift.setEmployeeAvailable(bool(s, "IsEmployeeAvailable"));
                        shift.setCannotWork(bool(s, "IsCannotWork"));
                        shift.setIsPartAvailable(bool(s, "IsPartAvailable"));
                        shift.setIsPartUnavailable(bool(s, "IsPartUnavailable"));
                        shift.setIsMixedAvailability(bool(s, "IsMixedAvailability"));
                        shift.setHasDescription(bool(s, "HasDescription"));
                        shift.setHasSwapShiftInitiator(bool(s, "HasSwapShiftInitiator"));
                        shift.setHasSwapShiftReceiver(bool(s, "HasSwapShiftReceiver"));
                        shift.setHasOnDuty(bool(s, "HasOnDuty"));
                    }
                    day.setScheduleShift(shift);
                    // Cells outside the month come back as an empty EmployeeSchedule with no days.
                    cell.getDays().add(day);
                }
                return cell;
            });
        });
    }

    /** The template month view, laid out as the month view. */
    public NetComResponse parseGetTemplateScheduleView(Context context, NetComResponse response, SoapPrimitive soap, String dateFrom) {
        // The same steps as parseGetScheduleView, with the template element names and a smaller
        // set of flags.
        return parse(response, soap, root -> {
            Map<String, String> infos = new HashMap<>();
            Map<String, Element> shifts = new HashMap<>();
            for (Element week : elements(root, "EmployeeScheduleTemplate"))
                for (Element d : vectorOf(child(week, "Days"), "ScheduleDayTemplate", d -> d)) {
                    String date = DateUtil.dateFromDateStr(context, text(d, "DataDate"));
                    infos.put(date, text(week, "Info"));
                    shifts.put(date, child(d, "ScheduleShift"));
                }
            return scheduleMonthGrid(context, dateFrom, infos, (number, info) -> {
                EmployeeScheduleTemplate week = new EmployeeScheduleTemplate();
                week.setWeekNumber(number);
                week.setInfo(info);
                return week;
            }, c -> {
                EmployeeScheduleTemplate cell = new EmployeeScheduleTemplate();
                if (c != null) {
                    EmployeeScheduleTemplate.ScheduleDayTemplate day = new EmployeeScheduleTemplate.ScheduleDayTemplate();
                    day.setDataDate(DateUtil.dateFromDate(context, c.getTime()));
                    EmployeeScheduleTemplate.ScheduleShiftTemplate shift = new EmployeeScheduleTemplate.ScheduleShiftTemplate();
                    Element s = shifts.get(day.getDataDate());
                    shift.setStartTime(s == null ? "00:00" : text(s, "StartTime"));
                    shift.setEndTime(s == null ? "00:00" : text(s, "EndTime"));
                    // The null test comes first, so a day without a shift gets false and bool is
                    // never called on null.
                    shift.setHasDescription(s != null && bool(s, "HasDescription"));
                    shift.setHasOnDuty(s != null && bool(s, "HasOnDuty"));
                    day.setScheduleShift(shift);
                    cell.getDays().add(day);
                }
                return cell;
            });
        });
    }

    public NetComResponse parseGetOrderShiftTypes(NetComResponse response, SoapPrimitive soap) {
        // The same ShiftType reader as parseGetShiftTypesForEditShiftView.
        return parse(response, soap, root -> vectorOf(root, "ShiftType", NetComParser::scheduleShiftType));
    }

    public NetComResponse parseGetShiftTypesForEditShiftView(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> vectorOf(root, "ShiftType", NetComParser::scheduleShiftType));
    }

    public NetComWrapperResponse parseGetScheduleTypes(NetComWrapperResponse response, InputStream stream) {
        // Id and Name only.
        return parse(response, stream, root -> vectorOf(root, "ScheduleType", e -> {
            ScheduleType type = new ScheduleType();
            type.mScheduleTypeId = integer(e, "ScheduleTypeId");
            type.mName = text(e, "Name");
            return type;
        }));
    }

    public NetComWrapperResponse parseGetMyShiftFlow(Context context, NetComWrapperResponse response, InputStream stream) {
        // IsWDAbsence is an integer here, not a flag.
        return parse(response, stream, root -> vectorOf(root, "ShiftFlow", e -> {
            ShiftFlow flow = new ShiftFlow();
            flow.mActualDate = text(e, "ActualDate");
            flow.mTime = text(e, "Time");
            flow.mIsWDAbsence = integer(e, "IsWDAbsence");
            return flow;
        }));
    }

    /** GetSchedulePlanningEmployeesAdmin and GetSchedulePlanningEmployees. */
    public NetComResponse parseGetSchedulePlanningEmployeesAdmin(NetComResponse response, SoapPrimitive soap) {
        // Positional constructor with id, name and selected; used by both planning operations.
        return parse(response, soap, root -> arrayListOf(root, "FilterEmployee", e ->
                new FilterEmployee(integer(e, "Id"), text(e, "Name"), bool(e, "Selected"))));
    }

    /** GetSchedulePlanningShiftTypesAdmin and GetSchedulePlanningShiftTypes. */
    public NetComResponse parseGetSchedulePlanningShiftTypesAdmin(NetComResponse response, SoapPrimitive soap) {
        // The shift types are read into AttestStates objects, with only id, name and selected;
        // Sort and Color keep their defaults.
        return parse(response, soap, root -> vectorOf(root, "AttestStates", e ->
                new AttestStates(integer(e, "Id"), text(e, "Name"), bool(e, "Selected"))));
    }

    public NetComWrapperResponse parseGetReplaceWithEmployee(NetComWrapperResponse response, InputStream stream) {
        // The wrapper and SOAP forms share scheduleReplaceWithEmployees.
        return parse(response, stream, NetComParser::scheduleReplaceWithEmployees);
    }

    public NetComResponse parseGetReplaceWithEmployees(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, NetComParser::scheduleReplaceWithEmployees);
    }

    private static Vector<ReplaceWithEmployee> scheduleReplaceWithEmployees(Element root) {
        // Id and name of each employee, in a Vector.
        return vectorOf(root, "ReplaceWithEmployee", e -> {
            ReplaceWithEmployee employee = new ReplaceWithEmployee();
            employee.mReplaceWithEmployeeId = integer(e, "ReplaceWithEmployeeId");
            employee.mReplaceWithEmployeeName = text(e, "ReplaceWithEmployeeName");
            return employee;
        });
    }

    public NetComResponse parseGetShiftQueue(Context context, NetComResponse response, SoapPrimitive soap) {
        // QueueType and Date stay text; SortOrder and EmpDays are integers.
        return parse(response, soap, root -> vectorOf(root, "ShiftQueueItem", e -> {
            ShiftQueueItem item = new ShiftQueueItem();
            item.mQueueType = text(e, "QueueType");
            item.mSortOrder = integer(e, "SortOrder");
            item.mEmployeeId = integer(e, "EmployeeId");
            item.mEmployeeName = text(e, "EmployeeName");
            item.mDate = text(e, "Date");
            item.mEmpDays = integer(e, "EmpDays");
            return item;
        }));
    }

    public NetComResponse parseGetShiftRequestStatus(Context context, NetComResponse response, SoapPrimitive soap) {
        // One status from the root, with its recipients under Recipients.
        return parse(response, soap, root -> {
            ShiftRequestStatus status = new ShiftRequestStatus();
            status.mText = text(root, "Text");
            status.mSentDateStr = text(root, "SentDateStr");
            status.mSenderName = text(root, "SenderName");
            status.mRecipients = arrayListOf(child(root, "Recipients"), "Recipient", e -> {
                // Recipient is an inner class, so each one is made through the status it belongs
                // to.
                ShiftRequestStatus.Recipient recipient = status.new Recipient();
                recipient.mUserId = integer(e, "UserId");
                recipient.mEmployeeName = text(e, "EmployeeName");
                recipient.mReadDateStr = text(e, "ReadDateStr");
                recipient.mAnswerDateStr = text(e, "AnswerDateStr");
                recipient.mIsAccepted = bool(e, "IsAccepted");
                recipient.mIsDenied = bool(e, "IsDenied");
                recipient.mIsDeleted = bool(e, "IsDeleted");
                return recipient;
            });
            return status;
        });
    }

    public NetComWrapperResponse parseGetShiftRequestUsers(NetComWrapperResponse response, InputStream stream) {
        // UserId and Selected only.
        return parse(response, stream, root -> arrayListOf(root, "ShiftRequestUser", e -> {
            ShiftRequestUser user = new ShiftRequestUser();
            user.mUserId = integer(e, "UserId");
            user.mSelected = bool(e, "Selected");
            return user;
        }));
    }

    public NetComWrapperResponse parseGetShiftTasks(NetComWrapperResponse response, InputStream stream) {
        // All three fields stay text.
        return parse(response, stream, root -> vectorOf(root, "ShiftTask", e -> {
            ShiftTask task = new ShiftTask();
            task.mName = text(e, "Name");
            task.mTime = text(e, "Time");
            task.mDescription = text(e, "Description");
            return task;
        }));
    }

    /** The ten shift lists (my, others', available, requested, absence-approved; user and admin). No screen reads them yet. */
    public NetComResponse parseGetShifts(NetComResponse response, SoapPrimitive soap) {
        // Times and dates stay text; a missing OrderId or QC reads as 0.
        return parse(response, soap, root -> vectorOf(root, "Shift", e -> {
            Shift shift = new Shift();
            shift.mId = integer(e, "Id");
            shift.mActualDate = text(e, "ActualDate");
            shift.mDate = text(e, "Date");
            shift.mTime = text(e, "Time");
            shift.mStartTime = text(e, "StartTime");
            shift.mEndTime = text(e, "EndTime");
            shift.mEmployeeId = integer(e, "EmployeeId");
            shift.mEmployeeName = text(e, "EmployeeName");
            shift.mUserId = text(e, "UserId");
            shift.mShiftTypeName = text(e, "ShiftTypeName");
            shift.mIsWanted = bool(e, "IsWanted");
            shift.mIsUnWanted = bool(e, "IsUnWanted");
            shift.mIsAbsence = bool(e, "IsAbsence");
            shift.mIsBreak = bool(e, "IsBreak");
            shift.mOrderId = integer(e, "OrderId");
            shift.mQC = integer(e, "QC");
            shift.mIsItemStartTimeSame = bool(e, "IsItemStartTimeSame");
            return shift;
        }));
    }

    /** Per day of the range: counts of available and own shifts. No screen reads it yet. */
    public NetComResponse parseGetShiftsOverview(NetComResponse response, SoapPrimitive soap) {
        // Counts are integers and the two request markers are flags.
        return parse(response, soap, root -> vectorOf(root, "Day", e -> {
            Day day = new Day();
            day.mDate = text(e, "Date");
            day.mAvailableShiftsCounter = integer(e, "AvailableShiftsCounter");
            day.mMyShiftsCounter = integer(e, "MyShiftsCounter");
            day.mInterestRequest = bool(e, "InterestRequest");
            day.mAbsenceRequest = bool(e, "AbsenceRequest");
            return day;
        }));
    }

    /** Per day of the range: counts of available, absence, unwanted and wanted shifts. No screen reads it yet. */
    public NetComResponse parseGetShiftsOverviewAdmin(NetComResponse response, SoapPrimitive soap) {
        // Four counts per day, each 0 when missing.
        return parse(response, soap, root -> vectorOf(root, "DayAdmin", e -> {
            DayAdmin day = new DayAdmin();
            day.mDate = text(e, "Date");
            day.mAvailableShiftsCounter = integer(e, "AvailableShiftsCounter");
            day.mAbsenceShiftsCounter = integer(e, "AbsenceShiftsCounter");
            day.mUnwantedShiftsCounter = integer(e, "UnwantedShiftsCounter");
            day.mWantedShiftsCounter = integer(e, "WantedShiftsCounter");
            return day;
        }));
    }

    public NetComResponse parseGetStaffingPermissions(NetComResponse response, SoapPrimitive soap) {
        // Every permission is a flag from the root, false when missing.
        return parse(response, soap, root -> {
            StaffingPermissions permissions = new StaffingPermissions();
            permissions.mShowAbsenceAnnouncement = bool(root, "ShowAbsenceAnnouncement");
            permissions.mShowAbsenceRequest = bool(root, "ShowAbsenceRequest");
            permissions.mShowInterestRequest = bool(root, "ShowInterestRequest");
            permissions.mModifyOrderShift = bool(root, "ModifyOrderShift");
            permissions.mShowWantedOption = bool(root, "ShowWantedOption");
            permissions.mShowUnWantedOption = bool(root, "ShowUnWantedOption");
            permissions.mShowTasks = bool(root, "ShowTasks");
            permissions.mShowSwapShifts = bool(root, "ShowSwapShifts");
            return permissions;
        });
    }

    public NetComResponse parseGetStaffingPermissionsAdmin(NetComResponse response, SoapPrimitive soap) {
        // Every permission is a flag from the root, false when missing.
        return parse(response, soap, root -> {
            AdminPermissions permissions = new AdminPermissions();
            permissions.mSendShiftRequest = bool(root, "SendShiftRequest");
            permissions.mApplyAbsenceOnShift = bool(root, "ApplyAbsenceOnShift");
            permissions.mModifyShift = bool(root, "ModifyShift");
            permissions.mShowQueue = bool(root, "ShowQueue");
            permissions.mAssignShiftFromQueue = bool(root, "AssignShiftFromQueue");
            permissions.mAssignShift = bool(root, "AssignShift");
            permissions.mShowTasks = bool(root, "ShowTasks");
            permissions.mShowSortByLas = bool(root, "ShowSortByLas");
            permissions.mShowIncludeNoteInMessages = bool(root, "ShowIncludeNoteInMessages");
            permissions.mEditAvailability = bool(root, "EditAvailability");
            permissions.mRestoreToSchedule = bool(root, "RestoreToSchedule");
            permissions.mModifyOnDutyShifts = bool(root, "ModifyOnDutyShifts");
            return permissions;
        });
    }

    /** GetStaffingSettingsAdmin. */
    public NetComResponse parseGetStaffingSettings(NetComResponse response, SoapPrimitive soap) {
        // Only HiddenEmployeeId is read; other StaffingSettings fields keep their defaults.
        return parse(response, soap, root -> {
            StaffingSettings settings = new StaffingSettings();
            settings.mHiddenEmployeeId = integer(root, "HiddenEmployeeId");
            return settings;
        });
    }

    /** The item elements of the named list child of parent; none when the list is missing. */
    private static List<Element> listItems(Element parent, String list, String item) {
        // A new empty list when the list element is missing, so callers can loop without a null
        // check.
        Element e = child(parent, list);
        return e == null ? new ArrayList<>() : elements(e, item);
    }

    // ---------------------------------------------------------------- time reporting

    public NetComResponse parseGetTextBlockDictionaries(NetComResponse response, SoapPrimitive soap) {
        // Only the block text.
        return parse(response, soap, root -> {
            Vector<TextBlock> blocks = new Vector<>();
            for (Element e : elements(root, "TextBlock")) {
                TextBlock block = new TextBlock();
                block.mTextBlockText = text(e, "TextBlockText");
                blocks.add(block);
            }
            return blocks;
        });
    }

    public NetComResponse parseGetTimePermissions(NetComResponse response, SoapPrimitive soap) {
        // Positional constructor: the five flags must follow TimePermissions' parameter order.
        return parse(response, soap, root -> new TimePermissions(bool(root, "EditAbsenceRequest"),
                bool(root, "EditAbsence"), bool(root, "EditExpense"), bool(root, "RestoreToSchedule"),
                bool(root, "IncludeAdditionalEmployees")));
    }

    public NetComResponse parseGetTimeProjectTimeCodes(NetComResponse response, SoapPrimitive soap) {
        // TimeCodeId stays text here; Default is false when missing.
        return parse(response, soap, root -> {
            Vector<TimeCode> codes = new Vector<>();
            for (Element e : elements(root, "TimeCode")) {
                TimeCode code = new TimeCode();
                code.mTimeCodeId = text(e, "TimeCodeId");
                code.mName = text(e, "Name");
                code.mDefault = bool(e, "Default");
                codes.add(code);
            }
            return codes;
        });
    }

    public NetComResponse parseGetTimeRows(Context context, NetComResponse response, SoapPrimitive soap) {
        // A subset of orderTimeRow's fields, without the order, invoice, customer and project
        // fields.
        return parse(response, soap, root -> {
            Vector<TimeRow> rows = new Vector<>();
            for (Element e : elements(root, "TimeRow")) {
                TimeRow row = new TimeRow();
                row.mId = integer(e, "Id");
                row.mDate = text(e, "Date");
                row.mStart = text(e, "Start");
                row.mStop = text(e, "Stop");
                row.mInvoiceTimeInMinutes = integer(e, "InvoiceTimeInMinutes");
                row.mWorkTimeInMinutes = integer(e, "WorkTimeInMinutes");
                row.mTimeCodeId = text(e, "TimeCodeId");
                row.mTimeCodeName = text(e, "TimeCodeName");
                row.mTDCId = integer(e, "TDCId");
                row.mTDC = text(e, "TDC");
                row.mEmployeeChildId = integer(e, "EmployeeChildId");
                row.mEmployeeChildName = text(e, "EmployeeChildName");
                row.mExternalNote = text(e, "ExternalNote");
                row.mInternalNote = text(e, "InternalNote");
                row.mLocked = bool(e, "Locked");
                row.mAttested = bool(e, "Attested");
                rows.add(row);
            }
            return rows;
        });
    }

    public NetComResponse parseGetTimeSheetInfo(NetComResponse response, SoapPrimitive soap) {
        // Each day's worked and invoiced sums stay formatted text, as does the week total.
        return parse(response, soap, root -> {
            TimeSheetInfo info = new TimeSheetInfo();
            info.mShowExpenses = bool(root, "ShowExpenses");
            info.mExpensesCount = integer(root, "ExpensesCount");
            info.mMonSumWork = text(root, "MonSumWork");
            info.mMonSumInv = text(root, "MonSumInv");
            info.mTueSumWork = text(root, "TueSumWork");
            info.mTueSumInv = text(root, "TueSumInv");
            info.mWedSumWork = text(root, "WedSumWork");
            info.mWedSumInv = text(root, "WedSumInv");
            info.mThuSumWork = text(root, "ThuSumWork");
            info.mThuSumInv = text(root, "ThuSumInv");
            info.mFriSumWork = text(root, "FriSumWork");
            info.mFriSumInv = text(root, "FriSumInv");
            info.mSatSumWork = text(root, "SatSumWork");
            info.mSatSumInv = text(root, "SatSumInv");
            info.mSunSumWork = text(root, "SunSumWork");
            info.mSunSumInv = text(root, "SunSumInv");
            info.mWeekSumWork = text(root, "WeekSumWork");
            info.mWeekSumInv = text(root, "WeekSumInv");
            return info;
        });
    }

    public NetComResponse parseGetTimeSheetRows(NetComResponse response, SoapPrimitive soap) {
        // Per weekday the worked time, the invoiced time and the internal and external notes, all
        // text.
        return parse(response, soap, root -> {
            Vector<TimeSheetRow> rows = new Vector<>();
            for (Element e : elements(root, "TimeSheetRow")) {
                TimeSheetRow row = new TimeSheetRow();
                row.mInvoiceNr = text(e, "InvoiceNr");
                row.mCustomerName = text(e, "CustomerName");
                row.mProjectName = text(e, "ProjectName");
                row.mTimeCodeName = text(e, "TimeCodeName");
                row.mMonWork = text(e, "MonWork");
                row.mMonInv = text(e, "MonInv");
                row.mMonNoteInt = text(e, "MonNoteInt");
                row.mMonNoteExt = text(e, "MonNoteExt");
                row.mTueWork = text(e, "TueWork");
                row.mTueInv = text(e, "TueInv");
                row.mTueNoteInt = text(e, "TueNoteInt");
                row.mTueNoteExt = text(e, "TueNoteExt");
                row.mWedWork = text(e, "WedWork");
                row.mWedInv = text(e, "WedInv");
                row.mWedNoteInt = text(e, "WedNoteInt");
                row.mWedNoteExt = text(e, "WedNoteExt");
                row.mThuWork = text(e, "ThuWork");
                row.mThuInv = text(e, "ThuInv");
                row.mThuNoteInt = text(e, "ThuNoteInt");
                row.mThuNoteExt = text(e, "ThuNoteExt");
                row.mFriWork = text(e, "FriWork");
                row.mFriInv = text(e, "FriInv");
                row.mFriNoteInt = text(e, "FriNoteInt");
                row.mFriNoteExt = text(e, "FriNoteExt");
                row.mSatWork = text(e, "SatWork");
                row.mSatInv = text(e, "SatInv");
                row.mSatNoteInt = text(e, "SatNoteInt");
                row.mSatNoteExt = text(e, "SatNoteExt");
                row.mSunWork = text(e, "SunWork");
                row.mSunInv = text(e, "SunInv");
                row.mSunNoteInt = text(e, "SunNoteInt");
                row.mSunNoteExt = text(e, "SunNoteExt");
                rows.add(row);
            }
            return rows;
        });
    }

    /** No screen reads it yet (TimeStampActivity is missing): every field, as an ArrayList. */
    public NetComWrapperResponse parseGetTimeStampAttendence(Context context, NetComWrapperResponse response, InputStream stream) {
        // All fields are read, into an ArrayList.
        return parse(response, stream, root -> {
            ArrayList<TimeStampAttendence> stamps = new ArrayList<>();
            for (Element e : elements(root, "TimeStampAttendence")) {
                TimeStampAttendence stamp = new TimeStampAttendence();
                stamp.mTime = text(e, "Time");
                stamp.mName = text(e, "Name");
                stamp.mType = text(e, "Type");
                stamp.mTTN = text(e, "TTN");
                stamp.mIsMissing = bool(e, "IsMissing");
                stamp.mStart = text(e, "Start");
                stamps.add(stamp);
            }
            return stamps;
        });
    }

    public NetComResponse parseGetUserDelegateHistory(Context context, NetComResponse response, SoapPrimitive soap) {
        // The three dates become Date objects through DateUtil, while the user names stay text.
        return parse(response, soap, root -> {
            ArrayList<DelegateHistoryRow> rows = new ArrayList<>();
            for (Element e : elements(root, "DelegateHistoryRow")) {
                DelegateHistoryRow row = new DelegateHistoryRow();
                row.mHeadId = integer(e, "HeadId");
                row.mFromUser = text(e, "FromUser");
                row.mToUser = text(e, "ToUser");
                row.mByUser = text(e, "ByUser");
                row.mDateFrom = DateUtil.parseDateStringToDate(context, text(e, "DateFrom"));
                row.mDateTo = DateUtil.parseDateStringToDate(context, text(e, "DateTo"));
                row.mDateCreated = DateUtil.parseDateStringToDate(context, text(e, "DateCreated"));
                row.mAttestRole = text(e, "AttestRole");
                row.mIsDeleted = bool(e, "IsDeleted");
                row.mIsSingleInBatch = bool(e, "IsSingleInBatch");
                row.mShowDelete = bool(e, "ShowDelete");
                rows.add(row);
            }
            return rows;
        });
    }

    // ---------------------------------------------------------------- customers and orders

    public NetComResponse parseGetVatTypes(NetComResponse response, SoapPrimitive soap) {
        // Ids stay text.
        return parse(response, soap, root -> {
            Vector<VatType> types = new Vector<>();
            for (Element e : elements(root, "VatType")) {
                VatType type = new VatType();
                type.mVatTypeId = text(e, "VatTypeId");
                type.mVatTypeName = text(e, "VatTypeName");
                types.add(type);
            }
            return types;
        });
    }

    /**
     * Ids stay text.
     */
    public NetComResponse parseGetWholeSellers(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            Vector<WholeSeller> sellers = new Vector<>();
            for (Element e : elements(root, "WholeSeller")) {
                WholeSeller seller = new WholeSeller();
                seller.mWholeSellerId = text(e, "WholeSellerId");
                seller.mWholeSellerName = text(e, "WholeSellerName");
                sellers.add(seller);
            }
            return sellers;
        });
    }

    // ---------------------------------------------------------------- information

    public NetComResponse parseInformations(Context context, NetComResponse response, SoapPrimitive soap) {
        // Type and Severity are integers; the dates stay text.
        return parse(response, soap, root -> {
            ArrayList<Information> informations = new ArrayList<>();
            for (Element e : elements(root, "Information")) {
                Information information = new Information();
                information.mId = integer(e, "Id");
                information.mType = integer(e, "Type");
                information.mDate = text(e, "Date");
                information.mSeverity = integer(e, "Severity");
                information.mTitle = text(e, "Title");
                information.mShortText = text(e, "ShortText");
                information.mText = text(e, "Text");
                information.mFolder = text(e, "Folder");
                information.mReadDate = text(e, "ReadDate");
                information.mAnswerDate = text(e, "AnswerDate");
                information.mNeedsConfirmation = bool(e, "NeedsConfirmation");
                informations.add(information);
            }
            return informations;
        });
    }

    // ---------------------------------------------------------------- supplier invoices

    public NetComResponse parseInvOrderRows(NetComResponse response, SoapPrimitive soap) {
        // Ids are integers and numbers stay text.
        return parse(response, soap, root -> {
            ArrayList<InvOrderRow> rows = new ArrayList<>();
            for (Element e : elements(root, "InvOrderRow")) {
                InvOrderRow row = new InvOrderRow();
                row.mOrderId = integer(e, "OrderId");
                row.mOrderNumber = text(e, "OrderNumber");
                row.mCustomerName = text(e, "CustomerName");
                row.mProjectId = integer(e, "ProjectId");
                row.mProjectNumber = text(e, "ProjectNumber");
                row.mProjectName = text(e, "ProjectName");
                rows.add(row);
            }
            return rows;
        });
    }

    // ---------------------------------------------------------------- login

    public NetComResponse parseLogin(NetComResponse response, SoapPrimitive soap) {
        // User is built positionally from the root, and EIM and Url are set after it; the argument
        // order must follow User's constructor.
        return parse(response, soap, root -> {
            User user = new User(integer(root, "UserId"), integer(root, "RoleId"), integer(root, "CompanyId"),
                    text(root, "PNId"), bool(root, "ChangePWD"), integer(root, "UAH"), text(root, "AHSV"));
            user.mEIM = text(root, "EIM");
            user.mUrl = text(root, "Url");
            return user;
        });
    }

    public NetComResponse parseLogout(NetComResponse response, SoapPrimitive soap) {
        // A logout answers only success or failure.
        return parse(response, soap, root -> null);
    }

    // ---------------------------------------------------------------- mail

    public NetComResponse parseMarkMailAsRead(NetComResponse response, SoapPrimitive soap) {
        // A success or failure reply; the outcome is in mResponse.
        return parse(response, soap, root -> null);
    }

    // ---------------------------------------------------------------- attest and my time

    /** A text reply: its Value. */
    public NetComResponse parseMessage(NetComResponse response, SoapPrimitive soap) {
        // The text of Value, "" when missing.
        return parse(response, soap, root -> text(root, "Value"));
    }

    public NetComResponse parseMyTimeOverview(NetComResponse response, SoapPrimitive soap) {
        // The totals stay text; the counters are integers, 0 when missing.
        return parse(response, soap, root -> {
            MyTimeOverview overview = new MyTimeOverview();
            overview.mPresenceInsideScheduleTime = text(root, "PresenceInsideScheduleTime");
            overview.mPresenceOutsideScheduleTime = text(root, "PresenceOutsideScheduleTime");
            overview.mAbsenceTime = text(root, "AbsenceTime");
            overview.mStandbyTime = text(root, "StandbyTime");
            overview.mTotalExpenseRows = integer(root, "TotalExpenseRows");
            overview.mIsPeriodAttest = bool(root, "IsPeriodAttest");
            overview.mShowMarkDoneButton = bool(root, "ShowMarkDoneButton");
            overview.mAbsenceRequestsCount = integer(root, "AbsenceRequestsCount");
            // Messages come from PeriodMessages; without that element the list stays as
            // MyTimeOverview built it.
            for (Element e : listItems(root, "PeriodMessages", "PeriodMessage")) {
                MyTimeOverview.PeriodMessage message = overview.new PeriodMessage();
                message.mIsWarn = bool(e, "IsWarn");
                message.mColor = text(e, "Color");
                message.mMessage = text(e, "Message");
                overview.mPeriodMessages.add(message);
            }
            // names[i] and lists.get(i) must stay in step. Example: i = 2 reads the PADAT items
            // into mPADAT. List.of throws on a null element, so all five lists must already exist,
            // or the reply fails.
            String[] names = {"PADPIST", "PADPOST", "PADAT", "PADST", "PADEXPENSES"};
            List<ArrayList<MyTimeOverview.PresenceAbsenceDetails>> lists = List.of(
                    overview.mPADPIST, overview.mPADPOST, overview.mPADAT, overview.mPADST, overview.mPADEXPENSES);
            for (int i = 0; i < names.length; i++) {
                for (Element e : listItems(root, names[i], "PresenceAbsenceDetails")) {
                    MyTimeOverview.PresenceAbsenceDetails details = overview.new PresenceAbsenceDetails();
                    details.mId = text(e, "Id");
                    details.mValue = text(e, "Value");
                    // Each detail is added to the overview's own list for that kind.
                    lists.get(i).add(details);
                }
            }
            return overview;
        });
    }

    // ---------------------------------------------------------------- schedule

    public NetComResponse parseOtherShiftNewAdmin(Context context, NetComResponse response, SoapPrimitive soap) {
        // Fills the same ScheduleDay fields as scheduleDay, written out in full; keep the two in
        // step when the layout changes.
        return parse(response, soap, root -> {
            ArrayList<ScheduleDay> days = new ArrayList<>();
            for (Element e : elements(root, "ScheduleDay")) {
                ScheduleDay day = new ScheduleDay();
                day.mId = integer(e, "Id");
                day.mActualDate = text(e, "ActualDate");
                day.mEmpId = text(e, "EmpId");
                day.mLink = text(e, "Link");
                day.mTime = text(e, "Time");
                day.mSTN = text(e, "STN");
                day.mSTC = text(e, "STC");
                day.mIsAbsence = bool(e, "IsAbsence");
                day.mIsBreak = bool(e, "IsBreak");
                day.mITB = text(e, "ITB");
                day.mIUW = integer(e, "IUW");
                day.mIW = bool(e, "IW");
                day.mAvailableShift = bool(e, "AvailableShift");
                day.mOrderId = integer(e, "OrderId");
                day.mQC = integer(e, "QC");
                day.mDesc = text(e, "Desc");
                day.mHasShiftRequest = bool(e, "HasShiftRequest");
                day.mHasShiftRequestAnswer = bool(e, "HasShiftRequestAnswer");
                day.mIsLended = bool(e, "IsLended");
                day.mIsOnDuty = bool(e, "IsOnDuty");
                day.mSwapShiftInitiatorId = integer(e, "SwapShiftInitiatorId");
                day.mSwapShiftReceiverId = integer(e, "SwapShiftReceiverId");
                days.add(day);
            }
            return days;
        });
    }

    // ---------------------------------------------------------------- orders

    public NetComResponse parsePreCreateOrder(NetComResponse response, SoapPrimitive soap) {
        // Two flags from the root.
        return parse(response, soap, root -> {
            PreCreateOrder order = new PreCreateOrder();
            order.mAddTemplate = bool(root, "AddTemplate");
            order.mAddProject = bool(root, "AddProject");
            return order;
        });
    }

    /**
     * Same fields as parseGetProjectsBySearch, but returned as an ArrayList.
     */
    public NetComResponse parseProjects(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            ArrayList<Project> projects = new ArrayList<>();
            for (Element e : elements(root, "Project")) {
                Project project = new Project();
                project.mProjectId = integer(e, "ProjectId");
                project.mNr = text(e, "Nr");
                project.mName = text(e, "Name");
                projects.add(project);
            }
            return projects;
        });
    }

    // ---------------------------------------------------------------- mail

    public NetComResponse parseReceivers(NetComResponse response, SoapPrimitive soap) {
        // Type is an integer, 0 when missing.
        return parse(response, soap, root -> {
            Vector<Receiver> receivers = new Vector<>();
            for (Element e : elements(root, "Receiver")) {
                Receiver receiver = new Receiver();
                receiver.mId = integer(e, "Id");
                receiver.mType = integer(e, "Type");
                receiver.mName = text(e, "Name");
                receivers.add(receiver);
            }
            return receivers;
        });
    }

    // ---------------------------------------------------------------- requests

    /** Interest and absence requests; CauseId and ECId are read by RequestAbsenceActivity (GetAbsenceRequest). */
    public NetComResponse parseRequests(Context context, NetComResponse response, SoapPrimitive soap) {
        // Available gives RVAvailabilityTimesAdapter its label, and DateFrom and DateTo are the
        // raw texts that the adapter hands to DateUtil.
        return parse(response, soap, root -> {
            Vector<Request> requests = new Vector<>();
            for (Element e : elements(root, "Request")) {
                Request request = new Request();
                request.mId = integer(e, "Id");
                request.mCauseId = integer(e, "CauseId");
                request.mECId = integer(e, "ECId");
                request.mCause = text(e, "Cause");
                request.mDateFrom = text(e, "DateFrom");
                request.mDateTo = text(e, "DateTo");
                request.mNote = text(e, "Note");
                request.mStatus = text(e, "Status");
                request.mReadOnly = bool(e, "ReadOnly");
                request.mAvailable = bool(e, "Available");
                requests.add(request);
            }
            return requests;
        });
    }

    // ---------------------------------------------------------------- saves

    /** The server's confirmation text: its Value. */
    public NetComResponse parseSaveAbsenceAnnouncement(NetComResponse response, SoapPrimitive soap) {
        // The confirmation text is "" when the reply has no Value.
        return parse(response, soap, root -> text(root, "Value"));
    }

    public NetComWrapperResponse parseSaveAbsencePlanningAdmin(NetComWrapperResponse response, InputStream stream) {
        // No object; the outcome is in mResponse and a failure's text in mErrorMessage.
        return parse(response, stream, root -> null);
    }

    public NetComWrapperResponse parseSaveAbsencePlanningEmployee(NetComWrapperResponse response, InputStream stream) {
        return parse(response, stream, root -> null);
    }

    public NetComResponse parseSaveAbsenceRequest(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveAbsenceRequestPlanningAdmin(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveAttestWorkFlowAnswer(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveCheckListAnswers(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** The customer's id (Integer). */
    public NetComResponse parseSaveCustomer(NetComResponse response, SoapPrimitive soap) {
        // A boxed Integer, 0 when the reply has no Id.
        return parse(response, soap, root -> integer(root, "Id"));
    }

    public NetComResponse parseSaveEmployeeDetails(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveEmployeeUserSettings(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** The expense's id (Integer). */
    public NetComResponse parseSaveExpense(NetComResponse response, SoapPrimitive soap) {
        // A boxed Integer, 0 when the reply has no Id.
        return parse(response, soap, root -> integer(root, "Id"));
    }

    public NetComResponse parseSaveHouseholdDeduction(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveInterestRequest(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveMapLocation(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** The order's id (Integer). */
    public NetComResponse parseSaveOrder(NetComResponse response, SoapPrimitive soap) {
        // A boxed Integer, 0 when the reply has no Id.
        return parse(response, soap, root -> integer(root, "Id"));
    }

    public NetComResponse parseSaveOrderRow(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveOrderUsers(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSaveOrderWorkDescription(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSavePlanningData(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /**
     * A SaveProjectTimeBlock; one with a ValidationMessage is a refused save, so the response is
     * FAILURE and still carries the object (the screen shows the message and the blocks).
     */
    public NetComResponse parseSaveProjectTimeBlock(NetComResponse response, SoapPrimitive soap) {
        // The return value is not needed, since parse fills this same response in place.
        parse(response, soap, root -> {
            SaveProjectTimeBlock block = new SaveProjectTimeBlock();
            block.mValidationMessage = text(root, "ValidationMessage");
            // The blocks are read whether or not there is a ValidationMessage, so a refused save
            // still lists them.
            for (Element e : listItems(root, "SaveTimeBlocks", "SaveTimeBlock")) {
                SaveProjectTimeBlock.SaveTimeBlock row = block.new SaveTimeBlock();
                row.mTime = text(e, "Time");
                row.mOrder = text(e, "Order");
                row.mCause = text(e, "Cause");
                block.mSaveTimeBlocks.add(row);
            }
            return block;
        });
        // The instanceof test is false when no block was read, such as after a failure document. A
        // non-empty ValidationMessage turns SUCCESS into FAILURE and keeps the object; an empty
        // one leaves SUCCESS.
        if (response.mResponseObject instanceof SaveProjectTimeBlock
                && !((SaveProjectTimeBlock) response.mResponseObject).mValidationMessage.isEmpty())
            response.mResponse = NetComResponse.NetComEnum.FAILURE;
        return response;
    }

    public NetComResponse parseSaveProjectTimeBlockValidation(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            SaveProjectTimeBlockValidation validation = new SaveProjectTimeBlockValidation();
            validation.mValidationError = bool(root, "ValidationError");
            validation.mValidationInfo = bool(root, "ValidationInfo");
            validation.mValidationErrorMessage = text(root, "ValidationErrorMessage");
            validation.mValidationInfoMessage = text(root, "ValidationInfoMessage");
            // The holder exists only because SaveTimeBlock is an inner class that needs an
            // enclosing instance; the rows go to the validation's own list, not to the holder.
            SaveProjectTimeBlock holder = new SaveProjectTimeBlock();
            for (Element e : listItems(root, "SaveTimeBlocks", "SaveTimeBlock")) {
                SaveProjectTimeBlock.SaveTimeBlock row = holder.new SaveTimeBlock();
                row.mTime = text(e, "Time");
                row.mOrder = text(e, "Order");
                row.mCause = text(e, "Cause");
                validation.mSaveTimeBlocks.add(row);
            }
            return validation;
        });
    }

    public NetComWrapperResponse parseSaveShiftsAdmin(NetComWrapperResponse response, InputStream stream) {
        // No object; the outcome is in mResponse.
        return parse(response, stream, root -> null);
    }

    public NetComResponse parseSaveTimeRow(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    // ---------------------------------------------------------------- searches

    public NetComResponse parseSearchCustomers(NetComResponse response, SoapPrimitive soap) {
        // CustomerId and Name only.
        return parse(response, soap, root -> {
            Vector<Customer> customers = new Vector<>();
            for (Element e : elements(root, "Customer")) {
                Customer customer = new Customer();
                customer.mCustomerId = integer(e, "CustomerId");
                customer.mName = text(e, "Name");
                customers.add(customer);
            }
            return customers;
        });
    }

    /**
     * CustomerPrice is a decimal, and the other fields are ids or text.
     */
    public NetComResponse parseSearchExternalProductPrices(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            Vector<SysProductPrice> prices = new Vector<>();
            for (Element e : elements(root, "SysProductPrice")) {
                SysProductPrice price = new SysProductPrice();
                price.mSysProductId = integer(e, "SysProductId");
                price.mWholesellerId = integer(e, "WholesellerId");
                price.mWholeseller = text(e, "Wholeseller");
                price.mCustomerPrice = decimal(e, "CustomerPrice");
                price.mPurchaseUnit = text(e, "PurchaseUnit");
                prices.add(price);
            }
            return prices;
        });
    }

    public NetComResponse parseSearchExternalProductPricesDemo(NetComResponse response, SoapPrimitive soap) {
        // The demo operation replies in the same layout, so it reuses the real reader.
        return parseSearchExternalProductPrices(response, soap);
    }

    public NetComResponse parseSearchExternalProducts(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> {
            Vector<SysProduct> products = new Vector<>();
            for (Element e : elements(root, "SysProduct")) {
                SysProduct product = new SysProduct();
                product.mSysProductId = integer(e, "SysProductId");
                product.mProductNr = text(e, "ProductNr");
                product.mName = text(e, "Name");
                product.mUrl = text(e, "Url");
                products.add(product);
            }
            return products;
        });
    }

    public NetComResponse parseSearchExternalProductsDemo(NetComResponse response, SoapPrimitive soap) {
        // Same reuse as the demo price search.
        return parseSearchExternalProducts(response, soap);
    }

    public NetComResponse parseSearchProducts(NetComResponse response, SoapPrimitive soap) {
        // Price is a decimal; IsImported is false when missing.
        return parse(response, soap, root -> {
            Vector<Product> products = new Vector<>();
            for (Element e : elements(root, "Product")) {
                Product product = new Product();
                product.mProductId = integer(e, "ProductId");
                product.mProductNr = text(e, "ProductNr");
                product.mName = text(e, "Name");
                product.mPrice = decimal(e, "Price");
                product.mUnit = text(e, "Unit");
                product.mUrl = text(e, "Url");
                product.isImported = bool(e, "IsImported");
                products.add(product);
            }
            return products;
        });
    }

    public NetComResponse parseSearchTargetUserForDelegation(NetComResponse response, SoapPrimitive soap) {
        // The roles come from the UserAttestRoles list, and a missing list gives none; the
        // UserDelegate's second argument is always "" here.
        return parse(response, soap, root -> {
            ArrayList<UserAttestRole> roles = new ArrayList<>();
            for (Element e : listItems(root, "UserAttestRoles", "UserAttestRole"))
                roles.add(new UserAttestRole(integer(e, "AttestRoleUserId"), text(e, "Name")));
            return new UserDelegate(integer(root, "UserId"), "", text(root, "Name"), roles);
        });
    }

    // ---------------------------------------------------------------- sends and sets

    public NetComResponse parseSendMail(NetComResponse response, SoapPrimitive soap) {
        // No object; the outcome is in mResponse.
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSendNeedsConfirmationAnswer(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComWrapperResponse parseSendShiftRequest(NetComWrapperResponse response, InputStream stream) {
        // Wrapper form; a failure's text goes to mErrorMessage.
        return parse(response, stream, root -> null);
    }

    public NetComResponse parseSetOrderReady(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSetOrderRowsAsReady(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    /** The worker's ready state as an Integer in Value: 1 ready, else not ready. */
    public NetComResponse parseSetOrderUserIsReady(NetComResponse response, SoapPrimitive soap) {
        // A boxed Integer, and 0 when the reply has no Value.
        return parse(response, soap, root -> integer(root, "Value"));
    }

    public NetComResponse parseSetShiftAsUnWanted(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    public NetComResponse parseSetShiftAsWanted(NetComResponse response, SoapPrimitive soap) {
        return parse(response, soap, root -> null);
    }

    // ---------------------------------------------------------------- start and time stamps

    /** No screen reads it yet (SplashScreenActivity is missing): every field. */
    public NetComWrapperResponse parseStartup(NetComWrapperResponse response, InputStream stream) {
        // Success is an integer here, unlike the flag of the same name in the other replies.
        return parse(response, stream, root -> {
            Startup startup = new Startup();
            startup.mSuccess = integer(root, "Success");
            startup.mUrl = text(root, "Url");
            startup.mPNId = text(root, "PNId");
            startup.mUAH = integer(root, "UAH");
            startup.mAHSV = text(root, "AHSV");
            return startup;
        });
    }

    public NetComResponse parseTimeStampTerminals(NetComResponse response, SoapPrimitive soap) {
        // Both fields are text.
        return parse(response, soap, root -> {
            ArrayList<StampTerminal> terminals = new ArrayList<>();
            for (Element e : elements(root, "StampTerminal")) {
                StampTerminal terminal = new StampTerminal();
                terminal.mTerminalName = text(e, "TerminalName");
                terminal.mTerminalUrlStr = text(e, "TerminalUrlStr");
                terminals.add(terminal);
            }
            return terminals;
        });
    }

    // ---------------------------------------------------------------- validations and values

    /** No screen reads it yet (RequestAbsenceActivity is missing): a ValidateAbsence. */
    public NetComResponse parseValidateAbsenceRequestPolicy(NetComResponse response, SoapPrimitive soap) {
        // Positional constructor. This reply's element is OkButton, while messageBox reads
        // OKButton; the tag match is case-sensitive, so the two names are not interchangeable.
        return parse(response, soap, root -> new ValidateAbsence(bool(root, "Success"), bool(root, "CanOverride"),
                bool(root, "OkButton"), bool(root, "CancelButton"), text(root, "Title"), text(root, "Message")));
    }

    /** Whether the server accepts the company and role: a Boolean in Value. */
    public NetComResponse parseValidateUserCompanyRole(NetComResponse response, SoapPrimitive soap) {
        // A boxed Boolean; a missing Value gives false.
        return parse(response, soap, root -> bool(root, "Value"));
    }

    public NetComResponse parseValueResult(NetComResponse response, SoapPrimitive soap) {
        // Only DecimalValue is read; a comma decimal fails the reply.
        return parse(response, soap, root -> {
            ValueResult result = new ValueResult();
            result.mDecimalValue = decimal(root, "DecimalValue");
            return result;
        });
    }

    // ---------------------------------------------------------------- mail

    public NetComResponse parseXEMail(Context context, NetComResponse response, SoapPrimitive soap) {
        // The answer and forward dates become Date objects through DateUtil; Date, Read and
        // FirstTextRow stay text.
        return parse(response, soap, root -> {
            Vector<XEMail> mails = new Vector<>();
            for (Element e : elements(root, "XEMail")) {
                XEMail mail = new XEMail();
                mail.mId = integer(e, "Id");
                mail.mSender = text(e, "Sender");
                mail.mReceivers = text(e, "Receivers");
                mail.mSubject = text(e, "Subject");
                mail.mDate = text(e, "Date");
                mail.mRead = text(e, "Read");
                mail.mFirstTextRow = text(e, "FirstTextRow");
                mail.mAnswerDate = DateUtil.parseDateStringToDate(context, text(e, "AnswerDate"));
                mail.mForwardDate = DateUtil.parseDateStringToDate(context, text(e, "ForwardDate"));
                mail.mAtts = bool(e, "Atts");
                mail.mNeedConfirmation = bool(e, "NeedConfirmation");
                mail.mIsConfirmed = bool(e, "IsConfirmed");
                mails.add(mail);
            }
            return mails;
        });
    }
}

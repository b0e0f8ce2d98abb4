/*
 * Keeps an opened-page flag, a data-updated flag and one Information item in a single lazily
 * created shared instance. setInformation parses a JSON string and builds the item field by field.
 * It stores the item only when every field reads and the id is positive; otherwise it stores null.
 */
package se.peldalor.android.objects;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class DataFlutter {

    private static DataFlutter sharedInstance;
    private boolean mOpenedFlutterPage = false;
    private boolean mDataUpdated = false;
    private Information mInformation = null;

    private DataFlutter() {

    }

    /**
     * Returns an object only for a non-empty String holding a JSON object. Any other type, an
     * empty string, bad JSON, or a JSON array or primitive gives null.
     */
    private static JsonObject jsonStrToJsonElement(Object json) {
        JsonObject jsonElement;
        try {
            if (json instanceof String) {
                String jsonString = (String) json;
                if (!TextUtils.isEmpty(jsonString)) {
                    JsonElement element = JsonParser.parseString(jsonString);
                    jsonElement = element.getAsJsonObject();
                } else
                    jsonElement = null;
            } else
                jsonElement = null;
        } catch (Exception e) {
            jsonElement = null;
        }
        return jsonElement;
    }
    
    public static DataFlutter getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new DataFlutter();
        }
        return sharedInstance;
    }   

    public boolean getDataUpdated() {
        return mDataUpdated;
    }

    public void setDataUpdated(boolean updated) {
        mDataUpdated = updated;
    }

    public Information getInformation() {
        return mInformation;
    }

    /**
     * Accepts any Object; only a String reaches the parser, and any other value leaves
     * mInformation null.
     */
    public void setInformation(Object information) {
        try {

            JsonObject jsonObject = jsonStrToJsonElement(information);
            if (jsonObject == null) {
                mInformation = null;
            }

            Information infoObj = new Information();
            // Each read throws if its key is missing or null or has the wrong type. The catch then
            // sets mInformation to null, so one bad field rejects the whole item; a null result
            // from the parser ends the same way.
            infoObj.mId = jsonObject.get("id").getAsInt();
            infoObj.mType = jsonObject.get("type").getAsInt();
            infoObj.mDate = jsonObject.get("date").getAsString();
            infoObj.mSeverity = jsonObject.get("severity").getAsInt();
            infoObj.mTitle = jsonObject.get("title").getAsString();
            infoObj.mShortText = jsonObject.get("shortText").getAsString();
            infoObj.mFolder = jsonObject.get("folder").getAsString();
            infoObj.mText = jsonObject.get("text").getAsString();
            infoObj.mReadDate = jsonObject.get("readDate").getAsString();
            infoObj.mAnswerDate = jsonObject.get("answerDate").getAsString();
            infoObj.mNeedsConfirmation = jsonObject.get("needsConfirmation").getAsBoolean();

            // An id of 0 or below counts as no item; for example, id 0 stores null.
            if (infoObj.mId > 0)
                mInformation = infoObj;
            else
                mInformation = null;

        } catch (Exception e) {
            mInformation = null;
        }
    }

    public boolean getOpenedFlutterPage() {
        return mOpenedFlutterPage;
    }

    public void setOpenedFlutterPage(boolean opened) {
        mOpenedFlutterPage = opened;
    }
}

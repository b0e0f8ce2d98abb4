/*
 * Holds the signed-in user's ids and account settings and persists them in the private shared
 * preferences file named by mPrefsName. save writes seven fields and commits. load reads the same
 * keys back, with defaults that match the no-argument constructor. delete resets every field and
 * saves, so a later load returns false. save does not write mEIM and mUrl, and load resets them to
 * empty.
 */
package se.peldalor.android.objects;

import android.content.Context;
import android.content.SharedPreferences;

public class User {
	
	public User(int userId,int roleId,int companyId,String pnId,boolean changePWD,int uah,String ahsv) {
		mCompanyId=companyId;	mRoleId=roleId;mUserId=userId;mPNId=pnId;mChangePWD=changePWD;
		// mEIM and mUrl are not constructor arguments and start empty.
		mEIM="";mUrl="";mUAH=uah;mAHSV=ahsv;
	}
	
	public User() {
		mCompanyId=-1;mRoleId=-1;mUserId=-1;mPNId="";mChangePWD=false;
		mEIM="";mUrl="";mUAH=0;mAHSV="";
	}

	public boolean save(Context context) {
		boolean result=false;
		try {
			SharedPreferences sh=context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sh.edit();
			editor.putInt("CompanyId",mCompanyId);
			editor.putInt("RoleId",mRoleId);
			editor.putInt("UserId",mUserId);
			editor.putString("PNId",mPNId);
			editor.putBoolean("ChangePWD", mChangePWD);
			editor.putInt("UAH",mUAH);
			editor.putString("AHSV",mAHSV);
			// commit writes synchronously, and its own return value is not read; result becomes
			// true once the call returns without throwing.
			editor.commit();
			result=true;
		} catch (Exception e){}
		return result;
	}
	
	public boolean load(Context context) {
		boolean result=false;
		try {
			SharedPreferences sh=context.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
			mCompanyId=sh.getInt("CompanyId",-1);
			mRoleId=sh.getInt("RoleId",-1);
			mUserId=sh.getInt("UserId",-1);
			mPNId=sh.getString("PNId","");
			mChangePWD=sh.getBoolean("ChangePWD",false);
			mUAH=sh.getInt("UAH", 0);
			mAHSV=sh.getString("AHSV", "");
			mEIM="";mUrl="";
			// Returns true only when all three ids are stored as something other than -1, and a
			// missing key reads as -1.
			if(mCompanyId!=-1&&mRoleId!=-1&&mUserId!=-1)
				result=true;
		} catch (Exception e){}
		return result;
	}
	
	public boolean delete(Context context) {
		mCompanyId=-1;	mRoleId=-1;mUserId=-1;mPNId="";mChangePWD=false;
		mEIM="";mUrl="";mUAH=0;mAHSV="";
		// Saving the reset values overwrites the stored user rather than removing the keys.
		return save(context);
	}
	
	/**
	 * Every User shares this one file name, so only one user is stored at a time.
	 */
	private String mPrefsName = "User";
	public int mCompanyId;
	public int mRoleId;
	public int mUserId;
	public String mPNId;
	public boolean mChangePWD;
	public String mEIM;
	public String mUrl;	
	public int mUAH;
	public String mAHSV;
}

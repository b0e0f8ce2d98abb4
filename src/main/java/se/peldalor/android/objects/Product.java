/*
 * Holds one product's name, price, ids, link, unit, image and imported flag, and flattens it into
 * an Android Parcel and back. The Parcel constructor and writeToParcel must handle the fields in
 * the same order. CREATOR is the factory the platform and ProductList use to rebuild instances
 * from a Parcel.
 */
package se.peldalor.android.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class Product implements Parcelable
{
	public String mName;
	public double mPrice;
	public int mProductId;
	public String mProductNr;
	public String mUrl;
	public String mUnit;
	public boolean isImported;
	
	public Drawable mImage;
	
	/**
	 * A new product marks price and id with -1 and all text fields with empty strings to show they
	 * are unset.
	 */
	public Product(){
		mName = "";
		mPrice = -1;
		mProductId = -1;
		mProductNr = "";
		mUrl = "";
		mUnit = "";
		mImage = null;
		isImported = false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: name, price, id, number, url,
	 * unit, image bitmap, then the imported flag. Changing one side without the other misaligns
	 * every later field.
	 */
	public Product(Parcel in){
		mName = in.readString();
		mPrice = in.readDouble();
		mProductId = in.readInt();
		mProductNr = in.readString();
		mUrl = in.readString();
		mUnit = in.readString();
		mImage = null;
		
		// The image travels as its Bitmap; a null written by writeToParcel reads back as null and
		// leaves mImage null.
		Bitmap tmplBxBM = (Bitmap) in.readParcelable(getClass().getClassLoader());
		if (tmplBxBM != null) mImage = new BitmapDrawable(tmplBxBM);
		
		// The flag is stored as an int, 1 for true and 0 for false, so any non-zero value reads
		// back as true.
		isImported = (in.readInt() != 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mName);
		dest.writeDouble(mPrice);
		dest.writeInt(mProductId);
		dest.writeString(mProductNr);
		dest.writeString(mUrl);
		dest.writeString(mUnit);
		
		// mImage must be a BitmapDrawable, since it is cast to one to get its Bitmap; a null image
		// writes a null parcelable.
		dest.writeParcelable(mImage != null ? ((BitmapDrawable) mImage).getBitmap() : null, flags);
		
		dest.writeInt(isImported ? 1 : 0);
	}

	public String getmName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public double getmPrice() {
		return mPrice;
	}

	public void setmPrice(double mPrice) {
		this.mPrice = mPrice;
	}

	public int getmProductId() {
		return mProductId;
	}

	public void setmProductId(int mProductId) {
		this.mProductId = mProductId;
	}

	public String getmProductNr() {
		return mProductNr;
	}

	public void setmProductNr(String mProductNr) {
		this.mProductNr = mProductNr;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	
	public Drawable getmImage() {
		return mImage;
	}

	public void setmImage(Drawable mImage) {
		this.mImage = mImage;
	}

	public String getmUnit() {
		return mUnit;
	}

	public void setmUnit(String mUnit) {
		this.mUnit = mUnit;
	}

	public static final Parcelable.Creator<Product> CREATOR
	= new Parcelable.Creator<Product>() {
	    public Product createFromParcel(Parcel in) {
	        return new Product(in);
	    }

	    public Product[] newArray(int size) {
	        return new Product[size];
	    }
	};
}

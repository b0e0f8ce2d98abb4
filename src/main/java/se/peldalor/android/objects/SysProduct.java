/*
 * Holds one product's name, number, id, URL and optional image, and moves it between components
 * through a Parcel. writeToParcel writes the four plain fields and then the image as a Bitmap, and
 * readFromParcel reads them back in that same order, so the two methods must always be changed
 * together.
 */
package se.peldalor.android.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class SysProduct implements Parcelable {
	
	public SysProduct() {		
		// -1 and empty strings mark a product not yet filled in, and it has no image until one is
		// assigned.
		mName=""; mProductNr="";mSysProductId=-1;mUrl="";mImage=null;
	}

	public SysProduct(Parcel parcel) {
		readFromParcel(parcel);
	}

	private void readFromParcel(Parcel parcel) {
		this.mName=parcel.readString();
		this.mProductNr=parcel.readString();
		this.mSysProductId=parcel.readInt();
		this.mUrl=parcel.readString();
		mImage=null;
		// The image travels as a Bitmap, and a null Bitmap written by writeToParcel leaves mImage
		// null here.
		Bitmap bimage=(Bitmap)parcel.readParcelable(getClass().getClassLoader());
		if(bimage!=null) {
			mImage=new BitmapDrawable(bimage);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mName);
		dest.writeString(this.mProductNr);
		dest.writeInt(this.mSysProductId);
		dest.writeString(this.mUrl);
		Bitmap bimage=null;
		if(mImage!=null) {
			// Precondition: mImage must be a BitmapDrawable, or this cast throws
			// ClassCastException.
			bimage=((BitmapDrawable) mImage).getBitmap();
		}
		dest.writeParcelable(bimage, flags);
	}
	
	public static final Parcelable.Creator<SysProduct> CREATOR = new Parcelable.Creator<SysProduct>() {  
		@Override  
        public SysProduct createFromParcel(Parcel parcel) {  
            return new SysProduct(parcel);  
        }  
  
        @Override  
        public SysProduct[] newArray(int size) {  
            // Math.max turns a negative size into an empty array instead of an exception.
            return new SysProduct[Math.max(size, 0)];  
        }  
    };  
    
	public String mName;
	public String mProductNr;
	public int mSysProductId;
	public String mUrl;
	public Drawable mImage;	
}

/*
 * Wraps a Vector of SysProduct so the whole list can be passed through a Parcel. writeToParcel
 * writes it as a typed list, and the Parcel constructor reads it back into a fresh Vector through
 * SysProduct.CREATOR, so each element is rebuilt by SysProduct's own parcel methods.
 */
package se.peldalor.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class SysProductList implements Parcelable {
	
	public SysProductList() {		
		sysProductList = new Vector<SysProduct>();
	}

	public SysProductList(Parcel parcel) {
		sysProductList = new Vector<SysProduct>(); 
		// readTypedList fills the Vector created just above, so that Vector must exist before this
		// call.
		parcel.readTypedList(sysProductList, SysProduct.CREATOR);		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override  
    public void writeToParcel(Parcel dest, int flags) {  
        dest.writeTypedList(sysProductList);  
    }  
	
	public static final Parcelable.Creator<SysProductList> CREATOR = new Parcelable.Creator<SysProductList>() {  
		@Override  
        public SysProductList createFromParcel(Parcel parcel) {  
            return new SysProductList(parcel);  
        }  
  
        @Override  
        public SysProductList[] newArray(int size) {  
            return new SysProductList[Math.max(size, 0)];  
        }  
    };  		
	
	public Vector<SysProduct> getSysProductList() {
		return sysProductList;
	}

	/**
	 * Stores the caller's Vector itself, so later changes the caller makes to it show up here.
	 */
	public void setSysProductList(Vector<SysProduct> sysProductList) {
		this.sysProductList = sysProductList;
	}

	Vector<SysProduct> sysProductList;
}

/*
 * Wraps a Vector of Product so a whole list can pass through a Parcel, with Product.CREATOR
 * rebuilding each element on the way back.
 */
package se.peldalor.android.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class ProductList implements Parcelable
{
	Vector<Product> products;

	public ProductList()
	{
		products = new Vector<Product>();
		products = new Vector<Product>();
	}
	
	public ProductList(Parcel in){
		products = new Vector<Product>();
		// readTypedList fills the new vector with products built by Product.CREATOR, mirroring
		// writeTypedList in writeToParcel.
		in.readTypedList(products, Product.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeTypedList(products);
	}
				
	public Vector<Product> getProducts() {
		return products;
	}

	/**
	 * Keeps the caller's vector itself, so later changes the caller makes to it show up here.
	 */
	public void setProducts(Vector<Product> products) {
		this.products = products;
	}

	public static final Parcelable.Creator<ProductList> CREATOR
	= new Parcelable.Creator<ProductList>() {
	    public ProductList createFromParcel(Parcel in) {
	        return new ProductList(in);
	    }

	    public ProductList[] newArray(int size) {
	        return new ProductList[size];
	    }
	};
}

/*
 * Serializable record of a product's stock at one stock location and shelf, with its quantity and
 * whether it is the default entry.
 */
package se.peldalor.android.objects;

import java.io.Serializable;

public class ProductStockInfo implements Serializable {
	public int mStockId;
	public String mStockName;
	public String mStockCode;
	public int mStockShelfId;
	public String mStockShelfCode;
	public String mStockShelfName;
	public int mQuantity;
	public boolean mDefault;

	public ProductStockInfo(
			int StockId, 
			String StockName, 
			String StockCode, 
			int StockShelfId, 
			String StockShelfCode, 
			String StockShelfName, 
			int Quantity,
			boolean Default) {
		this.mStockId = StockId;
		this.mStockName = StockName;
		this.mStockCode = StockCode;
		this.mStockShelfId = StockShelfId;
		this.mStockShelfCode = StockShelfCode;
		this.mStockShelfName = StockShelfName;
		this.mQuantity = Quantity;
		this.mDefault = Default;
	}

	/**
	 * Marks every id and the quantity with -1 and every text field with an empty string as unset.
	 */
	public ProductStockInfo() {
		this.mStockId = -1;
		this.mStockName = "";
		this.mStockCode = "";
		this.mStockShelfId = -1;
		this.mStockShelfCode = "";
		this.mStockShelfName = "";
		this.mQuantity = -1;
		this.mDefault = false;
	}

	/**
	 * Renders the stock name followed by the quantity in parentheses, for example "Main (5)"; a
	 * default-built instance gives " (-1)".
	 */
	public String toString() {
		return this.mStockName + " (" + this.mQuantity + ")";
	}
}

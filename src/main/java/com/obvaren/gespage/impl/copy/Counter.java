/*
 * Plain mutable holder for one copy counter, filled through setters and read through getters.
 * toString prints every field for the logs.
 */
package com.obvaren.gespage.impl.copy;

/**
 * A copy counter: a format ("A4", "SCAN", ...) and an ink ("bw", "colour", "any"), simplex or
 * duplex, with its access and price as given by the copy session, or one copy made on the device.
 */
public class Counter
{
	/**
	 * Defaults are no access, simplex and a price of 0, with format and ink null until set.
	 */
	private boolean access   = false;
	private boolean duplex   = false;
	/**
	 * Written by setDiscount but read only by toString.
	 */
	private float   discount = 0;
	private String  format   = null;
	private String  ink      = null;
	private float   price    = 0;

	public boolean isAccess()
	{
		return this.access;
	}

	public void setAccess(boolean access)
	{
		this.access = access;
	}

	public boolean isDuplex()
	{
		return this.duplex;
	}

	public void setDuplex(boolean duplex)
	{
		this.duplex = duplex;
	}

	public void setDiscount(float discount)
	{
		this.discount = discount;
	}

	public String getFormat()
	{
		return this.format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public String getInk()
	{
		return this.ink;
	}

	public void setInk(String ink)
	{
		this.ink = ink;
	}

	public float getPrice()
	{
		return this.price;
	}

	public void setPrice(float price)
	{
		this.price = price;
	}

	@Override
	public String toString()
	{
		// Example: format A4, ink bw, simplex, no access and zero price give Counter[format=A4,
		// ink=bw, duplex=false, access=false, price=0.0, discount=0.0].
		return "Counter[format=" + format + ", ink=" + ink + ", duplex=" + duplex + ", access=" + access
				+ ", price=" + price + ", discount=" + discount + "]";
	}
}

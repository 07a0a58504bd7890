/*
 * Holds the addresses and coordinates of one freight's start and end as the shipper fills the
 * publish guide. The constructor loads any saved values from ClassCache under the key "task_info",
 * and save() writes them back under the same key. Setters only change memory, so save() has to be
 * called for changes to survive.
 */
package com.elrotro.freight.shipper.activity.pubGuide;

import android.content.Context;

/**
 * The freight the shipper is putting together in the publish guide, kept on disk by ClassCache
 * field by field, so it has no static field.
 */
public class TaskInfo
{
	/**
	 * The application context, so a TaskInfo kept by long-lived objects does not hold on to the
	 * activity that created it.
	 */
	private Context mContext;
	
	private String fromAddress;
	/**
	 * Boxed Double, so a coordinate never chosen stays null rather than reading as 0.0.
	 */
	private Double fromLatitude;
	private Double fromLongitude;
	
	private String toAddress;
	private Double toLatitude;
	private Double toLongitude;
	
	public TaskInfo(Context context)
	{
		mContext = context.getApplicationContext();
		ClassCache.loadFromDisk(mContext, "task_info", this);
	}
	
	public void save()
	{
		ClassCache.saveToDisk(mContext, "task_info", this);
	}
	
	public String getFromAddress()
	{
		return fromAddress;
	}
	
	public void setFromAddress(String fromAddress)
	{
		this.fromAddress = fromAddress;
	}
	
	public Double getFromLatitude()
	{
		return fromLatitude;
	}
	
	public void setFromLatitude(Double fromLatitude)
	{
		this.fromLatitude = fromLatitude;
	}
	
	public Double getFromLongitude()
	{
		return fromLongitude;
	}
	
	public void setFromLongitude(Double fromLongitude)
	{
		this.fromLongitude = fromLongitude;
	}
	
	public String getToAddress()
	{
		return toAddress;
	}
	
	public void setToAddress(String toAddress)
	{
		this.toAddress = toAddress;
	}
	
	public Double getToLatitude()
	{
		return toLatitude;
	}
	
	public void setToLatitude(Double toLatitude)
	{
		this.toLatitude = toLatitude;
	}
	
	public Double getToLongitude()
	{
		return toLongitude;
	}
	
	public void setToLongitude(Double toLongitude)
	{
		this.toLongitude = toLongitude;
	}
}

package com.obvaren.gespage.impl.copy;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.constant.JSONReturnCode;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Copy
{
    private int 				numberOfPrintByGespage;
    private boolean             printByGespage;
	/**
	 * The simple class name is used as the log tag, e.g. "Copy" for
	 * com.obvaren.gespage.impl.copy.Copy.
	 */
	private String 				className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	
    private Map specificPriceCopyFormat                                     = null;
	private Map sessionCounter 												= null;
	/**
	 * The default is 20 seconds, and clean() restores the same value.
	 */
	private int 						   delay    		     		    = 20;
	private float 						   costCopy				 		    = 0;
	private int 			     		   copiesDone						= 0;
	private int 			     		   numberOfCopy						= 0;
    // Price that can be said is the Standard copy price based on all the price access given (exluding scan and fax)
    private float                          minCopyPrice                     = -1;
    private boolean                        isFreeScan           = false;
	private String						   counterToRemove					= "";
	private boolean						   copySessionOpened				= false;
	private int                            copySessionCode;

	public Copy()
	{
		//the maps are created here so they are never null when filled.
		specificPriceCopyFormat = new HashMap();
		sessionCounter = new HashMap();
		// Starting at OK lets setAccess grant access from the parsed counters unless another code
		// is set.
		copySessionCode = JSONReturnCode.OK.getValue();
	}


	/**
 	 * Displays the sizes of the specificPriceCopyFormat and the sessionCounter.
 	 * <p>
	 * @return A string with the two sizes of the Map
 	 */
	public String displaySize()
	{
		return "specificPriceCopyFormat size: "+ specificPriceCopyFormat.size()+" , sessionCounter size: "+sessionCounter.size();
	}

	/**
 	 * Gets the delay attribute.
 	 * <p>
	 * @return The delay attribute
 	 */
	public int getDelay()
	{
		return this.delay;
	}
	
	/**
 	 * Sets the delay attribute.
 	 * <p>
	 * @param delay The number of seconds.
 	 */
	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	/**
 	 * Gets the cost of the copies done during a session.
 	 * <p>
	 * @return The cost of the copies done during a session.
 	 */
	public float getCostCopy()
	{
		return this.costCopy;
	}

	/**
 	 * Sets the cost of the copies done during a session.
 	 * <p>
	 * @param costCopy The cost of the copies done during a session.
 	 */
	public void setCostCopy(float costCopy)
	{
		this.costCopy = costCopy;
	}

	/**
 	 * Gets copiesDone attribute.
 	 * <p>
	 * @return copiesDone attribute.
 	 */
	public int getCopiesDone()
	{
		return this.copiesDone;
	}
	/**
	 * Return the min copy price authorized (allow)
	 * @return A float containing the min copy price allowed
	 */
	public float getMinCopyPrice()
	{
		return this.minCopyPrice;
	}
	/**
	 * Sets the min copy price that can authorized
	 * @param price the min price authorized for the copies
	 */
	public void setMinCopyPrice(float price)
	{
		this.minCopyPrice = price;
	}
	
	/**
 	 * Gets copy session code
 	 * <p>
	 * @return copy session code
 	 */
	public int getCopySessionCode()
	{
		return this.copySessionCode;
	}
	/**
 	 * Sets copy session code returned by the CPS.
 	 * <p>
	 *@param copySessionCode Code returned by the CPS.
 	 */
	public void setCopySessionCode(int copySessionCode)
	{
		this.copySessionCode = copySessionCode;
	}
	

	/**
 	 * Sets copiesDone attribute.
 	 * <p>
	 * @param copiesDone
 	 */
	public void setCopiesDone(int copiesDone)
	{
		this.copiesDone = copiesDone;
	}
	
	/**
 	 * Gets numberOfPrintByGespage attribute.
 	 * <p>
	 * @return numberOfPrintByGespage attribute.
 	 */
	public int getNumberOfPrintByGespage() 
	{
		return this.numberOfPrintByGespage;
	}
	/**
 	 * Sets numberOfPrintByGespage attribute.
 	 * <p>
	 * @param numberOfPrintByGespage
 	 */
	public void setNumberOfPrintByGespage(int numberOfPrintByGespage) 
	{
		this.numberOfPrintByGespage = numberOfPrintByGespage;
	}
	/**
 	 * Gets printByGespage attribute.
 	 * <p>
	 * @return printByGespage attribute.
 	 */
	public boolean isPrintByGespage() 
	{
		return this.printByGespage;
	}
	/**
 	 * Sets printByGespage attribute.
 	 * <p>
	 * @param printByGespage
 	 */
	public void setPrintByGespage(boolean printByGespage) 
	{
		this.printByGespage = printByGespage;
	}
	/**
 	 * Return copy session opened
 	 * <p>
	 * @return copySessionOpened
 	 */	
	public boolean isCopySessionOpened()
	{
		return this.copySessionOpened;
	}
	/**
 	 * Sets copy Session Opened.
 	 * <p>
	 * @param copySessionOpened
 	 */		
	public void setCopySessionOpened(boolean copySessionOpened)
	{
		this.copySessionOpened = copySessionOpened;
	}


	/**
	 * Get a specific cocad counter from the format HashMap based on the format "A4_bw", "A4_colour", "SCAN_bw"
	 * Return null if format not in the formatLimit HashMap
 	 * <p>
	 * @param format the format in the hashMap that we are looking for format with the color or not such (A4_bw, A4_colour, SCAN_bw, SCAN_colour,...).
 	 * @return cocadCounter for the format , null if not in the map
 	 */
	public Counter getCocadCounter(String format)
	{
		// The key is format plus "_" plus ink, as built in parseSubdedJSONData. Callers must
		// handle null for formats that were never parsed.
		if(this.specificPriceCopyFormat.containsKey(format))
		{
			return (Counter)this.specificPriceCopyFormat.get(format);
		}
		else
		{
			Logs.info(className, "getCocadCounter", "this format: "+ format+" does not have a specific value/price");
			return null;
		}
	}


    /**
     * Parse the json passed by the cocd, then store all the counters into a hash-map.
 	 * <p>
	 * @param jsonCounters
     */
    public void parseJSON(String jsonCounters)
    {
		Logs.info(className, "parseJSON", "copySessionRet: "+ jsonCounters);
        //removing unnecessary characters.
		String string = UtilsString.replace(jsonCounters, "[", "");
		string = UtilsString.replace(string, "]", "");
		string = UtilsString.replace(string, " " , "");
		string = UtilsString.replace(string, "{", "");


		// After the brackets, braces and spaces are stripped, each "}" ends one counter. Every
		// segment after the first then begins with the "," that separated the objects.
		String[] subArrayData = UtilsString.split(string, "}");
		if(subArrayData != null)
		{
			for(int i = 0 ; i<subArrayData.length ; i++ )
			{
				// The leading comma is dropped so the split on "," in parseSubdedJSONData does not
				// see an empty first field.
				if(subArrayData[i].indexOf(",") == 0)
				{
					subArrayData[i] = subArrayData[i].substring(1);
				}
				parseSubdedJSONData(subArrayData[i]);
			}
		}
		else
		{
			Logs.info(className, "parseJSON", "array of split json is null, can't find this char '}' to split on.Check of the json String output it may not be correct:\n"+string);
		}
    }
    /**
     * Parse the SubArrayJSON of the json and put it in a counter for each one of them.
 	 * <p>
	 * @param subArrayJSONData
     */
    private void parseSubdedJSONData(String subArrayJSONData)
    {
		Counter counter = new Counter();
		DataAccessCenter.getInstance().getDeviceParams();
		String[] subdedJSONArray = UtilsString.split(subArrayJSONData, ",");
		if(subdedJSONArray != null)
		{
			String dataValue;
			String formatExtracted = null;
			for(int j = 0 ; j < subdedJSONArray.length ; j++ )
			{
				// The value is read from each field with '=' and ',' as delimiters, so fields are
				// expected in name=value form.
				dataValue = UtilsString.subString( subdedJSONArray[j],'=',',');
				// we are checking if the string contain each possible
				//booleans
				if( subdedJSONArray[j].indexOf("access") != -1 )
				{
					if( dataValue.equals("true") )
					{
						counter.setAccess(true);

					}
					else
					{
						counter.setAccess(false);
					}
				}
				else if( subdedJSONArray[j].indexOf("duplex") != -1 )
				{
					counter.setDuplex(false); // by default we set the duplex to false this is not accuratel.
					// The duplex field's value is stored as the discount, and duplex is always set
					// to false. Float.parseFloat throws NumberFormatException on a non-numeric
					// value, and that stops parsing of every remaining segment.
					counter.setDiscount(Float.parseFloat(dataValue));
				}
				//strings
				else if( subdedJSONArray[j].indexOf("format") != -1 )
				{
					counter.setFormat(dataValue);
					formatExtracted = dataValue;
				}
				else if( subdedJSONArray[j].indexOf("ink") != -1 )
				{
					counter.setInk(dataValue);
				}
				else if( subdedJSONArray[j].indexOf("price") != -1 )
				{
		 			// A non-numeric price also throws NumberFormatException here and aborts the
		 			// whole parseJSON call.
		 			counter.setPrice(Float.parseFloat(dataValue));
				}

			}
			// A segment with no format field is logged and discarded. It neither updates
			// minCopyPrice nor enters the map.
			if (formatExtracted != null)
			{
				//special treatment about the min copy price
				if( !"SCAN".equals(formatExtracted) && !"FAX".equals(formatExtracted))
				{
					// -1 marks the minimum as unset. Example: A4 bw 0.10, A4 colour 0.50 and SCAN
					// 0 give 0.10, because SCAN and FAX are excluded. Only clean() resets it, so
					// parsing again can only lower it.
					if((this.minCopyPrice < 0) || (counter.getPrice() < this.minCopyPrice))
					{
						this.minCopyPrice = counter.getPrice();
					}
				}
				// The key is format and ink, e.g. "A4_colour", which is what getCocadCounter
				// expects. A later segment with the same key replaces the earlier counter.
				String keyBuffer = formatExtracted+"_"+counter.getInk();
				Logs.info(className, "parseSubdedJSONData", "Counter key added: "+ keyBuffer);
				this.specificPriceCopyFormat.put(keyBuffer,counter);
			}
			else
			{
				Logs.info(className, "parseSubdedJSONData", "format is null, can't be happening");
			}
		}
		else
		{
			Logs.info(className, "parseSubdedJSONData", "subArray splited from the split json is null, can't find this char ',' to split on.Check of the json String output it may not be correct:\n"+subArrayJSONData);
		}

    }




	/**
	 * Get a specific counter JSON definition for one specific format/ink/duplex.
 	 * <p>
	 * @param firstCounter true if this is the first counter of the array (opens the array)
	 * @param format the format of the counter (A4, A3, SCAN, FAX,...)
	 * @param  ink
	 * @param isDuplex
	 * @param  ctr
 	 * @return JSONCounter
 	 */
	private String getCounter(boolean firstCounter,String format, String ink,boolean isDuplex,int ctr)
	{
		String counterJSON ="";
		if (firstCounter)
		{
			// Format and ink are inserted without escaping, so a quote in either would break the
			// JSON.
			counterJSON = "[ { \"ctr\" : " + ctr + ", \"duplex\" : " + isDuplex + ", \"format\" : \"" + format + "\", \"ink\" : \"" + ink + "\" }";
		}
		else
		{
			counterJSON = ", { \"ctr\" : " + ctr + ", \"duplex\" : " + isDuplex + ", \"format\" : \"" + format + "\", \"ink\" : \"" + ink + "\" }";
		}
		return counterJSON;
	}



	/**
	 * Get a all counters with a 0 value in a JSON format.
 	 * <p>
 	 * @return JSONCounters
 	 */
	public String getPrinterCounterInJSON()
	{
		String JSONCounters = "";
		// The result always lists the same 24 zero-valued counters: A4, A3, SCAN and FAX, each
		// with inks any, bw and colour, duplex and single-sided. Only the first call opens the
		// array.
		JSONCounters += getCounter(true, "A4"		, "any"		, true, 0);
		JSONCounters += getCounter(false, "A4"		, "bw"		, true, 0);
		JSONCounters += getCounter(false, "A4"		, "colour"	, true, 0);

		JSONCounters += getCounter(false, "A4"		, "any"		, false, 0);
		JSONCounters += getCounter(false, "A4"		, "bw"		, false, 0);
		JSONCounters += getCounter(false, "A4"		, "colour"	, false, 0);

		JSONCounters += getCounter(false, "A3"		, "any"		, true, 0);
		JSONCounters += getCounter(false, "A3"		, "bw"		, true, 0);
		JSONCounters += getCounter(false, "A3"		, "colour"	, true, 0);

		JSONCounters += getCounter(false, "A3"		, "any"		, false, 0);
		JSONCounters += getCounter(false, "A3"		, "bw"		, false, 0);
		JSONCounters += getCounter(false, "A3"		, "colour"	, false, 0);


		JSONCounters += getCounter(false, "SCAN"	, "any"		, true, 0);
		JSONCounters += getCounter(false, "SCAN"	, "bw"		, true, 0);
		JSONCounters += getCounter(false, "SCAN"	, "colour"	, true, 0);

		JSONCounters += getCounter(false, "SCAN"	, "any"		, false, 0);
		JSONCounters += getCounter(false, "SCAN"	, "bw"		, false, 0);
		JSONCounters += getCounter(false, "SCAN"	, "colour"	, false, 0);

		JSONCounters += getCounter(false, "FAX"		, "any"		, true, 0);
		JSONCounters += getCounter(false, "FAX"		, "bw"		, true, 0);
		JSONCounters += getCounter(false, "FAX"		, "colour"	, true, 0);

		JSONCounters += getCounter(false, "FAX"		, "any"		, false, 0);
		JSONCounters += getCounter(false, "FAX"		, "bw"		, false, 0);
		JSONCounters += getCounter(false, "FAX"		, "colour"	, false, 0);

		// The first counter always adds "[", so this check always succeeds here.
		if(JSONCounters.indexOf("[") != -1)
        {
            JSONCounters += " ]";
        }
		return JSONCounters;
	}



	/**
	 * Get price in a JSON format.
 	 * <p>
	 * @return JSON number.
 	 */
	public String getCostCopiesInJSON()
	{

		DataAccessCenter.getInstance().getDeviceParams();
		String 				JSONCostCopies 				= new String();
		float 				floatPriceCopies 			= costCopy;
		int 				intPriceCopies 				= 0;

		Logs.info(className, "getCostCopiesInJSON", "floatPriceCopies: "+ floatPriceCopies);
		// Math.round rounds half up to an int, e.g. 12.5 gives 13 and 12.4 gives 12. The cost is
		// sent as a whole number.
		intPriceCopies = Math.round(floatPriceCopies);
		Logs.info(className, "getCostCopiesInJSON", "intPriceCopies: "+ intPriceCopies);
		JSONCostCopies = Integer.toString(intPriceCopies);
		Logs.info(className, "getCostCopiesInJSON", "JSONCostCopies: "+ JSONCostCopies);
		return JSONCostCopies;
	}


	/**
	 * Set the counter received from the GP in a total account.
 	 * <p>
 	 * @param counter the counter containing the number of page maked with it.
 	 * <br> If this counter is a duplex one, we are adding it in the sessionCounter HashMap twice because we count a two sided page as two date treat by the CPS
 	 * <br> If this counter is a recto, we check if his verso is existing in the HashMap
 	 * <br>	* It is, remove a element because we can't do a verso by itself just remove a recto
 	 * <br> * if not just add it to a misBuffer (misplaced buffer)
 	 */
	public void addCopyToCounter(Counter counter)
	{
		if(counter!= null)
		{
			ArrayList arrayListFormat;
			Logs.info(className, "addCopyToCounter", "counter: " + counter.toString());

			// Counters are grouped per format, ink and duplex flag, e.g. "A4_bw_true", so duplex
			// and single-sided pages of the same format are counted in separate lists.
			String key  = counter.getFormat() + "_" + counter.getInk() + "_" + Boolean.toString(counter.isDuplex());
			Logs.info(className, "addCopyToCounter", "key: " + key);


			if(!sessionCounter.containsKey(key))
			{
				arrayListFormat = new ArrayList();
			}
			else
			{
				arrayListFormat = (ArrayList)this.sessionCounter.get(key);
			}
			//adding the counter to the arraylist
			if( counterToRemove != "" && counterToRemove.equals(key))
			{
				Logs.info(className, "addCopyToCounter", "we have to ignore this one because this is a duplex one.");
				counterToRemove = "";
			}
			else
			{
				Logs.info(className, "addCopyToCounter", "size list before add: " + arrayListFormat.size());
				arrayListFormat.add(counter);
				Logs.info(className, "addCopyToCounter", "size list after add: " + arrayListFormat.size());
				sessionCounter.put(key,arrayListFormat);
			}
			// Each duplex counter adds two entries to its list, one per side. Its list size
			// therefore counts faces, not sheets.
			if(counter.isDuplex() == true)
			{
				Logs.info(className, "addCopyToCounter", "this is a duplex so we have to add it twice to the list. new size: " + arrayListFormat.size());
				arrayListFormat.add(counter);
				sessionCounter.put(key,arrayListFormat);
				//we have to check if it is a recto or a verso adding
				String keyRecto  = counter.getFormat() + "_" + counter.getInk() + "_" + Boolean.toString(!counter.isDuplex());
				ArrayList arrayListFormatRecto;
				if(sessionCounter.containsKey(keyRecto))
				{
					Logs.info(className, "addCopyToCounter", "remove the recto face from data before sending back to cocad.");
					arrayListFormatRecto = (ArrayList)sessionCounter.get(keyRecto);
					if(arrayListFormatRecto.size()>0)
					{
						// Only the newest single-sided entry is dropped, one per duplex counter.
						// Example: "A4_bw_false" holding 3 entries drops to 2 when one A4 bw
						// duplex counter arrives.
						arrayListFormatRecto.remove(arrayListFormatRecto.size() - 1);
					}
					sessionCounter.put(keyRecto,arrayListFormatRecto);
				}
				else
				{
					// No single-sided list exists yet, so the removal is deferred: the next
					// single-sided counter with this key is skipped.
					counterToRemove = keyRecto;
				}
			}
		}
	}

    /**
     * Increments the number of copies done.
     */
    public void incrementCopy()
    {
		this.copiesDone += 1;
    }





	/**
	 * Get the number of all copies done by the GP in a JSON format based on the HashMap sessionCounter.
 	 * <p>
	 * @return countersJSON A String of the json array
 	 */
	public String getCounterInJSON()
	{
		String countersJSON = "";
		Counter counter;
		ArrayList counterForAList;
		int i = 0 ;
		// Output order follows HashMap iteration and is not stable between runs. When no list has
		// entries, the result is an empty string, not "[]".
		for(Iterator j = sessionCounter.keySet().iterator() ; j.hasNext(); )
		{
			String key = (String)j.next();
			counterForAList = (ArrayList)sessionCounter.get(key);

			if (counterForAList != null && counterForAList.size() > 0)
			{
				// Every entry in a list shares the list's key, so the first one gives the duplex,
				// format and ink for the whole list. The list size becomes "ctr".
				counter = (Counter)counterForAList.get(0);
				// i counts only the entries written, so the array opens on the first non-empty
				// list even when earlier keys had empty lists.
				if(i == 0)
				{
					countersJSON = "[ { \"ctr\" : " + Integer.toString(counterForAList.size()) + ", \"duplex\" : " + counter.isDuplex() + ", \"format\" : \"" + counter.getFormat() + "\", \"ink\" : \""+ counter.getInk() + "\" }";
				}
				else
				{
					countersJSON += ", { \"ctr\" : " + Integer.toString(counterForAList.size()) + ", \"duplex\" : " + counter.isDuplex() + ", \"format\" : \"" + counter.getFormat() + "\", \"ink\" : \"" + counter.getInk() + "\" }";
				}
				i++;
			}
		}
		if(countersJSON.indexOf("[") != -1)
		{
			countersJSON += " ]";
		}
		return countersJSON;
	}
	/**
	 * Set the access for the copy to the value defined in the HashMap specificPriceCopyFormat.<br>
	 * Can only be called after the parseJSON method is called.
	 * <br>This function is tolerant, if we don't have this key in the Hashmap format we put it as disable.
	 * <br>If the copy session code is not OK then we leave everything on false.
 	 */
	public void setAccess()
	{
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		Iterator i = this.specificPriceCopyFormat.keySet().iterator();
		Counter counter;
		String key;
		Logs.info(className, "setAccess", "---- start of giving access ----");
		Logs.info(className, "setAccess", "copy session code: "+copySessionCode+" counter map size : "+this.specificPriceCopyFormat.size());
        // Every access flag is first forced to false, and then any counter with access enables its
        // feature, so one permitted counter is enough. With any code other than OK, all four stay
        // false.
        if (JSONReturnCode.OK.getValue() == copySessionCode)
        {
			Logs.info(className, "setAccess", "---- Initialization ----");
			gpUser.setAccessCopy(false);
			gpUser.setAccessCopyColor(false);

			gpUser.setAccessScan(false);
			gpUser.setAccessFax(false);

			Logs.info(className, "setAccess", "---- Initialization end ----");
            while (i.hasNext())
            {
				key = (String)i.next();
				counter = (Counter)this.specificPriceCopyFormat.get(key);
                //We have to seperate the ink type (any, colour,bw) from the formats type (A4, A3, SCAN)
                //So these following condition will just check if this is a copy, scan or fax.
                //It does not support A0.
                // Copy
                if(isCopyFormat(counter))
                {
                    // Only the exact ink "colour" grants colour copy. "bw", "any" or any other ink
                    // on a copy format grants plain copy.
                    if ("colour".equals(counter.getInk()))
                    {
						Logs.info(className, "setAccess", "access to color copy: "+ counter.isAccess());
                        if (counter.isAccess())
                        {
                            gpUser.setAccessCopyColor(true);
                        }
                    }
                    else // here we put any. We can't count on the case Copy/copy so we take of this.
                    {
						Logs.info(className, "setAccess", "access to bw copy: "+ counter.isAccess());
						if (counter.isAccess())
						{
							gpUser.setAccessCopy(true);
						}
                    }
                }

                // Scan
                if( "SCAN".equals(counter.getFormat()))
                {
                    // isFreeScan takes the price of the last SCAN counter met. With several SCAN
                    // inks, that depends on HashMap iteration order. It is left unchanged when the
                    // session code is not OK.
                    this.isFreeScan = counter.getPrice() == 0;
					Logs.info(className, "setAccess", "access to scan: "+ counter.isAccess());
                    if (counter.isAccess())
                    {
                        gpUser.setAccessScan(true);
                    }
                }
                
                // Fax
                if ( "FAX".equals(counter.getFormat()))
                {
					Logs.info(className, "setAccess", "access to fax: "+ counter.isAccess());
					if( counter.isAccess())
                    {
                        gpUser.setAccessFax(true);
                    }
                }
            }
		}
		else {
			Logs.info(className, "setAccess", "No copy access because of copy session code: "+copySessionCode);
			gpUser.setAccessCopy(false);
			gpUser.setAccessCopyColor(false);
			gpUser.setAccessScan(false);
			gpUser.setAccessFax(false);
		}
		Logs.info(className, "setAccess", "---- end of giving access ----");
    }

	
	
	
	
	/**
	 * Is the scan free (scan counter price of 0).
 	 * <p>
	 * @return true if the scan is free else false
 	 */
	public boolean isFreeScan()
	{
		return this.isFreeScan;
	}

	/**
	 * Is this counter considering as a copy format.
 	 * <p>
	 * @param counter the counter to check if he is a copy counter or not.
	 * @return true if this is a copy format else false
 	 */	
	private boolean isCopyFormat(Counter counter)
	{
		// Matching is exact and case-sensitive. Formats outside this list, such as "Default",
		// grant no copy access.
		return (  "A1".equals(counter.getFormat()) ||  "A2".equals(counter.getFormat()) || "A3".equals(counter.getFormat()) || "A4".equals(counter.getFormat()) || "A5".equals(counter.getFormat())|| "A6".equals(counter.getFormat())|| "A7".equals(counter.getFormat()) || "LETTER".equals(counter.getFormat()));
	}
	/**
	 * Is this ink define as a access in the counter ?
 	 * <p>
	 * @param counter Counter object
	 * @return true if we have to give access to this ink value else false
 	 */	
	private boolean hasAccessToCopy(Counter counter)
	{
		return (isCopyFormat(counter) && counter.isAccess());
	}
	/**
	 * Is this format defined as default as a format in the counter?
 	 * <p>
	 * @param counter Counter object
	 * @return true if we have to give access
 	 */
	private boolean isDefaultCounter(Counter counter)
	{
		return "Default".equals(counter.getFormat());
	}
	/**
	 * Should we give access to the scan of this counter ? (format SCAN defined in the counter)
 	 * <p>
	 * @param counter Counter object
	 * @return true if we have to give access to scan
 	 */
	private boolean hasAccessToScan(Counter counter)
	{
		return ("SCAN".equals(counter.getFormat()) && counter.isAccess());
	}
	/**
	 * Should we give access to fax feature with this counter ? (format FAX defined in the counter)
 	 * <p>
	 * @param counter Counter object
	 * @return true if we have to give access to the fax
 	 */
	private boolean hasAccessToFax(Counter counter)
	{
		return ("FAX".equals(counter.getFormat()) && counter.isAccess());
	}
	
	

	/**
	 * Clear the Hashmap containing all sessionCounter, emptying each of its lists first.
	 * Don't "Touch/Clean" the specificPriceCopyFormat since this one is used to get the price. :)
 	 */
	private void clearCopierCounter()
	{
		// Every value here is an ArrayList, because addCopyToCounter is the only place that puts
		// entries.
		for(Iterator i = sessionCounter.keySet().iterator() ;i.hasNext(); )
		{
			String key 					= (String) i.next();
			ArrayList arrayListFormat 	= (ArrayList) sessionCounter.get(key);
			arrayListFormat.clear();
		}
		sessionCounter.clear();
	}
	

	
	
	
	
	/**
	 * Set some data to default values. Clean the HashMaps. etc...
	 */
	public void clean()
	{
		Logs.info(className, "clean", "------- cleaning Copy data -------");
		this.delay    					= 20;
		this.costCopy 					= 0;
		this.copiesDone 				= 0;
		this.numberOfCopy 				= 0;
        this.minCopyPrice               = -1;
        this.isFreeScan          		= false;
		this.counterToRemove 			= "";
		this.copySessionOpened			= false;
		this.printByGespage				= false;
        this.numberOfPrintByGespage 	= 0;
        this.copySessionCode            = JSONReturnCode.OK.getValue();
		if(specificPriceCopyFormat!=null)
		{
			specificPriceCopyFormat.clear();
			Logs.info(className, "clean", "cleaning authorizedCopyFormat");
		}
		//must do this since this one is also use to create the corresponding counter.
		specificPriceCopyFormat 					= new HashMap();
		// Session counters are emptied too, while any pending duplex removal has already been
		// reset above.
		clearCopierCounter();
	}


	/**
	 * Returns a string of the tag of the current instance.
 	 * <p>
	 * @param methodName The method name in which the tag is used.
	 * @return The string tag of the current instance.
 	 */
	private String getTag(String methodName)
	{
		return className+"["+methodName+"]";
	}
	
	
}

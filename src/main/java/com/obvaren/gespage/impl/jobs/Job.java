package com.obvaren.gespage.impl.jobs;

/**
 * Containing job entries
 */
public class Job {
	private String id;
	
	/**
	 * Keep a trace of the job selection when the "selectAll" is true
	 */
	private boolean isSelected = false;
	
	/**
	 * job price
	 */
	private float price;
	
	/**
	 * job title
	 */
	private String title = "";
	
	/**
	 * timestamp of the job
	 */
	private long timeStamp;
	
	/**
	 * job date (converted from the timestamp)
	 */
	private String date;
	
	/**
	 * pages_nb. number of pages if b&w
	 */
	private int pages_nb;
	
	/**
	 * pages_col. number of pages if coloured
	 */
	private int pages_col;
	
	/**
	 * copy_nb. number of copy should always be one. But if <b>enforcedCopy</b> is enabled, this value is the value entered by the user
	 */
	private int copy_nb = 1;
	
	/**
	 * duplex: true or false
	 */
	private boolean duplex;
	
	/**
	 * the accounting code
	 */
	private String acc_code;
	
	/**
	 * environmental impact of the job
	 */
	private float envImpactDiox;
	private float envImpactEnergy;
	private float envImpactWater;
	
	/**
	 * job is affected by one (or more enforced parameter).
	 */
	private boolean isEnforced = false;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getPages_nb() {
		return pages_nb;
	}

	public void setPages_nb(int pages_nb) {
		this.pages_nb = pages_nb;
	}

	public int getPages_col() {
		return pages_col;
	}

	public void setPages_col(int pages_col) {
		this.pages_col = pages_col;
	}

	public int getCopy_nb() {
		return copy_nb;
	}

	public void setCopy_nb(int copy_nb) {
		this.copy_nb = copy_nb;
	}

	public boolean isDuplex() {
		return duplex;
	}

	public void setDuplex(boolean duplex) {
		this.duplex = duplex;
	}

	public String getAcc_code() {
		return acc_code;
	}

	public void setAcc_code(String acc_code) {
		this.acc_code = acc_code;
	}
	
	public float getEnvImpactDiox() {
		return envImpactDiox;
	}

	public void setEnvImpactDiox(float envImpactDiox) {
		this.envImpactDiox = envImpactDiox;
	}

	public float getEnvImpactEnergy() {
		return envImpactEnergy;
	}

	public void setEnvImpactEnergy(float envImpactEnergy) {
		this.envImpactEnergy = envImpactEnergy;
	}

	public float getEnvImpactWater() {
		return envImpactWater;
	}

	public void setEnvImpactWater(float envImpactWater) {
		this.envImpactWater = envImpactWater;
	}

	public boolean isIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isIsEnforced() {
		return isEnforced;
	}

	public void setIsEnforced(boolean isEnforced) {
		this.isEnforced = isEnforced;
	}

	/**
	 * reset all the values
	 */
	public void clean(){
		// title, the environmental values and isEnforced keep their values. copy_nb returns to its
		// default of 1, not 0.
		id = "";
		date = "";
		timeStamp = 0L;
		price = 0.0f;
		copy_nb = 1;
		pages_nb = 0;
		pages_col = 0;
		duplex = false;
		acc_code = "";
		isSelected = false;
	}
	
	@Override
	public String toString(){
		return "id = "+id
				+", title = "+title
				+", timestamp = "+timeStamp
				+", date = "+date
				+", price = "+price
				+", pages_nb = "+pages_nb
				+", pages_col = "+pages_col
				+", copy_nb = "+copy_nb
				+", duplex = "+duplex
				+", acc_code = "+acc_code
				+", isSelected = "+isSelected;
	}
	
	@Override
	public boolean equals(Object obj) {
		//The object is not a job object
		if(obj == null || !(obj instanceof Job)){
			return false;
		}
		
		Job job = (Job) obj;
		
		//Compare the acc_code on both sides, null values included
		if(acc_code != null && !acc_code.equals(job.acc_code)){
			return false;
		}
		if(job.acc_code != null && !job.acc_code.equals(acc_code)){
			return false;
		}
		
		//Use the job id for comparison (if not null)
		if(id != null && !id.equals(job.id)){
			return false;
		}
		if(job.id != null && !job.id.equals(id)){
			return false;
		}
		// copy_nb, date, isSelected, isEnforced and the environmental values play no part in
		// equality. Price is compared exactly as a float.
		return job.duplex == duplex &&
			   job.pages_col == pages_col &&
			   job.price == price &&
			   job.pages_nb == pages_nb &&
			   job.timeStamp == timeStamp &&
			   (title != null ? title.equals(job.title) : job.title == null);
	}
	
	@Override
	public int hashCode() {
		// Only fields that equals compares feed the hash. Changing any of them while the job sits
		// in a hashed collection makes it unfindable there.
		int hashCode = title != null ? title.hashCode() : 0;
		hashCode = hashCode * 7 + new Boolean(duplex).hashCode();
		hashCode = hashCode * 7 + new Integer(pages_col).hashCode();
		hashCode = hashCode * 7 + new Integer(pages_nb).hashCode();
		hashCode = hashCode * 7 + new Long(timeStamp).hashCode();
	
		//Preventing the null error
		if(acc_code != null){
			hashCode = hashCode * 7 + acc_code.hashCode();
		}
		if(id != null){
			// From here the previous value is added back as well as multiplied, unlike the plain
			// steps above. Both forms give stable results for equal jobs.
			hashCode += hashCode * 7 + id.hashCode();
		}
		if(title != null){
			hashCode +=  hashCode * 7 + title.hashCode();
		}
		
		hashCode += hashCode * 7 + new Float(price).hashCode();
		return hashCode;
	}
}

package com.obvaren.gespage.impl.jobs;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.JSONTools;
import com.obvaren.gespage.impl.tools.UtilsDate;
import com.obvaren.gespage.impl.tools.UtilsString;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.event.TrackingEventReceiverWrapper;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * contains job data
 */
public class JobCenter {
	private String className =  this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);
	
	/**
	 * the number of pages that the user want to print for each job <br>
	 * the default value is 1
	 */
	private int copyQty = 1;
	
	/**
	 * number of job to display in a page
	 */
	private int cocadLimit = 24; 
	
	/**
	 * offset (in number of job)
	 */
	private int offset = 0;
	
	/**
	 * number of pages in the joblist
	 */
	private int totalPages = 1;
	
	/**
	 * check if the shift+Click combination have been used to enable the Duplex mode.
	 */
	private boolean enforceDuplex = false;
	
	/**
	 * check if the shift+Click combination have been used to enable the BW mode.
	 */
	private boolean enforceBW = false;
	
	/**
	 * check if the shift+Click combination have been used to enable the copy mode.
	 */
	private boolean enforceCopyQty = false;
	
	/**
	 * indicate if buttons SelectAll or unSelectAll has been pushed
	 */
	private boolean allJobsSelected = true;
	
	/**
	 * all jobs sync data
	 */
	private List jobList;
	
	/**
	 * the jobs that have been selected by the user. For faster sending.
	 */
	private List selectedJobList;
	
	/**
	 * pending job number, must be the same as the jobList size
	 */
	private int jobPendingNumber;
	/**
	 * pending job price
	 */
	private float jobPendingPrice;
	
	/**
	 * enviromnental impact dioxide
	 */
	private float envImpactDiox = 0.0f;
	/**
	 * environmental impact energy
	 */
	private float envImpactEnergy = 0.0f;
	/**
	 * environmental impact water
	 */
	private float envImpactWater = 0.0f;
	
	/**
	 * limit job per page
	 */
	private int limitPerPages = 8;
	
	/**
	 * if it's on refresh process
	 */
	private boolean onRefresh = false;
	
	/**
	 * this time stamp is used to check if a job has already started or no.
	 * This is updated after every action done by the user on the device (job selection/ deletion/ sending copy job...)
	 * The job can start only 5s after its last action
	 * If the user its not doing anything, then the job can start immediately
	 * We also have to take into account the user punch. Thus isJobInProgress combine two information:
	 * 1/ user DONT punch -> apply the jobtimeout rule.
	 * 2/ user DO punch -> the job is in progress and the user cannot punch some other job till the current one is finished.
	 */
	private long lastUsageTime = 0;
	
	/** has_more get set to true when there is more results than the current call
	 * when has_more is true, the user can click on the next pages
	 */
	private boolean has_more;
	
	/**
	 * empty constructor
	 */
	public JobCenter(){
		
		/** init all the variables */
		copyQty = 1;
        cocadLimit = 24; // 3*8
        offset = 0;
        totalPages = 1;
        enforceDuplex = false;
        enforceBW = false;
        enforceCopyQty = false;
        allJobsSelected = true;
		
		jobList = Collections.synchronizedList(new LinkedList());
		selectedJobList = Collections.synchronizedList(new LinkedList());
		
		jobPendingNumber = 0;
		jobPendingPrice = 0f;
		envImpactDiox = 0.0f;
		envImpactEnergy = 0.0f;
		envImpactWater = 0.0f;
		limitPerPages = 8;
		onRefresh = false;
	}
	
	
	public boolean isAllJobsSelected() {
		return allJobsSelected;
	}

	public void setAllJobsSelected(boolean isSelectAll) {
		this.allJobsSelected = isSelectAll;
	}

	public int getCocadLimit() {
		return cocadLimit;
	}



	public void setCocadLimit(int cocadLimit) {
		this.cocadLimit = cocadLimit;
	}



	public int getCopyQty() {
		return copyQty;
	}



	public void setCopyQty(int copyQty) {
		this.copyQty = copyQty;
	}



	public boolean isEnforceBW() {
		return enforceBW;
	}



	public void setEnforceBW(boolean enforceBW) {
		this.enforceBW = enforceBW;
	}



	public boolean isEnforceCopyQty() {
		return enforceCopyQty;
	}



	public void setEnforceCopyQty(boolean enforceCopyQty) {
		this.enforceCopyQty = enforceCopyQty;
	}



	public boolean isEnforceDuplex() {
		return enforceDuplex;
	}



	public void setEnforceDuplex(boolean enforceDuplex) {
		this.enforceDuplex = enforceDuplex;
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



	public boolean isHas_more() {
		return has_more;
	}



	public void setHas_more(boolean has_more) {
		this.has_more = has_more;
	}



	public List getJobList() {
		return jobList;
	}



	public void setJobList(List jobList) {
		this.jobList = jobList;
	}



	public int getJobPendingNumber() {
		return jobPendingNumber;
	}



	public void setJobPendingNumber(int jobPendingNumber) {
		this.jobPendingNumber = jobPendingNumber;
	}



	public float getJobPendingPrice() {
		return jobPendingPrice;
	}



	public void setJobPendingPrice(float jobPendingPrice) {

		this.jobPendingPrice = jobPendingPrice;
	}
	
	public void setJobPendingPrice(String jobPendingPrice) {

		// A null string means 0. A non-numeric string throws NumberFormatException.
		if(jobPendingPrice != null)
			this.jobPendingPrice = Float.parseFloat(jobPendingPrice);
		else
			this.jobPendingPrice = 0f;
	}



	public int getLimitPerPages() {
		return limitPerPages;
	}



	public void setLimitPerPages(int limitPerPages) {
		this.limitPerPages = limitPerPages;
	}



	public int getOffset() {
		return offset;
	}



	public void setOffset(int offset) {
		this.offset = offset;
	}



	public boolean isOnRefresh() {
		return onRefresh;
	}



	public void setOnRefresh(boolean onRefresh) {
		this.onRefresh = onRefresh;
	}



	public List getSelectedJobList() {
		return selectedJobList;
	}



	public void setSelectedJobList(List selectedJobList) {
		this.selectedJobList = selectedJobList;
	}



	public int getTotalPages() {
		return totalPages;
	}



	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}



	public long getLastUsageTime() {
		return lastUsageTime;
	}



	public void setLastUsageTime(long lastUsageTime) {
		this.lastUsageTime = lastUsageTime;
	}




	/**
	 * check if the total job time since the last card punch that we did is greater than five seconds or not
	 * @return
	 */
	public boolean isJobInProgressLight()
	{
		// The clock repair and the test run as one step on this instance's monitor, the same
		// monitor lockDevice uses.
		synchronized (this) 
		{
			long now = System.currentTimeMillis();
			
			// A lastUsageTime in the future, for example after the clock moved back, is pulled to
			// exactly 5000 ms ago. The check below then reports false at once instead of blocking
			// jobs until the clock catches up.
			if (lastUsageTime > now) // if current time < lastUsageTime go back default behavior
			{
			     lastUsageTime = now - 5000; 
			}
			// The window is strictly 5000 ms after lastUsageTime. Example: lastUsageTime = 10000
			// gives true at now = 14999 and false from now = 15000.
			if (lastUsageTime + 5000 > now) return true; // if we are closer than 5 sec from the last punch go back to default behavior  
			
			return false;
		}
	}
	
	
	/**
	 * check if the total job time since the last card punch that we did is greater than five seconds or not
	 * and PRINT. SCAN. COPY. FAX. are not in progress.
	 * @return
	 */
	public boolean isJobInProgress()
	{
		// The device checks only run while the 5 s window has passed, and each one runs only if
		// the user holds the matching permission. With no user, nothing is permitted and the
		// result rests on the timer alone.
		boolean res = isJobInProgressLight(); 
		
		GpUser gpUser = DataAccessCenter.getInstance().getGpUser();
		
		if (!res)
		{
			 boolean copyPermitted = (gpUser != null ? gpUser.isAccessCopy() : false);
			 Logs.info(className, "isJobInProgress", "----- copyPermitted :"+copyPermitted);
			 if (copyPermitted && 
	     		    (TrackingEventReceiverWrapper.getInstance().isCopierRunning() || // check copy 
	       			 TrackingEventReceiverWrapper.getInstance().isUsbPrinterRunning())) // check print
	     		res = true;
		}
		
		if (!res)
		{
			 boolean scanPermitted = (gpUser != null ? gpUser.isAccessScan() : false);
			 if (scanPermitted && TrackingEventReceiverWrapper.getInstance().isScannerRunning()) // check scan
				res = true; 
		}
		
		if (!res)
		{
			 // The fax check is gated by the scan permission, as the scanner check is.
			 boolean scanPermitted = (gpUser != null ? gpUser.isAccessScan() : false);
			 if (scanPermitted && TrackingEventReceiverWrapper.getInstance().isFaxRunning()) // check fax 
				res = true; 
		}
		
		Logs.info(className,"isJobInProgress", "Job is in progress : "+res+" Last usage: "+new Date(lastUsageTime));
		return res; 
	}
	
	/**
	 * only logs that the device session is being completed
	 */
	public synchronized void lockDevice(){
		
		// Being synchronized, this waits for a running isJobInProgressLight check on the same
		// instance.
		Logs.info(className, "lockDevice", "Wait completing device session");
	}
	
	private void sleep(int TimeMs){
		try {
			Thread.sleep(TimeMs);
		} catch (InterruptedException e) {}
	}
	
	/**
	 * reset all entries and the jobList
	 */
	public void clean(){
		Logs.info(className, "clean", "clean jobcenter");
		allJobsSelected = true;
		copyQty = 1;
		enforceBW = false;
        enforceCopyQty = false;
        enforceDuplex = false;
        envImpactDiox = 0.0f;
        envImpactEnergy = 0.0f;
        envImpactWater = 0.0f;
        has_more = false;
        jobPendingNumber = 0;
        jobPendingPrice = 0.0f;
        offset = 0;
        totalPages = 1;
        onRefresh = false;
        cleanJob();
        cleanSelectedJob();
	}
	
	/**
	 * clean for enforcing full auth job
	 */
	public void cleanForEnforcingCall(){
		// Unlike clean, this keeps copyQty and the three enforce flags, so the enforced settings
		// survive the job reload.
		Logs.info(className, "cleanForEnforcingCall", "clean for enforcing call jobcenter");
		allJobsSelected = true;
        envImpactDiox = 0.0f;
        envImpactEnergy = 0.0f;
        envImpactWater = 0.0f;
        has_more = false;
        jobPendingNumber = 0;
        jobPendingPrice = 0.0f;
        offset = 0;
        totalPages = 1;
        onRefresh = false;
        cleanJob();
        cleanSelectedJob();
	}

	
	/**
	 * clean the jobList
	 */
	private void cleanJob(){
		 Logs.info(className, "cleanJob","cleaning job list");
		if(jobList != null){
			for(int i = 0; i < jobList.size(); i++) {
    	        Job job = (Job) jobList.get(i);
    	        if(job != null)
    	        	job.clean();
    	    }
		}
		// The old Job objects are reset before the list is replaced. Anyone still holding them
		// sees cleared values, and a list fetched earlier through getJobList no longer tracks this
		// center.
		jobList = Collections.synchronizedList(new LinkedList());
	}
	
	/**clean the selectedJobList
	 */
	public void cleanSelectedJob(){
		Logs.info(className, "cleanSelectedJob","cleaning selected job list");
		if(selectedJobList != null){
			// The old list is emptied in place before it is replaced, so earlier holders of it
			// also see it empty.
			selectedJobList.clear();
		}
		selectedJobList = Collections.synchronizedList(new LinkedList());
	}
	
	
	/**
	 * get a job by its ID, searching through the job list.
	 * @param jobId: job id
	 * @return the job, or null if not found
	 */
	public Job getJobById(String jobId){
		
		Job job;
		// Iterate over the received job data
		for(int i = 0; i < jobList.size(); i++) {
	        job = (Job) jobList.get(i);
	        // jobId must not be null when the list has jobs. Jobs with a null id are skipped and
	        // never matched.
	        if(jobId.equals(job.getId()))
	        	return job;
		}
		return null;
	}

		
	public String getJobListSize() {
		return "jobs size: "+((jobList != null) ? Integer.toString(jobList.size()): "[null]");
	}

	
	/**
	 * format the given timestamp as a time string
	 * @param timeInSecond
	 * @return
	 */
	private String getTimeFromTimeStamp(long timeInSecond) {		
		return UtilsDate.formatTime(timeInSecond);
	}
	
	/**
	 * @return the totalJobs
	 */
	public double getTotalJobs() {
		// This returns the stored counter, not the size of jobList.
		return jobPendingNumber;
	}
	
	public boolean isEnforce(){
		 return enforceBW || enforceCopyQty || enforceDuplex;
	}
	
	/**
	 * check if the Joblist is empty or not
	 * @return
	 */
	public boolean isEmpty(){
		// A null list and an empty list both count as empty.
		if(jobList == null || jobList.isEmpty()){
			return true;
		}
		return false;
	}
	
	/**
	 * [{"jobid": "123", "owner": "user1","lock":false, "title": "Microsoft Word - AC1128BREV75", "price":"0.04", "time":"1403644290"},{"jobid": "123", "owner": "user1","lock":false, "title": "Microsoft Word - AC1128BREV75", "price":"0.04", "time":"1403644290"}]
	 * @param jobListString
	 */
	public void handleJobList(String jobListString){
		DataAccessCenter dac = DataAccessCenter.getInstance();

    	dac.getDeviceParams();
    	Logs.info(className, "handleJobList", "sJobList: "+jobListString);
		
		// Only a '[' in the very first position and a ']' in the very last are removed.
		if(jobListString.indexOf("[")==0)
			jobListString = UtilsString.replaceFirstOccurence(jobListString, "[", "");
		
    	if(jobListString.lastIndexOf("]")==jobListString.length()-1)
    		jobListString = UtilsString.replaceLastOccurence(jobListString, "]", "");
    	
    	// Each job object must be flat. Any '}' inside a value or nested object splits the job
    	// into broken pieces. Example: {"a":"1"},{"b":"2"} splits into {"a":"1" and ,{"b":"2",
    	// which the loop below turns back into two objects.
    	String jobObjects[] = UtilsString.split(jobListString, "}");

    	Map jobMap;
    	
		if(jobObjects != null){

			for(int i=0; i < jobObjects.length; i++) {
				if(jobObjects[i].indexOf(",")== 0){
					jobObjects[i] = UtilsString.replaceFirstOccurence(jobObjects[i], ",", "");
				}
				// Puts back the closing brace the split removed, unless the piece already ends
				// with one.
				if(jobObjects[i].lastIndexOf("}") + 1 != jobObjects[i].length())
				jobObjects[i] += "}";
			}

			for(int i=0; i < jobObjects.length; i++) {
				Logs.info(className, "handleJobList", "array[i] : "+jobObjects[i]);
				jobMap = JSONTools.decode(jobObjects[i]);
				if (jobMap != null) {
					Job job = new Job();

					job.setId((String)jobMap.get("jobid"));
					// price, time, pages_nb, pages_col and the three env_impact fields are
					// required numeric strings. A missing or non-numeric one throws and ends the
					// whole call, and jobs added before it stay in both lists.
					job.setPrice(Float.parseFloat((String)jobMap.get("price")));
					job.setTitle((String)jobMap.get("title"));
					job.setTimeStamp(Long.parseLong((String)jobMap.get("time")));
					
					job.setDate(getTimeFromTimeStamp(job.getTimeStamp()));
					
					//if the field is null, then we set it to 1.
					if(jobMap.get("nb_copy") != null)
						job.setCopy_nb(Integer.parseInt((String)jobMap.get("nb_copy")));
					else
						job.setCopy_nb(1); 
					
						job.setPages_nb(Integer.parseInt((String)jobMap.get("pages_nb")));
						job.setPages_col(Integer.parseInt((String)jobMap.get("pages_col")));
						job.setDuplex(UtilsString.isTrue((String)jobMap.get("duplex")));
					
						job.setAcc_code((String)jobMap.get("acc_codes"));
						//if acc_codes is not blank, then we do not activate isAccPrint.
						if (StringUtils.isNotBlank(job.getAcc_code())) { 
							dac.getGpUser().setIsAccPrint(false);
						}
						
						job.setEnvImpactDiox(Float.parseFloat((String)jobMap.get("env_impact_diox")));
						job.setEnvImpactEnergy(Float.parseFloat((String)jobMap.get("env_impact_energy")));
						job.setEnvImpactWater(Float.parseFloat((String)jobMap.get("env_impact_water")));

						// This appends to the current lists without clearing them or updating
						// jobPendingNumber. The caller must clean first to avoid duplicates.
						jobList.add(job);
						// Every parsed job starts selected, matching the allJobsSelected = true
						// default.
						selectedJobList.add(job); // select all jobs by default
				} else {
					Logs.error(className,"handleJobList", "Could not parse the job: "+jobObjects[i]);
				}
			}
		}
	}
	
	/**
	 * remove a job from the list
	 * @param job
	 */
	public void removeJob(Job job){
		if(job == null)
			return;
		// Equality follows Job.equals, and the selected list is only touched when the job was
		// found in the job list.
		if(jobList.remove(job)){
			selectedJobList.remove(job);
			Logs.info(className, "removeJob", "remove job from joblist and selectedJoblist: "+job.getId());
		}
	}
	
	/**
	 * delete all the jobs
	 */
	public void removeAllJob(){
		Logs.info(className, "removeAllJob", "removing all job from the joblist and selectedJobList");
		jobList.clear();
		jobPendingNumber = 0;
		jobPendingPrice = 0f;
		selectedJobList.clear();
	}
	
	/**
	 * reset all the enforce to false
	 */
	public void resetEnforce(){
		enforceBW = false;
		enforceCopyQty = false;
		enforceDuplex = false;
	}
	
	@Override
	public String toString(){
		String jobsList = "null";
		if(jobList != null){
			for(int i = 0; i < jobList.size(); i++) { 
		        Job job = (Job) jobList.get(i);
		        if(job != null)
		        	if(i==0){
		        		jobsList = "\n{ " + job.toString() + " }";
		        	}
		        	else{
		        		jobsList += "\n, { " + job.toString() + " }";
		        	}
		    }
		}
		
		String jobCenterAsStr = "allJobsSelected = "+allJobsSelected+
				", cocadLimit = "+cocadLimit +
				", copyQty = "+copyQty +
				", enforceBW = "+enforceBW +
				", enforceCopyQty"+enforceCopyQty+
				", enforceDuplex = "+enforceDuplex+
				", envImpactDiox = "+envImpactDiox+
				", envImpactEnergy = "+envImpactEnergy+
				", envImpactWater"+envImpactWater+
				", has_more = "+has_more+
				", jobPendingNumber = "+jobPendingNumber+
				", jobPendingPrice = "+jobPendingPrice +
				", limitPerPages"+limitPerPages+
	    		", offset = "+offset+
	    		", totalPages = "+totalPages+
				", jobList = ["+jobsList+"]";
		return jobCenterAsStr;
	}
}

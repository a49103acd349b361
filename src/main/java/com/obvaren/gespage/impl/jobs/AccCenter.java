package com.obvaren.gespage.impl.jobs;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.data.GpUser;
import com.obvaren.gespage.impl.tools.UtilsString;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * class containing account data
 */
public class AccCenter {
	private String className =  this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);

	/**
	 * enable or disable the accounting mode
	 */
	private boolean flagsAcc;
	/**
	 * Filter account by an entered String
	 */
	private String filter;
	/**
	 * the chosen activity
	 */
	private String selectedAcc;
	/**
	 * the activity that was selected before doing the resetCocad. if the resetCocad failed, then we go back to this one
	 */
	private String prevSelectedActivity;
	/**
	 * all the Activities for the current user.
	 * Format:
	 *   activity1
	 *   activity2
	 *   activity3
	 *   ...
	 */
	private List<String> activities;
	
	public AccCenter(){
		flagsAcc = false;
		selectedAcc = "";
		filter = "";
		prevSelectedActivity = "";
		activities = new LinkedList<String>();
	}

	public boolean isFlagsAcc() {
		return flagsAcc;
	}

	public void setFlagsAcc(boolean flagsAcc) {
		this.flagsAcc = flagsAcc;
	}
	
	public String getPrevSelectedActivity() {
		return prevSelectedActivity;
	}

	public void setPrevSelectedActivity(String prevSelectedActivity) {
		this.prevSelectedActivity = prevSelectedActivity;
	}

	public String getFilter() {
		return filter;
	}
	
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public List<String> getActivities() {
		return activities;
	}

	public void setActivities(List<String> activities) {
		this.activities = activities;
	}

	/**
	 * get the current activity.<br/>
	 * The current activity is set in this order: <br/>
	 * 1/ set by user<br/>
	 * 2/ if the selectedActivity is empty, then we take the latest one stored in the DAC.<br/>
	 * 3/ nothing<br/>
	 * @return
	 */
	public String getSelectedAcc() {
		// Null and empty both mean "not chosen by the user", and both fall through to the user's
		// stored value.
		if(!"".equals(this.selectedAcc)&& this.selectedAcc != null){
			return selectedAcc;
		}
		else{
			// The stored activity is used only while accounting is active for the user. Otherwise
			// the result is "".
			GpUser user = DataAccessCenter.getInstance().getGpUser();
			// if acc is active, then we take the latest one from the cocad.
			if(user.isIsAccActive())
				return user.getAccLast();
			else
				return "";
		}
	}
	
	/**
	 * set the current activity
	 * @param selectedAcc
	 */
	public void setSelectedAcc(String selectedAcc) {
		this.selectedAcc = selectedAcc;
	}
	
	/**
	 * get account data from "activities" entry coming from cocad
	 * @param accAsString: "[activity1, activity2]"
	 */
	public void getAccDataFromCocad(String accAsString) {
		// Brackets and double quotes are removed everywhere, then the text is split on commas.
		// Example: ["A1", "B2"] becomes A1, B2, which splits into "A1" and " B2".
		String[] activitiesArray = UtilsString.split(UtilsString.replace(UtilsString.replace(UtilsString.replace(accAsString, "[", ""), "]",""),"\"",""), ",");
		//keep the acc for latter use.
		if(activitiesArray.length > 0){
			//remove the white spaces if they first character in each activity code. (json format)
			String[] activitiesArrayNoSpace = new String[activitiesArray.length];
			for (int i = 0; i < activitiesArray.length; i++) {
				// Only one leading space is removed, so "  B2" keeps one space. Trailing and inner
				// spaces are kept.
				if(activitiesArray[i].indexOf(" ")==0){
					activitiesArrayNoSpace[i] = activitiesArray[i].replaceFirst(" ", "");
				}
				else
					activitiesArrayNoSpace[i] = activitiesArray[i];
			}
			// put the activities into the activitiesList.
			activities.clear();
			// The list is refilled in place, so a list obtained earlier through getActivities sees
			// the new content.
			activities.addAll(Arrays.asList(activitiesArrayNoSpace));
		}
		else{
			// An empty split still drops the activities from the previous call.
			activities.clear();
		}
		Logs.info(className, "getAccDataFromCocad", "activities length: "+activities.size());
	}

	@Override
	public String toString(){
		String accString = "flagsAcc = "+flagsAcc+", filter = "+filter+", selectedAcc = "+selectedAcc+", prevSelectedActivity = "+prevSelectedActivity+"\n";
		accString += "--------- All activities ---------\n";
		accString += activities.toString();
		accString += "\n\n--------- current activity ---------\n";
		accString += selectedAcc;
		return accString;
	}

	/**
	 * reset to initial value
	 */
	public void clean() {
		Logs.info(className, "clean", "------- cleaning Acc data -------");
		filter = "";
		prevSelectedActivity = "";
		selectedAcc = "";
		// setActivities may have installed null.
		if(activities != null)
			activities.clear();
	}
}

/*
 * Process-wide holder of the shared data objects: the client service, device and server
 * parameters, job and account centers, the current user and the copy state. getInstance returns a
 * single instance, built lazily on the first call, and its constructor creates every component.
 * Callers fetch components through getters and reset them with the clean methods. clean resets
 * session data, and cleanAll also resets the device and server parameters.
 */
package com.obvaren.gespage.impl.data;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.copy.Copy;
import com.obvaren.gespage.impl.data.params.DevParam;
import com.obvaren.gespage.impl.data.params.SrvParam;
import com.obvaren.gespage.impl.jobs.AccCenter;
import com.obvaren.gespage.impl.jobs.JobCenter;
import com.obvaren.gespage.impl.web.CocadClientService;

public class DataAccessCenter {
    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);

    /**
     * Holder idiom: the instance is created when this nested class is first touched, which happens
     * on the first getInstance call. Class initialization makes that creation happen once, even
     * across threads.
     */
    private static class DataAccessCenterHolder {
        private static final DataAccessCenter instance = new DataAccessCenter();
    }

    public static DataAccessCenter getInstance() {
        return DataAccessCenterHolder.instance;
    }

    private AccCenter accCenter = null;
    private CocadClientService cocadClientService = null;
    private Copy copy = null;
    private DevParam devParam = null;
    private DevicesParams deviceParams = null;
    private JobCenter jobCenter = null;
    private GpUser gpUser = null;
    private SrvParam srvParam = null;

    /**
     * Private, so getInstance is the only way to get an instance; every field is non-null after
     * construction.
     */
    private DataAccessCenter(){
        cocadClientService = new CocadClientService();
        deviceParams = new DevicesParams();
        jobCenter = new JobCenter();
        accCenter = new AccCenter();
        gpUser = new GpUser();
        copy = new Copy();
        devParam = new DevParam();
        srvParam = new SrvParam();
    }

    /**
     * Diagnostic text. The first count comes from devParam's list, not from deviceParams, and each
     * part calls into its component, so all of them must be non-null.
     */
    public String displaySize(){
        return "deviceParams size: " + devParam.getDevParams().size()+ ", "+
                "jobCenter size: [\n"+
                jobCenter.getJobListSize() + " ]\n"+
                ", accCenter size: " + accCenter.getActivities().size() +
                ", Copy size: [\n" +
                copy.displaySize() + " ]\n";
    }

    public CocadClientService getCocadClientService() {
        return cocadClientService;
    }

    public DevicesParams getDeviceParams() {
        return deviceParams;
    }

    public JobCenter getJobCenter() {
        return jobCenter;
    }

    /**
     * This and the other setters replace the component for every later caller. Code that still
     * holds the old object keeps using it.
     */
    public void setJobCenter(JobCenter jobCenter) {
        this.jobCenter = jobCenter;
    }

    public GpUser getGpUser() {
        return gpUser;
    }

    public Copy getCopy() {
        return copy;
    }

    public void setCopy(Copy copy) {
        this.copy = copy;
    }

    public AccCenter getAccCenter() {
        return accCenter;
    }

    public void setAccCenter(AccCenter accCenter) {
        this.accCenter = accCenter;
    }

    public DevParam getDevParam() {
        return devParam;
    }

    public void setDevParam(DevParam devParam) {
        this.devParam = devParam;
    }

    public SrvParam getSrvParam() {
        return srvParam;
    }

    public void setSrvParam(SrvParam srvParam) {
        this.srvParam = srvParam;
    }

    /**
     * Per-session reset of jobs, activities, user and copy state. The device and server parameters
     * are kept.
     */
    public void clean(){
        Logs.info(className,"clean","-------------- Cleaning data --------------");
        jobCenter.clean();
        accCenter.clean();
        gpUser.clean();
        copy.clean();
    }

    public void cleanDevParam(){
        devParam.clean();
    }

    public void cleanSrvParam(){
        srvParam.clean();
    }

    /**
     * Full reset: session data first, then both device parameter objects and the server
     * parameters.
     */
    public void cleanAll(){
        this.clean();
        deviceParams.clean();
        devParam.clean();
        srvParam.clean();
    }

    /**
     * Log tag format; for example, clean gives DataAccessCenter[clean].
     */
    private String getTag(String functionName){
        return className + "[" + functionName + "]" ;
    }
}

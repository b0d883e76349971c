package com.belnelor.irestore.qamanager;

/**
 * An inspector that a job can be assigned to (element type of GlobalData.mInspectorList).
 */
public class InspectorFilterModelClass {

    /**
     * Public fields are filled directly; supervisorId is 0 and the names are null until set.
     */
    public int supervisorId;
    public String first_name;
    public String last_name;
    public String email;

}

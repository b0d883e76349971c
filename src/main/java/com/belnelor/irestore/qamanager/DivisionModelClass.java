package com.belnelor.irestore.qamanager;

/**
 * A division of the filter lists (element type of GlobalData.mDivisionList).
 */
public class DivisionModelClass {

}

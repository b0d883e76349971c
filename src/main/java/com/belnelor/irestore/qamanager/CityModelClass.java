package com.belnelor.irestore.qamanager;

/**
 * A city of the filter lists (element type of GlobalData.mCityList).
 */
public class CityModelClass {

}

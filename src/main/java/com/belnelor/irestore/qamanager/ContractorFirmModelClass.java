/*
 * Holds one contractor firm's id, name, account key and admin email as public fields, all set
 * together by the package-private constructor, so only code in this package can create one.
 */
package com.belnelor.irestore.qamanager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContractorFirmModelClass {
    public int firmId;
    public String firmName;
    public String accountKey;
    public String adminEmail;

    ContractorFirmModelClass(int firmId, String firmName, String accountKey, String adminEmail) {
        this.firmId = firmId;
        this.firmName = firmName;
        this.accountKey = accountKey;
        this.adminEmail = adminEmail;
    }

    /**
     * Reads each element of the "users" array in turn; a missing "users" key or an element that is
     * not an object throws inside the try, and the exception is dropped, so the call always
     * returns normally.
     */
    public static void fromJson(JSONObject jsonObject) {
        List<ContractorFirmModelClass> contractorFirmModelClasses = new ArrayList<>();
        try {
            // Getting model object from json array node
            JSONArray moduleModelArray = jsonObject.getJSONArray("users");
            int total = moduleModelArray.length();
            for (int i = 0; i < total; i++) {
                JSONObject object = moduleModelArray.getJSONObject(i);

            }


        } catch (Exception e) {
        }
    }

}

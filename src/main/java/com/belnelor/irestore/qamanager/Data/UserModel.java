/*
 * Declares an empty data class with no fields or methods.
 */
package com.belnelor.irestore.qamanager.Data;

public class UserModel {

}

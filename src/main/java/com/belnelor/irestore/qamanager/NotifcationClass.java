/*
 * Empty class: it declares no fields, methods or behavior.
 */
package com.belnelor.irestore.qamanager;

public class NotifcationClass {

}

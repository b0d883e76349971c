package com.belnelor.irestore.qamanager;

/**
 * Base of the image, viewer and notification screens: the same permission requests as
 * PermissionActivity (camera for adding photos, location for the photo map, storage for picked
 * images), under the name these screens use.
 */
public class PermissionsActivity extends PermissionActivity {
}

/*
 * Holds one permission's display name, its actual name and a boolean status flag.
 */
package com.android.onemode.models.permission

data class PermissionDataModel(
    var permissionName: String,
    var permissionActualName: String,
    var permissionStatus: Boolean
)

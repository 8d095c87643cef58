/* Stand-in for the maker's shared device and alert model library (com.obmenix.varlib): permissions. */
package com.obmenix.varlib.model.security;

/** Permissions a user holds per device group. */
public enum Permission {
	PERM_BOT_CONFIG, PERM_BOT_OUTPUT_CONTROL, PERM_SURV_CONFIG, PERM_SURV_TAG, PERM_SURV_VIEW
}

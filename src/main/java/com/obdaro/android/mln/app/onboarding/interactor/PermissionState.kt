/*
 * The four states that PermissionInteractor.permissionState can report for a permission.
 */
package com.obdaro.android.mln.app.onboarding.interactor

enum class PermissionState {
    NONE, REQUESTED, GRANTED, DENIED
}

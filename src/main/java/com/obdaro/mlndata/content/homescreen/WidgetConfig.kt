/*
 * Marker type for widget configuration objects; declares no members.
 */
package com.obdaro.mlndata.content.homescreen

interface WidgetConfig

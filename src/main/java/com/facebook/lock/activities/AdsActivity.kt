/*
 * Lets a hosted fragment ask its activity to change ad opacity.
 */
package com.facebook.lock.activities

interface AdsActivity {

    fun setAdsOpacity(opacity: Double)
}

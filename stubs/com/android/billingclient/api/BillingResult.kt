// Stand-in for the Google Play Billing Library 3.x BillingResult: the response code and debug message of a call.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")

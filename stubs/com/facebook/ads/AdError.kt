// Stand-in for the Facebook Audience Network SDK AdError.
package com.facebook.ads

class AdError(val errorCode: Int, val errorMessage: String)

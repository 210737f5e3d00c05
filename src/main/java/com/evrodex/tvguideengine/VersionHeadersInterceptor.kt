/*
 * Adds the app's version name and version code as request headers to every call passing through
 * this OkHttp interceptor, then hands the rebuilt request on down the chain.
 */
package com.evrodex.tvguideengine

import android.content.pm.PackageInfo
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

internal class VersionHeadersInterceptor(private val pInfo: PackageInfo) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .addHeader("Version-Name", pInfo.versionName)
            .addHeader("Version-Code", pInfo.versionCode.toString())
            .build()
        return chain.proceed(request)
    }
}

package com.evrodex.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

// the version name and version code of the app, null if unknown
fun Context.getVersionInfo(): Pair<String, Long>? {
    return try {
        val info = packageManager.getPackageInfo(packageName, 0)
        val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        Pair(info.versionName ?: "", code)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}

package com.evrodex.tvguideengine.helper

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.google.gson.Gson

// reminder lead times in minutes, in the order of the "remind before" spinner
private val priorSpinnerValues = listOf(0, 5, 10, 15, 30, 60)

fun getPriorToSpinnerPosition(prior: Int): Int = priorSpinnerValues.indexOf(prior).coerceAtLeast(0)

fun getSpinnerPositionToPrior(position: Int): Int = priorSpinnerValues.getOrElse(position) { 0 }

fun defaultSystemTheme(): Int =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
    else AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY

// the season number named in a show link (".../series-3/..." or ".../season-3/..."), null if none
fun String.getSEASON(): String? =
    Regex("(?:season|series)[-_ /]?(\\d+)", RegexOption.IGNORE_CASE).find(this)?.groupValues?.get(1)

fun List<*>.toJsonString(): String = Gson().toJson(this)

fun isDefaultSystemTheme(mode: Int): Boolean =
    mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM || mode == AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY

/*
 * Ad cost thresholds and fixed id and topic strings. The three cost values use getters, so each
 * read fetches the current RemoteConfigRepository.adConfig values instead of freezing them when
 * the file loads.
 */
package com.evrodex.common

import com.evrodex.tvguideengine.data.remoteconfig.RemoteConfigRepository

val INTER_AD_ACTION_COST_HIGH get() = RemoteConfigRepository.adConfig.interstitial.costHigh
val INTER_AD_ACTION_COST_MEDIUM get() = RemoteConfigRepository.adConfig.interstitial.costMedium
val INTER_AD_ACTION_COST_LIGHT get() = RemoteConfigRepository.adConfig.interstitial.costLight


const val ADMOB_TEST_ID_BANNER = "ca-app-pub-3940256099942544/6300978111"
const val ADMOB_TEST_ID_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712"
const val ADMOB_TEST_ID_APP_OPEN_AD = "ca-app-pub-3940256099942544/3419835294"

/**
 * The topic names are plain strings, and their values must match the topic names used on the
 * messaging side.
 */
const val CLOUD_MESSAGING_TOPIC_GENERAL = "general"
const val CLOUD_MESSAGING_TOPIC_TEST = "test"

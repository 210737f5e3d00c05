/*
 * Shared constants: a padded bullet separator used to join inline ad text, and AdMob ad unit ID
 * strings for four ad formats.
 */
package com.dorvaria.admob

const val DOT = "  •  "

const val ADMOB_TEST_ID_INTERSTITIAL: String = "ca-app-pub-3940256099942544/1033173712"
const val ADMOB_TEST_ID_APP_OPEN_AD: String = "ca-app-pub-3940256099942544/3419835294"
const val ADMOB_TEST_ID_NATIVE: String = "ca-app-pub-3940256099942544/2247696110"
const val ADMOB_TEST_ID_BANNER: String = "ca-app-pub-3940256099942544/6300978111"

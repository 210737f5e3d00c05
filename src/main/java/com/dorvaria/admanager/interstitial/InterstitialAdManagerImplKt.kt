package com.dorvaria.admanager.interstitial

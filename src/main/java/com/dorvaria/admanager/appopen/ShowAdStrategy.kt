/*
 * Selects which process starts, cold, hot or both, may show ads.
 */
package com.dorvaria.admanager.appopen

sealed class ShowAdStrategy {
   object OnColdStartOnly: ShowAdStrategy()
   object OnHotStartOnly: ShowAdStrategy()
   object OnBoth: ShowAdStrategy()
}

/*
 * User actions sent through the adapter's eventPipeline: an episode tap and a repeats-toggle
 * change.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import com.evrodex.tvguideengine.domain.domainmodel.Episode

sealed class ShowOccEvents () {

     class OnEpisodeClick (val episode: Episode) :ShowOccEvents()
     class OnShowRepeatsCheckChange (val showRepeats: Boolean) :ShowOccEvents()
}

/*
 * Row kinds for the occurrences list: a header title, an episode, the repeats menu state, or an
 * empty placeholder.
 */
package com.evrodex.tvguideengine.ui.showoccurrences

import com.evrodex.tvguideengine.domain.domainmodel.Episode

sealed class Content {
    class Header(val title: String) : Content()
    class MainContent(val episode: Episode) : Content()
    class Menus(val includeRepeats: Boolean) : Content()
    object NoContent: Content()
}

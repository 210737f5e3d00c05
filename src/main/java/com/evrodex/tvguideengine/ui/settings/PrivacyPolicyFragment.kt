/*
 * Shows the privacy policy page from a string resource in a WebView while the shared action bar is
 * hidden. It works with the rest of the app only through the activity-scoped UiViewModel: it posts
 * a hidden action bar state on creation and clears the loading flag once the page load starts.
 */
package com.evrodex.tvguideengine.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.ActionBarState
import com.evrodex.tvguideengine.ui.common.UiViewModel

class PrivacyPolicyFragment : Fragment() {
    private val uiModel: UiViewModel by activityViewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uiModel.visibleContent.postValue(ActionBarState(back = false, actionBar = false, title = null))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_privacy, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A plain WebViewClient makes link clicks load inside this WebView rather than being
        // handed to an external browser.
        requireView().findViewById<WebView>(R.id.privacyView).webViewClient = WebViewClient()
        requireView().findViewById<WebView>(R.id.privacyView).loadUrl(getString(R.string.privacy_url))
        uiModel.isLoading.postValue(false)
    }
}

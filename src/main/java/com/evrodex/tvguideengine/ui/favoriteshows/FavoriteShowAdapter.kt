/*
 * Lists favourite shows in a RecyclerView as header, show and footer rows, taking each new list
 * through ListAdapter and FavShowDiffCallback. onCreateViewHolder picks a holder by
 * getItemViewType's number and wires click listeners once, while onBindViewHolder fills views from
 * currentList at bind time. User actions leave only through eventPipelineCallback as
 * FavoriteShowsEvents, and a Boolean payload updates a show's reminder flag in place before the
 * full bind redraws the row.
 */
package com.evrodex.tvguideengine.ui.favoriteshows

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evrodex.tvguideengine.R
import com.evrodex.tvguideengine.domain.domainmodel.getShowProgress
import com.evrodex.tvguideengine.helper.MyPreferenceManager
import com.evrodex.tvguideengine.helper.PictureUrlBuilder
import com.evrodex.tvguideengine.helper.getTimeIntervalString

/**
 * The callback receives every click event; the screen that creates the adapter decides what each
 * one does.
 */
class FavoriteShowAdapter(internal val eventPipelineCallback:(FavoriteShowsEvents)->Unit) :
    ListAdapter<Content, RecyclerView.ViewHolder>(FavShowDiffCallback()) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // View types 1 and 2 match getItemViewType's show and footer; 0, for headers, and any
        // other number fall to the header holder.
        return when (viewType) {
            1 ->{
                FavoriteShowViewHolder(parent).apply {
                    itemView.setOnClickListener {
                        // The position is read at click time because a holder is reused for other
                        // rows; a holder being removed reports -1, getOrNull gives null, and the
                        // click is dropped.
                        val currentContent =
                            currentList.getOrNull(absoluteAdapterPosition) as? Content.MainContent ?: return@setOnClickListener
                        val favoriteShow = currentContent.favoriteShow
                        eventPipelineCallback.invoke(FavoriteShowsEvents.OnFavoriteShowClick(favoriteShow))
                    }

                    itemView.findViewById<ImageButton>(R.id.popupMenu).setOnClickListener{btnView->
                        val currentContent =
                            currentList.getOrNull(absoluteAdapterPosition) as? Content.MainContent ?: return@setOnClickListener
                        val favoriteShow = currentContent.favoriteShow
                        eventPipelineCallback.invoke(
                            FavoriteShowsEvents.OnMenuButtonClick(favoriteShow,
                            btnView))
                    }
                }
            }
            2 ->{
                FooterViewHolder(parent).apply {
                    itemView.findViewById<Button>(R.id.subscribeButton).setOnClickListener {
                        eventPipelineCallback.invoke(FavoriteShowsEvents.OnSubscribeButtonClick)
                    }
                }

            }
            else -> {
                DayHeaderViewHolder(parent)
            }
        }
    }

    /**
     * Must stay in step with onCreateViewHolder's numbers; the when covers every Content kind of
     * the sealed class, so no else is needed.
     */
    override fun getItemViewType(position: Int): Int {
        return when (currentList[position]) {
            is Content.Header -> 0
            is Content.MainContent -> 1
            is Content.Footer -> 2
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FavoriteShowViewHolder -> {
                // The cast holds because only type 1 rows, MainContent, get a
                // FavoriteShowViewHolder.
                val favoriteShow = (currentList[position] as Content.MainContent).favoriteShow
                holder.itemView.findViewById<TextView>(R.id.showTitle).let {
                    it.text = favoriteShow.title
                }
                holder.itemView.findViewById<ImageView>(R.id.recurrentReminderIcon).let {
                    // Both states are set because a reused holder may still show the icon from an
                    // earlier row.
                    it.visibility = if (favoriteShow.reminder.isActive) View.VISIBLE
                    else View.GONE
                }
                holder.itemView.findViewById<TextView>(R.id.showDetails).let { textView ->
                    if(favoriteShow.occurrence!=null){
                        val upcomingShow = favoriteShow.occurrence!!
                        holder.itemView.findViewById<ProgressBar>(R.id.progressBarFavShow).let {bar->
                            val startTimeMills = upcomingShow.startTimeMills
                            val endTimeMills = upcomingShow.endTimeMillis
                            val currentTimeMills = System.currentTimeMillis()

                            // The bar shows only while the occurrence is airing: start 20:00, end
                            // 21:00 and now 20:30 gives VISIBLE, now 21:05 gives GONE.
                            bar.visibility = if(startTimeMills<=currentTimeMills && endTimeMills>=currentTimeMills){
                                // Timestamps go to getShowProgress in seconds, the milliseconds
                                // divided by 1000.
                                holder.itemView.findViewById<ProgressBar>(R.id.progressBarFavShow).progress=
                                    getShowProgress(
                                        startTimestamp = upcomingShow.startTimeMills / 1000,
                                        endTimestamp = upcomingShow.endTimeMillis / 1000
                                    )
                                View.VISIBLE
                            } else View.GONE

                        }


                        // First line is the time interval in the user's stored time system, second
                        // line the channel name.
                        textView.text = "${upcomingShow.startTimeMills.getTimeIntervalString(
                            upcomingShow.endTimeMillis,
                            MyPreferenceManager.retrieveTimeSystem(holder.itemView.context)
                        )}" +
                                "\n${upcomingShow.channelName}"
                    }else{
                        // Hidden here too, so a recycled holder can't keep a bar from a show that
                        // was airing.
                        holder.itemView.findViewById<ProgressBar>(R.id.progressBarFavShow).visibility = View.GONE
                        textView.text = "No upcoming episodes"
                    }

                }
                // Posted so the preview image already has its laid-out width
                holder.itemView.post {
                    // The occurrence's own preview is used when there is one, otherwise the
                    // show's.
                    val previewUrl =  favoriteShow.occurrence?.previewUrl ?:  favoriteShow.previewUrl
                    val url = PictureUrlBuilder(previewUrl)
                        .setWidth(holder.itemView.findViewById<ImageView>(R.id.previewImage).width)
                        .build()
                    Glide
                        .with(holder.itemView.context)
                        .load(url)
                        .into(holder.itemView.findViewById<ImageView>(R.id.previewImage))

                }
            }
            is DayHeaderViewHolder -> {
                // Header and footer rows only bind their title text.
                val title = (currentList[position] as Content.Header).title
                holder.itemView.findViewById<TextView>(R.id.headerDateTextView).text = title
            }
            is FooterViewHolder -> {
                val text = (currentList[position] as Content.Footer).title
                holder.itemView.findViewById<TextView>(R.id.footerInfoText).text = text
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is looked at; any others in the same batch are ignored.
        if (payloads.isNotEmpty()) {
            // A Boolean payload carries the new recurring reminder state
            val payload = payloads[0]
            if (payload is Boolean) {
                // Writes the flag into the FavoriteShow held in currentList, which the full bind
                // then reads.
                if (currentList[position] is Content.MainContent &&
                    holder is FavoriteShowViewHolder) {
                    (currentList[position] as Content.MainContent
                            ).favoriteShow.reminder.isActive = payload
                }
            }
        }
        // The base method calls the two-argument onBindViewHolder, so with or without payloads the
        // row ends in a full rebind that shows the new icon state.
        super.onBindViewHolder(holder, position, payloads)
    }
}
